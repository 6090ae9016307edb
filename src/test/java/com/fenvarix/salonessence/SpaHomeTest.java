/*
 * Checks the home screen against the backend's seed: the salon data a launch loads, the push token
 * registration, and where each tile, footer button and push type leads. The helpers keep the
 * checks table-driven. tap and push first drain any activities already queued, so the next started
 * intent is theirs. opens then follows a chain of started screens and checks one view in each.
 * opensAll runs whole tables of taps and pushes, with extra checks for a few screens. The tables
 * are rerun after saving the two preferences a login keeps, since those change where several
 * entries lead.
 */
package com.fenvarix.salonessence;

import static backend.Screens.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvarix.salonessence.appointments.AppointmentList;
import com.fenvarix.salonessence.appointments.AvailableApptList;
import com.fenvarix.salonessence.bookonline.BookOnline;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.Keys;
import com.fenvarix.salonessence.events.EventDesc;
import com.fenvarix.salonessence.events.EventsList;
import com.fenvarix.salonessence.gallery.Gallery;
import com.fenvarix.salonessence.giftcards.GiftcardGive1;
import com.fenvarix.salonessence.giftcards.GiftcardMain;
import com.fenvarix.salonessence.imagegallery.ImageAlbum;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.integration.ConfirmAppts;
import com.fenvarix.salonessence.integration.MillList;
import com.fenvarix.salonessence.lottery.ScratchOff;
import com.fenvarix.salonessence.loyalty.LoyaltyRegister;
import com.fenvarix.salonessence.modules.Menu;
import com.fenvarix.salonessence.modules.Specials;
import com.fenvarix.salonessence.refer.ReferMain2;
import com.fenvarix.salonessence.reviews.ReviewDetail;
import com.fenvarix.salonessence.reviews.ReviewsList;
import com.fenvarix.salonessence.webview.WebviewLoad;
import com.fenvarix.wacclientlib.activities.AboutUs;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import backend.Await;
import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpaHomeTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The seeded data object for this salon's id, read after the backend starts. path never
     * returns null, so a missing node yields an empty node rather than an exception.
     */
    JsonNode salon;

    @Before
    public void start() throws Exception {
        Backend.start();
        salon = Backend.seed().path("salon").path("" + Globals.SALON_ID).path("data");
    }

    @Test
    public void launchShowsTheHomeScreenWithTheSalonsDataAndRegistersThePushToken() {
        home(new Intent());
        // A single launch must fill these from the salon data: phone, hours, two menus with the
        // second named Spa Services, three social links and the booking types.
        assertEquals(salon.get("config_phone").asText(), SpaHome.phonenumber);
        assertEquals(salon.get("config_hours").asText(), Globals.getSalonHours(ctx));
        assertEquals(2, Globals.menu.size());
        assertEquals("Spa Services", Globals.menu.get(1).getModule_name());
        assertEquals(3, Globals.socialmodels.size());
        assertEquals(salon.get("appointment_booking_types").asText(), Globals.getBookingTypes(ctx));

        // the first launch registered with GCM; the next one hands the id to the salon, with the device's id
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String token = GCMRegistrar.getRegistrationId(ctx);
        // A non-empty id shows that the first launch already registered.
        assertTrue(token.length() > 0);
        home(new Intent());
        // Only the token's start is matched inside the quoted value, so the check passes whatever
        // follows it in the JSON.
        Await.until("the device's registration", () -> Backend.seed().path("salon").path("" + Globals.SALON_ID)
                .path("devices").toString().contains("{\"uniqueAddress\":\"a1b2c3d4e5f60718\",\"token\":\"" + token));
    }

    // Starts each screen that `from` opened, in turn (a screen may hand on to the next), and finds the view it looks up.
    Activity opens(Activity from, Object... screensAndViews) {
        // The varargs come in pairs: a screen class, then a view id to find in it, where 0 skips
        // the view check. For example, GiftcardMain.class, 0, GiftcardGive1.class,
        // R.id.recipientName checks only that GiftcardMain was started, then finds the view in
        // GiftcardGive1.
        for (int i = 0; i < screensAndViews.length; i += 2) {
            Class<? extends Activity> screen = (Class<? extends Activity>) screensAndViews[i];
            Intent next = shadowOf(from).getNextStartedActivity();
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // The built screen becomes from, so the next pair reads what this screen started.
            from = Robolectric.buildActivity(screen, next).setup().get();
            if ((int) screensAndViews[i + 1] != 0)
                assertNotNull(screen.getName(), from.findViewById((int) screensAndViews[i + 1]));
        }
        return from;
    }

    void tap(Activity home, int id) {
        while (shadowOf(home).getNextStartedActivity() != null) ; // permission requests of the screens before
        home.findViewById(id).performClick();
    }

    void push(SpaHome home, String type) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // onNewIntent hands the push to the running home screen; the message "Push " plus the type
        // lets shown find the dialog it raises.
        home.onNewIntent(new Intent(ctx, SpaHome.class).putExtra("type", type).putExtra("message", "Push " + type));
    }

    // The dialog shown with this message, if any (the screens opened before may still show their own).
    AlertDialog shown(String message) {
        // Only dialogs still showing count, and their message is matched as a prefix. Null comes
        // back when none matches.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(message)).findFirst().orElse(null);
    }

    void opensAll(SpaHome home, Object[][] table) {
        for (Object[] row : table) {
            // A row starts with a String push type or an int view id to tap; the rest of the row
            // goes to opens.
            if (row[0] instanceof String)
                push(home, (String) row[0]);
            else
                tap(home, (int) row[0]);
            Activity screen = opens(home, Arrays.copyOfRange(row, 1, row.length));
            if (screen instanceof AppointmentList) { // its list comes after the note is read
                // The note's neutral button dismisses it; the test then waits until the list view
                // exists.
                shown("Please Note: Only appointments").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                Await.until("the client's appointments", () -> screen.findViewById(R.id.androidlist) != null);
            }
            if (screen instanceof Hours)
                assertEquals(salon.get("config_hours").asText(), ((TextView) screen.findViewById(R.id.hours_text)).getText().toString());
            if (screen instanceof DirectionsHome)
                assertEquals("google.navigation:q=" + salon.get("salon_latitude").asText() + "," + salon.get("salon_longitude").asText(),
                        shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void homeGridFooterAndPushTypesOpenTheirScreens() {
        SpaHome home = home(new Intent());
        Object[][] tiles = { // tile or footer button, then each screen it opens with a view of it
                {R.id.beforeafter, ImageAlbum.class, R.id.imageAlbum_lv}, {R.id.messages, Messages.class, R.id.emailYes},
                {R.id.myaccount, BookLogin.class, R.id.register}, {R.id.ic2, Staff2List.class, R.id.listView1},
                {R.id.ic3, AboutUs.class, R.id.content}, {R.id.ic4, Specials.class, R.id.listView1},
                {R.id.ic6, EventsList.class, R.id.gridview}, {R.id.ic7, BookLogin.class, R.id.register},
                {R.id.ic8, Gallery.class, R.id.profileGrid}, {R.id.ic9, GiftcardMain.class, 0, GiftcardGive1.class, R.id.recipientName},
                {R.id.ic10, LoyaltyRegister.class, R.id.loyalty_message, BookLogin.class, R.id.register},
                {R.id.ic11, ReviewsList.class, R.id.lv_reviews}, {R.id.ic12, ScratchOff.class, R.id.scratch_card},
                {R.id.imageButton2, Hours.class, R.id.hours_text}, {R.id.imageButton3, DirectionsHome.class, 0}};
        Object[][] pushes = { // push type, then each screen it opens
                {"1", ReviewDetail.class, R.id.et_nickname}, {"2", Specials.class, R.id.listView1},
                {"3", BookLogin.class, R.id.register}, {"4", MillList.class, R.id.millSearch},
                {"6", ScratchOff.class, R.id.scratch_card}, {"7", EventsList.class, R.id.gridview},
                {"11", BookLogin.class, R.id.register},
                {"12", GiftcardMain.class, 0, GiftcardGive1.class, R.id.recipientName},
                {"13", LoyaltyRegister.class, R.id.loyalty_message, BookLogin.class, R.id.register},
                {"17", BookLogin.class, R.id.register}};
        Object[][] loggedIn = { // the same with a client logged in
                {R.id.myaccount, ConfirmAppts.class, R.id.myaccountlist}, {R.id.ic7, ReferMain2.class, R.id.reftext},
                {R.id.ic10, LoyaltyRegister.class, R.id.loyalty_message}, {"3", AppointmentList.class, 0},
                {"11", ReferMain2.class, R.id.reftext}, {"17", BookOnline.class, R.id.categories}};
        opensAll(home, tiles);
        opensAll(home, pushes);
        Globals.savePreferences(ctx, "slc_id", "5001"); // what a login keeps
        Globals.savePreferences(ctx, "client_id", "7001");
        opensAll(home, loggedIn);

        // a message, last-minute openings, type 18 (nothing), others with a message
        push(home, "5");
        assertNotNull(shown("Push 5"));
        push(home, "10");
        // The openings screen may be started only after a delay, so the test waits for an intent
        // to be queued before taking it.
        Await.until("the last-minute openings", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent openings = shadowOf(home).getNextStartedActivity();
        assertEquals(AvailableApptList.class.getName(), openings.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AvailableApptList.class, openings).setup().get().findViewById(R.id.androidlist));
        // Type 18 must show no dialog and start nothing, so the dialog count is taken before the
        // push and compared after.
        int dialogs = ShadowDialog.getShownDialogs().size();
        push(home, "18");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(home).getNextStartedActivity());
        // An unknown type still shows its message.
        push(home, "99");
        assertNotNull(shown("Push 99"));

        // the footers: call and share from home; call, mail and directions on an event's page
        tap(home, R.id.imageButton4);
        assertEquals("tel:" + salon.get("config_phone").asText(), shadowOf(home).getNextStartedActivity().getDataString());
        tap(home, R.id.imageButton5);
        // The share is wrapped in a chooser, so its text is in the inner intent; the text ends
        // with the store link for this package.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Globals.PLAY_STORE_SHARE + ctx.getPackageName()));
        // An event page is built directly, with only a title, to test its own footer.
        Activity event = Robolectric.buildActivity(EventDesc.class, new Intent().putExtra("title", "Open day")).setup().get();
        event.findViewById(R.id.footer_call).performClick();
        assertEquals("tel:" + salon.get("config_phone").asText(), shadowOf(event).getNextStartedActivity().getDataString());
        event.findViewById(R.id.footer_mail).performClick();
        Intent mail = shadowOf(event).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail goes to the seeded salon email.
        assertEquals(salon.get("config_emailid").asText(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        event.findViewById(R.id.footer_directions).performClick();
        assertTrue(shadowOf(event).getNextStartedActivity().getDataString().startsWith("google.navigation:q="));

        // the social links: a choice of the salon's pages, each opened in the app
        home.findViewById(R.id.imageButton1).performClick();
        // Item 2 is the salon's website, opened in WebviewLoad with the address in the url extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(salon.path("social_media").get("Website").asText(), page.getStringExtra("url"));
        assertNotNull(Robolectric.buildActivity(WebviewLoad.class, page).setup().get().findViewById(R.id.webview));

        // two menus: the home grid asks which; the menu is browsed, not picked
        home.findViewById(R.id.ic5).performClick();
        // Item 1 is the second menu, whose title matches Globals.menu at index 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals("Spa Services", menu.getStringExtra("title"));
        assertNotNull(Robolectric.buildActivity(Menu.class, menu).setup().get().findViewById(R.id.menu_list));

        // The finish button closes the home screen itself.
        tap(home, R.id.finish);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theBookingChooserOffersTheSalonsBookingTypes() {
        SpaHome home = home(new Intent());
        home.findViewById(R.id.ic1).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // With the seeded booking types the chooser lists three, and item 1 opens Reservation.
        assertEquals(3, chooser.getItems().length);
        chooser.clickOnItem(1);
        opens(home, Reservation.class, R.id.request_ser);

        // a single type opens directly; book online without a login goes to the login
        Globals.savePreferences(ctx, "booking_types", Keys.BOOK_ONLINE);
        home.findViewById(R.id.ic1).performClick();
        assertEquals(3, Globals.LOGIN_TYPE);
        assertEquals("com.fenvarix.salonessence.integration.BookLogin",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
