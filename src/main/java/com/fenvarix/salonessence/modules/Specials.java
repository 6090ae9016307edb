/*
 * Supplies default title and module_id extras before the library screen's onCreate reads them.
 * They come from the first entry of Globals.specials, or are "Specials" and 0 when that list is
 * empty.
 */
package com.fenvarix.salonessence.modules;

import android.os.Bundle;

import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.wacclientlib.activities.SpecialsActivity;

public class Specials extends SpecialsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("module_id")) {
			boolean none = Globals.specials.isEmpty();
			getIntent().putExtra("title", none ? "Specials" : Globals.specials.get(0).getModule_name());
			getIntent().putExtra("module_id", none ? 0 : Globals.specials.get(0).getModule_id());
		}
		super.onCreate(savedInstanceState);
	}
}
