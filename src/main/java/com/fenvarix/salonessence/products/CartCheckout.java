/*
 * Runs the checkout screen for the cart, using customer, address and cart data saved in
 * preferences. It first fetches a tax rate, a flat shipping amount and a Stripe publishable key
 * from the server, then shows the computed totals. A coupon code can be checked on the server, and
 * when accepted it recomputes the totals through setPaymentValues. On checkout the card fields are
 * normalised and checked, a Stripe token is requested with the fetched key, and only when the
 * token succeeds is the order posted with the totals and token. The amount fields and
 * publishableKey are written when payment info loads and read at checkout, so that fetch has to
 * finish before a payment can start.
 */
package com.fenvarix.salonessence.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.wacclientlib.LibServerMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CartCheckout extends Activity {

    /**
     * Dollar amounts held as floats, all zero until payment info arrives; taxPerc is a fraction
     * rather than a percentage, so a server value of "8" is stored as 0.08.
     */
    float sub_total = 0, total_amount = 0, shippingAmount = 0, taxAmount = 0, taxPerc = 0;
    Context ctx;
    TextView subTotal, shipping, applyBtn, promocodeStatus, tax, totalAmount;
    EditText cardNum, cardExpiryMonth, cardExpiryYear, coupon, cardCvv;
    /**
     * productsStr is the cart JSON saved by CartList, shippingStr is built in onCreate, and
     * couponStr is the last code sent for checking, which the text watcher compares against.
     */
    String productsStr = "", shippingStr = "", couponStr = "";

    String transactionID = "";
    String customerId, slcId, clientId, publishableKey;
    String cardNumStr, cardExpStr, cardExpMonthStr, cardExpYearStr, cardCVVStr;
    String fnameStr, lnameStr, emailStr, phoneStr, addrStr, cityStr, countryStr, zipStr;
    /**
     * Set in the token success callback before PostOrderDetails starts, which reads it.
     */
    String stripeToken;
    int stripeCentsAmt;

    /**
     * Raw server strings; perc is also shown as-is in the tax label.
     */
    String perc, shipVal;
    Button checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_checkout);
        ctx = CartCheckout.this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        customerId = Globals.loadPreferences(ctx, "customer_id");
        slcId = Globals.loadPreferences(ctx, "slc_id");
        clientId = Globals.loadPreferences(ctx, "client_id");

        // Registering here lets the order success dialog finish this screen together with the rest
        // of the shopping flow.
        Globals.savedActivities.add(this);
        Header myHeader = (Header) findViewById(R.id.header);
        myHeader.setActivityAndTitle(this, "CHECKOUT");
        // The JSON written under "productsobj" by CartList's next button, sent unchanged with the
        // order.
        productsStr = Globals.loadPreferences(ctx, "productsobj");

        subTotal = (TextView) findViewById(R.id.cartAmount);
        shipping = (TextView) findViewById(R.id.shippingAmount);
        applyBtn = (TextView) findViewById(R.id.apply);
        promocodeStatus = (TextView) findViewById(R.id.promocode_status);
        tax = (TextView) findViewById(R.id.tax);
        totalAmount = (TextView) findViewById(R.id.total);

        cardNum = (EditText) findViewById(R.id.cardNum);
        cardExpiryMonth = (EditText) findViewById(R.id.cardExp_month);
        cardExpiryYear = (EditText) findViewById(R.id.cardExp_year);
        coupon = (EditText) findViewById(R.id.promoCode);
        cardCvv = (EditText) findViewById(R.id.cardCode);
        checkout = (Button) findViewById(R.id.checkout);

        fnameStr = Globals.loadPreferences(ctx, "fname");
        lnameStr = Globals.loadPreferences(ctx, "lname");
        emailStr = Globals.loadPreferences(ctx, "email");
        phoneStr = Globals.loadPreferences(ctx, "phone");
        addrStr = Globals.loadPreferences(ctx, "address");
        cityStr = Globals.loadPreferences(ctx, "city");
        countryStr = Globals.loadPreferences(ctx, "country");
        zipStr = Globals.loadPreferences(ctx, "zip");
        // Wraps the saved address as {"shipping_address": {...}} with country_id and zone_id fixed
        // to "1" and zone set to the country text; if building fails, shippingStr stays empty.
        try {
            JSONObject data = new JSONObject();
            data.put("firstname", fnameStr);
            data.put("lastname", lnameStr);
            data.put("country_id", "1");
            data.put("zone_id", "1");
            data.put("zone", countryStr);
            data.put("address_1", addrStr);
            data.put("city", cityStr);
            data.put("country", countryStr);
            data.put("postcode", zipStr);

            JSONObject obj = new JSONObject();
            obj.put("shipping_address", data);
            shippingStr = obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        checkout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cardNumStr = cardNum.getText().toString();

                cardExpMonthStr = cardExpiryMonth.getText().toString();
                cardExpYearStr = cardExpiryYear.getText().toString();
                cardCVVStr = cardCvv.getText().toString();

                // Pads a one-digit month and widens a two-digit year, so "7" and "27" become "07"
                // and "2027", giving the MM/YYYY form checked below.
                if (cardExpMonthStr.length() == 1)
                    cardExpMonthStr = "0" + cardExpMonthStr;

                if (cardExpYearStr.length() == 2)
                    cardExpYearStr = "20" + cardExpYearStr;

                // Writes the normalised values back so the user sees what will be validated.
                cardExpiryMonth.setText(cardExpMonthStr);
                cardExpiryYear.setText(cardExpYearStr);

                cardExpStr = cardExpMonthStr + "/" + cardExpYearStr;

                // Only the first failing check shows a toast. cardExpStr always contains "/", so
                // the pattern test is what rejects input, e.g. a three-digit year; the CVV check
                // looks at length only, 3 or 4 characters.
                if (cardNumStr.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter card number", Toast.LENGTH_SHORT)
                            .show();

                } else if (cardExpStr.length() == 0
                        || !cardExpStr.matches("([0-9]{2})/([0-9]{4})")) {
                    Toast.makeText(getApplicationContext(), "Please enter valid card expiry date",
                            Toast.LENGTH_SHORT).show();

                } else if (cardCVVStr.length() < 3 || cardCVVStr.length() > 4) {
                    Toast.makeText(getApplicationContext(), "Please enter valid cvv", Toast.LENGTH_SHORT)
                            .show();

                } else {

                    // Stripe's own card validation runs next, inside doStripePayment.
                    doStripePayment();
                }
            }
        });

        applyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stored before the task starts because the background call reads couponStr.
                couponStr = coupon.getText().toString().trim();
                new GetPromoCode().execute();
            }
        });

        coupon.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The status text is cleared only when the field differs from the last code sent,
                // so retyping the same code keeps the message.
                String text = coupon.getText().toString().trim();
                if (!couponStr.equals(text)) {
                    promocodeStatus.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The totals labels show nothing useful until this response is handled.
        new GetPaymentInfo().execute();
    }

    /**
     * Always restarts from Globals.getTotalPrice(), so a new coupon replaces an earlier one
     * instead of stacking. Type "P" takes a percentage: 50 with discount 10 gives 45. Type "F"
     * subtracts a fixed amount only when the cart total is at least the coupon's total: 50,
     * discount 5, total 40 gives 45, but total 60 leaves 50. Tax is applied after the discount, so
     * 45 at 0.08 tax plus 5 shipping gives 3.6 tax and 53.6 overall; labels show the raw floats.
     */
    void setPaymentValues(float discount, String type, float total) {
        sub_total = Globals.getTotalPrice();
        if (discount > 0) {
            if (type.equalsIgnoreCase("P")) {
                sub_total = sub_total - (sub_total * (discount / 100));
            } else if (type.equalsIgnoreCase("F")) {
                if (sub_total >= total)
                    sub_total = sub_total - discount;
            }
        }

        taxAmount = sub_total * taxPerc;
        total_amount = sub_total + shippingAmount + taxAmount;

        subTotal.setText("Sub Total:  $" + sub_total);
        shipping.setText("Flat Shipping Rate:  $" + shippingAmount);
        tax.setText("Tax(" + perc + "%):  $" + taxAmount);
        totalAmount.setText("Total Amount:  $" + total_amount);
    }

    String encryptCard(String cardNo) {
        String encrypted = cardNo;
        for (int i = 0; i < 5; i++) {
            String encoded = Globals.base64Encode(encrypted);
            StringBuffer buffer = new StringBuffer(encoded);
            encrypted = buffer.reverse().toString();
        }

        return encrypted;
    }

    private String getStringFromDate() {
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
        return df.format(now);
    }

    /**
     * Fetches tax, shipping and the publishable key behind a non-cancellable dialog, so the screen
     * is blocked until the response is handled.
     */
    class GetPaymentInfo extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = ServerMethod.getSourceCode(Globals.PROD_URL_PAYMENT_INFO);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                perc = obj.getString("tax_value");
                shipVal = obj.getString("shipping");
                // Empty strings become "0" because Float.parseFloat rejects an empty string.
                if (shipVal.length() == 0)
                    shipVal = "0";
                if (perc.length() == 0)
                    perc = "0";

                publishableKey = obj.getString("publishable_key");

                // The percentage is divided by 100 here, so "8" becomes 0.08 for setPaymentValues.
                taxPerc = Float.parseFloat(perc) / 100;
                shippingAmount = Float.parseFloat(shipVal);

                // Zero discount with an empty type gives the base totals.
                setPaymentValues(0, "", 0);
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key or a malformed response leads to this error alert.
                Globals.showAlertAndGoBack(ctx, "", "Error. Please try again later", false);
            }
        }

    }

    /**
     * Sends couponStr to the coupon endpoint and applies the result to the totals.
     */
    class GetPromoCode extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = LibServerMethod.applyCoupon(Globals.PROD_APPLY_COUPON, couponStr);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                // Status 1 means accepted; type, discount and total arrive as strings inside
                // coupon_info and are parsed to floats. Any other status shows the server's error
                // text in red.
                if (obj.getInt("status") == 1) {
                    promocodeStatus.setTextColor(Color.GREEN);
                    promocodeStatus.setText("Promocode applied successfully.");
                    obj = obj.getJSONObject("coupon_info");
                    String type = obj.getString("type");
                    float disc = Float.parseFloat(obj.getString("discount"));
                    float total = Float.parseFloat(obj.getString("total"));

                    setPaymentValues(disc, type, total);
                } else {
                    promocodeStatus.setTextColor(Color.RED);
                    promocodeStatus.setText(obj.getString("error"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Globals.showAlert(ctx, "", "Error occured, Please try again later..");
            }
        }

    }

    /**
     * Converts the total to cents by truncation, e.g. 12.345 becomes 1234, then splits the already
     * validated MM/YYYY text into month and year. Card.validateCard is checked before any network
     * call, and the progress dialog is shown only once a token is requested.
     */
    void doStripePayment() {
        stripeCentsAmt = (int) (total_amount * 100);
        Card card = null;
        String[] expYs = cardExpStr.split("/");
        int expM = Integer.parseInt(expYs[0]);
        int expY = Integer.parseInt(expYs[1]);
        final ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage("Please wait..");
        Stripe st = new Stripe(ctx, publishableKey);
        card = new Card(cardNumStr, expM, expY, cardCVVStr);
        if (card.validateCard()) {
            pd.show();
            st.createToken(card, new TokenCallback() {

                @Override
                public void onSuccess(Token token) {
                    pd.dismiss();
                    // The order is posted only after a token exists; on error the Stripe message
                    // is shown and no order is sent.
                    stripeToken = token.getId();
                    new PostOrderDetails().execute();
                }

                @Override
                public void onError(Exception error) {
                    pd.dismiss();

                    Globals.showAlert(ctx, "Validation Error", error.getLocalizedMessage());
                }
            });
        } else {
            Globals.showAlert(ctx, "Invalid Details", "Card details are invalid. Enter valid data");
        }

    }

    class GetTransaction extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            String result = ServerMethod.doStripePayment(Globals.PROD_URL_PAYMENT, stripeToken,
                    stripeCentsAmt + "");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    transactionID = obj.getString("transaction_id");

                } else {
                    Globals.showAlert(ctx, "", obj.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Globals.showAlert(ctx, "", "Error occured, Please try again later..");
            }
        }
    }

    /**
     * Posts the order with the totals as float strings, the saved ids, guest contact fields,
     * products JSON, shipping JSON and the Stripe token. The arguments are positional, so their
     * order must match ServerMethod.postOrder.
     */
    class PostOrderDetails extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            String result = ServerMethod.postOrder(Globals.PROD_ORDER, total_amount + "", clientId,
                    Globals.SALON_ID + "", slcId, fnameStr, lnameStr, emailStr, phoneStr, productsStr,
                    shippingStr, total_amount + "", taxAmount + "", taxAmount + "", shippingStr, sub_total + "",
                    stripeToken);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                // Pressing OK empties the global cart and finishes every registered activity,
                // closing the whole shopping flow including this screen; errors while finishing
                // are only printed.
                if (obj.getBoolean("status")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("");
                    builder.setMessage("Order placed successfully");
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            Globals.cartList.clear();
                            try {
                                for (Activity i : Globals.savedActivities) {
                                    i.finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                    });

                    AlertDialog alert = null;
                    // If creating or showing the dialog throws, the exception is ignored and
                    // nothing is shown.
                    try {
                        alert = builder.create();
                        alert.show();
                    } catch (Exception e) {

                    }
                } else {
                    // A false status gives only a generic retry message.
                    Globals.showAlert(ctx, "", "Please try again later");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Globals.showAlert(ctx, "", "Error occured, Please try again later..");
            }
        }
    }

}
