package com.midezo.wechatshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.stream.util.StreamUtils;
import com.tencent.mm.sdk.a.g;
import com.tencent.mm.sdk.a.k;
import com.tencent.mm.sdk.a.l;
import com.tencent.mm.sdk.a.n;
import com.tencent.mm.sdk.platformtools.i;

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

        n webpage = new n();
        webpage.a_4 = message.getIntentUrl();

        l msg = new l(webpage);

        k imgObj = new k();

        if (message.getImagePath() != null) {
            Bitmap bmp = BitmapFactory.decodeFile(message.getImagePath());
            if (bmp != null) {
                msg.d = i.a(Bitmap.createScaledBitmap(bmp, 150, 150, true), true);
            }
            msg.b = message.getTitle();
        } else if (message.getImageUrl() != null) {
            Bitmap bmp = null;
            try {
                InputStream in = new URL(message.getImageUrl()).openStream();
                bmp = BitmapFactory.decodeStream(in);
                StreamUtils.closeQuietly(in);
                imgObj = new k(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                bmp.recycle();
                msg.d = i.a(thumbBmp, true);
            }
            msg.b = message.getTitle() + "\n" + message.getContent();
        }

        msg.c = message.getContent();

        g.a req = new g.a();
        req.a_4 = shareComponent.buildTransactionId("webpage");
        req.b = msg;
        req.c = scene;
        shareComponent.api.a(req);
    }
}
