/*
 * Tests gift-card purchases from the first form screen through each payment route selected by the
 * gateway_type option in the seeded shop JSON. Card routes go through a second card screen, other
 * routes through the amexpayment web view or PayPal's PaymentActivity. The helpers fill the form,
 * crop a selfie or gallery photo, and feed activity results back by hand. Each test checks the
 * validation messages, fails a payment first and then approves it, and reads the recorded order
 * from the orders array in Backend.seed(). After each test, every approve switch is set back to
 * false, because later tests expect their first payment attempt to be declined.
 */
package com.fenvarix.salonessence;

import static backend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.giftcards.*;
import com.fenvarix.salonessence.imagecrop.CropImage;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.stripe.android.Stripe;

import backend.Await;
import backend.Backend;
import backend.Gateway;
import backend.ShopRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GiftcardTest {

    @Before
    public void start() throws Exception {
        Backend.start();
        // Grants camera, contacts and storage permissions up front, so that the selfie, gallery
        // and address-book buttons start their Intents instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void declineAgain() {
        Stripe.approve(false);
        ShopRoutes.approve(false);
        PaymentActivity.approve(false);
        Gateway.approve(false);
    }

    /**
     * The live orders array in the seed JSON. Each test compares its size before and after
     * checkout.
     */
    static JsonNode orders() {
        return Backend.seed().path("shop").path("giftcards").path("orders");
    }

    /**
     * Writes the gateway type into the seed options before the screen is built, so the options it
     * loads carry that gateway. It then waits for the three amounts and fills the five recipient
     * and sender fields with valid values.
     */
    GiftcardGive1 open(String gateway, Activity from) {
        ((ObjectNode) Backend.seed().path("shop").path("giftcards").path("options")).put("gateway_type", gateway);
        // A null from builds the form directly. Otherwise the form is taken as the next activity
        // that from started.
        GiftcardGive1 give = from == null ? Robolectric.buildActivity(GiftcardGive1.class).setup().get() : next(from, GiftcardGive1.class);
        Spinner amounts = (Spinner) give.findViewById(R.id.giftcardValue);
        Await.until("the gift-card options", () -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);
        type(give, R.id.recipientName, "Bea");
        type(give, R.id.recipientEmail, "bea@example.com");
        type(give, R.id.message, "Happy birthday");
        type(give, R.id.name, "Ann");
        type(give, R.id.email, "ann@example.com");
        return give;
    }

    void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
    }

    void thankYou() {
        press(alert("Your gift card order GC"));
    }

    /**
     * Moves from the form to the card screen and fills in an expiry of month 4, year 39, and code
     * 123. Callers change single fields afterwards.
     */
    GiftcardGive2 give2(GiftcardGive1 give, String number) {
        give.findViewById(R.id.nextLayout).performClick();
        GiftcardGive2 pay = next(give, GiftcardGive2.class);
        type(pay, R.id.cardNum, number);
        type(pay, R.id.cardExp_month, "4");
        type(pay, R.id.cardExp_year, "39");
        type(pay, R.id.cardCode, "123");
        return pay;
    }

    /**
     * Delivers the camera or gallery result. The form then starts CropImage, which is built from
     * that exact Intent, saved, and its result code and Intent are passed back to the form.
     */
    void crop(GiftcardGive1 give, Intent request, Intent answer) {
        shadowOf(give).receiveResult(request, Activity.RESULT_OK, answer);
        Intent cropping = shadowOf(give).getNextStartedActivity();
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
        crop.findViewById(R.id.save).performClick();
        shadowOf(give).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * A file Uri is written at its own path. For any other Uri, the file goes in the app's files
     * directory under the Uri's last segment. Either way a 300 x 240 JPEG is written.
     */
    static void picture(Uri into) throws Exception {
        File file = "file".equals(into.getScheme()) ? new File(into.getPath())
                : new File(RuntimeEnvironment.getApplication().getFilesDir(), into.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void fromHomeAnAmexPageCardIsMailedWithASelfie() throws Exception {
        SpaHome home = home(new Intent());
        home.findViewById(R.id.ic9).performClick();
        GiftcardGive1 give = open("Amex", next(home, GiftcardMain.class));
        give.findViewById(R.id.deliver_mail).performClick();
        select(give, R.id.giftcardValue, 2);
        give.findViewById(R.id.nextLayout).performClick();
        // With mail delivery chosen, the shipping fields are checked in order, so the first empty
        // one is named in the message.
        assertEquals("Please enter the shipping first name", ShadowToast.getTextOfLatestToast());
        int[] fields = {R.id.shipping_firstname, R.id.shipping_lastname, R.id.shipping_phone, R.id.shipping_address,
                R.id.shipping_city, R.id.shipping_state, R.id.shipping_zip};
        String[] values = {"Bea", "Lee", "5550100", "9 Oak Ave", "Springfield", "IL", "62701"};
        for (int i = 0; i < fields.length; i++) type(give, fields[i], values[i]);

        give.findViewById(R.id.selfie).performClick();
        Intent camera = shadowOf(give).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        crop(give, camera, null);
        // Saving the crop records a non-empty file name for the chosen image.
        assertTrue(GiftcardGive1.userselectedImageName.length() > 0);
        give.findViewById(R.id.preview_giftcard).performClick();
        ImageView preview = (ImageView) next(give, GiftcardPreview.class).findViewById(R.id.preview_image);
        // The preview shows the same Bitmap object that GiftcardPreview keeps in its static field.
        assertEquals(GiftcardPreview.bmp, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        // the Amex page: a declined card leaves it unpaid, an approved one carries the transaction id back
        give.findViewById(R.id.nextLayout).performClick();
        Intent page = shadowOf(give).getNextStartedActivity();
        // The payment page URL ends with the selected amount, 100.0 for value position 2.
        assertEquals(Globals.URL_AMEX + "SE1001/100.0", page.getStringExtra("url"));
        String card = "card_number=371449635398431&expiration=04/2039&cid=1234";
        amexpayment unpaid = Robolectric.buildActivity(amexpayment.class, page).setup().get();
        String url = shadowOf((WebView) unpaid.findViewById(R.id.webview)).getLastLoadedUrl();
        // A plain GET returns the card form. The POST that follows, with the gateway still
        // declining, returns the decline message.
        assertTrue(browse(url, null).contains("<form method=\"post\""));
        assertTrue(browse(url, card).contains("Your card was declined."));
        unpaid.onBackPressed();
        // Backing out yields a result with no data, and the form reports the failed transaction.
        shadowOf(give).receiveResult(page, shadowOf(unpaid).getResultCode(), null);
        alert("Transaction Failed.");

        ShopRoutes.approve(true);
        amexpayment amex = Robolectric.buildActivity(amexpayment.class, page).setup().get();
        // Once approved, the POST answers with a redirect, and browse returns its Location.
        // Reporting that URL as the page being loaded is what makes the amexpayment screen set
        // RESULT_OK.
        String done = browse(url, card);
        WebView web = (WebView) amex.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, done, null);
        assertEquals(Activity.RESULT_OK, shadowOf(amex).getResultCode());
        shadowOf(give).receiveResult(page, Activity.RESULT_OK, shadowOf(amex).getResultIntent());
        thankYou();
        JsonNode order = orders().get(orders().size() - 1);
        // The transaction id is whatever follows the first "=" in the redirect URL.
        assertEquals(done.substring(done.indexOf("=") + 1), order.path("transaction_id").asText());
        assertEquals("9 Oak Ave", order.path("shipping_address").asText());
        assertEquals("94.0", order.path("discounted_amount").asText()); // $100 + $4 shipping, less 10% of $100
        assertTrue(give.isFinishing());
    }

    /**
     * Returns the Location header for a 302, otherwise the response body. Redirects are not
     * followed, so the redirect target itself is what gets returned. A non-null form turns the
     * request into a POST with that body.
     */
    static String browse(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aStripeCardByEmailWithATemplateAndAPromoCode() {
        GiftcardGive1 give = open("Stripe", null);
        // An address with nothing after the @ is rejected by a dialog, before the send date is
        // checked.
        type(give, R.id.recipientEmail, "bea@");
        give.findViewById(R.id.nextLayout).performClick();
        alert("Please enter the valid recipient email");
        type(give, R.id.recipientEmail, "bea@example.com");
        give.findViewById(R.id.nextLayout).performClick();
        assertEquals("Please enter the email send date", ShadowToast.getTextOfLatestToast());
        give.findViewById(R.id.enter_senddate).performClick();
        // The date dialog's confirm button writes the date into the field. Only its two-digit,
        // two-digit, four-digit shape is asserted, because the value depends on today's date.
        ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
        String date = text(give, R.id.enter_senddate);
        assertTrue(date.matches("\\d\\d/\\d\\d/\\d{4}"));

        give.findViewById(R.id.giftcardImage).performClick();
        GiftcardImageList images = next(give, GiftcardImageList.class);
        // Picking template 1 closes the image list. The order later records that template as
        // birthday.png.
        shadowOf((GridView) images.findViewById(R.id.imageGrid)).performItemClick(1);
        assertTrue(images.isFinishing());

        type(give, R.id.promo, "BAD");
        give.findViewById(R.id.apply).performClick();
        alert("The promo code BAD is not valid.");
        type(give, R.id.promo, "GIFT20");
        give.findViewById(R.id.apply).performClick();
        alert("Promo code GIFT20 applied: 20% off.");
        select(give, R.id.giftcardValue, 1);

        GiftcardGive2 pay = give2(give, "4242424242424242");
        assertEquals("Total Amount: $38.00", text(pay, R.id.total)); // $50 less 5%, less the promo's 20%
        pay.findViewById(R.id.checkout).performClick();
        alert("Your card was declined.");
        // Counted before the approved checkout, so that the new order can be found at this index.
        int before = orders().size();
        Stripe.approve(true);
        ShopRoutes.approve(true);
        pay.findViewById(R.id.checkout).performClick();
        thankYou();
        assertEquals(before + 1, orders().size());
        JsonNode order = orders().get(before);
        assertEquals("birthday.png", order.path("selected_image").asText());
        assertEquals(date, order.path("send_date").asText());
        assertEquals("38.00", order.path("total").asText());
        assertTrue(pay.isFinishing() && give.isFinishing());
    }

    public static class Contacts extends ContentProvider {
        /**
         * Serves contact 1 with a name and an email, and contact 2 with a name only. args[0] is
         * the contact id. A path containing emails marks an email lookup, and any other lookup
         * returns the display name.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor people = new MatrixCursor(projection);
            boolean emails = uri.getPath().contains("emails");
            if (args[0].equals("1")) people.addRow(new Object[]{emails ? "bea@example.com" : "Bea Lee"});
            if (args[0].equals("2") && !emails) people.addRow(new Object[]{"Cal Roy"});
            return people;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void payPalPaysForCardsPickedUpByAContact() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        GiftcardGive1 give = open("PayPal", null);
        // Contact 2 has no email, so it is rejected with a toast. The recipient fields keep
        // contact 1's name and address.
        for (String contact : new String[]{"1", "2"}) {
            give.findViewById(R.id.addrBook).performClick();
            Intent pick = shadowOf(give).getNextStartedActivity();
            shadowOf(give).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contact)));
        }
        assertEquals("There is no email address associated with the selected contact.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bea Lee", text(give, R.id.recipientName));
        assertEquals("bea@example.com", text(give, R.id.recipientEmail));

        give.findViewById(R.id.deliver_pickup).performClick();
        select(give, R.id.pickup_quantity, 2);
        int before = orders().size();
        // The first pass is declined and must not add an order. The second pass is approved, and
        // thankYou then confirms the order.
        for (boolean approve : new boolean[]{false, true}) {
            PaymentActivity.approve(approve);
            give.findViewById(R.id.nextLayout).performClick();
            Intent payment = shadowOf(give).getNextStartedActivity();
            PaymentActivity payPal = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
            ViewGroup screen = (ViewGroup) ((ViewGroup) payPal.findViewById(android.R.id.content)).getChildAt(0);
            screen.getChildAt(1).performClick(); // Pay
            shadowOf(give).receiveResult(payment, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
            // Lets the order request posted after the PayPal result finish before the order count
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (!approve) assertEquals(before, orders().size());
        }
        thankYou();
        JsonNode order = orders().get(before);
        assertEquals("pickup", order.path("delivery_method").asText());
        assertEquals("75.0", order.path("amount").asText());
        assertTrue(order.path("transaction_id").asText().startsWith("PAY-"));
    }

    @Test
    public void britebexChargesAGalleryCardAndTheCardPostIsDeclinedUntilApproved() throws Exception {
        GiftcardGive1 give = open("BlueBex", null);
        give.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(give).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        picture(Uri.fromFile(photo));
        crop(give, gallery, new Intent().setData(Uri.fromFile(photo)));
        // A gallery crop sets the preview choice to 1.
        assertEquals(1, GiftcardPreview.whichImage);

        give.findViewById(R.id.deliver_pickup).performClick();
        GiftcardGive2 pay = give2(give, "4111111111111111");
        pay.findViewById(R.id.checkout).performClick();
        alert("The card was declined. Please try another card.");
        Gateway.approve(true);
        pay.findViewById(R.id.checkout).performClick();
        thankYou();
        assertEquals(GiftcardGive1.userselectedImageName, orders().get(orders().size() - 1).path("custom_image").asText());

        GiftcardGive1 post = open("CPay", null);
        post.findViewById(R.id.deliver_pickup).performClick();
        GiftcardGive2 card = give2(post, "4111111111111111");
        // Month 13 fails the expiry check before any charge is attempted.
        type(card, R.id.cardExp_month, "13");
        card.findViewById(R.id.checkout).performClick();
        alert("Please enter valid card expiry date");
        type(card, R.id.cardExp_month, "04");
        int before = orders().size();
        card.findViewById(R.id.checkout).performClick();
        alert("The card was declined.");
        assertEquals(before, orders().size());
        ShopRoutes.approve(true);
        card.findViewById(R.id.checkout).performClick();
        thankYou();
        // Only the last four digits of the card number are stored with the order.
        assertEquals("1111", orders().get(before).path("last4").asText());
        assertEquals("", orders().get(before).path("custom_image").asText()); // not the gallery card's crop
    }
}
