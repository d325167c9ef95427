package com.melvibex.qqshare;

import com.melvibex.qqshare.image.BitmapUtils;
import com.melvibex.qqshare.image.ImageFetcher;

final class ImageDownloadThread extends Thread {
	final String imageUrl;

	ImageDownloadThread(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public void run() {
		try {
			// The image is sampled toward 400x300, then saved under a millisecond-timestamp name.
			QQShareHelper.bitmap = BitmapUtils.decodeScaled(ImageFetcher.downloadBitmap(imageUrl), 400, 300);
			QQShareHelper.fileName = System.currentTimeMillis() + ".jpg";
			BitmapUtils.saveJpeg(QQShareHelper.bitmap, QQShareHelper.fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is sent even after a failure, so the handler always runs. fileName then keeps its
		// previous value.
		QQShareHelper.handler.sendEmptyMessage(1);
	}
}
