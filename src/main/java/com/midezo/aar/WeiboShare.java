/*
 * Shares to Weibo by placing the message and listener in static fields of WeiboShareHelper and
 * opening BaseWeiboActivity; the share type is ignored.
 */
package com.midezo.aar;

import android.content.Intent;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.share.BaseShare;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.midezo.weiboshare.BaseWeiboActivity;
import com.midezo.weiboshare.WeiboShareHelper;

/**
 * 微博分享
 */

public class WeiboShare extends BaseShare {

    @Override
    public void startShare(int type, ShareMessage msg, ShareResultListener shareListener) {
        // Both fields are set before startActivity runs, and a later share overwrites them.
        WeiboShareHelper.pendingMessage = msg;
        WeiboShareHelper.resultListener = shareListener;
        Intent intent = new Intent(BaseActivity.context, BaseWeiboActivity.class);
        BaseActivity.context.startActivity(intent);
    }

}
