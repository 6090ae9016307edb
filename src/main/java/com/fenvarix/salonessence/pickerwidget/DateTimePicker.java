/*
 * Stacks a date picker above a time picker and mirrors both into the public mCalendar, which
 * callers read for the chosen moment. The pickers report changes through this class's listeners.
 * updateDateTime pushes a calendar into both pickers, and reset does the same for the current time
 * or the same time the next day.
 */
package com.fenvarix.salonessence.pickerwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.fenvarix.salonessence.constants.Globals;

import java.util.Calendar;

public class DateTimePicker extends LinearLayout implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	public Calendar mCalendar = Calendar.getInstance();
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		addView(datePicker);
		addView(timePicker);
		reset();
		// Registered after reset, so the update during construction does not pass through
		// onTimeChanged.
		timePicker.setOnTimeChangedListener(this);
	}

	public void updateDateTime(Calendar calendar) {
		// The copy keeps later picker changes from altering the caller's Calendar.
		mCalendar = (Calendar) calendar.clone();
		// Passing this to init registers the date listener.
		datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
		int minute = mCalendar.get(Calendar.MINUTE);
		timePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(minute);
	}

	// Back to now, or to this time tomorrow where the screen books ahead (Globals.addDayToCal).
	public void reset() {
		Calendar now = Calendar.getInstance();
		if (Globals.addDayToCal)
			now.add(Calendar.DATE, 1);
		updateDateTime(now);
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// The month is zero-based, as in Calendar, and the hour and minute stay as they were.
		mCalendar.set(year, month, day);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, minute);
	}
}
