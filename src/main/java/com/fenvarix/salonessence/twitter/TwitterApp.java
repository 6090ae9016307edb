/*
 * Wraps the TwitterSignIn flow for an activity. authorize starts sign-in, stores the screen name
 * and access token in a private preferences file on success, and passes the outcome to the
 * listener, which must be set beforehand. resetAccessToken wipes that file.
 */
package com.fenvarix.salonessence.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.twitter.signin.TwitterSignIn;

public class TwitterApp {
	private static final String SESSION = "twitter_session";
	private final Activity activity;
	private final String consumerKey;
	private TwDialogListener listener;

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
		this.activity = activity;
		this.consumerKey = consumerKey;
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		TwitterSignIn.authorize(activity, consumerKey, new TwitterSignIn.Callback() {
			@Override
			public void onSignedIn(String screenName, String accessToken) {
				// commit writes synchronously, so the stored session is in place before the
				// listener runs.
				session().edit().putString("access_token", accessToken).putString("screen_name", screenName).commit();
				listener.onComplete(screenName);
			}

			@Override
			public void onFailed(String message) {
				listener.onError(message);
			}
		});
	}

	public void resetAccessToken() {
		// clear removes every key in the session file, not only the token.
		session().edit().clear().commit();
	}

	private SharedPreferences session() {
		return activity.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
	}

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}
}
