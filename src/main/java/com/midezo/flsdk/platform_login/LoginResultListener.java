package com.midezo.flsdk.platform_login;

/**
 * 登录结果回调监听接口
 * 
 *
 */
public interface LoginResultListener {

	/**
	 * 登录成功后的返回值  这里定意了 一个 最重要的回调方法
	 * @param info
	 */
	void loginSuccess(LoginUserInfo info);

	/**
	 * 登陆错误时的回调
	 * @param message
	 */
	void loginError(String message);

	/**
	 * Called when the user abandons login, as distinct from an error.
	 */
	void loginCancel();
}
