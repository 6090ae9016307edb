/*
 * Shows a before image and an after image and lets the user share them. The names come from intent
 * extras. ImageLoader decodes each non-empty name from the file cache, and an empty or absent name
 * shows its placeholder icon instead. Share sends whichever images have names as content URIs
 * through a chooser.
 */
package com.fenvarix.salonessence.imagegallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;

public class ImageMatch extends Activity {

    /**
     * Appended to the package name to form the FileProvider authority, which must match the
     * provider the app declares.
     */
    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    private String beforeName, afterName;
    private FileCache fileCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_match);

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Compare");

        fileCache = new FileCache(this);
        // "berfore" (sic) is the key that ImageAlbum sends
        beforeName = getIntent().getStringExtra("berfore");
        afterName = getIntent().getStringExtra("after");

        showImage(beforeName, (ImageView) findViewById(R.id.before_image), R.drawable.before_icon);
        showImage(afterName, (ImageView) findViewById(R.id.after_image), R.drawable.after_icon);

        Button share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImages();
            }
        });
    }

    private void showImage(String name, ImageView imageView, int emptyIcon) {
        if (name == null || name.length() == 0)
            imageView.setImageResource(emptyIcon);
        else
            new ImageLoader(this).DisplayImage(name, this, imageView);
    }

    private void shareImages() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Null or empty names are skipped, so the share may carry one image or none; getUriForFile
        // throws if a cached file lies outside the provider's configured paths.
        for (String name : new String[]{beforeName, afterName}) {
            if (name != null && name.length() > 0)
                uris.add(FileProvider.getUriForFile(this, getPackageName() + AUTHORITY_SUFFIX, fileCache.getFile(name)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, "My before and after images");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }
}
