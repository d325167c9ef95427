/*
 * Relays the authorization outcome of WeiboShareHelper.sendToWeibo to the static resultListener:
 * completion reports success, an exception reports a failed share, and cancel reports a cancelled
 * one.
 */
package com.midezo.weiboshare;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 授权
 *
 */
class ShareAuthListener implements WeiboAuthListener {

    final WeiboShareHelper owner;

    ShareAuthListener(WeiboShareHelper weiboShareHelper){
        owner = weiboShareHelper;
    }

    @Override
    public void onComplete(Bundle values) {
        WeiboShareHelper.resultListener.shareSuccess("分享成功");
    }

    @Override
    public void onWeiboException(WeiboException e) {
        WeiboShareHelper.resultListener.shareError("分享失败");
    }

    @Override
    public void onCancel() {
        WeiboShareHelper.resultListener.cancelShare("取消分享");
    }
}
