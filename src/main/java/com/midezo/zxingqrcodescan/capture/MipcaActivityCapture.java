/*
 * Reads a QR code from the live camera preview. The surface callbacks open the camera once the
 * preview surface exists and release it when the surface goes away. Every preview frame is decoded
 * until one yields text, which goes back to the caller as the "result" extra with RESULT_OK.
 * Backing out finishes without setting a result.
 */
package com.midezo.zxingqrcodescan.capture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.midezo.epimapp.R;

/**
 * 二维码扫描：相机预览的每一帧交给ZXing解码，解出后以RESULT_OK返回，extra "result"为二维码内容
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait matches the 90 degree display rotation set on the camera.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
		SurfaceView svPreview = (SurfaceView) findViewById(R.id.sv_preview);
		// Camera work waits for the surface, since a preview cannot be attached before the holder
		// exists.
		svPreview.getHolder().addCallback(this);
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only where supported, because an unsupported mode makes
			// setParameters fail.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Rotates only what is shown; frames passed to onPreviewFrame keep the sensor's
			// orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before stopping so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Reads the preview size each frame so decoding uses the dimensions the data was captured
		// at.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String result = decode(data, size.width, size.height);
		if (result != null) {
			// Stops further frames so later frames are not decoded after a result.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("result", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 解码一帧NV21预览数据，没有二维码时返回null
	 */
	String decode(byte[] data, int width, int height) {
		// Uses the Y plane, the first width times height bytes of NV21, as luminance over the full
		// frame without mirroring: a 1280 by 720 preview reads the first 921600 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset runs on every path, so nothing from one frame carries into the next.
			reader.reset();
		}
	}
}
