/*
 * Runs a "refer a friend" screen: when created it fetches the signed-in client's referral data in
 * the background, shows the title, description and totals, and keeps the referral id, name, email
 * and terms in fields. Each share button then builds a personal referral link tagged with a
 * one-letter channel code and hands it to email, SMS, Facebook, Twitter or any app through Android
 * intents. Sharing is refused until the background load has set refId. A second background task
 * posts the referrer's email, refills the static list in ReferedFriendList, and then either opens
 * that screen or shows the server's message.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.webview.WebviewLoad;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferMain2 extends Activity implements View.OnClickListener {
	TextView  totalRef, totalAmount;
	int totalRefCount, totalRefAmount;
	/**
	 * All strings start empty, not null, so the length checks and string joins work before the
	 * server replies; refId stays empty unless ClientReferInfo finishes parsing.
	 */
	String name = "", refId = "", terms = "", refTitleStr = "", refAmountStr = "", rewardAmountStr = "", refDescStr = "", rewardTitleStr = "", rewardDescStr = "";
	EditText refText;
	TextView  refTitle;
	Context ctx;
	
	/**
	 * Starts as the stored "integrationMail" preference and is replaced by the referrer email from
	 * the server; getReferedFriends posts whichever value is current.
	 */
	String email;
	
	/**
	 * Last share channel chosen in onClick: 0 email, 1 SMS, 2 Facebook, 3 Twitter, 4 any app.
	 */
	int type = 0;
	
	ImageButton referedlist, rewards, friend ,add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.refer_a_friend_new);

		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Refer A Friend");

		refText = (EditText) findViewById(R.id.reftext);
		refTitle = (TextView) findViewById(R.id.reftitle);
		totalRef = (TextView) findViewById(R.id.totalReferrals);
		totalAmount = (TextView) findViewById(R.id.totalAmount);
		email = Globals.loadPreferences(ctx, "integrationMail");
		// Started only after every view is bound, because onPostExecute writes straight into
		// refTitle, refText, totalRef and totalAmount.
		new ClientReferInfo().execute();
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.moreinfo:
			
			Intent intent = new Intent(ReferMain2.this, WebviewLoad.class);
			intent.putExtra("title", "Referral Credits");
			intent.putExtra("url", Globals.URL_REFERRAL_INFO);
			startActivity(intent);
			
			break;
		case R.id.terms:
			// terms is still empty until the load succeeds, so an early tap shows an alert with no
			// body.
			Globals.showAlert(ctx, "Terms & Conditions", terms);
			break;

		case R.id.ref1:// email
			type = 0;
			// Every share case uses the same gate: an empty refId means the referrer info has not
			// loaded, and a link built now would carry no id.
			if (refId.length() > 0) {
				emailRef();
			} else {
				Globals.showAlert(ctx, "", "Please try again later");
			}
			break;
		case R.id.ref2:// sms
			type = 1;
			if (refId.length() > 0) {
				smsRef();
			} else {
				Globals.showAlert(ctx, "", "Please try again later");
			}
			break;
		case R.id.ref3:// facebook
			type = 2;
			if (refId.length() > 0) {
				fbRef();
			} else {
				Globals.showAlert(ctx, "", "Please try again later");
			}

			break;
		case R.id.ref4:// twitter
			type = 3;
			if (refId.length() > 0) {
				twitterRef();
			} else {
				Globals.showAlert(ctx, "", "Please try again later");
			}
			break;
		case R.id.ref5:// any app
			type = 4;
			if (refId.length() > 0) {
				globalRef();
			} else {
				Globals.showAlert(ctx, "", "Please try again later");
			}
			break;

		case R.id.referralrewards:
			startActivity(new Intent(ReferMain2.this, MyRewards.class));
			break;
		case R.id.referralsusent:
			Intent intent1 = new Intent(ReferMain2.this, MyReferrals.class);
			// The referrals screen gets the link tagged "o", the same tag that globalRef uses.
			intent1.putExtra("ref_link", genrefLink("o"));
			intent1.putExtra("name", name);
			startActivity(intent1);
			break;
		}

	}

	/**
	 * Among text/plain ACTION_SEND handlers it looks for a package starting with
	 * com.twitter.android and targets that activity directly. If there is none, it opens the web
	 * tweet page with the message as the URL-encoded text parameter, and it shows a toast.
	 */
	void twitterRef() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("t"));
		intent.setType("text/plain");

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean found = false;
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).startsWith("com.twitter.android")) {
				intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
				found = true;
				break;
			}
		}

		if (found) {
			startActivity(intent);
		} else {
			Intent i = new Intent();
			i.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("t"));
			i.setAction(Intent.ACTION_VIEW);
			// The one-argument URLEncoder.encode uses the platform default charset.
			i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(getAppendRefLinkStr("t"))));
			startActivity(i);
			Toast.makeText(this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Unlike the other channels, it shares only the bare link tagged "f" and no message text. With
	 * no com.facebook package installed, it opens the web sharer page with the link as its u
	 * parameter instead.
	 */
	void fbRef() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_TEXT, genrefLink("f"));

		boolean facebookAppFound = false;

		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(sharingIntent, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
				sharingIntent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}

		if (!facebookAppFound) {
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + genrefLink("f");
			sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

		}

		startActivity(sharingIntent);

	}

	/**
	 * Untargeted ACTION_SEND, so the system lets the user choose any app that accepts plain text.
	 */
	void globalRef() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME + " referral");
		sendIntent.putExtra(Intent.EXTRA_TEXT, getAppendRefLinkStr("o"));
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * The message/rfc822 type and the chooser narrow the targets to email clients; the recipient
	 * array holds one empty string, so the user types the address.
	 */
	void emailRef() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Globals.SALON_NAME + " referral");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getAppendRefLinkStr("m"));
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
	}

	void smsRef() {
		// An "sms:" URI with no number opens the messaging app with no recipient; the body goes in
		// the sms_body extra.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		sendIntent.putExtra("sms_body", getAppendRefLinkStr("s"));
		startActivity(sendIntent);
	}

	/**
	 * Joins SALON_ID, refId and the channel tag with dashes, for example refId "42" and tag "s"
	 * give "<SALON_ID>-42-s". It then passes the result through Globals.base64Encode three times,
	 * URL-encodes it so it is safe as a path segment, and appends it to the fixed referral
	 * endpoint.
	 */
	String genrefLink(String str) {
		String ref = Globals.SALON_ID + "-" + refId + "-" + str;
		ref = Globals.base64Encode(ref);
		ref = Globals.base64Encode(ref);
		ref = Globals.base64Encode(ref);
		try {
			ref = URLEncoder.encode(ref);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "https://saloncloudsplus.com/getData/referral2_voucherCode/" + ref;
	}

	String getAppendRefLinkStr(String str) {
		// name is parsed before refId in ClientReferInfo, so any share that passes the refId gate
		// has a loaded name here.
		return "Hi,\n" + genrefLink(str) + "\nYou are referred to " + Globals.SALON_NAME + " by " + name + ".\nFill your information and click Submit to get the referral code to your email.";
	}


	
	/**
	 * Its result string means different things: the server msg when status is false or the list is
	 * empty, and otherwise the raw response. onPostExecute tells these apart by whether
	 * ReferedFriendList.referredFriends ended up empty.
	 */
	class getReferedFriends extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ReferMain2.this);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = ServerMethod.postReferedList(Globals.URL_REFERED_FRIEND_LIST, email);
			try {
				// Cleared before parsing, so a failed or empty reply leaves the shared list empty
				// and no stale entries from an earlier call remain.
				ReferedFriendList.referredFriends.clear();
				JSONObject json = new JSONObject(result);
				boolean status = json.getBoolean("status");
				String msg = json.getString("msg");
				if (status) {

					JSONArray arr = json.getJSONArray("referred_persons");
					if (arr.length() == 0) {
						return msg;
					}
					for (int i = 0; i < arr.length(); i++) {
						ReferObj reObj = new ReferObj();
						JSONObject obj = arr.getJSONObject(i);
						String redeemed = obj.getString("redeemed");
						String added_on = obj.getString("added_on");
						String refered_email = obj.getString("referred_email");
						String refered_name = obj.getString("referred_name");
						String source = obj.getString("source");
						
						reObj.setRedeem(redeemed);
						reObj.setAddedon(added_on);
						reObj.setRefered_email(refered_email);
						reObj.setRefered_name(refered_name);
						reObj.setSource(source);
						
						ReferedFriendList.referredFriends.add(reObj);

					}

				} else {
					return msg;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On a JSON error the list is empty, so onPostExecute shows this raw response text as
			// an alert.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result == null) {
				Globals.showAlert(ctx, "Error", "Please try again later");
			} else {
				if(ReferedFriendList.referredFriends.size() == 0){
					Globals.showAlert(ctx, Globals.SALON_NAME, result);
				}else{
					startActivity(new Intent(ReferMain2.this, ReferedFriendList.class));
				}
			}
		}

	}

	/**
	 * The dialog cannot be cancelled, which keeps the user on the screen until refId and the other
	 * fields are set or the screen is closed on failure.
	 */
	class ClientReferInfo extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ReferMain2.this.ctx);
			pd.setMessage("Please wait....");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The lookup uses the stored "slc_id" and "client_id" preferences.
			return ServerMethod.getClientRefInfo(ctx, Globals.REFERRAR_ADD, Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id"));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			try {
				JSONObject mainobject = new JSONObject(result);
				boolean status = mainobject.getBoolean("status");
				if (status) {
					JSONObject detailsObj = mainobject.getJSONObject("referrer_details");
					JSONObject settingsObj = mainobject.getJSONObject("referral_settings");
					refTitleStr = settingsObj.getString("referrals_title");
					refDescStr = settingsObj.getString("referrals_description");
					rewardDescStr = settingsObj.getString("reward_description");
					terms = settingsObj.getString("terms_conditions");
					email = detailsObj.getString("email");
					name = detailsObj.getString("name");
					
					
					refTitle.setText(Html.fromHtml(refTitleStr));
					refText.setText(Html.fromHtml(rewardDescStr + "<br>" + refDescStr));
					
					
				
					totalRef.setText(mainobject.getString("total_referrals_count"));
					// The server amount is shown as given, with a "$" prefix.
					totalAmount.setText("$" + mainobject.getString("rewards_total_amount"));
					
					// Set last, so if any earlier field is missing, the JSONException skips this
					// line, refId stays empty, and every share button keeps refusing.
					refId = mainobject.getInt("id") + "";

				} else {
					// A false status closes the screen after the server's message; a parse failure
					// does the same with a generic message.
					Globals.showAlertAndGoBack(ctx, "", mainobject.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlertAndGoBack(ctx, "", "Some thing went wrong. Please try again later");
			}

		}
	}

}
