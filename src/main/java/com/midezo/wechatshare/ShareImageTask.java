package com.midezo.wechatshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.stream.util.StreamUtils;
import com.tencent.mm.sdk.a.g;
import com.tencent.mm.sdk.a.k;
import com.tencent.mm.sdk.a.l;
import com.tencent.mm.sdk.platformtools.i;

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
        shareComponent.shareResultListener = listener;

        k imgObj = new k();

        l msg = new l();

        if (message.getImagePath() != null) {
           imgObj.a(message.getImagePath());
            msg.e = imgObj;
        } else if (message.getImageUrl() != null) {
            Bitmap bmp = null;
            try {
                InputStream in = new URL(message.getImageUrl()).openStream();
                bmp = BitmapFactory.decodeStream(in);
                StreamUtils.closeQuietly(in);
               imgObj = new k(bmp);
                msg.e = imgObj;
            } catch (IOException e) {
                e.printStackTrace();
                listener.shareError("失败");
                return;
            }
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                bmp.recycle();
                msg.d = i.a(thumbBmp, true);
            }
        }


        g.a req = new g.a();
        req.a_4 = shareComponent.buildTransactionId("img");
        req.b = msg;
        req.c = scene;
        shareComponent.api.a(req);
    }
}
