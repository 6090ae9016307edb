/*
 * Fetches the beverage menu from the server in a background task, parses the JSON reply into
 * BevarageObj items and shows them in a list. bevaragesList belongs to the activity. GetBevarages
 * fills it on the UI thread, the adapter reads it directly, and notifyDataSetChanged is called
 * after each parse. Each row's order button starts an OrderBeverage task, which sends the salon
 * id, the row's beverage id and two stored preferences, then reports the server's message.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BevarageList extends Activity {
	Context ctx;
	List<BevarageObj> bevaragesList;
	ListView bevaragesListView;
	BevarageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beavrage_list);
		ctx = this;
		Header header = ((Header) findViewById(R.id.header));
		header.setActivityAndTitle(this, "Menu Beverages");
		
		bevaragesListView = (ListView) findViewById(R.id.bevarages);
		bevaragesList = new ArrayList<BevarageObj>();
		
		adapter = new BevarageAdapter();

		bevaragesListView.setAdapter(adapter);
		
		new GetBevarages().execute();
	}

	/**
	 * Works straight from bevaragesList rather than holding its own copy; getItem returns the
	 * position, not the beverage object.
	 */
	class BevarageAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return bevaragesList.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A row layout is inflated only when there is no recycled view to reuse; its child
			// views are cached in a ViewHolder tag so later binds skip the findViewById lookups.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.bevarages_listitem, parent, false);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.bevarage_title);
				holder.desc = (TextView) convertView.findViewById(R.id.bevarage_desc);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.order = (Button) convertView.findViewById(R.id.order_btn);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(bevaragesList.get(position).getBeverage_name());
			holder.desc.setText(bevaragesList.get(position).getDescription());
			
			// Picasso loads the image URL asynchronously and shows the loading icon until it
			// arrives, also retargeting a recycled ImageView to the new row.
			Picasso.with(ctx).load(bevaragesList.get(position).getImage()).placeholder(R.drawable.loading_icon).into(holder.icon);
			
			// The listener is replaced on every bind, so a recycled button orders the beverage at
			// the position it currently shows.
			holder.order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					new OrderBeverage(bevaragesList.get(position).getBeverage_id()).execute();
				}
			});
			return convertView;

		}
	}

	class ViewHolder {
		TextView title, desc;
		ImageView icon;
		Button order;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, which makes it safe for them to touch
	 * the dialog, the list and the adapter; only the download runs off it.
	 */
	class GetBevarages extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			pd.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode(Globals.BEVARAGES);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Clearing before parsing keeps a repeated load from duplicating rows.
			bevaragesList.clear();
			try {
				JSONObject jo = new JSONObject(result);
				// A false status shows the server's message and leaves the screen instead of
				// showing an empty menu.
				boolean status = jo.getBoolean("status");
				
				if (status) {
					
					JSONArray arr = jo.getJSONArray("beverages");
					
					// A missing key throws JSONException partway through, and rows added before it
					// stay in the list.
					for (int i = 0; i<arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						BevarageObj obj = new BevarageObj();
						
						obj.setBeverage_id(o.getString("beverage_id"));
						obj.setBeverage_name(o.getString("beverage_name"));
						obj.setDescription(o.getString("description"));
						obj.setBeverage_price(o.getString("beverage_price"));
						obj.setImage(o.getString("image"));
						
						bevaragesList.add(obj);
					}
					
				} else {
					Globals.showAlertAndGoBack(ctx, "", jo.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlertAndGoBack(ctx, "", "Please try later");
			}
			// Runs after both the success and error paths, so the list shows whatever was parsed.
			adapter.notifyDataSetChanged();
		}
	}
	
	class OrderBeverage extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		String beverageId;
		
		public OrderBeverage(String beverageId) {
			this.beverageId = beverageId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			// Not cancelable, so the user cannot start another order until the reply arrives.
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// SALON_ID is turned into a string by concatenating it with "". The client and slc ids
			// come from stored preferences.
			return ServerMethod.orderBeverage(Globals.ORDER_BEVERAGE, "" + Globals.SALON_ID, beverageId, Globals.loadPreferences(ctx, "client_id"), Globals.loadPreferences(ctx, "slc_id"));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			try {
				JSONObject jo = new JSONObject(result);
				boolean status = jo.getBoolean("status");
				// A successful order closes the screen after the alert, while a refused order
				// keeps it open so another beverage can be chosen.
				if (status) {
					Globals.showAlertAndGoBack(ctx, "", jo.getString("message"));
				} else {
					Globals.showAlert(ctx, "", jo.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(ctx, "", "Please try later");
			}
		}
	}
}
