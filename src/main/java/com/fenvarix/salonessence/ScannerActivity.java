/*
 * Shows a full-screen camera preview, scans each frame for a barcode and returns the first decoded
 * text as the "code" extra with RESULT_OK. The surface callbacks open and release the camera.
 * onResume reopens it if the surface is still alive, and onPause releases it, so the camera is
 * held only while the screen is in front.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private SurfaceHolder surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		try {
			camera = Camera.open();
			// Rotates the on-screen preview 90 degrees for portrait; the frame bytes passed to
			// onPreviewFrame are not rotated by this.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "The camera is not available.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the surface can survive while the camera has been released, so
		// surfaceCreated is replayed to reopen the camera.
		if (surface != null)
			surfaceCreated(surface);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	// Looks for a code in each preview frame (YUV); the first one found is the result.
	@Override
	public void onPreviewFrame(byte[] frame, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The whole frame is read as luminance: the first width*height bytes of the preview
			// buffer are the Y plane.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(frame, size.width, size.height, 0, 0, size.width, size.height, false))));
			setResult(RESULT_OK, new Intent().putExtra("code", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame
			e.printStackTrace();
		} finally {
			// The reader is shared by all frames, so it is reset after every attempt, whether or
			// not a code was found.
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before release, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
}
