/*
 * A grid of gallery thumbnails. The items come from a server JSON array for module_id, or, when
 * "fromgal" is false, from a string array of image URLs in the intent. Either way they fill the
 * static _galList, which ImageAdapter reads for the grid and GalleryDescription reads by position
 * after a tap. The column count and the item height are set once the grid has a width, from a
 * global layout listener.
 */
package com.fenvarix.salonessence.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.imagegallery.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class Gallery extends FragmentActivity implements AdapterView.OnItemClickListener {
    public ImageAdapter mAdapter;
    GridView profileGrid;
    private Context ctx;
    private int mImageThumbSize;
    private int mImageThumbSpacing = 0;
    /**
     * Static so that GalleryDescription can read the same items by position. It is replaced on
     * each onCreate and on each successful fetch.
     */
    public static ArrayList<GalleryObj> _galList;
    Activity  fragActivity;
    String _SLC_ID;
    private TextView title;
    boolean fromGallery;
    int module_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.stafflist);

        // Reset before the adapter is created, so getCount starts at 0 and no earlier gallery
        // shows.
        _galList = new ArrayList<GalleryObj>();

        Header mHeader = (Header)findViewById(R.id.header);
        mHeader.setActivityAndTitle(this, getIntent().getStringExtra("galName"));

        profileGrid = (GridView) findViewById(R.id.profileGrid);
        // The launching intent must carry extras. getInt returns 0 when "module_id" is absent.
        module_id = getIntent().getExtras().getInt("module_id");

        profileGrid.setOnItemClickListener(this);

        mImageThumbSize = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);


        // The default is true, so a server fetch happens unless the caller sets "fromgal" to
        // false.
        fromGallery = getIntent().getBooleanExtra("fromgal",true);
        mAdapter = new ImageAdapter(ctx);
        profileGrid.setAdapter(mAdapter);
        profileGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // A column count of 0 means sizing has not happened yet. The listener stays
                // registered until it succeeds.
                if (mAdapter.getNumColumns() == 0) {
                    final int numColumns = (int) Math.floor(profileGrid.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                    // This is 0 while the grid still has no width, or when the grid is narrower
                    // than one thumb, so the listener is kept for the next layout pass.
                    if (numColumns > 0) {
                        final int columnWidth = (profileGrid.getWidth() / numColumns) - mImageThumbSpacing;
                        mAdapter.setNumColumns(numColumns);
                        mAdapter.setItemHeight(columnWidth);
                        // removeOnGlobalLayoutListener exists from API 16; older platforms use the
                        // earlier removeGlobalOnLayoutListener name.
                        if (Utils.hasJellyBean()) {
                            profileGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            profileGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });



        if(fromGallery)
        {
            if(Globals.haveInternet(ctx))
            {
            new getGallery().execute();
            }
            else
            {
                Globals.showAlertAndGoBack(ctx, "", "Please check your internet connection.", false);
            }
        }

        else
        {
            // Each URL becomes a GalleryObj with an empty title and description. The array extra
            // must be present here.
            String[] galleryUrls = getIntent().getStringArrayExtra("galleryUrls");

            for(String gal : galleryUrls)
            {
                GalleryObj galleryObj = new GalleryObj();
                galleryObj.setGal_title("");
                galleryObj.setGal_image(gal);
                galleryObj.setGal_desc("");
                _galList.add(galleryObj);
            }

            // The list was filled after setAdapter, so the grid is told to refresh.
            mAdapter.notifyDataSetChanged();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Sends the tapped item and its position; GalleryDescription uses the position to open its
        // pager on that page.
        final Intent i = new Intent(ctx, GalleryDescription.class);
        i.putExtra("staffObj", _galList.get(position));
        i.putExtra(GalleryDescription.EXTRA_IMAGE, position);


        // From API 16 the detail screen scales up from the tapped cell's bounds.
        if (Utils.hasJellyBean()) {
            ActivityOptions options =
                    ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
            startActivity(i, options.toBundle());
        } else {
            startActivity(i);
        }
    }


    /**
     * getItem and getItemId both return the position, which is why ids are reported as stable.
     */
    class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        LayoutInflater li;
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private RelativeLayout.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            mContext = context;
            li = LayoutInflater.from(mContext);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            return _galList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item view; convertView is not used.
            View v =  li.inflate(R.layout.grid_imagelistitem, null);
            ImageView iv = (ImageView) v.findViewById(R.id.profile_pic);
            TextView title = (TextView) v.findViewById(R.id.staffName);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(mImageViewLayoutParams);

            // Check the height matches our calculated column width
            if (iv.getLayoutParams().height != mItemHeight) {
                iv.setLayoutParams(mImageViewLayoutParams);
            }

            // Server galleries show their titles. URL-array galleries show a 1-based number, so
            // position 0 shows "1".
            if(fromGallery)
            {
                title.setText(_galList.get(position).getGal_title());
            }

            else
            {
                title.setText(""+(position+1));
            }

            // A null or blank URL skips Picasso, and the view keeps whatever the layout supplies.
            if(_galList.get(position).getGal_image()!=null && _galList.get(position).getGal_image().trim().length()>0)
            {
                // Picasso loads asynchronously, shows loading_icon meanwhile, and scales the image
                // to a square thumbnail with a centre crop.
                Picasso.with(ctx)
                        .load( _galList.get(position).getGal_image())
                        .placeholder(R.drawable.loading_icon)
                        .resize(mImageThumbSize, mImageThumbSize)
                        .centerCrop()
                        .into(iv);
            }


            return v;
        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height
         */
        public void setItemHeight(int height) {
            // An unchanged height returns early, which avoids a new params object and a needless
            // grid refresh.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            // A new params object carries the height, and getView applies it to each image.
            mImageViewLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }

    private class getGallery extends AsyncTask<Void, Integer, String>
    {
        ProgressDialog pd;

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The dialog is closed before parsing, so it also goes away on error.
            pd.cancel();
            try
            {
                // The reply must be a JSON array. A bad parse, a missing key or a null reply
                // throws into the catch, which shows an alert and goes back.
                JSONArray jsonArray = new JSONArray(result);


                if (jsonArray.length() == 0)
                {
                    // An empty array shows an alert and leaves the screen.
                    Globals.showAlertAndGoBack(Gallery.this, "Gallery", "No Gallery found.");
                }

                else
                {

                    // A new list replaces the static reference. The adapter reads _galList on
                    // every call, so it sees the new items.
                    _galList = new ArrayList<GalleryObj>();

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        GalleryObj mObj = new GalleryObj();
                        mObj.setGal_title(jsonArray.getJSONObject(i).getString("gallery_title"));
                        mObj.setGal_image(jsonArray.getJSONObject(i).getString("gallery_image"));
                        mObj.setGal_desc(jsonArray.getJSONObject(i).getString("gallery_description"));

                        _galList.add(mObj);
                    }

                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                    // Runnable at once.
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }

            catch (Exception e)
            {
                e.printStackTrace();
                Globals.showAlertAndGoBack(Gallery.this, "Gallery", "Error occured. Please try again later.");
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new CustomProgressDialog(ctx);
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0)
        {
            // The gallery URL depends on the module_id read in onCreate.
            String url = Globals.getGalleryURLDYN(module_id);
            return ServerMethod.getSourceCode(url);
        }
    }
}
