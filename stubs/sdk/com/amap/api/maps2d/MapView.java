// Stand-in for the AMap 2D map SDK's MapView: a plain FrameLayout that keeps its AMap and shows it
// as text. Lifecycle (obfuscated): a(Bundle) = onCreate, b(Bundle) = onSaveInstanceState,
// a() = onResume, b() = onPause, c() = onDestroy.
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

	/** onCreate: the map already exists; nothing is restored (the app sets the camera itself). */
	public void a(Bundle savedInstanceState) {
	}

	/** onSaveInstanceState: nothing to save. */
	public void b(Bundle outState) {
	}

	/** onResume: nothing is rendered off screen, so nothing resumes. */
	public void a() {
	}

	/** onPause */
	public void b() {
	}

	/** onDestroy: stops the map's location source. */
	public void c() {
		map.destroy();
	}

	void show(CharSequence s) {
		text.setText(s);
	}
}
