/*
 * Compound title bar that inflates its own layout into itself and holds a title, a back control
 * and a right-hand text view. setActivityAndTitle must be called before the back control does
 * anything; from then on it finishes the given activity.
 */
package com.fenvarix.salonessence.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.salonessence.R;

public class Header extends LinearLayout {
	private TextView title;
	private TextView right;
	private View back;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.header, this, true);
		back = findViewById(R.id.header_back);
		title = (TextView) findViewById(R.id.header_text);
		right = (TextView) findViewById(R.id.header_right);
	}

	public void setActivityAndTitle(final Activity activity, String text) {
		title.setText(text);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * Callers fill in or wire this slot themselves; the header never sets it.
	 */
	public TextView getRightTextView() {
		return right;
	}
}
