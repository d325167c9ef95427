/*
 * The base fragment inflates its view from the layout id in its class's ContentView annotation,
 * then gives the view widget, click and component injection.
 */
package com.midezo.flsdk.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基础类：创建视图时设置@ContentView并注入
 */
public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The runtime class itself must carry ContentView, because getAnnotation returns null
		// otherwise and the value call fails.
		View view = inflater.inflate(getClass().getAnnotation(ContentView.class).value(), container, false);
		ViewInjector.inject(this, view);
		return view;
	}
}
