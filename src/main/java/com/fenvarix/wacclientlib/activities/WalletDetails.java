/*
 * Lists the user's wallet entries in a vertical RecyclerView. WalletDetailAdapter reads them
 * straight from the static MyWallet.myWalletVo, so MyWallet must have filled that object before
 * this screen starts.
 */
package com.fenvarix.wacclientlib.activities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.adapters.WalletDetailAdapter;
import com.fenvarix.wacclientlib.pojos.MyWalletVo;

public class WalletDetails extends BaseActivity {

    static MyWalletVo myWalletvo;
    RecyclerView recyclerView;
    WalletDetailAdapter mAdapter;

    @Override
    protected String getActivityTitle() {
        return getString(R.string.edit_wallet);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletdetails);
        // Each action bar call has its own try, so a null action bar only prints a stack trace,
        // and the rest of onCreate still runs.
        try {

            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // The bar title is replaced with the caller's "title" extra when one is given.
            getActionBar().setTitle(getIntent().getStringExtra("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        // This log line dereferences MyWallet.myWalletVo and its wallet list, so both must already
        // be non-null here.
        Log.d("VRV", "my wallet size              " + MyWallet.myWalletVo.getWallet().size());

        // The activity is passed as the context that the adapter later uses to start the detail
        // screen.
        mAdapter = new WalletDetailAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }
}
