/*
 * A LinearLayout that shows a sideways slide by scrolling its own content horizontally, with the
 * position driven by a Scroller. startSlide queues a move, and computeScroll applies the Scroller
 * position on each frame until it finishes. It can also keep its pressed state switched off while
 * a swipe is under way.
 */
package com.midezo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class DelteSlideLinearLayout extends LinearLayout {

	private Scroller scroller;
	private boolean pressEnabled = true;

	public DelteSlideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	// 初始化Scroller对象
	private void initScroller(Context context) {
		// 实例化Scroller
		this.scroller = new Scroller(context);
	}

	// 判断Scroller是否执行完毕：
	public void stopSlide() {
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();// 停止Scroller动画
		}
	}

	// 开始自动滚动：
	public void startSlide(int toX) {
		// The start and end are both toX, since dx is 0, so every frame of computeScroll lands on
		// toX. For example, startSlide(0) snaps the row back to offset 0.
		this.scroller.startScroll(toX, 0, 0, 0, 50);// 以0位移在50ms内定位到toX
		invalidate();
	}

	// 要自动滚动就必须重写ComputeSroll()：
	@Override
	public void computeScroll() {
		// 如果返回true，表示动画还没有结束
		if (this.scroller.computeScrollOffset()) {
			// 滚动到Scroller当前的位置
			this.scrollTo(this.scroller.getCurrX(), 0);
			// 刷新View，如果不掉用的话效果就不是动画效果，而是一瞬间完成的
			this.postInvalidate();
		}
	}

	// 滑动时我们需要知道view滑到那个位置了，所以需要一个点来记录滑动的位置
	public int getToX() {
		// Returns the Scroller's x, which can differ from getScrollX after direct scrollBy calls.
		return this.scroller.getCurrX();
	}

	@Override
	public void setPressed(boolean pressed) {
		// When pressEnabled is false, the false value is passed on, so the row stays unpressed
		// whatever is requested.
		if (pressEnabled)
			super.setPressed(pressed);
		else
			super.setPressed(pressEnabled);
	}

	public void setSingleTapUp(boolean pressEnabled) {
		this.pressEnabled = pressEnabled;
	}

}
