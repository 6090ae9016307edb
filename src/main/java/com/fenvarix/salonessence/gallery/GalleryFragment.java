package com.fenvarix.salonessence.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.imagegallery.Utils;

/**
 * This fragment will populate the children of the ViewPager from {@link GalleryDescription}.
 */
public class GalleryFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private static final String TITLE_DATA_EXTRA = "extra_title_data";
    private static final String DESC_DATA_EXTRA = "extra_desc_data";

    private String mImageUrl;
    private String mImageTitle;
    private String mImageDesc;
    private ImageView mImageView;
    private TextView mTitle, mDescription;
    /**
     * Factory method to generate a new instance of the fragment for one gallery item.
     *
     * @param imageUrl The image url to load
     * @param title The item title
     * @param desc The item description
     * @return A new instance of GalleryFragment with these arguments
     */
    public static GalleryFragment newInstance(String imageUrl, String title, String desc) {
        // Values go through the arguments bundle so the FragmentManager can recreate the fragment
        // with them.
        final GalleryFragment f = new GalleryFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        args.putString(TITLE_DATA_EXTRA, title);
        args.putString(DESC_DATA_EXTRA, desc);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public GalleryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments all three fields stay null. No image is then loaded, and the text
        // views show nothing.
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;

        mImageTitle = getArguments() != null ? getArguments().getString(TITLE_DATA_EXTRA) : null;
        mImageDesc = getArguments() != null ? getArguments().getString(DESC_DATA_EXTRA) : null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and locate the main ImageView
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        mTitle = (TextView) v.findViewById(R.id.galTitle);
        mDescription = (TextView) v.findViewById(R.id.galDesc);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are filled only when hosted by GalleryDescription.
        if (GalleryDescription.class.isInstance(getActivity())) {
            if(mImageUrl!=null && mImageUrl.trim().length()>0)
            {
                // Loaded at 300x300 with centerInside, so the whole image fits without cropping,
                // unlike the center-cropped grid thumbnails.
                Picasso.with(getActivity())
                    .load(mImageUrl)
                    .resize(300, 300)
                    .placeholder(R.drawable.loading_icon)
                    .centerInside()
                    .into(mImageView);
            }

            mTitle.setText(mImageTitle);
            mDescription.setText(mImageDesc);
        }

        // The click listener is attached only if the host implements OnClickListener and the
        // device runs Honeycomb or later.
        if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasHoneycomb()) {
            mImageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }
}
