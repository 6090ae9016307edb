/*
 * Shows one appointment held in the static apptObj and lets the user act on it according to its
 * numeric status. onCreate fills the form, parses the appointment date into mCal, and then picks a
 * layout by statusInt: 3 locks everything as cancelled, 4 offers adding the event to the device
 * calendar, 5 lists recommendations to tick and send, and 6 shows the stored response read-only.
 * The Save and Cancel paths both end in DownloadFilesTask. That task posts either a delete request
 * (when tasktoDo is 0) or the ticked recommendations, then shows a result dialog that closes the
 * activity. apptObj must be assigned before the activity starts, since onCreate reads it at once.
 */
package com.fenvarix.salonessence.appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApptInfo extends Activity implements View.OnClickListener {

	/**
	 * Stays -1 unless the cancel dialog's Yes sets it to 0, which makes the background task send a
	 * delete instead of the recommendation response.
	 */
	int tasktoDo = -1;

	EditText name, email, phone, req, info, recNotes, providers;
	Button send;
	Button clear;
	String named, emaild, phoned, reqd, infod, status, userid, provid,
			emailadress;
	int statusInt;
	Context ctx;
	TextView headerTitle;
	Button dateTime, date, time;
	Calendar mCal;
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	TextView cancelled;
	/**
	 * Recommendation strings split on ";" from the appointment; selectRecommendations reloads it
	 * from recommendations or response before building its dialog.
	 */
	String[] items;
	/**
	 * Ticked state handed to the multi-choice dialog; kept between openings so earlier ticks show
	 * again, and reset to all false by Cancel when nothing was confirmed.
	 */
	boolean[] checkedValues;
	String recomDatesStr;
	TextView selectedRecomDates, respondedDateText;
	/**
	 * Texts of the chosen recommendations; rebuilt on each Respond press and joined with ";" by
	 * the background task.
	 */
	List<String> checked = new ArrayList<String>();
	ListView recomlist;
	TextView rectext;
	String dateTimeStr;
	public static RecommendAdapter recommendAdapter;
	/**
	 * Each bean starts with lstatus "0"; the Respond button treats beans whose lstatus equals "1"
	 * as selected.
	 */
	public static ArrayList<RecomBean> recomitemsList;

	/**
	 * The appointment being shown; read by onCreate, the button handlers and the background task.
	 */
	public static ApptObj apptObj;

	/**
	 * Stays null if the date string does not parse, in which case mCal keeps the current time.
	 */
	Date apptDate;

	TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserv);
		ctx = ApptInfo.this;

		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		req = (EditText) findViewById(R.id.request);
		info = (EditText) findViewById(R.id.info);
		providers = (EditText) findViewById(R.id.providers);

		send = (Button) findViewById(R.id.send);
		clear = (Button) findViewById(R.id.clear);
		cancelled = (TextView) findViewById(R.id.cancelled);
		selectedRecomDates = (TextView) findViewById(R.id.selected_recom_dates);
		respondedDateText = (TextView) findViewById(R.id.respond_date_text);

		dateTime = (Button) findViewById(R.id.dateTime);

		recNotes = (EditText) findViewById(R.id.recommendationNotes);

		recomlist = (ListView) findViewById(R.id.recomlist);

		rectext = (TextView) findViewById(R.id.rectext);

		clear.setText("Cancel");
		send.setText("Save");

		name.setText(apptObj.getName());
		email.setText(apptObj.getEmail());
		phone.setText(apptObj.getPhone());
		req.setText(apptObj.getService());

		// The additional-info field is hidden when the text is empty; getAddlInfo must not return
		// null here because length() is called on it.
		if (apptObj.getAddlInfo().length() > 0) {
			info.setText(apptObj.getAddlInfo());
			info.setVisibility(View.VISIBLE);
		} else {
			info.setVisibility(View.GONE);
		}
		userid = apptObj.getDeviceId();
		status = apptObj.getStatus();
		providers.setText(apptObj.getServiceProviders());
		statusInt = apptObj.getStatusInt();

		headerTitle = (TextView) findViewById(R.id.header_title);
		// A status of "Confirmed " trims to "Confirmed", so the header reads "Confirmed Appt".
		headerTitle.setText(status.trim() + " Appt");

		// 12-hour clock with an AM/PM marker; the English locale keeps marker parsing independent
		// of the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a",
				Locale.ENGLISH);
		try {
			apptDate = sdf.parse(apptObj.getApptDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Status 3: every field is locked and both buttons are hidden, so nothing can be sent.
		if (statusInt == 3) {
			name.setEnabled(false);
			email.setEnabled(false);
			phone.setEnabled(false);
			req.setEnabled(false);
			info.setEnabled(false);
			providers.setEnabled(false);
			clear.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			cancelled.setText("This appointment is cancelled.");
			cancelled.setVisibility(View.VISIBLE);
		}
		
		else if(statusInt == 4) { 
			 
			  // Status 4: Save is relabelled and becomes the calendar action, and the date button
			  // shows the raw appointment date string.
			  clear.setVisibility(View.GONE); 
			  send.setText("Add to your Calendar");
			  
			  name.setEnabled(false); 
			  email.setEnabled(false); 
			  phone.setEnabled(false); 
			  req.setEnabled(false); 
			  info.setEnabled(false); 
			  providers.setEnabled(false);
			  dateTime.setText(apptObj.getApptDate()); 
			  }
			 
		else if (statusInt == 5) {
			// Status 5: the user must pick from the recommended times sent for this appointment.
			selectedRecomDates.setVisibility(View.VISIBLE);
			selectedRecomDates.setTextColor(Color.BLACK);
			if (statusInt == 5) {
				rectext.setText("Select Recommendations");
				rectext.setVisibility(View.VISIBLE);
				dateTime.setVisibility(View.GONE);
			} else {
				rectext.setVisibility(View.GONE);
				dateTime.setVisibility(View.VISIBLE);
			}
			dateTime.setText("Select Recommendations");
			dateTime.setTypeface(null, Typeface.BOLD);

			recNotes.setVisibility(View.VISIBLE);
			// Recommendations arrive as one ";"-separated string, so "A;B;C" gives three beans,
			// each starting unselected ("0").
			items = apptObj.getRecommendations().split(";");
			recomitemsList = new ArrayList<RecomBean>();
			for (int i = 0; i < items.length; i++) {
				RecomBean bean = new RecomBean();
				bean.item = items[i];
				bean.lstatus = "0";
				recomitemsList.add(bean);
			}

			recommendAdapter = new RecommendAdapter(this, recomitemsList);

			recomlist.setAdapter(recommendAdapter);
			
			Log.d("VRV","recom           "  + apptObj.getRecommendationNotes());
			Log.d("VRV","add           "  + apptObj.getAddlInfo());

			// Notes appear read-only with a "Notes: " prefix and are hidden when empty.
			if (apptObj.getRecommendationNotes().length() > 0) {
				recNotes.setVisibility(View.VISIBLE);
				recNotes.setText("Notes: " + apptObj.getRecommendationNotes());
				recNotes.setEnabled(false);
			} else {
				recNotes.setVisibility(View.GONE);
			}
			if (apptObj.getAddlInfo().length() > 0) {
				info.setText(apptObj.getAddlInfo());
				info.setVisibility(View.VISIBLE);
				info.setEnabled(false);
			} else {
				info.setVisibility(View.GONE);
			}
			// Only Respond remains in this state; cancelling is not offered.
			clear.setVisibility(View.GONE);
			send.setText("Respond");
		}

		else if (statusInt == 6) {
			// Status 6: the user has already answered, so "A;B" is shown as "A" and "B" on
			// separate lines and no buttons remain.
			respondedDateText.setVisibility(View.VISIBLE);
			String[] parts = apptObj.getResponse().split(";");
			String appttime = "";
			for (String l : parts) {
				if (appttime.length() == 0) {
					appttime = l;
				} else {
					appttime = appttime + "\n" + l;
				}

			}

			dateTime.setText(appttime);
			clear.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
		}

		// In states 5 and 6 the fields are made neither focusable nor enabled, so tapping them
		// brings up no keyboard.
		if (statusInt == 5 || statusInt == 6) {
			disableTouchFocus(name);
			disableTouchFocus(email);
			disableTouchFocus(phone);
			disableTouchFocus(req);
			disableTouchFocus(info);
			disableTouchFocus(providers);
			disableTouchFocus(recNotes);
			disableTouchFocus(info);
		}
		// Defaults to now and takes the parsed appointment date when there is one;
		// addApptToCalendar reads it.
		mCal = Calendar.getInstance();

		if (apptDate != null)
			mCal.setTime(apptDate);

		dateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		// Keeps the soft keyboard hidden when the screen opens, even though the form has editable
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The email is stored under "reviewEmail" before the status check, so it is saved
				// on every press, whatever the status.
				emailadress = email.getText().toString();

				Globals.savePreferences(ctx, "reviewEmail",
						emailadress);

				if (statusInt == 4) {
					addApptToCalendar();
				}
				 else if (statusInt == 5) {
					 
					// checked is rebuilt from the bean list on every press, so repeated presses do
					// not pile up entries.
					if (checked.size() > 0) checked.clear();
					
					 for (int i=0;i<recomitemsList.size();i++)
					 {
						 if (recomitemsList.get(i).lstatus.equals("1"))
						 {
							 checked.add(recomitemsList.get(i).item);
						 }
					 }
					 // Nothing is sent until at least one recommendation is selected.
					 if (checked.size() < 1)
					 {
						 Globals.showAlert(ApptInfo.this, "Error", "Please select atleast one recommendation");
					 }
					 else
					 {
					 new DownloadFilesTask().execute();
					 }
				}
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Asks for confirmation first; Yes sets tasktoDo to 0 and starts the task, and No
				// only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApptInfo.this);
				builder.setMessage(
						"Are you sure you want to cancel the appointment?")
						.setTitle("Cancel")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										tasktoDo = 0;
										new DownloadFilesTask().execute();

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				builder.create().show();

			}
		});

	}

	/**
	 * Clears focusability in both modes and disables the field, so it neither takes touch focus
	 * nor accepts edits.
	 */
	void disableTouchFocus(EditText editText) {
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setEnabled(false);
	}

	/**
	 * Builds a recommendations dialog from recommendations (status 5) or response (status 6):
	 * status 6 gets plain rows, any other status gets checkboxes. OK rejects an empty choice and
	 * otherwise lists the choices in selectedRecomDates.
	 */
	void selectRecommendations() {

		if (statusInt == 5)
			items = apptObj.getRecommendations().split(";");
		else if (statusInt == 6)
			items = apptObj.getResponse().split(";");

		Toast.makeText(getApplicationContext(),
				"items    " + items.toString() + "   " + items.length,
				Toast.LENGTH_LONG).show();

		// A fresh all-false tick array sized to the current items; it is used only when no earlier
		// ticks are kept.
		final boolean[] checkdData = new boolean[items.length];

		for (int i = 0; i < checkdData.length; i++) {
			checkdData[i] = false;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Recommendations");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checked.size() < 1) {
					Globals.showAlert(ApptInfo.this, "Recommendations",
							"Please choose atleast 1 recommendation appointments");
				} else {
					
					recomDatesStr = "";
					// For checked entries "A" and "B", this gives "A\n\nB", with a blank line
					// between entries.
					for (String strng : checked) {
						if (recomDatesStr.length() == 0)
							recomDatesStr = strng;
						else
							recomDatesStr = recomDatesStr + "\n\n" + strng;
					}

					selectedRecomDates
							.setText("SELECTED RECOMMENDED DATES:\n\n"
									+ recomDatesStr);

				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Once a choice has been confirmed with OK, Cancel keeps the ticks; otherwise the
				// tick array is reset to all false.
				if (recomDatesStr != null && recomDatesStr.length() != 0) {

				} else {
					checkedValues = new boolean[items.length];
				}

			}
		});

		if (statusInt == 6)
			builder.setItems(items, null);
		else {
			// Reuses the earlier tick array so the dialog reopens with the same boxes ticked.
			if (checkedValues == null) {
				checkedValues = checkdData;
			}

			builder.setMultiChoiceItems(items, checkedValues,
					new DialogInterface.OnMultiChoiceClickListener() {
						// indexSelected contains the index of item (of which
						// checkbox checked)
						@Override
						public void onClick(DialogInterface dialog,
								int indexSelected, boolean isChecked) {
							// Ticking an item not yet in checked marks it in checkdData and
							// records its text.
							if (isChecked
									&& !checked.contains(items[indexSelected])) {
								checkdData[indexSelected] = true;
								checked.add(items[indexSelected]);
							} else {
								checked.add(items[indexSelected]);
								checked.remove(items[indexSelected]);

							}
							checkedValues = checkdData;

						}

					});
		}

		builder.create();

		builder.show();

	}

	/**
	 * Reports RESULT_OK with an empty intent to the starting activity, then finishes.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Opens the calendar editor with an event running from 30 minutes before to 30 minutes after
	 * mCal (1800000 ms is 30 minutes), a one-hour window centred on the appointment.
	 */
	void addApptToCalendar() {
		Intent intent = new Intent(Intent.ACTION_EDIT);

		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mCal.getTimeInMillis()-1800000);
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mCal.getTimeInMillis()+1800000);
		intent.putExtra(CalendarContract.Events.TITLE, "Appointment of " + getResources().getString(R.string.app_name));
		startActivity(intent);
	}

	private final int REQ_CODE_SPEECH_INPUT = 100;
	EditText speak;

	/**
	 * Remembers the target field in speak so onActivityResult knows where to put the text; shows a
	 * toast when no speech recognizer can handle the intent.
	 */
	private void promptSpeechInput(EditText editText, String hint) {

		speak = editText;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint);

		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Receiving speech input
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only speech results are handled; the first candidate from the recognizer replaces the
		// text of the field recorded by promptSpeechInput.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == RESULT_OK && null != data) {

				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				speak.setText(result.get(0));
			}
			break;
		}

		}
	}

	/**
	 * Sends each mic button to speech input for its matching field, and the close button finishes
	 * the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_mic:
			promptSpeechInput(email, "Email Address");
			break;
		case R.id.name_mic:
			promptSpeechInput(name, "Your Name");
			break;
		case R.id.phone_mic:
			promptSpeechInput(phone, "Phone Number");
			break;
		case R.id.info_mic:
			promptSpeechInput(info, "Additional Information");
			break;
		case R.id.close:
			finish();
			break;
		case R.id.req_service_mic:
			promptSpeechInput(req, "Requested Service");
			break;
		case R.id.req_providers_mic:
			promptSpeechInput(providers, "Requested Service Provider(s)");
			break;
		case R.id.recommendation_mic:
			promptSpeechInput(recNotes, "Additional Information");
			break;

		}

	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground makes the request, and onPostExecute
	 * dismisses it and shows a result dialog whose OK button finishes the activity.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Boolean> {

		ProgressDialog pd;

		String title;

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			pd.cancel();

			AlertDialog.Builder builder = new AlertDialog.Builder(ApptInfo.this);

			// The error text stays in place when the task returns false.
			String msg = "Error occured. Please try again.";

			title = "Edit Appointment";
			// On success, status 5 gets the disclaimer about recommended times; every other
			// status, such as a cancellation, gets the generic message.
			if (true == result) {
				if (statusInt == 5) { 
					msg = "Thank you. All recommended times and dates are not guaranteed unless we send you a confirmation.";
				} else 
				msg = "Your response has been recorded.";
			}

			builder.setMessage(msg)
					.setTitle(title)
					.setCancelable(false)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									finish();
								}
							});
			builder.create().show();

		}

		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ApptInfo.this);
			pd.setMessage("Loading..");

			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			ServerMethod serverMethod = new ServerMethod();

			// The delete counts as successful when the response is non-empty and contains neither
			// "not" nor "Not".
			if (tasktoDo == 0) {
				List<NameValuePair> cancelParams = new ArrayList<NameValuePair>();
				cancelParams.add(new BasicNameValuePair("action", "Delete"));
				cancelParams.add(new BasicNameValuePair("appdate", apptObj.getApptDate()));
				cancelParams.add(new BasicNameValuePair("appointment_id", apptObj.getApptId()));
				String response = serverMethod.cancelAppt(Globals.APPT_ADD, cancelParams);
				return response.length() > 0 && !(response.contains("not") || response.contains("Not"));
			}

			// For checked entries "A" and "B", the loop builds "A;B;", and the trailing ";" is
			// then dropped to give "A;B".
			String rev = "";
			for (int i = 0; i < checked.size(); i++) {
				rev = rev + checked.get(i) + ";";
			}
			
			if (rev.endsWith(";"))
			{
				rev = rev.substring(0, rev.length()-1);
			}

			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
			pairs.add(new BasicNameValuePair("response", rev));
			// Posts to the update address with the appointment id and "/" appended; any response
			// containing "true" counts as success.
			String result = serverMethod.postData(
					Globals.APPT_RECOMMENDED_UPDATE + ApptInfo.apptObj.getApptId() + "/", pairs);

			if (result.contains("true"))
				return true;
			else
				return false;

		}

	}

}
