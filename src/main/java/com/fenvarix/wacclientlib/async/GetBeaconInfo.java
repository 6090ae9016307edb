/*
 * Asks the server about a beacon identified by its major and minor values in the background, then,
 * if the JSON reply has a true status flag, shows a modal dialog with the beacon's special title
 * and image. The reply string flows from doInBackground to onPostExecute. A reply that fails to
 * parse, or lacks status or one of the three string keys, throws a JSONException that is only
 * printed, and no dialog appears.
 */
package com.fenvarix.wacclientlib.async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBeaconInfo  extends AsyncTask<Void,String,String> {
	private Context contex;
	String major;
	String minor;
	public GetBeaconInfo(Context contex, String major,String minor) {
		this.contex = contex;
		this.major = major;
		this.minor = minor;
	}

	protected String doInBackground(Void... unused) {
		return LibServerMethod.getBeaconInfo(LibGlobals.GET_BEACON_INFO,major,minor);
	}

	protected void onPostExecute(String sResponse) {
		super.onPostExecute(sResponse);
		LibGlobals.log(this,"result : "+sResponse);
		try {
			JSONObject jObj = new JSONObject(sResponse);
			if(jObj.getBoolean("status"))
			{
				showAlert(jObj.getString("beacon_name"), jObj.getString("special_title"), jObj.getString("special_image"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * msg fills the tv_title view; a non-empty url is loaded into the image view by Picasso with a
	 * loading placeholder, and an empty url leaves that view as the layout defines it.
	 */
	public void showAlert(String title,String msg,String url) {

		final Dialog dialog = new Dialog(contex);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.beacon_alert);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText(msg);
		ImageView img = (ImageView) dialog.findViewById(R.id.image);
		if(url.length()>0)
		{
			Picasso.with(contex)
					.load(url)
					.placeholder(R.drawable.loading_icon)
					.into(img);
		}
		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so back and outside touches do nothing and only the OK button closes the
		// dialog.
		dialog.setCancelable(false);
		dialog.show();
	}
}
