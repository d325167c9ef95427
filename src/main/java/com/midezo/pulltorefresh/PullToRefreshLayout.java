/*
 * Stacks a header, one pullable child and a footer, shifted by how far the user drags, and turns
 * drags into refresh and load-more requests. dispatchTouchEvent updates headerOffset or
 * footerOffset and the state, and onLayout places the three views from those offsets. After
 * release, a ScrollTimer ticks a PullRefreshHandler that moves the offsets back. The child must
 * implement Pullable, and the listener's work has to end with refreshFinish, which shows the
 * result and a second later starts the final roll-back.
 */
package com.midezo.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 下拉刷新、上拉加载的布局：xml里只放一个实现了Pullable的子View，头部和尾部在onFinishInflate里加上
 * 
 * state: 0 初始，1 释放刷新，2 正在刷新，3 释放加载，4 正在加载，5 完成
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	int state = 0;
	// 下拉的距离（正）和上拉的距离（负）
	float headerOffset = 0;
	float footerOffset = 0;
	// 刷新、加载时停住的距离，即头部、尾部的高度
	float headerHoldOffset;
	float footerHoldOffset;
	// 回滚速度，由PullRefreshHandler计算
	float scrollSpeed = 8;
	// 手指是否按在屏幕上
	boolean isLocked = false;
	/**
	 * Touch-down cancels it; release and onRefreshDone restart it.
	 */
	ScrollTimer scrollTimer;

	View headerView;
	View footerView;
	private View pullableView;
	private TextView tvRefreshState;
	private ProgressBar pbRefreshing;
	private TextView tvLoadState;
	private ProgressBar pbLoading;

	private OnRefreshListener onRefreshListener;
	private boolean pullDownEnabled = true;
	private boolean pullUpEnabled = true;
	// 0 成功，1 失败
	private int refreshResult = 0;
	/**
	 * Y of the previous touch event, so each move adds only the change since the last event.
	 */
	private float lastY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollTimer = new ScrollTimer(new PullRefreshHandler(this));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Taken before the header is inserted at index 0; afterwards the child order is header,
		// pullable child, footer.
		pullableView = getChildAt(0);
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
		addView(headerView, 0);
		addView(footerView);
		tvRefreshState = (TextView) headerView.findViewById(R.id.tv_refresh_state);
		pbRefreshing = (ProgressBar) headerView.findViewById(R.id.pb_refreshing);
		tvLoadState = (TextView) footerView.findViewById(R.id.tv_load_state);
		pbLoading = (ProgressBar) footerView.findViewById(R.id.pb_loading);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setPullEnabled(boolean down, boolean up) {
		pullDownEnabled = down;
		pullUpEnabled = up;
	}

	/**
	 * Changes only the texts and progress bars each state touches, so states 1 and 3 rely on an
	 * earlier state having hidden the bars. State 5 sets both result texts from the same
	 * refreshResult, where 0 means success and anything else failure.
	 */
	void setState(int state) {
		this.state = state;
		switch (state) {
		case 0:
			tvRefreshState.setText("下拉刷新");
			pbRefreshing.setVisibility(View.GONE);
			tvLoadState.setText("上拉加载更多");
			pbLoading.setVisibility(View.GONE);
			break;
		case 1:
			tvRefreshState.setText("释放立即刷新");
			break;
		case 2:
			tvRefreshState.setText("正在刷新...");
			pbRefreshing.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvLoadState.setText("释放立即加载");
			break;
		case 4:
			tvLoadState.setText("正在加载...");
			pbLoading.setVisibility(View.VISIBLE);
			break;
		case 5:
			pbRefreshing.setVisibility(View.GONE);
			pbLoading.setVisibility(View.GONE);
			tvRefreshState.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
			tvLoadState.setText(refreshResult == 0 ? "加载成功" : "加载失败");
			break;
		}
	}

	/**
	 * 刷新或加载结束：显示结果，一秒后收回
	 */
	public void refreshFinish(int refreshResult) {
		this.refreshResult = refreshResult;
		setState(5);
		new RefreshFinishHandler(this).sendEmptyMessageDelayed(0, 1000);
	}

	void onRefreshDone() {
		// Restarts roll-back ticks every 5 ms.
		scrollTimer.schedule(5);
	}

	/**
	 * 不用下拉直接进入刷新：布局完成后头部停在刷新的位置
	 */
	public void autoRefresh() {
		setState(2);
		// Posted because the header height is known only after layout; if the state has left 2 by
		// then, the header is not forced open.
		post(new Runnable() {
			@Override
			public void run() {
				if (state == 2) {
					// Opening by the hold distance shows the whole header, since onLayout copies
					// the header's measured height into it.
					headerOffset = headerHoldOffset;
					requestLayout();
				}
			}
		});
		if (onRefreshListener != null)
			onRefreshListener.onRefresh(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Casts on every event, so a child that does not implement Pullable throws here.
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A press stops any roll-back, so the content follows the finger from where it is.
			isLocked = true;
			scrollTimer.cancel();
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动的距离只算一半，给人阻力的感觉
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// Keeps pulling down while the header is out. A new pull down starts only when the
			// footer is closed, no load is running, the child reports canPullDown and not
			// canScroll, and the move is downward.
			if (headerOffset > 0 || (footerOffset == 0 && pullDownEnabled && state != 4
					&& pullable.canPullDown() && !pullable.canScroll() && dy > 0)) {
				// Clamped between 0 and the layout height: an offset of 10 with a move of -30
				// stops at 0 instead of going negative, which hands later upward moves to the
				// footer branch.
				headerOffset = Math.min(Math.max(headerOffset + dy, 0), getMeasuredHeight());
				// While refreshing, the state stays 2 whatever the offset. Otherwise, crossing the
				// header height switches between 0 and 1, and the result state 5 can leave toward
				// either.
				if (state != 2) {
					if (headerOffset >= headerHoldOffset && (state == 0 || state == 5))
						setState(1);
					else if (headerOffset < headerHoldOffset && (state == 1 || state == 5))
						setState(0);
				}
				requestLayout();
			} else if (footerOffset < 0 || (pullUpEnabled && state != 2
					&& pullable.canPullUp() && !pullable.canScroll() && dy < 0)) {
				// Mirror of the header: footerOffset runs from 0 down to minus the layout height,
				// and its size against the footer height chooses 3 or 0.
				footerOffset = Math.max(Math.min(footerOffset + dy, 0), -getMeasuredHeight());
				if (state != 4) {
					if (-footerOffset >= footerHoldOffset && (state == 0 || state == 5))
						setState(3);
					else if (-footerOffset < footerHoldOffset && (state == 3 || state == 5))
						setState(0);
				}
				requestLayout();
			}
			// 拉动中不让子View处理点击和滚动
			if (headerOffset + Math.abs(footerOffset) > 8)
				ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isLocked = false;
			// Work starts only on release past the hold distance: 1 becomes 2 and calls onRefresh,
			// 3 becomes 4 and calls onLoadMore. A shorter pull just rolls back.
			if (state == 1) {
				setState(2);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh(this);
			} else if (state == 3) {
				setState(4);
				if (onRefreshListener != null)
					onRefreshListener.onLoadMore(this);
			}
			// Starts 5 ms roll-back ticks whenever the header or footer is showing.
			if (headerOffset + Math.abs(footerOffset) > 0)
				scrollTimer.schedule(5);
			break;
		}
		// The event, possibly rewritten to CANCEL, still reaches the children; returning true
		// keeps this layout receiving the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Hold distances come from the measured heights on every layout, which autoRefresh's
		// posted step relies on.
		headerHoldOffset = headerView.getMeasuredHeight();
		footerHoldOffset = footerView.getMeasuredHeight();
		// The top is the sum of both offsets. headerOffset 120 with footerOffset 0 puts the
		// child's top at 120 and the header right above it. footerOffset -80 lifts the child by 80
		// so the footer shows below it.
		int top = (int) (headerOffset + footerOffset);
		int bottom = top + pullableView.getMeasuredHeight();
		headerView.layout(0, top - headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), top);
		pullableView.layout(0, top, pullableView.getMeasuredWidth(), bottom);
		footerView.layout(0, bottom, footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
	}

	/**
	 * 每隔period毫秒让handler回滚一步，可反复schedule和cancel
	 */
	class ScrollTimer {
		private Handler handler;
		/**
		 * Daemon timer, so it never keeps the process alive; its one thread serves every schedule.
		 */
		private Timer timer = new Timer(true);
		private TimerTask task;

		ScrollTimer(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Cancels first so at most one task ticks at a time. The task only posts message 0, and
		 * the handler does the moving on its own thread.
		 */
		void schedule(long period) {
			cancel();
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			// The first tick fires at once, then one every period milliseconds.
			timer.schedule(task, 0, period);
		}

		void cancel() {
			if (task != null) {
				task.cancel();
				task = null;
			}
			// Also drops ticks already posted but not yet handled.
			handler.removeMessages(0);
		}
	}
}
