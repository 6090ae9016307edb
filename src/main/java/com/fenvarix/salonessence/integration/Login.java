/*
 * Reuses the BookLogin screen for email-only sign-in. The controls with ids email, google, twitter
 * and fb_sign_in are hidden, and the register control is rewired to validate the input and then
 * start EmailLogin. When the reply has a true status, the email is also stored in the
 * integrationMail preference before the inherited result handling runs.
 */
package com.fenvarix.salonessence.integration;

import android.os.Bundle;
import android.view.View;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BookLogin {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.email).setVisibility(View.GONE);
		findViewById(R.id.google).setVisibility(View.GONE);
		findViewById(R.id.twitter).setVisibility(View.GONE);
		findViewById(R.id.fb_sign_in).setVisibility(View.GONE);

		registerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				emailStr = emailEt.getText().toString().trim();
				passwordStr = passwordEt.getText().toString().trim();
				// An empty or malformed email is caught first, then an empty password; both inputs
				// are trimmed, so spaces alone count as empty.
				if (!(emailStr.length() != 0 && Globals.emailValidate(emailStr))) {
					Globals.showAlert(ctx, "", "Please enter valid email address");
				} else if (passwordStr.length() == 0) {
					Globals.showAlert(ctx, "", "Please enter password");
				} else {
					new EmailLogin().execute();
				}
			}
		});
	}

	class EmailLogin extends DownloadAppointments {
		@Override
		protected void onPostExecute(String result) {
			try {
				if (new JSONObject(result).getBoolean("status")) {
					Globals.savePreferences(ctx, "integrationMail", emailStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even when the reply is not JSON, so the inherited onPostExecute always runs.
			super.onPostExecute(result);
		}
	}
}
