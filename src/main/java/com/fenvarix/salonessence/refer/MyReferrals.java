/*
 * Lists the people the user has referred and lets the user send a reminder message for a referral.
 * onCreate reads the referral link and sender name from the intent, binds ReferralAdapter to
 * referObjList and starts GetReferralsData. GetReferralsData requests the data with the saved
 * slc_id and client_id and rebuilds the list from the referral_details array. Each row shows a
 * name, a date and a redeemed flag. Its remind text calls globalRef, which builds a plain-text
 * ACTION_SEND intent from refLink and nameStr.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReferrals extends Activity {
	
	List<ReferObj> referObjList;
	ReferralAdapter adapter;
	/**
	 * Each getView call assigns name, date and redeem again, so these fields hold only the latest
	 * row's views. noteText is the header's right-hand text view.
	 */
	TextView name, date, redeem, noteText;
	Context ctx;
	ListView referralList;
	
	/**
	 * Both come from intent extras and are read only when a reminder is shared.
	 */
	String refLink = "", nameStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreferrals);
		
		ctx = this;
		
		refLink = getIntent().getStringExtra("ref_link");
		nameStr = getIntent().getStringExtra("name");
		
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Referrals");
        
		noteText = header.getRightTextView();
		noteText.setText("Note");
		
		referObjList = new ArrayList<ReferObj>();
		adapter = new ReferralAdapter(ctx);
		referralList = (ListView) findViewById(R.id.referralsList);
		referralList.setAdapter(adapter);
		
		new GetReferralsData().execute();
		
		noteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Globals.showAlert(ctx, "", "You will only see information on your referral once your friend has clicked on your link.");
			}
		});
	}
	
	class ReferralAdapter extends BaseAdapter{
		
		LayoutInflater li;
		
		public ReferralAdapter(Context ctx) {
			li = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return referObjList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		TextView remindText;
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = li.inflate(R.layout.referrals_listitem, null);
			
			name = (TextView) view.findViewById(R.id.name);
			date = (TextView) view.findViewById(R.id.date);
			redeem = (TextView) view.findViewById(R.id.isredeemed);
			remindText = (TextView) view.findViewById(R.id.remind);
			
			name.setText(referObjList.get(position).getRecepient_name());
			date.setText(referObjList.get(position).getDateAdded());
			
			// Only "No" or "false", ignoring case and surrounding spaces, count as not redeemed.
			// For example, " FALSE " shows a red "Redeemed: No", while any other value, such as
			// "yes" or "1", shows a blue "Redeemed: Yes".
			if(referObjList.get(position).getIsRedeemed().trim().equalsIgnoreCase("No") || referObjList.get(position).getIsRedeemed().trim().equalsIgnoreCase("false")){
				redeem.setTextColor(Color.RED);
				redeem.setText("Redeemed: No");
			}
			else{
				redeem.setTextColor(Color.BLUE);
				redeem.setText("Redeemed: Yes");
			}
			
			// Visibility is only ever raised to VISIBLE here. Because each row is freshly
			// inflated, rows without the flag keep whatever visibility the layout gives the view.
			if(referObjList.get(position).isRemindBtn()){
				remindText.setVisibility(View.VISIBLE);
			}
			
			remindText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					globalRef();
				}
			});
			
			return view;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

	}
	
	void globalRef(){
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME+" referral");
		// The link comes first on its own line, followed by a reminder that names the salon and
		// the sender from nameStr.
		i.putExtra(Intent.EXTRA_TEXT,  refLink+"\nThis is a reminder that you are referred to "+Globals.SALON_NAME+" by "+nameStr+".\nFill your information and click Submit to get the referral code to your email.");
		i.setType("text/plain");
		startActivity(i);
	}
	
	class GetReferralsData extends AsyncTask<Void, String, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			return ServerMethod.getClientRefInfo(ctx, Globals.REFERRALS_SLC_USERS, Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id"));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			pd.dismiss();
			referObjList.clear();
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				// When status is false, the list stays empty and no alert is shown. The empty-list
				// alert below is reached only when status is true and there are no entries.
				if(jsonObj.getBoolean("status")){
					JSONArray jsonArray = jsonObj.getJSONArray("referral_details");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ReferObj referObj = new ReferObj();
						referObj.setReferral(obj.getBoolean("isRemindButton"), obj.getString("recepient_name"), obj.getString("recepient_email"), obj.getString("dateAdded"), "", obj.getString("isRedeemed"));
						referObjList.add(referObj);
					}
					
					if(referObjList.size() == 0){
						Globals.showAlertAndGoBack(ctx, "", jsonObj.getString("message"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed response or a missing key sends the user back with a generic
				// message. Entries parsed before the failure still reach the adapter through the
				// notify call below.
				Globals.showAlertAndGoBack(ctx, "", "Some thing went wrong. Please try again later");
			}
			
			adapter.notifyDataSetChanged();
		}
	}

}
