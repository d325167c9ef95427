/*
 * Shows a web page in an embedded WebView, taking the address and header title from the "url" and
 * "title" intent extras. The close label is hidden, JavaScript and zoom are on, and saving of
 * passwords and form data is off. Because the WebViewClient returns false for every link,
 * navigation stays inside this WebView instead of opening another app. The hardware back key steps
 * back through the page history before it leaves the screen, while the on-screen back control
 * finishes at once.
 */
package com.midezo.epimapp.page.conversation.html_view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.midezo.epimapp.R;
import com.midezo.epimapp.model.AppInfo;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;

@ContentView(R.layout.activity_child_app_html)
public class MessageHtmlActivity extends BaseActivity {

    @Widget(R.id.wv_child_app)
    private WebView wvChildApp;
    @Widget(R.id.tv_close)
    private TextView tvClose;


    @Widget(R.id.tv_name)
    private TextView tvName;
    private AppInfo childApp;

    /**
     * Runs from onCreate after the layout widgets are bound; a null "url" extra is passed straight
     * to loadUrl.
     */
    private void init() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        tvName.setText(title);
        tvClose.setVisibility(View.GONE);
        //初始化WebView
        WebSettings webSettings = wvChildApp.getSettings();
        wvChildApp.setWebChromeClient(new WebChromeClient());
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        wvChildApp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load the link itself, so every followed link
                // stays in this screen.
                return false;
            }
        });

        wvChildApp.loadUrl(url);
    }

    @OnClickBy(R.id.ll_back)
    private void llBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press with history to return to is consumed; every other key, and back on
        // the first page, falls through to the default handling, which for back closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvChildApp.canGoBack())   // 表示按返回键
        {
            wvChildApp.goBack();   // 后退
            return true;  // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
