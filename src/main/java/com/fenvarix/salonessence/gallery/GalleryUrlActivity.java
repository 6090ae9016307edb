/*
 * Forwards straight to Gallery with the static items URLs and a fixed title, then finishes so it
 * does not stay on the back stack.
 */
package com.fenvarix.salonessence.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class GalleryUrlActivity extends Activity {

    public static List<String> items;
    public static List<String> itemNames;
    public static List<String> itemdesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, Gallery.class);
        intent.putExtra("galName", "My Works");
        intent.putExtra("fromgal", false);
        // items must be non-null before launch; itemNames and itemdesc are not passed along.
        intent.putExtra("galleryUrls", items.toArray(new String[0]));
        startActivity(intent);
        finish();
    }
}
