/*
 * Referral hub screen: three buttons open ReferFriend, ReferAdd and ReferMy, and a fourth fetches
 * the people the user has referred. That fetch needs an email address: a non-blank stored
 * "reviewEmail" is used, otherwise a dialog asks for one, checks it with Globals.emailValidate,
 * saves it and then starts getReferedFriends. The task posts the email through
 * ServerMethod.postReferedList and refills the static list ReferedFriendList.referredFriends from
 * the JSON reply. It opens ReferedFriendList only when that list is non-empty; otherwise it shows
 * the server message or a retry error.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferMain extends Activity {
	ImageButton friend,referedlist ;
	ImageButton add;
	ImageButton rewards;
	Context ctx;
	
	/**
	 * The email used by getReferedFriends is set in the click handler or in the dialog before the
	 * task starts, and is read on the background thread.
	 */
	String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ctx=this;
		setContentView(R.layout.refer_main);
		((Header)findViewById(R.id.header)).setActivityAndTitle(this, "REFERRAL");
		this.friend = (ImageButton)findViewById(R.id.refer_friend);
		this.add = (ImageButton)findViewById(R.id.refer_add);
		this.rewards = (ImageButton)findViewById(R.id.refer_rewards);
		
		referedlist = (ImageButton)findViewById(R.id.refer_friendlist);
		
		friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ReferMain.this,ReferFriend.class));
			}
		});
		
		this.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ReferMain.this,ReferAdd.class));
			}
		});
		
		rewards.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ReferMain.this, ReferMy.class));
				
			}
		});
		
		referedlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				email = Globals.loadPreferences(ctx,"reviewEmail");
				// A blank or whitespace-only stored email makes the user enter one.
				if(email.trim().length()>0){
					new getReferedFriends().execute();
				}else{
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		    		
					alert.setTitle("Email Address");
					alert.setMessage("Please enter your email address to get your referrals");

					// Set an EditText view to get user input 
					final EditText input = new EditText(ctx);
					alert.setView(input);

					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();	
					// The dialog is already dismissed here, so an invalid entry only shows a toast
					// and the user has to tap the list button again.
					email = input.getText().toString();
					// The entered text is not trimmed; once emailValidate accepts it, it is saved
					// exactly as typed.
					if(email.length()>0 && Globals.emailValidate(email)){
						dialog.dismiss();
						Globals.savePreferences(ctx, "reviewEmail", email);
						new getReferedFriends().execute();
						}
						else{
							Toast.makeText(ctx,"Please enter valid email address.", Toast.LENGTH_SHORT).show();
						}
						}
						});

						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						}
						});
						alert.show();
				
				}
			}
		});
	}
	 
	/**
	 * Returns null on a JSON error, the server "msg" when status is false or the list is empty,
	 * and the raw response otherwise. onPostExecute tells these cases apart by null and by the
	 * list size.
	 */
	class getReferedFriends extends AsyncTask<Void, Integer, String>{

		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pd = new ProgressDialog(ReferMain.this);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = ServerMethod.postReferedList(Globals.URL_REFERED_FRIEND_LIST, email);
			
			try{
				// The shared list is cleared first, so a failed or empty reply leaves no entries
				// from an earlier fetch, which onPostExecute relies on.
				ReferedFriendList.referredFriends.clear();
				JSONObject jobj = new JSONObject(response);
				boolean status = jobj.getBoolean("status");
				String message = jobj.getString("msg");
				
			if(status){
			// Each entry must have redeemed, added_on, referred_email, referred_name and source. A
			// missing key throws, and the task returns null even if some entries were already
			// added.
			JSONArray referred_persons = jobj.getJSONArray("referred_persons");
			if(referred_persons.length() == 0){
			return message;	
			}
			
			for(int i=0;i<referred_persons.length();i++){
				ReferObj refObj = new ReferObj();
				JSONObject ref = referred_persons.getJSONObject(i);
				String redeemed = ref.getString("redeemed");
				String added_on = ref.getString("added_on");
				String referred_email = ref.getString("referred_email");
				String refered_name = ref.getString("referred_name");
				String source = ref.getString("source");
				
				refObj.setRedeem(redeemed);
				refObj.setAddedon(added_on);
				refObj.setRefered_email(referred_email);
				refObj.setRefered_name(refered_name);
				refObj.setSource(source);
				
				ReferedFriendList.referredFriends.add(refObj);
				
			}
			}else{
			return message;	
			}
			
			
			}catch(JSONException e){
			e.printStackTrace();	
			return null;
			}
			return response;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
		
			super.onPostExecute(result);
			pd.dismiss();
			
			if(result==null){
				Globals.showAlert(ctx, "Error", "Please try again later");
			}else{
				// A false status also leaves the list empty, so the server message is shown with
				// the salon name as its title.
				if(ReferedFriendList.referredFriends.size() == 0){
					Globals.showAlert(ctx, Globals.SALON_NAME, result);
				}else{
	
			// Only a non-empty list opens ReferedFriendList.
			startActivity(new Intent(ReferMain.this, ReferedFriendList.class));
			
				}
			}
		}
	}
}
