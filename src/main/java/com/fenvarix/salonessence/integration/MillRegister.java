/*
 * Runs the account-creation screen: it prefills name, email and phone from saved preferences,
 * checks the form when the register button is clicked, and sends it to the server in the
 * background with DoRegister. The click handler copies every input into the String fields first,
 * and DoRegister reads those same fields on its worker thread, so they must be set before
 * execute() is called. On a status-1 reply it stores the returned ids and finishes every activity
 * in Globals.savedActivities. It then opens a next screen chosen by Globals.LOGIN_TYPE.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.bookonline.BookOnline;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.products.GuestDetails;
import com.fenvarix.salonessence.refer.ReferMain2;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MillRegister extends Activity {

	EditText firstName, lastName, email, password, confirm_password, mobile,
			home, birthday;

	/**
	 * Today's date, captured once in onCreate and used as the date the picker dialog opens on;
	 * month is zero-based, as Calendar returns it.
	 */
	private Calendar cal;
	private int day;
	private int month;
	private int year;

	RadioGroup gender;
	Button regisetrBtn;

	CheckBox callMe, textMe, emailMe, special;
	Context ctx;

	/**
	 * Snapshot of the form taken on each register click; the four confirm* values are "1" or "0"
	 * from getCheckBoxVal and are sent as they are.
	 */
	String fnameStr, lnameStr, emailStr, mobileStr, homeStr, genderStr,
			birthdayStr, passwordStr, confirmStr, confirmCall, confirmEmail,
			confirmText, confirmSpecial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mill_register);
		// Registered so that a successful registration can finish this screen along with the other
		// saved ones.
		Globals.savedActivities.add(MillRegister.this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this,
				"Create Account");
		ctx = this;

		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);

		firstName = (EditText) findViewById(R.id.first_name);
		lastName = (EditText) findViewById(R.id.last_name);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		mobile = (EditText) findViewById(R.id.mobile);
		home = (EditText) findViewById(R.id.home);
		birthday = (EditText) findViewById(R.id.birthday);
		
		String n = Globals.loadPreferences(ctx, "reviewName");

		// The stored name is split on single spaces: "Ann Lee" gives first "Ann" and last "Lee". A
		// one-word name sets the first name, then name[1] throws and is caught, so the last name
		// stays empty. A null preference also lands in the catch.
		try {
			String[] name = n.split(" ");
			firstName.setText(name[0]);
			lastName.setText(name[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		mobile.setText(Globals.loadPreferences(ctx, "reviewPhone"));
		
		gender = (RadioGroup) findViewById(R.id.gender);

		callMe = (CheckBox) findViewById(R.id.call_me);
		textMe = (CheckBox) findViewById(R.id.text_msg);
		emailMe = (CheckBox) findViewById(R.id.email_me);
		special = (CheckBox) findViewById(R.id.special);

		regisetrBtn = (Button) findViewById(R.id.register);

		regisetrBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				fnameStr = getText(firstName);
				lnameStr = getText(lastName);
				emailStr = getText(email);
				mobileStr = getText(mobile);
				homeStr = getText(home);
				passwordStr = getText(password);
				confirmStr = getText(confirm_password);
				birthdayStr = getText(birthday);
				genderStr = "";

				// -1 means no radio button is checked, so genderStr stays empty and the form is
				// rejected below.
				if (gender.getCheckedRadioButtonId() != -1) {
					int id = gender.getCheckedRadioButtonId();
					RadioButton btn = (RadioButton) findViewById(id);
					genderStr = btn.getText().toString();
				}

				confirmCall = getCheckBoxVal(callMe);
				confirmEmail = getCheckBoxVal(emailMe);
				confirmText = getCheckBoxVal(textMe);
				confirmSpecial = getCheckBoxVal(special);

				// Saved before validation, so even rejected input prefills the form next time.
				// With an empty last name "John" is saved as "John ", and split drops the trailing
				// empty part, so only the first name comes back.
				Globals.savePreferences(ctx, "reviewEmail", emailStr);
				
	
				Globals.savePreferences(ctx, "reviewName", fnameStr + " " + lnameStr);
				
				Globals.savePreferences(ctx, "reviewPhone", mobileStr);
				
				// The outer test catches any empty or invalid field; the inner chain then reports
				// the first failing one in form order. An empty confirm password on its own, or a
				// missing gender on its own, falls through to the generic "Please enter all
				// fields" alert.
				if (fnameStr.length() == 0 || lnameStr.length() == 0
						|| emailStr.length() == 0 || mobileStr.length() == 0
						|| passwordStr.length() == 0
						|| confirmStr.length() == 0
						|| birthdayStr.length() == 0
						|| genderStr.length() == 0
						|| !Globals.emailValidate(emailStr) || !Globals.isValidMobile(mobileStr)) {

					if (fnameStr.length() == 0) {
						Globals.showAlert(ctx, "", "Please enter first name");
						return;
					}

					else if (lnameStr.length() == 0) {
						Globals.showAlert(ctx, "", "Please enter last name");
						return;
					}

					else if (emailStr.length() == 0
							|| !Globals.emailValidate(emailStr)) {
						Globals.showAlert(ctx, "",
								"Please enter valid email address");
						return;
					}

					else if (mobileStr.length() == 0
							|| !Globals.isValidMobile(mobileStr)) {
						Globals.showAlert(ctx, "",
								"Please enter valid phone number");
						return;
					}

					else if (passwordStr.length() == 0) {
						Globals.showAlert(ctx, "", "Please enter password");
						return;
					}

					else if (birthdayStr.length() == 0) {
						Globals.showAlert(ctx, "", "Please select birthday");
						return;
					} else {
						Globals.showAlert(ctx, "", "Please enter all fields");
						return;
					}

				} else if (genderStr == null
						|| (!genderStr.equalsIgnoreCase("male") && !genderStr
								.equalsIgnoreCase("female"))) {
					Globals.showAlert(ctx, "", "Please select gender");

				} else if (!passwordStr.equals(confirmStr)) {
					Globals.showAlert(ctx, "", "Passwords must match");

				} else if (confirmCall.equals("0") && confirmEmail.equals("0")
						&& confirmText.equals("0") && confirmSpecial.equals("0")) {
					Globals.showAlert(ctx, "", "Please select atleast one reminder");

				} else {
					new DoRegister().execute();
				}

			}
		});

		birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});
		

	}

	String getCheckBoxVal(CheckBox cb) {
		return cb.isChecked() ? "1" : "0";
	}

	/**
	 * Trimmed, so a field holding only spaces counts as empty in the checks.
	 */
	String getText(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * Reached through showDialog(0); the id is ignored and the Activity keeps the dialog after it
	 * is first created.
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dp = new DatePickerDialog(this, datePickerListener,
				year, month, day);
		dp.getDatePicker().setMaxDate(new Date().getTime());
		// latest selectable birthday is 18 years before today
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18);
		dp.getDatePicker().setMaxDate(c.getTimeInMillis());
		return dp;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picker's month is zero-based, so 1 is added; both parts are zero-padded into
			// MM/dd/yyyy. Example: year 2000, month 2, day 5 gives "03/05/2000".
			String m = (selectedMonth + 1) + "";
			if (m.length() == 1) {
				m = "0" + m;
			}
			String d = selectedDay + "";
			if (d.length() == 1) {
				d = "0" + d;
			}
			birthday.setText(m + "/" + d + "/" + selectedYear);
		}
	};

	/**
	 * Shows a progress dialog, posts the form, then acts on the JSON reply: status 1 is success,
	 * status 2 shows the server's msg and goes back, and anything else asks the user to retry.
	 */
	class DoRegister extends AsyncTask<Void, String, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Arguments are positional and must match the order doMillRegister expects; the four
			// contact flags are passed last.
			return ServerMethod
					.doMillRegister(Globals.USER_REGISTER, fnameStr, lnameStr,
							genderStr, mobileStr, homeStr, emailStr,
							birthdayStr, passwordStr, confirmEmail,
							confirmText, confirmSpecial, confirmCall);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				int status = json.getInt("status");
				if (status == 1) {

					try {
						for (Activity acty : Globals.savedActivities) {
							acty.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// slc_id is saved only when that text appears anywhere in the reply.
					if (json.toString().contains("slc_id")) {
						Globals.savePreferences(ctx, "slc_id",
								json.getString("slc_id"));
					}
					// A missing clientid makes getString throw JSONException, which the outer
					// catch turns into the retry alert.
					Globals.savePreferences(ctx, "client_id",
							json.getString("clientid"));

					try {
						for (Activity acty : Globals.savedActivities) {
							acty.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = null;
					// LOGIN_TYPE picks where the flow continues. Types 4 and 5 both open
					// GuestDetails, and 1 or any unlisted value opens ConfirmAppts.
					if (Globals.LOGIN_TYPE == 1) {
						intent = new Intent(MillRegister.this,
								ConfirmAppts.class);
					} else if (Globals.LOGIN_TYPE == 2) {
						intent = new Intent(MillRegister.this,
								ReferMain2.class);
					} else if (Globals.LOGIN_TYPE == 3) {
						intent = new Intent(MillRegister.this,
								BookOnline.class);
					} else if (Globals.LOGIN_TYPE == 4) {
						intent = new Intent(MillRegister.this,
								GuestDetails.class);
					} else if (Globals.LOGIN_TYPE == 5) {
						intent = new Intent(MillRegister.this,
								GuestDetails.class);
					} else {
						intent = new Intent(MillRegister.this,
								ConfirmAppts.class);
					}
					startActivity(intent);
				} else if (status == 2) {
					Globals.showAlertAndGoBack(ctx, "", json.getString("msg"));
				} else {
					Globals.showAlert(ctx, "", "Please try again later");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(ctx, "", "Please try again later");
			}
		}

	}

}
