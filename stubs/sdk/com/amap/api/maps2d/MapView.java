// Stand-in for the AMap 2D map SDK's MapView: a plain FrameLayout that keeps its AMap and shows it
// as text.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final TextView text;
	private final AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	/** The map already exists; nothing is restored (the app sets the camera itself). */
	public void onCreate(Bundle savedInstanceState) {
	}

	/** Nothing to save. */
	public void onSaveInstanceState(Bundle outState) {
	}

	/** Nothing is rendered off screen, so nothing resumes. */
	public void onResume() {
	}

	public void onPause() {
	}

	/** Stops the map's location source. */
	public void onDestroy() {
		map.destroy();
	}

	void show(CharSequence s) {
		text.setText(s);
	}
}
