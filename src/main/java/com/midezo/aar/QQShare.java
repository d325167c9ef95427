/*
 * Shares a message to QQ. Each call builds a new Tencent instance from the configured app id and
 * the application context, checks for the QQ client, and then either hands the message to the
 * QQShareHelper method chosen by the share type or reports an error. An unknown type does nothing.
 */
package com.midezo.aar;

import android.app.Activity;

import com.melvibex.qqshare.QQShareHelper;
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

public class QQShare extends BaseShare {

    //第三方APPID
    @Config("qq.app_id")
    private static String APP_ID="";

    /**
     * Static and replaced on every startShare call, so it holds the instance from the most recent
     * share.
     */
    public static Tencent mTencent;

    public QQShare(){
        setIsExtends(true);
    }

    @Override
    public void startShare(int type, ShareMessage msg, ShareResultListener shareListener) {
        mTencent = Tencent.createInstance(APP_ID, BaseActivity.context.getApplicationContext());
        boolean isInstalled = mTencent.isSupportSSOLogin((Activity) BaseActivity.context);
        // With no listener the share goes ahead even when the client check fails; with a listener,
        // a failed check sends an error message to the listener instead.
        if (isInstalled || shareListener==null) {
            switch (type) {
                case ShareConstant.SHARE_TEXT:
                    QQShareHelper.shareWebPageWithoutImage(msg, shareListener);
                    break;
                case ShareConstant.SHARE_IMAGE:
                    QQShareHelper.shareWithImageDownload(msg, shareListener);
                    break;
                case ShareConstant.SHARE_TEXT_IMAGE:
                    QQShareHelper.shareWebPage(msg, shareListener);
                    break;
                default:
                    break;
            }
        }else if (shareListener!=null){
            shareListener.shareError("您还未安装QQ客户端或QQ客户端版本过低！");
        }

    }
}
