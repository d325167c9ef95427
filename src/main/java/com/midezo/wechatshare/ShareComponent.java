package com.midezo.wechatshare;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.tencent.mm.sdk.a.g;
import com.tencent.mm.sdk.a.i;
import com.tencent.mm.sdk.a.l;
import com.tencent.mm.sdk.a.m;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareComponent extends BaseComponent {

    @Config("wechatshare.app_id")
    private String appId;
    ShareResultListener shareResultListener;

    com.tencent.mm.sdk.a.d api = i.a(
            BaseActivity.context, appId, false);
    private m textObj;
    private ExecutorService executor;

    public ShareComponent() {
        api.a(appId);

        textObj = new m();
        executor = Executors.newSingleThreadExecutor();
    }


    final String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public ShareResultListener getShareResultListener() {
        return shareResultListener;
    }

    public void setShareResultListener(ShareResultListener shareResultListener) {
        this.shareResultListener = shareResultListener;
    }

    public void shareImage(ShareMessage message, ShareResultListener listener, int wxSceneType) {
        executor.execute(
                new ShareImageTask(this,listener,message,wxSceneType)
        );
    }


    public void shareText(ShareMessage message, ShareResultListener shareResultListener, int scene) {
        this.shareResultListener = shareResultListener;

        l msg = new l();

        textObj.a_4 = message.getContent();
        msg.e = textObj;
        msg.c = message.getContent();

        g.a req = new g.a();
        req.a_4 = buildTransactionId("text");
        req.b = msg;
        req.c = scene;
        api.a(req);
    }

    public void shareTextImage(ShareMessage message, ShareResultListener listener, int scene) {
        executor.execute(
                new ShareWebpageTask(this,listener,message,scene)
        );
    }
}
