/*
 * Fetches the salon hours on a background thread and saves the reply's "config_hours" string into
 * preferences under Keys.SALON_HOURS. onPreExecute builds the progress dialog that onPostExecute
 * cancels, and AsyncTask runs both on the UI thread around doInBackground, so the dialog field is
 * set before it is used.
 */
package com.fenvarix.salonessence.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.Keys;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSalonHours extends AsyncTask<Void, Integer, String> {

	Activity activity;
	public GetSalonHours(Activity act) {
		this.activity = act;
	}

	ProgressDialog pd ;
    @Override
    protected void onPostExecute(String sourceCode) {
    	// If sourceCode is not JSON or lacks "config_hours", nothing is saved, but the dialog is
    	// still cancelled after the catch.
    	try {
			JSONObject jsonObj = new JSONObject(sourceCode);
			Globals.savePreferences(activity, Keys.SALON_HOURS, jsonObj.getString("config_hours"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	super.onPostExecute(sourceCode);
    	pd.cancel();
    }

    @Override
    protected void onPreExecute (){
    	super.onPreExecute();
		pd =  new CustomProgressDialog(activity);
    	pd.setMessage("Loading..");
    	if(!activity.isFinishing())
    		pd.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        return ServerMethod.getSourceCode(Globals.HOURS);
    }
}
