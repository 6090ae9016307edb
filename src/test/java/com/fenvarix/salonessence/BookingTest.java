/*
 * Robolectric tests of the salon app's booking and appointment screens against the local Backend,
 * with the salon and client ids set in preferences before each test. They walk from the home
 * screen through choosing services, scanning openings and booking, then check the stored
 * appointment lines. They also cover rebooking, last-minute offers and the "my appointments" list
 * in each status, with and without integration. The Screens helpers follow started intents, and
 * select, openings and alerted wait for spinners, scan results and dialogs.
 */
package com.fenvarix.salonessence;

import static backend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fenvarix.salonessence.appointments.AppointmentList;
import com.fenvarix.salonessence.appointments.ApptInfo;
import com.fenvarix.salonessence.appointments.AvailableApptDesc;
import com.fenvarix.salonessence.appointments.AvailableApptList;
import com.fenvarix.salonessence.bookonline.BookConfirm;
import com.fenvarix.salonessence.bookonline.BookOnline;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.integration.MillObj;

import backend.Await;
import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a choice is told once, as on a device
        Backend.start();
        // The booking check at 793 expects the stored lines to carry this slc_id.
        Globals.savePreferences(ctx, "slc_id", "SLC-74");
        Globals.savePreferences(ctx, "client_id", "74");
    }

    @After
    public void restore() {
        // One test turns the static integration flag off; putting it back to 1 keeps later tests
        // on the default.
        Globals.IS_INTEGRATION_ENABLED = 1;
    }

    static boolean alerted() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so a showing progress dialog is excluded here and
        // does not count as an answer.
        return d != null && !(d instanceof ProgressDialog) && d.isShowing();
    }

    static void select(Activity a, int spinner, int position, int loaded) {
        Spinner s = (Spinner) a.findViewById(spinner);
        // The count must match exactly: for example, 3 category entries means the choices have
        // loaded, not just a placeholder.
        Await.until("the choices", () -> s.getVisibility() == View.VISIBLE && s.isEnabled() && s.getCount() == loaded);
        s.setSelection(position);
        // Idling runs the selection listener, which may load the next spinner's choices.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> openings(Activity confirm) {
        // Clearing earlier dialogs keeps an old alert from ending the wait at once.
        ShadowAlertDialog.reset();
        confirm.findViewById(R.id.check_availablity).performClick();
        ListView lv = (ListView) confirm.findViewById(R.id.available_appts_list);
        // A scan ends either with rows or with an alert, such as the one for no openings.
        Await.until("the openings", () -> lv.getAdapter().getCount() > 0 || alerted());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = row(confirm, R.id.available_appts_list, i);
            rows.add(text(r, R.id.date_time) + " | " + text(r, R.id.service));
        }
        return rows;
    }

    /**
     * Books two services in one go, checks that both lines were stored under one appointment id,
     * and then checks that a fresh scan no longer offers those times.
     */
    @Test
    public void bookOnlineTwoServicesThenTheBookedSlotIsNoLongerOffered() {
        SpaHome home = home(new Intent());
        home.findViewById(R.id.ic1).performClick();
        // The ic1 click shows a chooser dialog, and its first item leads to BookOnline.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        BookOnline book = next(home, BookOnline.class);
        select(book, R.id.categories, 1, 3);              // Hair
        select(book, R.id.services, 1, 4);                // Women's Cut
        select(book, R.id.employees, 1, 2);               // a specific employee
        select(book, R.id.providers, 2, 3);               // Ben Cole
        book.findViewById(R.id.add).performClick();
        select(book, R.id.categories, 1, 3);
        select(book, R.id.services, 1, 4);
        book.findViewById(R.id.add).performClick();       // the same service again is refused
        assertEquals("You have already selected this service, Please add another service.", ShadowToast.getTextOfLatestToast());
        select(book, R.id.services, 3, 4);                // Blow Dry, any employee
        book.findViewById(R.id.add).performClick();
        assertEquals("Selected Appointments : 2", text(book, R.id.selected_appt_text));
        // The second child of servicesLayout is the second added service; "any employee" is shown
        // as "Any employee".
        assertEquals("Blow Dry with Any employee", text(((android.view.ViewGroup) book.findViewById(R.id.servicesLayout)).getChildAt(1), R.id.name));

        book.findViewById(R.id.next).performClick();
        BookConfirm confirm = next(book, BookConfirm.class);
        // Position 1 of the 5 date choices is First Available; the comment at 816 shows that time
        // choices are also offered.
        select(confirm, R.id.date, 1, 5);                 // First Available, any time
        List<String> before = openings(confirm);
        // Both rows name Ben Cole, so the Blow Dry added for any employee was given the same
        // person as the first service.
        assertTrue(before.get(0), before.get(0).endsWith("Women's Cut with Ben Cole"));
        assertTrue(before.get(1).endsWith("Blow Dry with Ben Cole"));
        View bookRow = row(confirm, R.id.available_appts_list, 1);
        // Only the second row of the pair shows a book button; the first row's button is GONE.
        assertEquals(View.GONE, row(confirm, R.id.available_appts_list, 0).findViewById(R.id.bookBtn).getVisibility());
        bookRow.findViewById(R.id.bookBtn).performClick();
        String booked = shadowOf(alert("Your appointment is booked")).getMessage().toString();
        assertTrue(booked, booked.matches("Your appointment is booked\\. Your appointment id is \\d+"));
        assertTrue(book.isFinishing());
        // Removing every non-digit leaves only the appointment id from the message.
        String id = booked.replaceAll("\\D", "");
        int lines = 0;
        for (JsonNode a : Backend.seed().path("lib").path("appointments"))
            if (a.path("appointment_id").asText().equals(id) && a.path("slc_id").asText().equals("SLC-74") && a.path("employee_id").asText().equals("12")) lines++;
        // Two seed lines must share that id, SLC-74 and employee 12: one for each booked service.
        assertEquals(2, lines);

        // a new scan no longer offers the booked times; booking the stale row again is refused
        ShadowAlertDialog.reset();
        // A fresh BookConfirm, built without the first one's intent, runs a new scan.
        BookConfirm again = Robolectric.buildActivity(BookConfirm.class).setup().get();
        select(again, R.id.date, 1, 5);
        List<String> after = openings(again);
        assertFalse(after.contains(before.get(0)) || after.contains(before.get(1)));
        ShadowAlertDialog.reset();
        // bookRow was built by the first screen's adapter, so clicking it again retries the booked
        // times, and the app answers "Please try again later".
        bookRow.findViewById(R.id.bookBtn).performClick();
        alert("Please try again later");
    }

    @Test
    public void bookOnlineRefusesAnEmptyBookingAndAnUnsetRangeAndSaysWhenNothingIsOpen() {
        BookOnline book = Robolectric.buildActivity(BookOnline.class).setup().get();
        book.findViewById(R.id.next).performClick();
        alert("Please add atleast 1 appointment to book");
        // Position 0 of the categories is not a category, so adding it is refused with a toast.
        select(book, R.id.categories, 0, 3);
        book.findViewById(R.id.add).performClick();
        assertEquals("Please add category", ShadowToast.getTextOfLatestToast());
        select(book, R.id.categories, 1, 3);
        select(book, R.id.services, 2, 4);                // Color: only Anna, who leaves at 5 PM
        book.findViewById(R.id.add).performClick();
        book.findViewById(R.id.next).performClick();
        BookConfirm confirm = next(book, BookConfirm.class);
        // Choosing a range without dates makes the availability check stop with a toast before any
        // scan.
        select(confirm, R.id.date, 4, 5);                 // a date range, not picked
        confirm.findViewById(R.id.check_availablity).performClick();
        assertEquals("Please select From and To for Date", ShadowToast.getTextOfLatestToast());
        select(confirm, R.id.date, 1, 5);
        select(confirm, R.id.time, 3, 5);                 // evening
        // openings returns as soon as the alert shows, so the empty list is followed by a check of
        // that alert's text.
        assertTrue(openings(confirm).isEmpty());
        alert("No available appointments found. Please check with another date/time");
    }

    @Test
    public void rebookThenChooseDateScansTheAppointmentsServiceAndEmployee() throws Exception {
        MillObj past = new MillObj();
        for (String[] f : new String[][]{{"service_id", "101"}, {"staff_id", "11"}, {"apptService", "Women's Cut"}}) {
            // The past appointment's fields are set by reflection on MillObj's declared fields,
            // each made accessible first.
            java.lang.reflect.Field field = MillObj.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(past, f[1]);
        }
        Intent intent = new Intent(ctx, BookConfirm.class).putExtra("is_rebook", true).putExtra("millObj", past);
        BookConfirm confirm = Robolectric.buildActivity(BookConfirm.class, intent).setup().get();
        // In rebook mode, BookConfirm scans on its own when it opens, before any date is chosen.
        Await.until("the first openings", () -> ((ListView) confirm.findViewById(R.id.available_appts_list)).getAdapter().getCount() > 0);
        TextView chooseDate = (TextView) confirm.findViewById(R.id.header_right);
        assertEquals("Choose Date", chooseDate.getText().toString());
        chooseDate.performClick();
        select(confirm, R.id.date, 2, 5);                 // tomorrow
        confirm.findViewById(R.id.check_availablity).performClick();
        // Backend.last returns the latest call to that path, so the wait ends only once a call
        // with Date "tomorrow" has been recorded.
        Await.until("the scan", () -> "tomorrow".equals(Backend.last("/wsbookonline/scan_available_appts/101/").param("Date")));
        Backend.Call scan = Backend.last("/wsbookonline/scan_available_appts/101/");
        assertEquals("101", scan.param("ServiceIds"));
        assertEquals("11", scan.param("EmployeeIds"));
        assertEquals("Women's Cut", scan.param("ServiceNames"));
        // Waits until the progress dialog has closed or an alert shows, so the test does not end
        // while the scan is still running.
        Await.until("the scan's answer", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing() || alerted());
    }

    @Test
    public void lastMinuteAppointmentsListThenDetails() {
        SpaHome home = home(new Intent());
        home.findViewById(R.id.ic1).performClick();
        // Item 2 of the chooser opens the last-minute list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AvailableApptList list = next(home, AvailableApptList.class);
        ListView lv = (ListView) list.findViewById(R.id.androidlist);
        assertEquals(2, lv.getAdapter().getCount());
        View first = row(list, R.id.androidlist, 0);
        assertEquals("Women's Cut", text(first, R.id.make));
        // Dates in the row read like "01/20/2027 02:00 PM": two-digit month and day, a four-digit
        // year, 12-hour time and AM or PM.
        assertTrue(text(first, R.id.date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        lv.performItemClick(first, 0, 0);
        AvailableApptDesc desc = next(list, AvailableApptDesc.class);
        // The details repeat the row's service and time, then the offer's notes.
        assertTrue(text(desc, R.id.textView2).startsWith("Service : Women's Cut\n\nAppointment Time : " + text(first, R.id.date)));
        assertTrue(text(desc, R.id.textView2).contains("Notes : $10 off when booked within three days."));
    }

    /**
     * Opens the list for one device with integration off, so all 5 of its appointments show, and
     * follows each status to its screen.
     */
    @Test
    public void myAppointmentsPendingConfirmedRecommendedAndResponded() throws Exception {
        Globals.IS_INTEGRATION_ENABLED = 0;
        SpaHome home = home(new Intent());
        Globals.RegistrationId = "APA91-device-7";        // the device whose requests the salon has
        home.findViewById(R.id.myaccount).performClick();
        AppointmentList list = next(home, AppointmentList.class);
        press(alert("Please Note"));
        Await.until("the list", () -> list.findViewById(R.id.androidlist) != null);
        ListView lv = (ListView) list.findViewById(R.id.androidlist);
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("Pending", text(row(list, R.id.androidlist, 0), R.id.status));
        // Passing row 0 as convertView checks that the adapter rebinds a recycled view to row 3's
        // data.
        assertEquals("Men's Cut", text(lv.getAdapter().getView(3, row(list, R.id.androidlist, 0), lv), R.id.make)); // a recycled row

        lv.performItemClick(null, 0, 0);                  // pending: edit or cancel in Reservation
        Intent pending = shadowOf(list).getNextStartedActivity();
        assertEquals(Reservation.class.getName(), pending.getComponent().getClassName());
        assertEquals("Pending Appointments", pending.getStringExtra("top_title"));
        // Clicking the row sets the static Reservation.apptObj before Reservation opens; 501 is
        // the pending appointment's id.
        assertEquals("501", Reservation.apptObj.getApptId());

        lv.performItemClick(null, 1, 1);                  // confirmed: add to the calendar
        ApptInfo confirmed = next(list, ApptInfo.class);
        assertEquals("01/20/2027 02:00 PM", text(confirmed, R.id.dateTime));
        confirmed.findViewById(R.id.send).performClick();
        Intent calendar = shadowOf(confirmed).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        long at = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH).parse("01/20/2027 02:00 PM").getTime();
        // The calendar entry begins 1,800,000 ms, that is 30 minutes, before the appointment time
        // parsed from the same text.
        assertEquals(at - 1800000, calendar.getLongExtra("beginTime", 0));

        lv.performItemClick(null, 2, 2);
        assertEquals("This appointment is cancelled.", text(next(list, ApptInfo.class), R.id.cancelled));

        lv.performItemClick(null, 3, 3);                  // recommended: pick times and respond
        ApptInfo recommended = next(list, ApptInfo.class);
        recommended.findViewById(R.id.send).performClick();
        // Sending with no time checked is refused; the row clicks below check the first and third
        // of the 3 times.
        alert("Please select atleast one recommendation");
        ListView times = (ListView) recommended.findViewById(R.id.recomlist);
        assertEquals(3, times.getAdapter().getCount());
        row(recommended, R.id.recomlist, 0).findViewById(R.id.recom_check).performClick();
        row(recommended, R.id.recomlist, 2).findViewById(R.id.recom_check).performClick();
        recommended.findViewById(R.id.send).performClick();
        press(alert("Thank you."));
        assertTrue(recommended.isFinishing());
        List<Runnable> reload = new ArrayList<>();
        // New AsyncTasks are queued in reload instead of running, so the list can be checked while
        // its reload is still pending.
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        shadowOf(list).receiveResult(new Intent(list, ApptInfo.class), Activity.RESULT_OK, new Intent());
        // The old rows stay in the adapter until the queued reload runs.
        assertEquals(5, lv.getAdapter().getCount());     // the rows stay while the list reloads
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The executor is restored first, then the queued tasks are run; the new answer shows row
        // 3 as Responded.
        reload.forEach(Runnable::run);
        Await.until("the reloaded list", () -> text(row(list, R.id.androidlist, 3), R.id.status).equals("Responded"));

        // The list view is looked up again after the reload before row 3 is clicked.
        lv = (ListView) list.findViewById(R.id.androidlist);
        lv.performItemClick(null, 3, 3);                  // responded: the chosen times
        // The responded appointment shows the two checked times, the first and third, one per
        // line.
        assertEquals("01/22/2027 10:00 AM\n01/26/2027 04:00 PM", text(next(list, ApptInfo.class), R.id.dateTime));
    }

    /**
     * Adds two requests whose date has no AM/PM and whose statuses are New and Waitlisted. The New
     * one opens Reservation with the date shown unchanged; the Waitlisted one opens ApptInfo,
     * where cancelling marks the seed entry Cancelled.
     */
    @Test
    public void datesInAnotherFormatAreShownAsTheyAreAndARequestOfAnotherStatusIsCancelled() {
        Globals.RegistrationId = "APA91-device-8";
        ArrayNode book = (ArrayNode) Backend.seed().path("lib").path("appointments");
        for (String status : new String[]{"New", "Waitlisted"})
            book.addObject().put("salon_id", 101).put("appointment_id", "60" + book.size()).put("user_device_id", "APA91-device-8")
                    .put("user_service", "Facial").put("user_appoinment_date", "01/15/2027 10:30").put("status_reservation", status);
        JsonNode waiting = book.get(book.size() - 1);
        // The static flag is set so the "Please Note" alert shows again for this list.
        AppointmentList.shouldShowAlert = 1;
        AppointmentList list = Robolectric.buildActivity(AppointmentList.class).setup().get();
        press(alert("Please Note"));
        // Waits until the list holds at least 2 rows before clicking.
        row(list, R.id.androidlist, 1);
        ListView lv = (ListView) list.findViewById(R.id.androidlist);
        lv.performItemClick(null, 0, 0);
        assertEquals("01/15/2027 10:30", text(next(list, Reservation.class), R.id.dateTime));
        lv.performItemClick(null, 1, 1);
        ApptInfo info = next(list, ApptInfo.class);
        info.findViewById(R.id.clear).performClick();
        press(alert("Are you sure you want to cancel the appointment?"));
        press(alert("Your response has been recorded."));
        assertTrue(info.isFinishing());
        // The seed node changes in place, so the Backend has recorded the cancellation.
        assertEquals("Cancelled", waiting.path("status_reservation").asText());
    }

    @Test
    public void withIntegrationTheListDropsConfirmedAndCancelledAndAnotherDeviceHasNone() {
        // The type extra "3" makes SpaHome open AppointmentList straight away.
        SpaHome home = home(new Intent().putExtra("type", "3"));
        Globals.RegistrationId = "APA91-device-7";
        AppointmentList list = next(home, AppointmentList.class);
        press(alert("Please Note"));
        Await.until("the list", () -> list.findViewById(R.id.androidlist) != null);
        // With integration on, the same device sees 3 rows instead of the 5 shown when it is off.
        assertEquals(3, ((ListView) list.findViewById(R.id.androidlist)).getAdapter().getCount());

        Globals.RegistrationId = "APA91-another-device";
        AppointmentList.shouldShowAlert = 1;
        AppointmentList none = Robolectric.buildActivity(AppointmentList.class).setup().get();
        press(alert("Please Note"));
        // A device with no requests gets "No Appointments found", after which the list finishes.
        press(alert("No Appointments found"));
        assertTrue(none.isFinishing());
    }
}
