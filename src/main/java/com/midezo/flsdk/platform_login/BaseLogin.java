package com.midezo.flsdk.platform_login;

import com.midezo.flsdk.core.BaseComponent;

/**
 * 登录组件 基础类
 *
 */
public abstract class BaseLogin extends BaseComponent {

	// 获取登录用户信息的方法
	public abstract LoginUserInfo getLoginUserInfo();

	/**
	 * 进行登录时的执行action
	 * 
	 * @param listener
	 */
	public abstract void login(LoginResultListener listener);

	/**
	 * 注销方法
	 */
	public abstract void logout();
}
