package com.midezo.weiboshare;

import android.os.Bundle;

import com.sina.weibo.sdk.a.WeiboAuthListener;
import com.sina.weibo.sdk.c.WeiboException;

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
    public void a(Bundle values) {
        WeiboShareHelper.resultListener.shareSuccess("分享成功");
    }

    @Override
    public void a(WeiboException e) {
        WeiboShareHelper.resultListener.shareError("分享失败");
    }

    @Override
    public void a() {
        WeiboShareHelper.resultListener.cancelShare("取消分享");
    }
}
