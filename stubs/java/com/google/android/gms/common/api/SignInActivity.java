/*
 * Stand-in for Google's account sign-in screen (the resolution that Google Play services offers when a
 * GoogleApiClient needs a signed-in account). It has no account built in: the user types their Google account,
 * which becomes the device's default account for GoogleApiClient; a test's own call to signIn does the same.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SignInActivity extends Activity {
    private static final String PREFERENCES = "com.google.android.gms.signin";
    private static final String EXTRA_SCOPES = "scopes";

    public static void signIn(Context context, String account) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("account", account).commit();
    }

    static String defaultAccount(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("account", null);
    }

    static Intent intent(Context context, ArrayList<String> scopes) {
        return new Intent(context, SignInActivity.class).putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        TextView title = new TextView(this);
        title.setText("Sign in with Google"
                + (scopes == null || scopes.isEmpty() ? "" : "\nThe app asks for: " + TextUtils.join(", ", scopes)));
        final EditText account = new EditText(this);
        account.setHint("Email or phone");
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                if (name.length() == 0) {
                    account.setError("Enter an email or phone number");
                    return;
                }
                // Any non-empty text is stored as the signed-in account with no password and no
                // check by Google, whereas Google Play services signs in only an account that
                // Google authenticates on the device.
                signIn(SignInActivity.this, name);
                setResult(RESULT_OK);
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(title);
        screen.addView(account);
        screen.addView(next);
        screen.addView(cancel);
        setContentView(screen);
    }
}
