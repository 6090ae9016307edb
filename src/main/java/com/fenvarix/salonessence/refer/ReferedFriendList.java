/*
 * Shows the static referredFriends list in a ListView under a "Referrals" header. onCreate builds
 * a ReferedListAdapter, which reads the shared static list on every getCount and getView call, so
 * whatever the list holds when rows are drawn is what appears. Each row is one text block built
 * from the entry's name, email, redeem flag, added-on date and source. The activity only reads the
 * list, so its contents must be set before the screen is shown.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;

/** Displays the Refered Friends list. **/
public class ReferedFriendList extends Activity {

	Context ct;
	ListView referedList;
	ReferedListAdapter rAdapter;

	/**
	 * Shared by every instance and reachable from other classes; the adapter indexes into it
	 * directly, so its size and order decide the row count and row order.
	 */
	public static ArrayList<ReferObj> referredFriends = new ArrayList<ReferObj>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referedfriend_list);
		ct = this;

		/** setup the header **/
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Referrals");

		/** initialize the controls **/
		referedList = (ListView) findViewById(R.id.referedlist);

		/**
		 * initialize the adapter and set it to the referedfriendlist listview
		 **/
		rAdapter = new ReferedListAdapter(ct);
		referedList.setAdapter(rAdapter);
	}

	/**
	 * this is the adapter used to load and display the refered friends data
	 **/
	class ReferedListAdapter extends BaseAdapter {
		Context ctx;
		LayoutInflater li;

		public ReferedListAdapter(Context c) {
			this.ctx = c;
			li = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Row count follows the live size of the static list, so an empty list shows no rows.
			return referredFriends.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the ReferObj; row content is fetched from
			// referredFriends inside getView instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		TextView txt;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View v = li.inflate(R.layout.refered_friendlist_item, null);

			txt = (TextView) v.findViewById(R.id.refered_itemname);

			// redeemed status.....
			String redeem = "No";
			// Only a redeem value equal to "true", in any letter case, shows "Yes"; every other
			// value shows "No".
			if (referredFriends.get(position).getRedeem()
					.equalsIgnoreCase("true")) {
				redeem = "Yes";
			}

			// redeemed source....
			String source = referredFriends.get(position).getSource();
			// Only the source "mail" (any case) is shown as "email"; other sources appear
			// unchanged.
			if (source.equalsIgnoreCase("mail")) {
				source = "email";
			}

			// For example, a friend named Ann with source "mail" and redeem "TRUE" shows "Redeemed
			// status: Yes" and "Redeemed Source : email" on separate lines.
			String content = "Name : "
					+ referredFriends.get(position).getRefered_name()
					+ "\nEmail : "
					+ referredFriends.get(position)
							.getRefered_email()
					+ "\nRedeemed status: "
					+ redeem
					+ "\nAdded on : "
					+ referredFriends.get(position)
							.getAddedon()
					+ "\nRedeemed Source : " + source;
			txt.setText(content);
			return v;
		}

	}
}
