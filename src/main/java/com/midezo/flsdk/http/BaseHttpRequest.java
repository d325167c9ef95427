/*
 * Request body base; BaseHttpProcesser sets its params map on each call and serializes it with the
 * rest of the object.
 */
package com.midezo.flsdk.http;

import java.util.Map;

/**
 * 请求体基础类
 */
public class BaseHttpRequest {

	private Map<String, Object> params;

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
