/*
 * Plain holder for a profile from a third-party login: id, name and image path are readable, and
 * gender can only be set. None of the setters checks its value.
 */
package com.midezo.flsdk.platform_login;

/**
 * 第三方登录用户信息
 */
public class LoginUserInfo {

	private String id;
	private String name;
	private String imagePath;
	private String gender;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
