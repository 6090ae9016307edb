/*
 * Shows one special: its title in the header, its HTML content in a text field and its image,
 * loaded with Picasso from the intent's "image" extra, with a tap opening a zoomable viewer. When
 * the client's stored slc id is non-empty, an add-to-wallet button is shown. That button posts the
 * slc id and the intent's "unique_code" to the salon's wallet endpoint. A true "status" in the
 * JSON reply opens the wallet; otherwise the server's "msg", or a generic error, is shown in an
 * alert.
 */
package com.fenvarix.salonessence.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.wacclientlib.activities.TouchImageViewActivity;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.activities.MyWallet;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialsImage extends Activity {
	LinearLayout back;
	ImageView imageView;
	EditText tvcontent;
	String imageUrl;
	ImageView info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials_image);
		tvcontent = (EditText) findViewById(R.id.text);
		imageView = (ImageView) findViewById(R.id.imageView01);

		Button btnAddToWallet = (Button) findViewById(R.id.btn_add_to_wallet);
		// GONE removes the button from the layout entirely, so it takes no space when there is no
		// slc id.
		if (LibGlobals.getSlcId(this).length() > 0) btnAddToWallet.setVisibility(View.VISIBLE);
		else btnAddToWallet.setVisibility(View.GONE);

		String img_title = getIntent().getStringExtra("title");
		String img_content = getIntent().getStringExtra("content");
		imageUrl = getIntent().getStringExtra("image");
		// A missing "Beac" extra also yields the default 0, and the empty catch keeps it at 0, so
		// both cases take the prefixing path below.
		int beaconvalue = 0;
		try {
			beaconvalue = getIntent().getIntExtra("Beac", 0);
		} catch (Exception e) {
		}

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(SpecialsImage.this, img_title);

		// The content is parsed as HTML, so its tags render as formatting rather than as literal
		// text.
		tvcontent.setText(Html.fromHtml(img_content));

		// The upload path is only prefixed when the "Beac" extra is not set
		if (beaconvalue == 0) {
			imageUrl = Globals.IMAGE_UPLOAD + imageUrl;
		}
		// Set after prefixing, so the shared global holds the same full URL that Picasso loads.
		Globals.Special_Image = imageUrl;
		// This tests the raw extra, not imageUrl, because after prefixing imageUrl may be
		// non-empty even when no image was passed.
		if (getIntent().getStringExtra("image") != null
				&& getIntent().getStringExtra("image").trim().length() > 0) {
			Picasso.with(this)
					.load(imageUrl)
					.placeholder(R.drawable.loading_icon)
					.into(imageView);
		}
		else {
			imageView.setImageResource(R.drawable.profile_picture);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same test guards the tap, so tapping the fallback picture only logs.
				if (getIntent().getStringExtra("image") != null
						&& getIntent().getStringExtra("image").trim().length() > 0) {
					Intent intent = new Intent(SpecialsImage.this,
							TouchImageViewActivity.class);
					intent.putExtra("image", imageUrl);
					startActivity(intent);
				} else {
					LibGlobals.log(this, "Image url is null or empty.");
				}
			}
		});

	}

	public void addToWallet(View v) {
		HashMap<String, String> params = new HashMap<>();
		params.put("slc_id", Globals.getSlcId(this));
		params.put("unique_code", getIntent().getStringExtra("unique_code"));

		// The endpoint is ADD_TO_WALLET with the salon id appended, and the reply is handed to
		// handleAddToWalletResponse.
		LibServerMethod.makeServiceCall(this, LibGlobals.ADD_TO_WALLET + LibGlobals.getSalonId(), params,
				(response) -> {
					handleAddToWalletResponse(response);
				});
	}

	private void handleAddToWalletResponse(String response) {
		LibGlobals.log(this, "response : " + response);
		try {
			JSONObject obj = new JSONObject(response);
			// A non-JSON reply or a missing or non-boolean "status" throws JSONException, which
			// falls to the generic alert below.
			if (obj.getBoolean("status")) MyWallet.navigate(this, "My Wallet");
			else LibGlobals.showAlert(this, "Specials", obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			LibGlobals.showAlert(this, "Specials", "Error occured. Please try again later.");
		}
	}

}
