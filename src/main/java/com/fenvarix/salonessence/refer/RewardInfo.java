/*
 * Shows the voucher code, title, description, added date and expiry date of the ReferObj held in
 * the static obj field.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;

/** Displays the information of the selected reward. **/
public class RewardInfo extends Activity {

	/**
	 * Must be assigned before this activity starts, because onCreate reads it without a null
	 * check.
	 */
	static ReferObj obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The added date is passed through Globals.formatDateStr with two patterns, while the
		// expiry value is shown exactly as stored.
		setContentView(R.layout.refer_cell_details);

		((TextView) findViewById(R.id.voucher)).setText("Code: "
				+ obj.getVoucherCode());
		((TextView) findViewById(R.id.title)).setText("Title: "
				+ obj.getRewardtitle());
		((TextView) findViewById(R.id.desc)).setText("Description: "
				+ obj.getRewarddesc() + "\n\nReward Added Date: "
				+ Globals.formatDateStr(obj.getDateAdded(),
						"MMM dd, yyyy hh:mm a", "MMM dd, yyyy")
				+ "\n\nReward Expire Date: " + obj.getRewardexp());
	}

}
