/*
 * Lists the user's referral rewards and opens a detail screen for one of them. GetReferralsData
 * fetches reward data for the saved slc_id and client_id, turns each reward_details entry into a
 * ReferObj and then refreshes ReferralAdapter. The adapter's rows show the voucher code and the
 * expiry date. Tapping a row's more text hands the chosen ReferObj to RewardInfo through its
 * static obj field before starting that activity.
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

public class MyRewards extends Activity {
	
	ListView referralList;
	ReferralAdapter adapter;
	List<ReferObj> referObjList;
	Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreferrals);
		
		ctx = this;
		
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "My referral rewards");
		
		referObjList = new ArrayList<ReferObj>();
		adapter = new ReferralAdapter(ctx);
		referralList = (ListView) findViewById(R.id.referralsList);
		referralList.setAdapter(adapter);
		
		new GetReferralsData().execute();
	}
	
	class ReferralAdapter extends BaseAdapter{
		
		LayoutInflater li;
		
		TextView voucher, moreText, expDate;
		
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

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			
			view = li.inflate(R.layout.myrewards_cellitem, null);
			
			voucher = (TextView) view.findViewById(R.id.voucher);
			moreText = (TextView) view.findViewById(R.id.more);
			expDate = (TextView) view.findViewById(R.id.expdate);
			
			expDate.setText("Reward Expires on "+referObjList.get(position).getRewardexp());
			voucher.setText(referObjList.get(position).getVoucherCode());
			
			moreText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The object is passed through a static field rather than the intent, so this
					// assignment must come before startActivity.
					RewardInfo.obj = referObjList.get(position);
					startActivity(new Intent(MyRewards.this, RewardInfo.class));
				}
			});
			return view;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

	}
	
	class GetReferralsData extends AsyncTask<Void, String, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			return ServerMethod.getClientRefInfo(ctx, Globals.REFERRAL_REWARDS_SLC_USERS, Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id"));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			pd.dismiss();
			
			referObjList.clear();
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(jsonObj.getBoolean("status")){
					JSONArray jsonArray = jsonObj.getJSONArray("reward_details");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ReferObj referObj = new ReferObj();
						// The arguments follow setReward's order: voucher code, amount, date
						// added, title, description and expiry date. Any missing key aborts the
						// parsing.
						referObj.setReward(obj.getString("voucherCode"), obj.getString("RewardAmount"), obj.getString("dateAdded"), obj.getString("reward_title"), obj.getString("reward_description"), obj.getString("rewardExpiryDate"));
						referObjList.add(referObj);
					}
				}
				
				// Unlike the referrals screen, this check sits outside the status test. A false
				// status therefore also leads here and shows the server's message before going
				// back.
				if(referObjList.size() == 0){
					Globals.showAlertAndGoBack(ctx, "", jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the raw response text itself is shown, and this call does not
				// send the user back.
				Globals.showAlert(ctx, "", result);
			}
			
			adapter.notifyDataSetChanged();
		}
	}
}
