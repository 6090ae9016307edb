package com.fenvarix.salonessence.imagegallery;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The album's image files, kept by bare name in the app's own storage (files/album), so they last as long as
 * the album list that ImageAlbum keeps in its preferences.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getFilesDir(), "album");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String name) {
        return new File(cacheDir, name);
    }

    public void saveImageFile(Bitmap bitmap, String name) {
        try {
            FileOutputStream out = new FileOutputStream(getFile(name));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the named image; an empty or unknown name does nothing. */
    public void deleteFile(String name) {
        if (name == null || name.length() == 0)
            return;
        getFile(name).delete();
    }
}
