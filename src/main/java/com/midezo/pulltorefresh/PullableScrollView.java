/*
 * A ScrollView that tells a pull-to-refresh container when it is scrolled to its top or its
 * bottom, and always reports that no animation is in progress.
 */
package com.midezo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 原始的Scrollview 添加了 是否可以上下拉动的方法
 * 
 * 
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getScrollY() == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// The bottom is reached once scrollY reaches the child's height minus the view's height.
		// For example, a 1500 px child in a 600 px view gives true from 900.
		if (getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight()))
			return true;
		else
			return false;
	}

	@Override
	public boolean canScroll() {
		return false;
	}
}
