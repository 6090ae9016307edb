/*
 * Shared helpers for Robolectric screen tests. They open activities through their full lifecycle
 * and follow the intent one screen starts into the next screen. They also wait for and press alert
 * dialogs, and read or set views by id. Every wait goes through Await.until, so UI work the app
 * posts keeps running while the helpers poll.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.Keys;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class Screens {
    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    public static SpaHome home(Intent intent) {
        // An empty SALON_HOURS value is stored before the screen opens, so the wait below ends
        // only once getSalonHours reports non-empty hours again.
        Globals.savePreferences(ctx(), Keys.SALON_HOURS, "");
        // setClass aims the caller's own intent at SpaHome and keeps its extras, such as a type
        // extra chosen by the test.
        SpaHome home = open(SpaHome.class, intent.setClass(ctx(), SpaHome.class));
        Await.until("the home screen and the salon's data", () -> home.findViewById(R.id.ic1) != null
                && Globals.getSalonHours(ctx()).length() > 0);
        return home;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(ctx(), type));
    }

    public static Intent started(Activity from) {
        // A one-slot array lets the lambda keep the intent it pulled. getNextStartedActivity
        // removes each intent it returns, so permission-request intents met while polling are
        // dropped and the wait goes on to the next started screen.
        Intent[] next = {null};
        Await.until("a screen started by " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    public static Intent started(Activity from, Class<?> screen) {
        Intent intent = started(from);
        // Fails unless the started intent names exactly this activity class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The shadow only records started intents and does not launch them, so the next screen is
        // built here from that same intent.
        return open(screen, started(from, screen));
    }

    public static AlertDialog alert(String text) {
        // Only the latest dialog is checked; it must be showing, and its message must contain the
        // text.
        Await.until("an alert saying " + text, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void press(AlertDialog dialog) {
        // Clicks the first visible button in the order positive, negative, neutral, then idles so
        // the work the click posts also runs.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
            if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                dialog.getButton(which).performClick();
                break;
            }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list exists, has an adapter and holds more than position rows. The returned
     * view is built fresh by the adapter with no convertView; it is not the list's child on
     * screen.
     */
    public static View row(Activity screen, int list, int position) {
        Await.until("row " + position, () -> screen.findViewById(list) != null && ((ListView) screen.findViewById(list)).getAdapter() != null
                && ((ListView) screen.findViewById(list)).getAdapter().getCount() > position);
        ListView rows = screen.findViewById(list);
        return rows.getAdapter().getView(position, null, rows);
    }
}
