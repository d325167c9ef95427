/*
 * Runnable that runs the activity's token and user-info fetch on whichever thread executes it.
 */
package com.midezo.wechatshare;

class AccessTokenTask implements Runnable {
    final BaseWeChatActivity activity;

    AccessTokenTask(BaseWeChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchAccessToken();
    }
}
