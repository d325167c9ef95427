/*
 * Response envelope that fastjson fills from a JSON body, mapping its code, message and data
 * fields to status, errorMessage and content. Callers treat status 200 as success and read results
 * from content by key; on any other status they pass errorMessage into an FHttpException.
 */
package com.midezo.epimapp.data.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.midezo.flsdk.http.BaseHttpResponse;

import java.io.Serializable;
import java.util.Map;

public class ServiceResponse extends BaseHttpResponse implements Serializable{
	@JSONField(name = "message")
	private String errorMessage;
	@JSONField(name = "code")
	private int status;
	@JSONField(name = "data")
	private Map<String, Object> content;
	
	public Map<String, Object> getContent() {
		return content;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public int getStatus() {
		return status;
	}

	public void setContent(Map<String, Object> content) {
		this.content = content;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
