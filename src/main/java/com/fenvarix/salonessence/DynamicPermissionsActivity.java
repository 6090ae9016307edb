/*
 * Base for screens that need runtime permissions: on Android 6.0 (API 23) and later, onCreate asks
 * the subclass to fill a set of permission names. It keeps only the permissions not yet granted
 * and requests them all in one system prompt.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class DynamicPermissionsActivity extends Activity {
	private static final int PERMISSIONS_REQUEST = 1;

	protected abstract void addRequiredPermissions(LinkedHashSet<String> permissions);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 23, permissions are granted at install time, so there is nothing to ask for.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
		LinkedHashSet<String> permissions = new LinkedHashSet<String>();
		addRequiredPermissions(permissions);
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		if (!missing.isEmpty())
			requestPermissions(missing.toArray(new String[missing.size()]), PERMISSIONS_REQUEST);
	}
}
