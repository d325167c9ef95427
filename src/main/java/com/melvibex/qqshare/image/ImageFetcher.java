/*
 * Downloads an image over HTTP GET with the Apache client and decodes it into a Bitmap. It returns
 * null on a non-200 status, a missing entity or any exception. The stream is wrapped in
 * SkipInputStream so that skips made during decoding cover the full distance unless the data ends.
 */
package com.melvibex.qqshare.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageFetcher {
	public static Bitmap downloadBitmap(String url) {
		final HttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is logged and gives null without the body being read.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("Downloader", "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					return BitmapFactory
							.decodeStream(new SkipInputStream(inputStream));
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			getRequest.abort();
			Log.w("Downloader", "I/O error while retrieving bitmap from " + url,
					e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Log.w("Downloader", "Incorrect URL: " + url);
		} catch (Exception e) {
			getRequest.abort();
			Log.w("Downloader", "Error while retrieving bitmap from " + url, e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/*
	 * An InputStream that skips the exact number of bytes provided, unless it
	 * reaches EOF.
	 */
	static class SkipInputStream extends FilterInputStream {
		public SkipInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// A zero from the wrapped skip may mean no progress rather than the end of the
				// data. One byte is read to tell them apart: -1 stops the loop, and anything else
				// counts as one skipped byte.
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
