/*
 * A Universal Image Loader bitmap displayer that shows a loaded image in one of three rounded
 * forms chosen by style, then plays an entrance animation. For style 0, display passes the bitmap
 * through BitmapProcessor to round its corners by cornerRadius. Style 1 wraps it in
 * RoundedDrawable. Style 2 crops it to a circle with toCircleBitmap, and applyRoundMask then
 * stacks it with a frame image. Any other style sets no image but still runs the animation.
 */
package com.midezo.epimapp.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.midezo.epimapp.R;

public class RoundedDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {
	private Context context;
	private int style = 0;// 0 图片四周有圆角 1 使用RoundedDrawable绘制 2 图片裁切成圆形并加载头像框图片
	private int animationId = R.anim.imageloader_anim;// 加载动画
	private int cornerRadius = 15;// 圆角半径

	/**
	 * Keeps the default load animation; pass -1 as animationId to the other constructor to skip
	 * animation.
	 */
	public RoundedDisplayer(Context context, int style) {
		this.context = context;
		this.style = style;
	}

	public RoundedDisplayer(Context context, int style, int animationId) {
		this.context = context;
		this.style = style;
		this.animationId = animationId;
	}

	/**
	 * Draws the bitmap through a clamped shader into roundRect, which is set only in
	 * onBoundsChange, so nothing shows before bounds are assigned. The shader places the bitmap at
	 * its own pixel size from the canvas origin without scaling it to the bounds, and the clamped
	 * edges repeat the border pixels beyond it.
	 */
	protected static class RoundedDrawable extends Drawable {
		protected final float radius;
		protected final int border;
		protected final int inset;
		protected final int size;
		protected final BitmapShader bitmapShader;
		protected final Paint paint;
		protected final RectF roundRect = new RectF();

		RoundedDrawable(Bitmap bitmap, int size, int inset,
				int border) {
			radius = 0;
			this.inset = inset;
			this.border = border;
			this.size = size;
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(roundRect, radius, radius, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// inset shrinks the drawn rectangle equally on every side; with inset 0 it fills the
			// bounds.
			roundRect.set(inset, inset, bounds.width() - inset,
					bounds.height() - inset);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}

	/**
	 * 加载前景框
	 */
	private void applyRoundMask(Bitmap bitmap, ImageView imageView) {
		/** 加载头像框 */
		BitmapDrawable bd = (BitmapDrawable) this.context.getResources()
				.getDrawable(R.mipmap.ic_head_round);
		// The frame resource must be a bitmap, because its drawable is cast to BitmapDrawable.
		Bitmap maskBitmap = bd.getBitmap();

		BitmapDrawable maskDrawable = new BitmapDrawable(maskBitmap);// 新建BitmapDrawable
		BitmapDrawable originalImage = new BitmapDrawable(bitmap);// 新建一个BitmapDrawable来存放原始的bitmap

		Drawable[] arrayDrawable = new Drawable[2];// LayerDraw的作用是可以将两个图像叠加在一起
		// LayerDrawable paints layers in array order, so the frame at index 0 sits beneath the
		// circular image at index 1. The zero insets stretch both layers over the full view.
		arrayDrawable[0] = maskDrawable;
		arrayDrawable[1] = originalImage;
		LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);// 新建一个LayerDrawable
		layerDrawable.setLayerInset(0, 0, 0, 0, 0);// 设置每张图片的边界
		layerDrawable.setLayerInset(1, 0, 0, 0, 0);
		imageView.setImageDrawable(layerDrawable);// 最后将drawable呈现到imageView上
	}

	// 定义一个方法将原始的bitmap裁切为圆形
	public Bitmap toCircleBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float radius = 0;
		float left = 0;// 裁切原始bitmap的边界
		float right = 0;
		float top = 0;
		float bottom = 0;
		float IconLeft = 0;// 新建bitmap的边界
		float IconRight = 0;
		float IconTop = 0;
		float IconBottom = 0;
		int row = 0;
		int cul = 0;
		// The side of the square is the shorter dimension. Example: a 200x100 bitmap gives side
		// 100, radius 50 and source rect 50..150 by 0..100, a centered crop, while a 100x200
		// bitmap takes its top 100x100 square.
		if (width <= height) {
			radius = width / 2;
			left = 0;
			right = width;
			top = 0;
			bottom = width;
			IconLeft = 0;
			IconRight = width;
			IconTop = 0;
			IconBottom = width;
			row = width;
			cul = width;
		} else {
			radius = height / 2;
			left = (width - height) / 2;
			right = width - (width - height) / 2;
			top = 0;
			bottom = height;
			IconLeft = 0;
			IconRight = height;
			IconTop = 0;
			IconBottom = height;
			row = height;
			cul = height;
		}
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(row, cul, Bitmap.Config.ARGB_8888);// 新建Bitmap保存裁切后的图像
		Canvas canvas = new Canvas(output);// 在新建的bitmap上创建画布
		Paint paint = new Paint();
		Rect rectSrc = new Rect((int) left, (int) top, (int) right,
				(int) bottom);// 裁切原始bitmap的位置
		Rect rectIcon = new Rect((int) IconLeft, (int) IconTop, (int) IconRight,
				(int) IconBottom);// 新建bitmap的位置
		RectF rectF = new RectF(rectIcon);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// A rounded rect whose radius is half its side is a circle. Its grey only marks coverage,
		// because SRC_IN then keeps the bitmap's pixels only where the circle was painted.
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rectSrc, rectIcon, paint);
		return output;
	}

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
			com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
		// Style 2 and the animation need the ImageView itself, so any other ImageAware kind is
		// rejected.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException(
					"ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		ImageView imageView = (ImageView) imageAware.getWrappedView();
		if (style == 0) {// 图片四周有圆角
			BitmapProcessor bp = new BitmapProcessor();
			Bitmap bitmapRound = bp
					.getRoundedCornerBitmap(bitmap, cornerRadius);
			imageAware.setImageBitmap(bitmapRound);
			System.out.println("bitmap:" + bitmap.getWidth() + ","
					+ bitmap.getHeight());
		} else if (style == 1) {// 使用RoundedDrawable绘制
			imageAware.setImageDrawable(new RoundedDrawable(bitmap, 0, 0, style));
		} else if (style == 2) {// 图片需要整体圆形（需要将图片裁切成圆形）
			Bitmap bitmapRound = toCircleBitmap(bitmap);
			// Style 2 sets the drawable on the ImageView directly, while styles 0 and 1 go through
			// imageAware.
			applyRoundMask(bitmapRound, imageView);
		}
		// The animation is loaded anew for each displayed image and started on the view.
		if (animationId != -1) {// 开始动画
			Animation animation = AnimationUtils.loadAnimation(context,
					animationId);
			imageView.setAnimation(animation);
			animation.start();
		}
	}
}
