/*
 * LinearLayout that follows a Scroller horizontally on each redraw and can have its pressed state
 * turned off.
 */
package com.midezo.epimapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可控制是否可滚动的layout
 */
public class ScrollLinerLayout extends LinearLayout {
	private Scroller scroller;
	private boolean pressEnabled = true;

	public ScrollLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	private void initScroller(Context context) {
		scroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		// While the Scroller still has offsets, jump to its current x with y pinned at 0 and post
		// another redraw, so the animation advances frame by frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public int getToX() {
		return scroller.getCurrX();
	}

	@Override
	public void setPressed(boolean pressed) {
		if (pressEnabled) {
			super.setPressed(pressed);
		} else {
			// Here pressEnabled is false, so every press request becomes setPressed(false).
			super.setPressed(pressEnabled);
		}
	}

	/**
	 * Turning this off makes setPressed always clear the pressed state.
	 */
	public void setSingleTapUp(boolean enabled) {
		pressEnabled = enabled;
	}
	
}
