/*
 * Drives a bottom panel that lets the user pick an image from the gallery or take one with the
 * camera, then crops the result to a small square bitmap. The constructor binds the panel's
 * buttons to this listener and stores the screen size and an image cache folder in static fields.
 * Button clicks start the gallery or camera activity from the hosting activity with request codes
 * 1 and 2. Each load method takes the Intent returned by one of those requests, hides the panel
 * and returns the cropped bitmap.
 */
package com.midezo.epimapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.midezo.epimapp.R;
import com.midezo.epimapp.data.BitmapProcessor;

import java.io.File;
import java.io.IOException;

/**
 * Description: 获取系统相册和拍照的图片,采用默认的bitmap工具来对其进行处理
 */
public class ImagePicker implements View.OnClickListener {

    /**
     * These static fields are rewritten by every constructor call, so the values from the most
     * recently built instance apply to all instances.
     */
    public static File imageCacheDir; //图片缓存路径
    public static int screenWidth; //屏幕宽度
    public static int screenHeight; //屏幕高度

    private String imagePath="";

    //相册，照相,取消
    private Button cancelButton;
    private Button albumButton;
    private Button cameraButton;
    private LinearLayout transparentBg;
    private LinearLayout rootLayout;

    private Context context;
    private BitmapProcessor bitmapHelper;
    private Bitmap photoBitmap;

    /**
     * The context must be an Activity, because onClick casts it in order to call
     * startActivityForResult.
     */
    public ImagePicker(Context context, LinearLayout bottomLayout) {
        this.context = context;
        this.rootLayout = bottomLayout;
        initViews();
    }

    private void initViews() {
        cancelButton = (Button) rootLayout.findViewById(R.id.btn_cancel);
        albumButton = (Button) rootLayout.findViewById(R.id.btn_photo_alubm_select);
        cameraButton = (Button) rootLayout.findViewById(R.id.btn_taitng_pictures);
        transparentBg = (LinearLayout) rootLayout.findViewById(R.id.ll_tranparent_bg);

        cancelButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        transparentBg.setOnClickListener(this);

        bitmapHelper = new BitmapProcessor();
        initCacheAndScreenSize();
    }

    private void initCacheAndScreenSize() {
        // The cache folder is resolved by the Universal Image Loader storage utility under the
        // app's own storage.
        imageCacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), "imageloader/Cache");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width and height are the default display's size in pixels, and the width sets the crop
        // size in both load methods.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * 加载相册的图片
     */
    public Bitmap loadGalleryBitmap(Intent data) {
        //隐藏显示
        rootLayout.setVisibility(View.GONE);
        // The data Intent must not be null, and its data URI identifies the picked image for the
        // content resolver.
        Uri uri = data.getData();
        try {
            photoBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.getInstance(context).show("图片读取失败");
            return null;
        }

        // Crops to a centered square whose side is a quarter of the screen width, e.g. a 1080 px
        // wide screen gives 270 px. If getBitmap threw, null is returned instead.
        photoBitmap =  bitmapHelper.centerSquareScaleBitmap(photoBitmap, screenWidth/4);
        return photoBitmap;
    }

    /**
     * 加载照相的图片
     */
    public Bitmap loadCameraBitmap(Intent data) {
        //隐藏显示
        rootLayout.setVisibility(View.GONE);
        // When a capture intent is started without an output URI, it returns a small thumbnail
        // bitmap in the "data" extra.
        photoBitmap = (Bitmap) data.getExtras().get("data");
        // This uses the same quarter-screen-width square crop as the gallery path, so a 720 px
        // wide screen gives 180 px.
        photoBitmap =  bitmapHelper.centerSquareScaleBitmap(photoBitmap, screenWidth/4);
        return photoBitmap;
    }



    /**
     * 监听系统的事件
     */
    @Override
    public void onClick(View v) {
        // Tapping the transparent margin behaves like cancel and only hides the panel.
        switch (v.getId()) {
            case R.id.btn_cancel :  //取消
                rootLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_photo_alubm_select : //相册
                // Request code 1 marks a gallery pick, so the host's result handler must tell it
                // apart from code 2 to choose the right load method.
                Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((Activity)context).startActivityForResult(albumIntent, 1);
                break;
            case R.id.btn_taitng_pictures : //拍图
                // Request code 2 marks a camera capture, whose result carries the bitmap itself
                // and not a URI.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ((Activity)context).startActivityForResult(cameraIntent, 2);
                break;
            //给边缘空白添加事件监听
            case R.id.ll_tranparent_bg : //隐藏
                rootLayout.setVisibility(View.GONE);
                break;
            default :
                break;
        }
    }
}
