/*
 * Home screen of the salon app: it shows the main layout for two seconds, then swaps in the home
 * layout and downloads the salon's configuration. Taps on the home tiles reach onClick, which
 * sends them to small helpers; most of those open a screen through the static
 * startActivity(Class), which checks connectivity first. Much of the state is static and shared:
 * ctx holds the latest SpaHome instance, dyService and its dialog listener share moduleType and
 * two parallel lists, and DownloadPhoneNumber fills the Globals module lists that dyService later
 * reads. Push notifications reach onNewIntent, which chooses a screen from the "type" extra. ctx
 * must be set in onCreate before any static helper runs.
 */
package com.fenvarix.salonessence;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.google.android.gcm.GCMRegistrar;
import com.fenvarix.salonessence.appointments.AppointmentList;
import com.fenvarix.salonessence.appointments.AvailableApptList;
import com.fenvarix.salonessence.appointments.AvailableApptObj;
import com.fenvarix.salonessence.async.GetSalonHours;
import com.fenvarix.salonessence.bookonline.BookOnline;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.ModuleModel;
import com.fenvarix.salonessence.constants.SocialModel;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.events.EventsList;
import com.fenvarix.salonessence.feedback.FeedbackMain;
import com.fenvarix.salonessence.footer.HomeFooter;
import com.fenvarix.salonessence.gallery.Gallery;
import com.fenvarix.salonessence.gallery.GalleryUrlActivity;
import com.fenvarix.salonessence.geofence.GeofenceReceiver;
import com.fenvarix.salonessence.giftcards.GiftcardMain;
import com.fenvarix.salonessence.imagegallery.ImageAlbum;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.integration.ConfirmAppts;
import com.fenvarix.salonessence.integration.CustomLogin;
import com.fenvarix.salonessence.integration.Login;
import com.fenvarix.salonessence.integration.MillList;
import com.fenvarix.salonessence.lottery.ScratchOff;
import com.fenvarix.salonessence.loyalty.LoyaltyRegister;
import com.fenvarix.salonessence.modules.Menu;
import com.fenvarix.salonessence.modules.Specials;
import com.fenvarix.salonessence.modules.Videos;
import com.fenvarix.salonessence.products.Categories;
import com.fenvarix.salonessence.refer.ReferMain;
import com.fenvarix.salonessence.refer.ReferMain2;
import com.fenvarix.salonessence.reviews.ReviewDetail;
import com.fenvarix.salonessence.reviews.ReviewsList;
import com.fenvarix.salonessence.webview.WebviewLoad;
import com.fenvarix.wacclientlib.activities.AboutUs;
import com.fenvarix.wacclientlib.activities.ContactUs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick picks the action by view id, and addRequiredPermissions adds to the permission set that
 * the DynamicPermissionsActivity base class works with.
 */
public class SpaHome extends DynamicPermissionsActivity implements
		View.OnClickListener {

	ViewSwitcher switcher;
	Handler handler;
	Timer timer;
	ImageButton fbLink, imgButton;
	ImageButton giftcards, twitter, instagram, shar, share;
	/**
	 * Static, so every dyService call overwrites it. The choice dialog's listener reads it when
	 * the user taps, not when the dialog is built, to decide which screen to open.
	 */
	static String moduleType = "";
	VideoView vv;
	ImageView ic1, ic2, ic3, ic4, ic5, ic6, ic7, ic8, ic9, ic10, ic11, ic12;
	ImageView dots;
	List<String> list;
	/**
	 * Holds the saved "slc_id" preference. A non-blank value sends account, referFriend2,
	 * bookOnline and appointmentList past the login screens, and DownloadAppointments posts it to
	 * the server.
	 */
	String slcidStr = "";
	GeofenceReceiver geoReceiver;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * NO_FLAGS and MULTI_ALARM_RC are used both when the geofence PendingIntent is scheduled and
	 * when it is cancelled. Matching values give a PendingIntent that equals the scheduled one,
	 * which AlarmManager.cancel needs.
	 */
	private static final int NO_FLAGS = 0;
	private static final int MULTI_ALARM_RC = 1;
	/**
	 * dynListItems and dynListvalues are parallel: index i holds the name and the id of the same
	 * module. dynCharSequenceItems is the array form of the names that the choice dialog takes.
	 */
	static List<String> dynListItems = new ArrayList<String>();
	static List<Integer> dynListvalues = new ArrayList<Integer>();
	static CharSequence[] dynCharSequenceItems;

	LinearLayout homebg, topbg;

	List<Integer> listImg;
	/**
	 * Null until DownloadPhoneNumber.onPostExecute copies in the "config_phone" value.
	 */
	public static String phonenumber;

	/**
	 * Recipient for emailUs. It stays empty until DownloadPhoneNumber reads "config_emailid" on
	 * its background thread.
	 */
	public static String emailString = "";

	public static int datePicker;
	/**
	 * Static reference to the most recently created SpaHome. The static helpers use it to start
	 * activities and show alerts, so they only work after onCreate has assigned it.
	 */
	static Context ctx;

	/**
	 * Default coordinates. DownloadPhoneNumber replaces them with "salon_latitude" and
	 * "salon_longitude" and sets amexcode from "salon_code".
	 */
	public static String lat = "30.379474", lon = "-90.094034", amexcode = "";

	/**
	 * True only between onResume and onPause of this activity.
	 */
	public static boolean is_spa_home_visible = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Installs a VM policy built with no checks turned on, so StrictMode reports no VM-level
		// violations for the process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		// Assigned before onNewIntent runs further down, because the helpers it can call read ctx.
		ctx = this;
		// Show the splash layout for two seconds, then switch to the home layout
		timer = new Timer();
		// The Handler is created on the main thread. The Timer runs its task on its own thread, so
		// the post moves setContentView and init back onto the UI thread, where view calls must
		// run.
		handler = new Handler();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {

					public void run() {
						setContentView(R.layout.home);
						// init looks up views that exist only in the home layout, so it must
						// follow this setContentView.
						init();
					}
				});
			}
		}, 2000);
		
		// Routes the launch intent's notification extras through the same dispatch used when the
		// activity is already running. This runs before init, while the main layout is still
		// showing.
		onNewIntent(getIntent());
		
		String storedPushToken = GCMRegistrar.getRegistrationId(this);
		Globals.log(this, "TOKEN :: SpaHom :: storedPushToken :"
				+ storedPushToken);
		// With no stored GCM registration id the device registers; otherwise the existing token is
		// sent to the server again on every create.
		if (TextUtils.isEmpty(storedPushToken)) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			Globals.sendPushTokenToServer(this, storedPushToken);
		}
	}

	@Override
	protected void addRequiredPermissions(LinkedHashSet<String> listPermissions)
	{
		// LinkedHashSet keeps insertion order and ignores a permission that the base class has
		// already added.
		listPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		listPermissions.add(Manifest.permission.CAMERA);
		listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		listPermissions.add(Manifest.permission.READ_CONTACTS);
		listPermissions.add(Manifest.permission.WRITE_CONTACTS);
		listPermissions.add(Manifest.permission.CALL_PHONE);
	}

	public static boolean isKindleFire(){
		// Exact, case-sensitive match on the manufacturer string. share uses it to choose the
		// Amazon store link instead of the Play Store link.
		return Build.MANUFACTURER.equals("Amazon");
	}
	@Override
	public void onStart() {
		super.onStart();
		
	}

	/**
	 * Runs once the home layout is set. The message and type extras come from getIntent(), which
	 * still returns the launch intent, because onNewIntent never calls setIntent.
	 */
	void init() {

		String message = getIntent().getStringExtra("message");
		String type = getIntent().getStringExtra("type");

		HomeFooter hm=(HomeFooter) findViewById(R.id.layoutFooter);
		// Gives the footer view a reference to this activity.
		hm.setActivity(this);

		homebg = (LinearLayout) findViewById(R.id.home_layout);

		// Without a connection no configuration is loaded. The dialog cannot be cancelled, and its
		// OK button ends the whole process with System.exit(0).
		if (Globals.haveInternet(this)) {
			new DownloadPhoneNumber(type, message).execute();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setCancelable(false);
			builder.setMessage("Please check your internet connection and try again later.");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Keeps the repeating geofence alarm in step with the "geo_value" setting, which defaults to
	 * true. The "start" flag in "PlusApp" records whether an alarm still has to be scheduled. Geo
	 * on with start true: schedule and set start false. Geo on with start false: do nothing, so
	 * repeated calls don't reschedule. Geo off: cancel and set start true, so turning it back on
	 * schedules again.
	 */
	public static void setGeofenceSettings(Context ctx) {
		SharedPreferences plusSp = ctx.getSharedPreferences("PlusApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		boolean start = plusSp.getBoolean("start", true);

		Intent intent = new Intent(ctx, GeofenceReceiver.class);
		// Broadcast to GeofenceReceiver. NO_FLAGS with the same request code returns a
		// PendingIntent that matches across calls.
		PendingIntent pendingIntenet = PendingIntent.getBroadcast(ctx, MULTI_ALARM_RC,
				intent, NO_FLAGS);
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences sp = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		boolean geoEnabled = sp.getBoolean("geo_value", true);

		if (geoEnabled) {

			if (start) {
				// A trigger time of 1000 ms on the elapsed-since-boot clock is already past, so
				// AlarmManager fires the first broadcast at once and then repeats every 10000 ms.
				// WAKEUP lets the broadcast wake the device.
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000,
						10000, pendingIntenet);
				editor = plusSp.edit();
				editor.putBoolean("start", false);
				editor.commit();
			}
		} else {
			alarmManager.cancel(pendingIntenet);

			editor = plusSp.edit();
			editor.putBoolean("start", true);
			editor.commit();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.beforeafter:
			beforeNAfter();
			break;

		case R.id.messages:
			messages(ctx);
			break;

		// With integration on, the account flow goes through login or ConfirmAppts; otherwise it
		// opens the appointment list directly.
		case R.id.myaccount:
			if (Globals.IS_INTEGRATION_ENABLED == 1) {
				account();
			} else {
				checkAppt();
			}
			break;

		case R.id.finish:
			finish();
			break;

		case R.id.ic1:

			// The appointment tile checks connectivity itself and hands off to Globals.appts.
			if (Globals.haveInternet(ctx)) {
				Globals.appts(SpaHome.this, this, ctx, true, "", "", "");
			} else {
				Globals.showAlert(ctx, "",
						"Please check your internet connection.");
			}
			break;

		case R.id.ic2:
			dyService("Staff", Globals.staff2);
			break;

		case R.id.ic3:
			aboutUs(ctx);
			break;

		case R.id.ic4:
			dyService("Specials", Globals.specials);
			break;

		case R.id.ic5:
			dyService("Service", Globals.menu);
			break;

		case R.id.ic6:
			dyService("Events", Globals.events);
			break;

		case R.id.ic7:
			referFriend2();
			break;

		case R.id.ic8:
			dyService("Gallery", Globals.gallery);
			break;

		case R.id.ic9:
			giftCards(ctx);
			break;

		case R.id.ic10:
			loyalty();
			break;

		case R.id.ic11:
			reviews(ctx);
			break;

		case R.id.ic12:
			lottery();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows or opens the module screens of one kind. It copies each module's name and id into the
	 * parallel lists. With no modules it shows "Not found" titled serviceName; with exactly one it
	 * opens that module at once; with more it shows a choice dialog. Example: Globals.events
	 * holding ("Spring", 7) and ("Fall", 9) gives a two-item dialog, and tapping "Fall" opens
	 * EventsList with title "Fall" and module_id 9.
	 */
	public static void dyService(String serviceName, List<ModuleModel> list) {
		moduleType = serviceName;

		// Set before any branch, including the "Not found" case.
		Globals.fromApptorMenu = true;

		// Cleared on every call so entries from an earlier module kind don't mix with this one.
		// dynCharSequenceItems stays null when the list is empty.
		dynListItems.clear();
		dynListvalues.clear();
		dynCharSequenceItems = null;
		for (int i = 0; i < list.size(); i++) {

			String ModName = list.get(i).getModule_name();
			int modId = list.get(i).getModule_id();
			dynListItems.add(ModName);
			dynListvalues.add(modId);
		}

		if (dynListItems.size() > 0) {
			dynCharSequenceItems = dynListItems
					.toArray(new CharSequence[dynListItems.size()]);

			Log.d("size", "" + dynCharSequenceItems.length);

			if (dynCharSequenceItems.length > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Choose an option to continue");
				builder.setItems(dynCharSequenceItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The tapped index "which" selects the same position in both
								// lists, so the title and the module_id always belong to one
								// module.
								if (moduleType.equals("Service")) {
									ctx.startActivity(new Intent(ctx,
											Menu.class)
											.putExtra(
													"title",
													dynListItems.get(which))
											.putExtra(
													"module_id",
													dynListvalues.get(which)));
								} else if (moduleType.equals("Gallery")) {
									gallery(dynListItems.get(which),
											ctx, dynListvalues.get(which));
								} else if (moduleType.equals("Events")) {
									ctx.startActivity(new Intent(ctx,
											EventsList.class)
											.putExtra(
													"title",
													dynListItems.get(which))
											.putExtra(
													"module_id",
													dynListvalues.get(which)));
								} else if (moduleType.equals("Staff")) {
									Log.d("size",
											""
													+ String.valueOf(dynListvalues
															.get(which)));
									// Staff modules open Staff2List through staff with the chosen
									// module id.
									staff(ctx, dynListvalues.get(which), 0);
								} else if (moduleType.equals("Specials")) {
									ctx.startActivity(new Intent(ctx,
											Specials.class)
											.putExtra(
													"title",
													dynListItems.get(which))
											.putExtra(
													"module_id",
													dynListvalues.get(which)));
								}

							}

						});

				AlertDialog alert = builder.create();
				alert.show();
			} else {

				// The single-module branch mirrors the dialog listener, always using index 0.
				if (moduleType.equals("Service")) {
					ctx.startActivity(new Intent(ctx, Menu.class).putExtra(
							"title", dynListItems.get(0)).putExtra(
							"module_id", dynListvalues.get(0)));
				} else if (moduleType.equals("Gallery")) {
					gallery(dynListItems.get(0), ctx,
							dynListvalues.get(0));
				} else if (moduleType.equals("Events")) {
					ctx.startActivity(new Intent(ctx, EventsList.class)
							.putExtra("title", dynListItems.get(0))
							.putExtra("module_id", dynListvalues.get(0)));
				} else if (moduleType.equals("Staff")) {
					Log.d("size", "" + String.valueOf(dynListvalues.get(0)));
					staff(ctx, dynListvalues.get(0), 0);
				} else if (moduleType.equals("Specials")) {
					ctx.startActivity(new Intent(ctx, Specials.class)
							.putExtra("title", dynListItems.get(0))
							.putExtra("module_id", dynListvalues.get(0)));
				}

			}
		} else {
			Globals.showAlert(ctx, moduleType, "Not found");
		}
	}

	/**
	 * Sets Globals.LOGIN_TYPE to 1. referFriend2, bookOnline and appointmentList set 2, 3 and 6
	 * the same way before the same saved slc_id check. A non-blank id opens ConfirmAppts;
	 * otherwise Appts opens a login screen.
	 */
	void account() {
		Globals.LOGIN_TYPE = 1;
		slcidStr = Globals.loadPreferences(ctx, "slc_id");
		if (slcidStr.trim().length() > 0) {
			confirmAppts();
		} else {
			Appts();
		}
	}

	/**
	 * Opens Gallery for one module, passing the title as "galName" along with the module id.
	 * Without a connection it only shows an alert.
	 */
	static void gallery(String title, Context ctx, int module_id) {

		if (Globals.haveInternet(ctx)) {
			Intent i = new Intent(ctx, Gallery.class);
			i.putExtra("galName", title);
			i.putExtra("fromgal", true);
			i.putExtra("module_id", module_id);
			ctx.startActivity(i);

		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}

	}

	/**
	 * Opens Staff2List titled "Team" for one staff module, with an empty slc_id and fromTeamMenu
	 * set.
	 */
	static void staff(Context ctx, int module_id, int gone) {
		if (Globals.haveInternet(ctx)) {

			Intent i = new Intent(ctx, Staff2List.class);
			i.putExtra("title", "Team");
			i.putExtra("slc_id", "");
			i.putExtra("module_id", module_id);
			i.putExtra("fromTeamMenu", true);
			ctx.startActivity(i);

		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}
	}

	void prodCategories() {
		startActivity(new Intent(this, Categories.class));
	}

	void confirmAppts() {
		// The one-line helpers that pass a Class call the static startActivity(Class) at the end
		// of this class, not Activity.startActivity(Intent). Each one therefore goes through its
		// connectivity check and uses ctx.
		startActivity(ConfirmAppts.class);
	}

	/**
	 * Two fixed choices. Index 0 opens the shop page and index 1 the gift card page, both inside
	 * WebviewLoad.
	 */
	void multiGiftcards() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose an option to continue");
		final CharSequence[] options = new CharSequence[] { "Shop",
				"Gift Cards" };
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					loadUrlInWebView(ctx, "Shop",
							"https://salon.example/shop/");
					break;
				case 1:
					loadUrlInWebView(ctx, "Gift Cards",
							"https://giftcards.salon.example/");
					break;

				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Hands a prefilled email to whatever app the user picks from the chooser, addressed to
	 * emailString and using the MIME type string "plain/text".
	 */
	void emailUs() {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailString });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Contact Form from App");
		startActivity(Intent.createChooser(emailIntent, "Send mail via"));
	}

	static void messages(Context ctx) {
		startActivity(Messages.class);
	}

	void lottery() {
		startActivity(ScratchOff.class);
	}

	void loyalty() {
		startActivity(LoyaltyRegister.class);
	}

	void events() {
		dyService("Events", Globals.events);
	}

	/**
	 * Globals.LOGIN_SCREEN_TYPE 1 picks BookLogin; any other value picks CustomLogin.
	 */
	void Appts() {
		if (Globals.LOGIN_SCREEN_TYPE == 1) {
			startActivity(BookLogin.class);
		} else {
			startActivity(CustomLogin.class);
		}
	}

	void beforeNAfter() {
		startActivity(new Intent(this, ImageAlbum.class));
	}

	public static void specials(Context ctx) {
		startActivity(Specials.class);
	}

	/**
	 * Sets Globals.fromApptorMenu before opening Menu, as dyService does.
	 */
	void services() {
		Globals.fromApptorMenu = true;
		startActivity(Menu.class);
	}

	void videos() {
		startActivity(Videos.class);
	}

	public static void addAppt(Context ctx) {
		startActivity(Reservation.class);
	}

	void checkAppt() {
		AppointmentList.shouldShowAlert = 1;
		startActivity(AppointmentList.class);
	}

	static void aboutUs(Context ctx) {
		startActivity(AboutUs.class);
	}

	static void contactUs(Context ctx) {
		startActivity(ContactUs.class);
	}

	public static void callUs() {
		// Uses the static ctx, so it depends on onCreate having run.
		new Call().call(ctx);
	}

	/**
	 * Maps choices 0, 1 and 2 to Globals.currentMenuId 1, 2 and 3 before services opens Menu.
	 */
	void multiServices() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose a menu to continue");
		final CharSequence[] options = new CharSequence[3];
		options[0] = "Hair & Beauty Services";
		options[1] = "Bridal Services In Salon";
		options[2] = "Locational Bridal Services";

		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Globals.currentMenuId = 1;
					services();
					break;
				case 1:
					Globals.currentMenuId = 2;
					services();
					break;
				case 2:
					Globals.currentMenuId = 3;
					services();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Choices 0 to 3 open the Facebook, Twitter, Instagram and website addresses from Globals
	 * inside WebviewLoad.
	 */
	void multiSocial() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Choose an option to continue");
		final CharSequence[] options = new CharSequence[4];
		options[0] = "Facebook";
		options[1] = "Twitter";
		options[2] = "Instagram";
		options[3] = "Website";
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					loadUrlInWebView(ctx,"Facebook",Globals.SALON_FB_URL);
					break;
				case 1:
					loadUrlInWebView(ctx,"Twitter",Globals.SALON_TWITTER_URL);
					break;
				case 2:
					loadUrlInWebView(ctx,"Instagram",Globals.SALON_INSTAGRAM_URL);
					break;
				case 3:
					loadUrlInWebView(ctx,"Website",Globals.SALON_URL);
					break;
				case 4:
					loadUrlInWebView(ctx,"Blog","http://spa.example/blog-events/");
					break;
				case 5:
					loadUrlInWebView(ctx,"Website",Globals.SALON_URL);
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts the last-minute appointment download only when connected.
	 */
	public void availableAppts() {
		if (Globals.haveInternet(ctx)) {
			new getAvailableAppts().execute();
		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}
	}

	/**
	 * Same pattern as account but with LOGIN_TYPE 6. A saved slc_id goes to the appointment list;
	 * without one, login comes first.
	 */
	void appointmentList() {
		Globals.LOGIN_TYPE = 6;
		slcidStr = Globals.loadPreferences(ctx, "slc_id");
		if (slcidStr.trim().length() > 0) {
			checkAppt();
		} else {
			Appts();
		}

	}

	/**
	 * Sets Globals.GALLERY_ID and then downloads the gallery JSON from Globals.getGalleryURL().
	 */
	void gallery(int id) {
		Globals.GALLERY_ID = id;
		new DownloadFilesImages().execute();
	}

	/**
	 * Same as the module version but without a module_id extra.
	 */
	static void gallery(String title, Context ctx) {

		if (Globals.haveInternet(ctx)) {
			Intent i = new Intent(ctx, Gallery.class);
			i.putExtra("galName", title);
			i.putExtra("fromgal", true);
			ctx.startActivity(i);

		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}

	}

	static void staff(Context ctx) {
		if (Globals.haveInternet(ctx)) {
			Intent i = new Intent(ctx, Staff2List.class);
			i.putExtra("title", "Team");
			i.putExtra("slc_id", "");
			ctx.startActivity(i);

		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}
	}

	/**
	 * Choices 0, 1 and 2 set GALLERY_ID to GALLERY_ID_1, _2 and _3 before opening Gallery with the
	 * matching name.
	 */
	void multiGallery() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose the gallery to continue");
		final CharSequence[] options = new CharSequence[3];
		options[0] = "Web Specials";
		options[1] = "Products";
		options[2] = "Gallery";
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Globals.GALLERY_ID = Globals.GALLERY_ID_1;
					gallery("Web Specials",SpaHome.this);
					break;
				case 1:
					Globals.GALLERY_ID = Globals.GALLERY_ID_2;
					gallery("Products",SpaHome.this);
					break;
				case 2:
					Globals.GALLERY_ID = Globals.GALLERY_ID_3;
					gallery("Gallery",SpaHome.this);
					break;
				case 3:
					Globals.GALLERY_ID = Globals.GALLERY_ID_4;
					gallery("Skin Care",SpaHome.this);
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * "Book Online" prefers the saved "appt_url" from the configuration download and opens it in
	 * WebviewLoad; with no saved URL it falls back to the in-app bookOnline flow. The other two
	 * choices open Reservation or fetch last-minute appointments.
	 */
	void multiAppts() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose to continue");
		final CharSequence[] options = new CharSequence[3];

		options[0] = "Book Online";
		options[1] = "Request a new Appt";
		options[2] = "Last Minute Appts";
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:
					String url= Globals.loadPreferences(ctx,"appt_url");
					if(url.length()>0){
						loadUrlInWebView(ctx,"BookOnline",url);
					}else{
						bookOnline();
					}
					break;
				case 1:
					addAppt(ctx);
					break;
				case 2:
					availableAppts();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Two choices: About Us, or the staff list titled "Team".
	 */
	void multiAboutUs() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose to continue");
		final CharSequence[] options = new CharSequence[2];

		options[0] = "About Us";
		options[1] = "Staff";

		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:
					aboutUs(SpaHome.this);
					break;
				case 1:
					staff(SpaHome.this);
					break;

				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Static and given an explicit Context, so dialog listeners and static helpers can open any
	 * page inside WebviewLoad with a title.
	 */
	public static void loadUrlInWebView(Context context,
			String title, String url) {
		Intent i = new Intent(context, WebviewLoad.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		context.startActivity(i);
	}

	void directions() {
		startActivity(DirectionsHome.class);
	}

	void hours() {
		startActivity(Hours.class);
	}

	static void reviews(Context ctx) {
		startActivity(ReviewsList.class);
	}

	static void giftCards(Context ctx) {
			// A non-empty "giftcard_url" preference from the configuration download opens that
			// page in a web view; otherwise the in-app GiftcardMain screen opens.
			String url= Globals.loadPreferences(ctx,"giftcard_url");
			if(url.length()>0){
				loadUrlInWebView(ctx,"Gift Cards",url);
			}else{
				startActivity(GiftcardMain.class);
			}

	}

	void feedback() {
		startActivity(FeedbackMain.class);
	}

	void referFriend() {
		startActivity(ReferMain.class);
	}

	/**
	 * LOGIN_TYPE 2. A saved slc_id opens ReferMain2; without one, Appts opens a login screen.
	 */
	void referFriend2() {
		Globals.LOGIN_TYPE = 2;
		slcidStr = Globals.loadPreferences(ctx, "slc_id");
		if (slcidStr.trim().length() > 0) {
			startActivity(ReferMain2.class);
		} else {
			Appts();
		}
	}

	/**
	 * Checks connectivity first, then branches the same way as Appts, starting the Intents
	 * directly rather than through the static helper.
	 */
	public void bookOnline() {

		if (Globals.haveInternet(ctx)) {

			Globals.LOGIN_TYPE = 3;
			slcidStr = Globals.loadPreferences(ctx, "slc_id");
			if (slcidStr.trim().length() > 0) {
				startActivity(new Intent(ctx, BookOnline.class));
			} else {
				if (Globals.LOGIN_SCREEN_TYPE == 1) {
					startActivity(new Intent(this, BookLogin.class));
				} else {
					startActivity(new Intent(this, CustomLogin.class));
				}
			}
		} else {
			Globals.showAlert(ctx, "",
					"Please check your internet connection.");
		}
	}

	/**
	 * Builds the share text from SALON_NAME and a store prefix joined to this app's package name,
	 * so the link points at this app's own listing. On Amazon devices the Amazon prefix replaces
	 * the Play Store one. The chooser lets the user pick the app that sends it.
	 */
	public static void share(Context ctx) {
		String shareBody = "Hi,\n\nCheck out the "
				+ Globals.SALON_NAME
				+ " mobile app!\n\n "
				+ "You can download it from\n\n"
				+ Globals.PLAY_STORE_SHARE
				+ ctx.getPackageName();
		if (SpaHome.isKindleFire()) {

			shareBody = "Hi,\n\nCheck out the "
					+ Globals.SALON_NAME
					+ " mobile app!\n\n "
					+ "You can download it from\n\n"
					+ Globals.AMAZON_SHARE
					+ ctx.getPackageName();
		}
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Globals.SALON_NAME);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		ctx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	void website() {
		// These four open the address with ACTION_VIEW in an outside app or browser, unlike
		// loadUrlInWebView, which keeps the page inside the app.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Globals.SALON_URL));
		startActivity(i);
	}

	void facebook() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Globals.SALON_FB_URL));
		startActivity(i);
	}

	void twitter() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Globals.SALON_TWITTER_URL));
		startActivity(i);
	}

	void instagram() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(Globals.SALON_INSTAGRAM_URL));
		startActivity(i);
	}

	void millenniumAppt() {
		startActivity(new Intent(this, Login.class));
	}

	/**
	 * Asks for an email address in an EditText. OK closes the dialog and posts the text exactly as
	 * typed through NewsLetter; Cancel only closes the dialog.
	 */
	private void newsLetterDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Email Address");
		builder.setMessage("Please enter your email address "
				+ "*By entering your email address, your email address is "
				+ "secure with us, and will not be shared to any third party");

		final EditText input = new EditText(this);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new NewsLetter(input.getText().toString()).execute();
			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}

	/**
	 * Loads the full salon configuration and spreads it into statics, Globals lists and
	 * preferences. onPostExecute then publishes the phone number, sets up the geofence alarm and
	 * starts GetSalonHours. doInBackground always returns null, so the Boolean result carries
	 * nothing.
	 */
	public class DownloadPhoneNumber extends
			AsyncTask<Void, Integer, Boolean> {
		ProgressDialog pd;
		String phone, type, msg;
		boolean callLastMinWs;

		DownloadPhoneNumber(String type, String msg) {
			this.type = type;
			this.msg = msg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pd = new CustomProgressDialog(SpaHome.ctx);
				pd.setCancelable(false);
				pd.setMessage("Loading...");
				if (!(SpaHome.this.isFinishing()))
					pd.show();
				// Cleared before each download because doInBackground only appends, so a second
				// run would otherwise duplicate the entries.
				Globals.socialmodels.clear();
				Globals.reviewsmodels.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			String svrData = ServerMethod
					.getSourceCode(Globals.ALL_SALON_DATA);

			System.out.println("SalonInfo" + Globals.ALL_SALON_DATA);
			try {
				// The required keys are read first with getString, which throws JSONException when
				// a key is missing. One missing key skips everything after it, including the
				// preference saves and setMonitor, and only the outer catch runs.
				JSONObject json = new JSONObject(svrData);
				phone = json.getString("config_phone");
				emailString = json.getString("config_emailid");
				Globals.savePreferences(SpaHome.ctx, "hours",
						json.getString("config_hours"));

				lat = json.getString("salon_latitude");
				lon = json.getString("salon_longitude");

				amexcode = json.getString("salon_code");

				try {
					// "social_media" is read as text and parsed again as an object. Each key/value
					// pair becomes one SocialModel, with the title as the key and the url as the
					// value. Its own try means a missing or malformed block leaves the list empty
					// without stopping the rest.
					JSONObject json_social_media = new JSONObject(
							json.getString("social_media"));

					Iterator<String> keys = json_social_media.keys();
					while (keys.hasNext()) {
						SocialModel socialModel = new SocialModel();
						String key = keys.next();
						String value = json_social_media.getString(key);
						socialModel.setTitle(key);
						socialModel.setUrl(value);
						Globals.socialmodels.add(socialModel);
					}
				} catch (Exception e) {
				}

				try {
					// Same key/value mapping as social_media, stored in Globals.reviewsmodels.
					JSONObject json_reviews = new JSONObject(
							json.getString("Reviews"));

					Iterator<String> keys = json_reviews.keys();
					while (keys.hasNext()) {
						SocialModel socialModel = new SocialModel();
						String key = keys.next();
						String value = json_reviews.getString(key);
						socialModel.setTitle(key);
						socialModel.setUrl(value);
						Globals.reviewsmodels.add(socialModel);
					}
				} catch (Exception e) {
				}

				try {
					// Each modulesmethod call clears and refills its Globals list. The
					// "Appointments" call passes a throwaway list because only its side effect on
					// Globals.APPT_ID and the "apptid" preference is kept.
					JSONObject modules = new JSONObject(json.get("modules").toString());
					modulesmethod(modules, "Menu", Globals.menu);

					modulesmethod(modules, "Gallery", Globals.gallery);
					modulesmethod(modules, "Events", Globals.events);
					modulesmethod(modules, "Staff2", Globals.staff2);
					modulesmethod(modules, "Last_min_appointments",
							Globals.last_min_appointment);
					modulesmethod(modules, "Specials",
							Globals.specials);

					modulesmethod(modules, "Appointments",
							new ArrayList<ModuleModel>());
				} catch (Exception e) {
				}

				// These saves follow the optional blocks and still use getString, so a missing key
				// here also skips the saves after it and setMonitor.
				Globals.savePreferences(SpaHome.ctx, "appt_url",
						json.getString("online_booking_url"));
				Globals.savePreferences(SpaHome.ctx, "beacons",
						json.getString("beacons"));
				Globals.savePreferences(SpaHome.ctx, "giftcard_url",
						json.getString("gift_card_url"));
				Globals.savePreferences(SpaHome.ctx, "booking_types",
						json.getString("appointment_booking_types"));

				// Only reached after every required key has been read.
				MyApplication.setMonitor(SpaHome.ctx.getApplicationContext());
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("devlog" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Inside try because pd can be null when onPreExecute failed.
				pd.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// phone stays null when parsing stopped before "config_phone".
			phonenumber = phone;
            setGeofenceSettings(ctx);
			Globals.log(this, "DownloadPhoneNumber :: type : " + type);
			new GetSalonHours(SpaHome.this).execute();

		}
	}

	/**
	 * Fetches the last-minute appointments into the static AvailableApptList.availableApt and
	 * opens that list when it has entries.
	 */
	class getAvailableAppts extends AsyncTask<Void, Integer, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Please wait...");
			try {
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String svrData = ServerMethod.postGetAvailableAppts(
					Globals.LASTMIN_APPTS);

			try {
				// Cleared first so a failed or empty response leaves no stale entries behind.
				AvailableApptList.availableApt.clear();

				JSONObject json = new JSONObject(svrData);
				// "appt_list" is read before "msg" is checked, so a missing array throws even when
				// msg is not "true". Entries are kept only when msg equals "true", ignoring case.
				// Example: msg "TRUE" with two entries adds two objects, and onPostExecute opens
				// the list.
				JSONArray json_appt_list = json.getJSONArray("appt_list");

				if (json.getString("msg").equalsIgnoreCase("true")) {
					for (int i = 0; i < json_appt_list.length(); i++) {
						AvailableApptObj obj = new AvailableApptObj();

						JSONObject apptJson = json_appt_list.getJSONObject(i);
						String appt_id = apptJson.getString("avail_appts_id");
						String date = apptJson.getString("date");
						String time = apptJson.getString("time");
						String service = apptJson.getString("service");
						String with = apptJson.getString("with");
						String notes = apptJson.getString("notes");
						obj.setAppt_id(appt_id);
						obj.setDate(date);
						obj.setTime(time);
						obj.setService(service);
						obj.setWith(with);
						obj.setNotes(notes);
						AvailableApptList.availableApt.add(obj);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return svrData;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null or empty response means the request failed. A non-empty response with no
			// parsed entries shows "No Last Minute Appts Found".
			if (res == null || res.length() == 0) {
				Globals.showAlert(ctx, "Error",
						"Please try again later");
			} else {
				if (AvailableApptList.availableApt.size() == 0) {
					Globals.showAlert(ctx, Globals.SALON_NAME,
							"No Last Minute Appts Found");
				} else {
					startActivity(new Intent(SpaHome.this,
							AvailableApptList.class));
				}
			}
		}
	}

	/**
	 * Downloads the gallery for Globals.GALLERY_ID into three parallel static lists on
	 * GalleryUrlActivity: image, title and description at the same index. The lists are replaced
	 * before they are filled, and any parse error stops before the activity starts.
	 */
	private class DownloadFilesImages extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... v) {
			return ServerMethod.getSourceCode(Globals.getGalleryURL());
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			pd.cancel();
			try {
				JSONArray jarray = new JSONArray(res);
				// An empty array shows an alert and leaves the earlier static lists unchanged.
				if (jarray.length() == 0) {
					Globals.showAlert(SpaHome.this, "Gallery",
							"No images found.");
				} else {
					GalleryUrlActivity.items = new ArrayList<String>();
					GalleryUrlActivity.itemNames = new ArrayList<String>();
					GalleryUrlActivity.itemdesc = new ArrayList<String>();
					for (int i = 0; i < jarray.length(); i++) {
						GalleryUrlActivity.items.add(jarray.getJSONObject(i)
								.getString("gallery_image"));
						GalleryUrlActivity.itemNames.add(jarray.getJSONObject(i)
								.getString("gallery_title"));
						GalleryUrlActivity.itemdesc.add(jarray.getJSONObject(i)
								.getString("gallery_description"));
					}
					Intent intent = new Intent(SpaHome.this,
							GalleryUrlActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}// end of onPostExecute method
	}

	/**
	 * Posts slcidStr to fetch the confirmed appointments. An empty reply shows a connection alert,
	 * and a reply without "status" does nothing. Otherwise appt_type "mill" or "biz" (any case)
	 * sets ConfirmAppts.isMillorBiz to true, any other type sets it to false, a missing appt_type
	 * leaves it as it was, and ConfirmAppts then opens.
	 */
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... v) {
			return new ServerMethod().getSlcAppts(Globals.URL_SLC_APPTS,
					slcidStr);
		}

		@Override
		protected void onPostExecute(String v) {
			super.onPostExecute(v);
			pd.cancel();
			if (v.equals("")) {
				Globals.showAlert(SpaHome.ctx, "",
						"Cannot connect to the server. Please try again later.");
			} else {
				if (v.contains("status")) {
					try {
						JSONObject obj = new JSONObject(v);
						obj.getBoolean("status");
						if (v.contains("appt_type")) {
							String apptType = obj.getString("appt_type");
							if (apptType.equalsIgnoreCase("mill")
									|| apptType.equalsIgnoreCase("biz")) {
								ConfirmAppts.isMillorBiz = true;
							} else {
								ConfirmAppts.isMillorBiz = false;
							}
						}
						Intent intent = new Intent(SpaHome.this,
								ConfirmAppts.class);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}// end of onPostExecute method
	}

	/**
	 * Posts the newsletter email. A reply "msg" of 1 shows success, and any other integer shows an
	 * error. An unparsable reply shows nothing.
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
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... v) {
			return ServerMethod.postNewsLetter(SpaHome.ctx,
					Globals.SALON_NEWSLETTER, mEmail);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			pd.dismiss();
			try {
				JSONObject obj = new JSONObject(s);
				int msg = obj.getInt("msg");
				if (msg == 1) {
					Globals.showAlert(SpaHome.ctx, "Success",
							"Your email address successfully added for Newsletter");
				} else
					Globals.showAlert(SpaHome.ctx, "Error",
							"Error occured. Please try again later");
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Replaces the contents of list with the modules under key "type". The clear comes first, so a
	 * missing key leaves the list empty. Example: {"Menu":[{"module_id":4,"module_name":"Hair"}]}
	 * gives one ModuleModel with id 4 and name "Hair". A bad entry ends the loop and keeps the
	 * earlier entries. All errors are swallowed.
	 */
	public void modulesmethod(JSONObject jsonObject, String type,
			List<ModuleModel> list) {
		try {

			list.clear();
			ModuleModel obj;

			JSONArray jarray = jsonObject.getJSONArray(type);
			Log.d("StringValue", jarray.toString());
			for (int i = 0; i < jarray.length(); i++) {

				obj = new ModuleModel();
				int module_id = jarray.getJSONObject(i).getInt("module_id");
				String module_name = jarray.getJSONObject(i).getString(
						"module_name");
				obj.setModule_id(module_id);
				obj.setModule_name(module_name);

				// Every entry overwrites the id and its preference, so the last entry wins: ids 3
				// and 8 leave LASTMIN_APPT_ID at 8 and "lma" at "8". "Appointments" works the same
				// way with APPT_ID and "apptid".
				if (type.equals("Last_min_appointments")) {
					Globals.LASTMIN_APPT_ID = module_id;
					Globals.savePreferences(ctx, "lma", "" + module_id);

				}
				if (type.equals("Appointments")) {
					Globals.APPT_ID = module_id;
					Globals.savePreferences(ctx, "apptid", "" + module_id);

				}
				Log.d("StringValue", module_id + "  " + module_name);

				list.add(obj);

			}
			Log.d("Lastimin", "" + Globals.LASTMIN_APPT_ID);
		} catch (Exception e) {

		}

	}

	/**
	 * Chooses a screen from a notification's "type" extra. Types 1, 2 and 4 build an Intent that
	 * starts at the end of the method. Types 3, 6, 7, 10, 11, 12, 13 and 17 call their helpers
	 * directly. Type 18 does nothing. Any other type shows the message when it is non-empty. A
	 * null type does nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String message = intent.getStringExtra("message");
		String type = intent.getStringExtra("type");

		Globals.log(this, " type : " + type);
		System.out.print(type);

		if (type != null) {
			Intent notificationIntent = null;

			if (type.equals("1")) {
				notificationIntent = new Intent(ctx, ReviewDetail.class);
			} else if (type.equals("2")) {
				notificationIntent = new Intent(ctx, Specials.class);
			} else if (type.equals("3")) {
				// Mirrors the myaccount tile: appointmentList goes through the login check, while
				// checkAppt opens the list directly.
				if(Globals.IS_INTEGRATION_ENABLED == 1) {
					appointmentList();
				}else{
					checkAppt();
				}
			} else if (type.equals("4")) {
				notificationIntent = new Intent(ctx, MillList.class);
				notificationIntent.putExtra("title", "My Confirmed Appointments");
			} else if (type.equals("5")) {
				Globals.showAlert(ctx, "Alert", message);
			} else if (type.equals("6")) {
				lottery();
			} else if (type.equals("7")) {
				events();
			} else if (type.equals("10")) {
				availableAppts();
			} else if (type.equals("11")) {
				if (Globals.IS_INTEGRATION_ENABLED == 1) {
					referFriend2();
				}else{
					referFriend();
				}
			} else if (type.equals("12")) {
				giftCards(this);
			} else if (type.equals("13")) {
				loyalty();
			} else if (type.equals("17")) {
				bookOnline();

			} else {
				if(type.equals("18")){

				}else{
					if(message != null && message.length()>0) {

						Globals.showAlert(ctx, "Alert", message);
					}
				}
			}
			Globals.log(this, "notificationIntent : " + notificationIntent);
			if (notificationIntent != null)
				startActivity(notificationIntent);
		}

	}

	/**
	 * Compares the server's "current_version" with Globals.getVersionFloat and prompts for a Play
	 * Store update when the server's is higher. Example: "2.1" against 2.0 prompts; "2.10" parses
	 * to 2.1 and counts as equal to "2.1"; non-numeric text is caught and gives no prompt.
	 */
	class CheckVersion extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... v) {
			return ServerMethod.getSourceCode(Globals.URL_CHECK_VERSION);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JSONObject obj = new JSONObject(result);
				boolean status = obj.getBoolean("status");
				if (status) {
					String current_ver = obj.getString("current_version");
					try {
						float cur_version = Float.parseFloat(current_ver);
						if (cur_version > Globals.getVersionFloat((ctx))) {
							Globals.goPlayStore( ctx, Globals.SALON_NAME,
									"Please download latest " + Globals.SALON_NAME
											+ " app from google playstore.");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		is_spa_home_visible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		is_spa_home_visible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the two-second timer, and removeCallbacksAndMessages(null) drops a swap that was
		// already posted. Together they keep setContentView and init from running after the
		// activity is destroyed.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Registers with GCM when no id is stored. When an id exists that the server doesn't know yet,
	 * a background task posts it in a URL built as PUSH_TOKEN + id + "/2/" together with the
	 * device id. Device or manifest check failures are caught and logged.
	 */
	private void gcm(final Context context) {
		try {
			GCMRegistrar.checkDevice(context);

			GCMRegistrar.checkManifest(context);

			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.fenvarix.salonessence.SpaHome"));

			Globals.RegistrationId = GCMRegistrar.getRegistrationId(context);

			if (Globals.RegistrationId.equals("")) {
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			} else {

				if (GCMRegistrar.isRegisteredOnServer(context)) {
					Log.d(Globals.LOG_TAG, "GCM Display Message : Already registered");
				} else {
					Log.d(Globals.LOG_TAG, "retrieved registration id is :"
							+ Globals.RegistrationId);
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							ServerMethod
							.postAndroidId(Globals.PUSH_TOKEN
									+ Globals.RegistrationId + "/2/",
									Globals.getDeviceId(context));
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clearing mRegisterTask marks the upload as finished.
							mRegisterTask = null;
						}

					};

					mRegisterTask.execute(null, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent mIntent) {

		}
	};
	
	/**
	 * Shared by the one-line helpers. ctx is an Activity, so the new Intent starts in the current
	 * task without extra flags. Without a connection it only shows an alert.
	 */
	static void startActivity(Class act){
		if(Globals.haveInternet(ctx)){
			ctx.startActivity(new Intent(ctx, act));
		}else{
			Globals.showAlert(ctx,"","Please check your internet connection.");
		}
	}

	public static String encode(String a)
	{
		String en = "";
		
		return en;
}

	/**
	 * Downloads the staff list into the static Staff2List.staff2List, one Staff2Obj per entry,
	 * then opens Staff2List titled "Staff". Each entry has its own try, so an entry missing a
	 * field is logged and skipped while the rest still load.
	 */
	private class getStaff2 extends AsyncTask<Void, Integer, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SpaHome.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... v) {
			return ServerMethod.getSourceCode(Globals.STAFF2_URL);
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			pd.cancel();
			try {
				JSONArray jarray = new JSONArray(res);
				Log.v("devlog", "staff array size" + jarray.length());
				if (jarray.length() == 0) {
					Globals.showAlert(SpaHome.this, "Staff",
							"No Staff found.");
				} else {
					Staff2List.staff2List = new ArrayList<Staff2Obj>();

					for (int i = 0; i < jarray.length(); i++) {
						try {
							JSONObject jsonObj = jarray.getJSONObject(i);
							String staff_id = jsonObj.getString("staff_id");
							String name = jsonObj.getString("name");
							String designation = jsonObj.getString("designation");
							String image = jsonObj.getString("image");
							String description = jsonObj.getString("description");
							String product1_name = jsonObj
									.getString("product1_name");
							String product1 = jsonObj.getString("product1");
							String product2_name = jsonObj
									.getString("product2_name");
							String product2 = jsonObj.getString("product2");
							String product3_name = jsonObj
									.getString("product3_name");
							String product3 = jsonObj.getString("product3");
							String product4_name = jsonObj
									.getString("product4_name");
							String product4 = jsonObj.getString("product4");
							String staff_order = jsonObj.getString("staff_order");
							String email = jsonObj.getString("email");
							String password = jsonObj.getString("password");
							String phone = jsonObj.getString("phone");
							String status = jsonObj.getString("status");
							String gallery_url = jsonObj.getString("gallery_url");
							String url = jsonObj.getString("url");
							String hours = jsonObj.getString("hours");
							JSONArray serviceArray = jsonObj
									.getJSONArray("service");
							String services = "";
							// Joins the service array with commas and no spaces: ["Cut","Color"]
							// gives "Cut,Color", and an empty array gives "".
							for (int k = 0; k < serviceArray.length(); k++) {
								if (k == 0)
									services = serviceArray.getString(k);
								else
									services = services + ","
											+ serviceArray.getString(k);
							}

							Staff2Obj staff2 = new Staff2Obj();
							staff2.setStaff_id(staff_id);
							staff2.setName(name);
							staff2.setDesignation(designation);
							staff2.setImage(image);
							staff2.setDescription(description);
							staff2.setProduct1_name(product1_name);
							staff2.setProduct1(product1);
							staff2.setProduct2_name(product2_name);
							staff2.setProduct2(product2);
							staff2.setProduct3_name(product3_name);
							staff2.setProduct3(product3);
							staff2.setProduct4_name(product4_name);
							staff2.setProduct4(product4);
							staff2.setStaff_order(staff_order);
							staff2.setEmail(email);
							staff2.setPassword(password);
							staff2.setPhone(phone);
							staff2.setStatus(status);
							staff2.setGallery_url(gallery_url);
							staff2.setUrl(url);
							staff2.setHours(hours);
							staff2.setStaff_services(services);
							Staff2List.staff2List.add(staff2);

						} catch (JSONException e) {
							Log.v("devlog", "exception" + e.getMessage());
							e.printStackTrace();
						}

					}

					Intent intent = new Intent(SpaHome.this, Staff2List.class);
					intent.putExtra("title", "Staff");
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}// end of onPostExecute method
	}

}
