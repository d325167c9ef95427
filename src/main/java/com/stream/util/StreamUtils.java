/*
 * Provides stream helpers for quiet closing, draining a stream to its end and copying one stream
 * to another in chunks. The copy takes an optional progress callback that can stop it. copyStream
 * checks shouldStop before the first read and after each chunk, and its return value reports
 * whether the copy ran to the end.
 */
package com.stream.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
	public static void closeQuietly(Closeable closeable) {
		try {
			// Any exception is swallowed, including the one a null argument raises.
			closeable.close();
		} catch (Exception exception) {
		}
	}

	/**
	 * 读完并关闭一个流
	 */
	public static void drainAndClose(InputStream in) {
		try {
			byte[] b = new byte[32 * 1024];
			int len;
			while ((len = in.read(b, 0, b.length)) != -1) {
			}
		} catch (IOException ioe) {
		} finally {
			closeQuietly(in);
		}
	}

	// 下载进度
	public interface ProgressCallback {
		public boolean onProgress(int contentLengthReceived,
				int contentLengthTotal);
	}

	/**
	 * 当回调返回false且已下载的进度小于75%时返回true，表示需要停止拷贝
	 */
	private static boolean shouldStop(ProgressCallback callback,
			int contentLengthReceived, int contentLengthTotal) {
		if (callback != null) {
			boolean callbackReturn = callback.onProgress(contentLengthReceived,
					contentLengthTotal);
			// With the 512000-byte default total, 384000 bytes received is 75 percent, so from
			// there on a false from the callback no longer stops the copy.
			int downloadProgress = (int) (contentLengthReceived * 100L
					/ contentLengthTotal);

			return callbackReturn == false && downloadProgress < 75;
		} else {
			return false;
		}
	}

	/**
	 * 拷贝流
	 */
	public static boolean copyStream(InputStream is, OutputStream os,
			ProgressCallback progressCallback, int bufferLength)
			throws IOException {
		boolean bRet = false;
		// 总长度未知时默认为512000
		int contentLengthTotal = is.available();

		// available() only estimates what can be read without blocking, so the total is used only
		// for progress. Counts received past it just give progress above 100.
		if (contentLengthTotal <= 0) {
			contentLengthTotal = 500 * 1024;
		}

		// 获取缓存空间的一个缓冲区
		byte[] buf = new byte[bufferLength];

		// 开始前先以进度0检查一次是否需要停止
		boolean stopped = shouldStop(progressCallback, 0,
				contentLengthTotal);

		if (!stopped) {
			int contentLengthReceived = 0;
			int bReadLength;

			// 返回读取的字节数，返回-1表示已到流末尾
			while ((bReadLength = is.read(buf, 0, buf.length)) != -1) {
				// 写到输出流
				os.write(buf, 0, bReadLength);

				contentLengthReceived += bReadLength;

				stopped = shouldStop(progressCallback,
						contentLengthReceived, contentLengthTotal);
				if (stopped) {
					// 停止下载
					break;
				}
			}
		}

		if (stopped == false) {
			// 下载完成到缓冲区
			os.flush();
			bRet = true;
		}

		return bRet;
	}
}
