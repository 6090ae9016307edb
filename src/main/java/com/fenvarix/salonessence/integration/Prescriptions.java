/*
 * Lists prescriptions from the shared static presc_list, showing each one's created date and
 * stylist, and opens the Products screen for the tapped entry. The adapter reads the list on every
 * call, so the list's contents when rows are drawn decide what appears.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Prescriptions main screen
 *
 */
public class Prescriptions extends Activity {
    
    /*
     * Initial data, views and variables
     */	
	ListView mPrescriptions;
	PrescriptionsAdapter adapter;
	Context ctx;
	/**
	 * Static and shared by all instances. The adapter indexes it directly, so positions in the
	 * list view match positions in this list.
	 */
	static List<PrescObj>presc_list=new ArrayList<PrescObj>();

    /*
     * onCreate method
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescriptions);

		Header header = ((Header) findViewById(R.id.header));
		header.setActivityAndTitle(Prescriptions.this, "Prescriptions");
		ctx = this;
		mPrescriptions = (ListView) findViewById(R.id.prescription_listview);
		adapter = new PrescriptionsAdapter(ctx);
		mPrescriptions.setAdapter(adapter);
		mPrescriptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the chosen prescription to Products through its static obj field before
				// starting that screen, so obj is already set when Products opens.
				Products.obj = presc_list.get(position);
				startActivity(new Intent(Prescriptions.this, Products.class));
			}
		});	
	}

    /*
     * Prescriptions Adapter
     */
	class PrescriptionsAdapter extends BaseAdapter {
		LayoutInflater li;
		Context c;
		TextView mDate, mStylist;

		public PrescriptionsAdapter(Context c) {
			this.c = c;
		}

		@Override
		public int getCount() {
			// The row count follows the static list's size at the moment of each call.
			return presc_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the prescription. The click handler reads
			// presc_list directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call without using convertView, then fills date and
			// stylist from the entry at that position.
			li = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.prescriptions_listitem, null);
			mDate = ((TextView)v.findViewById(R.id.date));
			mStylist = ((TextView)v.findViewById(R.id.stylist));
			mDate.setText(presc_list.get(position).getCreated());
			mStylist.setText(presc_list.get(position).getStylist());
			
			return v;
		}
	}

}
