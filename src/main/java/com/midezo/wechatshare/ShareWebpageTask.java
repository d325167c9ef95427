/*
 * Builds and sends one web-page share on the executor thread, with the page URL taken from the
 * message's intent URL. A 150×150 thumbnail comes from a local image path or, failing that, is
 * downloaded from the image URL. The title is the message title for a path image, or title and
 * content on two lines for a URL image. The description is always the content.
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
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ShareWebpageTask implements Runnable {


    final  ShareComponent shareComponent;
    final ShareResultListener listener;
    final ShareMessage message;
    final int scene;

    ShareWebpageTask(ShareComponent shareComponent, ShareResultListener listener, ShareMessage message, int scene) {
        this.shareComponent=shareComponent;
        this.listener=listener;
        this.message=message;
        this.scene=scene;
    }

    @Override
    public void run() {
        shareComponent.shareResultListener = listener;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = message.getIntentUrl();

        WXMediaMessage msg = new WXMediaMessage(webpage);

        WXImageObject imgObj = new WXImageObject();

        if (message.getImagePath() != null) {
            // If the file can't be decoded, decodeFile gives null and the page is shared without a
            // thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(message.getImagePath());
            if (bmp != null) {
                msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bmp, 150, 150, true), true);
            }
            msg.title = message.getTitle();
        } else if (message.getImageUrl() != null) {
            Bitmap bmp = null;
            try {
                InputStream in = new URL(message.getImageUrl()).openStream();
                bmp = BitmapFactory.decodeStream(in);
                StreamUtils.closeQuietly(in);
                imgObj = new WXImageObject(bmp);
            } catch (IOException e) {
                // A failed download is only logged; the page is still shared, without a thumbnail.
                e.printStackTrace();
            }
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            }
            // Title "News" and content "Hi" give the title "News\nHi".
            msg.title = message.getTitle() + "\n" + message.getContent();
        }

        msg.description = message.getContent();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = shareComponent.buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        shareComponent.api.sendReq(req);
    }
}
