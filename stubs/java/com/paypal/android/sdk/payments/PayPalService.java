/*
 * Stand-in for the PayPal Android SDK's PayPalService (com.paypal.android.sdk.payments), which would talk to PayPal.
 * It keeps the merchant configuration that it is started with, for PaymentActivity to show and answer with.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    static PayPalConfiguration configuration;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYPAL_CONFIGURATION))
            configuration = intent.getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        configuration = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
