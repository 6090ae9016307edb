/*
 * Shows the user's wallet entries as a card stack. onCreate posts the slc_id with the current
 * salon's wallet request, and the parsed reply is kept in the static myWalletVo. The reply is fed
 * to the adapter and then decides whether the edit option appears. A null or empty reply shows an
 * alert that leaves the screen instead.
 */
package com.fenvarix.wacclientlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.adapters.TestStackAdapter;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.pojos.MyWalletVo;
import com.loopeer.cardstack.CardStackView;

import java.util.HashMap;

public class MyWallet extends BaseActivity {

    /**
     * The field is static, so its value outlives this activity, and a menu built before a new
     * reply arrives reflects the previous load.
     */
    public static MyWalletVo myWalletVo;
    TestStackAdapter adapter;

    public static void navigate(Activity activity, String title) {
        activity.startActivity(new Intent(activity, MyWallet.class).putExtra("title", title));
    }

    @Override
    protected String getActivityTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected boolean enableOption1Menu(MenuItem item) {
        item.setTitle(getString(R.string.edit_wallet));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The wallet details screen opens with the same title as this one.
                startActivity(new Intent(MyWallet.this, WalletDetails.class).putExtra("title", getActivityTitle()));
                return true;
            }
        });
        // The edit item is shown only when the wallet list has at least one entry, so before any
        // reply, or after a null one, it stays hidden.
        return myWalletVo != null && myWalletVo.getWallet() != null && myWalletVo.getWallet().size() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywallet);
        CardStackView stackView = (CardStackView) findViewById(R.id.stackview_main);
        adapter = new TestStackAdapter(this);
        stackView.setAdapter(adapter);

        HashMap<String, String> params = new HashMap<>();
        params.put("slc_id", LibGlobals.getSlcId(this));
        LibServerMethod.makeServiceCall(this, LibGlobals.MY_WALLET + LibGlobals.getSalonId(), params, (response) -> {
            myWalletVo = LibGlobals.getSpecificVo(response, MyWalletVo.class);
            if (myWalletVo == null) {
                LibGlobals.showAlertAndGoBack(this, getActivityTitle(), "Your wallet could not be loaded. Please try again later.");
            } else if (myWalletVo.getWallet() == null || myWalletVo.getWallet().isEmpty()) {
                LibGlobals.showAlertAndGoBack(this, getActivityTitle(), "There is nothing in your wallet yet.");
            } else {
                adapter.updateData(myWalletVo.getWallet());
                // Rebuilds the options menu so enableOption1Menu runs again against the loaded
                // wallet.
                invalidateOptionsMenu();
            }
        });
    }
}
