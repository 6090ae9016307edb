package com.fenvarix.salonessence.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at IMAGE_PATH to the ASPECT_X:ASPECT_Y frame that the user places, and writes the crop
 * back to the same file; the result carries IMAGE_PATH.
 */
public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	CropImageView cropImageView;
	String path;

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
		cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
		int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
		int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
		if (aspectX > 0 && aspectY > 0) {
			cropImageView.setAspectRatio(aspectX, aspectY);
			cropImageView.setFixedAspectRatio(true);
		}
		cropImageView.setImageBitmap(bitmap);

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
		try {
			FileOutputStream out = new FileOutputStream(path);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_LONG).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		finish();
	}
}
