/*
 * Asks the update service for the current app version through UpdateHttpProcesser and builds an
 * AppVersion from the "app" map inside the response content. A status other than 200 becomes
 * FHttpException 2002 with the server message, so callers get either a version object or an
 * exception.
 */
package com.midezo.epimapp.account;

import com.midezo.epimapp.data.api.ServiceResponse;
import com.midezo.epimapp.data.api.UpdateHttpProcesser;
import com.midezo.epimapp.model.AppVersion;
import com.midezo.flsdk.core.Autowired;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.http.FHttpException;

import java.util.HashMap;
import java.util.Map;

public class VersionComponent extends BaseComponent {
	@Autowired
	UpdateHttpProcesser versionEngine;

	public AppVersion getVersionInfo() throws FHttpException {
		Map<String, Object> map= new HashMap<String, Object>();
		ServiceResponse serviceResponse =  versionEngine.request("update.version", map);
		if (serviceResponse.getStatus() == 200) {
			return AppVersion.generateByJson((Map<String, Object>) serviceResponse.getContent().get("app"));
		} else {
			throw new FHttpException(2002, serviceResponse.getErrorMessage());
		}
	}
}
