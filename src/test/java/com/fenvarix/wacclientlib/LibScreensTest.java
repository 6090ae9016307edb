/*
 * Robolectric tests cover the client library's screens and server helpers: About us with
 * newsletter signup and module choice, Contact us, specials with image zoom, sharing and the
 * wallet, empty lists, mobile check-in, staff page sharing and the plus information call. Each
 * test starts the backend and clears FileProvider's static cache, then drives a screen and checks
 * what it shows and what reached the backend, through call counts, last requests and the seed.
 * Touch gestures are built by hand with touch and pinch and read back from the image matrix.
 * Sign-in is simulated by writing slc_id and client_id to the default shared preferences.
 */
package com.fenvarix.wacclientlib;

import static backend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvarix.wacclientlib.activities.AboutUs;
import com.fenvarix.wacclientlib.activities.ContactUs;
import com.fenvarix.wacclientlib.activities.ItemDetals;
import com.fenvarix.wacclientlib.activities.MyWallet;
import com.fenvarix.wacclientlib.activities.SpecialsActivity;
import com.fenvarix.wacclientlib.activities.SpecialsImage;
import com.fenvarix.wacclientlib.activities.TouchImageViewActivity;
import com.fenvarix.wacclientlib.activities.WalletDetails;
import com.fenvarix.wacclientlib.async.DownloadImageTask;
import com.fenvarix.wacclientlib.constants.ModuleModel;
import com.fenvarix.wacclientlib.pojos.Staff2Obj;
import com.fenvarix.wacclientlib.pojos.WsPlusInformationResponseVo;
import com.google.gson.Gson;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import backend.Await;
import backend.Backend;
import backend.LibRoutes;

@RunWith(RobolectricTestRunner.class)
public class LibScreensTest {
    /**
     * Application context used for preferences, intents, system services and the content resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // FileProvider keeps each authority's folders for the process; every test here has its own data folder.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * commit writes synchronously, so a screen opened right after reads the ids.
     */
    private void signIn(String slcId, String clientId) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("slc_id", slcId).putString("client_id", clientId).commit();
    }

    /**
     * Counts recorded calls whose path equals this one exactly; tests compare counts before and
     * after an action, since screens also call the backend while loading.
     */
    private static long calls(String path) {
        return Backend.calls().stream().filter(c -> c.path.equals(path)).count();
    }

    /**
     * Builds the screen's options menu on a RoboMenu by calling onCreateOptionsMenu directly and
     * returns the option1 item, which the tests click for Share and for the wallet details.
     */
    private RoboMenuItem option1(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return (RoboMenuItem) menu.findItem(R.id.option1);
    }

    /**
     * Decodes the image attached to a send intent and returns its width; the stream must be a
     * content URI. The special's image is 40 px wide, the staff photo 30.
     */
    private int attachedImageWidth(Intent send) throws Exception {
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // Left open: closing a provider's stream needs java.io opened to Robolectric.
        return android.graphics.BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image)).getWidth();
    }

    /**
     * A bare Activity to host library calls that need one and to record the activities they start.
     */
    private Activity home() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aboutUsShowsTheTextAndSignsUpForTheNewsletter() {
        AboutUs about = open(AboutUs.class);
        // The text arrives after the screen opens, so it is awaited.
        Await.until("the about text", () -> text(about, R.id.content).contains("Main Street since 1998"));
        assertEquals("About us", about.getTitle());

        // Counted before the signups, so only calls the dialogs cause are measured.
        long before = calls("/wsnewsletter/subscribe/101");
        about.findViewById(R.id.newsletter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("not-an-address");
        // The malformed address gets a toast; the count later rises by exactly one, so this
        // attempt sent no request.
        press(dialog);
        assertEquals("Please enter valid email address.", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.newsletter).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("jane@mail.example");
        press(dialog);
        alert("successfully Subscribed");
        assertEquals(before + 1, calls("/wsnewsletter/subscribe/101"));
        // The address is stored under salon 101 in the library routes' newsletter map.
        assertTrue(LibRoutes.newsletter.get("101").contains("jane@mail.example"));

        // With one module, dyService starts Gallery at once with its module_id, 5.
        AboutUs.dyService("Gallery", java.util.Arrays.asList(new Gson().fromJson("[{'module_id':5,'module_name':'Balayage'}]", ModuleModel[].class)));
        assertEquals(5, started(about, com.fenvarix.salonessence.gallery.Gallery.class).getIntExtra("module_id", 0));
        // With two modules a list dialog appears, and picking item 1 opens Menu titled with the
        // second module's name.
        AboutUs.dyService("Service", java.util.Arrays.asList(new Gson().fromJson("[{'module_id':3,'module_name':'Hair'},{'module_id':4,'module_name':'Nails'}]", ModuleModel[].class)));
        shadowOf(latestAlert()).clickOnItem(1);
        assertEquals("Nails", started(about, com.fenvarix.salonessence.modules.Menu.class).getStringExtra("title"));
    }

    @Test
    public void contactUsShowsTheTextAndEmailsAndCallsTheSalon() {
        ContactUs contact = open(ContactUs.class);
        // The contact text loads after the screen opens; the next wait also covers the salon
        // information request and the closing of its progress dialog.
        Await.until("the contact text", () -> text(contact, R.id.textView2).endsWith("\nEmail:hello@salonessence.example"));
        assertTrue(text(contact, R.id.textView2).startsWith("Salon Essence\n12 Main Street"));
        Await.until("the phone number", () -> Backend.last("/wssaloninfomodules/get_salon_information_modules/101") != null
                && !ShadowDialog.getLatestDialog().isShowing());

        // The email button starts a chooser wrapping an ACTION_SENDTO intent to the salon's
        // address with a fixed subject.
        contact.findViewById(R.id.btn_email_us).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("hello@salonessence.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Contact Form from App", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes clicks again once the main thread has run
        // The call button dials the number from the loaded data.
        contact.findViewById(R.id.btn_call_us).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:5550142"), call.getData());
    }

    /**
     * Opens the specials of module 7, waits for the adapter, checks both seeded specials, then
     * clicks a row view built by the adapter itself, which starts SpecialsImage.
     */
    private SpecialsImage openSpecial(int row) {
        SpecialsActivity list = open(SpecialsActivity.class, new Intent(app, SpecialsActivity.class).putExtra("title", "Specials").putExtra("module_id", 7));
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        Await.until("the specials", () -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        View item = rows.getAdapter().getView(row, null, rows);
        item.performClick();
        return next(list, SpecialsImage.class);
    }

    @Test
    public void aSpecialShowsItsDetailAndZoomsItsImage() {
        SpecialsImage special = openSpecial(0);
        assertEquals("Special Details", special.getTitle());
        assertEquals("Spring Facial", text(special, R.id.tv_special_heading));
        assertEquals("20% off a 60-minute facial.", text(special, R.id.text));
        // Not signed in, so the add-to-wallet block is hidden.
        assertEquals(View.GONE, special.findViewById(R.id.ll_add_to_wallet).getVisibility());
        ImageView picture = (ImageView) special.findViewById(R.id.imageView01);
        Await.until("the image", () -> { // Picasso hands over its images 200 ms apart, on the looper's clock
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40;
        });

        picture.performClick();
        TouchImageViewActivity zoom = next(special, TouchImageViewActivity.class);
        ImageView view = (ImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        Await.until("the big image", () -> view.getDrawable() != null);
        // The fitted scale is read once the image is set, and the pinch is measured against it.
        float fitted = matrix(view, Matrix.MSCALE_X);
        // The span grows tenfold, from 300 to 3000 px, while the scale asserted relative to fit is
        // 4.
        pinch(view, 300, 3000);
        assertEquals(4f, matrix(view, Matrix.MSCALE_X) / fitted, 0.01f);
        // The finger left down after the pinch pans the image from where that finger is.
        float left = matrix(view, Matrix.MTRANS_X), cx = view.getWidth() / 2f;
        // With one pointer, touch puts it at cx + 10 - 3000 / 2, which is 10 px right of where
        // pointer 0 stayed after the pinch (cx - 1500), so the translation grows by 10.
        view.dispatchTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1, cx + 10, view.getHeight() / 2f, 3000));
        view.dispatchTouchEvent(touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, cx + 10, view.getHeight() / 2f, 3000));
        assertEquals(left + 10, matrix(view, Matrix.MTRANS_X), 0.01f);
    }

    /**
     * Returns one of the nine image matrix values, indexed by Matrix constants such as MSCALE_X or
     * MTRANS_X.
     */
    private static float matrix(ImageView view, int which) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[which];
    }

    /**
     * Sends a two-finger pinch around the view's center: pointer 0 down, pointer 1 down, two moves
     * widening the span, then pointer 1 up. Pointer 0 is never lifted, so the caller can keep
     * moving it. The pointer index is packed into the action with ACTION_POINTER_INDEX_SHIFT, and
     * events are 20 ms apart.
     */
    private static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
        view.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, 2, cx, cy, from + 50));
        view.dispatchTouchEvent(touch(t + 40, MotionEvent.ACTION_MOVE, 2, cx, cy, to));
        view.dispatchTouchEvent(touch(t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
    }

    /**
     * Places the pointers span apart on a horizontal line through the center, pointer 0 at cx -
     * span / 2 and pointer 1 at cx + span / 2; for span 300 and cx 200 they sit at 50 and 350.
     * Down time equals event time, and meta state, buttons, device, edges, source and flags are
     * all 0.
     */
    private static MotionEvent touch(long t, int action, int pointers, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
        }
        return MotionEvent.obtain(t, t, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aSignedInClientSharesASpecialAndKeepsItInTheWallet() throws Exception {
        signIn("SLC-21", "21");
        SpecialsImage special = openSpecial(0);
        // Signed in, the add-to-wallet block shows.
        assertEquals(View.VISIBLE, special.findViewById(R.id.ll_add_to_wallet).getVisibility());

        RoboMenuItem share = option1(special);
        assertEquals("Share", share.getTitle());
        share.click();
        // Share starts a chooser; its inner send intent carries the subject, the text and the
        // image as a stream.
        Intent send = started(special).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Salon Essence Mobile App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out the Salon Essence app special!\n\nTitle: Spring Facial"));
        // The attached image is 40 px wide, the special's own image.
        assertEquals(40, attachedImageWidth(send));

        special.findViewById(R.id.btn_add_to_wallet).performClick();
        MyWallet wallet = next(special, MyWallet.class);
        assertEquals("My Wallet", wallet.getTitle());
        ViewGroup cards = (ViewGroup) wallet.findViewById(R.id.stackview_main);
        // Cards are added after loading, so the number of card views is awaited.
        Await.until("the wallet's cards", () -> cards.getChildCount() == 1);
        View card = cards.getChildAt(0);
        assertEquals("$ 15", text(wallet, R.id.text_list_card_title));
        assertEquals("CODE #: SPRING20", text(wallet, R.id.tv_code));
        // A card's content stays hidden until the card is tapped.
        assertEquals(View.GONE, card.findViewById(R.id.container_list_content).getVisibility());
        card.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.container_list_content).getVisibility());

        // The wallet's option1 opens WalletDetails, whose row leads to ItemDetals showing the
        // code.
        option1(wallet).click();
        WalletDetails details = next(wallet, WalletDetails.class);
        RecyclerView rows = (RecyclerView) details.findViewById(R.id.recyclerView);
        Await.until("the wallet's rows", () -> rows.getChildCount() == 1);
        assertEquals("SPRING20", text(details, R.id.name));
        assertEquals("$ 15", text(details, R.id.price));
        details.findViewById(R.id.ll).performClick();
        assertEquals("Code #:SPRING20", text(next(details, ItemDetals.class), R.id.code));

        // Adding the same special again is refused with an alert titled Specials.
        special.findViewById(R.id.btn_add_to_wallet).performClick();
        assertEquals("Specials", shadowOf(alert("This special is already in your wallet.")).getTitle());
    }

    @Test
    public void emptyListsSayThereIsNothingAndGoBack() {
        // Module 99 has no specials; pressing the alert finishes the list.
        SpecialsActivity list = open(SpecialsActivity.class, new Intent(app, SpecialsActivity.class).putExtra("title", "Offers").putExtra("module_id", 99));
        press(alert("There are no Offers currently. Please check back later."));
        assertTrue(list.isFinishing());

        signIn("SLC-22", "22");
        // A wallet with no items for this client ends the same way.
        MyWallet wallet = open(MyWallet.class, new Intent(app, MyWallet.class).putExtra("title", "My Wallet"));
        press(alert("There is nothing in your wallet yet."));
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void aClientWithAnAppointmentTodayChecksIn() {
        signIn("SLC-30", "30");
        // Check-in appointments live under the seed's lib node; one for today, formatted
        // yyyy-MM-dd from the current clock, is added for the signed-in client.
        ArrayNode appointments = (ArrayNode) Backend.seed().path("lib").path("appointments");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Activity home = home();
        ObjectNode appointment = appointments.addObject().put("salon_id", 101).put("slc_id", "SLC-30").put("date", today).put("time", "10:30");
        // A manual check asks for confirmation, then checks in: the seed record gets the check-in
        // type and client id, and a notification is posted.
        LibServerMethod.checkForUnCheckedAppts(home, "manual", null, null);
        press(alert("Do you want to Check in ?"));
        alert("You are checked in for your appointment at 10:30.");
        assertEquals("manual", appointment.path("check_in_type").asText());
        assertEquals("30", appointment.path("client_id").asText());
        android.app.Notification note = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("You are close to the salon.", note.extras.getString(android.app.Notification.EXTRA_TEXT));

        long before = calls("/mobile_checkin/checkForUncheckedAppointments/101");
        // The beacon check shows nothing to wait on, so the test waits for the request count to
        // rise before the next call.
        LibServerMethod.checkForUnCheckedAppts(home, "beacon", "22740", "11720");
        Await.until("the beacon's look-up", () -> calls("/mobile_checkin/checkForUncheckedAppointments/101") > before);
        // Today's only appointment is now checked in, so a manual check finds none and says so in
        // a dialog titled Check In.
        LibServerMethod.checkForUnCheckedAppts(home, "manual", null, null);
        assertEquals("Check In", shadowOf(alert("You have no appointment to check in to today.")).getTitle());
    }

    @Test
    public void sharesAStaffPageWithThePhoto() throws Exception {
        Activity home = home();
        Gson gson = new Gson();
        // The task fetches the staff photo and starts a chooser whose send intent holds the page
        // text and the photo.
        new DownloadImageTask(home, gson.fromJson("{'name':'Anna','image':'https://salonapi.example/uploads/staff_anna.png',"
                + "'url':'https://salon.example/team/anna'}", Staff2Obj.class)).execute();
        Intent send = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi,\nYou can view the page of Anna at Salon Essence\n\nhttps://salon.example/team/anna", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(30, attachedImageWidth(send));

        // For a staff entry with no url and another image, once its request is made and the
        // progress dialog closes, no activity has been started.
        new DownloadImageTask(home, gson.fromJson("{'name':'Bo','image':'https://salonapi.example/uploads/none.png'}", Staff2Obj.class)).execute();
        Await.until("the failed download to close its progress", () -> Backend.last("/uploads/none.png") != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void getsTheWsPlusInformationWhenOnline() {
        Activity home = home();
        AtomicReference<WsPlusInformationResponseVo> info = new AtomicReference<>();
        // The result comes through the callback, and Await.value waits until the reference is set.
        LibServerMethod.makeWsInformationServiceCall(home, info::set);
        assertTrue(Await.value(info).getStatus());
        assertEquals("Online booking, the wallet and mobile check-in are open for this salon.", info.get().getMessage());

        // With no active network the call shows the connection alert, and the callback's reference
        // stays unset.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AtomicReference<WsPlusInformationResponseVo> offline = new AtomicReference<>();
        LibServerMethod.makeWsInformationServiceCall(home, offline::set);
        alert("Please Check Your Internet Connection.");
        assertNull(offline.get());
    }
}
