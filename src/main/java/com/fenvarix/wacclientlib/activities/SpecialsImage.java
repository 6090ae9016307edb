/*
 * Shows one special passed in through Intent extras ("title", "content", "image", "Beac",
 * "unique_code"), with its heading, HTML description and picture. The picture address is resolved
 * once in onCreate and then reused by the tap-to-zoom handler, which hands it to
 * TouchImageViewActivity. The options menu shares the special as text, or with an image attachment
 * when an image extra is present. For logged-in users a wallet section is shown, and addToWallet
 * posts the special's code to the server. handleAddToWalletResponse then opens MyWallet or shows
 * the server's message.
 */
package com.fenvarix.wacclientlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for showing details of special
 * ie: big image and description of the special
 */
public class SpecialsImage extends BaseActivity {

    EditText tvcontent;
    ImageView imageView, info;
    LinearLayout back;
    String imageUrl;

    @Override
    protected String getActivityTitle() {
        return getString(R.string.special_details);
    }

    @Override
    protected boolean enableOption1Menu(MenuItem item) {
        // The first option item is relabelled "Share", and its click listener is attached here, so
        // share works only once this hook has run for the menu.
        item.setTitle("Share");
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The message joins the app name, the raw "title" and "content" extras, and a
                // store link. The link prefix is chosen by isKindleFire, and the package name is
                // appended so it points at this app's listing.
                String subject = LibGlobals.getApplicationName(SpecialsImage.this) + " Mobile App";
                String message = "Check out the " + LibGlobals.getApplicationName(SpecialsImage.this) +
                        " app special!\n\nTitle: " + getIntent().getStringExtra("title") + "" +
                        "\n\nDescription: " + getIntent().getStringExtra("content") +
                        "\n\nYou can download the app at " + (LibGlobals.isKindleFire() ? LibGlobals.AMAZON_SHARE : LibGlobals.PLAY_STORE_SHARE) + getPackageName();
                // With no image extra, a plain text share is sent. Otherwise the attachment
                // location is built from IMAGE_UPLOAD plus the raw image extra.
                if (getIntent().getStringExtra("image") == null || TextUtils.isEmpty(getIntent().getStringExtra("image"))) {
                    LibGlobals.openActionSendIntent(SpecialsImage.this, null, null, subject, message);
                } else {
                    LibGlobals.openActionSendIntentWithImageAttachment(SpecialsImage.this, (LibGlobals.IMAGE_UPLOAD + getIntent().getStringExtra("image")), subject, message);
                }
                return true;
            }
        });
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specials_image);
        LinearLayout llAddToWallet = (LinearLayout) findViewById(R.id.ll_add_to_wallet);
        // The add-to-wallet block stays hidden for guests, so addToWallet can only be reached by a
        // logged-in user.
        if (LibGlobals.isUserLoggedIn(this)){
            llAddToWallet.setVisibility(View.VISIBLE);
        } else {
            llAddToWallet.setVisibility(View.GONE);
        }
        tvcontent = (EditText) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.imageView01);

        String specialTitle = getIntent().getStringExtra("title");
        TextView tvSpecialHeading = (TextView) findViewById(R.id.tv_special_heading);
        tvSpecialHeading.setText(specialTitle);
        String content = getIntent().getStringExtra("content");
        imageUrl = getIntent().getStringExtra("image");
        int beaconValue = 0;
        try {
            // When "Beac" is absent the default 0 is kept, which makes the special be treated as a
            // normal one.
            beaconValue = getIntent().getIntExtra("Beac", 0);
        } catch (Exception e) {
        }

        // The description extra may hold HTML markup, so it is rendered through Html.fromHtml
        // rather than set as plain text.
        tvcontent.setText(Html.fromHtml(content));

        // Beacon specials already carry a full image url
        if (beaconValue == 0) {
            // For a normal special the stored value is relative and gets the upload prefix. For
            // example, "a.jpg" becomes IMAGE_UPLOAD + "a.jpg".
            imageUrl = LibGlobals.IMAGE_UPLOAD + imageUrl;
        }
        // The resolved address is published in the shared static LibGlobals.Special_Image, where
        // other code can read it after this screen has loaded.
        LibGlobals.Special_Image = imageUrl;

        // The raw extra is tested, not imageUrl, because imageUrl already has the prefix even when
        // the extra was null. In that case string concatenation yields IMAGE_UPLOAD + "null".
        if (getIntent().getStringExtra("image") == null || TextUtils.isEmpty(getIntent().getStringExtra("image"))) {
            //dont place icon and show default one
            imageView.setImageResource(getApplicationInfo().icon);
        } else {
            Picasso.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.loading_icon)
                    .into(imageView);
        }

        // A tap opens the zoom screen with the resolved imageUrl in its "image" extra. Without an
        // image the tap is only logged.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (getIntent().getStringExtra("image") == null || TextUtils.isEmpty(getIntent().getStringExtra("image"))) {
                    LibGlobals.log(this, "Invalid Image Url :: getIntent().getStringExtra(Constants.Keys.IMAGE) : " + getIntent().getStringExtra("image"));
                } else {
                    Intent intent = new Intent(SpecialsImage.this, TouchImageViewActivity.class);
                    intent.putExtra("image", imageUrl);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Sends the user's slc_id and the special's "unique_code" to ADD_TO_WALLET with the salon id
     * appended. The reply arrives through the callback, which passes it to
     * handleAddToWalletResponse.
     */
    public void addToWallet(View view){
        HashMap<String, String> inputMap = new HashMap<>();
        inputMap.put("slc_id", LibGlobals.getSlcId(SpecialsImage.this));
        inputMap.put("unique_code", getIntent().getStringExtra("unique_code"));
        LibServerMethod.makeServiceCall(SpecialsImage.this, LibGlobals.ADD_TO_WALLET + LibGlobals.getSalonId(), inputMap, (response) -> {
            handleAddToWalletResponse(response);
        });
    }

    /**
     * The reply is expected as JSON with a boolean "status", plus "msg" when status is false. If
     * it cannot be parsed, only a stack trace is printed and the user sees nothing.
     */
    private void handleAddToWalletResponse(String response) {
        LibGlobals.log(this, "response : " + response);
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.getBoolean("status")) {
                MyWallet.navigate(this, getString(R.string.my_wallet));
            } else {
                LibGlobals.showAlert(this, "Specials", jObj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
