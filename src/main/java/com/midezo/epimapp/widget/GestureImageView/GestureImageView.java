/*
 * ImageView that zooms with a two-finger pinch by changing its image matrix around the pinch
 * focus. The zoom is capped at 4x, and shrinking back to 1x or below restores FIT_CENTER. While
 * two fingers are down, it stops the parent from taking the touch stream.
 */
package com.midezo.epimapp.widget.GestureImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以两指缩放的ImageView：放大到4倍为止，缩回原大小时恢复居中显示
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4;

	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * This is only applied while scale is above 1, when the scale type is MATRIX.
	 */
	private Matrix matrix = new Matrix();
	// 相对原显示大小的缩放倍数
	private float scale = 1;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: scale 3 with factor 2 gives 6, which is capped to 4.
				float newScale = Math.min(scale * detector.getScaleFactor(), MAX_SCALE);
				if (newScale <= 1) {
					reset();
					return true;
				}
				// The first zoom step copies the matrix FIT_CENTER computed, so the zoom starts
				// from the centered image instead of the top-left corner.
				if (scale == 1) {
					// 从当前居中显示的位置开始缩放
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// The step ratio turns the absolute scale into an incremental one: from 3 to 4 the
				// matrix is scaled by 4/3 around the fingers.
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	private void reset() {
		scale = 1;
		// FIT_CENTER drops the custom matrix; it is rebuilt from getImageMatrix on the next zoom.
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// 换图时恢复原大小
		reset();
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1) {
			// 两指缩放时不让ViewPager翻页
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning true for every event keeps the view receiving the whole gesture, including the
		// second finger.
		return true;
	}
}
