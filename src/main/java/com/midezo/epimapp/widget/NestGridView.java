/*
 * GridView that measures to the full height of its content, so it can sit inside a scrolling
 * parent and show all rows without scrolling itself.
 */
package com.midezo.epimapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 里面的gridView嵌套到ScrollView中，高度为wrap_content
 */
public class NestGridView extends GridView {
	public NestGridView(Context context) {
		super(context);
	}

	public NestGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit lets every row be measured; the shift keeps the size within
		// MeasureSpec's 30-bit size field, whose top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
