/*
 * Runs the login screen for booking, where a user signs in by email and password, Facebook,
 * Google+ or Twitter. Each path sets `type` and its own identity field (`emailStr`/`passwordStr`,
 * `facebookId`, `google_email` or `twitter_name`), then starts `DownloadAppointments`, which sends
 * all of them to `ServerMethod.IrisLogin`. On a true status the task saves the client ids to
 * preferences and to `ConfirmAppts` statics, finishes every activity in `Globals.savedActivities`,
 * and opens the screen picked by `Globals.LOGIN_TYPE`. A false status offers registration through
 * `MillRegister`. The forgot-password dialog runs `getForgotPwd` against its own endpoint.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.google.android.gms.plus.model.people.Person;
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

public class BookLogin extends Activity implements OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	EditText emailEt, passwordEt;
	String google_email = "";
	RelativeLayout registerLayout;
	TextView forgotPwd,newUser;
	ImageLoader imageLoader;
	Context ctx;
	/**
	 * Request code for the Google sign-in resolution activity; `onActivityResult` uses it to
	 * reconnect the API client.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * Request code for which `onActivityResult` starts the login task when the result is
	 * `RESULT_OK`.
	 */
	private static final int SOCIAL_CONST = 12345;
	/* Google Plus Start */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set when the Google option is pressed and cleared once the profile has been fetched.
	 */
	boolean mSignInClicked;
	private ConnectionResult mConnectionResult;
	/**
	 * True while a Google resolution activity is open, so `onConnectionFailed` keeps the result
	 * that started it instead of replacing it.
	 */
	private boolean mIntentInProgress;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/* Google plus End */
	private LoginButton loginButton;
	private GraphUser user;
	private UiLifecycleHelper uiHelper;
	/**
	 * Bundle key used in `onCreate` to restore `pendingAction` by enum name.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.fenvarix.salonessence.integration:PendingAction";
	private PendingAction pendingAction = PendingAction.NONE;
	private enum PendingAction {
	    NONE,
	    POST_PHOTO,
	    POST_STATUS_UPDATE
	}
	String facebookId = "";
	/* Twitter Login start */
	private TwitterApp mTwitter;
	String twitter_name = "";
	/* Twitter Login End */
	String gmail = "";
	String emailStr="", passwordStr="";//for storing email and password
	/**
	 * Facebook session changes reach this callback through `uiHelper` and are passed on to
	 * `onSessionStateChange`.
	 */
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen so a successful login can finish it together with the other saved
		// activities.
		Globals.savedActivities.add(this);
		
		// The helper wraps the Facebook session and needs `onCreate` with the saved state before
		// any session use; `onPause` and `onActivityResult` forward to it as well.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState); 
	    
	    if (savedInstanceState != null) {
	        String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
	        if (name != null) {
	            pendingAction = PendingAction.valueOf(name);
	        }
	    }
		setContentView(R.layout.book_login);
		ctx = BookLogin.this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Login");

		registerLayout = (RelativeLayout) findViewById(R.id.register);
		forgotPwd = (TextView) findViewById(R.id.forgot_text);
		newUser =(TextView) findViewById(R.id.newuser_text); //finding register view
		// Prefills both fields from preferences; after a successful login the stored password is
		// blank, so only the email returns.
		emailStr = Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr = Globals.loadPreferences(ctx, "integrationPwd");
		emailEt = (EditText) findViewById(R.id.emailEt);
		passwordEt = (EditText) findViewById(R.id.passwordEt);
		emailEt.setText(emailStr);
		passwordEt.setText(passwordStr);
		newUser.setOnClickListener(new OnClickListener() { //if user is not registered then this button is used for New Registration

			@Override
			public void onClick(View v) {
					Intent intent=new Intent(BookLogin.this,MillRegister.class); //calling the registration activity
					startActivity(intent);
			}
		});
		
		registerLayout.setOnClickListener(new OnClickListener() { //if user is registered then directly login here
			@Override
			public void onClick(View v) {
				// `doInBackground` reads `type` when it runs, so the email path must be selected
				// before the task starts.
				type=1;
				emailStr=emailEt.getText().toString().trim();
				passwordStr=passwordEt.getText().toString().trim();
				// An empty email or one failing `Globals.emailValidate` is rejected before the
				// password check, so only one alert is shown at a time.
				if(!(emailStr.length()!=0 && Globals.emailValidate(emailStr))){
					Globals.showAlert(ctx, "", "Please enter valid email address");
				}else if(passwordStr.length()==0){
					Globals.showAlert(ctx, "", "Please enter password");
				}else{
				new DownloadAppointments().execute();	
				}
			}
		});
		
		forgotPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				passwordDialog();
			}
		});
		
		loginButton = (LoginButton) findViewById(R.id.fb_sign_in); // Facebook login button
		loginButton.setBackgroundResource(R.drawable.login_fb);
		loginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
		
		loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				// Marks the Facebook path and stores the fetched user; `updateUI` reads its id and
				// starts the login.
				type = 2;
				BookLogin.this.user = user;
				updateUI();
			}
		});
		
		try {
			// The client connects as soon as the screen opens, so `onConnected` may fill
			// `google_email` before the Google option is pressed. Any exception while building it
			// is only printed.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
			.addApi(Plus.API, null).addScope(Plus.SCOPE_PLUS_LOGIN).build();
			mGoogleApiClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

private void passwordDialog(){
		
		String email = Globals.loadPreferences(ctx,"reviewEmail");
		final String etEmail = email.length() == 0 ? emailEt.getText().toString() : email;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Forgot Password");
		alert.setMessage("Please enter your email address");
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setHint("Email");
		alert.setView(input);
		input.setText(etEmail);
		
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String user_mail = input.getText().toString().trim();
				// The dialog is dismissed whether or not the address passed validation; an invalid
				// one only shows a toast.
				if (user_mail.length() > 0 && Globals.emailValidate(user_mail)){
					new getForgotPwd(user_mail).execute();
				}else{
					Toast.makeText(ctx, "Please enter valid email address", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert.show();
	
	}

boolean isLogin = true;
/**
 * Selects the login path: 1 email, 2 Facebook, 3 Google, 4 Twitter. `IrisLogin` receives it with
 * every identity field.
 */
int type = 1;

void registration() {
	Intent intent = new Intent(BookLogin.this, MillRegister.class);
	startActivity(intent);
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.email:
		type = 1;
		// Logs in directly from stored credentials only when both the email and the password are
		// non-empty; otherwise it opens the `Login` screen.
		emailStr=Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr=Globals.loadPreferences(ctx, "integrationPwd");
		if (emailStr.length() > 0 && passwordStr.length() > 0) {
			new DownloadAppointments().execute();
		} else {
			Intent intent = new Intent(BookLogin.this, Login.class);
			startActivity(intent);
		}
		
		break;
	case R.id.google: // Google login
		type = 3;
		mSignInClicked = true;
		// If an earlier connection already fetched the account, login starts at once. Otherwise
		// sign-in starts, and `getProfileInformation` later starts the login because `type` is now
		// 3.
		if (google_email.length() > 0) {
			if (isLogin) {
				new DownloadAppointments().execute();
			} else {
				registration();
			}
		} else {
			initGooglePlus();
		}
		break;
	case R.id.twitter:
		type = 4;
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		// `mTwLoginDialogListener` receives the result: on success it stores the name and starts
		// the login task.
		mTwitter.setListener(mTwLoginDialogListener);
		mTwitter.authorize();

		break;
	default:
		break;
	}
}

void initGooglePlus() {
	signInWithGplus();
}

/**
 * Google plus
 * **/

@Override
public void onConnectionFailed(ConnectionResult result) {
	// Errors that cannot be resolved only show the Play services error dialog and are not stored
	// for a later retry.
	if (!result.hasResolution()) {
		GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0)
		.show();
		return;
	}

	if (!mIntentInProgress) {
		// Store the ConnectionResult for later usage
		this.mConnectionResult = result;
	}
}

/**
 * Fetching the user's account email
 */
private void getProfileInformation() {
	try {
		Person currentPerson = Plus.PeopleApi
				.getCurrentPerson(mGoogleApiClient);
		if (currentPerson != null) {
			google_email = Plus.AccountApi.getAccountName(mGoogleApiClient);
			mSignInClicked = false;
			// Only an explicit Google choice (`type` 3) turns a fetched profile into a login; the
			// automatic connect from `onCreate` just fills `google_email`.
			if (type == 3) {
				if (isLogin) {
					new DownloadAppointments().execute();
				} else {
					registration();
				}

			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

}

@Override
public void onConnected(Bundle bundle) {
	getProfileInformation();
}

@Override
public void onConnectionSuspended(int arg0) {
	// Reconnects after a suspension so that `onConnected` fetches the profile again.
	mGoogleApiClient.connect();
}

/**
 * Sign-in into google
 * */
private void signInWithGplus() {
	// When already connected nothing happens here; the click handler covers that case through
	// `google_email`.
	if (!mGoogleApiClient.isConnected()) {
		resolveSignInError();
	}
}

@Override
protected void onStop() {
	super.onStop();
	if (mGoogleApiClient != null) {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
}

/**
 * Method to resolve any signin errors
 * */
private void resolveSignInError() {
try {
	// If no failure was ever recorded, `mConnectionResult` is null; the outer catch handles the
	// resulting exception and shows the failure toast.
	if (mConnectionResult.hasResolution()) {
		try {
			mIntentInProgress = true;
			mConnectionResult.startResolutionForResult(this,
					RC_SIGN_IN);

		} catch (IntentSender.SendIntentException e) {
			// If the resolution intent cannot be sent, the flag is cleared and a reconnect
			// produces a fresh `ConnectionResult`.
			mIntentInProgress = false;
			mGoogleApiClient.connect();
		}
	} 	
} catch (Exception e) {
	e.printStackTrace();
	Toast.makeText(BookLogin.this, "Google connection failed", Toast.LENGTH_LONG).show();
}
}

@Override
public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	if (requestCode == RC_SIGN_IN) {
		// After the resolution activity returns, the client reconnects unless a connection is
		// already underway; success arrives through `onConnected`.
		mIntentInProgress = false;
		if (!mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}
	else if(requestCode == SOCIAL_CONST){
		if(responseCode == RESULT_OK)
			new DownloadAppointments().execute();
	}else{
		// Request codes that are neither Google nor the social code go to the Facebook helper so
		// it can finish its login or dialog flow.
		uiHelper.onActivityResult(requestCode, responseCode, intent, dialogCallback);
	}
}

/**
 * Twitter login Start
 * */

private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
	@Override
	public void onComplete(String value) {
		twitter_name = value;
		// The access token is reset once the name is known, so each Twitter login authorizes
		// again.
		mTwitter.resetAccessToken();
		new DownloadAppointments().execute();
	}

	@Override
	public void onError(String value) {
		Toast.makeText(BookLogin.this, "Twitter connection failed",
				Toast.LENGTH_LONG).show();
	}
};

/**
 * Twitter login End
 */

public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
	String txt;
	ProgressDialog pd;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(BookLogin.this);
		pd.setMessage("Loading..");
		pd.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		ServerMethod server = new ServerMethod();
		// Runs off the UI thread and reads the fields as they are when it runs; an empty string
		// signals no server reply.
		return server.IrisLogin(type, emailStr, passwordStr, facebookId, google_email, twitter_name);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		pd.cancel();
		try {
			// The Facebook session is closed after every attempt, so pressing the Facebook button
			// again fetches the user anew and repeats the login.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				session.closeAndClearTokenInformation();
			}
			loginButton.setReadPermissions(Arrays.asList("basic_info"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply that is neither empty nor contains "status" ends with only the progress dialog
		// closed.
		if (result.equals("")) {
			Globals.showAlert(ctx, "", "Cannot connect to the server. Please try again later.");

		} else if (result.contains("status")) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getBoolean("status")) {
					Globals.savePreferences(ctx, "reviewEmail", emailStr);
					// Keeps the email and blanks the stored password after success.
					Globals.savePreferences(ctx, "integrationPwd", "");
					ConfirmAppts.clientId = json.getInt("clientid");

					ConfirmAppts.client_slcid = json.getString("slc_id");

					Globals.savePreferences(ctx, "slc_id", json.getString("slc_id"));
					Globals.savePreferences(ctx, "client_id", json.getString("clientid"));
					//for Appointment type 
					String appt_type = json.getString("appt_type");
					// "mill" or "biz" in any letter case sets the flag; every other type clears
					// it.
					if (appt_type.equalsIgnoreCase("mill") || appt_type.equalsIgnoreCase("biz")) {
						ConfirmAppts.isMillorBiz = true;
					} else {
						ConfirmAppts.isMillorBiz = false;
					}
					
					try {//iterating through the saved activities
						// Finishes every registered screen, this one included, before the next
						// screen starts.
						for(Activity activity : Globals.savedActivities){
							activity.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Intent intent;
					// `LOGIN_TYPE` picks the destination: 2 opens `ReferMain2`, 3 opens
					// `BookOnline`, 4 and 5 open `GuestDetails`, and 1 or any other value opens
					// `ConfirmAppts`.
					if(Globals.LOGIN_TYPE ==1){
						intent = new Intent(BookLogin.this, ConfirmAppts.class);
					}else if(Globals.LOGIN_TYPE ==2){
						intent = new Intent(BookLogin.this, ReferMain2.class);//opens the offer screen directly
					}else if(Globals.LOGIN_TYPE ==3){
						intent = new Intent(BookLogin.this, BookOnline.class);
					}else if(Globals.LOGIN_TYPE ==4){
						intent = new Intent(BookLogin.this, GuestDetails.class);
					}else if(Globals.LOGIN_TYPE ==5){
						intent = new Intent(BookLogin.this, GuestDetails.class);
					}else{
						intent = new Intent(BookLogin.this, ConfirmAppts.class);
					}
					
					startActivity(intent);
				} else {
					// A false status means the credentials were not found; the non-cancelable
					// dialog offers registration or dismissal.
					AlertDialog.Builder builder = new AlertDialog.Builder(BookLogin.this);
					builder.setMessage("We are unable to find your credentials, please register")
							.setCancelable(false)
							.setPositiveButton("Register", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									registration();
								}
							});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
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

/**
 * Sends the entered address to the forgot-password endpoint and shows either a confirmation or the
 * server's "message" field.
 */
class getForgotPwd extends AsyncTask<Void, Integer, String> {
	ProgressDialog pd;
	String user_mail;
	
	public getForgotPwd(String user_mail) {
		this.user_mail = user_mail; 
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(BookLogin.this);
		pd.setMessage("Loading..");
		pd.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		return ServerMethod.getPassword(ctx,Globals.INTEGRATION_USERLOGIN_FORGOT_PWD,this.user_mail);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		pd.cancel();
		
			try {
				JSONObject Jobj=new JSONObject(result);
					if(Jobj.getBoolean("status")){
						Globals.showAlert(ctx,Globals.SALON_NAME,"Please check your mail for password");
					}else{
						Globals.showAlert(ctx,Globals.SALON_NAME, Jobj.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Globals.showAlert(ctx, Globals.SALON_NAME, "Error occured. Please try again later");
				}
			}
		}

@Override
public void onPause() {
	super.onPause();
	uiHelper.onPause();
	// Marks the app as inactive for Facebook app-event logging while this screen is paused.
	AppEventsLogger.deactivateApp(this);
}

private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	// The cancelled dialog appears only when an action is pending and the exception is a cancel or
	// authorization failure; `updateUI` runs in every case.
	if (pendingAction != PendingAction.NONE
	        && (exception instanceof FacebookOperationCanceledException
	        || exception instanceof FacebookAuthorizationException)) {
	    new AlertDialog.Builder(BookLogin.this)
	        .setTitle(R.string.cancelled)
	        .setMessage(R.string.permission_not_granted)
	        .setPositiveButton(R.string.ok, null)
	        .show();
	    pendingAction = PendingAction.NONE;
	}
	updateUI();
}

private void updateUI() {
	Session session = Session.getActiveSession();
	if(session != null){
		session.isOpened();
	}
	if (user != null) {
		// `user` is cleared once its id is taken, so a later session callback without a newly
		// fetched user does not start a second login.
		facebookId = user.getId();
		user = null; // a fetched user logs in once
		if (type != 0) {
			if (isLogin) {
				new DownloadAppointments().execute();
			} else {
				registration();
			}
		}
	}
}

/**
 * Clearing the default account makes the next Google sign-in ask which account to use.
 */
void signOutFromGplus() {
	if (mGoogleApiClient.isConnected()) {
		Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}
}
}
