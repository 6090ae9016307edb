/*
 * Feedback form that prefills name, email and phone from saved preferences and validates the input
 * in send. It then posts the form to the contact URL on a background task. The task shows a
 * progress dialog and calls ServerMethod.contactForm off the main thread. The JSON reply's status
 * field then picks between a thank-you that returns and the server's own message.
 */
package com.fenvarix.salonessence.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;

import org.json.JSONObject;

public class FeedbackMain extends Activity {
	EditText name, email, phone, message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Feedback");
		name = (EditText) findViewById(R.id.feedback_name);
		email = (EditText) findViewById(R.id.feedback_email);
		phone = (EditText) findViewById(R.id.feedback_phone);
		message = (EditText) findViewById(R.id.feedback_message);
		name.setText(Globals.loadPreferences(this, "reviewName"));
		email.setText(Globals.loadPreferences(this, "reviewEmail"));
		phone.setText(Globals.loadPreferences(this, "reviewPhone"));
	}

	public void send(View v) {
		String nameStr = name.getText().toString().trim(), emailStr = email.getText().toString().trim();
		String phoneStr = phone.getText().toString().trim(), messageStr = message.getText().toString().trim();
		// Checks run in order and stop at the first failure; phone is optional and is sent even
		// when empty.
		if (nameStr.length() == 0)
			Globals.showAlert(this, "Feedback", "Please enter name.");
		else if (!Globals.emailValidate(emailStr))
			Globals.showAlert(this, "Feedback", "Please enter valid email");
		else if (messageStr.length() == 0)
			Globals.showAlert(this, "Feedback", "Please enter your message.");
		else
			new Send().execute(nameStr, emailStr, phoneStr, messageStr);
	}

	class Send extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(FeedbackMain.this);
			pd.setMessage("Sending..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... form) {
			// Form order is name, email, phone, message as passed by send, with a fixed subject
			// inserted before the message.
			return ServerMethod.contactForm(Globals.URL_CONTACT_FORM, form[0], form[1], form[2], "Contact Form from App", form[3]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, so every outcome leaves the screen usable.
			pd.dismiss();
			try {
				// An unparsable result or a missing status or message field throws and lands in
				// the catch, which shows the connection error.
				JSONObject answer = new JSONObject(result);
				if (answer.getBoolean("status"))
					Globals.showAlertAndGoBack(FeedbackMain.this, "Feedback", "Thank you! We will get back to you soon.");
				else
					Globals.showAlert(FeedbackMain.this, "Feedback", answer.getString("message"));
			} catch (Exception e) {
				Globals.showAlert(FeedbackMain.this, "Feedback", "Cannot connect to the server. Please try again later.");
			}
		}
	}
}
