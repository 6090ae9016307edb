/*
 * Lists the services of one menu module and can hand a chosen service back to the caller. The
 * title and module_id extras set the header and the request URL. GetServices fetches a JSON array
 * in the background and fills the shared list behind a two-line SimpleAdapter. A tap returns the
 * service name as requested_service; when Globals.fromApptorMenu is set, taps do nothing.
 */
package com.fenvarix.salonessence.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends Activity {
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and the adapter is
	 * then notified; a new list object would leave the adapter showing the old one.
	 */
	List<Map<String, String>> services = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;
	String title;
	int module_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_services);
		title = getIntent().getStringExtra("title");
		module_id = getIntent().getExtras().getInt("module_id");
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, title);
		ListView list = (ListView) findViewById(R.id.menu_list);
		adapter = new SimpleAdapter(this, services, android.R.layout.simple_list_item_2,
				new String[] { "service_name", "service_price" }, new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Globals.fromApptorMenu) {
					setResult(RESULT_OK, new Intent().putExtra("requested_service", services.get(position).get("service_name")));
					finish();
				}
			}
		});
		new GetServices().execute();
	}

	class GetServices extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(Menu.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// With module_id 7, the request goes to URL_MENU_DYN followed by "7/".
			return ServerMethod.getSourceCode(Globals.URL_MENU_DYN + module_id + "/");
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			services.clear();
			try {
				JSONArray rows = new JSONArray(result);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					Map<String, String> service = new HashMap<String, String>();
					service.put("service_name", row.getString("service_name"));
					// A missing price becomes an empty string, while a missing name throws and
					// ends parsing, keeping the rows already added.
					service.put("service_price", row.optString("service_price"));
					services.add(service);
				}
			} catch (JSONException e) {
				Globals.log(this, "services : " + e);
			}
			// An empty list covers both an empty array and a reply that failed before its first
			// row; either way the screen alerts and goes back.
			if (services.isEmpty())
				Globals.showAlertAndGoBack(Menu.this, title, "No services found.");
			else
				adapter.notifyDataSetChanged();
		}
	}
}
