/*
 * Feeds a six-week month grid. refreshDays lists 42 consecutive yyyy-MM-dd strings starting on the
 * Sunday on or before the 1st. getView draws each date with its day number, month shading, a
 * selection or today highlight, and an event dot. Cell tags, the selected date and the setItems
 * list are all compared as these strings.
 */
package com.fenvarix.salonessence.events;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
	static final int CELLS = 42;
	static final int SELECTED_COLOR = 0xFF99CCFF;

	/**
	 * This list is static, so every adapter reads whichever list the latest refreshDays built, and
	 * getCount and getView both depend on it.
	 */
	public static List<String> dayString = new ArrayList<String>();

	private Context context;
	private GregorianCalendar month;
	private ArrayList<String> items = new ArrayList<String>();
	private String selectedDate;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public CalendarAdapter(Context context, GregorianCalendar month) {
		this.context = context;
		this.month = month;
		refreshDays();
	}

	public void setItems(ArrayList<String> eventDates) {
		items = new ArrayList<String>(eventDates);
	}

	public void refreshDays() {
		dayString = new ArrayList<String>();
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to Sunday: when the 1st is a Wednesday (4), it moves 1 − 4 = −3 days. The 42
		// cells then always reach past the month's end.
		day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < CELLS; i++) {
			dayString.add(df.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Expects a cell whose tag getView set to its date string. notifyDataSetChanged redraws the
	 * other cells, so the previous selection's highlight clears.
	 */
	public View setSelected(View view) {
		selectedDate = (String) view.getTag();
		view.setBackgroundColor(SELECTED_COLOR);
		notifyDataSetChanged();
		return view;
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
		String date = dayString.get(position);
		String[] parts = date.split("-");
		TextView dayView = (TextView) v.findViewById(R.id.date);
		// Strips one leading zero, so "07" shows as "7".
		dayView.setText(parts[2].replaceFirst("^0", ""));

		// Calendar.MONTH is zero-based, hence the +1 to match the formatted month; cells from
		// neighbouring months are greyed.
		boolean inMonth = Integer.parseInt(parts[1]) == month.get(Calendar.MONTH) + 1;
		dayView.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);

		v.setTag(date);
		// Selection takes priority over today's highlight, and the final else always resets the
		// background because views are recycled.
		if (date.equals(selectedDate))
			v.setBackgroundColor(SELECTED_COLOR);
		else if (date.equals(df.format(new GregorianCalendar().getTime())))
			v.setBackgroundColor(Color.LTGRAY);
		else
			v.setBackgroundColor(Color.TRANSPARENT);

		ImageView dot = (ImageView) v.findViewById(R.id.date_icon);
		dot.setVisibility(items.contains(date) ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
