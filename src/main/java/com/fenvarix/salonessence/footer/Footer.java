/*
 * A footer bar with three image buttons, for phone call, email and map directions, inflated from a
 * layout into this LinearLayout. Every click handler uses the Activity passed to setActivity to
 * start its intent, so setActivity must run before the first tap. The email address and the
 * coordinates come from static fields on SpaHome.
 */
package com.fenvarix.salonessence.footer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvarix.salonessence.Call;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;

public class Footer extends LinearLayout {

	private ImageView call, mail, directions;

	private Activity mActivity;

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated views as children of this layout, so the findViewById
		// calls below can find the three buttons.
		inflater.inflate(R.layout.footer, this, true);

		call = (ImageView) findViewById(R.id.footer_call);
		mail = (ImageView) findViewById(R.id.footer_mail);
		directions = (ImageView) findViewById(R.id.footer_directions);

		call.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				Call call = new Call();
				call.call(mActivity);
			}
		});

		mail.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{

				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.setType("plain/text");
				// EXTRA_EMAIL expects a String array, so the single address is wrapped in a
				// one-element array.
				String[] to = { SpaHome.emailString };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Contact Form from App");
				// createChooser shows the picker on every tap instead of going straight to a
				// default mail app.
				mActivity.startActivity(Intent.createChooser(emailIntent,"Send mail via"));

			}
		});

		directions.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				directions();
			}
		});


	}

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	void directions()
    {
        // Joins the coordinates as "lat,lon"; for example, 12.5 and -3.25 give "12.5,-3.25".
        String sAddr = SpaHome.lat+","+SpaHome.lon;
        String url="";
        // On a Kindle Fire a web maps URL with the coordinates as the query is opened, and other
        // devices use the google.navigation scheme.
        if (Globals.isKindleFire())
        {
            url = "http://maps.google.com/?q=" + sAddr;
        }
        else
        {
            url="google.navigation:q=" + sAddr;
        }
        Intent navigation = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        mActivity.startActivity(navigation);
    }

}
