/*
 * Sends text, image and web-page shares through one IWXAPI and keeps the listener of the latest
 * share for the response activity to read. Text shares are built and sent on the caller's thread.
 * Image and web-page shares run as tasks on a single-thread executor, one at a time in submission
 * order.
 */
package com.midezo.wechatshare;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareComponent extends BaseComponent {

    @Config("wechatshare.app_id")
    private String appId;
    ShareResultListener shareResultListener;

    /**
     * Field initializers run before the constructor body, so createWXAPI and registerApp both use
     * the value appId holds during construction.
     */
    IWXAPI api = WXAPIFactory.createWXAPI(
            BaseActivity.context, appId, false);
    /**
     * One text object is reused, so each shareText call overwrites the text of the previous one.
     */
    private WXTextObject textObj;
    private ExecutorService executor;

    public ShareComponent() {
        api.registerApp(appId);

        textObj = new WXTextObject();
        executor = Executors.newSingleThreadExecutor();
    }


    final String buildTransactionId(String type) {
        // Appends the current milliseconds to the type, so "img" at 12345 ms gives "img12345"; a
        // null type gives just the number.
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
        // Stored before sending so the response activity reports to this caller's listener.
        this.shareResultListener = shareResultListener;

        WXMediaMessage msg = new WXMediaMessage();

        textObj.text = message.getContent();
        msg.mediaObject = textObj;
        msg.description = message.getContent();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("text");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public void shareTextImage(ShareMessage message, ShareResultListener listener, int scene) {
        executor.execute(
                new ShareWebpageTask(this,listener,message,scene)
        );
    }
}
