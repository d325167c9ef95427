package com.midezo.epimapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.page.company.CompanyActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.pulltorefresh.PullableListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** jobs.md §13 Pull-to-refresh widgets. */
public class PullToRefreshTest extends AppTestCase {

    /** Drags a finger horizontally across the view at height y, in 10 px steps. */
    protected static void swipe(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        int steps = (int) Math.abs(fromX - toX) / 10;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 16 + 16, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The message tab's list once it shows one conversation row. */
    protected static PullableListView messageListWithOneRow(String stranger, String me) throws Exception {
        MainActivity main = loginNewUser(me, "孙" + me.substring(9));
        sendText(newPeer(stranger, "钱" + stranger.substring(9)), me(), "你好");
        final PullableListView list = (PullableListView) main.findViewById(R.id.pull_system_notice);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        return list;
    }

    /** Waits for the row to settle at x, drawing its list each step as the screen's frames would. */
    protected static void waitForScroll(final View row, final int x) throws Exception {
        final View list = (View) row.getParent();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.draw(canvas);
                return row.getScrollX() == x;
            }
        });
    }

    @Test
    public void pullGating() throws Exception {
        // A department long enough to scroll.
        for (int i = 0; i < 9; i++) {
            api("company.joinDepartment", newPeer("1330000004" + i, "同事" + i).token, "company_id", 2, "department_id", 4, "position", "");
        }
        MainActivity main = loginNewUser("13300000050", "柏林");
        api("company.joinDepartment", UserService.getAccessTokenStr(), "company_id", 2, "department_id", 4, "position", "");
        final CompanyActivity company = CompanyTest.openDirectory(main);
        CompanyTest.waitForRow(company, " 柏林");
        View layout = company.findViewById(R.id.refresh_view);
        final TextView state = (TextView) layout.findViewById(R.id.tv_refresh_state);
        final View header = ((android.view.ViewGroup) layout).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return header.getBottom() <= 0;
            }
        });
        // Scrolled down, the list is not at its top: pulling scrolls it back instead of refreshing.
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) layout).getChildAt(1);
        scroll.scrollTo(0, 200);
        assertTrue(scroll.getScrollY() > 0);
        String before = state.getText().toString();
        CompanyTest.pull(layout, 100);
        assertEquals(before, state.getText().toString());
        // At the top, a short pull springs back and a long one refreshes.
        scroll.scrollTo(0, 0);
        CompanyTest.pull(layout, 20);
        assertEquals("下拉刷新", state.getText().toString());
        CompanyTest.pull(layout, 600);
        assertEquals("正在刷新...", state.getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "刷新成功".equals(state.getText().toString());
            }
        });
    }

    @Test
    public void swipeRowToRevealDelete() throws Exception {
        PullableListView list = messageListWithOneRow("13300000051", "13300000052");
        View row = list.getChildAt(0);
        int menu = row.findViewById(R.id.ll_del).getWidth();
        assertTrue(menu > 0);
        // Dragged left past half the delete button's width, the row opens fully.
        swipe((View) list.getParent(), 250, 250 - menu * 3 / 4, 20);
        waitForScroll(row, menu);
        assertTrue(list.opened);
        // Dragged less than half, it falls back closed.
        list.reset();
        waitForScroll(row, 0);
        swipe((View) list.getParent(), 250, 250 - menu / 4, 20);
        waitForScroll(row, 0);
        assertFalse(list.opened);
    }

    @Test
    public void resetAndLockRows() throws Exception {
        PullableListView list = messageListWithOneRow("13300000053", "13300000054");
        View row = list.getChildAt(0);
        int menu = row.findViewById(R.id.ll_del).getWidth();
        View layout = (View) list.getParent();
        swipe(layout, 250, 250 - menu, 20);
        waitForScroll(row, menu);
        list.reset();
        waitForScroll(row, 0);
        assertFalse(list.opened);
        // In delete-all mode rows do not slide.
        list.setDelAll(true);
        swipe(layout, 250, 250 - menu, 20);
        waitForScroll(row, 0);
        assertFalse(list.opened);
        // Once scrolling is locked during a gesture, the row cannot be grabbed.
        list.setDelAll(false);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
        list.setScroll(true);
        for (int i = 1; i <= 8; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 250 - i * 10, 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, 170, 20, 0));
        waitForScroll(row, 0);
        assertFalse(list.opened);
    }
}
