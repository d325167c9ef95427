/*
 * HTTP processor for the update service. It sends requests without an access token and, unlike the
 * other processors, sets no signed URL; it only prints the current URL to standard output before
 * handing off to BaseHttpProcesser. Each call installs a new ServiceResponse and a ServiceRequest
 * that carries only the service name.
 */
package com.midezo.epimapp.data.api;

import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.http.BaseHttpProcesser;
import com.midezo.flsdk.http.FHttpException;

import java.util.Map;

public class UpdateHttpProcesser extends BaseHttpProcesser {

	@Config("http.update_url")
	private String baseUrl;
	@Config("http.is_log")
	private boolean isLog;
	@Config("http.time_out")
	private int timeOut;

	public UpdateHttpProcesser() {
		this.init(baseUrl, null, isLog, timeOut);
	}

	@Override
	public ServiceResponse request(String serviceName, Map<String, Object> map) throws FHttpException {
		this.setBaseHttpResponse(new ServiceResponse());
		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.setAccessToken(null);
		serviceRequest.setServiceName(serviceName);
		this.setBaseHttpRequest(serviceRequest);
		System.out.println(""+this.getUrl());
		return  (ServiceResponse) super.request(serviceName, map);
	}
}
