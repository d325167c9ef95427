/*
 * Shared progress/result dialog, kept as one static instance per Context. showState builds the
 * Dialog lazily and sets the spinner, icon and text for state 0 (loading), 1 (success) or any
 * other value (failure). showResult posts a delayed dismissal on a main-looper Handler, and every
 * new show or dismiss cancels a pending one. View updates happen directly, so calls belong on the
 * main thread.
 */
package com.midezo.epimapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midezo.epimapp.R;

/**
 * 加载提示框：转圈和提示文字；结果提示在给定毫秒后自动关闭。同一时间只保留一个实例。
 */
public class LoadingDialog {

    private static LoadingDialog instance;
    private Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * The handler is bound to the main looper, so a delayed dismissal runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CallbackRunnable dismissRunnable = new CallbackRunnable(this);

    private LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Contexts are compared by reference. A different Context replaces the shared instance, and a
     * dialog still showing for the old one is dismissed first.
     */
    public static LoadingDialog getInstance(Context context) {
        // This is not synchronized, so it relies on being called from one thread.
        if (instance == null) {
            instance = new LoadingDialog(context);
        } else {
            if (context != instance.context) {
                instance.dismiss();
                instance = new LoadingDialog(context);
            }
        }
        return instance;
    }

    public void show(String message) {
        showState(0, message);
    }

    /**
     * state：0 加载中（转圈），1 成功，其他为失败
     */
    public void showState(int state, String message) {
        // Cancelling first keeps an earlier showResult timer from closing this newer message.
        handler.removeCallbacks(dismissRunnable);
        // The Dialog and its views are created once per instance, on the first show.
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_loading_dialog);
            dialog.setCanceledOnTouchOutside(false);
            progressBar = (ProgressBar) dialog.findViewById(R.id.pb_loading);
            messageView = (TextView) dialog.findViewById(R.id.tv_loading_message);
        }
        progressBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        // The icon is none for loading, a checked box for success, and a delete icon for
        // everything else.
        messageView.setCompoundDrawablesWithIntrinsicBounds(state == 0 ? 0
                : state == 1 ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_delete, 0, 0, 0);
        messageView.setText(message);
        // Showing a dialog for an activity that is already finishing throws, and here that is only
        // logged.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示结果，ms 毫秒后关闭
     */
    public void showResult(String message, boolean ok, int ms) {
        showState(ok ? 1 : 2, message);
        // The timer starts after the dialog is shown: with ms 1500, it closes 1.5 seconds later
        // unless another show or dismiss comes first.
        handler.postDelayed(dismissRunnable, ms);
    }

    public void setMessage(String message) {
        // Before the first show there are no views, so this does nothing.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        // The activity may already be finishing, in which case dismiss() throws; that is only logged.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void callback() {
        // This only dismisses, the same as a direct dismiss call.
        dismiss();
    }
}
