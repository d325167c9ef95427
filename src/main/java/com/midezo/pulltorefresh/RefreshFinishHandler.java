/*
 * Handles the refresh-finished message by setting the layout to state 5, then calling its
 * onRefreshDone hook.
 */
package com.midezo.pulltorefresh;

import android.os.Handler;
import android.os.Message;

class RefreshFinishHandler extends Handler {
    final PullToRefreshLayout layout;
    RefreshFinishHandler(PullToRefreshLayout layout) {
        this.layout = layout;
    }
    @Override
    public void handleMessage(Message message) {
        layout.setState(5);
        layout.onRefreshDone();
    }

}
