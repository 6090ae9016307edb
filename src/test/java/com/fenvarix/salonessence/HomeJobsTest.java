/*
 * Robolectric tests that drive the salon app's screens from the home screen against Backend, whose
 * seed JSON holds the salon, its staff, the appointment book and other home data. Each test opens
 * screens by clicking or building them, acts on them, and checks the result both on screen and in
 * the seed nodes the screens' requests end up changing. Helpers choose items in the latest dialog,
 * wait for lists to fill, run a screen started for a result and feed its result back, and swap one
 * Backend route for a failing one for the length of a block. Preferences saved with Globals decide
 * what several screens do, so tests save them before opening those screens.
 */
package com.fenvarix.salonessence;

import static backend.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvarix.salonessence.appointments.AppointmentList;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.events.EventsList;
import com.fenvarix.salonessence.feedback.FeedbackMain;
import com.fenvarix.salonessence.gallery.GalleryUrlActivity;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.lottery.ScratchOff;
import com.fenvarix.salonessence.loyalty.LoyaltyRegister;
import com.fenvarix.salonessence.modules.Menu;
import com.fenvarix.salonessence.modules.VideoViewActivity;
import com.fenvarix.salonessence.modules.Videos;
import com.fenvarix.salonessence.pickerwidget.DateTimePicker;

import backend.Await;
import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Application context used for preferences, system services and intents in every test.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by the tests that need to click on the home screen or send it intents; push uses it, so
     * it must be set first.
     */
    SpaHome home;
    /**
     * Live array of appointment rows in the seed; tests append rows to it and read its last
     * element to see what a screen sent.
     */
    ArrayNode book;
    /**
     * salon is the data of salon 101, whose phone and hours the staff pages show; seed is the home
     * subtree, holding staff, videos, settings, loyalty members and contact messages.
     */
    JsonNode salon, seed;

    @Before
    public void start() throws Exception {
        // Must run before the seed is read below, so each test starts from a freshly started
        // backend.
        Backend.start();
        Reservation.apptObj = null; // statics outlive the screens of earlier tests
        book = (ArrayNode) Backend.seed().path("lib").path("appointments");
        salon = Backend.seed().path("salon").path("101").path("data");
        seed = Backend.seed().path("home");
    }

    /**
     * Hands the home screen a new intent with a "type" extra; in these tests "3" opens the
     * client's appointments, "7" the events module and "10" calls the last-minute appointments
     * route.
     */
    void push(String type) {
        home.onNewIntent(new Intent().putExtra("type", type));
    }

    /**
     * Clicks the item at this index in the most recent alert dialog, so it must follow the click
     * that showed the choice list.
     */
    static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Polls until the view with this id exists and has a non-empty adapter, then looks it up again
     * and returns it; a list that stays empty never meets the condition.
     */
    static ListView loaded(Activity a, int id) {
        Await.until("the list", () -> {
            ListView list = (ListView) a.findViewById(id);
            return list != null && list.getAdapter() != null && !list.getAdapter().isEmpty();
        });
        return (ListView) a.findViewById(id);
    }

    /**
     * Takes the intent `from` last started for a result, builds the target screen from it through
     * setup, lets `use` act on it, then returns that screen's result code and intent to `from`.
     * The result is read only after `use` runs, because the clicks inside it are what set the
     * result.
     */
    static <T extends Activity> void forResult(Activity from, Class<T> screen, Consumer<T> use) {
        IntentForResult call = shadowOf(from).getNextStartedActivityForResult();
        T next = Robolectric.buildActivity(screen, call.intent).setup().get();
        use.accept(next);
        shadowOf(from).receiveResult(call.intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
    }

    /**
     * Shorthand for the host salonapi.example: the route for
     * "/wsappoinments/wsAppoinmentSaveEdit/101" becomes key
     * "salonapi.example/wsappoinments/wsAppoinmentSaveEdit/101" and answers 503 with an empty
     * body, ignoring the route it replaces.
     */
    static void serverDown(String path, Runnable during) throws Exception {
        serverDown("salonapi.example" + path, before -> c -> Backend.Reply.status(503, ""), during);
    }

    /**
     * Swaps one route of Backend's private static routes map for the length of `during`; `down`
     * receives the current route, which may be null, and returns the replacement.
     */
    static void serverDown(String key, UnaryOperator<Backend.Route> down, Runnable during) throws Exception {
        // The map is reached by reflection and read with get(null) because it is a static field;
        // the unchecked cast assumes String keys and Route values.
        Field field = Backend.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, Backend.Route> routes = (Map<String, Backend.Route>) field.get(null);
        // put returns the route that was there before, which the finally block restores.
        Backend.Route before = routes.put(key, down.apply(routes.get(key)));
        try {
            during.run();
        } finally {
            // Runs even when `during` throws, so a failing assertion inside the block cannot leave
            // the route down for later steps; a key that had no route is removed rather than set
            // to null.
            if (before == null) routes.remove(key);
            else routes.put(key, before);
        }
    }

    /**
     * Returns the first matching weekday strictly after today at 10:30; seconds and milliseconds
     * keep their current values. Starting from tomorrow means that on a Sunday, nextDay(SUNDAY)
     * gives the Sunday seven days later, never today.
     */
    static Calendar nextDay(int dayOfWeek) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek) day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        return day;
    }

    /**
     * Opens the form's date and time dialog, sets the picker to `when` and confirms, the way a
     * user would.
     */
    void pickDate(Reservation form, Calendar when) {
        form.findViewById(R.id.dateTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DateTimePicker) picker.findViewById(R.id.DateTimePicker)).updateDateTime(when);
        picker.findViewById(R.id.SetDateTime).performClick();
    }

    /**
     * Staff come from the Team module opened by ic2; each member's page shows hours, services,
     * works and a booking button according to that member's settings.
     */
    @Test
    public void theTeamShowsEachMembersPageWithWhatTheMemberAllows() {
        home = home(new Intent());
        home.findViewById(R.id.ic2).performClick();
        Staff2List team = next(home, Staff2List.class);
        // The rows must appear in this order, which is not alphabetical.
        String[] byOrder = {"Ben Ortiz", "Anna Berg", "Cara Lee", "Dana Fox"};
        for (int i = 0; i < byOrder.length; i++)
            assertEquals(byOrder[i], text(row(team, R.id.listView1, i), R.id.name));

        // Anna: her hours, services, products and works; she takes requests and online bookings
        row(team, R.id.listView1, 1).performClick();
        // Anna is the second row but the first staff entry in the seed, which is why her gallery
        // is read from staff index 0 further on.
        Staff2 anna = next(team, Staff2.class);
        assertEquals("My Hours", text(anna, R.id.shours));
        assertEquals("Tue-Sat 9:00 AM - 5:00 PM", text(anna, R.id.days));
        assertEquals("Women's Cut,Colour", text(anna, R.id.staff_services));
        assertEquals("Colour Gloss", text(anna, R.id.prod_text2));
        anna.findViewById(R.id.prod_image2).performClick();
        // The product screen gets the full image URL as an extra and is then built from that
        // intent, so it must open without failing.
        Intent product = started(anna, StaffProduct.class);
        assertEquals("https://salonapi.example/uploads/special_color.png", product.getStringExtra("image"));
        Robolectric.buildActivity(StaffProduct.class, product).setup();
        anna.findViewById(R.id.portfolio).performClick();
        GalleryUrlActivity works = next(anna, GalleryUrlActivity.class);
        // The seed keeps the gallery as one comma-separated string; the gallery screen must pass
        // it on as an array in the same order.
        assertArrayEquals(seed.path("staff").get(0).path("gallery_url").asText().split(","),
                shadowOf(works).getNextStartedActivity().getStringArrayExtra("galleryUrls"));
        anna.findViewById(R.id.call).performClick();
        assertEquals("tel:" + salon.path("config_phone").asText(), shadowOf(anna).getNextStartedActivity().getDataString());
        assertEquals("Request Service", text(anna, R.id.request_appt));
        anna.findViewById(R.id.request_appt).performClick();
        choose(1); // Book Online, Request a new Appt
        assertEquals("Anna Berg", started(anna, Reservation.class).getStringExtra("stylist_name"));

        // Ben: the salon's hours and no works; requests only
        row(team, R.id.listView1, 0).performClick();
        Staff2 ben = next(team, Staff2.class);
        assertEquals("Salon Hours", text(ben, R.id.shours));
        assertEquals(salon.path("config_hours").asText(), text(ben, R.id.days));
        // Clears earlier started intents so the null check below sees only what the portfolio
        // click started.
        shadowOf(ben).clearNextStartedActivities();
        ben.findViewById(R.id.portfolio).performClick();
        alert("No Gallery found.");
        assertNull(shadowOf(ben).getNextStartedActivity());
        assertEquals("Request a new Appt", text(ben, R.id.request_appt));
        ben.findViewById(R.id.request_appt).performClick();
        assertEquals("Ben Ortiz", started(ben, Reservation.class).getStringExtra("stylist_name"));

        // Cara is booked online, after the salon's terms; Dana takes no bookings
        row(team, R.id.listView1, 2).performClick();
        Staff2 cara = next(team, Staff2.class);
        assertEquals("Book Online", text(cara, R.id.request_appt));
        cara.findViewById(R.id.request_appt).performClick();
        // The terms alert must be accepted before the login screen is started.
        press(alert(seed.path("book_online_terms").asText()));
        started(cara, BookLogin.class);
        // The login screen is reached with login type 3 set in Globals.
        assertEquals(3, Globals.LOGIN_TYPE);
        row(team, R.id.listView1, 3).performClick();
        // Dana's page hides the booking button entirely rather than disabling it.
        assertEquals(View.GONE, next(team, Staff2.class).findViewById(R.id.request_appt).getVisibility());

        // a module without staff says so, once, and goes back
        Staff2List none = Robolectric.buildActivity(Staff2List.class, new Intent(ctx, Staff2List.class)
                .putExtra("title", "Team").putExtra("slc_id", "").putExtra("module_id", 99)).setup().get();
        // A module id that matches no staff makes the list alert and finish once the alert is
        // pressed.
        press(alert("No Staff found."));
        assertTrue(none.isFinishing());
        // Exactly one shown alert may carry this message, so showing it a second time fails the
        // test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "No Staff found.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
    }

    /**
     * Builds a new request from the home screen, checks the form's validation order and sends it,
     * then inspects the row appended to the appointment book.
     */
    @Test
    public void aRequestTakesAServiceFromTheMenuAProviderFromTheTeamAndAPhoto() throws Exception {
        home = home(new Intent());
        home.findViewById(R.id.ic1).performClick();
        // Item 1 of the home screen's choice opens the request form.
        choose(1);
        Reservation form = next(home, Reservation.class);
        alert("a representative will contact you");
        // Validation stops at the first bad field: name, then phone, then email, each reported as
        // the latest toast. "555-01" is rejected, "(555) 014-2277" passes, and "mia@example" fails
        // the email check.
        form.findViewById(R.id.send).performClick();
        assertEquals("Please enter name.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.name, "Mia Stone");
        type(form, R.id.phone, "555-01");
        form.findViewById(R.id.send).performClick();
        assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.phone, "(555) 014-2277");
        type(form, R.id.email, "mia@example");
        form.findViewById(R.id.send).performClick();
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
        type(form, R.id.email, "mia@example.com");

        // two menus: the form asks which; the menu gives back the service
        form.findViewById(R.id.request_ser).performClick();
        // With two menus the form first asks which one; item 0 is the first menu.
        choose(0);
        forResult(form, Menu.class, menu -> {
            ListView services = loaded(menu, R.id.menu_list);
            assertEquals(3, services.getAdapter().getCount());
            // Position 2 is the third of the three services, which comes back to the form as
            // "Colour".
            services.performItemClick(null, 2, 2);
        });
        assertEquals("Colour", text(form, R.id.request_ser));
        form.findViewById(R.id.providers).performClick();
        forResult(form, Staff2List.class, team -> {
            // The team list shown for a request holds only two of the four staff, and row 0 is
            // Anna.
            assertEquals(2, loaded(team, R.id.listView1).getAdapter().getCount()); // those who take requests
            row(team, R.id.listView1, 0).performClick();
        });
        assertEquals("Anna Berg", text(form, R.id.providers));
        // Installs the test photo provider under the MediaStore authority so gallery picks resolve
        // to file paths.
        Robolectric.setupContentProvider(EventsGalleryTest.Photos.class, android.provider.MediaStore.AUTHORITY);
        form.findViewById(R.id.reqappt_pic).performClick();
        // Item 0 takes a camera photo; the camera result arrives with no intent data, so a 60 by
        // 40 JPEG is written to temp.jpg in external storage first.
        choose(0);
        FileOutputStream photo = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        form.findViewById(R.id.reqappt_pic).performClick(); // a gallery image that is gone leaves the selfie attached
        choose(1);
        // The picked gallery entry points to gone.jpg, which was never written.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(EventsGalleryTest.Photos.add(new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath())));
        type(form, R.id.info, "Balayage, please");

        // the salon is closed on Sundays
        pickDate(form, nextDay(Calendar.SUNDAY));
        form.findViewById(R.id.send).performClick();
        press(alert("Salon Closed. Please select another day"));
        assertFalse(form.isFinishing());

        Calendar tuesday = nextDay(Calendar.TUESDAY);
        pickDate(form, tuesday);
        // The label must match this pattern, for example a Tuesday at 10:30 reads "MM/dd/yyyy
        // 10:30 AM" with that Tuesday's date.
        String when = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(tuesday.getTime());
        assertEquals(when, text(form, R.id.dateTime));
        form.findViewById(R.id.send).performClick();
        press(alert("We will be in touch within 1 business day"));
        assertTrue(form.isFinishing());
        // The new request is the last row of the book.
        JsonNode request = book.get(book.size() - 1);
        // Status, name, email, phone, service, provider, notes and date are joined with "|" so one
        // comparison checks them all.
        assertEquals("New|Mia Stone|mia@example.com|(555) 014-2277|Colour|Anna Berg|Balayage, please|" + when,
                String.join("|", request.path("status_reservation").asText(), request.path("user_name").asText(),
                        request.path("user_email").asText(), request.path("user_phone").asText(), request.path("user_service").asText(),
                        request.path("service_providers").asText(), request.path("user_info").asText(), request.path("user_appoinment_date").asText()));
        // The image must not be empty, showing the selfie stayed attached after the failed gallery
        // pick.
        assertFalse(request.path("image").asText().isEmpty());
        // The request carries this device's id, which is how the appointment list finds it again.
        assertEquals(ServerMethod.getUdid(), request.path("user_device_id").asText());
        assertEquals("(555) 014-2277", Globals.loadPreferences(ctx, "reviewPhone")); // the next request starts with it
    }

    /**
     * A request made on this device is listed under My Appointments, edited, cancelled once the
     * server is back, and then refused when changed from the stale list.
     */
    @Test
    public void aPendingRequestIsChangedAndCancelledFromMyAppointments() throws Exception {
        home = home(new Intent());
        // The row is added straight to the book with status "New", this device's id and a
        // Wednesday date, so it shows up as the device's own pending request.
        ObjectNode request = book.addObject().put("salon_id", 101).put("appointment_id", "REQ-T3")
                .put("status_reservation", "New").put("user_device_id", ServerMethod.getUdid()).put("user_name", "Noa Hart")
                .put("user_email", "noa@example.com").put("user_phone", "5550199000").put("user_service", "Facial")
                .put("service_providers", "Cara Lee").put("user_info", "").put("user_appoinment_date", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(nextDay(Calendar.WEDNESDAY).getTime()));
        Globals.savePreferences(ctx, "slc_id", "SLC-63");
        // With slc_id saved, type "3" opens the appointment list.
        push("3");
        AppointmentList mine = next(home, AppointmentList.class);
        press(alert("made through your mobile device"));
        ListView rows = loaded(mine, R.id.androidlist);
        // The added row is the last in the list.
        int last = rows.getAdapter().getCount() - 1;
        assertEquals("Facial", text(row(mine, R.id.androidlist, last), R.id.make));

        rows.performItemClick(null, last, last);
        Reservation edit = next(mine, Reservation.class);
        // An existing request opens with the send button labelled "Update".
        assertEquals("Update", text(edit, R.id.send));
        type(edit, R.id.info, "Sensitive skin");
        edit.findViewById(R.id.send).performClick();
        press(alert("We will be in touch"));
        // The edit changes the same seed node that was added above, so the node itself is read
        // back.
        assertEquals("Sensitive skin", request.path("user_info").asText());

        rows.performItemClick(null, last, last);
        Reservation cancel = next(mine, Reservation.class);
        // With the save-edit route answering 503, cancelling shows the error, and the form and the
        // stored status stay as they were.
        serverDown("/wsappoinments/wsAppoinmentSaveEdit/101", () -> {
            cancel.findViewById(R.id.clear).performClick();
            press(alert("Error occured. Please try again."));
        });
        assertFalse(cancel.isFinishing());
        assertEquals("New", request.path("status_reservation").asText());
        // The route is restored after the block, so the same click now succeeds.
        cancel.findViewById(R.id.clear).performClick();
        press(alert("Your appointment is cancelled"));
        assertTrue(cancel.isFinishing());
        assertEquals("Cancelled", request.path("status_reservation").asText());

        // the list on the phone is out of date: a change to the cancelled request is refused
        rows.performItemClick(null, last, last);
        // The list was not reloaded, so this row still looks pending, but sending a change to the
        // cancelled request only brings the call-us alert.
        next(mine, Reservation.class).findViewById(R.id.send).performClick();
        alert("Please call us to cancel or change this appointment.");
    }

    /**
     * The home screen schedules one alarm at start; switching geofencing off in Messages must
     * remove it.
     */
    @Test
    public void messagesSavesThePreferencesAndSwitchesTheGeofenceAlarm() {
        home = home(new Intent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        home.findViewById(R.id.messages).performClick();
        Messages messages = next(home, Messages.class);
        // Defaults on first open: email off, texts on, geofence on.
        for (int id : new int[]{R.id.emailNo, R.id.txtYes, R.id.geoOn})
            assertTrue(((RadioButton) messages.findViewById(id)).isChecked());
        // Without a saved reviewEmail, saving only asks the client to log in.
        messages.findViewById(R.id.settings_save).performClick();
        alert("Please login using Check Appt button in the home page");

        Globals.savePreferences(ctx, "reviewEmail", "lena@example.com");
        for (int id : new int[]{R.id.emailYes, R.id.txtNo, R.id.geoOff})
            messages.findViewById(id).performClick();
        messages.findViewById(R.id.settings_save).performClick();
        press(alert("Your preferences have been saved."));
        assertTrue(messages.isFinishing());
        // Settings are stored under the client's email, with email and text options as booleans.
        assertEquals("{\"email_option\":true,\"text_option\":false}", seed.path("settings").path("lena@example.com").toString());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A freshly built Messages screen shows geofence off, so the choice was kept in storage
        // and not only on the closed screen.
        assertTrue(((RadioButton) Robolectric.buildActivity(Messages.class).setup().get().findViewById(R.id.geoOff)).isChecked());
    }

    /**
     * Loyalty and the scratch-off card need a saved slc_id; without it both send the client to log
     * in or refuse to play.
     */
    @Test
    public void loyaltySignsUpALoggedInClientAndTheScratchOffCardIsTheClientsOwn() {
        home = home(new Intent());
        home.findViewById(R.id.ic10).performClick();
        // Logged out, the loyalty screen starts the login and finishes itself.
        LoyaltyRegister loggedOut = next(home, LoyaltyRegister.class);
        started(loggedOut, BookLogin.class);
        assertTrue(loggedOut.isFinishing());
        home.findViewById(R.id.ic12).performClick();
        next(home, ScratchOff.class);
        alert("Please log in to play the scratch-off.");

        Globals.savePreferences(ctx, "slc_id", "SLC-64");
        home.findViewById(R.id.ic10).performClick();
        next(home, LoyaltyRegister.class);
        // The welcome message includes the membership number, which is the saved slc_id.
        alert("Welcome to our loyalty programme! Your membership number is SLC-64.");
        assertTrue(seed.path("loyalty_members").toString().contains("\"slc_id\":\"SLC-64\""));
        home.findViewById(R.id.ic10).performClick();
        next(home, LoyaltyRegister.class);
        // A second sign-up with the same slc_id is refused.
        alert("You are already a member");

        home.findViewById(R.id.ic12).performClick();
        ScratchOff card = next(home, ScratchOff.class);
        // The result is filled in asynchronously, so the test waits until the text is non-empty.
        Await.until("the card", () -> text(card, R.id.scratch_result).length() > 0);
        // The shown result is the one the seed dealt to SLC-64.
        assertEquals(seed.path("scratch_dealt").path("SLC-64").asText(), text(card, R.id.scratch_result));
        FrameLayout face = (FrameLayout) card.findViewById(R.id.scratch_card);
        assertEquals(2, face.getChildCount()); // the cover over the result
        // A move on the cover must be consumed, so the cover reacts to scratching.
        assertTrue(face.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 20, 0)));
        home.findViewById(R.id.ic12).performClick();
        ScratchOff again = next(home, ScratchOff.class);
        Await.until("the card again", () -> text(again, R.id.scratch_result).length() > 0);
        // Reopening the card shows the same result as before, because the card belongs to the
        // client.
        assertEquals(text(card, R.id.scratch_result), text(again, R.id.scratch_result));
    }

    @Test
    public void pushSevenOpensTheSalonsEventsModuleAndPushTenSaysWhenTheServerIsDown() throws Exception {
        home = home(new Intent());
        push("7");
        Intent events = started(home, EventsList.class);
        // The events screen opens for the first events module loaded into Globals.
        assertEquals(Globals.events.get(0).getModule_id(), events.getIntExtra("module_id", 0));
        Robolectric.buildActivity(EventsList.class, events).setup();
        // With the last-minute route down, push "10" only shows the try-again alert.
        serverDown("/wslastminappts/last_min_appts/101/", () -> {
            push("10");
            alert("Please try again later");
        });
    }

    /**
     * Check-in works both by location and by beacon, and a beacon that matches no check-in shows a
     * special instead.
     */
    @Test
    public void nearTheSalonOrACheckInBeaconTheClientChecksInAndOtherBeaconsShowASpecial() {
        // The GPS and Bluetooth LE features and an enabled adapter are set up before the home
        // screen loads.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Globals.savePreferences(ctx, "slc_id", "SLC-65");
        Globals.savePreferences(ctx, "client_id", "65");
        // Dates are written as yyyy-MM-dd for today; morning is due at 09:00 and evening at 18:00,
        // and each check-in should pick one of them.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ObjectNode morning = book.addObject().put("salon_id", 101).put("slc_id", "SLC-65").put("date", today).put("time", "09:00");
        ObjectNode evening = book.addObject().put("salon_id", 101).put("slc_id", "SLC-65").put("date", today).put("time", "18:00");
        home(new Intent());
        home(new Intent()); // the second load monitors the same beacons again
        try {
            Location here = new Location(LocationManager.NETWORK_PROVIDER); // 85 m from the salon
            // Same latitude as the salon and a longitude 0.001 degrees east.
            here.setLatitude(Double.parseDouble(SpaHome.lat));
            here.setLongitude(Double.parseDouble(SpaHome.lon) + 0.001);
            shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(here.getProvider(), here);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
            // Firing the scheduled alarm makes the app read the last known location and offer a
            // check-in.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            press(alert("Do you want to Check in ?"));
            alert("You are checked in for your appointment at 09:00.");
            // The morning appointment is marked as checked in by geofence.
            assertEquals("geo", morning.path("check_in_type").asText());

            // Counts dialogs shown so far, so only those shown after the beacon appears are
            // counted below.
            int shown = ShadowDialog.getShownDialogs().size();
            BeaconManager.setBeaconsInRange(new Beacon(null, 100, 1));
            // Thirty seconds of main-looper time let the scans report the beacon.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            press(alert("Do you want to Check in ?"));
            alert("You are checked in for your appointment at 18:00.");
            // Only one check-in prompt may appear, even though the home screen was loaded twice.
            assertEquals(1, ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream()
                    .filter(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("Check in ?")).count());
            // The evening appointment records a beacon check-in and the beacon's minor value.
            assertEquals("beacon|1", evening.path("check_in_type").asText() + "|" + evening.path("minor").asText());

            BeaconManager.setBeaconsInRange(new Beacon(null, 22740, 11720));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // The special's dialog is filled asynchronously; the test waits until its title view
            // exists.
            Await.until("the beacon's special", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
            assertEquals("Manicure of the day: $5 off", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        } finally {
            // Clears the beacons in range even if an assertion failed, so later tests start with
            // none.
            BeaconManager.setBeaconsInRange();
        }
    }

    /**
     * Without social links or a network, the home screen alerts and stays open instead of leaving.
     */
    @Test
    public void theHomeScreenStaysWithoutSocialLinksOrANetwork() {
        home = home(new Intent());
        // With no social models, the social button only shows "Not found".
        Globals.socialmodels.clear();
        home.findViewById(R.id.imageButton1).performClick();
        press(alert("Not found"));
        assertFalse(home.isFinishing());

        // With no active network, each of these three buttons shows the connection alert and
        // starts nothing.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(home).clearNextStartedActivities();
        for (int id : new int[]{R.id.ic1, R.id.imageButton2, R.id.ic10}) {
            home.findViewById(id).performClick();
            press(alert("Please check your internet connection."));
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void videosPlayFromTheirListAndFeedbackIsSent() {
        // Loads the home screen first, without keeping a reference to it.
        home(new Intent());
        Videos videos = Robolectric.buildActivity(Videos.class).setup().get();
        row(videos, R.id.video_list, 0).performClick();
        Intent video = started(videos, VideoViewActivity.class);
        // The player screen gets the first seeded video's URL.
        assertEquals(seed.path("videos").get(0).path("video").asText(), video.getStringExtra("url"));
        Robolectric.buildActivity(VideoViewActivity.class, video).setup();

        Globals.savePreferences(ctx, "reviewName", "Ivy Park");
        // The feedback form is prefilled with the saved reviewName.
        FeedbackMain feedback = Robolectric.buildActivity(FeedbackMain.class).setup().get();
        assertEquals("Ivy Park", text(feedback, R.id.feedback_name));
        type(feedback, R.id.feedback_email, "ivy@");
        type(feedback, R.id.feedback_message, "Lovely staff.");
        // send is called directly, with a null View.
        feedback.send(null);
        alert("Please enter valid email");
        type(feedback, R.id.feedback_email, "ivy@example.com");
        feedback.send(null);
        alert("Thank you! We will get back to you soon.");
        // The last stored contact message must carry the name, email and message entered above.
        JsonNode sent = seed.path("contact_messages").get(seed.path("contact_messages").size() - 1);
        assertEquals("Ivy Park|ivy@example.com|Lovely staff.", sent.path("name").asText() + "|" + sent.path("email").asText() + "|" + sent.path("message").asText());
    }
}
