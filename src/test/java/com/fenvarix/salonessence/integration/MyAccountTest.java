/*
 * Robolectric tests exercise the logged-in account area: the My Account list and the screen behind
 * each row, appointment lists, prescription pick-ups, receipts, profile editing with a cropped
 * photo, password change, the beverage menu and the older account screens. A login is simulated by
 * saving slc_id, client_id and reviewEmail to preferences, for a client already in the seed or one
 * added by loggedIn, after which the tile opens ConfirmAppts. The backend seed is shared JSON:
 * tests add records before a screen loads and read it afterwards to see what the app sent.
 * myAccountTile and pref are also used by LoginTest.
 */
package com.fenvarix.salonessence.integration;

import static backend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.Staff2List;
import com.fenvarix.salonessence.appointments.AppointmentList;
import com.fenvarix.salonessence.changepassword.ChangesPassword;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.pickerwidget.DateTimePicker;
import com.fenvarix.salonessence.products.OrderList;
import com.fenvarix.wacclientlib.activities.MyWallet;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import backend.Await;
import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    /**
     * The seed's accounts node, read after Backend.start() in every setup; tests add clients and
     * prescriptions to it, read pickups and beverage orders from it, and one test removes the
     * pickup it leaves behind.
     */
    JsonNode accounts;

    @Before
    public void start() throws Exception {
        Backend.start();
        accounts = Backend.seed().path("accounts");
    }

    /**
     * Opens SpaHome fresh and taps the tile; the class that comes back depends on earlier state,
     * ConfirmAppts with a saved slc_id, otherwise the login screen Globals.LOGIN_SCREEN_TYPE
     * picks.
     */
    static <T extends Activity> T myAccountTile(Class<T> expected) {
        SpaHome home = home(new Intent());
        click(home, R.id.myaccount);
        return next(home, expected);
    }

    /**
     * Reads a saved preference; logouts and failed logins are checked by comparing it with an
     * empty string.
     */
    static String pref(String key) {
        return Globals.loadPreferences(ctx(), key);
    }

    /**
     * Adds a client to the seed and saves the same ids a login would, all derived from clientId:
     * 601 gives slc_id SLC-601 and an email with 601 in it. The node returned stays in the seed,
     * so a test can attach a receipt before screens load or read back fields the app changed, such
     * as firstname or password.
     */
    static ObjectNode loggedIn(int clientId, String password) {
        ObjectNode client = ((ArrayNode) Backend.seed().path("accounts").path("clients")).addObject()
                .put("client_id", clientId).put("slc_id", "SLC-" + clientId).put("firstname", "Dana").put("lastname", "Fox")
                .put("email", "dana" + clientId + "@example.com").put("password", password).put("mobile", "5550001111")
                .put("appt_type", "mill").put("image", "");
        Globals.savePreferences(ctx(), "slc_id", "SLC-" + clientId);
        Globals.savePreferences(ctx(), "client_id", "" + clientId);
        Globals.savePreferences(ctx(), "reviewEmail", client.path("email").asText());
        return client;
    }

    /**
     * Saves the ids of a client already in the seed, the one LoginTest's email login yields, and
     * sets the static ConfirmAppts.isMillorBiz to false, as the cents receipt test also does
     * before opening the tile.
     */
    static void annLoggedIn() {
        Globals.savePreferences(ctx(), "slc_id", "SLC-7");
        Globals.savePreferences(ctx(), "client_id", "501");
        Globals.savePreferences(ctx(), "reviewEmail", "ann@example.com");
        ConfirmAppts.isMillorBiz = false;
    }

    /**
     * The receipt is loaded in the background into the static LastReceipt.details; waiting until
     * its first entry has gift card balance 30 keeps the balance alert and receipt screens from
     * reading an empty list.
     */
    static void awaitAnnsReceipt() {
        Await.until("Ann's receipt", () -> !LastReceipt.details.isEmpty() && "30".equals(LastReceipt.details.get(0).getGcbal()));
    }

    /**
     * Opens ConfirmAppts through the tile and clicks one row; indexes follow the label order of
     * the row test, so 4 is Prescription, 6 My Profile and 8 Change Password.
     */
    static <T extends Activity> T fromMyAccount(int row, Class<T> screen) {
        ConfirmAppts account = myAccountTile(ConfirmAppts.class);
        row(account, R.id.myaccountlist, row).performClick();
        return next(account, screen);
    }

    /**
     * Counts the adapter's rows rather than child views, so rows not laid out yet still count.
     */
    static int count(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void eachMyAccountRowOpensWhatItsLabelSaysAndLogoutClearsTheLogin() {
        annLoggedIn();
        ConfirmAppts account = myAccountTile(ConfirmAppts.class);
        awaitAnnsReceipt();
        // Eleven labels but nine screens: the last two rows show alerts, so for them the loop
        // checks only the label and skips the click.
        String[] labels = {"My Pending Appointments", "My Confirmed Appointments", "My Past Appointments", "Order History",
                "Prescription", "My Service Providers", "My Profile", "My Wallet", "Change Password", "Giftcard Balance", "Loyalty Points"};
        Class<?>[] screens = {AppointmentList.class, MillList.class, MillList.class, OrderList.class, Prescriptions.class,
                Staff2List.class, MyProfile.class, MyWallet.class, ChangesPassword.class};
        assertEquals(labels.length, count(account, R.id.myaccountlist));
        for (int i = 0; i < labels.length; i++) {
            View row = row(account, R.id.myaccountlist, i);
            assertEquals(labels[i], text(row, R.id.itemname));
            if (i >= screens.length) continue;
            row.performClick();
            Intent opened = started(account, screens[i]);
            // The providers row passes the slc_id to Staff2List, whose static list fills after the
            // screen opens; the test opens it itself and waits for two entries.
            if (screens[i] == Staff2List.class) {
                assertEquals("SLC-7", opened.getStringExtra("slc_id"));
                open(Staff2List.class, opened);
                Await.until("Ann's service providers", () -> Staff2List.staff2List.size() == 2);
                assertEquals("Mia Cruz", Staff2List.staff2List.get(1).getName());
            }
            if (screens[i] == MyWallet.class) assertEquals("My Wallet", opened.getStringExtra("title"));
        }
        // Clicking the pending appointments row has left AppointmentList.shouldShowAlert at 1.
        assertEquals(1, AppointmentList.shouldShowAlert);
        // Rows 9 and 10 answer with alerts holding the awaited receipt's gift card balance and the
        // loyalty points.
        row(account, R.id.myaccountlist, 9).performClick();
        alert("Your Gift Card Balance : 30");
        row(account, R.id.myaccountlist, 10).performClick();
        alert("Your Loyalty Points : 120");

        ((Header) account.findViewById(R.id.header)).getRightTextView().performClick();
        // Tapping the header's right text logs out: slc_id and reviewEmail are cleared and the
        // account screen finishes.
        assertEquals("", pref("slc_id"));
        assertEquals("", pref("reviewEmail"));
        assertTrue(account.isFinishing());
    }

    @Test
    public void confirmedAndPastAppointmentsIncludingThoseBookedOnline() {
        annLoggedIn();
        ConfirmAppts account = myAccountTile(ConfirmAppts.class);
        row(account, R.id.myaccountlist, 1).performClick();
        MillList confirmed = next(account, MillList.class);
        View color = row(confirmed, R.id.androidlist, 0), manicure = row(confirmed, R.id.androidlist, 1);
        // Two confirmed appointments; the date shows day, short month, year and 12-hour time.
        assertEquals(2, count(confirmed, R.id.androidlist));
        assertEquals("Color", text(color, R.id.make));
        assertEquals("14 Jun, 2040 02:00 PM", text(color, R.id.date));
        assertEquals("Stylist : Anna Berg", text(color, R.id.desc));
        assertEquals("Manicure", text(manicure, R.id.make));

        // The search text narrows the list to the row whose service matches it, leaving one.
        type(confirmed, R.id.millSearch, "mani");
        assertEquals(1, count(confirmed, R.id.androidlist));
        // The calendar button starts an ACTION_EDIT intent titled with the app name and service;
        // end minus begin is 30 * 60 * 1000 = 1,800,000 ms, a half-hour appointment.
        row(confirmed, R.id.androidlist, 0).findViewById(R.id.addappt).performClick();
        Intent event = shadowOf(confirmed).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Appointment of " + confirmed.getString(R.string.app_name) + " - Manicure", event.getStringExtra("title"));
        assertEquals(30 * 60 * 1000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));

        // The past row reuses MillList with is_past set; one of the seeded client's appointments
        // is past.
        row(account, R.id.myaccountlist, 2).performClick();
        Intent pastIntent = started(account, MillList.class);
        assertTrue(pastIntent.getBooleanExtra("is_past", false));
        MillList past = open(MillList.class, pastIntent);
        assertEquals(1, count(past, R.id.androidlist));
        assertEquals("Haircut", text(row(past, R.id.androidlist, 0), R.id.make));

        // a client with no appointments is told so
        loggedIn(603, "pw3");
        // Without is_past, MillList lists confirmed appointments, which this new client has none
        // of.
        open(MillList.class);
        alert("No Appointments found");
        // The past row answers with its own alert instead of opening an empty list.
        row(open(ConfirmAppts.class), R.id.myaccountlist, 2).performClick();
        alert("You have no past appointments.");
    }

    /**
     * Runs one pick-up: the intent's is_allprod must equal all, sending without a date is refused,
     * the dialog's set button fills a yyyy-MM-dd HH:mm value, and once ProdPickup finishes its
     * result is handed back to products, since the test opened ProdPickup itself and Robolectric
     * delivers no result unasked.
     */
    static void pickUp(Products products, View pickButton, boolean all) {
        pickButton.performClick();
        Intent intent = started(products, ProdPickup.class);
        assertEquals(all, intent.getBooleanExtra("is_allprod", false));
        ProdPickup pickup = open(ProdPickup.class, intent);
        click(pickup, R.id.send);
        alert("Please select the date and time.");
        click(pickup, R.id.selectdate);
        ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
        assertTrue(text(pickup, R.id.selectdate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        click(pickup, R.id.send);
        // Sending is asynchronous and the result is set when the screen finishes, so it is read
        // only after this wait.
        Await.until("the pick-up", pickup::isFinishing);
        shadowOf(products).receiveResult(intent, shadowOf(pickup).getResultCode(), shadowOf(pickup).getResultIntent());
    }

    @Test
    public void aPrescriptionsProductsArePickedUpOneOrAll() {
        annLoggedIn();
        // Row 4 of My Account is Prescription.
        Prescriptions list = fromMyAccount(4, Prescriptions.class);
        assertEquals("Anna Berg", text(row(list, R.id.prescription_listview, 0), R.id.stylist));
        ListView prescriptions = list.findViewById(R.id.prescription_listview);
        shadowOf(prescriptions).performItemClick(0);
        Products products = next(list, Products.class);
        assertEquals("Service Provider: Anna Berg", text(products, R.id.service_provider));
        // Products load after the screen opens; the seeded prescription has three.
        Await.until("the products", () -> count(products, R.id.prods_listview) == 3);

        // Picking the first product marks only that row picked and records a single pickup with
        // its product id.
        pickUp(products, row(products, R.id.prods_listview, 0).findViewById(R.id.pick), false);
        assertEquals(View.VISIBLE, row(products, R.id.prods_listview, 0).findViewById(R.id.picked).getVisibility());
        assertEquals(View.VISIBLE, row(products, R.id.prods_listview, 1).findViewById(R.id.pick).getVisibility());
        assertEquals(1, accounts.path("pickups").size());
        assertEquals("311", accounts.path("pickups").get(0).path("product_id").asText());

        // Pick all hides every pick button, and a second pick all is refused with an alert without
        // opening the pick-up screen.
        pickUp(products, products.findViewById(R.id.pick_all), true);
        for (int i = 0; i < 3; i++)
            assertEquals(View.GONE, row(products, R.id.prods_listview, i).findViewById(R.id.pick).getVisibility());
        click(products, R.id.pick_all);
        alert("You're already Picked all products");
    }

    @Test
    public void aPickUpThatFailsSaysSoAndItsTimeIsSentInTwentyFourHours() {
        loggedIn(605, "pw5");
        // A prescription with id 35 and one product is added for client 605 before the list loads.
        ObjectNode prescription = ((ArrayNode) accounts.path("prescriptions")).addObject().put("id", "35").put("client_id", 605);
        prescription.putArray("products").addObject().put("prescription_product_id", "351").put("product_name", "Cuticle oil");
        Prescriptions list = fromMyAccount(4, Prescriptions.class);
        shadowOf((ListView) list.findViewById(R.id.prescription_listview)).performItemClick(0);
        Products products = next(list, Products.class);
        Await.until("the product", () -> count(products, R.id.prods_listview) == 1);
        // %s takes the action, so String.format(path, "pickup_product") gives
        // /wsprescriptions/pickup_product/, the salon id, then /35.
        String path = "/wsprescriptions/%s/" + Globals.SALON_ID + "/35";
        Backend.route("salonapi.example", String.format(path, "pickup_product"), c -> Backend.Reply.status(500, "down"));

        // the server fails the pick-up, asked for 3:30 PM on a phone in Korean
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, hence the restore in finally; under Korean the sent time
        // must still use plain digits.
        Locale.setDefault(Locale.KOREA);
        try {
            row(products, R.id.prods_listview, 0).findViewById(R.id.pick).performClick();
            ProdPickup pickup = next(products, ProdPickup.class);
            click(pickup, R.id.selectdate);
            Calendar afternoon = Calendar.getInstance();
            // 15:30 on 14 June 2040 is set on the picker, and the request carries 2040-06-14 15:30
            // in 24-hour form.
            afternoon.set(2040, Calendar.JUNE, 14, 15, 30);
            ((DateTimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.DateTimePicker)).updateDateTime(afternoon);
            ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
            click(pickup, R.id.send);
            press(alert("Error occured. Please try again later"));
            assertEquals("2040-06-14 15:30", Backend.last(String.format(path, "pickup_product")).param("datetime"));
        } finally {
            Locale.setDefault(locale);
        }

        // the pick-up of all is taken, but the list cannot be reloaded: the screen says so and the list stays
        Backend.route("salonapi.example", String.format(path, "prescription_products"), c -> Backend.Reply.status(500, "down"));
        click(products, R.id.pick_all);
        ProdPickup all = next(products, ProdPickup.class);
        click(all, R.id.selectdate);
        ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
        click(all, R.id.send);
        press(alert("Error occured. Please try again later"));
        // After the alert the pick-up screen ends with RESULT_CANCELED and the product list keeps
        // its one entry.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(all).getResultCode());
        assertEquals(1, Products.product_list.size());
        ((ArrayNode) accounts.path("pickups")).remove(accounts.path("pickups").size() - 1); // as the other cases find them
    }

    @Test
    public void aReceiptWithCentsKeepsItsAmounts() {
        // The receipt sits on the new client's seed record with cents in every amount: 45.50 +
        // 3.64 = 49.14, paid with 50.00.
        loggedIn(606, "pw6").putObject("receipt").put("gc_bal", "12.75").put("loyalty_pts", "40")
                .put("subtotal", "45.50").put("total", "49.14").put("tax", "3.64").put("tender", "50.00");
        ConfirmAppts.isMillorBiz = false;
        ConfirmAppts account = myAccountTile(ConfirmAppts.class);
        // Waiting for tender 50.00 makes the rows below read this client's receipt.
        Await.until("the receipt", () -> !LastReceipt.details.isEmpty() && "50.00".equals(LastReceipt.details.get(0).getTender()));
        row(account, R.id.myaccountlist, 9).performClick();
        alert("Your Gift Card Balance : 12.75");
        MyAccount old = open(MyAccount.class);
        click(old, R.id.mylast_receipt);
        // Amounts keep both decimals in the receipt text instead of being rounded to whole
        // dollars.
        assertTrue(text(next(old, LastReceipt.class), R.id.detailsList).startsWith("Subtotal : $45.50\n\nTax : $3.64\n\nTotal : $49.14\n\nTender : $50.00"));
    }

    @Test
    public void myProfileIsEditedAndSavedWithANewPhotoFromTheCropScreen() throws Exception {
        JsonNode client = loggedIn(601, "pw1");
        MyProfile profile = fromMyAccount(6, MyProfile.class);
        // Fields fill from the server after the screen opens and stay read-only until edit is
        // tapped.
        Await.until("the profile", () -> text(profile, R.id.entry0).equals("Dana"));
        assertEquals("dana601@example.com", text(profile, R.id.entry1));
        assertFalse(profile.findViewById(R.id.entry0).isEnabled());
        click(profile, R.id.edit_data);
        // Save refuses a two-letter first name with a toast; the four-letter one typed next
        // passes.
        type(profile, R.id.entry0, "Do");
        click(profile, R.id.save_data);
        assertEquals("Please enter valid data", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.entry0, "Dora");

        // the photo: picked in the crop screen, then cropped
        click(profile, R.id.edit_photo);
        // The photo button starts the crop screen for a result, which the test opens from the
        // started intent.
        Intent cropping = started(profile, CropImageActivity.class);
        CropImageActivity crop = open(CropImageActivity.class, cropping);
        // A 60 by 40 JPEG in the cache dir is returned to the crop screen's own started activity
        // as the chosen image.
        File picked = new File(ctx().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Clicking that view of the crop layout ends cropping, and its result is forwarded to the
        // profile screen.
        shadowOf(profile).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Saving uploads the profile with the image; the toast is awaited because the save is
        // asynchronous.
        click(profile, R.id.save_data);
        Await.until("the saved profile", () -> "Updated profile successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.findViewById(R.id.entry0).isEnabled());
        // The seed shows the new first name, the upload had non-empty image bytes, and the stored
        // image points at the profile_image path for client 601.
        assertEquals("Dora", client.path("firstname").asText());
        assertTrue(Backend.last("/wsintegration/update_profile/101/").files.get("image").length > 0);
        assertTrue(client.path("image").asText().startsWith("https://salonapi.example/wsintegration/profile_image/601/"));
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        JsonNode client = loggedIn(602, "old1");
        // Row 8 is Change Password.
        ChangesPassword change = fromMyAccount(8, ChangesPassword.class);
        type(change, R.id.old_password, "nope");
        type(change, R.id.new_password, "new2");
        type(change, R.id.confirm_password, "new2");
        click(change, R.id.save);
        // The current password is checked against the seeded one; only the right one changes the
        // seed record.
        alert("Your current password is not correct.");
        type(change, R.id.old_password, "old1");
        click(change, R.id.save);
        alert("Your password has been changed.");
        assertEquals("new2", client.path("password").asText());
        assertEquals("", pref("integrationPwd")); // the password is not kept
    }

    @Test
    public void beverageMenuAndOrder() {
        annLoggedIn();
        home(new Intent());
        // Opened directly after the home screen; two beverages come from the seed.
        BevarageList menu = open(BevarageList.class);
        Await.until("the beverages", () -> count(menu, R.id.bevarages) == 2);
        View tea = row(menu, R.id.bevarages, 0);
        assertEquals("Green tea", text(tea, R.id.bevarage_title));
        tea.findViewById(R.id.order_btn).performClick();
        alert("Your Green tea is on its way.");
        // Ordering stores the logged-in slc_id on the first beverage order in the seed.
        assertEquals("SLC-7", accounts.path("beverage_orders").get(0).path("slc_id").asText());
    }

    @Test
    public void theOldAccountScreensShowTheStoredAccountData() {
        annLoggedIn();
        // The tile is opened so the receipt gets loaded before the old screens read it.
        myAccountTile(ConfirmAppts.class);
        awaitAnnsReceipt();
        MyAccount old = open(MyAccount.class);
        click(old, R.id.mylast_receipt);
        LastReceipt receipt = next(old, LastReceipt.class);
        // LastReceipt shows a thank-you alert as it opens.
        alert("Thank you for coming");
        assertEquals("Haircut : $45\n\nBlow dry : $25\n\n", text(receipt, R.id.serviceList));
        // Tender 80 with change 4 means a total of 76.
        assertTrue(text(receipt, R.id.detailsList).endsWith("Tender : $80\n\nChange : $4\n\n")); // of the total, tax included
        click(old, R.id.prescriptions);
        started(old, Prescriptions.class);

        CheckAllAppts check = open(CheckAllAppts.class);
        click(check, R.id.confirmedappts);
        // From CheckAllAppts the confirmed button opens BookLogin and the pending one
        // AppointmentList.
        started(check, BookLogin.class);
        click(check, R.id.pendingrequest);
        started(check, AppointmentList.class);

        MillObj appointment = new MillObj();
        appointment.apptService = "Color";
        appointment.apptDate = "14 Jun, 2040 02:00 PM";
        appointment.empName = "Anna Berg";
        // ApptDesc reads its appointment from the static obj set here before the screen opens.
        ApptDesc.obj = appointment;
        assertEquals("Service : Color\n\nAppointment Time : 14 Jun, 2040 02:00 PM\n\nService Provider : Anna Berg",
                text(open(ApptDesc.class), R.id.textView2));
        Bundle saved = new Bundle();
        // The screen is saved to a bundle, obj is cleared, and an instance restored from the
        // bundle must show the same text, so the description survives without the static.
        Activity shown = Robolectric.buildActivity(ApptDesc.class).setup().saveInstanceState(saved).get();
        ApptDesc.obj = null; // the process ended in the background, then the screen comes back
        assertEquals(text(shown, R.id.textView2), text(Robolectric.buildActivity(ApptDesc.class).setup(saved).get(), R.id.textView2));
    }
}
