/*
 * A ListView that tells a pull-to-refresh container when it is at its top or bottom, and lets one
 * row be dragged left to show a menu up to menuOffset pixels wide. onTouch handles finger release
 * itself and passes other events to a GestureDetector. onDown and onScroll pick the row and track
 * the drag. On release, the row opens or closes through settleRunnable posted on handler. init()
 * must run before any touch arrives, because it creates the detector and the handler.
 */
package com.midezo.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可以设置下拉刷新信息的ListView，原ListView 添加了 对item子类的滑动控制
 * 
 * 
 */
public class PullableListView extends ListView implements
		GestureDetector.OnGestureListener, View.OnTouchListener,
		AbsListView.OnScrollListener, Pullable {
	private Context context;
	private float flingVelocityX;
	private float flingVelocityY;
	private float downX;
	/**
	 * Index of the touched row relative to the first visible position, or -1 when no row is
	 * tracked. A swipe starts only while the finger is still over this row.
	 */
	private int slidingPosition;
	private GestureDetector gestureDetector;
	/**
	 * The row last slid. It is kept after release so a later touch or reset can snap it back.
	 */
	DelteSlideLinearLayout slidingItem;
	private int downPosition;
	// 菜单滑出的最大距离
	int menuOffset = 0;
	// 是否已经滑出
	public boolean opened = false;

	/**
	 * True once a drag has been accepted as a sideways swipe. While it is set, onTouchEvent
	 * swallows events so the list cannot scroll vertically.
	 */
	private boolean horizontalSwipe = false;
	// 是否是删除模式
	private boolean deleteAllMode = false;

	/**
	 * Set from outside through setScroll and cleared on each fresh onDown. While it is true and no
	 * swipe is under way, a drag snaps the row back instead of sliding it.
	 */
	private boolean scrollLocked;

	public boolean slidingActive = false;

	/**
	 * Set in init to a tenth of menuOffset. For example, a 200 px menu gives 20.
	 */
	int moveStep = 0;
	// 是否打开
	boolean openAnimation = false;
	// 是否在动画
	boolean animating = false;
	// 是否禁用
	private boolean touchLocked = false;
	// 当前移动的范围
	int slideOffset;

	Handler handler;
	// 平滑滑动的任务
	Runnable settleRunnable = new SmoothScrollTask(this);

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// An empty list counts as being at the top, so a pull-down is still allowed.
		if (getCount() == 0) {
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= 0) {
			// 滑到ListView的顶部了
			return true;
		} else
			return false;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			// 没有item的时候也可以上拉加载
			return true;
		} else if (getLastVisiblePosition() == (getCount() - 1)) {
			// 滑到底部了
			if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
					&& getChildAt(
							getLastVisiblePosition() - getFirstVisiblePosition())
							.getBottom() <= getMeasuredHeight())
				return true;
		}
		return false;
	}

	@Override
	public boolean canScroll() {
		// 返回是否正在动画中
		return animating;
	}

	public boolean isDeleteAllMode() {
		return deleteAllMode;
	}

	/**
	 * Long press is disabled so that a held finger can still become a scroll gesture.
	 */
	public void init() {
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
		// 菜单滑出的最大距离
		menuOffset = (int) getResources().getDimension(R.dimen.slidingmenu_offset);
		// 每一步的偏移量
		moveStep = menuOffset / 10;
		this.setOnTouchListener(this);
		handler = new Handler();

	}

	public void reset() {
		slidingPosition = -1;
		opened = false;
		horizontalSwipe = false;

		// The animation and touch-lock state is cleared only when a row has been slid before.
		if (slidingItem != null) {
			slidingItem.startSlide(0);
			animating = false;
			slideOffset = 0;
			touchLocked = false;
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Touches that arrive during a settle animation are consumed and ignored.
		if (animating)
			return true;

		this.downX = e.getX();
		// pointToPosition returns -1 between rows, which makes relative an offset that matches no
		// child.
		downPosition = pointToPosition((int) e.getX(), (int) e.getY());
		int relative = downPosition - getFirstVisiblePosition();

		if (slidingItem != null) {
			slidingItem.stopSlide();
			slidingItem.setSingleTapUp(true);
		}

		// A touch while a row is open only closes that row. Returning true consumes the gesture,
		// and the row's pressed look is turned off.
		if (opened) {
			opened = false;

			if (slidingItem != null) {
				animating = true;
				openAnimation = false;
				handler.postDelayed(settleRunnable, 15);
				slidingItem.setSingleTapUp(false);
			}
			slidingPosition = relative;
			horizontalSwipe = false;
			return true;
		}

		slidingActive = false;
		slidingPosition = relative;
		horizontalSwipe = false;
		scrollLocked = false;

		return false;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		this.flingVelocityX = vX;
		this.flingVelocityY = vY;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Drags are ignored while settling, or after a touch that started during animation or
		// while a row was displaced.
		if (animating || touchLocked)
			return true;

		if (!scrollLocked || horizontalSwipe) {
			if (horizontalSwipe) {
				if (slidingItem != null) {
					// slideOffset is downX minus the current x, so a leftward drag is positive,
					// and an open row starts from menuOffset. For example, with menuOffset 200 on
					// an open row, dragging 50 px right gives 150. Values outside 0 to menuOffset
					// leave the row where it is.
					slideOffset = (int) (downX - e2.getX());
					if (opened)
						slideOffset += menuOffset;
					if (slideOffset >= 0 && slideOffset <= menuOffset) {
						slidingItem.scrollBy(slideOffset
								- slidingItem.getScrollX(), 0);
					}
				}
			} else if (Math.abs(distanceX) > Math.abs(distanceY)) {
				int relative = pointToPosition((int) e2.getX(), (int) e2.getY())
						- getFirstVisiblePosition();
				if (relative == slidingPosition) {
					if (slidingItem != null) {
						slidingItem.startSlide(0);
					}
					// getChildAt takes the index relative to the first visible row. Before the new
					// row is taken, the previous row is snapped back.
					slidingItem = (DelteSlideLinearLayout) getChildAt(relative);
					if (slidingItem != null) {
						slideOffset = (int) (downX - e2.getX());
						if (opened)
							slideOffset += menuOffset;

						if (slideOffset >= 0 && slideOffset <= menuOffset) {
							// Only a nearly flat step, under 5 px vertically, turns this drag into
							// a swipe. Otherwise the list keeps scrolling normally.
							if (Math.abs(distanceY) < 5) {
								slidingActive = true;
								horizontalSwipe = true;
								scrollLocked = false;
								// 滑动时禁用条目的按下状态
								slidingItem.setSingleTapUp(false);

								// The first move covers the whole distance from the down point.
								slidingItem.scrollBy((int) (e1.getX() - e2.getX()),
										0);
							}
						}
					}
				}
			}

		} else if (slidingItem != null) {
			// 禁止滑动时条目复位
			slidingItem.startSlide(0);
		}

		// Returns true only once the drag is a swipe.
		return horizontalSwipe;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap while a row is open closes it and consumes the tap.
		if (opened) {
			slidingPosition = -1;
			opened = false;

			animating = true;
			openAnimation = false;
			handler.postDelayed(settleRunnable, 15);

			horizontalSwipe = false;
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// In delete-all mode, touches go straight to the normal list handling.
		if (isDeleteAllMode())
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A press during animation or while a row is displaced locks out this gesture until
			// release.
			if (animating || slideOffset > 0)
				touchLocked = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (animating) {
				touchLocked = false;
				return true;
			}

			if (touchLocked) {
				touchLocked = false;
				slideOffset = 0;
				return true;
			}

			// On release, a swipe of at least half the menu opens the row, and anything shorter
			// closes it. For example, with menuOffset 200, a 120 px drag opens the row and 80 px
			// closes it.
			int offset = (int) (downX - ev.getX());
			if (horizontalSwipe) {
				if (!opened && offset >= menuOffset / 2) {
					animating = true;
					openAnimation = true;
					handler.postDelayed(settleRunnable, 15);
					slidingPosition = downPosition - getFirstVisiblePosition();
					opened = true;
				} else {
					slidingPosition = -1;
					opened = false;

					animating = true;
					openAnimation = false;
					handler.postDelayed(settleRunnable, 15);
				}
				return true;
			}

		}
		// Down and move events, and releases that are not swipes, go to the gesture detector.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Blocks normal list scrolling and clicks while a row is swiping or open.
		if (horizontalSwipe || opened) {
			return true;
		}

		return super.onTouchEvent(ev);
	}

	public void setDelAll(boolean delAll) {
		deleteAllMode = delAll;
	}

	public void setScroll(boolean locked) {
		scrollLocked = locked;
	}

}
