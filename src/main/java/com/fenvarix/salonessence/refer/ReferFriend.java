/*
 * Lets a user get a personal referral link from the server and then either share it through
 * another app or copy it to the clipboard. onCreate fills the name and email fields from the
 * "reviewName" and "reviewEmail" preferences and wires three buttons: one opens a web page in
 * WebviewLoad, and the other two call getReferralLink with type 1 (share) or 2 (copy).
 * getReferralLink checks the input lengths and starts GetRefLink. GetRefLink shows a progress
 * dialog, posts the name and email as a form in the background, and then on the UI thread parses
 * the JSON reply, builds the link and acts on the type.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.webview.WebviewLoad;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriend extends Activity {
	
	EditText name,email;
	Button currentProgram, share,copy;
	Context ctx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_a_friend);
		
		ctx = this;
		
		name = (EditText)findViewById(R.id.et_nickname);
		email = (EditText)findViewById(R.id.et_email_address);
		// These fields are filled from preferences stored under the review keys, and ReferMain
		// also writes "reviewEmail", so an address entered there appears here.
		name.setText(Globals.loadPreferences(ctx,"reviewName"));
		email.setText(Globals.loadPreferences(ctx,"reviewEmail"));
		
		currentProgram = (Button)findViewById(R.id.currentProgram);
		share = (Button)findViewById(R.id.share);
		copy = (Button)findViewById(R.id.copyLink);		
		
		currentProgram.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(ReferFriend.this,WebviewLoad.class);
				i.putExtra("title","Referral Credits");
				i.putExtra("url", Globals.URL_REFERRAL_INFO);
				startActivity(i);
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Type 1 selects the share branch in onPostExecute.
				getReferralLink(1);
				
			}
		});
		
		copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Any type other than 1 takes the copy branch in onPostExecute.
				getReferralLink(2);
				
			}
		});
	}
	
	void getReferralLink(int linkType){
		
		String nameStr = this.name.getText().toString().trim();
		String emailStr =  this.email.getText().toString().trim();
		
		if(nameStr.length()<2)
			Globals.showAlert(ctx, "Error", "Please enter your name");
		else if(emailStr.length()<5)
			Globals.showAlert(ctx, "Error", "Please enter your email address");
		else
			new GetRefLink(nameStr, emailStr,linkType).execute();	
		
		
	}
	
	
	/**
	 * Inputs arrive through the constructor, and execute() is called with no arguments, so params
	 * in doInBackground is empty.
	 */
	private class GetRefLink extends AsyncTask<String, Integer, String>{
		
		
		ProgressDialog pd;
		
		/**
		 * Inside this class, name and email are plain strings that shadow the activity's EditText
		 * fields of the same names.
		 */
		String responseStr=null, name, email;
		int type;
		
		public GetRefLink( String nameStr, String emailStr,int linkType){
			name = nameStr;
			email = emailStr;
			type = linkType;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before any branch so that it goes away on the error paths too.
			pd.cancel();
			
			// doInBackground returns null when building or executing the request, or reading the
			// body, threw.
			if(result==null){
				Globals.showAlert(ReferFriend.this, "Error", "Error connecting to the server. Please try again later.");
				
				return;
			}
				
				JSONObject obj;
				try {
					obj = new JSONObject(result);
				
					// The expected reply is "status" true with an integer "id", or "status" false
					// with a "msg" shown to the user; a missing key throws JSONException and ends
					// in the generic error alert.
					if(obj.getBoolean("status")){
						
						int refID = obj.getInt("id");
						
						String encodedRefID;
						
						// The reference is SALON_ID and the server id joined by a hyphen (if
						// SALON_ID were 7 and id 42, "7-42"). It then goes through base64Encode
						// three times and is URL-encoded so characters such as '=' or '+' survive
						// inside the link.
						encodedRefID =Globals.base64Encode(Globals.SALON_ID+"-"+ refID);
						encodedRefID =Globals.base64Encode(encodedRefID);
						encodedRefID =Globals.base64Encode(encodedRefID);
						encodedRefID = URLEncoder.encode(encodedRefID);
						
						// The encoded reference is appended with no separator, so URL_REFERAL_LINK
						// must already end where the reference belongs.
						final String link = Globals.URL_REFERAL_LINK+encodedRefID;
						
						//Sharing Intent:
						if(type==1){
							
							// An implicit ACTION_SEND intent of type text/plain lets an app that
							// accepts plain text receive the subject and a body that ends with the
							// link.
							Intent share = new Intent();
							share.setAction(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_SUBJECT, name + " referred you to " + Globals.SALON_NAME);
							share.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nYou are referred to " + Globals.SALON_NAME + " by " + name+
									".\n\nClick the link below to get an exciting voucher. Fill your information and click Submit to get the referral code to your email.\n\n" + link);
							share.setType("text/plain");
							startActivity(share);
						}else{//Copying Intent:
							
							// Below Honeycomb only android.text.ClipboardManager is available;
							// from Honeycomb on, a labelled ClipData is set as the primary clip.
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
								
								ClipboardManager clipboard =(android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(link);
							}else{
								android.content.ClipboardManager cp = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Referral Link", link);
								cp.setPrimaryClip(clip);
							}
							Globals.showAlert(ReferFriend.this, "Referral Link", "The link has been copied to the clipboard.");
						}					
						
					}else{
						Globals.showAlert(ReferFriend.this, "Error", obj.getString("msg"));
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					
					// Malformed JSON and missing keys both end here with a generic message.
					Globals.showAlert(ReferFriend.this, "Error", "Error occured. Please try again later.");
				
				
				}
				
		}
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// The dialog is created on the UI thread before the request starts, so that
			// onPostExecute can cancel it.
			pd = new ProgressDialog(ReferFriend.this);
			pd.setMessage("Validating..");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Globals.URL_REFERAL_GET_REFID);
			
			Log.v("devlog", "referal post link: "+Globals.URL_REFERAL_GET_REFID);
			
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("name", name));
				values.add(new BasicNameValuePair("email", email));
				
				// The body is URL-encoded form data with the fields "name" and "email".
				post.setEntity(new UrlEncodedFormEntity(values));
				
				Log.v("devlog","referal params: "+values.toString());
				
				HttpResponse res = client.execute(post);
				responseStr = EntityUtils.toString(res.getEntity());
				
			} catch (Exception e) {
				// Any exception returns null, which onPostExecute reports as a connection error;
				// the HTTP status code is not examined, so any returned body is parsed as a reply.
				e.printStackTrace();
				return null;
			}
			
			return responseStr;
		}
		
	}

}
