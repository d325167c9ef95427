/*
 * Unchecked request error carrying a numeric code beside its message; BaseHttpProcesser uses 2000
 * for network failures.
 */
package com.midezo.flsdk.http;

/**
 * 请求异常：code为错误码(2000网络错误)
 */
public class FHttpException extends RuntimeException {

	private int code;

	public FHttpException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
