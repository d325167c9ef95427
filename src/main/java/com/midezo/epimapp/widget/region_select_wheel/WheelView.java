/*
 * Vertical picker that draws the adapter's item texts around a highlighted center row. Scrolling
 * is tracked as currentItem plus a sub-row offset: drags and flings feed scrollBy, which moves
 * whole rows into currentItem and keeps the remainder in offset. The Scroller drives flings and
 * the snap animation through computeScroll, and justify snaps to the nearest row once motion
 * stops. Listeners are called from setCurrentItem each time the index actually changes.
 */
package com.midezo.epimapp.widget.region_select_wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.midezo.epimapp.widget.region_select_wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：中间一行为当前项，手指拖动或甩动时换项并通知监听
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> viewAdapter;
	/**
	 * An odd count keeps the current row exactly in the middle.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private float itemHeight;
	// 相对当前项向下滚过的距离，绝对值小于一行
	private float offset = 0;
	private float lastY;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint paint;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Row height is 36dp; the examples below assume a density of 1, which makes it 36 pixels.
		itemHeight = 36 * density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Velocity is negated so an upward flick moves to later items; the huge bounds
				// leave stopping to the clamp in scrollBy.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidate();
	}

	public void setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// The index is clamped, so out-of-range requests select the first or last item.
		index = Math.max(0, Math.min(index, count - 1));
		// Resetting offset here is why scrollBy works out its remainder before calling this and
		// restores it afterwards.
		offset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	/**
	 * 滚动distance像素（正为向下一项），每满一行换一项；到头到尾时停住
	 */
	private void scrollBy(float distance) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		offset += distance;
		// Division truncates toward zero: from item 2 with offset 50, this gives item 3 with rest
		// 14, and offset -50 gives item 1 with rest -14.
		int item = currentItem + (int) (offset / itemHeight);
		item = Math.max(0, Math.min(item, count - 1));
		float rest = offset - (item - currentItem) * itemHeight;
		// At either end the leftover is dropped, so the wheel cannot be dragged past the first or
		// last item.
		if ((item == 0 && rest < 0) || (item == count - 1 && rest > 0)) {
			rest = 0;
		}
		setCurrentItem(item);
		offset = rest;
		invalidate();
	}

	/**
	 * 停下后对齐到最近的一项
	 */
	private void justify() {
		if (Math.abs(offset) < 1) {
			offset = 0;
			invalidate();
			return;
		}
		// More than half a row rounds away: offset 20 moves by 16 to the next item, while offset
		// 10 moves by -10 back to the current one.
		int distance = Math.abs(offset) > itemHeight / 2
				? Math.round(Math.signum(offset) * itemHeight - offset) : Math.round(-offset);
		// Each scroller run starts at y 0, so the last position is reset for computeScroll's
		// deltas.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the previous frame is applied, turning the scroller's absolute
			// position into scrollBy distances.
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				// After a fling this starts the snap animation; when that ends, justify finds an
				// offset under 1 pixel and clears it.
				justify();
			}
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			// When a fling consumes ACTION_UP, the case below is skipped, and computeScroll snaps
			// once the fling ends.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running fling or snap at once.
			scroller.forceFinished(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up gives a positive distance and advances to later items.
			scrollBy(lastY - event.getY());
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			justify();
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (visibleItems * itemHeight), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		// 当前项上下的分隔线
		paint.setColor(Color.parseColor("#dddddd"));
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		if (viewAdapter == null) {
			return;
		}
		// drawText places text on its baseline, so this shift centers each label on its row.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		// One extra row above and below is drawn so that rows partly scrolled into view appear; 5
		// visible items draw up to 7.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= viewAdapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == currentItem ? Color.parseColor("#333333") : Color.parseColor("#999999"));
			// Subtracting offset moves every row together as the wheel scrolls.
			float y = center + (i - currentItem) * itemHeight - offset;
			canvas.drawText(viewAdapter.getItemText(i).toString(), getWidth() / 2f, y - textOffset, paint);
		}
	}
}
