/*
 * Lists the user's referral rewards. It reads the voucher codes stored on the device, sends them
 * as one JSON array to the server for checking, and turns each voucher the server returns into a
 * ReferObj row. If nothing is stored, or the server returns no vouchers, it shows an alert and
 * leaves the screen. A row's "more info" button hands its ReferObj to ReferMyDetails through that
 * class's static field and then opens it.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferMy extends Activity {

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Backing list shared by the adapter and ValidateRewards; it stays empty until the server
	 * reply is parsed.
	 */
	List<ReferObj> giftCardsList;
	/**
	 * Raw voucher codes from ReferGlobals; these are sent, not shown.
	 */
	List<String> vouchersList;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_my_list);
		context = this;
		vouchersList = ReferGlobals.getGiftcards(this);
		if (vouchersList.size() == 0) {
			Globals.showAlertAndGoBack(this, "Referral Rewards", "No rewards available");
		} else {
			giftCardsList = new ArrayList<ReferObj>();
			adapter = new MyAdapter(context, R.layout.refer_my_cell, giftCardsList);
			listView = (ListView) findViewById(R.id.lv_reviews);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listener);

			String voucherCodes = "";

			// build a JSON array of the stored voucher codes
			for (int i = 0; i < vouchersList.size(); i++) {
				// For codes A and B this builds "\"A\",\"B\",", and the next line removes the
				// trailing comma to give ["A","B"]; this branch runs only when the list is
				// non-empty, so there is always a comma to remove.
				voucherCodes = voucherCodes + "\"" + vouchersList.get(i) + "\",";
			}
			voucherCodes = "[" + voucherCodes.substring(0, voucherCodes.length() - 1) + "]";
			new ValidateRewards().execute(voucherCodes);
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	/**
	 * Passes 0 as the resource id to the superclass, because getView inflates layoutId itself and
	 * never uses the default view creation.
	 */
	public class MyAdapter extends ArrayAdapter<ReferObj> {
		private int layoutId;
		private LayoutInflater inflater;

		public MyAdapter(Context context, int layoutId, List<ReferObj> objects) {
			super(context, 0, objects);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

	

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder h;

			// Inflates and caches the views only for a new row; a recycled row reuses its
			// ViewHolder from the tag.
			if (view == null) {
				view = inflater.inflate(this.layoutId, parent, false);
				h = new ViewHolder();
				h.value = (TextView) view.findViewById(R.id.value);
				h.moreInfo = (Button) view.findViewById(R.id.moreInfo);
				view.setTag(h);
			} else {
				h = (ViewHolder) view.getTag();
			}

			// Set again on every bind so the captured position matches the row the recycled view
			// now shows.
			h.moreInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must be set before the activity starts, because ReferMyDetails reads this
					// field directly in onCreate.
					ReferMyDetails.referObj = giftCardsList.get(position);
					Intent intentDetails = new Intent(context, ReferMyDetails.class);
					startActivity(intentDetails);
				}
			});

			h.value.setText(giftCardsList.get(position).getTitle());

			return view;
		}
	}

	public class ViewHolder {
		public TextView value;
		public Button moreInfo;
	}

	class ValidateRewards extends AsyncTask<String, String, String> {
		ProgressDialog pd;
		/**
		 * Stays null if the request throws, which onPostExecute reports as a connection error.
		 */
		String responseStr = null;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result == null) {
				Globals.showAlert(ReferMy.this, "Error", "Error connecting to the server. Please try again later.");
			} else {

				try {
					JSONObject response = new JSONObject(result);
					boolean status = response.getBoolean("status");
					if (status) {
						JSONArray jArray = response.getJSONArray("vouchers");
						if (jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = jArray.getJSONObject(i);
								ReferObj gObj = new ReferObj(jObj.getString("voucher"), jObj.getString("title"), jObj.getString("desc"));
								// Adding straight to the backing list does not notify the adapter;
								// setting the adapter again makes the ListView read the filled
								// list.
								giftCardsList.add(gObj);
							}
							listView.setAdapter(adapter);
						}else{
							Globals.showAlertAndGoBack(ReferMy.this, "Referral Rewards", "No rewards available");
						}

					} else {
						Globals.showAlert(ReferMy.this, "Error", "Error occured. Please try again later");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ReferMy.this, "Referral Rewards", "Error occured. Please try again later.");
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ReferMy.this);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient client = new DefaultHttpClient();
			HttpPost method = new HttpPost(Globals.URL_REFERAL_CHECK_MULTIPLE_VOUCHERS);

			try {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The JSON array string is sent as a form field named voucher_codes.
				list.add(new BasicNameValuePair("voucher_codes", params[0]));

				method.setEntity(new UrlEncodedFormEntity(list));
				HttpResponse responsePOST = client.execute(method);
				HttpEntity resEntity = responsePOST.getEntity();
				responseStr = EntityUtils.toString(resEntity);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both success and failure, so the client's connections are released
				// either way.
				client.getConnectionManager().shutdown();
			}

			return responseStr;

		}
	}

}
