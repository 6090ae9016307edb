package com.fenvarix.salonessence.integration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.Keys;

import backend.Await;
import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Opening the account screens as the app does and reading what they show. */
class Screens {
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home screen, launched. */
    static SpaHome home() {
        Globals.savePreferences(ctx(), Keys.SALON_HOURS, "");
        SpaHome home = Robolectric.buildActivity(SpaHome.class).setup().get();
        Await.until("the home screen and its launch", () -> home.findViewById(R.id.myaccount) != null
                && Globals.getSalonHours(ctx()).length() > 0);
        return home;
    }

    /** The screen that the home screen's My Account tile opens. */
    static <T extends Activity> T myAccountTile(Class<T> expected) {
        SpaHome home = home();
        click(home, R.id.myaccount);
        return follow(home, expected);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(ctx(), type));
    }

    /** The next screen that the activity starts (waiting for its background work; permission requests are passed by). */
    static Intent next(Activity from) {
        AtomicReference<Intent> started = new AtomicReference<>();
        Await.until("a screen started by " + from.getClass().getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) started.set(i);
            return started.get() != null;
        });
        return started.get();
    }

    static Intent next(Activity from, Class<?> expected) {
        Intent intent = next(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, next(from, type));
    }

    /** Runs the action and answers the message of the alert it shows (waiting for its background work). */
    static String alert(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        Await.until("an alert", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog (its click reaches the listener through the main looper). */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String pref(String key) {
        return Globals.loadPreferences(ctx(), key);
    }

    /** A client of the salon, as the account routes keep one, and logged in on this device. */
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
}
