/*
 * Drives the app under Robolectric to check the screen that hosts web child apps: opening an app
 * from the Apps tab, the URL and token it loads, Back handling, page menus, location, native
 * dialogs, link routing and a failed open. The helpers chain in one order: appGrid opens the tab
 * and waits for the grid, tap clicks position 0, and tapFirstApp requires the started intent to
 * target ChildAppHtmlActivity before a test launches it. js calls a bridge method reflectively on
 * a separate thread, then idles the main looper so UI work the bridge posted has run before any
 * assertion. The last test stops the shared backend server and restarts it on port 18080 in a
 * finally block, so later tests still find it.
 */
package com.midezo.epimapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midezo.epimapp.account.UserService;
import com.midezo.epimapp.page.child_app_html.ChildAppHtmlActivity;
import com.midezo.epimapp.page.conversation.html_view.MessageHtmlActivity;
import com.midezo.epimapp.page.main.MainActivity;
import com.midezo.flsdk.core.ComponentEngine;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.Callable;

import static com.midezo.epimapp.ConversationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Child apps (web) (jobs.md §8): the page's WebView is Robolectric's shadow, so the test plays the page's part by
 * calling the "app" JS bridge as its scripts would and reads the URLs the app loads into it.
 */
public class ChildAppHtmlTest extends AppTestCase {

    /** Logs a new user in and taps the first app of the Apps tab; answers the intent that opens it. */
    private static Intent tapFirstApp(String phone, String name) throws Exception {
        return tapFirstApp(loginNewUser(phone, name));
    }

    /**
     * Returns the intent unlaunched, so a test can launch it more than once and get a fresh
     * activity each time, as backWalksHistoryThenCloses does.
     */
    private static Intent tapFirstApp(final MainActivity main) throws Exception {
        tap(appGrid(main));
        Intent next = nextStarted(main);
        assertEquals(ChildAppHtmlActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the Apps tab and answers its grid once the apps are listed. */
    private static GridView appGrid(final MainActivity main) throws Exception {
        // The tab is clicked first because the grid only fills after the tab's list has loaded in
        // the background.
        click(main, R.id.ll_app);
        // A one-element array lets the anonymous Callable hand the grid out, since locals it
        // captures must be final.
        final GridView[] grids = new GridView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                grids[0] = (GridView) main.findViewById(R.id.pgv_app);
                // The checks short-circuit in order, so a view or adapter that does not exist yet
                // gives false instead of a NullPointerException.
                return grids[0] != null && grids[0].getAdapter() != null && grids[0].getAdapter().getCount() > 0;
            }
        });
        return grids[0];
    }

    private static void tap(GridView grid) {
        // The row view for position 0 is built through the adapter and passed with id 0, so the
        // grid's item-click listener fires as it would on a real tap.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    private static ShadowWebView web(android.app.Activity activity) {
        // The shadow records the URLs loaded, the goBack calls and the JavaScript interfaces
        // registered on this WebView.
        return shadowOf((WebView) activity.findViewById(R.id.wv_child_app));
    }

    /** Calls the page's JS bridge ("app") as the page's script does: on the WebView's bridge thread. */
    private static void js(ChildAppHtmlActivity app, String method, final String... args) throws Exception {
        // The bridge object is looked up under the name the activity registered it with.
        final Object bridge = web(app).getJavascriptInterface("app");
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge argument is a String, so the lookup asks for the overload taking
        // args.length Strings; for example, showDialog with four texts resolves showDialog(String,
        // String, String, String).
        java.util.Arrays.fill(types, String.class);
        final Method m = bridge.getClass().getMethod(method, types);
        // This lets invoke succeed even when the bridge's class is not public.
        m.setAccessible(true);
        // run cannot throw checked exceptions, so a failure is stored here and rethrown on the
        // test thread after join.
        final Throwable[] failed = new Throwable[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    m.invoke(bridge, (Object[]) args);
                } catch (Throwable t) {
                    failed[0] = t;
                }
            }
        }, "JavaBridge");
        thread.start();
        // join makes the bridge call finish before the looper is idled; without it, posted work
        // could still be missing.
        thread.join();
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
        // Runs the tasks the bridge method posted to the main thread, such as showing the menu
        // button, a toast or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Back key pressed and released, as the system delivers it. */
    private static void pressBack(android.app.Activity activity) {
        // Down and up are both sent, so the activity sees a complete key press whichever action
        // its handler acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void waitLoaded(final ChildAppHtmlActivity app, final String url) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent load counts, so an earlier matching URL followed by another
                // load does not satisfy the wait.
                return url.equals(web(app).getLastLoadedUrl());
            }
        });
    }

    @Test
    public void childAppPageLoadsWithTheAppsToken() throws Exception {
        ChildAppHtmlActivity app = launch(tapFirstApp("13500000301", "孙七"));
        assertEquals("考勤打卡", text(app, R.id.tv_name));
        // The token the app stored for app1001 while opening it is read back to build the expected
        // URL.
        String token = ComponentEngine.getInstance(UserService.class).getAppAccessToken("app1001");
        assertNotNull(token);
        String url = web(app).getLastLoadedUrl();
        // The page URL carries the app id twice, in the path and as app_id, with the token between
        // them.
        assertEquals(BASE + "/app/app1001?from=epimapp&access_token=" + token + "&app_id=app1001", url);
        // Fetches the page straight from the test backend; its greeting holds the user's display
        // name, so the token maps to this user.
        assertTrue(read(new URL(url).openStream()).contains("欢迎，孙七"));
    }

    @Test
    public void aStillValidAppTokenIsReused() throws Exception {
        MainActivity main = loginNewUser("13500000361", "孙七");
        ChildAppHtmlActivity first = launch(tapFirstApp(main));
        String url = web(first).getLastLoadedUrl();
        // A second tap from the same main screen must load the identical URL, which means the same
        // token was used again.
        ChildAppHtmlActivity second = launch(tapFirstApp(main));
        assertEquals(url, web(second).getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryThenCloses() throws Exception {
        Intent intent = tapFirstApp("13500000311", "孙七");
        ChildAppHtmlActivity app = launch(intent);
        // Marks the history as non-empty; the shadow's default is no history.
        web(app).setCanGoBack(true);
        click(app, R.id.ll_back);
        pressBack(app);
        // The on-screen back button and the Back key each go back once, giving two calls while the
        // activity stays open.
        assertEquals(2, web(app).getGoBackInvocations());
        assertFalse(app.isFinishing());
        click(app, R.id.ll_close);
        assertTrue(app.isFinishing());

        // A new activity from the same intent starts with no history, so its back button finishes
        // it at once.
        ChildAppHtmlActivity again = launch(intent);
        click(again, R.id.ll_back);
        assertTrue(again.isFinishing());
    }

    @Test
    public void pageMenuCallsBackTheTappedItem() throws Exception {
        final ChildAppHtmlActivity app = launch(tapFirstApp("13500000321", "孙七"));
        // The menu button is hidden until the page sends menus.
        assertEquals(View.INVISIBLE, app.findViewById(R.id.ll_menu).getVisibility());
        js(app, "setMenus", "[{\"title\":\"刷新\",\"actionUri\":\"app://refresh\"},{\"title\":\"补卡\",\"actionUri\":\"app://patch\"}]");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE;
            }
        });
        click(app, R.id.ll_menu);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.lv_menu);
        assertEquals(2, menu.getAdapter().getCount());
        View row = menu.getAdapter().getView(1, null, menu);
        assertEquals("补卡", ((TextView) row.findViewById(R.id.tv_menu_title)).getText().toString());
        menu.performItemClick(row, 1, 1);
        // The tapped item is posted back to the page as JSON whose serializer writes each slash as
        // backslash-slash, hence the doubled escapes in the Java literal.
        assertEquals("javascript:onMenuItem({\"title\":\"补卡\",\"actionUri\":\"app:\\/\\/patch\"})", web(app).getLastLoadedUrl());
        // Choosing an item also dismisses the popup.
        assertFalse(popup.isShowing());

        // An empty array hides the menu button again.
        js(app, "setMenus", "[]");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.findViewById(R.id.ll_menu).getVisibility() == View.INVISIBLE;
            }
        });
    }

    @Test
    public void pageGetsTheDeviceLocation() throws Exception {
        ChildAppHtmlActivity app = launch(tapFirstApp("13500000331", "孙七"));
        js(app, "getLocation");
        // Coordinates and locationType arrive as strings, with locationType 1 when a location was
        // found.
        waitLoaded(app, "javascript:setLocation({\"latitude\":\"31.2304\",\"longitude\":\"121.4737\",\"locationType\":\"1\"})");
    }

    @Test
    public void locationWithoutNetworkTellsThePage() throws Exception {
        ChildAppHtmlActivity app = launch(tapFirstApp("13500000341", "孙七"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        js(app, "getLocation");
        // The toast can be read at once because js idles the main looper before returning.
        assertEquals("网络不可用：打开WIFI 或 数据连接！！！", ShadowToast.getTextOfLatestToast());
        // Without a network the page still gets a callback, with empty coordinates and
        // locationType 0.
        waitLoaded(app, "javascript:setLocation({\"latitude\":\"\",\"longitude\":\"\",\"locationType\":\"0\"})");
    }

    @Test
    public void pageShowsANativeDialog() throws Exception {
        ChildAppHtmlActivity app = launch(tapFirstApp("13500000351", "孙七"));
        js(app, "showDialog", "提示", "确定提交今天的考勤吗？", "提交", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("确定提交今天的考勤吗？", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        assertEquals("提交", confirm.getText().toString());
        // Clicking the confirm button must also close the dialog.
        confirm.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cardPageBackWalksItsHistory() throws Exception {
        // This activity takes its URL and title straight from extras instead of from an app
        // record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageHtmlActivity.class);
        intent.putExtra("url", BASE + "/app/app1002?from=card");
        intent.putExtra("title", "公司公告");
        MessageHtmlActivity page = launch(intent);
        assertEquals("公司公告", text(page, R.id.tv_name));
        // The close button that the child-app screen has is hidden on this page.
        assertEquals(View.GONE, page.findViewById(R.id.tv_close).getVisibility());
        assertEquals(BASE + "/app/app1002?from=card", web(page).getLastLoadedUrl());
        web(page).setCanGoBack(true);
        pressBack(page);
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // Once the history is empty, the next Back finishes the page instead of calling goBack
        // again.
        web(page).setCanGoBack(false);
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksToAnotherSiteOpenInTheBrowser() throws Exception {
        ChildAppHtmlActivity app = launch(tapFirstApp("13500000371", "孙七"));
        WebView view = (WebView) app.findViewById(R.id.wv_child_app);
        WebViewClient client = web(app).getWebViewClient();
        // A URL on the backend's own host stays in the WebView (false), while another host is
        // handled by the client (true) and sent out as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(view, BASE + "/app/app1001/list"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/news"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
    }

    @Test
    public void appThatCannotOpenEndsTheLoading() throws Exception {
        MainActivity main = loginNewUser("13500000381", "孙七");
        // The grid is loaded while the server is still up, so only the open request made by the
        // tap fails.
        GridView grid = appGrid(main);
        server.stop();
        try {
            tap(grid);
            CompanyTest.waitForFailure("网络错误");
            // A failed open must start no activity.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        } finally {
            // Restarted even when an assertion fails, because every later test needs the server.
            server = BackendServer.start(18080);
        }
    }
}
