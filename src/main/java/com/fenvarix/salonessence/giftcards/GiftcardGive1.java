/*
 * Collects a gift card order and hands it to payment. On start, GetDropDownValues fetches from the
 * server the card values, stock images, volume discount rules, shipping cost, promo flag and
 * payment gateway, and fills the spinners and several static globals. Next checks the form, copies
 * every field into GiftcardGive2's static fields and works out the discounted total. It then
 * routes by Globals.PAYMENT_METHOD to the Amex web page, to GiftcardGive2, or to PayPal.
 * onActivityResult handles camera, gallery and crop steps, contact picking and payment results; a
 * successful payment runs GiftcardGive2.SendToServer. State is shared through statics here, in
 * GiftcardGive2 and in GiftcardPreview.
 */
package com.fenvarix.salonessence.giftcards;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.DynamicPermissionsActivity;
import com.fenvarix.salonessence.GCSImageProvider;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.imagecrop.CropImage;
import com.fenvarix.salonessence.imagegallery.ImageLoader;
import com.fenvarix.salonessence.pickerwidget.DateTimePicker;
import com.fenvarix.wacclientlib.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardGive1 extends DynamicPermissionsActivity {
    protected ActionBar actionBar;
    Context ctx;
    LinearLayout next;
    RadioGroup deliverGroup;
    RadioButton pickupButton;
    RadioButton mailButton;
    RadioButton emailButton;
    /**
     * Only one of the three delivery layouts is visible at a time, set by defaultDeliveryMethod or
     * the pickup and mail radio listeners.
     */
    LinearLayout deliver_email_layout, deliver_pickup_layout, deliver_mail_layout,promolayout;
    EditText rEmail, message, name, email, rName;
    EditText sFirstName, sLastName, sPhone, sAddress, sCity, sState, sZip;

    /**
     * values lists card values from the server. pickupValues and mailValues share one adapter over
     * quantity_values, so a selected position indexes straight into that list.
     */
    Spinner values, pickupValues, mailValues;
    /**
     * Card values from the server's comma-separated amount_values. The list is replaced after each
     * fetch, and its indexes line up with the positions of the values spinner.
     */
    ArrayList<String> valuesStr;
    /**
     * Holds "1" to "30" as strings; index i holds i + 1.
     */
    ArrayList<String> quantity_values;
    String discount;
    Button giftcardImage;
    Button selfie;
    Button ourgallery;
    Button mEmailSendDate;
    Button preview_giftcard;
    Button apply;
    EditText promo;
    /**
     * Set from the server's promocode field; only "YES" shows the promo row, and the default "NO"
     * keeps it hidden.
     */
    String promocode="NO";
    /**
     * selectedImageName is the stock card image name and userselectedImageName the Base64 PNG of
     * the user's cropped photo. A finished crop clears the stock name, and onRestart shows the
     * stock image only while no photo is set.
     */
    public static String selectedImageName = "";
    public static String userselectedImageName = "";
    /**
     * Stock image names from the server: the top image first, then the event images, with
     * "no_image.png" entries skipped.
     */
    public static ArrayList<String> imagesList;
    ImageLoader imageLoader;
    ImageView customGiftCardPic;
    ImageView selectGiftCard;

    public static Activity activity;
    public static final String TAG = "MainActivity";
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static final int REQUEST_CODE_GALLERY = 0x2;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x3;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x4;
    /**
     * Single temp file shared by the camera, gallery copy and crop steps; every step reads or
     * writes this same path.
     */
    private File mFileTemp;
    Uri mImageCaptureUri;

    PayPalPayment thingToBuy;

    /**
     * Passed as the environment to PayPalConfiguration when the PayPal service is started.
     */
    private static final String CONFIG_ENVIRONMENT = "live";
    /**
     * Percent from a successful promo reply, such as 15. It is reset to 0 on create and whenever
     * the promo field is emptied. It is used in the Amex amount and sent to GiftcardGive2 as the
     * "promocode" extra.
     */
    public static int promocode_percentage=0;
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 0;
    /**
     * Calendar the date picker opens on; it is replaced by the picker's calendar after Set, so
     * reopening shows the last choice.
     */
    Calendar c ;

    /**
     * add emails
     **/
    ImageView addrBook;
    /**
     * Name and email from the last contact lookup; both are reset to null at the start of each
     * lookup.
     */
    static String addrName;
    static String addrEmail;

    /**
     * shppingCost is the server's shipping_cost string; it is parsed as a float only for mail
     * orders.
     */
    String phoned, emaild, infod, named, reqd, provid,shppingCost;

    /**
     * Number of cards ordered: always 1 for email, and the spinner choice for pickup and mail.
     */
    int addQuantity = 1;

    DateTimePicker mDateTimePicker;
    RelativeLayout mDateTimeDialogView;
    /**
     * Rebuilt on each fetch with all greater_than rules first, then all equal_to rules; Next
     * relies on that order.
     */
    static List<GiftcardObj> discounts;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.give_a_giftcard);
        ctx = this;
        activity = this;
        // Starts the preview in stock image mode. whichImage becomes 1 only after a crop finishes.
        GiftcardPreview.whichImage = 0;
        promocode_percentage=0;

        c = Calendar.getInstance();

        rName = (EditText) findViewById(R.id.recipientName);
        rEmail = (EditText) findViewById(R.id.recipientEmail);
        message = (EditText) findViewById(R.id.message);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        sFirstName = (EditText) findViewById(R.id.shipping_firstname);
        sLastName = (EditText) findViewById(R.id.shipping_lastname);
        sPhone = (EditText) findViewById(R.id.shipping_phone);
        sAddress = (EditText) findViewById(R.id.shipping_address);
        sCity = (EditText) findViewById(R.id.shipping_city);
        sState = (EditText) findViewById(R.id.shipping_state);
        sZip = (EditText) findViewById(R.id.shipping_zip);
        promolayout=(LinearLayout)findViewById(R.id.promolayout);
        promo=(EditText)findViewById(R.id.promo);
        apply=(Button)findViewById(R.id.apply);

        // Prefills the sender fields from saved preferences.
        name.setText(Globals.loadPreferences(ctx, "reviewName"));
        email.setText(Globals.loadPreferences(ctx, "reviewEmail"));

        Header mGiftcardHeader = (Header) findViewById(R.id.header);
        mGiftcardHeader.setActivityAndTitle(this, "Buy and send gift card");



        // Static image state outlives this activity, so it is cleared on every create.
        imagesList = new ArrayList<String>();
        selectedImageName = "";
        userselectedImageName = "";

        addrBook = (ImageView) findViewById(R.id.addrBook);
        customGiftCardPic = (ImageView) findViewById(R.id.custom_pic);
        selectGiftCard = (ImageView) findViewById(R.id.select_pic);
        next = (LinearLayout) findViewById(R.id.nextLayout);
        values = (Spinner) findViewById(R.id.giftcardValue);
        pickupValues = (Spinner) findViewById(R.id.pickup_quantity);
        mailValues = (Spinner) findViewById(R.id.mail_quantity);
        valuesStr = new ArrayList<String>();

        quantity_values = new ArrayList<String>();
        // Fills quantity_values with "1" through "30" before the quantity spinners get their
        // adapter.
        for (int i = 1; i < 31; i++) {
            quantity_values.add(i + "");
        }
        
        setQuantityValues();

        giftcardImage = (Button) findViewById(R.id.giftcardImage);
        selfie = (Button) findViewById(R.id.selfie);
        ourgallery = (Button) findViewById(R.id.gallery);
        preview_giftcard = (Button) findViewById(R.id.preview_giftcard);

        deliver_email_layout = (LinearLayout) findViewById(R.id.deliver_email_layout);
        deliver_pickup_layout = (LinearLayout) findViewById(R.id.deliver_pickup_layout);
        deliver_mail_layout = (LinearLayout) findViewById(R.id.deliver_mail_layout);

        deliverGroup = (RadioGroup) findViewById(R.id.deliverradio);
        emailButton = (RadioButton) findViewById(R.id.deliver_email);
        pickupButton = (RadioButton) findViewById(R.id.deliver_pickup);
        mailButton = (RadioButton) findViewById(R.id.deliver_mail);

        mEmailSendDate = (Button) findViewById(R.id.enter_senddate);

        mEmailSendDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globals.addDayToCal = false;
                showDateTimeDialog();



            }
        });

        // Picking email restores the default state through the same method used at startup.
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultDeliveryMethod();
            }
        });

        pickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delivery method is written straight into GiftcardGive2's static field, which
                // the Next handler reads.
                GiftcardGive2.delivery_method = "pickup";
                deliver_email_layout.setVisibility(LinearLayout.GONE);
                deliver_pickup_layout.setVisibility(LinearLayout.VISIBLE);
                deliver_mail_layout.setVisibility(LinearLayout.GONE);
            }
        });

        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftcardGive2.delivery_method = "mail";
                deliver_email_layout.setVisibility(LinearLayout.GONE);
                deliver_pickup_layout.setVisibility(LinearLayout.GONE);
                deliver_mail_layout.setVisibility(LinearLayout.VISIBLE);
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text, spaces included, is sent to the server; otherwise an alert
                // is shown.
                if (promo.getText().toString().length()>0)
                {
                    new ApplyPromoCode().execute();
                }
                else
                {
                    Globals.showAlert(GiftcardGive1.this, "", "Please enter Promo Code");
                }
            }
        });

        promo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty field resets the percentage. Typing a different code keeps the old
                // percentage until Apply returns a new one.
                if (s.length()==0)
                {
                    promocode_percentage=0;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()==0)
                {
                    promocode_percentage=0;
                }

            }
        });

        //----------CAMERA CODE
        if (
                Environment.MEDIA_MOUNTED
                        .equals(Environment
                                .getExternalStorageState())) {
            // The photo file goes on external storage when it is mounted and in the app's private
            // files directory otherwise. takePicture makes the same mounted check for its output
            // URI.
            mFileTemp = new File(Environment
                    .getExternalStorageDirectory(),
                    TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(
                    getFilesDir(),
                    TEMP_PHOTO_FILE_NAME);
        }

        selfie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        ourgallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        giftcardImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stock image list is not started for a result; the choice is picked up in
                // onRestart through selectedImageName.
                Intent listof = new Intent(GiftcardGive1.this, GiftcardImageList.class);
                startActivity(listof);
            }
        });

        preview_giftcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent preview = new Intent(GiftcardGive1.this, GiftcardPreview.class);
                startActivity(preview);
            }
        });
        // Load amount values, images, discounts and payment settings
        new GetDropDownValues().execute();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );


        addrBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 1 returns to onActivityResult, which passes the picked contact to
                // addUserFromContactData.
                Intent addressPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(addressPickerIntent, 1);

            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every field is trimmed, so input made only of spaces counts as empty.
                String rNameStr = rName.getText().toString().trim();
                String rEmailStr = rEmail.getText().toString().trim();
                String messageStr = message.getText().toString().trim();
                String nameStr = name.getText().toString().trim();
                String emailStr = email.getText().toString().trim();
                String sFirstNameStr = sFirstName.getText().toString().trim();
                String sLastNameStr = sLastName.getText().toString().trim();
                String sPhoneStr = sPhone.getText().toString().trim();
                String sAddrStr = sAddress.getText().toString().trim();
                String sCityStr = sCity.getText().toString().trim();
                String sStateStr = sState.getText().toString().trim();
                String sZipStr = sZip.getText().toString().trim();

                String sendEmailDate = mEmailSendDate.getText().toString().trim();

                boolean valid = false;

                // The checks stop at the first failure. Common fields show an alert, while
                // delivery-specific fields show a toast.
                if (rNameStr.length() == 0) {
                    Globals.showAlert(ctx, "", "Please enter the recipient name");
                } else if (!Globals.emailValidate(rEmailStr)) {
                    Globals.showAlert(ctx, "", "Please enter the valid recipient email");
                } else if (messageStr.length() == 0) {
                    Globals.showAlert(ctx, "", "Please enter the message");
                } else if (nameStr.length() == 0) {
                    Globals.showAlert(ctx, "", "Please enter your name");
                } else if (!Globals.emailValidate(emailStr)) {
                    Globals.showAlert(ctx, "", "Please enter your valid email address");
                } else if (GiftcardGive2.delivery_method.equals("")) {
                    Globals.showAlert(ctx, "", "Please select delivery method");
                } else if (GiftcardGive2.delivery_method.trim().length() != 0) {

                    if (GiftcardGive2.delivery_method.equals("email")) {
                        addQuantity = 1;
                        // Any label containing "Enter" counts as no date chosen; a picked date is
                        // written as MM/dd/yyyy and has no such text.
                        if (!sendEmailDate.contains("Enter")) {
                            GiftcardGive2.sendEmailDate = sendEmailDate;
                                valid = true;
                        } else {
                            Toast.makeText(ctx, "Please enter the email send date", Toast.LENGTH_SHORT).show();
                            valid = false;
                        }
                    } else if (GiftcardGive2.delivery_method.equals("pickup")) {
                        // The spinner position indexes quantity_values; for example, position 2
                        // gives "3", so 3 cards.
                        addQuantity = Integer.parseInt(quantity_values.get(pickupValues.getSelectedItemPosition()));
                        valid = true;
                    } else if (GiftcardGive2.delivery_method.equals("mail")) {
                        addQuantity = Integer.parseInt(quantity_values.get(mailValues.getSelectedItemPosition()));
                        if (sFirstNameStr.length() == 0) {
                            Toast.makeText(ctx, "Please enter the shipping first name", Toast.LENGTH_SHORT).show();
                            valid = false;
                        } else if (sLastNameStr.length() == 0) {
                            Toast.makeText(ctx, "Please enter the shipping last name", Toast.LENGTH_SHORT).show();
                            valid = false;
                        } else if (sPhoneStr.length() == 0) {
                            Toast.makeText(ctx, "Please enter the shipping phone number", Toast.LENGTH_SHORT).show();
                            valid = false;
                        } else if (sAddrStr.length() == 0) {
                            Toast.makeText(ctx, "Please enter the shipping address", Toast.LENGTH_SHORT).show();
                            valid = false;

                        } else if (sCityStr.length() == 0) {
                            Toast.makeText(ctx, "Please enter the shipping city", Toast.LENGTH_SHORT).show();
                            valid = false;

                        } else if (sStateStr.length() == 0) {
                            Toast.makeText(ctx, "Please enter the shipping state", Toast.LENGTH_SHORT).show();
                            valid = false;

                        } else if (sZipStr.length() == 0) {
                            Toast.makeText(ctx, "Please enter the shipping zip", Toast.LENGTH_SHORT).show();
                            valid = false;

                        } else {
                            // Mail orders carry no send date, so any earlier value is cleared
                            // before the shipping fields are stored.
                            GiftcardGive2.sendEmailDate = "";

                            GiftcardGive2.sFirstNameStr = sFirstNameStr;
                            GiftcardGive2.sLastNameStr = sLastNameStr;
                            GiftcardGive2.sPhoneStr = sPhoneStr;
                            GiftcardGive2.sAddrStr = sAddrStr;
                            GiftcardGive2.sCityStr = sCityStr;
                            GiftcardGive2.sStateStr = sStateStr;
                            GiftcardGive2.sZip = sZipStr;
                            valid = true;
                        }
                    } else {
                        valid = false;
                    }

                } else {
                    valid = false;
                }

                if (valid) {
                    GiftcardGive2.rName = rNameStr;
                    GiftcardGive2.rEmail = rEmailStr;
                    GiftcardGive2.message = messageStr;
                    GiftcardGive2.name = nameStr;
                    GiftcardGive2.email = emailStr;

                    // The gross amount is the card value times the quantity; for example, "50" and
                    // 3 give "150.0".
                    GiftcardGive2.amount = "" + (Double.parseDouble(valuesStr.get(values.getSelectedItemPosition())) * addQuantity);

                    float amount = 0;
                    float discountPer = 0;
                    float totalVal = 0;
                    float discountedVal = 0;
                    // Discount rules are tested against the single card value, not the total for
                    // all cards.
                    double cardValue = Double.parseDouble(valuesStr.get(values.getSelectedItemPosition()));
                    int discountPercentage = 0;
                    amount = (float) cardValue;

                    // Each matching rule overwrites discountPer, so the last match wins. Because
                    // equal_to rules come after greater_than rules, an exact match beats a
                    // threshold. Example: with greater_than 100 at 10 and equal_to 100 at 5, a
                    // card of 100 gets 5, since 100 > 100 is false, and a card of 150 gets 10. A
                    // rule that fails to parse sets discountPer back to 0.
                    for (int i = 0; i < discounts.size(); i++) {
                        try {
                            double discountAmount = Double.parseDouble(discounts.get(i).getAmount());
                            discountPercentage =  Integer.parseInt(discounts.get(i).getPercentage());
                            Globals.log(this, "discounts.get(i).getConditionType() : " + discounts.get(i).getConditionType());

                            if ((discounts.get(i).getConditionType() == GiftcardObj.CondtionTye.EQUAL_TO) && discountAmount==cardValue) {
                                discountPer = discountPercentage;
                            }
                            if ((discounts.get(i).getConditionType() == GiftcardObj.CondtionTye.GREATER_THAN) && cardValue > discountAmount) {
                                discountPer = discountPercentage;
                            }


                        } catch (Exception e) {
                            Log.v("trace", "Exception:::" + e.getMessage());
                            discountPer = 0;
                        }
                    }
                    // Mail adds shipping to the total but discounts only the card part. For
                    // example, 50 × 2 plus 5 shipping at 10% gives 105 − 10 = 95. Without mail,
                    // the same order gives 100 − 10 = 90.
                    if (GiftcardGive2.delivery_method.equals("mail")) {
                            GiftcardGive2.shipping_cost = shppingCost;
                            Log.d("VRV","shipping cost        "+GiftcardGive2.shipping_cost);
                            totalVal = amount * addQuantity + Float.parseFloat(shppingCost);
                            discountedVal = (totalVal - (amount * addQuantity * discountPer / 100));
                             Log.d("VRV","discountedVal        "+discountedVal);
                    } else {
                        GiftcardGive2.shipping_cost = "0";
                        discountedVal = (amount * addQuantity - (amount * addQuantity * discountPer / 100));
                        Log.d("VRV","totalVal        "+amount);
                    }

                    // Rounds to cents: 95.456 × 100 = 9545.6, which rounds to 9546, and 9546 / 100
                    // gives 95.46.
                    discountedVal = (float) Math.round(discountedVal * 100) / 100;

                    // Stored as strings such as "10.0" and "95.46" for GiftcardGive2 to read.
                    GiftcardGive2.discount = "" + discountPer;
                    GiftcardGive2.discountedAmount = "" + discountedVal;
                    GiftcardGive2.selectedImage = selectedImageName;

                    Globals.log(this, "PAYMENT_METHOD : " + Globals.PAYMENT_METHOD);
                    Globals.log(this, "PAYPAL_CONST : " + Globals.PAYPAL);
                    // 4444 is the value GetDropDownValues stores for an "amex" gateway.
                    if (Globals.PAYMENT_METHOD == 4444) {
                        // Amex: single card value less the promo code percentage
                        float am = (float) (amount - promocode_percentage * amount / 100);
                        // The amount goes into the URL path after URL_AMEX and SpaHome.amexcode;
                        // for example, a card of 50 with a 10% promo gives "/45.0". Request code
                        // 444 is handled in onActivityResult.
                        startActivityForResult(new Intent(GiftcardGive1.this, amexpayment.class).putExtra("url", Globals.URL_AMEX + SpaHome.amexcode + "/" +am), 444);
                    } else if(Globals.PAYMENT_METHOD!=Globals.PAYPAL) {

                        Intent next = new Intent(GiftcardGive1.this, GiftcardGive2.class);
                        next.putExtra("promocode", promocode_percentage);
                        startActivity(next);
                    }
                    else
                    {

                        // PayPal charges discountedAmount in USD, for example "95.46", so the
                        // promo percentage does not enter this amount. The result arrives under
                        // request code 0.
                        thingToBuy = new PayPalPayment(new BigDecimal(GiftcardGive2.discountedAmount),
                                "USD", "Giftcard Purchase from " + Globals.SALON_NAME,
                                PayPalPayment.PAYMENT_INTENT_SALE);
                        Intent intent = new Intent(GiftcardGive1.this,
                                PaymentActivity.class);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT,
                                thingToBuy);
                        startActivityForResult(intent, 0);


                    }


                }
            }
        });

        // Sets email as the delivery method and shows its layout once all views are bound.
        defaultDeliveryMethod();
    }


    /**
     * Posts the typed code and the salon id to the promo endpoint. A reply with status "1" sets
     * promocode_percentage; any other status shows only the server's message.
     */
    private class ApplyPromoCode extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is closed before the reply is parsed, so a parse error does not
            // leave it on screen.
            pd.cancel();
            Log.d("VRV", "Promo Response      "+s);

            try {
                JSONObject object = new JSONObject(s);
                if (object.getString("status").equals("1"))
                {
                       // The percentage may carry a percent sign; for example, "15%" becomes 15.
                       String promo=object.getString("promocode_percentage");
                    if (promo.contains("%"))
                    {
                        promo = promo.replace("%", "");
                    }
                    promocode_percentage=Integer.parseInt(promo);
                    Log.d("VRV","promocode_percentage response           "+promocode_percentage);
                    String message=object.getString("message");

                    // The server may send "%%", which is shown to the user as a single "%".
                    if (message.contains("%%"))
                    {
                       message = message.replace("%%", "%");
                    }
                    Globals.showAlert(GiftcardGive1.this, "", "" + message);
                }
                else
                {
                    String message=object.getString("message");

                    if (message.contains("%%"))
                    {
                        message = message.replace("%%", "%");
                    }
                    Globals.showAlert(GiftcardGive1.this, "", "" + message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(GiftcardGive1.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response=null;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("promocode",promo.getText().toString()));
            params.add(new BasicNameValuePair("salon_id", "" + Globals.SALON_ID_GC));
            response = ServerMethod.postParams(Globals.PROMO_APPLY, params);
            System.out.println("promo" +Globals.PROMO_APPLY);
            return response;
        }
    }


    /**
     * One adapter over quantity_values serves both quantity spinners.
     */
    void setQuantityValues(){

        ArrayAdapter<String> forQuantityvalues = new ArrayAdapter<String>(GiftcardGive1.this, android.R.layout.simple_spinner_item, quantity_values);

        forQuantityvalues.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pickupValues.setAdapter(forQuantityvalues);
        mailValues.setAdapter(forQuantityvalues);

    }

    /**
     * Makes email the delivery method and shows only the email layout; it is used at startup and
     * by the email radio button.
     */
    void defaultDeliveryMethod() {
        GiftcardGive2.delivery_method = "email";
        deliver_email_layout.setVisibility(LinearLayout.VISIBLE);
        deliver_pickup_layout.setVisibility(LinearLayout.GONE);
        deliver_mail_layout.setVisibility(LinearLayout.GONE);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns, for example from the stock image list. It shows the chosen
        // stock image only if no own photo is set, loading it with Picasso from
        // URL_GIFTCARD_IMAGES plus the name.
        if (userselectedImageName.length() == 0 && selectedImageName.length() > 0) {
            GiftcardPreview.whichImage = 0;
            customGiftCardPic.setVisibility(LinearLayout.INVISIBLE);
            selectGiftCard.setVisibility(LinearLayout.VISIBLE);
            imageLoader = new ImageLoader(ctx);
            Picasso.with(ctx)
                    .load(Globals.URL_GIFTCARD_IMAGES + selectedImageName)
                    .placeholder(R.drawable.loading_icon)
                    .into(selectGiftCard);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> requiredPermissions) {
        requiredPermissions.add(Manifest.permission.CAMERA);
        requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requiredPermissions.add(Manifest.permission.READ_CONTACTS);
        requiredPermissions.add(Manifest.permission.WRITE_CONTACTS);
    }

    @Override
    public void onDestroy() {
        // The PayPal service is started only in GetDropDownValues for the PayPal gateway, so it is
        // stopped under the same condition.
        if (Globals.PAYMENT_METHOD==Globals.PAYPAL) {
            stopService(new Intent(this, PayPalService.class));
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success results branch on the request code; the branches after this block handle cancels
        // and result code 2.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY) {
                try {

                    // The picked image is copied into mFileTemp so the crop step always works on
                    // that one file.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();

                    startCropImage();

                } catch (Exception e) {

                    Log.e(TAG, "Error while creating temp file", e);
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera already wrote to mFileTemp through EXTRA_OUTPUT, so cropping can
                // start directly.
                startCropImage();
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

                String path = null;
                try {
                    path = data.getStringExtra(CropImage.IMAGE_PATH);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // A missing path ends here, leaving the current image as it was.
                if (path == null) {

                    return;
                }

                Bitmap bitmap;
                 // The cropped image is read back from mFileTemp, the path given to the crop
                 // screen. It then becomes the preview bitmap and the Base64 string sent with the
                 // order.
                 bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                GiftcardPreview.bmp = bitmap;
                GiftcardPreview.whichImage = 1;
                selectedImageName = "";
                userselectedImageName=BitMapToString(bitmap);
                customGiftCardPic.setVisibility(LinearLayout.VISIBLE);
                customGiftCardPic.setImageBitmap(bitmap);
                selectGiftCard.setVisibility(LinearLayout.INVISIBLE);


            } else if (requestCode == 444) {

                // The Amex page returns the transaction id in "transid"; SendToServer then records
                // the order.
                GiftcardGive2.transactionId = data.getStringExtra("transid");
                Log.d(TAG, "onActivityResult: "+GiftcardGive2.transactionId);
                new GiftcardGive2.SendToServer(this).execute("");

            } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

                addUserFromContactData(data);

            } else if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i("paymentExample", confirm.toJSONObject().toString(4));
                        JSONObject jsonObj = confirm.toJSONObject();
                        String  paymentId = "";
                        String response_to_string = jsonObj.toString();
                        // The payment id comes from response.id when the confirmation has it;
                        // otherwise an empty id is sent.
                        if (response_to_string.contains("response")) {
                            paymentId = jsonObj.getJSONObject("response").getString("id");
                            Log.v("trace", paymentId);
                        }
                        GiftcardGive2.transactionId = paymentId;
                        new GiftcardGive2.SendToServer(this).execute("");

                    } catch (JSONException e) {

                        Globals.showAlert(this,"","Error processing the payment, please try again!");

                    }

                }
            }

        }
        else if (resultCode == RESULT_CANCELED && requestCode == 444 ){
            Globals.showAlert(this, "Error !", "Transaction Failed.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == 2) {
            Globals.showAlert(this,"","Error processing the payment, please try later");
        }

    }

    /**
     * Looks up the picked contact by the id in the URI's last path segment: its display name from
     * Contacts and its first email from the Email data table. Both recipient fields are filled
     * only when both values are non-empty; a contact without email shows a toast instead.
     */
    private void addUserFromContactData(Intent data) {
        Uri uri = data.getData();
        addrName = null;
        addrEmail = null;

        CursorLoader contactNameCursorLoader = new CursorLoader(this);
        contactNameCursorLoader.setProjection(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
        contactNameCursorLoader.setUri(ContactsContract.Contacts.CONTENT_URI);
        contactNameCursorLoader.setSelection(ContactsContract.Contacts._ID + " = ?");
        contactNameCursorLoader.setSelectionArgs(new String[]{uri.getLastPathSegment()});

        CursorLoader contactEmailCursorLoader = new CursorLoader(this);
        contactEmailCursorLoader.setProjection(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
        contactEmailCursorLoader.setUri(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        contactEmailCursorLoader.setSelection(ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?");
        contactEmailCursorLoader.setSelectionArgs(new String[]{uri.getLastPathSegment()});

        // loadInBackground is called directly, so both queries run on the calling thread.
        Cursor contactNameCursor = contactNameCursorLoader.loadInBackground();
        Cursor contactEmailCursor = contactEmailCursorLoader.loadInBackground();

        int columnIndexContactName = contactNameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int columnIndexContactEmail = contactEmailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);


        if (contactNameCursor.moveToFirst()) {
            addrName = contactNameCursor.getString(columnIndexContactName);
          }

        if (contactEmailCursor.moveToFirst()) {
            addrEmail = contactEmailCursor.getString(columnIndexContactEmail);
        } else {
            Toast.makeText(ctx, "There is no email address associated with the selected contact.", Toast.LENGTH_SHORT).show();
        }

        contactNameCursor.close();
        contactEmailCursor.close();
        // The non-short-circuit & still evaluates both sides. The length checks on the next line
        // run only after both null checks pass.
        if (addrName != null & addrEmail != null) {
            if (addrName.length() > 0 & addrEmail.length() > 0) {
                rName.setText(addrName);
                rEmail.setText(addrEmail);
            }
        }


     }

    /**
     * Downloads the giftcard settings JSON, fills the discount and image lists and the payment
     * globals in the background, and returns the cleaned amount_values string. A parse failure
     * returns null. onPostExecute then shows the optional rows, fills the values spinner and
     * starts PayPal when configured.
     */
    private class GetDropDownValues extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String txt;
        String mailEnabled, pickupEnabled;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            next.setClickable(false);
            pd = new CustomProgressDialog(GiftcardGive1.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            next.setClickable(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (promocode.equals("YES"))
                    {
                        promolayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        promolayout.setVisibility(View.GONE);
                    }

                    // The mail and pickup buttons are shown only when their flag is "1"; any other
                    // value leaves them as the layout set them.
                    if (mailEnabled != null) {
                        if (mailEnabled.equals("1")) {
                            mailButton.setVisibility(View.VISIBLE);
                        }
                    }

                    if (pickupEnabled != null) {
                        if (pickupEnabled.equals("1")) {
                            pickupButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Null means the fetch or parse failed, and empty means no card values; both show an
            // alert through showAlertAndGoBack.
            if (result == null) {
                Globals.showAlertAndGoBack(ctx, "", "Error occured. Please try again later");
            } else if (result.length() == 0) {
                Globals.showAlertAndGoBack(ctx, "", "Error, please try again later");
            } else {
                // Values arrive with spaces already removed; for example, "25, 50,100" becomes
                // "25,50,100" and then the items 25, 50 and 100.
                List<String> items = Arrays.asList(result.split(","));
                valuesStr = new ArrayList<String>(items);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(GiftcardGive1.this, android.R.layout.simple_spinner_item, valuesStr);

                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                values.setAdapter(spinnerArrayAdapter);

            }

           // The PayPal service starts only when the gateway is PayPal and a non-empty client id
           // was read.
           if (Globals.PAYMENT_METHOD==Globals.PAYPAL)
           {
               if (GiftcardGlobals.clientId!=null && GiftcardGlobals.clientId.length()>0)
               {
                   PayPalConfiguration config = new PayPalConfiguration()
                           .environment(CONFIG_ENVIRONMENT)
                           .clientId(GiftcardGlobals.clientId)
                           .merchantName(Globals.SALON_NAME);

                   Intent intent = new Intent(GiftcardGive1.this, PayPalService.class);
                   intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                   startService(intent);
               }

           }


        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            result = ServerMethod.getSourceCode(Globals.URL_GIFTCARD_DROPDOWN);

            try {
                // Any missing key throws JSONException, and the task then returns null.
                JSONObject obj = new JSONObject(result);

                mailEnabled = obj.getString("shipping_enabled");
                pickupEnabled = obj.getString("pickup_enabled");

                txt = obj.getString("amount_values");
                txt = txt.replaceAll(" ", "");

                String topImage = obj.getString("top_image");
                String eventImages = obj.getString("event_images");

                // A new list replaces the old one. Greater_than rules are added before equal_to
                // rules, and that order decides which rule wins in Next.
                discounts=new ArrayList<GiftcardObj>();


                JSONArray discountGreaterThanArray=obj.getJSONArray("greater_than");
                JSONArray discountEqualToArray=obj.getJSONArray("equal_to");
                for (int i=0;i<discountGreaterThanArray.length();i++){
                    GiftcardObj discountObj=new GiftcardObj();
                    JSONObject discountJson=discountGreaterThanArray.getJSONObject(i);
                    String amount=discountJson.getString("amount");
                    String percentage=discountJson.getString("percentage");
                    discountObj.setAmount(amount);
                    discountObj.setPercentage(percentage);
                    discountObj.setConditionType(GiftcardObj.CondtionTye.GREATER_THAN);

                   discounts.add(discountObj);
                }

                for (int i=0;i<discountEqualToArray.length();i++){
                    GiftcardObj discountObj=new GiftcardObj();
                    JSONObject discountJson=discountEqualToArray.getJSONObject(i);
                    String amount=discountJson.getString("amount");
                    String percentage=discountJson.getString("percentage");
                    discountObj.setAmount(amount);
                    discountObj.setPercentage(percentage);
                    discountObj.setConditionType(GiftcardObj.CondtionTye.EQUAL_TO);

                    discounts.add(discountObj);
                }

                String txtImages[];

                // Stock images are added to imagesList, which onCreate cleared, in server order.
                if (topImage != null && topImage.length() > 0) {
                    if (!topImage.equals("no_image.png")) {
                        imagesList.add(topImage);
                    }
                }
                if (eventImages != null && eventImages.length() > 0) {
                    txtImages = eventImages.split(",");
                    for (String txtImage : txtImages) {
                        if (!txtImage.equals("no_image.png")) {
                            imagesList.add(txtImage);
                        }
                    }
                }

                shppingCost = obj.getString("shipping_cost");
                discount=obj.getString("discount");
                if (discount==null){discount="0.0";}
                String gateway_type=obj.getString("gateway_type");
                // The gateway name is lower-cased and then matched by substring in a fixed order,
                // so the first hit wins; for example, "Stripe" selects STRIPE_CONST. A name that
                // matches nothing falls back to CPAY_CONST.
                gateway_type=gateway_type.toLowerCase();

                promocode=obj.getString("promocode");
                Log.d("VRV","Promo Code   "+promocode);


                if(gateway_type.contains("cpay")) {
                    Globals.PAYMENT_METHOD = Constants.CPAY_CONST;
                } else if (gateway_type.contains("stripe")) {
                    Globals.PAYMENT_METHOD = Constants.STRIPE_CONST;
                } else if (gateway_type.contains("blue")) {
                    Globals.PAYMENT_METHOD = Constants.BRITEBEX_CONST;
                } else if (gateway_type.contains("paypal")) {
                    Globals.PAYMENT_METHOD = Globals.PAYPAL;
                } else if (gateway_type.contains("auth")) {
                    Globals.PAYMENT_METHOD = Constants.AUTH_NET_CONST;
                } else if (gateway_type.contains("amex")) {
                     Globals.PAYMENT_METHOD = 4444;
                }else{
                    Globals.PAYMENT_METHOD = Constants.CPAY_CONST;
                }

                // Only the chosen gateway's credentials are copied into GiftcardGlobals.
                if (Globals.PAYMENT_METHOD== Constants.BRITEBEX_CONST)
                {
                    GiftcardGlobals.BRITEBEX_API_KEY=obj.getString("access_key");
                    GiftcardGlobals.BRITEBEX_ACCOUNT_ID=obj.getString("account_number");
                }

                if (Globals.PAYMENT_METHOD==Globals.PAYPAL)
                {
                    GiftcardGlobals.paypalEmail=obj.getString("account_email");

                    GiftcardGlobals.clientId =obj.getString("client_id");

                }

                if (Globals.PAYMENT_METHOD==Constants.STRIPE_CONST)
                {
                    GiftcardGlobals.STRIPE_SECRET_KEY =obj.getString("secret_key");
                    GiftcardGlobals.STRIPE_PUBLISH_KEY=obj.getString("publishable_key");
                }

                return txt;
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }


    }
    //----------CAMERA CODE

    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        // Copies the input in chunks of up to 1024 bytes until read returns -1. Neither stream is
        // closed here; the caller closes both.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The bytes are returned as Base64
        // text.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    void takePicture() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // A local variable is used for the output URI: a file URI for mFileTemp when storage
            // is mounted, and GCSImageProvider's URI otherwise.
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                mImageCaptureUri = GCSImageProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            // The result arrives under REQUEST_CODE_TAKE_PICTURE. If no camera app is present, the
            // failure is only logged.
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }

    private void openGallery() {

        // Any image type can be picked; the result arrives under REQUEST_CODE_GALLERY and is then
        // copied to mFileTemp.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }

    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        // The crop screen works on mFileTemp with scaling and a 3:2 aspect ratio; its result comes
        // back as REQUEST_CODE_CROP_IMAGE.
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 3);
        intent.putExtra(CropImage.ASPECT_Y, 2);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private void showDateTimeDialog() {
        // Each call builds a new dialog whose picker starts from c.
        final Dialog mDateTimeDialog = new Dialog(this);
        mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate( R.layout.date_time_dialog, null );
        mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
        mDateTimePicker.updateDateTime(c);

        Button SetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
        SetDateTime.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                mDateTimePicker.clearFocus();
                // Keeping the picker's calendar in c makes the next dialog open on this choice.
                // The button label becomes the formatted date, which the Next check accepts.
                c = mDateTimePicker.mCalendar;
                mEmailSendDate.setText(getDateTimeStr(c));
                mDateTimeDialog.dismiss(); 

            }
        });
        Button CancelDialog = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
        // The cancel button is hidden, so the dialog closes with Set.
        CancelDialog.setVisibility(View.INVISIBLE);       
        Button ResetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime);
        ResetDateTime.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
            }
        });
        mDateTimePicker.setIs24HourView(false);
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
    }

    // Formats the date part as MM/dd/yyyy
    static String getDateTimeStr(Calendar mcal){
        
        // For example, month index 2 plus 1 gives 3, padded to "03", and day 5 becomes "05". Hour
        // and minute are read but do not appear in the result.
        int mYear = mcal.get(Calendar.YEAR);
        int mMonth = mcal.get(Calendar.MONTH)+1;
        int mDay = mcal.get(Calendar.DAY_OF_MONTH);
        int mHour = mcal.get(Calendar.HOUR_OF_DAY);
        int mMinute = mcal.get(Calendar.MINUTE);
        String sm=String.valueOf(mMonth);;
        String sd=String.valueOf(mDay);
        if (sm.length()==1){ sm="0"+sm;}
        if (sd.length()==1){ sd="0"+sd;}
        return sm + "/" + sd + "/" + mYear;
        
    }  

}
