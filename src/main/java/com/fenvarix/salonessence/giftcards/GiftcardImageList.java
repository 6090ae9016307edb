/*
 * Lets the user pick a gift card template from GiftcardGive1's static image list, shown as a grid
 * of images fetched from the gift card image URL. A pick writes the name back into GiftcardGive1's
 * static fields and finishes, so the result travels through shared state rather than an activity
 * result. A missing or empty list shows an alert and goes back instead.
 */
package com.fenvarix.salonessence.giftcards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

public class GiftcardImageList extends Activity {
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_image_list);
        ctx = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Gift Card Images");

        if (GiftcardGive1.imagesList == null || GiftcardGive1.imagesList.size() == 0) {
            Globals.showAlertAndGoBack(this, "", "No gift card images available");
            // Returning here stops setup, so the grid is never bound to an empty list.
            return;
        }
        GridView grid = (GridView) findViewById(R.id.imageGrid);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GiftcardGive1.selectedImageName = GiftcardGive1.imagesList.get(position);
                // a template replaces the custom photo, so GiftcardGive1.onRestart shows the template
                GiftcardGive1.userselectedImageName = "";
                finish();
            }
        });
    }

    class ImageAdapter extends BaseAdapter {
        /**
         * Built from ctx, which onCreate assigns before the adapter is created.
         */
        LayoutInflater li = LayoutInflater.from(ctx);

        @Override
        public int getCount() {
            return GiftcardGive1.imagesList.size();
        }

        @Override
        public Object getItem(int position) {
            return GiftcardGive1.imagesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position and convertView is ignored, so image
            // views are never shared between positions.
            View vw = li.inflate(R.layout.giftcard_image_item, null);
            ImageView image = (ImageView) vw.findViewById(R.id.image);
            // Each cell loads URL_GIFTCARD_IMAGES with the image name appended, for example
            // "a.png", and shows the loading icon until the image arrives.
            Picasso.with(ctx)
                    .load(Globals.URL_GIFTCARD_IMAGES + GiftcardGive1.imagesList.get(position))
                    .placeholder(R.drawable.loading_icon)
                    .into(image);
            return vw;
        }
    }
}
