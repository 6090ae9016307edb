/*
 * Stand-in for the PayPal Android SDK's PaymentActivity (com.paypal.android.sdk.payments), where the buyer would pay
 * with PayPal. A billing stand-in: it shows the payment and, on Pay, answers unpaid (RESULT_CANCELED) unless a
 * test's own call to approve(true) says otherwise; then it answers RESULT_OK with an approved PaymentConfirmation.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static boolean approve;

    public static synchronized void approve(boolean approvePayments) {
        approve = approvePayments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        final PayPalConfiguration configuration = PayPalService.configuration;
        TextView summary = new TextView(this);
        summary.setText("Pay " + payment.amount.toPlainString() + " " + payment.currency + "\n" + payment.description
                + (configuration == null ? "" : "\nto " + configuration.merchantName));
        Button pay = new Button(this);
        pay.setText("Pay");
        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (PaymentActivity.class) {
                    // No PayPal login or server call happens: the static approve flag alone
                    // decides, and Pay without it gives RESULT_CANCELED like Cancel, whereas the
                    // SDK's screen has the buyer log in to PayPal to pay.
                    if (approve) {
                        PaymentConfirmation confirmation = new PaymentConfirmation(
                                configuration == null ? null : configuration.environment,
                                "PAY-" + UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(),
                                "approved", payment.intent);
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, confirmation));
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                }
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(summary);
        screen.addView(pay);
        screen.addView(cancel);
        setContentView(screen);
    }
}
