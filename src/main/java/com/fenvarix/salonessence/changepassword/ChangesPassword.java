/*
 * Change-password screen driven by data binding: the layout calls onSaveClick, which validates the
 * three fields and posts the client id with the old and new passwords to the change-password
 * address. The reply goes to handleChangePasswordResponse, which shows the server's message. On
 * success it also clears the stored integration password and closes the screen.
 */
package com.fenvarix.salonessence.changepassword;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.databinding.ChangepwdBinding;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.constants.RequestParamKeys;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangesPassword extends Activity {
	ChangepwdBinding binding;
	Context ctx;
	/**
	 * Client id passed in by the opening screen as the "slc_id" extra and sent unchanged with the
	 * request.
	 */
	String slc_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.changepwd);
		ctx = this;
		binding.header.setActivityAndTitle(this, getIntent().getStringExtra("title"));
		slc_id = getIntent().getStringExtra("slc_id");
		// Pre-fills the stored "reviewEmail" value, or leaves the field empty when none is saved.
		binding.loginEmail.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		binding.setChangePasswordHandler(this);
	}

	public void onSaveClick(View v) {
		// The fields are trimmed, so spaces alone count as empty and leading or trailing spaces
		// never reach the server.
		String oldPassword = binding.oldPassword.getText().toString().trim();
		final String newPassword = binding.newPassword.getText().toString().trim();
		String confirmPassword = binding.confirmPassword.getText().toString().trim();
		// Checks run in order and stop at the first failure; the confirmation is only compared, so
		// "abc" against "abd" shows the mismatch alert.
		if (oldPassword.length() == 0) {
			Globals.showAlert(ctx, "", "Please enter your current password");
		} else if (newPassword.length() == 0) {
			Globals.showAlert(ctx, "", "Please enter a new password");
		} else if (!newPassword.equals(confirmPassword)) {
			Globals.showAlert(ctx, "", "The new passwords do not match");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(RequestParamKeys.SLC_ID, slc_id);
			params.put(RequestParamKeys.OLD_PASSWORD, oldPassword);
			params.put(RequestParamKeys.NEW_PASSWORD, newPassword);
			LibServerMethod.makeServiceCall(this, Globals.CHANGE_PASSWORD, params,
					(response) -> {
						handleChangePasswordResponse(response, newPassword);
					});
		}
	}

	private void handleChangePasswordResponse(String response, String newPassword) {
		// An empty response is treated as a failed connection.
		if (response.equals("")) {
			Globals.showAlert(ctx, "", "Cannot connect to the server. Please try again later.");
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("status")) {
				// Blanks the stored integration password, which no longer matches the account's
				// current password.
				Globals.savePreferences(ctx, "integrationPwd", "");
				Globals.showAlertAndGoBack(ctx, Globals.SALON_NAME, json.getString("message"));
			} else {
				Globals.showAlert(ctx, Globals.SALON_NAME, json.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Globals.showAlert(ctx, "", "Error occured. Please try again later");
		}
	}
}
