/*
 * Shares a message to Qzone by creating a new Tencent instance from the configured app id and then
 * calling the QZoneShareHelper method picked by the share type. Unlike QQShare it makes no client
 * check and reports nothing itself, and an unknown type does nothing.
 */
package com.midezo.aar;

import com.melvibex.qqshare.QZoneShareHelper;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.share.BaseShare;
import com.midezo.flsdk.share.ShareConstant;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.tencent.tauth.Tencent;

/**
 * qq分享
 */

public class QQzoneShare extends BaseShare {

    //第三方APPID
    @Config("qq.app_id")
    private static String APP_ID="";

    public static Tencent mTencent;

    public QQzoneShare(){
        setIsExtends(true);
    }

    @Override
    public void startShare(int type, ShareMessage msg, ShareResultListener shareListener) {
        // Assigned before the switch on every call, so the static field holds the latest instance
        // even when the type matches no case.
        mTencent = Tencent.createInstance(APP_ID, BaseActivity.context.getApplicationContext());
        switch (type) {
            case ShareConstant.SHARE_TEXT:
                QZoneShareHelper.shareQzoneText(msg, shareListener);
                break;
            case ShareConstant.SHARE_IMAGE:
                QZoneShareHelper.shareQzoneLocalImage(msg, shareListener);
                break;
            case ShareConstant.SHARE_TEXT_IMAGE:
                QZoneShareHelper.shareQzoneWebPage(msg, shareListener);
                break;
            default:
                break;
        }
    }
}
