/*
 * Shows the signed-in client's salon appointments in a searchable list, with one mode for
 * confirmed appointments and one for past ones. In confirmed mode DownloadAppointments fetches
 * JSON, stores the array in the static jsonString and calls doParse. In past mode doParse reads
 * pastJsonString, which this class never assigns. doParse fills dataList and points list_backup at
 * it. The text watcher swaps dataList between a filtered list and list_backup, and the adapter
 * always reads dataList. Rows can add the appointment to the calendar or open BookConfirm with
 * request code 111, and a RESULT_OK for that code downloads the list again.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.bookonline.BookConfirm;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MillList extends Activity {
	/**
	 * The list the adapter shows; doParse and the search watcher replace or refill it, so rows
	 * always reflect whichever list this field points to at draw time.
	 */
	List<MillObj> dataList;
	ViewHolder holder;
	/**
	 * Static, so the last downloaded array outlives this activity instance; DownloadAppointments
	 * writes it just before calling doParse.
	 */
	public static String jsonString = "";
	public static String pastJsonString = "";
	boolean isPast;
	JSONArray array;
	JSONObject obj;
	EditText mSearch;
	List<MillObj> search_list;
	ListView lv;

	/**
	 * Unfiltered source for searching; after doParse it is the same list object as dataList, not a
	 * copy.
	 */
	List<MillObj> list_backup = new ArrayList<MillObj>();
	ListBaseAdapter flb;
	Context ctx;
	String clientId,slcId;

	Button lastReceipt;
	String loginStr, passwordStr;
	TextView tvtitle, tvcontent;
	ImageButton b1, b2, b3, b4;

	private TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Rebuilds a fresh filtered list on every keystroke by case-insensitive substring match on
		// the service name, e.g. typing "cut" keeps "Haircut" and drops "Color".
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			search_list = new ArrayList<MillObj>();
			String text = mSearch.getText().toString().toLowerCase();

			// Length is taken after trimming, while the match below uses the untrimmed lowercase
			// text.
			int searchLength = text.trim().length();
			String title = null;

			// Filter the full list by service name
			for (int i = 0; i < list_backup.size(); i++) {
				title = list_backup.get(i).apptService.toLowerCase();
				// A title shorter than the trimmed query cannot contain it, so it is skipped
				// without calling contains.
				if (searchLength > title.length())
					continue;
				else {
					if (title.contains(text)) {
						search_list.add(list_backup.get(i));
					}
				}
			}

			// An empty or all-space query shows the full list again instead of the (possibly
			// empty) filtered one.
			if (searchLength != 0)
				dataList = search_list;
			else
				dataList = list_backup;

			// The adapter reads dataList directly, so swapping the field and notifying is enough
			// to redraw.
			flb.notifyDataSetChanged();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts with an empty list so the adapter built in initAfterLoad has something to count
		// before any data arrives.
		dataList = new ArrayList<MillObj>();
		lv = new ListView(this);
		// Missing extra means confirmed mode.
		isPast = getIntent().getBooleanExtra("is_past", false);
		initAfterLoad();
	}

	/**
	 * Parses the JSON array chosen by isPast into MillObj rows, keeping only service_type "S",
	 * then either shows the search box or an alert that leads back when nothing is left.
	 */
	void doParse() {
		dataList.clear();
		try {
			System.out.println("past response: " + pastJsonString);
			if (isPast)
				array = new JSONArray(pastJsonString);
			else
				array = new JSONArray(jsonString);

			for (int i = 0; i < array.length(); i++) {
				obj = array.getJSONObject(i);
				MillObj mObj = new MillObj();
				// Any missing key throws JSONException and jumps to the generic error alert; rows
				// added before that entry stay in dataList.
				mObj.apptId = obj.getInt("appt_id");
				mObj.apptService = obj.getString("service");
				mObj.empName = obj.getString("emp");
				mObj.ap_id = obj.getString("ap_id");
				mObj.apd_id = obj.getString("apd_id");
				mObj.staff_id = obj.getString("staff_id");
				mObj.service_id = obj.getString("service_id");
				mObj.time = obj.getString("time");
				// Date and time are joined with a space to match parseDate's "MM/dd/yyyy HH:mm"
				// pattern.
				mObj.date = parseDate(obj.getString("date") + " "
						+ obj.getString("time"));

				// Display form, e.g. a time of 15:30 comes out as "03:30 PM" after the day, month
				// name and year.
				SimpleDateFormat simpleFormat = new SimpleDateFormat();
				simpleFormat.applyPattern("dd MMM, yyyy hh:mm a");
				mObj.apptDate = simpleFormat.format(mObj.date);

				if (obj.getString("service_type").equalsIgnoreCase("S"))
					dataList.add(mObj);
			}

			// Both fields now name one list, so the next doParse's clear() also empties this
			// backup before refilling.
			list_backup = dataList;
			if (lv != null && flb != null)
				flb.notifyDataSetChanged();
			if (dataList.size() == 0)
				Globals.showAlertAndGoBack(ctx, "", "No Appointments found",
						false);
			else
				mSearch.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
			Globals.showAlert(ctx, "", "Error occured. Please try again later");
		}
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" text to the same display pattern doParse uses, returning an
	 * empty string when parsing fails.
	 */
	String changeDateFormat(String dateStr) {
		SimpleDateFormat simpleFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date dtt;
		try {
			dtt = simpleFormat.parse(dateStr);
			simpleFormat.applyPattern("dd MMM, yyyy hh:mm a");
			return simpleFormat.format(dtt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * On a parse failure it returns the current time, so that row displays and is added to the
	 * calendar as now.
	 */
	Date parseDate(String dateStr) {
		SimpleDateFormat simpleFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

		try {
			return simpleFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return new Date();
	}

	/**
	 * Order matters: ctx must be set before the preference reads, and the adapter must exist
	 * before doParse or the download can notify it.
	 */
	void initAfterLoad() {
		setContentView(R.layout.custom_list_view);
		ctx = MillList.this;
		clientId = Globals.loadPreferences(ctx, "client_id");
		slcId = Globals.loadPreferences(ctx,"slc_id");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mSearch = (EditText) findViewById(R.id.millSearch);
		mSearch.addTextChangedListener(textWatcher);

		loginStr = Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr = Globals.loadPreferences(ctx, "reviewPassword");
		lastReceipt = (Button) findViewById(R.id.lastreceipt);
		lastReceipt.setVisibility(View.GONE);

		Header h = (Header) findViewById(R.id.header);
		if (isPast)
			h.setActivityAndTitle(this, "My Past Appointments");
		else
			h.setActivityAndTitle(this, "My Confirmed Appointments");

		// The adapter ignores the list passed here and reads the dataList field on every call.
		flb = new ListBaseAdapter(getApplicationContext(), dataList);
		lv = (ListView) findViewById(R.id.androidlist);
		lv.setAdapter(flb);

		// Confirmed mode loads asynchronously; past mode parses synchronously from the static
		// string.
		if (!isPast) {
			DownloadAppointments task = new DownloadAppointments();
			task.execute();
		} else
			doParse();
	}

	/**
	 * Finishes the activity on OK only when exit is 1; any other value just closes the dialog.
	 */
	void showAlertAndExit(String msg, final int exit) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (exit == 1)
					finish();
			}
		});
		alert.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows a non-cancelable progress dialog, fetches appointments for the stored slc_id off the
	 * main thread, then parses the result on the main thread.
	 */
	public class DownloadAppointments extends
			AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(MillList.this);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			// An empty response is treated as a connection failure and leads back out of the
			// screen.
			if (result.equals("")) {
				Globals.showAlertAndGoBack(ctx, "",
						"Cannot connect to the server. Please try again later.",
						false);
			} else {
				// A response without the text "status" is ignored, leaving the progress dialog
				// closed and the list unchanged.
				if (result.contains("status")) {
					try {
						JSONObject res = new JSONObject(result);
						if (res.getBoolean("status")) {
							JSONArray arr = res.getJSONArray("appointments");

							if (result.contains("appt_type")) {
								String apptType = res.getString("appt_type");
								// Sets the shared ConfirmAppts flag to true for "mill" or "biz" in
								// any case, false for other types.
								if (apptType.equalsIgnoreCase("mill")
										|| apptType.equalsIgnoreCase("biz"))
									ConfirmAppts.isMillorBiz = true;
								else
									ConfirmAppts.isMillorBiz = false;
							}

							// As written, ApptisEmpty becomes false when the array has no entries
							// and true when it has any.
							if (arr.length() == 0)
								ConfirmAppts.ApptisEmpty = false;
							else
								ConfirmAppts.ApptisEmpty = true;

							jsonString = arr.toString();
							doParse();
						} else {
							Globals.showAlertAndGoBack(ctx, "",
									res.getString("message"), false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			ServerMethod serverMethod = new ServerMethod();
			return serverMethod.getSlcAppts(Globals.URL_SLC_APPTS,
					Globals.loadPreferences(ctx, "slc_id"));

		}

	}

	public void showAlert(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(MillList.this);
		alert.setMessage(msg);
		alert.setNeutralButton("OK", null);
		alert.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111 is the request code every BookConfirm launch here uses; a successful rebook or
		// reschedule reloads the list from the server.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			DownloadAppointments task = new DownloadAppointments();
			task.execute();
		}
	}

	static class ViewHolder {
		TextView text, date, desc, status, locationText;
		ImageView addAppt;
		TextView cancelAppt;
	}

	/**
	 * Posts the cancel form values in the background, then on status 1 shows a message whose Ok
	 * button reloads the list; any other status shows the server message.
	 */
	class CancelAppt extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		List<NameValuePair> postValues;

		public CancelAppt(List<NameValuePair> postValues) {
			super();
			this.postValues = postValues;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String res = ServerMethod.cancelBizAppt(Globals.URL_CANCEL_BIZ_APPT,
					postValues);
			System.out.println("cancel appt: " + res);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			JSONObject res;
			try {
				res = new JSONObject(result);

				// Status is read as an int here, while DownloadAppointments reads its status as a
				// boolean.
				if (res.getInt("status") == 1) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
					alertDialogBuilder.setMessage(res.getString("message"));
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									DownloadAppointments task = new DownloadAppointments();
									task.execute();
								}

							});
					AlertDialog alert = alertDialogBuilder.create();
					alert.show();
				} else
					Globals.showAlert(ctx, "", res.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds rows from the outer dataList; the list field is never assigned.
	 */
	public class ListBaseAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<MillObj> list;

		public ListBaseAdapter(Context context, List<MillObj> results) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not the MillObj at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows get a fresh holder; recycled rows reuse the one stored by setTag at the end
			// of this method.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row, null);
				holder = new ViewHolder();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every exception during binding is swallowed, so a failing row is returned partly
			// bound.
			try {

				final MillObj obj = dataList.get(position);

				holder.locationText = (TextView) convertView.findViewById(R.id.location);
				holder.locationText.setText(obj.location);
				holder.text = (TextView) convertView.findViewById(R.id.make);
				holder.text.setText(obj.apptService);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.date.setText(obj.apptDate);

				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.desc.setText("Stylist : " + obj.empName);

				holder.addAppt = (ImageView) convertView.findViewById(R.id.addappt);

				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.status.setText("");
				holder.cancelAppt = (TextView) convertView.findViewById(R.id.cancel_appt);
				// The cancel/rebook label starts hidden on every row; in past mode its text reads
				// "Rebook".
				holder.cancelAppt.setVisibility(View.GONE);

				if (isPast)
					holder.cancelAppt.setText("Rebook");

				holder.cancelAppt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (isPast) {
							// Rebook and reschedule both pass the tapped MillObj to BookConfirm
							// and expect a result under code 111.
							Intent i = new Intent(MillList.this,
									BookConfirm.class);
							i.putExtra("is_rebook", true);
							i.putExtra("millObj", dataList.get(position));
							startActivityForResult(i, 111);
						} else {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MillList.this);
							alertDialogBuilder
									.setMessage("Do you want to reschedule this appointment, or cancel?");
							alertDialogBuilder.setCancelable(true);
							alertDialogBuilder
									.setPositiveButton("Reschedule",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													Intent i = new Intent(
															MillList.this,
															BookConfirm.class);
													i.putExtra("is_reschedule",
															true);
													i.putExtra(
															"millObj",
															dataList.get(position));
													startActivityForResult(i,
															111);
												}

											});
							alertDialogBuilder.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											// The capacity of 1 is only an initial size; nine
											// pairs are added.
											List<NameValuePair> postValues = new ArrayList<NameValuePair>(
													1);
											postValues.add(new BasicNameValuePair(
													"ClientId", clientId));
											postValues.add(new BasicNameValuePair(
													"slc_id", slcId));
											postValues.add(new BasicNameValuePair(
													"salon_id", Globals.SALON_ID+""));
											// The date sent is the display-formatted apptDate, not
											// the raw server date.
											postValues.add(new BasicNameValuePair(
													"date",
													dataList.get(position).apptDate));
											postValues.add(new BasicNameValuePair(
													"time",
													dataList.get(position).time));
											postValues.add(new BasicNameValuePair(
													"service",
													dataList.get(position).apptService));
											// These three ids come from the object captured when
											// the row was bound, while the fields above are looked
											// up by position at click time, so a filter change in
											// between can mix two appointments.
											postValues.add(new BasicNameValuePair(
													"ap_id", obj.ap_id));
											postValues.add(new BasicNameValuePair(
													"apd_id", obj.apd_id));
											postValues.add(new BasicNameValuePair(
													"staff_id", obj.staff_id));
											new CancelAppt(postValues).execute();
										}
									});
							AlertDialog alert = alertDialogBuilder.create();
							alert.show();
						}
					}
				});

				holder.addAppt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						MillObj obj = dataList.get(position);
						Intent calIntent = new Intent(Intent.ACTION_EDIT);
						calIntent.setType("vnd.android.cursor.item/event");
						// Start and end are epoch milliseconds; the end adds 60 * 30 * 1000 =
						// 1,800,000 ms to the start.
						calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, obj.date.getTime());

						boolean allDay = false;
						calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);

						// Location is the shared SpaHome coordinates written as "lat,lon", added
						// only on Ice Cream Sandwich or later.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, SpaHome.lat
									+ "," + SpaHome.lon);

						// Event lasts 30 minutes
						calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, obj.date.getTime()
								+ 60 * 30 * 1000);
						// Title combines the app name from resources with the service name.
						calIntent.putExtra(
								CalendarContract.Events.TITLE,
								"Appointment of "
										+ getResources().getString(
												R.string.app_name) + " - "
										+ obj.apptService);
						calIntent.putExtra(CalendarContract.Events.DESCRIPTION, obj.apptService);
						startActivity(calIntent);
					}
				});

				// Stored after binding so a recycled view can return this holder.
				convertView.setTag(holder);
			} catch (Exception e) {
			}

			return convertView;
		}

	}
}
