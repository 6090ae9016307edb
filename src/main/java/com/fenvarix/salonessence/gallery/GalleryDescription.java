/*
 * A swipeable full-screen pager over the static Gallery._galList, with one GalleryFragment per
 * item, opened at the position passed in EXTRA_IMAGE. It relies on Gallery having filled the list
 * before this activity starts.
 */
package com.fenvarix.salonessence.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fenvarix.salonessence.R;

public class GalleryDescription extends FragmentActivity implements View.OnClickListener {

    private static final String IMAGE_CACHE_DIR = "images";
    /**
     * The intent key for the start position that Gallery puts in when an item is tapped.
     */
    public static final String EXTRA_IMAGE = "extra_image";

    ImageView _share;

    Context ctx;
    private ImagePagerAdapter mAdapter;
    private ViewPager mPager;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx=this;
        setContentView(R.layout.image_detail_pager);

        // The page count is fixed here from the list size, so later changes to the list do not
        // change the count.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), Gallery._galList.size());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.txt_size_spec_small));
        // Keeps two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);

        // -1 marks a missing extra, and the pager then stays on page 0.
        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }




    }

    @Override
    public void onClick(View v)
    {

    }


    /**
     * The adapter that backs the ViewPager, creating a fragment per gallery item.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {

            // Reads the item at this position each time a page is created.
            // FragmentStatePagerAdapter can drop distant pages and call this again later.
            return GalleryFragment.newInstance( Gallery._galList.get(position).getGal_image(),  Gallery._galList.get(position).getGal_title(), Gallery._galList.get(position).getGal_desc());
        }
    }
}
