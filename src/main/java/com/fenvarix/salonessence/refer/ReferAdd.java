/*
 * Lets the user type or scan a voucher code, checks it with the server and stores it through
 * ReferGlobals once accepted. The submit handler rejects short codes and codes already in
 * ReferGlobals' list, then starts AddGiftcardVocuher. That task posts the code as a form field in
 * the background and reads the JSON reply. A true status with a nonzero success adds the code
 * through ReferGlobals.addGiftcard and shows a dialog whose OK button closes the screen. The scan
 * icon launches ScannerActivity, and onActivityResult puts the returned code into the text field.
 */
package com.fenvarix.salonessence.refer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.salonessence.DynamicPermissionsActivity;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ScannerActivity;
import com.fenvarix.salonessence.constants.Globals;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferAdd extends DynamicPermissionsActivity {

	/**
	 * Request code passed to startActivityForResult for the scanner. onActivityResult does not
	 * compare against it and acts on any result marked OK.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	EditText card;
	Button submit;
	ImageView scan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.refer_add);

		TextView title = (TextView) findViewById(R.id.textView1);
		title.setText("Add my referral");

		scan = (ImageView) findViewById(R.id.scan);
		card = (EditText) findViewById(R.id.editText1);
		submit = (Button) findViewById(R.id.button1);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String voucherCode = card.getText().toString();
				// This is a length check only: "1234" is rejected while "12345" goes on to the
				// server, and surrounding spaces count toward the length.
				if (voucherCode.length() < 5) {
					Globals.showAlert(ReferAdd.this, "Error", "Please enter a valid vocher code to continue");
				} else {
					List<String> storedGC = ReferGlobals.getGiftcards(ReferAdd.this);
					// Catches duplicates before any network call. The return value of addGiftcard
					// is checked again after the server accepts the code.
					if (storedGC.contains(voucherCode)) {
						Globals.showAlert(ReferAdd.this, "Error", "This voucher has already been added");
					} else {
						new AddGiftcardVocuher().execute(voucherCode);
					}
				}
			}
		});

		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReferAdd.this, ScannerActivity.class);
				startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
			}
		});
	}

	@Override
	protected void addRequiredPermissions(LinkedHashSet<String> required) {
		// Adds the storage and camera permissions to the set that DynamicPermissionsActivity
		// passes in.
		required.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		required.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		required.add(Manifest.permission.CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			// The scanner returns its result under the "code" extra, which replaces whatever the
			// user had typed.
			String code = extras.getString("code");
			card.setText(code);
		}
	}

	private class AddGiftcardVocuher extends AsyncTask<String, Integer, String> {

		ProgressDialog pd;
		String voucher, responseStr = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ReferAdd.this);
			pd.setMessage("Validating..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept in a field because onPostExecute needs this same code to save it once the
			// server confirms it.
			voucher = params[0];
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Globals.URL_REFERAL_CHECK_VOUCHER);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("voucher_code", voucher));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				responseStr = EntityUtils.toString(response.getEntity());

				return responseStr;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on both the success and failure paths, so the client's connections are
				// released after each request.
				httpclient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			if (result == null) {
				Globals.showAlert(ReferAdd.this, "Error", "Error connecting to the server. Please try again later.");
			} else {
				try {
					JSONObject jobj = new JSONObject(result);
					boolean status = jobj.getBoolean("status");
					if (status) {
						int success = jobj.getInt("success");
						// A success of 0 means the server rejected the code; any other number
						// counts as valid.
						if (success == 0) {
							Globals.showAlert(ReferAdd.this, "Error", "This voucher code is invalid or has been redeemed");
						} else {
							String message = "";
							long added = ReferGlobals.addGiftcard(ReferAdd.this, voucher);
							// A return of 0 is read as the code already being stored; any other
							// value means it was newly added.
							if (added == 0) {
								message = "This voucher has already been added.";
							} else {
								message = "The voucher has been successfully added. It is available in My Rewards section";
							}

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReferAdd.this);
							alertDialogBuilder.setTitle(Globals.SALON_NAME);
							alertDialogBuilder.setMessage(message);
							alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ReferAdd.this.finish();
								}
							});
							// Tapping OK finishes this activity. The error paths call
							// Globals.showAlert instead and do not finish it here.
							alertDialogBuilder.show();
						}
					} else {
						Globals.showAlert(ReferAdd.this, "Error", jobj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ReferAdd.this, "Error", "Error occured. Please try again later.");
				}

			}
		}
	}
}
