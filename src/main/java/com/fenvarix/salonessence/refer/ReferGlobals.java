/*
 * Keeps a list of voucher codes in the single preference "REFER_VOUCHERS" as one comma-joined
 * string. Each change reads the whole list with getGiftcards, edits it, and writes it back with
 * saveVouchersToGlobals.
 */
package com.fenvarix.salonessence.refer;

import android.content.Context;

import com.fenvarix.salonessence.constants.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferGlobals {
	
	
	/**
	 * Returns 0 for a code already stored, and 1 after appending the code and saving.
	 */
	public static int addGiftcard(Context ctx, String gc){
		
		List<String> vouchers = getGiftcards(ctx);
		
		if(vouchers.contains(gc))
			return 0;
		else{
			vouchers.add(gc);
			saveVouchersToGlobals(ctx, vouchers);
	        return 1;

		}
	}
	
	
	public static List<String> getGiftcards(Context ctx){
		
		List<String> vouchers = new ArrayList<String>();
		
		String vouchersInGlobal = Globals.loadPreferences(ctx, "REFER_VOUCHERS");
		
		// An empty preference gives an empty list, a value without commas is a single code, and
		// "A1,B2" yields [A1, B2].
		if(vouchersInGlobal.length() != 0){
			if(vouchersInGlobal.length() > 0 && !vouchersInGlobal.contains(",")){
				vouchers.add(vouchersInGlobal);	
			}else{
				// mutable copy so callers can add or remove entries
				vouchers = new ArrayList<String>(Arrays.asList(vouchersInGlobal.split(",")));
			}
		}
		
		return vouchers;
	}
	

	public static void removeGiftcard(Context ctx, String gc){
		List<String> vouchers = getGiftcards(ctx);
		
		if(vouchers.contains(gc))
			vouchers.remove(gc);
		
		// The list is saved even when gc was not present.
		saveVouchersToGlobals(ctx, vouchers);
	}
	
	
	public static void saveVouchersToGlobals(Context ctx, List<String> vouchers){
		
		String global ="";
		for(int i=0;i<vouchers.size();i++){
			// Empty codes are skipped and the trailing comma is cut off afterwards, so [A1, "",
			// B2] is saved as "A1,B2".
			if(vouchers.get(i).length() > 0){
			global += vouchers.get(i) +",";	
			}
		}
		
		if(global.length() > 0)
			global = global.substring(0, global.length()-1);
		
		Globals.savePreferences(ctx, "REFER_VOUCHERS", global);
	}
}
