/*
 * Signs a salon customer in by email, Facebook, Google+ or Twitter and sends the result to the
 * salon server. Each route fills its own identifier (stored email and password, facebookId,
 * google_email or twitter_name) and sets type to 1, 2, 3 or 4. It then either runs
 * DownloadAppointments, which posts all identifiers to ServerMethod.IrisLogin, or opens
 * Registration for a result that reruns the same login. Facebook state flows through uiHelper and
 * the LoginButton callback, Google through the GoogleApiClient callbacks and onActivityResult, and
 * Twitter through mTwLoginDialogListener. A successful login finishes every activity in
 * Globals.savedActivities and opens a screen picked by Globals.LOGIN_TYPE.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.bookonline.BookOnline;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.imagegallery.ImageLoader;
import com.fenvarix.salonessence.products.GuestDetails;
import com.fenvarix.salonessence.refer.ReferMain2;
import com.fenvarix.salonessence.twitter.TwitterApp;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLogin extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	RelativeLayout registerLayout;
	TextView forgotPwd;
	ImageLoader imageLoader;
	 Context ctx;
	 private LoginButton loginButton;
		private GraphUser user;
		String google_email = "";
		private UiLifecycleHelper uiHelper;
	    /**
	     * Key under which pendingAction is read back by name from the saved state in onCreate.
	     */
	    private final String PENDING_ACTION_BUNDLE_KEY = "com.fenvarix.salonessence.integration:PendingAction";
	    private PendingAction pendingAction = PendingAction.NONE;
	    private enum PendingAction {
	        NONE,
	        POST_PHOTO,
	        POST_STATUS_UPDATE
	    }
	    /**
	     * Social identifiers sent together to IrisLogin; each starts empty and is filled only by
	     * its own sign-in route.
	     */
	    String facebookId = "", twitter_name = "", gmail ="";
	    String emailStr = "";
	    String passwordStr = "";
	    /**
	     * Request code for the Registration screen; it differs from RC_SIGN_IN so onActivityResult
	     * can tell the two results apart, and any other code is passed to the Facebook helper.
	     */
	    private static final int SOCIAL_CONST = 12345;
	    private static final int RC_SIGN_IN = 0;
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Registered here so a later successful login can finish this screen along with the
	        // rest of the saved stack.
	        Globals.savedActivities.add(CustomLogin.this);
	        // The Facebook helper gets callback, which routes every session change to
	        // onSessionStateChange.
	        uiHelper = new UiLifecycleHelper(this, callback);
	        uiHelper.onCreate(savedInstanceState);
	
	        if (savedInstanceState != null) {
	            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
	            if (name != null) {
	                // valueOf needs an exact constant name; any other stored string throws
	                // IllegalArgumentException.
	                pendingAction = PendingAction.valueOf(name);
	            }
	        }
	        setContentView(R.layout.social_login);
	        ctx = this;
	        Header h = (Header) findViewById(R.id.header);
			h.setActivityAndTitle(this, "Login");
			registerLayout = (RelativeLayout) findViewById(R.id.register);
			forgotPwd = (TextView) findViewById(R.id.forgot_text);
			registerLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CustomLogin.this, Login.class);
					startActivity(i);
				}
			});
			forgotPwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomLogin.this.passwordDialog();					
				}
			});
			loginButton = (LoginButton) findViewById(R.id.fb_sign_in);
			// The button's own icon, padding and text are cleared so only the login_fb background
			// shows.
			loginButton.setBackgroundResource(R.drawable.login_fb);
			loginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			loginButton.setCompoundDrawablePadding(0);
			loginButton.setPadding(0, 0, 0, 0);
			loginButton.setText("");
			// When Facebook returns the profile, type 2 marks the Facebook route, and updateUI
			// reads the id and starts the login.
			loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
		        @Override
		        public void onUserInfoFetched(GraphUser user) {
		        		CustomLogin.this.type = 2;
			            CustomLogin.this.user = user;
			            updateUI();
		        }
		    });
			// Connect to Google Plus
			// Initializing google plus api client
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(Plus.API, null)
					.addScope(Plus.SCOPE_PLUS_LOGIN).build();
			// Connecting at start lets onConnectionFailed store a resolvable result before the
			// Google button is tapped. If the account is already signed in, onConnected fills
			// google_email instead, and because type is still 1 no login starts then.
			mGoogleApiClient.connect();			
		}
		
		/**
		 * Asks for an email in a dialog. A trimmed non-empty value starts getForgotPwd, a blank
		 * one only shows a toast, and the dialog closes in both cases.
		 */
		private void passwordDialog(){
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 final EditText input = new EditText(CustomLogin.this);
			  
			        builder.setTitle("Please enter the email");	
			        builder.setView(input);
			         
			        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			            public void onClick(DialogInterface dialog, int which) { 
			            	String email = input.getText().toString().trim();
			            	if(email.length() > 0){
			            		new getForgotPwd(email).execute();
			            	}else{
			            		Toast.makeText(ctx, "Please enter the email", Toast.LENGTH_SHORT).show();
			            	}			               
			               dialog.dismiss(); 
			            } 
			        }); 
			        
			        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss(); 
			            } }); 
			        builder.show();
		}
		/**
		 * Sends the email to the forgot-password endpoint off the main thread while a progress
		 * dialog shows.
		 */
		class getForgotPwd extends AsyncTask<Void, Integer, String>{
			
			ProgressDialog pd;
			String user_mail;
			public getForgotPwd(String email) {
				user_mail = email;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(CustomLogin.this);
				pd.setMessage("Loading..");
				pd.show();	
			}
			
			@Override
			protected String doInBackground(Void... params) {
				
				return ServerMethod.getPassword(ctx, Globals.INTEGRATION_USERLOGIN_FORGOT_PWD,user_mail);
			}
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				pd.cancel();
				// A reply without a boolean "status" throws JSONException and ends in the generic
				// error alert; with status false the server's "message" text is shown as is.
				try {
					JSONObject jObject = new JSONObject(s);
					boolean success = jObject.getBoolean("status");
					if (success) {
						Globals.showAlert(ctx, Globals.SALON_NAME,"Please check your mail for password");
					} else {
						String msg = jObject.getString("message");
						Globals.showAlert(ctx, Globals.SALON_NAME,msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ctx, Globals.SALON_NAME, "Error occured. Please try again later");
				}
			}
		}
		/**
		 * Opens Registration with blank email and password plus the social ids; a RESULT_OK from
		 * it reruns the login in onActivityResult.
		 */
		void registration(){
			Intent i = new Intent(CustomLogin.this, Registration.class);
			i.putExtra("email", "");
			i.putExtra("password", "");
			i.putExtra("fbid", facebookId);
			i.putExtra("gmail", google_email);
			i.putExtra("twitter", twitter_name);
			i.putExtra("type", type);
			startActivityForResult(i, SOCIAL_CONST);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Email route: stored credentials log in directly, and if either is empty the manual
			// Login screen opens instead.
			case R.id.email:
				type = 1;
				emailStr = Globals.loadPreferences(ctx, "integrationMail");
				passwordStr = Globals.loadPreferences(ctx, "integrationPwd");
				if(emailStr.length() > 0 && passwordStr.length() > 0){
					new DownloadAppointments().execute();
				}else{
					Intent mI = new Intent(CustomLogin.this, Login.class);
					startActivity(mI);
				}				
				break;
			case R.id.google:
				type = 3;
				 mSignInClicked = true;
				// An email already known from onConnected skips the sign-in flow. Otherwise
				// signInWithGplus resolves the stored connection error, and the login follows
				// later from getProfileInformation.
				if(google_email.length() > 0){
					if(isLogin){
						new DownloadAppointments().execute();
					}else{
						registration();
					}					
				}else{
					initGooglePlus();
				}
				break;
			case R.id.twitter:
				type = 4;
				// The listener is set before authorize so its onComplete receives the Twitter
				// name.
				mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
				mTwitter.setListener(mTwLoginDialogListener);
				mTwitter.authorize();
				break;

			default:
				break;
			}
		}
		
		/**
		 * Sends type and all collected identifiers to IrisLogin. On success it leaves for the next
		 * screen, and on a not-found reply it offers registration.
		 */
		public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
			ProgressDialog pd;
			String txt;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(CustomLogin.this);
				pd.setMessage("Loading..");
				pd.show();	
			}
			
			@Override
			protected String doInBackground(Void... params) {
				ServerMethod s = new ServerMethod();
				return s.IrisLogin(type,emailStr,passwordStr,facebookId,google_email,twitter_name);
			}
			@Override			
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				pd.cancel();	
				try {
					// The Facebook session is closed and its token cleared after each attempt,
					// whatever the reply, so a later Facebook tap starts a fresh sign-in; errors
					// here are only logged.
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						session.closeAndClearTokenInformation();	
					}
					loginButton.setReadPermissions(Arrays.asList("basic_info"));			
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty reply is treated as no connection; a reply lacking the text "status"
				// shows nothing at all.
				if(s.equals("")){
					Globals.showAlert(ctx,"","Cannot connect to the server. Please try again later.");
				}else{
					if(s.contains("status")){
						try {
							JSONObject jo = new JSONObject(s);
							boolean success = jo.getBoolean("status");
							if(success){		
								// The client ids go both to the ConfirmAppts statics and to
								// preferences.
								ConfirmAppts.clientId = jo.getInt("clientid");
								ConfirmAppts.client_slcid = jo.getString("slc_id");
								Globals.savePreferences(ctx, "slc_id", jo.getString("slc_id"));
								Globals.savePreferences(ctx, "client_id", jo.getString("clientid"));
								 String appt_type = jo.getString("appt_type");
                                 // "mill" or "biz", in any letter case, sets isMillorBiz; any
                                 // other value clears it.
                                 if(appt_type.equalsIgnoreCase("mill") || appt_type.equalsIgnoreCase("biz")){
                                	 ConfirmAppts.isMillorBiz = true;
                                 }else{
                                	 ConfirmAppts.isMillorBiz = false; 
                                 }
                                 try {
										// The list includes this activity, which onCreate added.
										// finish only schedules the close, so startActivity below
										// still runs from here.
										for(Activity a: Globals.savedActivities){
											a.finish();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent in = null;
									// Destination by Globals.LOGIN_TYPE: 2 opens ReferMain2, 3
									// BookOnline, 4 and 5 GuestDetails, and 1 or any other value
									// ConfirmAppts.
									if(Globals.LOGIN_TYPE == 1){
										in = new Intent(CustomLogin.this, ConfirmAppts.class);									
									}else if(Globals.LOGIN_TYPE == 2){
										in = new Intent(CustomLogin.this, ReferMain2.class);								
									}else if(Globals.LOGIN_TYPE == 3){
										in = new Intent(CustomLogin.this, BookOnline.class);								
									}else if(Globals.LOGIN_TYPE == 4){
										in = new Intent(CustomLogin.this, GuestDetails.class);								
									}else if(Globals.LOGIN_TYPE == 5){
										in = new Intent(CustomLogin.this, GuestDetails.class);								
									}else{//Default Confirm Appts view
										in = new Intent(CustomLogin.this, ConfirmAppts.class);
									}
									startActivity(in);
							}else{
								// Credentials not found, offer registration
								AlertDialog.Builder builder = new AlertDialog.Builder(CustomLogin.this);
								// Not cancelable, so the user must pick Register or Cancel.
								builder.setMessage("We are unable to find your credentials, please register")
								       .setCancelable(false)
								       .setPositiveButton("Register", new DialogInterface.OnClickListener() {
								           @Override
											public void onClick(DialogInterface dialog, int which) {
											registration();	
								           }
								       });
								builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						           @Override
									public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
						           }
						       });
								AlertDialog alert = builder.create();
								alert.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Globals.showAlert(ctx, "", "Error occured. Please try again later");
					}
					}					
				}
				}
		}

	    @Override
	    public void onPause() {
	        super.onPause();

	        uiHelper.onPause();
	        AppEventsLogger.deactivateApp(this);
	    }

	    private Session.StatusCallback callback = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	            onSessionStateChange(session, state, exception);
	        }
	    };

	    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	        }
	    };

	    /**
	     * When an action was pending and Facebook reports a cancel or refused authorization, the
	     * user is told and the action is dropped; updateUI runs for every state change.
	     */
	    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	        if (pendingAction != PendingAction.NONE &&
	                (exception instanceof FacebookOperationCanceledException ||
	                exception instanceof FacebookAuthorizationException)) {
	                new AlertDialog.Builder(CustomLogin.this)
	                    .setTitle(R.string.cancelled)
	                    .setMessage(R.string.permission_not_granted)
	                    .setPositiveButton(R.string.ok, null)
	                    .show();
	            pendingAction = PendingAction.NONE;
	        }
	        updateUI();
	    }

	    boolean isLogin = true;
	    int type = 1;
	    /**
	     * Facebook login trigger. A fetched user supplies facebookId and is then cleared, so a
	     * later session change without a new fetch starts nothing. The login runs when type is
	     * nonzero: a server login when isLogin holds, registration otherwise.
	     */
	    private void updateUI() {
	        Session session = Session.getActiveSession();
	        boolean enableButtons = (session != null && session.isOpened());
			          
	       if (user!= null) {
	    	   facebookId = user.getId();
	    	   user = null; // a fetched user logs in once
	    	   if(type != 0){
	    		   if(isLogin){
	    			   new DownloadAppointments().execute();
	    		   }else{
	    			   registration();
	    		   }
	    	   }
	        }
	    }

	    private TwitterApp mTwitter;


	    /**
	     * On success the returned value becomes twitter_name, and the access token is reset before
	     * the type 4 login.
	     */
	    private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
			@Override
			public void onComplete(String value) {
				 twitter_name = value;
				 mTwitter.resetAccessToken();
				 new DownloadAppointments().execute();
				 
			}
			@Override
			public void onError(String value) {
				Toast.makeText(CustomLogin.this, "Twitter connection failed", Toast.LENGTH_LONG).show();
			}
		};
		private GoogleApiClient mGoogleApiClient;
		private ConnectionResult mConnectionResult;
		/**
		 * True while a Google resolution activity is open. It keeps onConnectionFailed from
		 * replacing the result being resolved and is cleared when that result returns.
		 */
		private boolean mIntentInProgress;
		boolean mSignInClicked;

			void signOutFromGplus() {
				if (mGoogleApiClient.isConnected()) {
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.disconnect();
				}
			}

		void initGooglePlus() {
			signInWithGplus();
		}

		/**
		 * Method to resolve any signin errors
		 * */
		private void resolveSignInError() {
			try {
			// If no failed result has been stored yet, this line throws and the outer catch shows
			// the failure toast. Otherwise the resolution opens with RC_SIGN_IN, and if it cannot
			// be sent the client reconnects.
			if (mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CustomLogin.this, "Google connection failed", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// Without a resolution only the Play services error dialog is shown, and nothing is
			// stored.
			if (!result.hasResolution()) {
				GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
						0).show();
				return;
			}
			if (!mIntentInProgress) {
				// Store the ConnectionResult for later usage
				mConnectionResult = result;
			}
		}

		/**
		 * Reads the account name once a profile is available. Login or registration follows only
		 * when the Google button set type 3, so an automatic connect at start just remembers the
		 * email.
		 */
		private void getProfileInformation() {
			try {
				if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
					google_email = Plus.AccountApi.getAccountName(mGoogleApiClient);
					mSignInClicked = false;
					if(type == 3){
						if(isLogin){
							new DownloadAppointments().execute();
						}else{
							registration();
						}					
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnected(Bundle arg0) {
			// Get user's information
			getProfileInformation();
		}
		@Override
		public void onConnectionSuspended(int arg0) {
			// Reconnects at once after a suspension.
			mGoogleApiClient.connect();
		}
		
		private void signInWithGplus() {
			if (!mGoogleApiClient.isConnected()) {
				resolveSignInError();
			}
		}

		@Override
		protected void onStop() {
			super.onStop();
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int responseCode,
				Intent intent) {
			// RC_SIGN_IN ends a Google resolution and reconnects unless a connect is already
			// running, which leads on to onConnected. SOCIAL_CONST with RESULT_OK logs in after
			// registration. Any other code belongs to the Facebook helper.
			if (requestCode == RC_SIGN_IN) {
				mIntentInProgress = false;
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			} else if (requestCode == SOCIAL_CONST) {
				if (responseCode == RESULT_OK) {
					new DownloadAppointments().execute();
				}
			}else{
				 uiHelper.onActivityResult(requestCode, responseCode, intent, dialogCallback);
			}			
		}	
}
