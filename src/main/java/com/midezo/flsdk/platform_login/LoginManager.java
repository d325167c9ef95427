/*
 * Passes login, logout and user-info requests to the login component that ComponentEngine returns
 * for a given class. startLogin also records that class so callers can read it back later.
 */
package com.midezo.flsdk.platform_login;

import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.ComponentEngine;

public class LoginManager extends BaseComponent {

	/**
	 * Null until the first startLogin call, and it is set only after login() returns.
	 */
	private Class loginClass;

	public Class getLoginClass() {
		return loginClass;
	}

	public LoginUserInfo getLoginUserInfo(Class componentClass) {
		return ((BaseLogin) ComponentEngine.getInstance(componentClass))
				.getLoginUserInfo();
	}


	public void logout(Class componentClass) {
		((BaseLogin) ComponentEngine.getInstance(componentClass)).logout();
	}


	/**
	 * 使用指定的登录组件进行登录，并记录当前使用的登录组件
	 */
	public void startLogin(Class loginClass, LoginResultListener listener) {
		// 直接获取相应组件的单例getter()
		((BaseLogin) ComponentEngine.getInstance(loginClass)).login(listener);
		this.loginClass = loginClass;
	}

}
