/*
 * Shows the details of one appointment held in the static obj field and offers a calendar button.
 * The layout's text view gets the service, appointment time and provider, and the button opens a
 * calendar edit screen for an event that spans one hour centred on obj.date. obj is written to the
 * saved-instance bundle under "obj" and read back at the start of onCreate, so a recreated
 * activity gets its appointment back.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

public class ApptDesc extends Activity {
	TextView tv;
	Button addToCal;
	static MillObj obj;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no saved bundle, obj must already hold an appointment when the activity starts, or
		// building the text below throws a NullPointerException.
		if (savedInstanceState != null)
			obj = (MillObj) savedInstanceState.getSerializable("obj");
		setContentView(R.layout.apptdesc);
		Header header = ((Header) findViewById(R.id.header));
		header.setActivityAndTitle(this, "APPT INFO");
		
		tv = (TextView) findViewById(R.id.textView2);
		addToCal = (Button) findViewById(R.id.button1);
		tv.setText("Service : " + obj.apptService
				+ "\n\nAppointment Time : "
				+ obj.apptDate
				+ "\n\nService Provider : " + obj.empName);

		addToCal.setVisibility(View.GONE);
		addToCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				// 30 * 60 * 1000 is 1,800,000 ms, so the event starts 30 minutes before obj.date
				// and ends 30 minutes after it.
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, obj.date.getTime() - 30 * 60 * 1000);
				intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, obj.date.getTime() + 30 * 60 * 1000);
				intent.putExtra(CalendarContract.Events.TITLE, "Appointment of "
						+ getResources().getString(R.string.app_name));
				intent.putExtra(CalendarContract.Events.DESCRIPTION, obj.apptService);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "obj" key that onCreate reads, which lets a recreated instance
		// restore the static appointment.
		outState.putSerializable("obj", obj);
	}
}
