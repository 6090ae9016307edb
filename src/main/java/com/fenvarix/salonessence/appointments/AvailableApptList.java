/*
 * Lists last-minute appointments held in the static availableApt list, which is filled before this
 * screen opens. The adapter reads that list by position for each row. A tap hands the chosen
 * object to AvailableApptDesc through its static field and also passes a multi-line description as
 * the "apptdesc" extra.
 */
package com.fenvarix.salonessence.appointments;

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

public class AvailableApptList extends Activity {

	/**
	 * Read live by the adapter and the click handler, so its contents at each redraw or tap decide
	 * which row maps to which object.
	 */
	public static List<AvailableApptObj> availableApt = new ArrayList<AvailableApptObj>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Last Minute Appts");

		ListView lv = (ListView) findViewById(R.id.androidlist);
		lv.setAdapter(new ApptListAdapter(this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AvailableApptObj obj = availableApt.get(position);
				AvailableApptDesc.obj = obj;
				Intent intent = new Intent(AvailableApptList.this, AvailableApptDesc.class);
				// Blocks are separated by blank lines, e.g. "Service : Cut\n\nAppointment Time :
				// ..." followed by the provider and the notes.
				intent.putExtra("apptdesc", "Service : " + obj.getService()
						+ "\n\nAppointment Time : " + obj.getDate() + " " + obj.getTime()
						+ "\n\nService Provider : " + obj.getWith()
						+ "\n\nNotes : " + obj.getNotes());
				startActivity(intent);
			}
		});
	}

	class ApptListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ApptListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return availableApt.size();
		}

		@Override
		public Object getItem(int position) {
			return availableApt.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field is set again below and no text from an earlier row
			// stays.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.custom_row, null);
			AvailableApptObj obj = availableApt.get(position);
			((TextView) convertView.findViewById(R.id.make)).setText(obj.getService());
			((TextView) convertView.findViewById(R.id.date)).setText(obj.getDate() + " " + obj.getTime());
			((TextView) convertView.findViewById(R.id.desc)).setText("With : " + obj.getWith());
			((TextView) convertView.findViewById(R.id.status)).setText("");
			((View) convertView.findViewById(R.id.addappt).getParent()).setVisibility(View.GONE);
			return convertView;
		}
	}
}
