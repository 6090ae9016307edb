/*
 * Stand-in for the edmodo Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper.CropImageActivity),
 * which is not served: a small working crop screen. With no source image it first lets the user pick one. Crop
 * writes the part inside the crop window to a JPEG in the cache and answers its file Uri; an image that cannot be
 * read or written answers CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView = new CropImageView(this);
        cropImageView.setGuidelines((CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES));
        cropImageView.setMultiTouchEnabled(getIntent().getBooleanExtra(CropImage.EXTRA_MULTI_TOUCH, false));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(crop);
        setContentView(screen);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) show(source);
        else if (savedInstanceState == null)
            startActivityForResult(CropImage.pickImageChooserIntent(), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) return;
        Uri picked = CropImage.getPickImageResultUri(this, data);
        if (resultCode == RESULT_OK && picked != null) {
            show(picked);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void show(Uri uri) {
        // No storage permission is asked for, so a refused read comes back as an error result,
        // whereas the library's crop screen first requests READ_EXTERNAL_STORAGE when it is
        // required.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Cannot read an image from " + uri);
            cropImageView.setImageBitmap(bitmap);
        } catch (IOException | SecurityException e) {
            failed(e);
        }
    }

    private void crop() {
        // The crop and the JPEG write run here on the main thread, whereas the library crops and
        // saves in a background task.
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) return;
        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            failed(e);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private void failed(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
