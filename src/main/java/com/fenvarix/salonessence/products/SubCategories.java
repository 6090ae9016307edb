/*
 * Shows the subcategories of one product category and opens a product list for the one tapped.
 * onCreate reads the parent path and title from the intent, binds ProdAdapter to the shared
 * catList and starts GetCategories. GetCategories fetches a JSON array in the background and
 * refills catList on the UI thread. The adapter only reads catList, so the task must call
 * notifyDataSetChanged after every refill for the list to redraw.
 */
package com.fenvarix.salonessence.products;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategories extends Activity{
	
	
	Context ctx;
	ListView catListView;
	List<HashMap<String, String>> catList = new ArrayList<HashMap<String, String>>();
	ProdAdapter adapter;
	/**
	 * Path of the parent category, taken from the "id" extra. Both the fetch URL and each child
	 * URL are built from it, so it is set before GetCategories is started.
	 */
	String pathId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_categories);
		
		ctx = this;
		
		Globals.savedActivities.add(this);
		
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, getIntent().getStringExtra("name"));
		
		pathId = getIntent().getStringExtra("id");
		
		catListView = (ListView) findViewById(R.id.listView1);
		adapter = new ProdAdapter(ctx);
		catListView.setAdapter(adapter);
		
		catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SubCategories.this, ProductsList.class);
				// The child path joins the parent and child ids with an underscore: pathId "20"
				// and category_id "27" give path=20_27. position indexes catList directly, which
				// holds because getCount returns the size of catList.
				intent.putExtra("href", "http://salon-shop.example/index.php?route=ws/fetchsubcategory&path="+ pathId+"_"+catList.get(position).get("category_id"));
				startActivity(intent);
			}
		});
		
		new GetCategories().execute();
		
	}
	
	class ProdAdapter extends BaseAdapter{
		
		LayoutInflater li;
		
		TextView item;
		
		public ProdAdapter(Context ctx) {
			li = LayoutInflater.from(ctx);
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position, not the row's map, so row data is always read from catList
			// instead.
			return position;
		}

		@Override
		public int getCount() {
			return catList.size();
		}

		@Override
		public View getView(int position, View vi, ViewGroup parent) {
			// A fresh row is inflated on every call and the passed-in view is ignored, so the
			// shared item field only ever points at the row being built.
			vi = li.inflate(R.layout.special_listitem, null);
			item = (TextView) vi.findViewById(R.id.sp_title);
			item.setText(catList.get(position).get("category_name"));
			return vi;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
	
	class GetCategories extends AsyncTask<Void, String, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode("http://salon-shop.example/index.php?route=ws/fetchsubcategory&path="+pathId);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.v("devlog", "sub categories data: "+result);
			
			pd.dismiss();
			// Cleared first so that a repeat run does not append to old rows. Objects parsed
			// before a JSONException stay in the list, so a bad entry partway through yields a
			// partial list.
			catList.clear();
			try {
				JSONArray jsonArray = new JSONArray(result);
				
				for(int a = 0; a < jsonArray.length(); a++){
					JSONObject jsonObj = jsonArray.getJSONObject(a);
					HashMap<String, String> map = new HashMap<String, String>();
					
					map.put("category_name", jsonObj.getString("name"));
					map.put("category_href", jsonObj.getString("href"));
					map.put("category_id", jsonObj.getString("subcategory_id"));
					
					catList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Reached both for an empty array and for a response that failed to parse before its
			// first entry. In either case the user is told and sent back.
			if(catList.size() == 0){
				Globals.showAlertAndGoBack(ctx, "", "No items found at this time. please check back later");
			}
			
			adapter.notifyDataSetChanged();
		}
	}
}
