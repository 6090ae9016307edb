/*
 * Opens GiftcardGive1 at once and finishes itself, so this screen never stays on the back stack.
 */
package com.fenvarix.salonessence.giftcards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GiftcardMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(GiftcardMain.this, GiftcardGive1.class));
        finish();
    }
}
