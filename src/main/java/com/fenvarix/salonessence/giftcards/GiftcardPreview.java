/*
 * Shows a preview of the chosen gift card image. When whichImage is 1 and a bitmap has been placed
 * in the static bmp, that bitmap is shown. Otherwise the image name comes from GiftcardGive1's
 * static selection, and Picasso loads it from the gift-card image base URL with a loading
 * placeholder.
 */
package com.fenvarix.salonessence.giftcards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

public class GiftcardPreview extends Activity {
    /**
     * Static state that other screens set before this one starts; a value of 1 selects the bmp
     * path.
     */
    public static int whichImage = 0;
    public static Bitmap bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_preview);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Preview");

        ImageView image = (ImageView) findViewById(R.id.preview_image);
        if (whichImage == 1 && bmp != null) {
            image.setImageBitmap(bmp);
            return;
        }
        String imageName = GiftcardGive1.selectedImageName;
        // With no name chosen, the first listed image is used instead, so a preview still appears
        // whenever imagesList has entries.
        if (imageName.length() == 0 && GiftcardGive1.imagesList != null && GiftcardGive1.imagesList.size() > 0) {
            imageName = GiftcardGive1.imagesList.get(0);
        }
        if (imageName.length() == 0) {
            Globals.showAlertAndGoBack(this, "", "Please choose a gift card image");
            return;
        }
        Picasso.with(this)
                .load(Globals.URL_GIFTCARD_IMAGES + imageName)
                .placeholder(R.drawable.loading_icon)
                .into(image);
    }
}
