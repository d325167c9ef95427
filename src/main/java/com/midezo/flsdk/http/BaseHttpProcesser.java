/*
 * Sends one JSON POST per request call and maps the reply onto the configured response class. init
 * sets the base address, logging and timeout, and setUrl adds an optional query part. The request
 * and response templates must be set before request is called. The request object carries the
 * params and is serialized as the body; only the response object's class is used. Transport
 * failures and non-200 statuses become FHttpException with code 2000.
 */
package com.midezo.flsdk.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.midezo.flsdk.core.BaseComponent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP请求：以JSON POST请求体到baseUrl(加上url参数)，把返回的JSON解析到响应对象
 */
public class BaseHttpProcesser extends BaseComponent {

	private String baseUrl;
	private boolean isLog;
	private int timeOut;
	private String url;
	private BaseHttpRequest baseHttpRequest;
	private BaseHttpResponse baseHttpResponse;

	public void init(String baseUrl, Map<String, String> headers, boolean isLog, int timeOut) {
		this.baseUrl = baseUrl;
		this.isLog = isLog;
		this.timeOut = timeOut;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url == null ? baseUrl : baseUrl + (baseUrl.contains("?") ? "&" : "?") + url;
	}

	public void setBaseHttpRequest(BaseHttpRequest baseHttpRequest) {
		this.baseHttpRequest = baseHttpRequest;
	}

	public void setBaseHttpResponse(BaseHttpResponse baseHttpResponse) {
		this.baseHttpResponse = baseHttpResponse;
	}

	public BaseHttpResponse request(String serviceName, Map<String, Object> params) throws FHttpException {
		// The params are stored on the shared request object, so the body reflects the params of
		// the latest call.
		baseHttpRequest.setParams(params);
		String body = JSON.toJSONString(baseHttpRequest);
		if (isLog) {
			Log.d("http", serviceName + " " + getUrl() + " " + body);
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
			// The same value in milliseconds bounds connecting and each read; 0 means no limit.
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, counts as a network error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new FHttpException(2000, "网络错误：" + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Collects the whole body before decoding, so multibyte UTF-8 characters split across
			// buffers stay intact.
			for (int n; (n = in.read(buffer)) != -1; ) {
				text.write(buffer, 0, n);
			}
			in.close();
			if (isLog) {
				Log.d("http", serviceName + " " + text.toString("UTF-8"));
			}
			// Parses into a new object of the template's class; the template instance itself is
			// not filled.
			return JSON.parseObject(text.toString("UTF-8"), baseHttpResponse.getClass());
		} catch (IOException e) {
			// IOException covers connect, timeout and read failures; the FHttpException thrown
			// above is unchecked and passes through unchanged.
			throw new FHttpException(2000, "网络错误：" + e.getMessage());
		}
	}
}
