/*
 * Shows an appointment description, passed as the "apptdesc" intent extra, under a header titled
 * "APPT INFO". It also sets up an add-to-calendar button, hidden at start. The button joins the
 * static obj's date and time, parses them, and opens the calendar editor for a one-hour event
 * centred on that moment, with the service as its description.
 */
package com.fenvarix.salonessence.appointments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvailableApptDesc extends Activity {

	String desc;
	TextView tv;
	/**
	 * Supplies the date, time and service for the calendar button, so it must be assigned before
	 * that button is pressed.
	 */
	public static AvailableApptObj obj;
	Button addToCal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apptdesc);

		Header header = (Header) findViewById(R.id.header);

		header.setActivityAndTitle(this, "APPT INFO");

		desc = getIntent().getStringExtra("apptdesc");

		tv = (TextView) findViewById(R.id.textView2);

		addToCal = (Button) findViewById(R.id.button1);

		tv.setText(desc);

		addToCal.setVisibility(View.GONE);

		addToCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The date and time are joined with a space so the text matches "MM/dd/yyyy hh:mm
				// a".
				String dateTime = obj.getDate() +" "+ obj.getTime();
				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
				Date date = null;
				try {
					date = format.parse(dateTime);
					System.out.println(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Intent.ACTION_EDIT);

				intent.setType("vnd.android.cursor.item/event");
				// Subtracting and adding 1800000 ms (30 minutes) gives an event that starts half
				// an hour before the appointment time and ends half an hour after it.
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime() - 1800000);
				intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, date.getTime() + 1800000);
				intent.putExtra(CalendarContract.Events.TITLE, "Appointment of "
						+ getResources().getString(R.string.app_name));
				intent.putExtra(CalendarContract.Events.DESCRIPTION, obj.getService());
				startActivity(intent);

			}
		});
	}
}
