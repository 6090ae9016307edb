/*
 * Links the user's salon account to the app's login by sending an email and zip code or phone
 * number to the server. The email and zip fields are prefilled from saved preferences, with the
 * intent's email as a fallback. The login details from the intent are passed unchanged to the
 * request. The Register task runs ServerMethod.IrisRegister in the background and turns the
 * returned status code into a message. On success it saves the entered values and returns
 * RESULT_OK with the intent's type.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.webview.WebviewLoad;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends Activity implements View.OnClickListener {
	Context ctx;
	Button mRegister;
	EditText mEmail_IRIS, mZip;
	/**
	 * Login details from the intent are forwarded to the server as they are; getStringExtra yields
	 * null for any absent extra.
	 */
	String email_iris = "", zip = "", email = "", password = "", fbid = "",
			gmail = "", twitter = "";
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mill_link);
		ctx = this;
		Globals.savedActivities.add(this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this,
				"Link Your Account");
		mEmail_IRIS = (EditText) findViewById(R.id.email);
		mZip = (EditText) findViewById(R.id.password);
		mRegister = (Button) findViewById(R.id.register);

		// type defaults to 0 without an extra; a value of -2 only relabels the button to "Ok" here
		// and is also sent to the server and returned to the caller.
		type = getIntent().getIntExtra("type", 0);
		email = getIntent().getStringExtra("email");
		password = getIntent().getStringExtra("password");
		fbid = getIntent().getStringExtra("fbid");
		gmail = getIntent().getStringExtra("gmail");
		twitter = getIntent().getStringExtra("twitter");

		// A saved reviewEmail wins over the intent's email, while the zip field is always filled
		// from the saved reviewPassword, which may be empty.
		if (Globals.loadPreferences(ctx, "reviewEmail").length() == 0) {
			mEmail_IRIS.setText(email);
		} else {
			mEmail_IRIS.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		}
		mZip.setText(Globals.loadPreferences(ctx, "reviewPassword"));

		if (type == -2)
			mRegister.setText("Ok");
	}

	public void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton("OK", null);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.register:
			String btnName = mRegister.getText().toString();
			// The email is trimmed but the zip is taken as typed; either one empty stops with an
			// alert before any request is made.
			email_iris = mEmail_IRIS.getText().toString().trim();
			zip = mZip.getText().toString();
			if (email_iris.length() == 0)
				Globals.showAlert(ctx, "Email", "Please enter your email");
			else if (zip.length() == 0)
				Globals.showAlert(ctx, "Zip",
						"Please enter your zip code/phone number");
			else
				new Register().execute();
			break;

		case R.id.terms:
			loadUrlInWebView("Terms & Conditions",
					Globals.INTEGRATION_REG_TERMS);
			break;

		case R.id.privacy:
			loadUrlInWebView("Privacy Policy", Globals.INTEGRATION_REG_PRIVACY);
			break;

		default:
			break;
		}
	}

	void loadUrlInWebView(String title, String url) {
		Intent intent = new Intent(this, WebviewLoad.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Sends the link request off the UI thread with the current field values and maps the server's
	 * reply to a message.
	 */
	class Register extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Registration.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			ServerMethod serverMethod = new ServerMethod();
			return serverMethod.IrisRegister(email_iris, zip, type, email,
					password, fbid, gmail, twitter);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			// An empty reply means no connection; a reply containing "status" is parsed, and any
			// other non-empty reply shows nothing and leaves the screen open.
			if (result.equals(""))
				showAlert("Cannot connect to the server. Please try again later.");
			else if (result.contains("status")) {
				try {
					int status = new JSONObject(result).getInt("status");
					// For example, status 2 reports an unknown email and 3 a zip or phone
					// mismatch; 0 or any unlisted integer shows the generic error, and only 1
					// succeeds.
					if (status == 3)
						showAlert("Sorry, the ZIP code/phone number doesn't match with your email ID. Please try again");
					else if (status == 2)
						showAlert("Sorry, your email doesn't exist in our database. Please update it at the salon");
					else if (status == 0)
						showAlert("Error occured, please try again later!");
					else if (status == 1) {
						// Saving the entered values means the next visit prefills them instead of
						// the intent's email.
						Globals.savePreferences(ctx, "reviewEmail", email_iris);
						Globals.savePreferences(ctx, "reviewPassword", zip);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								Registration.this);
						builder.setTitle("Success");
						builder.setMessage(
								"You're registered successfully. Please login to continue")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// The dialog cannot be cancelled, so only pressing
												// OK sets RESULT_OK with the type under "result" and
												// closes the screen.
												Intent out = new Intent();
												out.putExtra("result", type);
												setResult(RESULT_OK, out);
												finish();
											}
										});
						builder.create().show();
					} else
						showAlert("Error occured, please try again later!");

				} catch (JSONException e) {
					e.printStackTrace();
					showAlert("Error occured, please try again later!");
				}
			}
		}
	}
}
