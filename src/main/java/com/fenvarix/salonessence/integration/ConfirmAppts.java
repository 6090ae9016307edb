/*
 * Shows the signed-in client's account menu and starts the screen or server request behind each
 * entry. On creation it reads stored credentials and ids from preferences, seeds a local
 * account-data row if none exists, and builds the menu labels. When online, it also starts a
 * receipt download that refreshes the local receipt store. Tapping a row routes by label or
 * position either to another activity or to a background task that shows a progress dialog, calls
 * ServerMethod off the UI thread, parses the JSON reply, and then alerts or navigates. A beacon
 * check-in path scans for configured check-in beacons for five seconds, then posts a geofence
 * check-in and may offer a beverage reorder.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.BeaconManager.MonitoringListener;
import com.estimote.sdk.BeaconManager.ServiceReadyCallback;
import com.estimote.sdk.Region;
import com.google.android.gms.maps.model.LatLng;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.Staff2List;
import com.fenvarix.salonessence.Staff2Obj;
import com.fenvarix.salonessence.appointments.AppointmentList;
import com.fenvarix.salonessence.changepassword.ChangesPassword;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.products.OrderList;
import com.fenvarix.wacclientlib.activities.MyWallet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account screen activity; it also serves as the click listener for the account and
 * confirmed-appointment buttons handled in onClick.
 */
public class ConfirmAppts extends Activity implements OnClickListener {

	/**
	 * These labels are both the visible menu text and the keys the row click handler compares
	 * against, so renaming one changes both the display and the routing.
	 */
	public static final String CHANGEPASSWORD = "Change Password";
	public static final String MY_PROFILE = "My Profile";
	public static final String MY_WALLET = "My Wallet";
	/**
	 * Decides two things: whether the gift card and loyalty rows are appended to the menu, and
	 * which task the account button starts in onClick.
	 */
	public static boolean isMillorBiz = true;

	ProgressDialog showProgress;
	ListView mListView;
	ListItemAdater adapter;
	/**
	 * Menu labels in display order; the row click handler maps positions 0 to 5, 9 and 10 to fixed
	 * actions, so inserting or reordering entries changes which action a row triggers.
	 */
	ArrayList<String> screenArray;
	String loginStr, passwordStr;
	LastReceiptDB lrd;
	Context ctx;
	ImageButton mMyAccount;
	/**
	 * Gates the confirmed-appointments button in onClick; this class only reads it.
	 */
	public static boolean ApptisEmpty;
	String[] aa = { "My Confirmed Appointments", "My Pending Appointments",
			"Prescription", "My Service Providers", "Giftcard Balance",
			"Loyalty Points" };
	ArrayList<MillObj> accountData = new ArrayList<MillObj>();
	private BeaconManager beaconManager;
	/**
	 * Hold the major and minor of the most recently matched check-in beacon and are sent with the
	 * geofence check-in; they stay null if no configured beacon is seen before the request runs.
	 */
	String majorStr, minorStr;
	Handler handler;
	TextView _logout,_checkin;
	/**
	 * Static copies of the stored ids, set in onCreate and read by the prescription, stylist and
	 * password-change paths.
	 */
	public static int clientId;
	public static String client_slcid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccconfirmnew);

		ctx = this;

		showProgress = new ProgressDialog(ctx);
		showProgress.setMessage("Loading..");

		lrd = new LastReceiptDB(ctx);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "My Account");
		_logout = header.getRightTextView();
		_logout.setText("Logout");

		// Credentials sent by DownloadReceipts to log in and fetch the latest receipt.
		loginStr = Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr = Globals.loadPreferences(ctx, "reviewPassword");
		// Seeds a row of zeros when the local table is empty, so later updates and reads of the
		// first row find one; any exception from the read or insert is only printed.
		try {
			accountData = lrd.getMyAccountData();
			if (accountData.size() == 0) {

				lrd.InsertMyAccountData("0", "0", "0", "0", "0", "0");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		client_slcid = Globals.loadPreferences(ctx, "slc_id");
		// Requires a numeric client_id preference; an empty or non-numeric value makes parseInt
		// throw and onCreate stop here.
		clientId = Integer.parseInt(Globals.loadPreferences(ctx, "client_id"));

		// Entries 0 to 8 are always present; the positions used in the row click handler depend on
		// this exact order.
		screenArray = new ArrayList<String>();
		screenArray.add("My Pending Appointments");
		screenArray.add("My Confirmed Appointments");
		screenArray.add("My Past Appointments");
		screenArray.add("Order History");
		screenArray.add("Prescription");
		screenArray.add("My Service Providers");
		screenArray.add(MY_PROFILE);
		screenArray.add(MY_WALLET);
		screenArray.add(CHANGEPASSWORD);
		// Gift card and loyalty rows land at positions 9 and 10 only when isMillorBiz is false.
		if (!isMillorBiz){
			screenArray.add("Giftcard Balance");
			screenArray.add("Loyalty Points");
		}


		mListView = (ListView) findViewById(R.id.myaccountlist);
		// The adapter constructor also replaces lrd and loads LastReceipt.details from the local
		// store.
		adapter = new ListItemAdater(ctx);
		mListView.setAdapter(adapter);

		// Receipts are fetched only when a connection is available; otherwise an alert is shown
		// instead.
		if (Globals.haveInternet(ctx)) {
			DownloadReceipts receipts = new DownloadReceipts();
			receipts.execute();
		} else {
			Globals.showAlertAndGoBack(ctx, "",
					"Please check your internet connection.", false);
		}

		// Logout clears the stored login, integration credentials and slc id preferences, then
		// closes this screen.
		_logout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Globals.savePreferences(ctx, "integrationMail", "");
				Globals.savePreferences(ctx, "integrationPwd", "");
				Globals.savePreferences(ctx, "reviewEmail", "");
				Globals.savePreferences(ctx, "reviewPassword", "");
				Globals.savePreferences(ctx, "slc_id", "");
				finish();
			}
		});

	}

	/**
	 * The account button fetches prescriptions when isMillorBiz is true and re-downloads receipts
	 * otherwise; the confirmed button opens the appointment list or shows an alert, depending on
	 * ApptisEmpty.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myaccount:
			if (isMillorBiz) {
				 new getPrescriptions().execute();
			} else {
				DownloadReceipts receipts = new DownloadReceipts();
				receipts.execute();
			}

			break;
		case R.id.myaccount_confirmed:
			if (ApptisEmpty) {
				millenniumAppt();
			} else {
				showAlert("There are no reservations corresponding to your username.");
			}
			break;
		}
	}

	void millenniumAppt() {

		startActivity(new Intent(this, MillList.class));

	}

	public void showAlert(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setNeutralButton("OK", null);
		builder.create().show();
	}

	/**
	 * With isManual false, this only checks Bluetooth support and state and then returns without
	 * scanning or giving feedback; with isManual true, it shows progress, starts monitoring and
	 * schedules the check-in.
	 */
	void beaconCheckIn(boolean isManual) {
		if (isManual) {
			showProgress.show();
		}

		// A fresh manager is created on each call and replaces the field that doBeaconMonitor and
		// setMonitor use.
		beaconManager = new BeaconManager(ctx);
		if (!beaconManager.hasBluetooth()) {
			if (isManual) {
				Toast.makeText(ctx, "Device does not have Bluetooth Low Energy",
						Toast.LENGTH_LONG).show();
				showProgress.dismiss();
			}

			// device does not support Bluetooth Low Energy

			return;
		}

		// If Bluetooth is not enabled, ask the user to turn it on.
		if (!beaconManager.isBluetoothEnabled()) {
			if (isManual) {
				Toast.makeText(ctx, "Please turn on Bluetooth and retry.",
						Toast.LENGTH_LONG).show();
				showProgress.dismiss();
			}
			return;
		}

		// Monitoring runs for five seconds; the timer fires on its own thread, so the dismiss and
		// task start are posted through a Handler created on the calling thread. The check-in then
		// sends whatever beacon values were matched by then.
		if (isManual) {
			doBeaconMonitor();

			Timer timer = new Timer();
			handler = new Handler();
			timer.schedule(new TimerTask() {

				public void run() {
					handler.post(new Runnable() {

						public void run() {
							showProgress.dismiss();
							new locationService().execute();
						}
					});

				}
			}, 5000L);
		}

	}

	/**
	 * Sets a 10-second background scan period and connects to the beacon service. Regions are
	 * registered only in the service-ready callback, because the connect call is asynchronous.
	 */
	void doBeaconMonitor() {
		beaconManager.setBackgroundScanPeriod(
				TimeUnit.SECONDS.toMillis(10), 10);
		beaconManager.connect(new ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				setMonitor(ctx);
			}
		});
		// On entering a region, every detected beacon is compared with every configured beacon,
		// and the last match wins. For example, with configured pairs (1,2) and (3,4) and detected
		// beacon (3,4), majorStr becomes "3" and minorStr becomes "4". A JSON error is printed and
		// leaves the fields unchanged.
		beaconManager.setMonitoringListener(new MonitoringListener() {
			@Override
			public void onEnteredRegion(Region region, List<Beacon> list) {
				if (list.size() > 0) {
					String str = Globals.loadPreferences(ctx, "beacons");

					try {
						JSONArray jarr = new JSONArray(str);
						for (int i = 0; i < jarr.length(); i++) {
							int major = jarr.getJSONObject(i).getInt("major");
							int minor = jarr.getJSONObject(i).getInt("minor");
							for (Beacon beacon : list) {

								if (major == beacon.getMajor()
										&& minor == beacon.getMinor()) {
									majorStr = beacon.getMajor() + "";
									minorStr = beacon.getMinor() + "";
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExitedRegion(Region region) {

			}
		});
	}

	/**
	 * Registers one monitored region per configured beacon whose isCheckInBeacon is "1". Each
	 * region is named "region" plus its array index and filters on major and minor only. A JSON
	 * error on any entry ends the loop, leaving earlier regions registered.
	 */
	public void setMonitor(Context ctx) {
		String str = Globals.loadPreferences(ctx, "beacons");

		System.out.println("Srinu beaconDataStr: " + str);
		try {
			JSONArray jarr = new JSONArray(str);
			for (int i = 0; i < jarr.length(); i++) {
				if (jarr.getJSONObject(i).getString("isCheckInBeacon")
						.equals("1")) {
					int major = jarr.getJSONObject(i).getInt("major");
					int minor = jarr.getJSONObject(i).getInt("minor");
					System.out.println("Srinu major: " + major);
					System.out.println("Srinu minor: " + minor);
					// Guards against the manager not having been created before this callback
					// runs.
					if (beaconManager != null) {
						beaconManager.startMonitoring(new Region("region" + i,
								null, major, minor));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds two Location objects from the coordinates and uses Location.distanceTo to get the
	 * straight-line distance in metres.
	 */
	public int CalculationByDistance(LatLng StartP, LatLng EndP) {
		Location Loc1 = new Location("point A");
		Loc1.setLatitude(StartP.latitude);
		Loc1.setLongitude(StartP.longitude);
		Location Loc2 = new Location("point B");
		Loc2.setLatitude(EndP.latitude);
		Loc2.setLongitude(EndP.longitude);
		double distance = Loc1.distanceTo(Loc2);
		Log.d("VRV", "KM          " + distance);
		int meterInDec = (int) Math.round(distance % 1000);
		Log.d("VRV", "meter          " + meterInDec);
		return meterInDec;

	}

	/**
	 * Sends the geofence check-in with the client id, slc id, salon id, current time and matched
	 * beacon values, then shows the outcome in a custom dialog.
	 */
	class locationService extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Calendar c = Calendar.getInstance();
			// Hour and minute are not zero-padded, so 9:05 is sent as "9:5".
			String checkInTime=c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE);
			result = ServerMethod
					.locationCheckInn(
							"https://salonapi.example/mobile_checkin/checkInGeoFence",
							Globals.loadPreferences(ctx, "client_id"),
							Globals.loadPreferences(ctx, "slc_id"),checkInTime,
							Globals.SALON_ID, majorStr, minorStr);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A status string of "false" shows the server message with a single OK button. Any
			// other status shows a success dialog whose confirm button starts LastBevarage. Any
			// exception, including a null result, is swallowed, so no dialog appears.
			super.onPostExecute(result);
			pd.cancel();
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.getString("status").equals("false")) {
					final Dialog dialog = new Dialog(ConfirmAppts.this,
							R.style.ThemeDialogCustom);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.optionaldialog);

					TextView _text_dialog = (TextView) dialog
							.findViewById(R.id.text_dialog);
					// Hiding view1 and btn_dialog and relabelling cancel as OK leaves the error
					// dialog with a single dismiss button.
					dialog.findViewById(R.id.view1).setVisibility(View.GONE);
					_text_dialog.setText(jobj.getString("message"));
					Button _btn_dialog = (Button) dialog
							.findViewById(R.id.btn_dialog);
					Button _cancel = (Button) dialog.findViewById(R.id.cancel);
					_btn_dialog.setVisibility(View.GONE);
					_cancel.setText("OK");
					_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {

					final Dialog dialog = new Dialog(ConfirmAppts.this,
							R.style.ThemeDialogCustom);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.optionaldialog);

					TextView _text_dialog = (TextView) dialog
							.findViewById(R.id.text_dialog);

					_text_dialog.setText("Please select a seat, see you in a few minuts.");
					TextView _text = (TextView) dialog.findViewById(R.id.text);
					_text.setVisibility(View.VISIBLE);
					_text.setText("Would you like a beverage");
					Button _btn_dialog = (Button) dialog
							.findViewById(R.id.btn_dialog);
					Button _cancel = (Button) dialog.findViewById(R.id.cancel);
					_btn_dialog.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							new LastBevarage().execute();
						}
					});
					_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
						}
					});
					dialog.show();
				}

			} catch (Exception e) {

			}

		}
	}

	/**
	 * Logs in with the stored credentials and turns the latest receipt into the static
	 * LastReceipt.services list and the local account row.
	 */
	public class DownloadReceipts extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		protected String doInBackground(Void... params) {

			ServerMethod sm = new ServerMethod();

			txt = sm.postIrisLogin(loginStr, passwordStr);

			return txt;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			Log.v("srinu", "");

			// An empty string shows a connection alert; a non-empty reply without the text
			// "status" is ignored with no message.
			if (result.equals("")) {

				showAlert("Cannot connect to the server. Please try again later.");
				return;
			} else if (result.contains("status")) {

				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("status").equalsIgnoreCase("false")) {
						showAlert(json.getString("message"));
						return;
					}

					JSONArray serRecpt = json.getJSONArray("services");

					// The shared list is cleared before filling, so repeated downloads do not
					// duplicate services.
					LastReceipt.services.clear();
					for (int i = 0; i < serRecpt.length(); i++) {

						MillObj receiptService = new MillObj();

						JSONObject serviceJson = serRecpt.getJSONObject(i);
						String services = serviceJson.getString("service");
						String prices = serviceJson.getString("price");

						receiptService.setServices(services);
						receiptService.setServicePrice(prices);

						LastReceipt.services.add(receiptService);

					}

					String gcbal = json.getString("gc_bal");
					String loyalty_pts = json.getString("loyalty_pts");
					String subtotal = json.getString("subtotal");
					String total = json.getString("total");
					String tax = json.getString("tax");
					String tender = json.getString("tender");

					// Each parse only validates the value. The original string is stored if it
					// parses, otherwise "0": gc_bal "12.50" stays "12.50" and "N/A" becomes "0".
					// Loyalty points must be an integer, so "12.5" becomes "0".
					try {
						double i = Double.parseDouble(gcbal);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						gcbal = "0";
					}

					try {
						int i = Integer.parseInt(loyalty_pts);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						loyalty_pts = "0";
					}

					try {
						double i = Double.parseDouble(subtotal);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						subtotal = "0";
					}

					try {
						double i = Double.parseDouble(total);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						total = "0";
					}

					try {
						double i = Double.parseDouble(tax);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						tax = "0";
					}

					try {
						double i = Double.parseDouble(tender);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						tender = "0";
					}

					// Persists the validated totals, then reloads LastReceipt.details so the gift
					// card and loyalty rows show the new values.
					lrd.update(gcbal, loyalty_pts, subtotal, total, tax,
							tender, "1");
					LastReceipt.details = lrd.getMyAccountData();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Fetches past appointments for the stored slc id and opens MillList in past mode when any
	 * exist.
	 */
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Loading..");
			pd.setCancelable(false);
			pd.show();

		}

		protected String doInBackground(Void... params) {

			ServerMethod sm = new ServerMethod();
			return sm.getSlcAppts(Globals.URL_PAST_APPTS,
					Globals.loadPreferences(ctx, "slc_id"));
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			if (result.equals("")) {
				Globals.showAlert(ConfirmAppts.this, "",
						"Cannot connect to the server. Please try again later.");
			} else if (result.contains("status")) {
				try {
					JSONObject json = new JSONObject(result);
					// Unlike the check-in and beverage tasks, which compare the status string to
					// "false", this reads status with getBoolean, which accepts a boolean or the
					// strings "true" and "false".
					if (json.getBoolean("status")) { // success
						JSONArray appts = json.getJSONArray("appointments");
						if (appts.length() == 0) { // no records
							// show the message
							Globals.showAlert(ConfirmAppts.this, "",
									json.getString("message"));
						} else {
							// load the records
							MillList.pastJsonString = appts.toString();
							Intent i = new Intent(ConfirmAppts.this,
									MillList.class);
							i.putExtra("is_past", true);
							startActivity(i);
						}
					} else {
						// show the error
						Globals.showAlert(ConfirmAppts.this, "",
								json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Fetches the stylists for client_slcid, rebuilds the static Staff2List.staff2List and opens
	 * Staff2List. An empty array shows an alert and returns before the list is touched.
	 */
	class Stylist extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod
					.getStylist(
							ctx,
							Globals.INTEGRATION_MYSTYLISTS,
							client_slcid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			try {
				JSONObject json = new JSONObject(result);

				JSONArray stylist = json.getJSONArray("stylists");
				Log.v("srinu", "staff array size" + stylist.length());
				if (stylist.length() == 0) {
					Globals.showAlert(ctx, "My Stylist", "No Stylists found.");
					return;
				}
				// Parse the JSON response
				try {
					// A new list replaces the old one. An entry missing any key is logged and
					// skipped, and the list screen still opens with the entries that parsed.
					Staff2List.staff2List = new ArrayList<Staff2Obj>();
					for (int i = 0; i < stylist.length(); i++) {
						try {
							JSONObject jsonobject = stylist.getJSONObject(i);

							String staffId = jsonobject.getString("staff_id");
							String name = jsonobject.getString("name");
							String designation = jsonobject
									.getString("designation");
							String image = jsonobject.getString("image");
							String description = jsonobject
									.getString("description");
							String product1_name = jsonobject
									.getString("product1_name");
							String product1 = jsonobject.getString("product1");
							String product2_name = jsonobject
									.getString("product2_name");
							String product2 = jsonobject.getString("product2");
							String product3_name = jsonobject
									.getString("product3_name");
							String product3 = jsonobject.getString("product3");
							String product4_name = jsonobject
									.getString("product4_name");
							String product4 = jsonobject.getString("product4");
							String staff_order = jsonobject
									.getString("staff_order");
							String email = jsonobject.getString("email");
							String password = jsonobject.getString("password");
							String phone = jsonobject.getString("phone");
							String status = jsonobject.getString("status");
							String gallery_url = jsonobject
									.getString("gallery_url");
							String url = jsonobject.getString("url");
							String hours = jsonobject.getString("hours");

							// create the services string for this Staff
							JSONArray services = jsonobject
									.getJSONArray("service");
							// Joins service names with commas, so ["Cut","Color"] becomes
							// "Cut,Color"; an empty array leaves "".
							String staffServices = "";
							for (int j = 0; j < services.length(); j++) {
								if (j == 0) {
									staffServices = services.getString(j);
								} else {
									staffServices = staffServices + ","
											+ services.getString(j);
								}
							}

							Staff2Obj obj = new Staff2Obj();
							obj.setStaff_id(staffId);
							obj.setName(name);
							obj.setDesignation(designation);
							obj.setImage(image);
							obj.setDescription(description);
							obj.setProduct1_name(product1_name);
							obj.setProduct1(product1);
							obj.setProduct2_name(product2_name);
							obj.setProduct2(product2);
							obj.setProduct3_name(product3_name);
							obj.setProduct3(product3);
							obj.setProduct4_name(product4_name);
							obj.setProduct4(product4);
							obj.setStaff_order(staff_order);
							obj.setEmail(email);
							obj.setPassword(password);
							obj.setPhone(phone);
							obj.setStatus(status);
							obj.setGallery_url(gallery_url);
							obj.setUrl(url);
							obj.setHours(hours);
							obj.setStaff_services(staffServices);

							Staff2List.staff2List.add(obj);
						} catch (JSONException e) {
							Log.v("srinu", "exception" + e.getMessage());
							e.printStackTrace();
						}
					}

					Intent intent = new Intent(ConfirmAppts.this,
							Staff2List.class);
					intent.putExtra("title", "My Service Providers");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server for the client's last ordered beverage. A status of "false" shows the server
	 * message with an OK button; otherwise a previous-order prompt appears whose two buttons both
	 * only dismiss it.
	 */
	class LastBevarage extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;String result;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			result = ServerMethod.lastOrderedBevarage(
					"https://salonapi.example/wsbeverages/last_ordered_beverage",
					Globals.loadPreferences(ctx, "client_id"),
					Globals.loadPreferences(ctx, "slc_id"),
					Globals.SALON_ID);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("VRV", "res@@@@@@@  " + result);
			pd.cancel();
			// Any exception while parsing or building the dialog, including a null result, is
			// swallowed, and nothing is shown.
			try {
				JSONObject o = new JSONObject(result);
				if (o.getString("status").equals("false")) {
					final Dialog dialog = new Dialog(ConfirmAppts.this,
							R.style.ThemeDialogCustom);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.optionaldialog);

					TextView _text_dialog = (TextView) dialog
							.findViewById(R.id.text_dialog);
					dialog.findViewById(R.id.view1).setVisibility(View.GONE);
					_text_dialog.setText(o.getString("message"));
					Button _btn_dialog = (Button) dialog
							.findViewById(R.id.btn_dialog);
					Button _cancel = (Button) dialog.findViewById(R.id.cancel);
					_btn_dialog.setVisibility(View.GONE);
					_cancel.setText("OK");
					_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				else {
					Log.d("VRV", "else    ");
					final Dialog dialog = new Dialog(ConfirmAppts.this,
							R.style.ThemeDialogCustom);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.optionaldialog);

					TextView _text_dialog = (TextView) dialog
							.findViewById(R.id.text_dialog);
					Button _btn_dialog = (Button) dialog
							.findViewById(R.id.btn_dialog);
					Button _cancel = (Button) dialog.findViewById(R.id.cancel);
					_text_dialog.setText("Would you like a 'Previous order'");
					_btn_dialog.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			}
		
			catch (Exception e) {
			}

		}
	}

	/**
	 * Parsing runs in doInBackground, and only a result code reaches the UI: 0 success, 1 empty
	 * list, 2 JSON error, 3 status false. Prescriptions.presc_list is cleared only when a
	 * non-empty list arrives, so codes 1 to 3 leave earlier entries in place.
	 */
	class getPrescriptions extends AsyncTask<Void, Integer, Integer> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ConfirmAppts.this);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// The client id is appended directly to the endpoint constant, e.g. client 42 yields
			// the constant followed by "42".
			String response = ServerMethod
					.getSourceCode(Globals.INTEGRATION_CLIENT_PRESCRIPTIONS
							+ clientId);
			Log.v("srinu", "Prescriptions Response:" + response);
			try {
				JSONObject json = new JSONObject(response);
				if (json.getBoolean("status")) {
					JSONArray prescriptions = json.getJSONArray("prescriptions");
					if (prescriptions.length() == 0) {
						return 1; // empty
					}
					Prescriptions.presc_list.clear();
					for (int i = 0; i < prescriptions.length(); i++) {
						JSONObject jsonObject = prescriptions.getJSONObject(i);
						PrescObj object = new PrescObj();
						object.setId(jsonObject.getString("id"));
						object.setStaff_id(jsonObject.getString("staff_id"));
						object.setGuest(jsonObject.getString("guest"));
						object.setStylist(jsonObject.getString("stylist"));
						object.setNote(jsonObject.getString("note"));
						object.setStatus(jsonObject.getString("status"));
						object.setRead(jsonObject.getString("read"));
						object.setSlc_id(jsonObject.getString("slc_id"));
						object.setCreated(jsonObject.getString("created"));
						Prescriptions.presc_list.add(object);
					}
				} else {
					return 3; // fail
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 2; // Error
			}

			return 0; // success
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pd.cancel();
			if (result == 1) {
				Globals.showAlert(ctx, Globals.SALON_NAME,
						"No prescriptions available");
			} else if (result == 2) {
				Globals.showAlert(ctx, Globals.SALON_NAME,
						"Error occured. Please try again later");
			} else if (result == 3) {
				Globals.showAlert(ctx, Globals.SALON_NAME,
						"Empty. No Prescriptions found");
			} else {
				startActivity(new Intent(ConfirmAppts.this, Prescriptions.class));
			}
		}

	}

	/**
	 * Renders one row per screenArray label and routes taps. It reads the outer activity's fields
	 * directly, so it must be created after screenArray is built.
	 */
	class ListItemAdater extends BaseAdapter {

		Context c;

		LayoutInflater li;

		TextView itemname;

		public ListItemAdater(Context c) {

			this.c = c;
			lrd = new LastReceiptDB(c);
			LastReceipt.details = lrd.getMyAccountData();
			li = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return screenArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row view is inflated for every call; convertView is not reused.
			View v = li.inflate(R.layout.myacc_listitem, null);
			itemname = (TextView) v.findViewById(R.id.itemname);
			
			itemname.setText(screenArray.get(position));
			// The pending-appointments row is hidden unless the booking_types preference contains
			// "request", ignoring case. The order-history row at position 3 is always hidden; only
			// its text view is set to GONE.
			if (position==0&&!Globals.loadPreferences(ctx, "booking_types").toLowerCase().contains("request")) {
				itemname.setVisibility(View.GONE);
			}
			if (position==3){
				itemname.setVisibility(View.GONE);
			}
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Profile, wallet and password rows are matched by label first, since their
					// text is constant. All other rows are matched by position: 0 opens pending
					// appointments with an alert flag, 1 opens confirmed appointments, 2 downloads
					// past appointments, 3 opens orders, 4 fetches prescriptions, and 5 opens
					// service providers.
					TextView tvItemName = (TextView) v.findViewById(R.id.itemname);
					Globals.log(this, "tvItemName.getText() : " + tvItemName.getText());
					
					if (tvItemName.getText().equals(MY_PROFILE)) {
						startActivity(new Intent(ConfirmAppts.this, MyProfile.class));
					} else if (tvItemName.getText().equals(MY_WALLET)) {
						MyWallet.navigate(ConfirmAppts.this, MY_WALLET);
					} else if (tvItemName.getText().equals(CHANGEPASSWORD)) {
						Intent i=new Intent(ConfirmAppts.this, ChangesPassword.class);
						i.putExtra("title", CHANGEPASSWORD);
						i.putExtra("slc_id", client_slcid);
						startActivity(i);
					} else if (position == 0) {
						AppointmentList.shouldShowAlert = 1;
						startActivity(new Intent(ConfirmAppts.this, AppointmentList.class));
					} else if (position == 1) {
						millenniumAppt();
					} else if (position == 2) {
						DownloadAppointments load = new DownloadAppointments();
						load.execute();
					} else if (position == 3) {
						startActivity(new Intent(ConfirmAppts.this, OrderList.class));
					}else if (position == 4) {
						new getPrescriptions().execute();
					} else if (position == 5) {
						// Opens the provider list directly with the client's slc id; the flags
						// tell it the request came from the account screen rather than the staff
						// screen.
						Intent i=new Intent(ConfirmAppts.this, Staff2List.class);
						i.putExtra("title", "My Service Providers");
						i.putExtra("slc_id", client_slcid);
						i.putExtra("fromStaff", false);
						i.putExtra("fromAccount", true);
						startActivity(i);
					}else if (position == 9) {
						// Positions 9 and 10 exist only when isMillorBiz is false. A null, "null"
						// or blank balance is shown as "0".
						String bal = LastReceipt.details.get(0).getGcbal();
						bal = bal == null || bal.equals("null") || bal.trim().equals("") ? "0" : bal;
						Globals.showAlert(c, Globals.SALON_NAME, "Your Gift Card Balance : " + bal);
					}else if (position == 10) {
						{
							String mycard = LastReceipt.details.get(0)
									.getLoyaltyPts();
							if (mycard.equals("null")
									|| mycard.trim().equals("")
									|| mycard == null) {
								mycard = "0";
							}

							Globals.showAlert(c, Globals.SALON_NAME,
									"Your Loyalty Points : " + mycard);
						}
					}
					else if (position == 6) {

						try {
							if (Integer.parseInt(LastReceipt.details.get(0)
									.getTender()) > 0) {
								startActivity(new Intent(ConfirmAppts.this,
										LastReceipt.class));
							} else {
								Globals.showAlert(c, Globals.SALON_NAME,
										"Your last receipt not available");
							}
						} catch (NumberFormatException e) {

							e.printStackTrace();
							Globals.showAlert(
									c,
									Globals.SALON_NAME,
									"Your last receipt is not available at this time");
						}

					}
					
				}
			});
			return v;
		}
	}
}
