/*
 * Shows one prescription's recommended products and lets the user mark them for pickup. The
 * prescription comes from the static field obj, which must be set before this screen starts. The
 * getPrescProducts task loads the products off the UI thread and replaces the contents of the
 * shared static product_list. ProductsAdapter draws one row per list entry, showing a pick button
 * or a ticked checkbox. Picking one or all products hands a product to ProdPickup through its
 * static prod_obj and opens that screen with request code 1, and a RESULT_OK there redraws the
 * rows.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Products extends Activity {

	Context ctx;
	ListView mProducts;
	TextView mDate, mServiceProvider;
	EditText mNotes;
	Button mPickAllProds;
	ImageView mProdHelp;
	LinearLayout mBack;
	/**
	 * Prescription whose date, stylist, note, id and slc_id are shown and sent on; onCreate reads
	 * it at once, so it must be assigned before this activity launches.
	 */
	static PrescObj obj;
	TextView mTitle;
	ImageView mRefersh;
	/**
	 * Shared by the loader, the adapter and both pick handlers; rows and pick buttons address
	 * products by their index in this list.
	 */
	static List<PrescObj> product_list = new ArrayList<PrescObj>();
	ProductsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescription_products);
		ctx = this;
		
		mProducts = (ListView) findViewById(R.id.prods_listview);
		
		adapter = new ProductsAdapter(ctx);
		mProducts.setAdapter(adapter);
		
		mDate = (TextView) findViewById(R.id.date);
		mServiceProvider = (TextView) findViewById(R.id.service_provider);
		mNotes = (EditText) findViewById(R.id.presc_details);
		mProdHelp = (ImageView) findViewById(R.id.prod_help);
		mPickAllProds = (Button) findViewById(R.id.pick_all);
		mDate.setText("Date: " + obj.getCreated());
		mServiceProvider.setText("Service Provider: " + obj.getStylist());
		mNotes.setText(obj.getNote());
		mBack = (LinearLayout) findViewById(R.id.abt_back);
		mTitle = (TextView) findViewById(R.id.title);
		mRefersh = (ImageView) findViewById(R.id.refresh);

		mTitle.setText("Prescription Details");
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRefersh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh reruns the fetch for the same prescription id, replacing the list and
				// redrawing the rows.
				new getPrescProducts(obj.getId()).execute();
			}
		});
		mProdHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Globals.showAlert(ctx, "Help", "Please click the Pick up button if you would like to pickup the recommended products the next time you visit the Salon/Spa");
			}
		});
		
		mPickAllProds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any product whose is_ordered is "0" counts as unpicked; for flags "1","0","1"
				// the scan stops at index 1 and opens pickup, while all non-"0" flags show the
				// already-picked alert instead.
				boolean isUnpickedFound = false;
				for(int i=0; i< product_list.size(); i++) {
					if(product_list.get(i).getIs_ordered().equals("0")) {
						isUnpickedFound = true;
						break;
					}
				}
				if(isUnpickedFound) {
					// The first product is passed whatever index was unpicked; is_allprod true
					// marks the request as covering every product, and request code 1 routes the
					// return to onActivityResult.
					ProdPickup.prod_obj = product_list.get(0);
					Intent out = new Intent(Products.this, ProdPickup.class);
			  		out.putExtra("slc_id", obj.getSlc_id());
			  		out.putExtra("is_allprod", true);
			  		startActivityForResult(out, 1);
				} else {
					Globals.showAlert(ctx, "Products", "You're already Picked all products");
				}
			}
		});
		
		new getPrescProducts(obj.getId()).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK redraws, and nothing is reloaded, so rows show
		// product_list as it currently stands.
		if (requestCode == 1) 
			if (resultCode == Activity.RESULT_OK) {
				adapter.notifyDataSetChanged();
			}
	}
	
	/**
	 * Button visibility follows the first product only: an empty list or a first flag of "0" hides
	 * it, and any other first flag shows it.
	 */
	void setPickAll() {
		if(product_list.size() == 0) 
			mPickAllProds.setVisibility(View.INVISIBLE);
		if(product_list.size() > 0) {
			if(product_list.get(0).getIs_ordered().equals("0")) {
				mPickAllProds.setVisibility(View.INVISIBLE);
			} else {
				mPickAllProds.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Background fetch for one prescription id; it returns 0 when the products array was parsed
	 * and 1 for a false status or malformed JSON.
	 */
	class getPrescProducts extends AsyncTask<Void, Integer, Integer> {
		String presc_id;
		ProgressDialog pd;
		List<PrescObj> list = new ArrayList<PrescObj>();

		public getPrescProducts(String id) {
			this.presc_id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Products.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String strUrl = Globals.INTEGRATION_PRESC_PRODS + presc_id;
			String result = ServerMethod.getSourceCode(strUrl);
			Log.v("srinu", "presc prods res url:" + strUrl);
			try {
				JSONObject obj = new JSONObject(result);
				// Each product needs all eight string keys; a missing one throws JSONException,
				// ending the loop with result 1 while the items parsed so far stay in list.
				if (obj.getBoolean("status")) {
					JSONArray array = obj.getJSONArray("products");
					for(int i=0; i<array.length(); i++) {
						PrescObj object = new PrescObj();
						JSONObject itemObj = array.getJSONObject(i);
						object.setPresc_product_id(itemObj.getString("prescription_product_id"));
						object.setStaff_product_id(itemObj.getString("staff_product_id"));
						object.setPrescription_id(itemObj.getString("prescription_id"));
						object.setCreated_on(itemObj.getString("created_on"));
						object.setProduct_name(itemObj.getString("product_name"));
						object.setProduct_description(itemObj.getString("product_description"));
						object.setIs_ordered(itemObj.getString("is_ordered"));
						object.setIs_delivered(itemObj.getString("is_delivered"));
						list.add(object);
					}
					return 0;
				}else
					return 1;
			} catch (JSONException e) {
				e.printStackTrace();
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pd.cancel();
			// The list is replaced even on failure, so an error leaves it empty or holding only
			// the items parsed before the fault.
			product_list.clear();
			product_list.addAll(list);
			if (result == 1)
				Globals.showAlert(ctx, "Products", "Error occured. Please try again later");
			Products.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
			
		}
	}
	
	/**
	 * Renders product_list rows; getItem and getItemId both return the position itself, not the
	 * product.
	 */
	class ProductsAdapter extends BaseAdapter {
		TextView mProd_name;
		CheckBox mPicked;
		Button mPick;
		Context c;
		LayoutInflater li;
		
		public ProductsAdapter(Context c) {
			this.c = c;
		}
		
		@Override
		public int getCount() {
			return product_list.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup parent) {
			li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.presc_proditem, null);
			mProd_name = (TextView) view.findViewById(R.id.prod_name);
			mPick = (Button) view.findViewById(R.id.pick);
			mPicked = (CheckBox) view.findViewById(R.id.picked);
			mProd_name.setText(product_list.get(position).getProduct_name());
			// A flag of "0" shows the pick button and hides the checkbox; any other value shows
			// the checkbox instead.
			if(product_list.get(position).getIs_ordered().equals("0")) {
				mPicked.setVisibility(View.GONE);
				mPick.setVisibility(View.VISIBLE);
			} else {
				mPicked.setVisibility(View.VISIBLE);
				mPick.setVisibility(View.GONE);
			}
			mPick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is final, so each row's button opens pickup for its own product,
					// passed through the static prod_obj with is_allprod false.
					ProdPickup.prod_obj = product_list.get(position);
					Intent out = new Intent(Products.this, ProdPickup.class);
			  		out.putExtra("slc_id", obj.getSlc_id());
			  		out.putExtra("is_allprod", false);
			  		startActivityForResult(out, 1);			 
				}
			});
			return view;
		}
	}
}
