/*
 * Base application test case whose setUp first creates the application under test and then binds
 * this test instance to ComponentEngine.
 */
package com.midezo.flsdk.test;

import android.test.ApplicationTestCase;

import com.midezo.flsdk.android.BaseApplication;
import com.midezo.flsdk.core.ComponentEngine;

public class BaseTestCase<T extends BaseApplication> extends
		ApplicationTestCase<T> {

	public BaseTestCase(Class<T> applicationClass) {
		super(applicationClass);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		createApplication();
		ComponentEngine.bind(this);
	}
}
