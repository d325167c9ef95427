/*
 * Shares text and an optional image to Weibo from the static pendingMessage. shareTextImageUrl
 * builds a WeiboMultiMessage that holds the text, which is the content plus an optional intent
 * URL, and a local image if one is given. With an image URL, a background thread downloads the
 * image and sends the message; without one, the message is sent at once. sendToWeibo wraps the
 * message in a timestamped request and sends it with the stored token. Results come back through
 * ShareAuthListener or, via handleResponse, to an IWeiboHandler.Response such as
 * BaseWeiboActivity.
 */
package com.midezo.weiboshare;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;
import com.midezo.flsdk.core.Config;
import com.midezo.flsdk.share.ShareMessage;
import com.midezo.flsdk.share.ShareResultListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.stream.util.StreamUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微博分享服务辅助类
 *
 */
public class WeiboShareHelper extends BaseComponent{

    /**
     * Static and called without null checks, so it must be set before a share starts.
     */
    public static ShareResultListener resultListener;

    /**
     * Must be non-null when shareTextImageUrl runs; a null content in it is replaced with a single
     * space.
     */
    public static ShareMessage pendingMessage;

    private IWeiboShareAPI mWeiboShareAPI;

    @Config("weibo.app_key")
    private String APP_KEY;

    @Config("weibo.redirect_url")
    private String REDIRECT_URL;

    @Config("weibo.scope")
    private String SCOPE;


    /**
     * Built by shareTextImageUrl and completed by the download thread, which adds the image before
     * sending.
     */
    private WeiboMultiMessage weiboMessage;

    public WeiboShareHelper() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(BaseActivity.context, APP_KEY);
        mWeiboShareAPI.registerApp();
    }

    /**
     * 将微博返回的 intent 交给分享 API 处理
     *
     * @param intent 微博返回的 intent
     * @param weiboHandlerResponse 接收分享结果
     */
    public void handleResponse(Intent intent, IWeiboHandler.Response weiboHandlerResponse) {
        mWeiboShareAPI.handleWeiboResponse(intent, weiboHandlerResponse);
    }

    /**
     * 根据 content URI 或本地文件路径获取图片
     */
    private ImageObject createImageObject(String path) {
        ImageObject imageObject = new ImageObject();
        Bitmap bmp = null;

        //content URI 通过 ContentResolver 读取，否则按文件路径解码
        if (path.contains("content")) {
            // The test matches "content" anywhere in the path, not only at the start of the
            // scheme.
            ContentResolver content = BaseActivity.context.getContentResolver();
            Uri pic = Uri.parse(path);
            try {
                InputStream in = content.openInputStream(pic);
                bmp = BitmapFactory.decodeStream(in);
                StreamUtils.closeQuietly(in);
            } catch (FileNotFoundException e) {
                // If the URI cannot be opened, bmp stays null and is still set on the image
                // object.
                e.printStackTrace();
            }
        }else{
            bmp = BitmapFactory.decodeFile(path);
        }
        imageObject.setImageObject(bmp);
        return imageObject;
    }

    /**
     * 获取微博分享文本对象
     */
    private TextObject createTextObject(String content,String intentUrl) {
        TextObject textObject = new TextObject();
        if (content == null) {
            content = "";
        }
        // For example, content "Hi" with intentUrl "u" gives the text "Hi\nu", and null content
        // with "u" gives "\nu".
        if (intentUrl != null) {
            content = content + "\n" + intentUrl;
        }
        textObject.text = content;
        return textObject;
    }

    /**
     * 下载图片
     * @param url 图片地址
     */
    private void downloadImage(String url){
        new ImageDownloadThread(url).start();
    }

    /**
     * 下载图片线程
     */
    class ImageDownloadThread extends Thread{
        private String imageUrl;

        public ImageDownloadThread(String imageUrl){
            this.imageUrl = imageUrl;
        }

        /**
         * Runs off the main thread. An IOException while opening or reading the URL reports a
         * share error, and nothing is sent.
         */
        public void run(){
            Bitmap bitmap;
            try {
                InputStream in = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                StreamUtils.closeQuietly(in);
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);
                // Replaces any local-path image that shareTextImageUrl set, so a URL image takes
                // the place of a local one.
                weiboMessage.imageObject = imageObject;

                sendToWeibo(weiboMessage);
            } catch (IOException e) {
                e.printStackTrace();
                resultListener.shareError("分享失败");
            }

        }
    }

    /**
     * 发送微博分享的请求
     * @param weiboMessage 分享消息
     */
    public void sendToWeibo(WeiboMultiMessage weiboMessage){
        // 1. 初始化微博的分享消息
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 2. 初始化从第三方到微博的消息请求
        AuthInfo authInfo = new AuthInfo(BaseActivity.context, APP_KEY,REDIRECT_URL, SCOPE);
        // Uses the token saved by the login module. Because readToken returns null only for a null
        // context, a missing token arrives here as an empty string.
        Oauth2AccessToken accessToken = ShareTokenReader.readToken(BaseActivity.context.getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // BaseActivity.context must be an Activity; otherwise the cast throws a
        // ClassCastException.
        this.mWeiboShareAPI.sendRequest((Activity) BaseActivity.context, request, authInfo, token,
                new ShareAuthListener(this));
    }

    /**
     * 分享
     */
    public void shareTextImageUrl() {
        weiboMessage = new WeiboMultiMessage();

        // After this step content is never null, so the branch below always runs and every share
        // carries text, even an image-only one.
        if(pendingMessage.getContent()==null)
            pendingMessage.setContent(" ");

        if((pendingMessage.getContent()!= null) || (pendingMessage.getIntentUrl()!= null)){
            weiboMessage.textObject = createTextObject(pendingMessage.getContent(),pendingMessage.getIntentUrl());
            // A local path and an image URL may both be set; the downloaded image then replaces
            // the local one before sending.
            if(pendingMessage.getImagePath()!= null){ //本地图片
                weiboMessage.imageObject = createImageObject(pendingMessage.getImagePath());
            }
            if(pendingMessage.getImageUrl()!= null){ //图片链接
                downloadImage(pendingMessage.getImageUrl());
            }else{
                sendToWeibo(weiboMessage);
            }
        }
    }
}
