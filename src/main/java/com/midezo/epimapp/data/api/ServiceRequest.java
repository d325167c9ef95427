/*
 * Serializable request envelope whose two fields fastjson writes as access_token and service,
 * following the JSONField names. The HTTP processors create one per call and leave the token null
 * for services that need no login.
 */
package com.midezo.epimapp.data.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.midezo.flsdk.http.BaseHttpRequest;

import java.io.Serializable;

public class ServiceRequest extends BaseHttpRequest implements Serializable{
	@JSONField(name = "access_token")
	private String accessToken;
	@JSONField(name = "service")
	private String serviceName;

	public String getAccessToken() {
		return accessToken;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
