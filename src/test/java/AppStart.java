/*
 * Starts the local Backend, builds the home activity through its whole lifecycle in Robolectric
 * with native graphics, and polls until the screen has its first icon and non-empty salon hours.
 * It then prints each visible text of the window and renders the decor view into a PNG file.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Await;
import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): `mvn -q test -Dtest=AppStart` starts the backend stand-in, launches SpaHome,
 * lets the 2-second splash pass, prints the texts of the home screen and writes its screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        SpaHome home = Robolectric.buildActivity(SpaHome.class).setup().get();
        // Await.until idles the main looper on every poll, so the splash delay and the load of the
        // salon's data both get to run; the test fails if this takes more than 60 seconds.
        Await.until("the home screen with the salon's data", () -> home.findViewById(R.id.ic1) != null
                && Globals.getSalonHours(home).length() > 0);
        // One more idle runs work posted while the condition turned true, so the printing and
        // drawing below see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
        print(screen);
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha; PNG is lossless, so the quality of 100 is only a hint.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Walks the tree depth first in child order. A view that is not shown is skipped along with
     * its whole subtree, and any TextView subclass, such as a button, prints its text when that
     * text is non-empty.
     */
    static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
