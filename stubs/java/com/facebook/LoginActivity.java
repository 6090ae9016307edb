/*
 * Stand-in for the Facebook SDK 3.x log-in screen (com.facebook.LoginActivity), which would ask Facebook. It has no
 * account built in: the user types their Facebook id, and the screen answers it (EXTRA_USER_ID) to the app's
 * UiLifecycleHelper; an empty id is refused (EXTRA_ERROR), and Cancel or Back leave without logging in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LoginActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_ERROR = "com.facebook.error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook"
                + (permissions == null || permissions.isEmpty() ? "" : "\nThe app asks for: " + TextUtils.join(", ", permissions)));
        final EditText id = new EditText(this);
        id.setHint("Facebook id");
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String userId = id.getText().toString().trim();
                Intent answer = new Intent();
                if (userId.length() == 0) answer.putExtra(EXTRA_ERROR, "No Facebook account was given");
                else answer.putExtra(EXTRA_USER_ID, userId);
                setResult(RESULT_OK, answer);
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
        screen.addView(id);
        screen.addView(login);
        screen.addView(cancel);
        setContentView(screen);
    }
}
