/*
 * Prepares downloaded images for sharing. decodeScaled re-encodes a bitmap as PNG, decodes it
 * again at the sample size chosen by calculateInSampleSize, and then has compressToLimit lower the
 * JPEG quality until the data is at most about 100 KB. saveJpeg writes the result into TEMP_DIR on
 * external storage, and does so only while that storage is mounted; it returns 0 on success and -1
 * otherwise.
 */
package com.melvibex.qqshare.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static final String TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/temp/";

	public static int saveJpeg(Bitmap bitmap, String fileName)
			throws IOException {
		int SUCCESS = 0;
		int ERROR = -1;
		if (isSdCardMounted()) {
			File folder = new File(TEMP_DIR);
			if (!folder.exists()) {
				// 如果目录不存在，则创建一个目录
				folder.mkdir();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(new File(TEMP_DIR + fileName)));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			return SUCCESS;
		} else {
			return ERROR;
		}
	}

	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when neither side exceeds
	 * the target. With 1600x1200 and a 400x300 target both ratios are 4, so the result is 4. With
	 * 1000x300 the height ratio is 1 and the width ratio is round(2.5)=3, so the result is 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static Bitmap compressToLimit(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int quality = 100;
		// Integer division lets anything under 101 KB end the loop, while 103424 bytes gives 101
		// and goes on. Quality steps through 90, 80 and on down to 10, then a last pass at 0 ends
		// the loop whatever the size.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			quality -= 10;// 每次都减少10
			if (quality <= 0) {
				image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				break;
			}
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中

		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	public static Bitmap decodeScaled(Bitmap picture, int width, int height) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 将Bitmap压缩成PNG编码，质量为100%存储  
		picture.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		ByteArrayInputStream bais1 = new ByteArrayInputStream(baos.toByteArray());
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only the dimensions; a second stream over the same bytes is needed
		// because the first one is used up.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bais1, null, options);

		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options, width, height);
		ByteArrayInputStream bais2 = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(bais2, null, options);
		return compressToLimit(bitmap);
	}

	public static boolean isSdCardMounted() {
		String sdState = Environment.getExternalStorageState();
		return sdState.equals(Environment.MEDIA_MOUNTED);
	}

}
