/*
 * Builds and sends one image share on the executor thread. It records its listener on the
 * component, then takes the image from the message's local path or, failing that, downloads and
 * decodes it from the message URL with a 150×150 thumbnail. The request is sent under an "img"
 * transaction id.
 */
package com.midezo.wechatshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.stream.util.StreamUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ShareImageTask implements Runnable {
    final ShareComponent shareComponent;
    final ShareResultListener listener;
    final ShareMessage message;
    final int scene;
    ShareImageTask(ShareComponent shareComponent, ShareResultListener listener, ShareMessage message, int scene) {
       this.shareComponent=shareComponent;
        this.listener=listener;
        this.message=message;
        this.scene=scene;
    }

    @Override
    public void run() {
        // Stored first so the response activity reports to this share's listener.
        shareComponent.shareResultListener = listener;

        WXImageObject imgObj = new WXImageObject();

        WXMediaMessage msg = new WXMediaMessage();

        // A local path takes precedence over a URL and gets no thumbnail; with neither, the
        // request is sent with no media object.
        if (message.getImagePath() != null) {
           imgObj.setImagePath(message.getImagePath());
            msg.mediaObject = imgObj;
        } else if (message.getImageUrl() != null) {
            Bitmap bmp = null;
            try {
                InputStream in = new URL(message.getImageUrl()).openStream();
                bmp = BitmapFactory.decodeStream(in);
                StreamUtils.closeQuietly(in);
               imgObj = new WXImageObject(bmp);
                msg.mediaObject = imgObj;
            } catch (IOException e) {
                // An IOException from the download reports shareError and sends nothing.
                e.printStackTrace();
                listener.shareError("失败");
                return;
            }
            if (bmp != null) {
                // The thumbnail is forced to exactly 150×150, so a 600×300 image is squashed to a
                // square.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            }
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = shareComponent.buildTransactionId("img");
        req.message = msg;
        req.scene = scene;
        shareComponent.api.sendReq(req);
    }
}
