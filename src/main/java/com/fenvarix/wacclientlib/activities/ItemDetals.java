/*
 * Shows the unique code of one wallet entry, chosen by the "position" extra from the static
 * MyWallet.myWalletVo, which must already be loaded.
 */
package com.fenvarix.wacclientlib.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.R;

public class ItemDetals extends BaseActivity {

	TextView code;

	@Override
	protected String getActivityTitle() {
		return getString(R.string.my_wallet);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemdetails);
		code = (TextView) findViewById(R.id.code);
		// A missing extra defaults to position 0, the first entry.
		code.setText("Code #:"
				+ MyWallet.myWalletVo.getWallet()
						.get(getIntent().getIntExtra("position", 0))
						.getUniqueCode());

	}

}
