/*
 * Stand-in for Twitter's sign-in (the OAuth authorization page behind com.fenvarix.salonessence.twitter.TwitterApp), which
 * cannot be reached here. It has no account built in: the screen name is the one the user (or a test)
 * types into its sign-in dialog, and signing in issues a fresh access token for it.
 */
package com.twitter.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.UUID;

public class TwitterSignIn {

	public interface Callback {
		void onSignedIn(String screenName, String accessToken);

		void onFailed(String message);
	}

	public static void authorize(Activity activity, String consumerKey, final Callback callback) {
		final EditText name = new EditText(activity);
		name.setHint("Username or email");
		new AlertDialog.Builder(activity)
				.setTitle("Sign in to Twitter")
				.setMessage("Authorize " + consumerKey + " to use your account?")
				.setView(name)
				.setCancelable(false)
				.setPositiveButton("Authorize app", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String screenName = name.getText().toString().trim();
						if (screenName.length() == 0) {
							callback.onFailed("No account was given");
						} else {
							callback.onSignedIn(screenName, UUID.randomUUID().toString());
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onFailed("Sign-in was cancelled");
					}
				})
				.show();
	}
}
