/*
 * Registers the signed-in user for loyalty and shows the server's reply. Without a stored slc_id,
 * it sets LOGIN_TYPE to 1, opens whichever login screen LOGIN_SCREEN_TYPE selects and closes
 * itself. Otherwise Register posts the id in the background and shows the reply's message both in
 * the page text and in an alert.
 */
package com.fenvarix.salonessence.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.integration.CustomLogin;

import org.json.JSONObject;

public class LoyaltyRegister extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyalty_register);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Loyalty");
		String slcId = Globals.loadPreferences(this, "slc_id");
		// Trimming means an id made only of spaces counts as not signed in.
		if (slcId.trim().length() == 0) {
			Globals.LOGIN_TYPE = 1;
			// A LOGIN_SCREEN_TYPE of 1 chooses BookLogin; any other value chooses CustomLogin.
			startActivity(new Intent(this, Globals.LOGIN_SCREEN_TYPE == 1 ? BookLogin.class : CustomLogin.class));
			finish();
		} else {
			new Register().execute(slcId);
		}
	}

	class Register extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(LoyaltyRegister.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... slcId) {
			return ServerMethod.postMembership(Globals.URL_LOYALTY_REGISTER, slcId[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			String message;
			try {
				message = new JSONObject(result).getString("message");
			} catch (Exception e) {
				// A null reply, or JSON without a message, falls back here, and the fallback is
				// shown in the same two places.
				message = "Cannot connect to the server. Please try again later.";
			}
			((TextView) findViewById(R.id.loyalty_message)).setText(message);
			Globals.showAlert(LoyaltyRegister.this, "Loyalty", message);
		}
	}
}
