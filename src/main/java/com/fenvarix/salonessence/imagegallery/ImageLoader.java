/*
 * Decodes images from the file cache off the main thread and shows them in an ImageView. Every
 * instance shares one single-thread executor, so decodes run one at a time in request order. A
 * main-looper handler delivers each bitmap to the view, and the view's tag records the name
 * requested last.
 */
package com.fenvarix.salonessence.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Handler handler = new Handler(Looper.getMainLooper());

    private FileCache fileCache;
    private int requiredSize;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        // Half the screen width is the target decode width; the floor of 1 keeps the loop in
        // decodeFile finite.
        requiredSize = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 2);
    }

    public void DisplayImage(final String name, Activity activity, final ImageView imageView) {
        imageView.setTag(name);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeFile(fileCache.getFile(name));
                if (bitmap == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may have been given another image meanwhile
                        if (name.equals(imageView.getTag()))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // A file that is missing or is not an image yields no positive width, so null is returned
        // and the view keeps what it showed.
        if (bounds.outWidth <= 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while the next halving would still reach requiredSize. With a
        // 4000 px wide image and a requiredSize of 540 it stops at 4, decoding the image 1000 px
        // wide.
        while (bounds.outWidth / (options.inSampleSize * 2) >= requiredSize)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
