/*
 * Offers two appointment views. One choice opens `BookLogin` for the booking login, and the other
 * sets `AppointmentList.shouldShowAlert` to 1 and then opens `AppointmentList`. `onClick` routes
 * by view id and ignores all other ids.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.appointments.AppointmentList;
import com.fenvarix.salonessence.header.Header;

public class CheckAllAppts extends Activity implements View.OnClickListener{

	Button confirmedappts,pendingRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrationenabledornot);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this,"CHECK APPT");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmedappts:
			millenniumAppt();
			break;
		case R.id.pendingrequest:
			checkAppt();
			break;
		default:
			break;
		}
	}
	
	void checkAppt(){
		// The static flag is set before `startActivity`, so it is already in place when
		// `AppointmentList` starts.
		AppointmentList.shouldShowAlert=1;
		startActivity(new Intent(CheckAllAppts.this,AppointmentList.class));
    }
	void millenniumAppt(){
		startActivity(new Intent(CheckAllAppts.this,BookLogin.class));
	}
	
	
}
