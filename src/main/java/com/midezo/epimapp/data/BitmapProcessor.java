/*
 * Image helpers that each take a Bitmap and return a new image or its bytes, leaving the input
 * untouched. Rounded corners come from masking with Porter-Duff compositing, resizing uses a scale
 * Matrix or createScaledBitmap, and bytes come from PNG compression. The methods share no state
 * and can be called in any order.
 */
package com.midezo.epimapp.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.BaseComponent;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理：圆角、缩放、转字节、居中裁成正方形
 */
public class BitmapProcessor extends BaseComponent {

    public BitmapProcessor() {
    }

    /**
     * 把图片四角裁成半径为 radius 的圆角
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 gives the output an alpha channel, so the cut-off corners can stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // The opaque rounded rectangle drawn first acts as the mask for the next draw.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask already has alpha, so the bitmap shows
        // inside the rounded shape and the corners stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 把图片缩放到 w x h 像素
     */
    public Drawable zoomDrawable(Bitmap bitmap, int w, int h) {
        Matrix matrix = new Matrix();
        // X and Y are scaled separately, so the aspect ratio can change: 200x100 to 100x100 gives
        // factors 0.5 and 1.0.
        matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(BaseActivity.context.getResources(), newBitmap);
    }

    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 短边缩放到 edgeLength 后居中裁出边长为 edgeLength 的正方形
     */
    public Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int shortEdge = Math.min(width, height);
        // Multiplying before dividing keeps integer precision: 400x300 with edgeLength 150 gives
        // shortEdge 300, scaledWidth 200 and scaledHeight 150, and a zero-size bitmap makes
        // shortEdge 0 and throws ArithmeticException.
        int scaledWidth = width * edgeLength / shortEdge;
        int scaledHeight = height * edgeLength / shortEdge;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        // In that example the crop starts at (25, 0), cutting the extra width evenly from both
        // sides.
        return Bitmap.createBitmap(scaledBitmap, (scaledWidth - edgeLength) / 2, (scaledHeight - edgeLength) / 2, edgeLength, edgeLength);
    }
}
