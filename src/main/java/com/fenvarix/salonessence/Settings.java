/*
 * Shows three on/off preferences (email, text reminders and geofencing) loaded from the private
 * "settings" preferences file, and saves them through a server request. onCreate reads the stored
 * booleans, copies them onto the radio buttons and wires the save button. Saving goes ahead only
 * when a "reviewEmail" preference is non-blank. SaveSettingsAsync then reads the radio buttons on
 * the UI thread and posts the choices in the background. It writes them back to preferences only
 * after the server replies with a true "status". The radio buttons, not the fields loaded in
 * onCreate, decide what gets saved.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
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

public class Settings extends Activity{
	
	Context ctx;
	/**
	 * Each preference is a Yes/No pair of buttons, and the code reads only the Yes/On button of
	 * each pair.
	 */
	RadioButton reminderYes,reminderNo,emailYes,emailNo,geoOn,geoOff,rem_check,email_check,geo_check;
	RadioGroup rd;
	String email_str,version="";
	/**
	 * These strings hold "1" or "0" for the form fields, while the booleans below hold the same
	 * choices for local storage.
	 */
	String email_value,rem_value,geo_value;
	boolean email_checkedornot,reminder_checkedornot,geo_checkedornot;
	Button save;
	/**
	 * Values loaded from preferences in onCreate, used only to set the initial button state.
	 */
	boolean email ,reminder ,geo;
    TextView mVersion;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		ctx = this;

		// If the lookup fails, version stays "" and the version label keeps its layout text.
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		((Header)findViewById(R.id.header)).setActivityAndTitle(this,"Settings");
		
		emailYes = (RadioButton)findViewById(R.id.emailYes);
		emailNo = (RadioButton)findViewById(R.id.emailNo);
		
		reminderYes = (RadioButton)findViewById(R.id.txtYes);
		reminderNo = (RadioButton)findViewById(R.id.txtNo);
		
		geoOn = (RadioButton)findViewById(R.id.geoOn);
		geoOff = (RadioButton)findViewById(R.id.geoOff);
		save = (Button)findViewById(R.id.settings_save);
		rd = (RadioGroup)findViewById(R.id.emailradio);
		
		mVersion = (TextView)findViewById(R.id.version_name);
		
		// Defaults apply when nothing is stored yet: email off, reminders on, geofencing on.
		email = getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("email_value", false);
		reminder = getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("rem_value", true);
		geo = getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("geo_value", true);		
		
		// Must run after the buttons are found and the three booleans are read, because it only
		// copies those fields onto the views.
		setSavePreferencesValues();
		if(version.length() != 0){
			mVersion.setText("Version : "+version);
		}
		
		save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The stored email identifies the customer in the request; without it nothing is
				// sent, and the alert wording depends on Globals.IS_INTEGRATION_ENABLED.
				email_str = Globals.loadPreferences(ctx, "reviewEmail");
				if(email_str.trim().length() > 0) {
					new SaveSettingsAsync().execute();
				}else{
					if (Globals.IS_INTEGRATION_ENABLED == 1){
						Globals.showAlert(ctx, "Email", "Please login using Check Appt button in the home page, to save your preferences");
					}else{
						Globals.showAlert(ctx, "Email", "Please request an Appt and then save your preferences.");
					}
					
				}
				
			}
		});
		
		
	}
	
	
	/**
	 * Sets both buttons of every pair explicitly, so exactly one of each pair shows as checked
	 * whatever the layout grouping.
	 */
	private void setSavePreferencesValues(){
		if(email){
			emailYes.setChecked(true);
			emailNo.setChecked(false);
		}else {
			emailYes.setChecked(false);
			emailNo.setChecked(true);
		}
		
		if(reminder){
			reminderYes.setChecked(true);
			reminderNo.setChecked(false);
		}else {
			reminderYes.setChecked(false);
			reminderNo.setChecked(true);
		}
		
		if(geo){
			geoOn.setChecked(true);
			geoOff.setChecked(false);
		}else {
			geoOn.setChecked(false);
			geoOff.setChecked(true);
		}
		
		
	}
	
	
	/**
	 * Turns each pair into a boolean and a "1"/"0" string. Example: emailYes checked and
	 * reminderNo checked give email_value "1" and rem_value "0". A pair with neither button
	 * checked reads as off.
	 */
	public void checkingRadioButtonsStatus() {
		if (emailYes.isChecked()) {
			email_checkedornot = true;
			email_value = "1";
		} else {
			email_checkedornot = false;
			email_value = "0";
		}
		if (reminderYes.isChecked()) {
			reminder_checkedornot = true;
			rem_value = "1";
		} else {
			reminder_checkedornot = false;
			rem_value = "0";
		}
		if (geoOn.isChecked()) {
			geo_checkedornot = true;
			geo_value = "1";
		} else {
			geo_checkedornot = false;
			geo_value = "0";
		}
		

	}
	
	
	

	/**
	 * responseStr carries the server body from the worker thread to onPostExecute and stays null
	 * when the request throws.
	 */
	class SaveSettingsAsync extends AsyncTask<Void, Void, Void>{
		
		String responseStr=null;
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reading the buttons here, on the UI thread before the background work, fixes the
			// values used by both the request and the later preference write.
			checkingRadioButtonsStatus();
			pd = new ProgressDialog(Settings.this);
			pd.setMessage("Saving your preferences..");
			pd.show();
		}
		

		@Override
		protected Void doInBackground(Void... arg0) {
			
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Globals.SAVE_SETTINGS);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Only the email, the email option and the reminder option are sent; the geofence
				// choice is stored locally only.
				nameValuePairs.add(new BasicNameValuePair("email", email_str));
				nameValuePairs.add(new BasicNameValuePair("email_option", email_value));
				nameValuePairs.add(new BasicNameValuePair("text_option", rem_value));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse httpresponse = client.execute(httpPost);
				responseStr = EntityUtils.toString(httpresponse.getEntity());
				Log.v("appdebug", "---res:"+responseStr);
				Log.v("appdebug", "---get uri----"+httpPost.getURI());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, releasing the per-save client's connections.
				client.getConnectionManager().shutdown();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();
			// No response when the request failed
			if (responseStr == null) {
				Globals.showAlert(ctx, "Preferences", "Error occured. Please try again.");
				return;
			}
			// A body that is not JSON, or has no boolean "status", throws JSONException and ends
			// in the same alert as a false status.
			try {
				JSONObject object = new JSONObject(responseStr);
				boolean status = object.getBoolean("status");
				if(status){
					
					// Preferences change only after the server accepts, so a failed save leaves
					// the previous values for the next onCreate.
					SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("email_value", email_checkedornot);
					editor.putBoolean("rem_value", reminder_checkedornot);
					editor.putBoolean("geo_value", geo_checkedornot);
					editor.commit();
					
					// Called after commit(), which writes synchronously, so the new values are
					// already stored when SpaHome is called with its static context.
					SpaHome.setGeofenceSettings(SpaHome.ctx);
					
					Globals.showAlertAndGoBack(ctx, "Preferences", "Your preferences have been saved.");
				} else
					Globals.showAlert(ctx, "Preferences", "Error occured. Please try again.");
				
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(ctx, "Preferences", "Error occured. Please try again.");
			}
			
		}
	}

}
