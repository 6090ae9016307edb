/*
 * Drives BritebexSwiper against a simulated UniMag reader that is plugged in before each test. It
 * records every status change and the last card tender, and feeds raw swipe bytes through the
 * reader. One test checks that an encrypted swipe's data reaches the sale request unchanged; the
 * other reads a clear swipe, then checks that a swipe after endSwipe is ignored and that a quick
 * pause/resume/destroy sequence survives the delayed reader registration.
 */
package com.britebex.swiper;

import static com.britebex.swiper.BritebexSwiper.Status.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import IDTech.MSR.uniMag.UniMagDevice;
import IDTech.MSR.uniMag.uniMagReader;

import android.content.Context;
import android.os.Looper;

import com.britebex.Britebex;
import com.britebex.TransactionHandler;
import com.britebex.models.BritebexCard;
import com.britebex.models.BritebexError;
import com.britebex.models.BritebexTransaction;
import com.britebex.models.SwipedCard;
import com.britebex.models.Tender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.Await;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UniMagSwiperTest {
    /**
     * Callbacks may come from the reader SDK's threads, so the list and card holder allow
     * concurrent use.
     */
    private final List<BritebexSwiper.Status> statuses = new CopyOnWriteArrayList<>();
    private final AtomicReference<Tender> card = new AtomicReference<>();
    private Context context;
    private UniMagDevice reader;
    private BritebexSwiper swiper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        reader = UniMagDevice.plugIn(context, uniMagReader.ReaderType.UNIMAG_II, "1.0");
        swiper = BritebexSwiper.with(context, BritebexSwiper.Type.UNI_MAG);
        swiper.onCreate();
        swiper.setCallbacks(new BritebexSwiper.Callbacks() {
            @Override public void onStatusChange(BritebexSwiper.Status status) { statuses.add(status); }
            @Override public void onCardData(Tender tender) { card.set(tender); }
        });
        swiper.onResume();
        // onResume registers the reader only after about half a second, as the comment at 662
        // notes, so the looper is advanced past that delay before waiting for CONNECTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Await.until("the reader to connect", () -> statuses.contains(CONNECTED));
    }

    private void beginSwipe() {
        // A new swipe is begun only after every thread named "UMTask_..." has ended; then the
        // looper is idled so the task's final callbacks run first.
        Await.until("the reader SDK's task to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("UMTask_")));
        shadowOf(Looper.getMainLooper()).idle();
        swiper.beginSwipe();
        assertEquals(READY_FOR_CARD, swiper.getStatus());
    }

    private Tender swipe(byte[] data) {
        beginSwipe();
        reader.swipe(data);
        return Await.value(card);
    }

    @Test
    public void swipesAnEncryptedCardAndChargesIt() throws Exception {
        byte[] track1 = "%*4111********1111^DOE/JOHN^2512*********?".getBytes();
        // The frame is 10 header bytes, then the track text, then 9 trailing bytes. Byte 5 holds
        // the track length and bytes 8 and 0 are set, the track is copied from offset 10, and the
        // last byte is set to 0x03.
        byte[] frame = new byte[10 + track1.length + 9];
        frame[0] = 0x02;
        frame[5] = (byte) track1.length;
        frame[8] = 0x01;
        System.arraycopy(track1, 0, frame, 10, track1.length);
        frame[frame.length - 1] = 0x03;

        SwipedCard swiped = (SwipedCard) swipe(frame);
        // The whole sequence is checked: connecting at resume, ready at beginSwipe, processing
        // while the swipe is read, and back to CONNECTED.
        assertEquals(List.of(CONNECTING, CONNECTED, READY_FOR_CARD, PROCESSING, CONNECTED), statuses);
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) hex.append(String.format("%02x", b));
        // The track data is "Shuttle:MagSwipe:" followed by every frame byte as two lowercase hex
        // digits, while toString leaves that hex out.
        assertEquals("Shuttle:MagSwipe:" + hex, swiped.getTrackData());
        assertFalse(swiped.toString().contains(hex));

        Backend.start();
        AtomicReference<BritebexTransaction> sale = new AtomicReference<>();
        Britebex.getInstance(context, "000000000001", "abcdef123456").postSale(swiped, 5.0, new TransactionHandler() {
            @Override public void onResponse(BritebexTransaction t, BritebexError e) { sale.set(t); }
        });
        assertFalse(Await.value(sale).getApproved());
        Backend.Call charged = Backend.last("/api/qsapi/3.8");
        assertEquals(swiped.getTrackData(), charged.param("card_tracks"));
        // The request fields come from the masked track text: "^2512" in YYMM form is sent as
        // expiration "1225", and the surname/given-name field is split into last and first name.
        assertEquals("VISA 1225 JOHN DOE", charged.param("card_type") + " " + charged.param("card_expiration") + " "
                + charged.param("first_name") + " " + charged.param("last_name"));

        swiper.endSwipe();
        swiper.onPause();
        swiper.onDestroy();
        assertEquals(DISCONNECTED, swiper.getStatus());
    }

    @Test
    public void swipesAClearCardAndStopsASwipe() throws Exception {
        // A plain-text swipe gives a BritebexCard that is not a SwipedCard, with the full number,
        // name fields and the same 2512 to 1225 expiration conversion.
        BritebexCard clear = (BritebexCard) swipe("%B4111111111111111^DOE/JOHN^2512101?;4111111111111111=2512101?\r".getBytes());
        assertFalse(clear instanceof SwipedCard);
        Map<String, String> fields = new HashMap<>();
        clear.getAddress().apply(fields);
        assertEquals("4111111111111111 JOHN DOE 1225", clear.getCardNumber() + " " + fields.get("first_name") + " "
                + fields.get("last_name") + " " + clear.getCardExpiration());

        card.set(null);
        beginSwipe();
        swiper.endSwipe();
        reader.swipe("%B4111111111111111^DOE/JOHN^2512101?\r".getBytes());
        // Checked right after the swipe: once endSwipe has run, the reader's data yields no
        // tender.
        assertNull(card.get());
        swiper.onPause();
        swiper.onResume();
        swiper.onPause();
        swiper.onDestroy(); // within the half second before onResume registers the reader
        // Advancing past the half second runs the pending registration after onDestroy, which must
        // not fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
