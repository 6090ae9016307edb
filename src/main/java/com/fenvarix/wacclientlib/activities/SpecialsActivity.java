/*
 * Lists the specials of one module for the current salon. onCreate reads the title and module_id
 * extras and starts DownloadFilesTask. That task fetches a JSON array, turns each element into a
 * string map in mylist, and then either attaches SpecialsAdapter or shows an alert that leads
 * back. Tapping a row opens SpecialsImage with that special's fields as extras, and also copies
 * the image, title and description into static LibGlobals fields.
 */
package com.fenvarix.wacclientlib.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.customviews.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialsActivity extends BaseActivity {

	ListView lv;
	List<String> list;
	Context ctx;
	int module_id = 0;
	SpecialsAdapter adapter;
	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	String titleStr = "";

	@Override
	protected String getActivityTitle() {
		return titleStr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so titleStr holds the title whenever getActivityTitle is
		// called; getExtras must not be null, so the intent has to carry extras.
		titleStr = getIntent().getExtras().getString("title");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specials);
		// The drawable is looked up by name in the app's package; getIdentifier returns 0 when no
		// such drawable exists.
		findViewById(R.id.ll_main).setBackgroundResource(getResources().getIdentifier("background_bg", "drawable", getPackageName()));

		lv = (ListView) findViewById(R.id.listView1);
		ctx = SpecialsActivity.this;
		module_id = getIntent().getExtras().getInt("module_id");
		new DownloadFilesTask().execute();

	}

	class SpecialsAdapter extends BaseAdapter {
		Context ct;
		LayoutInflater li;
		TextView title;
		ImageView arrow;

		public SpecialsAdapter(Context c) {
			ct = c;
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the map; rows read mylist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row from special_listitem.
			li = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = li.inflate(R.layout.special_listitem, null);

			arrow = (ImageView) rowView.findViewById(R.id.sp_arrow);

			String dataImage = mylist.get(position).get("specials_image");
			// The image is loaded only for a non-empty name, prefixed with
			// LibGlobals.IMAGE_UPLOAD; otherwise the arrow view keeps its layout image.
			if (dataImage != null && !TextUtils.isEmpty(dataImage)) {

				LibGlobals.setImageFromUrl(ct, LibGlobals.IMAGE_UPLOAD + dataImage, arrow);
			}
			title = (TextView) rowView.findViewById(R.id.sp_title);
			title.setText(mylist.get(position).get("specials_title"));

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same image name goes both into the extra and into
					// LibGlobals.Special_Image.
					LibGlobals.Special_Image = "";
					Intent it = new Intent(SpecialsActivity.this, SpecialsImage.class);
					it.putExtra("image", mylist.get(position).get("specials_image"));
					LibGlobals.Special_Image = mylist.get(position).get("specials_image");
					it.putExtra("title", mylist.get(position).get("specials_title"));
					it.putExtra("content", mylist.get(position).get("specials_description"));
					it.putExtra("unique_code", mylist.get(position).get("unique_code"));
					LibGlobals.Specials_Title = mylist.get(position).get("specials_title");
					LibGlobals.Specials_Desc = mylist.get(position).get("specials_description");
					startActivity(it);
				}
			});

			return rowView;
		}

	}

	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();

			// Order matters. A failed fetch or parse alerts first. A valid but empty array such as
			// "[]" returns true and gives the "There are no" alert. Only a non-empty list gets an
			// adapter.
			if (!result) {
				LibGlobals.showAlertAndGoBack(SpecialsActivity.this, titleStr, "The " + titleStr + " could not be loaded. Please try again later.");
			} else if (mylist.size() == 0) {
				LibGlobals.showAlertAndGoBack(SpecialsActivity.this, titleStr, "There are no " + titleStr + " currently. Please check back later.");
			} else {
				adapter = new SpecialsAdapter(ctx);
				lv.setAdapter(adapter);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(SpecialsActivity.this);
			pd.setMessage("Loading..");
			pd.show();

			// Cleared on the UI thread before doInBackground appends, so a rerun does not
			// duplicate rows.
			mylist.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// The request path ends with the salon id and the module id; for example, salon 5 and
			// module 12 give ".../5/12/".
			String sourceCode = LibServerMethod.getSourceCode("https://specials-api.example/wsspecials/specials_list/" + LibGlobals.getSalonId() + "/" + module_id + "/");
			Log.d("EX", sourceCode + "");
			JSONArray ja;
			try {
				ja = new JSONArray(sourceCode);
				Log.d("EX", ja.length() + "");

				// A missing key in any element throws and returns false, though elements added
				// before it remain in mylist.
				for (int i = 0; i < ja.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject obj = ja.getJSONObject(i);

					map.put("specials_id", obj.getString("specials_id"));
					map.put("specials_title", obj.getString("specials_title"));
					map.put("specials_description", obj.getString("specials_description"));
					map.put("specials_image", obj.getString("specials_image"));
					map.put("unique_code", obj.getString("unique_code"));

					mylist.add(map);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

	}
}
