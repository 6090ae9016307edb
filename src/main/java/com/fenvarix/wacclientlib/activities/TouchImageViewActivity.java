/*
 * Downloads the image whose URL arrives in the "image" extra and shows it in a pinch-zoomable
 * TouchImageView. A progress dialog is shown while a background thread fetches the bytes over
 * HTTP. The decoded bitmap is posted back to the UI thread. A failure, including any non-200
 * response, ends in an alert that leaves the screen.
 */
package com.fenvarix.wacclientlib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.customviews.TouchImageView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class is used for loading Image from server and display zoomed image
 */

public class TouchImageViewActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchImageView img = new TouchImageView(this);

        // The download is only started here. The bitmap is set later on the UI thread, so the view
        // can be attached after the call.
        downloadPicture(img, getIntent().getStringExtra("image"));

        setContentView(img);
    }

    public void downloadPicture(final TouchImageView image, final String url) {
        final ProgressDialog dialog = ProgressDialog.show(this, "Loading", "Please wait..");

        dialog.show();

        // Network work must stay off the main thread, so the fetch runs on a plain Thread. Every
        // view update below goes through runOnUiThread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final Bitmap bitmap = downloadBitmap(url);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Zooming is capped at 4x, and the cap is applied just before the
                            // bitmap is set.
                            image.setMaxZoom(4f);
                            image.setImageBitmap(bitmap);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LibGlobals.showAlertAndGoBack(TouchImageViewActivity.this, "Error", "The image could not be loaded. Please try again later.");
                        }
                    });
                } finally {
                    // The dialog is dismissed in finally, so it closes after both success and
                    // failure.
                    dialog.dismiss();
                }
            }
        });

        thread.start();
    }

    /**
     * A new client is created for each call. Its connection manager is shut down in finally, so
     * connections are released even when the request or the status check throws.
     */
    private Bitmap downloadBitmap(String url) throws IOException {
        HttpGet getRequest = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();

            // Any status other than 200, such as 404, becomes an IOException that carries the code
            // and the reason phrase.
            if (statusCode != HttpStatus.SC_OK) {
                throw new IOException("Download failed, HTTP response code "
                        + statusCode + " - " + response.getStatusLine().getReasonPhrase());
            }

            byte[] bitmapAsBytes = EntityUtils.toByteArray(response.getEntity());
            return BitmapFactory.decodeByteArray(bitmapAsBytes, 0, bitmapAsBytes.length);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
