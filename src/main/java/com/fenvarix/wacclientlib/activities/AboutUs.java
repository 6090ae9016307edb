/*
 * Shows the about-us text and offers two actions, a team list and a newsletter sign-up. onCreate
 * stores the instance in the static ctx and starts a fetch whose JSON reply reaches
 * mMessageReceiver, which puts config_aboutus into the text view. The newsletter action runs
 * NewLetterDialog, which checks the typed email and starts NewsLetter to post it. The static
 * dyService fills shared static lists of module names and ids, then either opens a chooser or
 * routes straight to one screen. Like gallery and staff, it uses ctx, so an AboutUs must have been
 * created first.
 */
package com.fenvarix.wacclientlib.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.constants.ModuleModel;
import com.fenvarix.wacclientlib.constants.NetworkGlobals;
import com.fenvarix.wacclientlib.customviews.CustomProgressDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends BaseActivity implements View.OnClickListener {
	TextView tvcontent;
	/**
	 * Static and overwritten by each onCreate, so the static methods and background callbacks use
	 * the most recently created AboutUs.
	 */
	static Context ctx;
	/**
	 * dynListItems and dynListvalues are parallel: the name at index i belongs to the module id at
	 * the same index, and dyService clears and refills both on each call.
	 */
	static List<String> dynListItems = new ArrayList<String>();
	static List<Integer> dynListvalues = new ArrayList<Integer>();
	static CharSequence[] dynCharSequenceItems;
	/**
	 * Set by dyService and read again when a chooser item is tapped, so routing uses the value
	 * held at tap time.
	 */
	static String moduleType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);

		ctx = AboutUs.this;

		tvcontent = (TextView) findViewById(R.id.content);

		// The result is not returned here; mMessageReceiver is handed over and handles the reply.
		new NetworkGlobals.PerformAsyncTaskProcess(1, AboutUs.this, LibGlobals.ABOUT_US, null, null, "aboutUs", mMessageReceiver, true).execute();

	}

	/**
	 * OK closes the dialog and submits only a non-empty address that LibGlobals.emailValidate
	 * accepts. Otherwise a toast asks for a valid address, and the user must reopen the dialog.
	 */
	private void NewLetterDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(AboutUs.this);

		alert.setTitle("Newsletter");
		alert.setMessage("Please enter your email address *By entering your email address, your email address is secure with us, and will not be shared to any third party");

		final EditText input = new EditText(AboutUs.this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				String email = input.getText().toString();

				// The length test short-circuits, so empty input never reaches emailValidate.
				if ((email.length() > 0) && (LibGlobals.emailValidate(email))) {
					dialog.dismiss();
					new NewsLetter(email).execute();
				} else {
					Toast.makeText(ctx, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// An empty listener is enough, because AlertDialog buttons dismiss the dialog on their
		// own.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();

	}

	/**
	 * Opens the gallery screen by class name, so that class must exist in the running app package;
	 * with no connection it shows an alert and starts nothing.
	 */
	static void gallery(final String galName, Context ct, int moduleId) {
		if (LibGlobals.haveInternet(ct)) {
			Intent it = new Intent().setClassName(ct, "com.fenvarix.salonessence.gallery.Gallery");
			it.putExtra("galName", galName);
			it.putExtra("fromgal", true);
			it.putExtra("module_id", moduleId);
			ct.startActivity(it);

		} else {
			LibGlobals.showAlert(ct, "", "Please check your internet connection.");
		}
	}

	static void staff(final Context ct, int moduleId, int txt) {
		if (LibGlobals.haveInternet(ct)) {
			try {
				// If the class cannot be loaded, the stack trace is printed and no screen opens.
				Intent it = new Intent(ct, Class.forName("com.fenvarix.salonessence.Staff2List"));
				it.putExtra("title", "Team");
				it.putExtra("slc_id", "");
				it.putExtra("module_id", moduleId);
				it.putExtra("fromTeamMenu", true);
				ct.startActivity(it);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			LibGlobals.showAlert(ct, "", "Please check your internet connection.");
		}
	}

	/**
	 * Routes by moduleType: "Service", "Gallery", "Events", "Staff" or "Specials"; any other
	 * string does nothing once a module is chosen. Example: two modules give a chooser listing
	 * both names, one module is opened directly from index 0, and an empty list shows a "Not
	 * found" alert titled with moduleType.
	 */
	public static void dyService(final String moduleType, List<ModuleModel> list) {
		AboutUs.moduleType = moduleType;
		LibGlobals.fromApptorMenu = true;
		dynListItems.clear();
		dynListvalues.clear();
		// Reset so an empty list leaves it null rather than holding the previous call's names.
		dynCharSequenceItems = null;

		for (int i = 0; i < list.size(); i++) {

			String module_name = list.get(i).getModule_name();
			int module_id = list.get(i).getModule_id();

			dynListItems.add(module_name);
			dynListvalues.add(module_id);
		}

		if (dynListItems.size() > 0) {

			// setItems takes a CharSequence array, so the names are copied out of the list.
			dynCharSequenceItems = dynListItems.toArray(new CharSequence[dynListItems.size()]);
			Log.d("size", dynCharSequenceItems.length + "");
			if (dynCharSequenceItems.length > 1) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Choose an option to continue");
				builder.setItems(dynCharSequenceItems, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int item) {
						// The tapped position indexes both parallel lists, giving the title and
						// module_id extras.
						if (AboutUs.moduleType.equals("Service")) {
							ctx.startActivity(new Intent().setClassName(ctx, "com.fenvarix.salonessence.modules.Menu").putExtra("title", dynListItems.get(item)).putExtra("module_id", dynListvalues.get(item)));
						} else if (AboutUs.moduleType.equals("Gallery")) {
							gallery(dynListItems.get(item), ctx, dynListvalues.get(item));
						} else if (AboutUs.moduleType.equals("Events")) {
							try {
								ctx.startActivity(new Intent(ctx, Class.forName("com.fenvarix.salonessence.events.EventsList")).putExtra("title", dynListItems.get(item)).putExtra("module_id", dynListvalues.get(item)));
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

						} else if (AboutUs.moduleType.equals("Staff")) {
							Log.d("size", String.valueOf(dynListvalues.get(item)) + "");
							staff(ctx, dynListvalues.get(item), 0);
						} else if (AboutUs.moduleType.equals("Specials")) {
							// SpecialsActivity reads these title and module_id extras in its
							// onCreate.
							ctx.startActivity(new Intent(ctx, SpecialsActivity.class).putExtra("title", dynListItems.get(item)).putExtra("module_id", dynListvalues.get(item)));
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			} else {
				if (moduleType.equals("Service")) {
					ctx.startActivity(new Intent().setClassName(ctx, "com.fenvarix.salonessence.modules.Menu").putExtra("title", dynListItems.get(0)).putExtra("module_id", dynListvalues.get(0)));
				} else if (moduleType.equals("Gallery")) {
					gallery(dynListItems.get(0), ctx, dynListvalues.get(0));
				} else if (moduleType.equals("Events")) {
					try {
						ctx.startActivity(new Intent(ctx, Class.forName("com.fenvarix.salonessence.events.EventsList")).putExtra("title", dynListItems.get(0)).putExtra("module_id", dynListvalues.get(0)));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

				} else if (moduleType.equals("Staff")) {
					Log.d("size", String.valueOf(dynListvalues.get(0)) + "");
					staff(ctx, dynListvalues.get(0), 0);
				} else if (moduleType.equals("Specials")) {
					ctx.startActivity(new Intent(ctx, SpecialsActivity.class).putExtra("title", dynListItems.get(0)).putExtra("module_id", dynListvalues.get(0)));
				}

			}
		} else {

			LibGlobals.showAlert(ctx, moduleType, "Not found");

		}
	}

	/**
	 * An inner class rather than a static one, because it builds its progress dialog on the
	 * enclosing AboutUs.
	 */
	class NewsLetter extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String mEmail;

		public NewsLetter(String email) {
			this.mEmail = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(AboutUs.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs on the background thread; the reply string is parsed on the UI thread in
			// onPostExecute.
			return LibServerMethod.postNewsLetter(ctx, LibGlobals.SALON_NEWSLETTER, mEmail);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject obj = new JSONObject(result);

				// A msg of 1 means success and any other integer shows the error alert, while a
				// reply that fails to parse only prints a stack trace.
				int msg = obj.getInt("msg");

				if (msg == 1) {
					LibGlobals.showAlert(ctx, "Success", "Your Email ID is successfully Subscribed to Newsletter'");
				} else {
					LibGlobals.showAlert(ctx, "Error", "Error occured. Please try again later");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String response = intent.getStringExtra("message");
			// Blank messages are ignored and the receiver stays registered, so it keeps waiting
			// for a later non-blank reply.
			if (response.trim().length() == 0) {
				return;
			}
			// Unregistered on the first non-blank reply, so later broadcasts cannot overwrite the
			// text.
			LocalBroadcastManager.getInstance(AboutUs.this).unregisterReceiver(mMessageReceiver);
			try {
				JSONObject json = new JSONObject(response);
				String aboutus = json.getString("config_aboutus");
				tvcontent.setText(aboutus + "\n");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ourteam) {
			LibGlobals.log(this, "Our Team Clicked.");
			try {
				// The team list lives in the host app, so it is reached by reflection.
				Class<?> spaHomeClass = Class.forName("com.fenvarix.salonessence.SpaHome");
				Class<?> globalsClass = Class.forName("com.fenvarix.salonessence.constants.Globals");

				// The method is invoked with a null receiver, so it must be static, and the team
				// list comes from the static field staff2; every reflection failure is only
				// printed.
				Method method = spaHomeClass.getDeclaredMethod("dyService", String.class, List.class);

				Field staff2Field = globalsClass.getDeclaredField("staff2");

				method.invoke(null, "Staff", staff2Field.get(null));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.newsletter) {
			this.NewLetterDialog();
		}
	}

	@Override
	protected String getActivityTitle() {
		return "About us";
	}
}
