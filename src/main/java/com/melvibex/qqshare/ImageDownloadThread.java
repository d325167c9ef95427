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
		boolean saved = false;
		try {
			// The image is sampled toward 400x300, then saved under a millisecond-timestamp name.
			QQShareHelper.bitmap = BitmapUtils.decodeScaled(ImageFetcher.downloadBitmap(imageUrl), 400, 300);
			QQShareHelper.fileName = System.currentTimeMillis() + ".jpg";
			saved = BitmapUtils.saveJpeg(QQShareHelper.bitmap, QQShareHelper.fileName) == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is sent even after a failure, so the handler always runs: 1 shares the saved file,
		// 0 reports the failure.
		QQShareHelper.handler.sendEmptyMessage(saved ? 1 : 0);
	}
}
