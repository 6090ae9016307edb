/*
 * Final payment step of a gift card order: reads the order held in this class's public static
 * fields, shows a summary and the total after the promo percentage, checks the entered card, and
 * pays by the route Globals.PAYMENT_METHOD selects. The Stripe and Britebex routes first get a
 * token or an approved sale on the device and keep its id in transactionId; any other method sends
 * the card fields themselves. Every route ends in SendToServer, which posts the static order
 * fields plus its payment pairs to Globals.URL_GIFTCARD_SAVE and, on success, closes this screen
 * and GiftcardGive1.activity if set.
 */
package com.fenvarix.salonessence.giftcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britebex.Britebex;
import com.britebex.TransactionHandler;
import com.britebex.models.BritebexCard;
import com.britebex.models.BritebexError;
import com.britebex.models.BritebexTransaction;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.wacclientlib.constants.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardGive2 extends Activity {
    /**
     * These statics must be filled before this activity starts; SendToServer reads them when it
     * runs in the background, not when it is created, so later changes would reach the request.
     */
    public static String delivery_method = "";
    public static String sendEmailDate = "";
    public static String sFirstNameStr = "", sLastNameStr = "", sPhoneStr = "", sAddrStr = "", sCityStr = "",
            sStateStr = "", sZip = "";
    public static String rName = "", rEmail = "", message = "", name = "", email = "";
    /**
     * Money fields are decimal strings; discountedAmount is parsed with new BigDecimal, so it must
     * hold a plain number, and its default "0" gives a total of 0.00.
     */
    public static String amount = "", shipping_cost = "0", discount = "0", discountedAmount = "0";
    public static String selectedImage = "";
    /**
     * Reference from the card processor, sent as transaction_id; it is empty on the route that
     * sends raw card fields.
     */
    public static String transactionId = "";

    Context ctx;
    TextView summary, totalAmount;
    EditText cardNum, cardExpiryMonth, cardExpiryYear, cardCvv;
    Button pay;
    /**
     * discountedAmount reduced by the promo percentage, rounded to two decimals; it is both shown
     * and sent as "total".
     */
    BigDecimal total;
    String cardNumStr, cardExpMonthStr, cardExpYearStr, cardCVVStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_give2);
        ctx = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Payment");

        summary = (TextView) findViewById(R.id.summary);
        totalAmount = (TextView) findViewById(R.id.total);
        cardNum = (EditText) findViewById(R.id.cardNum);
        cardExpiryMonth = (EditText) findViewById(R.id.cardExp_month);
        cardExpiryYear = (EditText) findViewById(R.id.cardExp_year);
        cardCvv = (EditText) findViewById(R.id.cardCode);
        pay = (Button) findViewById(R.id.checkout);

        // Whole-number percentage from the starting intent; the default 0 leaves the amount
        // unchanged.
        int promocode = getIntent().getIntExtra("promocode", 0);
        BigDecimal value = new BigDecimal(discountedAmount);
        // Example: discountedAmount "50.00" and promocode 10 give 50.00 × 10 = 500.00, divided by
        // 100 gives 5.00, and 50.00 − 5.00 leaves 45.00. Division by 100 always terminates, so
        // divide without a MathContext cannot throw here.
        total = value.subtract(value.multiply(new BigDecimal(promocode)).divide(new BigDecimal(100)))
                .setScale(2, RoundingMode.HALF_UP);

        String delivery;
        // Any delivery_method other than "mail" or "pickup" is summarised as email delivery on
        // sendEmailDate.
        if (delivery_method.equals("mail")) {
            delivery = "Mail to " + sFirstNameStr + " " + sLastNameStr + ", " + sAddrStr + ", " + sCityStr + ", "
                    + sStateStr + " " + sZip;
        } else if (delivery_method.equals("pickup")) {
            delivery = "Pickup at the salon";
        } else {
            delivery = "Email on " + sendEmailDate;
        }
        summary.setText("To: " + rName + " (" + rEmail + ")\nFrom: " + name + " (" + email + ")\nDelivery: "
                + delivery + "\nAmount: $" + amount + "\nDiscount: " + discount + "%\nShipping: $" + shipping_cost
                + "\nPromo code: " + promocode + "%");
        // toPlainString keeps the amount out of exponent notation.
        totalAmount.setText("Total Amount: $" + total.toPlainString());

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card fields are read fresh on each tap, so a corrected entry is used on the next
                // attempt.
                cardNumStr = cardNum.getText().toString().trim();
                cardExpMonthStr = cardExpiryMonth.getText().toString().trim();
                cardExpYearStr = cardExpiryYear.getText().toString().trim();
                cardCVVStr = cardCvv.getText().toString().trim();
                // Short forms are widened before validation, so month "3" becomes "03" and year
                // "27" becomes "2027"; a three-digit year is left as it is and fails the pattern
                // below.
                if (cardExpMonthStr.length() == 1)
                    cardExpMonthStr = "0" + cardExpMonthStr;
                if (cardExpYearStr.length() == 2)
                    cardExpYearStr = "20" + cardExpYearStr;

                // Checks run in order and only the first failing one is shown; the card number is
                // checked only for being non-empty, and the expiry must be a month 01–12 and a
                // four-digit year.
                if (cardNumStr.length() == 0) {
                    Globals.showAlert(ctx, "", "Please enter card number");
                } else if (!(cardExpMonthStr + "/" + cardExpYearStr).matches("(0[1-9]|1[0-2])/([0-9]{4})")) {
                    Globals.showAlert(ctx, "", "Please enter valid card expiry date");
                } else if (!cardCVVStr.matches("[0-9]{3,4}")) {
                    Globals.showAlert(ctx, "", "Please enter valid CVV");
                } else if (Globals.PAYMENT_METHOD == Constants.STRIPE_CONST) {
                    payWithStripe();
                } else if (Globals.PAYMENT_METHOD == Constants.BRITEBEX_CONST) {
                    payWithBritebex();
                } else {
                    // Cleared so that an id left over from an earlier processor attempt is not
                    // posted along with the raw card fields.
                    transactionId = "";
                    // Arguments are name/value pairs that SendToServer appends to the request.
                    new SendToServer(GiftcardGive2.this).execute("total", total.toPlainString(),
                            "creditcard", cardNumStr, "expiration", cardExpMonthStr + "/" + cardExpYearStr,
                            "cvv", cardCVVStr);
                }
            }
        });
    }

    void payWithStripe() {
        // parseInt cannot fail here because the expiry passed the digit pattern before this method
        // is reached.
        Card card = new Card(cardNumStr, Integer.parseInt(cardExpMonthStr), Integer.parseInt(cardExpYearStr),
                cardCVVStr);
        if (!card.validateCard()) {
            Globals.showAlert(ctx, "Invalid Details", "Card details are invalid. Enter valid data");
            return;
        }
        final ProgressDialog pd = new CustomProgressDialog(ctx);
        pd.setMessage("Please wait..");
        pd.show();
        // The token request runs asynchronously; the dialog stays up until one of the two
        // callbacks dismisses it.
        new Stripe(ctx, GiftcardGlobals.STRIPE_PUBLISH_KEY).createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                pd.dismiss();
                // the server charges the token with the order
                transactionId = token.getId();
                // Only the total is added on this route; the card itself travels as the token id
                // in transactionId.
                new SendToServer(GiftcardGive2.this).execute("total", total.toPlainString());
            }

            @Override
            public void onError(Exception error) {
                pd.dismiss();
                Globals.showAlert(ctx, "Validation Error", error.getLocalizedMessage());
            }
        });
    }

    void payWithBritebex() {
        BritebexCard card = new BritebexCard();
        card.setCardNumber(cardNumStr);
        // Expiry is passed as MMYY, so "03" and "2027" become "0327".
        card.setCardExpiration(cardExpMonthStr + cardExpYearStr.substring(2));
        card.setCardCVC(cardCVVStr);
        final ProgressDialog pd = new CustomProgressDialog(ctx);
        pd.setMessage("Please wait..");
        pd.show();
        Britebex.getInstance(getApplicationContext(), GiftcardGlobals.BRITEBEX_ACCOUNT_ID,
                GiftcardGlobals.BRITEBEX_API_KEY).postSale(card, total.doubleValue(), new TransactionHandler() {
            @Override
            public void onResponse(BritebexTransaction transaction, BritebexError error) {
                pd.dismiss();
                // A reported error takes precedence; with no error the transaction is read, and an
                // unapproved one is treated as a decline without sending the order.
                if (error != null) {
                    Globals.showAlert(ctx, "Payment Error", error.getMessage());
                } else if (!transaction.getApproved()) {
                    Globals.showAlert(ctx, "Payment Declined", "The card was declined. Please try another card.");
                } else {
                    // Only an approved sale sends the order, with the processor's token as the
                    // reference.
                    transactionId = transaction.getToken();
                    new SendToServer(GiftcardGive2.this).execute("total", total.toPlainString());
                }
            }
        });
    }

    /**
     * Static nested task that holds the calling activity for its dialogs; it posts the order on a
     * background thread and reports the server's reply on the main thread.
     */
    public static class SendToServer extends AsyncTask<String, Void, String> {
        Activity activity;
        ProgressDialog pd;

        public SendToServer(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(activity);
            pd.setMessage("Sending the order..");
            // Not cancelable, so the user cannot leave the dialog while the order is in flight.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... payment) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Common order fields go first, then delivery-specific fields, then the caller's
            // payment pairs.
            params.add(new BasicNameValuePair("salon_id", "" + Globals.SALON_ID_GC));
            params.add(new BasicNameValuePair("slc_id", Globals.loadPreferences(activity, "slc_id")));
            params.add(new BasicNameValuePair("payment_method", "" + Globals.PAYMENT_METHOD));
            params.add(new BasicNameValuePair("transaction_id", transactionId));
            params.add(new BasicNameValuePair("recipient_name", rName));
            params.add(new BasicNameValuePair("recipient_email", rEmail));
            params.add(new BasicNameValuePair("message", message));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("amount", amount));
            params.add(new BasicNameValuePair("discount", discount));
            params.add(new BasicNameValuePair("discounted_amount", discountedAmount));
            params.add(new BasicNameValuePair("shipping_cost", shipping_cost));
            // The promo sent to the server comes from GiftcardGive1.promocode_percentage, not from
            // the intent extra that was used to compute total.
            params.add(new BasicNameValuePair("promocode", "" + GiftcardGive1.promocode_percentage));
            params.add(new BasicNameValuePair("selected_image", selectedImage));
            params.add(new BasicNameValuePair("custom_image", GiftcardGive1.userselectedImageName));
            params.add(new BasicNameValuePair("delivery_method", delivery_method));
            // Only "email" adds a send date and only "mail" adds the shipping address; "pickup"
            // adds neither.
            if (delivery_method.equals("email")) {
                params.add(new BasicNameValuePair("send_date", sendEmailDate));
            } else if (delivery_method.equals("mail")) {
                params.add(new BasicNameValuePair("shipping_firstname", sFirstNameStr));
                params.add(new BasicNameValuePair("shipping_lastname", sLastNameStr));
                params.add(new BasicNameValuePair("shipping_phone", sPhoneStr));
                params.add(new BasicNameValuePair("shipping_address", sAddrStr));
                params.add(new BasicNameValuePair("shipping_city", sCityStr));
                params.add(new BasicNameValuePair("shipping_state", sStateStr));
                params.add(new BasicNameValuePair("shipping_zip", sZip));
            }
            // Pairs are taken two at a time, and an unpaired last argument is ignored; ("total",
            // "45.00") adds one pair.
            for (int i = 0; i + 1 < payment.length; i += 2) {
                params.add(new BasicNameValuePair(payment[i], payment[i + 1]));
            }
            return ServerMethod.postParams(Globals.URL_GIFTCARD_SAVE, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                // Expects a JSON object with a boolean "status" and a "msg"; malformed JSON or a
                // missing key falls through to the generic error alert.
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("status")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Thank you!");
                    builder.setMessage(obj.getString("msg"));
                    // Not cancelable, so pressing OK is the only way out, and that is what closes
                    // the gift card screens.
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // GiftcardGive1.activity may already be gone, so it is finished only
                            // when still set.
                            if (GiftcardGive1.activity != null) {
                                GiftcardGive1.activity.finish();
                            }
                            activity.finish();
                        }
                    });
                    builder.show();
                } else {
                    Globals.showAlert(activity, "", obj.getString("msg"));
                }
            } catch (JSONException e) {
                Globals.showAlert(activity, "", "Error occured. Please try again later");
            }
        }
    }
}
