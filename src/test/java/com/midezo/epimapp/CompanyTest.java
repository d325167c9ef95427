/*
 * Checks the company features: the user's own company info, the directory grouped by department
 * with pull-to-refresh, search and chat, the enterprise list task, and a failed lookup. Tests join
 * the user to a department through EnterpriseManager or the backend API before opening a screen,
 * then poll with waitFor because each screen loads in the background. The static helpers are
 * protected so other test classes can use them, as ChildAppHtmlTest does with waitForFailure. A
 * test that stops the server restarts it on port 18080 in a finally block.
 */
package com.midezo.epimapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.midezo.epimapp.account.EnterpriseManager;
import com.midezo.epimapp.model.Contact;
import com.midezo.epimapp.model.Enterprise;
import com.midezo.epimapp.page.company.CompanyActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.epimapp.page.main.fragment.contact.task.EnterpriseTask;
import com.midezo.epimapp.page.my_info.my_company_info.CompanyInfoActivity;
import com.midezo.epimapp.task.BaseTask;
import com.midezo.flsdk.core.ComponentEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** jobs.md §7 Company / enterprise. */
public class CompanyTest extends AppTestCase {

    /** Opens the directory as the user does: Contacts tab, then the company entry. */
    protected static CompanyActivity openDirectory(MainActivity main) throws Exception {
        click(main, R.id.ll_contact);
        // Idling lets the Contacts fragment build its views before the company entry inside it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.tv_company);
        return follow(main, CompanyActivity.class);
    }

    /** Department names and their members' names as the directory list shows them. */
    protected static List<String> shown(CompanyActivity company) {
        // Flattens the list: each department label is followed by its members, each prefixed with
        // one space, so a department with one member gives the department name and then the name
        // with a leading space.
        ExpandableListAdapter adapter = ((ExpandableListView) company.findViewById(R.id.plv_company)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // String.valueOf turns a null group into the text "null" instead of throwing.
            rows.add(String.valueOf(adapter.getGroup(g)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(" " + ((Contact) adapter.getChild(g, c)).getName());
            }
        }
        return rows;
    }

    protected static void waitForRow(final CompanyActivity company, final String row) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The whole list is rebuilt on each poll, so rows added by a later refresh are
                // seen.
                return shown(company).contains(row);
            }
        });
    }

    /** Waits for the loading dialog to show a failure that starts with text, then to close. */
    protected static void waitForFailure(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a showing dialog that has the loading-message view counts; no dialog, a
                // hidden one, or one without that view gives null.
                TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_loading_message);
                // startsWith lets a message with extra detail after the given text still match.
                return view != null && view.getText().toString().startsWith(text);
            }
        });
        // Captured after the first wait, so the second wait watches that same dialog rather than
        // whichever one is newest later.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    /** Drags the pull-to-refresh layout down by dy pixels and lets go. */
    protected static void pull(View layout, float dy) {
        // All events share down time t; the finger starts at (100, 10) and moves in ten equal
        // steps ten milliseconds apart.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i puts the finger at 10 + dy * i / 10; with dy = 600 the y values run 70, 130,
            // and so on up to 610.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + dy * i / 10, 0));
        }
        // Released at 10 + dy, 20 milliseconds after the last move.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
    }

    @Test
    public void myCompanyInfo() throws Exception {
        MainActivity main = loginNewUser("13300000011", "秦悦");
        // The user joins company 1, department 3, before the info screen opens, so the screen has
        // something to show.
        ComponentEngine.getInstance(EnterpriseManager.class).joinDepartment(1, 3, "主管");
        click(main, R.id.ll_myinfo);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.hv_company);
        final CompanyInfoActivity info = follow(main, CompanyInfoActivity.class);
        // The company name is waited on because the info loads in the background; the other fields
        // are checked once it appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "星河科技有限公司".equals(((TextView) info.findViewById(R.id.tv_company)).getText().toString());
            }
        });
        assertEquals("秦悦", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("行政部", ((TextView) info.findViewById(R.id.tv_department)).getText().toString());
        assertEquals("主管", ((TextView) info.findViewById(R.id.tv_position)).getText().toString());
    }

    @Test
    public void companyDirectory() throws Exception {
        MainActivity main = loginNewUser("13300000012", "尤静");
        ComponentEngine.getInstance(EnterpriseManager.class).joinDepartment(1, 3, "文员");
        CompanyActivity company = openDirectory(main);
        // Waiting for the user's own row makes sure the directory has finished loading.
        waitForRow(company, " 尤静");
        assertEquals("星河科技有限公司", ((TextView) company.findViewById(R.id.tv_company_name)).getText().toString());
        List<String> rows = shown(company);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("研发部", "市场部", "行政部")));
        // The user's row comes after the header of their department.
        assertTrue(rows.indexOf(" 尤静") > rows.indexOf("行政部"));
        // The no-company hint is hidden once the user belongs to a company.
        assertEquals(View.GONE, company.findViewById(R.id.iv_company_hint).getVisibility());
    }

    @Test
    public void searchRefreshAndChatWithColleague() throws Exception {
        MainActivity main = loginNewUser("13300000013", "许强");
        ComponentEngine.getInstance(EnterpriseManager.class).joinDepartment(2, 4, "销售");
        CompanyActivity company = openDirectory(main);
        waitForRow(company, " 许强");
        // A colleague joins from another device; pulling the list down shows them.
        Peer colleague = newPeer("13300000014", "何敏");
        // The colleague joins through the backend, so the app learns of it only when the directory
        // reloads.
        api("company.joinDepartment", colleague.token, "company_id", 2, "department_id", 4, "position", "");
        pull(company.findViewById(R.id.refresh_view), 600);
        waitForRow(company, " 何敏");
        // Searching by pinyin initials keeps only the matching colleague.
        EditText search = (EditText) company.findViewById(R.id.et_search);
        search.setText("hm");
        // The send action on the keyboard runs the search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Only the colleague's department and the colleague remain in the list.
        assertEquals(java.util.Arrays.asList("销售部", " 何敏"), shown(company));
        ExpandableListView list = (ExpandableListView) company.findViewById(R.id.plv_company);
        // The packed position of group 0, child 0 is turned into a flat list position, so the
        // first match is clicked as a row.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent chat = nextStarted(company);
        // The chat opens by URI, whose last path segment is the conversation type and whose
        // targetId query parameter is the colleague.
        assertEquals(colleague.openId, chat.getData().getQueryParameter("targetId"));
        assertEquals("private", chat.getData().getLastPathSegment());
    }

    @Test
    public void directorySearchMissAndNoCompany() throws Exception {
        MainActivity main = loginNewUser("13300000015", "吕洋");
        CompanyActivity company = openDirectory(main);
        // With no company, the hint must appear before the test goes on.
        final View hint = company.findViewById(R.id.iv_company_hint);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hint.getVisibility() == View.VISIBLE;
            }
        });
        // Joining after the screen has opened shows up only after a pull refresh.
        ComponentEngine.getInstance(EnterpriseManager.class).joinDepartment(1, 2, "");
        pull(company.findViewById(R.id.refresh_view), 600);
        waitForRow(company, " 吕洋");
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, company.findViewById(R.id.tv_company_name).getVisibility());
        EditText search = (EditText) company.findViewById(R.id.et_search);
        search.setText("没有这个人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A search that matches no one shows the search hint and an empty list.
        assertEquals(View.VISIBLE, company.findViewById(R.id.tv_search_hint).getVisibility());
        assertTrue(shown(company).isEmpty());
        // Cancel must clear the query and bring back the full directory and company name.
        click(company, R.id.tv_cancel);
        assertEquals("", search.getText().toString());
        assertTrue(shown(company).contains(" 吕洋"));
        assertEquals(View.VISIBLE, company.findViewById(R.id.tv_company_name).getVisibility());
    }

    @Test
    public void listEnterprises() throws Exception {
        MainActivity main = loginNewUser("13300000016", "施雨");
        ComponentEngine.getInstance(EnterpriseManager.class).joinDepartment(2, 5, "会计");
        // A one-element array carries the result out of onPostExecute to the polling test thread.
        final BaseTask.TaskResult[] done = new BaseTask.TaskResult[1];
        new EnterpriseTask(main) {
            @Override
            protected void onPostExecute(TaskResult result) {
                // The parent runs first so the task's own handling of the result is done before
                // the test sees done set and reads the manager.
                super.onPostExecute(result);
                done[0] = result;
            }
        }.execute();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] != null;
            }
        });
        assertEquals(null, done[0].getError());
        EnterpriseManager manager = ComponentEngine.getInstance(EnterpriseManager.class);
        // The user's own list holds one enterprise, the one joined (id 2), and the other list
        // holds the remaining company.
        assertEquals(1, manager.getEnterpriseList().size());
        Enterprise mine = manager.getEnterpriseList().get(0);
        assertEquals(2, mine.getId());
        assertEquals("青禾贸易有限公司", mine.getName());
        assertEquals(1, manager.getOtherEnterpriseList().size());
        assertEquals("星河科技有限公司", manager.getOtherEnterpriseList().get(0).getName());
    }

    @Test
    public void companyInfoLookupFailureEndsTheLoading() throws Exception {
        MainActivity main = loginNewUser("13300000017", "秦川");
        click(main, R.id.ll_myinfo);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped after the Me tab has opened, so only the company-info lookup fails.
        server.stop();
        try {
            click(main, R.id.hv_company);
            follow(main, CompanyInfoActivity.class);
            waitForFailure("网络错误");
        } finally {
            server = BackendServer.start(18080);
        }
    }
}
