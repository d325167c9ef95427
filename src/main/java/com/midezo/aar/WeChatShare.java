/*
 * Passes a share to the WeChat share component obtained from ComponentEngine when the object is
 * built, picking the text, image or text-and-image call by type with 0 as the last argument. An
 * unknown type does nothing.
 */
package com.midezo.aar;

import com.midezo.flsdk.core.ComponentEngine;
import com.midezo.flsdk.share.BaseShare;
import com.midezo.flsdk.share.ShareConstant;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.midezo.wechatshare.ShareComponent;

/**
 * 微信分享
 */

public class WeChatShare extends BaseShare {

    private ShareComponent weChatShareManage = ComponentEngine.getInstance(ShareComponent.class);

    public WeChatShare(){
        setIsExtends(true);
    }


    @Override
    public void startShare(int type, ShareMessage msg, ShareResultListener shareListener) {
        switch (type) {
            case ShareConstant.SHARE_TEXT:
                // WeChatCircleShare makes the same calls with 1 in this position.
                weChatShareManage.shareText(msg, shareListener, 0);
                break;

            case ShareConstant.SHARE_IMAGE:
                weChatShareManage.shareImage(msg, shareListener, 0);
                break;

            case ShareConstant.SHARE_TEXT_IMAGE:
                weChatShareManage.shareTextImage(msg, shareListener, 0);
                break;

            default:
                break;
        }
    }
}
