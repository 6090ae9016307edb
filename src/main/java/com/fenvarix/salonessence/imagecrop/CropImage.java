/*
 * Lets the user crop a picture file and writes the result back over the same file. The path
 * arrives in the IMAGE_PATH extra, and a file that is missing or unreadable closes the screen with
 * a toast. Discard returns RESULT_CANCELED. Save trims the crop to the requested aspect ratio when
 * both ASPECT_X and ASPECT_Y are positive, stores it as a JPEG and returns the path with
 * RESULT_OK.
 */
package com.fenvarix.salonessence.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	CropImageView cropImageView;
	String path;
	int aspectX, aspectY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		path = getIntent().getStringExtra(IMAGE_PATH);
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			Toast.makeText(this, "The picture could not be opened", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		aspectX = getIntent().getIntExtra(ASPECT_X, 0);
		aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
		cropImageView = new CropImageView(this);
		cropImageView.setImageBitmap(bitmap);
		((FrameLayout) findViewById(R.id.crop_frame)).addView(cropImageView);

		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	void saveCrop() {
		Bitmap crop = cropImageView.getCroppedImage();
		if (aspectX > 0 && aspectY > 0) {
			// Example: an 800x600 crop with aspect 1:1 gives width min(800, 600) = 600 and height
			// min(600, 800) = 600, cut from x = 100, y = 0, which is a centred square.
			int width = Math.min(crop.getWidth(), crop.getHeight() * aspectX / aspectY);
			int height = Math.min(crop.getHeight(), crop.getWidth() * aspectY / aspectX);
			// Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
			// height and integer division can produce one.
			crop = Bitmap.createBitmap(crop, (crop.getWidth() - width) / 2, (crop.getHeight() - height) / 2,
					Math.max(1, width), Math.max(1, height));
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_LONG).show();
			// On failure the screen stays open, so the user can try saving again.
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		finish();
	}
}
