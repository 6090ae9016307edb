/*
 * Keeps image files in an "album" folder under the app's internal files directory, saving bitmaps
 * as JPEG, resolving names to files and deleting them by name.
 */
package com.fenvarix.salonessence.imagegallery;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        // Created on construction so later saves can open files in it directly.
        cacheDir = new File(context.getFilesDir(), "album");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String name) {
        return new File(cacheDir, name);
    }

    public boolean saveImageFile(Bitmap bitmap, String name) {
        try {
            FileOutputStream out = new FileOutputStream(getFile(name));
            try {
                // JPEG at quality 90; the stream is closed in the finally block whether
                // compression succeeds or throws.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void deleteFile(String name) {
        // An empty name would resolve to the album directory itself, so empty and null names are
        // ignored.
        if (name == null || name.length() == 0)
            return;
        getFile(name).delete();
    }
}
