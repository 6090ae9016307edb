/*
 * Shows a month calendar grid above a list of events fetched from the server for the module_id
 * passed in the Intent. DownloadProducts reads a JSON array and keeps the events whose date parses
 * as yyyy-MM-dd in the static eventList, then refreshes the list and the calendar. calendarUpdater
 * passes each event's date string to CalendarAdapter as marker items. Tapping a grid day filters
 * eventList into dayEventList by exact date string and sets which to 1, so list taps read from
 * that list; a new download sets which back to 0. Tapping a list row opens EventDesc with the
 * event's fields as extras.
 */
package com.fenvarix.salonessence.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsList extends Activity {

	Context ctx;
	int module_id;
	String id;
	String titleStr = "";
	/**
	 * Static, so its contents outlive this activity instance; onCreate assigns a new list before
	 * the download starts.
	 */
	public static ArrayList<EventObj> eventList;
	/**
	 * The list adapter receives this same object, so it is cleared and filled before refresh is
	 * called with it.
	 */
	ArrayList<EventObj> dayEventList = new ArrayList<EventObj>();
	ListView list;
	EventsAdapter adapter;

	public CalendarAdapter cadapter;
	public GregorianCalendar month, itemmonth;// calendar instances.
	public ArrayList<String> items; // container to store calendar items which
									// needs showing the event marker
	public Handler handler; // for grabbing some event values for showing the dot marker.
	public static int EVENT_ID;
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" };
	/**
	 * 0 means the list shows eventList and 1 means it shows dayEventList; the list click handler
	 * uses it to decide which list a position refers to.
	 */
	int which = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products_list);

		ctx = this;
		// The download URL is built from module_id.
		module_id = getIntent().getExtras().getInt("module_id");

		titleStr = getIntent().getExtras().getString("title");

		// Changes the default locale for the whole process, so text such as the "MMMM yyyy" month
		// name is in US English.
		Locale.setDefault(Locale.US);
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		// A separate copy, so changes to itemmonth don't move the displayed month.
		itemmonth = (GregorianCalendar) month.clone();
		items = new ArrayList<String>();

		cadapter = new CalendarAdapter(EventsList.this, month);

		GridView lv = (GridView) findViewById(R.id.gridview);
		lv.setAdapter(cadapter);
		handler = new Handler();
		// The Runnable is posted to the main thread, so it runs after onCreate returns, and by
		// then eventList has been assigned further down.
		handler.post(calendarUpdater);
		TextView title = (TextView) findViewById(R.id.ctitle);
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

		RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);

		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
			}
		});

		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				// The date string is in yyyy-MM-dd form. Stripping leading zeros turns "09" into
				// "9" before parsing.
				String selectedGridDate = CalendarAdapter.dayString.get(position);
				String[] separatedTime = selectedGridDate.split("-");
				// taking last part of date, ie. 2 from 2012-12-02.
				String gridvalueString = separatedTime[2].replaceFirst("^0*", "");
				int gridvalue = Integer.parseInt(gridvalueString);
				dayEventList.clear();
				// Events match only when their date string equals the grid date exactly, ignoring
				// case.
				for (int i = 0; i < eventList.size(); i++) {
					if (selectedGridDate.equalsIgnoreCase(eventList.get(i).getDate())) {
						dayEventList.add(eventList.get(i));
					}
				}
				refresh(dayEventList);
				which = 1;
				// A first-row cell (position below 8) with a day above 10 belongs to the previous
				// month, for example day 29 at position 3. A late cell (position above 28) with a
				// day below 7 belongs to the next month. The calendar then moves to that month,
				// and the day's events filtered above are kept.
				if ((gridvalue > 10) && (position < 8)) {
					setPreviousMonth();
					refreshCalendar();
				} else if ((gridvalue < 7) && (position > 28)) {
					setNextMonth();
					refreshCalendar();
				}
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
			}
		});

		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, titleStr);

		eventList = new ArrayList<EventObj>();

		list = (ListView) findViewById(R.id.list);

		// Shows the empty list right away, before the download fills it.
		refresh(eventList);

		// Runs after eventList exists, because onPreExecute clears it.
		new DownloadProducts().execute();

		Button cart = (Button) findViewById(R.id.cart);
		// The cart button is hidden and its listener does nothing.
		cart.setVisibility(View.GONE);

		cart.setOnClickListener(listener);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// With which set to 1, the list is showing dayEventList, so position indexes into
				// that list.
				if (which == 1) {
					EventObj event = dayEventList.get(position);

					Intent intent = new Intent(ctx, EventDesc.class);
					intent.putExtra("title", event.getName());
					// The body text is "MMM dd, yyyy, start to end", then a blank line, then the
					// description. beginTime and endTime are the raw date, a space, and the time.
					intent.putExtra("desc", Globals.formatDateStr(event.getDate(), "yyyy-MM-dd", "MMM dd, yyyy") + ", " + event.getStartTime() + " to " + event.getEndTime() + "\n\n"
							+ event.getDesc());
					intent.putExtra("content", event.getDesc());
					intent.putExtra("beginTime", event.getDate() + " " + event.getStartTime());
					intent.putExtra("endTime", event.getDate() + " " + event.getEndTime());
					intent.putExtra("image", event.getImage());
					startActivity(intent);
				} else {

					EventObj event = eventList.get(position);

					Intent intent = new Intent(ctx, EventDesc.class);
					intent.putExtra("title", event.getName());
					intent.putExtra("desc", Globals.formatDateStr(event.getDate(), "yyyy-MM-dd", "MMM dd, yyyy") + ", " + event.getStartTime() + " to " + event.getEndTime() + "\n\n"
							+ event.getDesc());
					intent.putExtra("content", event.getDesc());

					intent.putExtra("beginTime", event.getDate() + " " + event.getStartTime());
					intent.putExtra("endTime", event.getDate() + " " + event.getEndTime());
					intent.putExtra("image", event.getImage());
					startActivity(intent);
				}
			}
		});

	}

	public View.OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {

		}
	};

	/**
	 * Each call builds a new adapter around the given list instead of changing the current one.
	 */
	private void refresh(ArrayList<EventObj> events) {
		adapter = new EventsAdapter(this, events);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When the month is the last of the year, it wraps to the first month of the next year, day 1;
	 * otherwise only the month is increased by one.
	 */
	protected void setNextMonth() {
		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) + 1);
		}

	}

	/**
	 * The mirror case: the first month wraps to the last month of the previous year, day 1.
	 */
	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
		}

	}

	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The grid days are rebuilt and redrawn first. Event markers follow when the posted updater
	 * runs, and the title shows the new month, e.g. "December 2012".
	 */
	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.ctitle);

		cadapter.refreshDays();
		cadapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items

		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}

	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			// Cleared on each run so that the markers match the current eventList; the same items
			// object is handed to setItems.
			items.clear();

			Log.v("evtlog", eventList.size() + "");
			for (int i = 0; i < eventList.size(); i++) {
				itemmonth.add(GregorianCalendar.DATE, 1);
				Log.v("evtlog", eventList.get(i).getDate() + "");
				items.add(eventList.get(i).getDate());
			}

			cadapter.setItems(items);
			cadapter.notifyDataSetChanged();
		}
	};

	class DownloadProducts extends AsyncTask<String, String, String> {

		ProgressDialog pd;

		@Override
		protected void onPostExecute(String html) {
			super.onPostExecute(html);
			pd.dismiss();
			// An empty string means the fetch threw or the server returned nothing; doInBackground
			// turns both into "".
			if (html == null || html.length() == 0) {
				Globals.showAlert(EventsList.this, "Error", "Error connecting to the server. Please try again later.");
			} else {

				try {

					JSONArray ja = new JSONArray(html);
					// An empty array shows a message, and showAlertAndGoBack then leaves the
					// screen.
					if (ja.length() == 0) {
						Globals.showAlertAndGoBack(EventsList.this, "Events", "No events found.");
					} else {
						JSONObject jsObj;
						for (int i = 0; i < ja.length(); i++) {
							// getString throws JSONException when a key is missing, which jumps to
							// the catch below, so refresh and refreshCalendar don't run for this
							// download.
							jsObj = ja.getJSONObject(i);
							EventObj event = new EventObj();
							event.setName(jsObj.getString("event_name"));
							event.setDesc(jsObj.getString("event_description"));
							event.setStartTime(jsObj.getString("event_st_time"));
							event.setEndTime(jsObj.getString("event_end_time"));
							event.setImage(jsObj.getString("event_image"));

							String date = jsObj.getString("event_date");
							event.setDate(date);

							// events whose date does not parse are skipped
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
							try {
								sdf.parse(date);
								eventList.add(event);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
						// Goes back to full-list mode because the list now shows every downloaded
						// event.
						which = 0;
						refresh(eventList);
						refreshCalendar();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The alert's title is the exception message and its body is the raw server
					// response.
					Globals.showAlert(EventsList.this, e.getMessage(), html);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new CustomProgressDialog(EventsList.this);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();
			// Cleared before fetching so that a repeated download does not add the same events
			// twice.
			eventList.clear();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String html = "";
			try {
				// The URL is the events base URL, then module_id, then "/".
				html = ServerMethod.getSourceCode(Globals.URL_EVENTS_DYN + module_id + "/");
			} catch (Exception e) {
				// Any exception gives "", which onPostExecute reports as a connection error.
				return html;
			}
			// A null response is also turned into "" so that onPostExecute only has to check for
			// empty.
			if (html == null) {
				try {
					html = "";
				} catch (Exception e) {
				}
			}
			return html;
		}
	}

}
