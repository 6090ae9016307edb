/*
 * Polling helpers for tests. until keeps running pending main-looper work and checks a condition,
 * failing the test after 60 seconds; value uses it to wait until a callback has filled an
 * AtomicReference.
 */
package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

public class Await {
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short pause lets background threads make progress between polls; an
                // interrupt ends the wait as a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T> T value(AtomicReference<T> ref) {
        until("an answer", () -> ref.get() != null);
        return ref.get();
    }
}
