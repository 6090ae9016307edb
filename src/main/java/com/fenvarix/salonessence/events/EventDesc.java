/*
 * Shows one event's detail screen, built from strings placed in the Intent that starts it. The
 * title goes to the header, the prebuilt "desc" text goes to the body, and an optional image is
 * loaded with Picasso. The add-to-calendar button passes the stored title, content, begin and end
 * strings to a calendar app's edit screen. Tapping the image opens it larger in a dialog that has
 * a close button. onCreate reads the extras once into fields, and the click listeners read those
 * fields later.
 */
package com.fenvarix.salonessence.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.footer.Footer;
import com.fenvarix.salonessence.header.Header;

public class EventDesc extends Activity{
TextView tvtitle,tvcontent;
Button addToCal;
/**
 * Copied from the Intent in onCreate. beginTime and endTime each hold a date and a time joined by
 * a space, as EventsList builds them, and Globals.formatDate parses them only when the calendar
 * button is tapped.
 */
String titleStr,contentStr,beginTime,endTime,imageStr;
ImageButton b1,b2,b3,b4;
Button email;
ImageView iv;
Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description);
		
		context = this;
		footer = (Footer) findViewById(R.id.footer);
		footer.setActivity(this);
	
		titleStr = getIntent().getStringExtra("title");
		contentStr = getIntent().getStringExtra("content");
		beginTime = getIntent().getStringExtra("beginTime");
		endTime = getIntent().getStringExtra("endTime");
		imageStr = getIntent().getStringExtra("image");

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, titleStr);
		
		tvcontent = (TextView) findViewById(R.id.content);
		// Only the "desc" extra is displayed; the calendar entry uses "content". EventsList puts
		// the date and times in front of the description in "desc", and "content" holds the
		// description alone.
		tvcontent.setText(getIntent().getStringExtra("desc"));

		
		addToCal = (Button) findViewById(R.id.add_to_cal);
		addToCal.setVisibility(View.VISIBLE);
		addToCal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_EDIT with the event item MIME type opens a filled-in event form in a
				// calendar app, so the user reviews the entry before it is saved.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				// Begin and end are passed as the millisecond values from getTime() on the result
				// of Globals.formatDate.
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Globals.formatDate(beginTime).getTime());
				intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
				// The location is the "lat,lon" text built from SpaHome's static fields. It is
				// added only from the API level where CalendarContract exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					intent.putExtra(CalendarContract.Events.EVENT_LOCATION, SpaHome.lat + "," + SpaHome.lon);
				}

				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Globals.formatDate(endTime).getTime());
				intent.putExtra(CalendarContract.Events.TITLE, "Event of " + getResources().getString(R.string.app_name) + " - " + titleStr);
				intent.putExtra(CalendarContract.Events.DESCRIPTION , contentStr);
				startActivity(intent);
			}
		});
		
		iv = (ImageView) findViewById(R.id.event_image);
		// The image view becomes visible only for a non-empty URL, and the loading icon shows
		// until Picasso finishes.
		if(imageStr != null && imageStr.length() >0)
		{	
			Picasso.with(context)
	   	  	.load(imageStr)
	   	  	.placeholder(R.drawable.loading_icon)
	   	  	.into(iv);
			iv.setVisibility(View.VISIBLE);
		}
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(EventDesc.this);
				final LayoutInflater inflate  	=getLayoutInflater();
				// The dialog layout is inflated with no parent. The iv found in it is a local that
				// hides the field, so the larger copy loads into the dialog's own view.
				final View dailogview 			=inflate.inflate(R.layout.custom_event_image, null);
				builder.setView(dailogview);

				ImageView iv= (ImageView) dailogview.findViewById(R.id.event_image);
				Button btnClose = (Button) dailogview.findViewById(R.id.close_btn);
			
				Picasso.with(context)
			   	  	.load(imageStr)
			   	  	.placeholder(R.drawable.loading_icon)
			   	  	.into(iv);
				// The dialog is created before the close listener so that the listener can capture
				// it as a final local and dismiss it.
				final AlertDialog alert = builder.create();
				btnClose.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						alert.dismiss();
					}
				});
			
				alert.show();
			}
		});
	
	}

	Footer footer;
	@Override
	public void onStart() {
	
		super.onStart();
	}
}
