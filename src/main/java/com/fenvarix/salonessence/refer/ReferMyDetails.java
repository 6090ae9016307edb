/*
 * Shows the code, title and description of the ReferObj that the caller put in the static referObj
 * field before starting this screen; onCreate reads that field directly, so it must be set first.
 */
package com.fenvarix.salonessence.refer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.salonessence.R;

public class ReferMyDetails extends Activity {
	
	static ReferObj referObj;
	TextView tvcontent;
	TextView tvtitle;
	Button email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_cell_details);

		((TextView) findViewById(R.id.voucher)).setText("Code: " + referObj.getVoucherCode());
		((TextView) findViewById(R.id.title)).setText("Title: " + referObj.getTitle());
		((TextView) findViewById(R.id.desc)).setText("Description: " + referObj.getDescription());
	}

}
