/*
 * Robolectric tests that drive the events, gallery, portfolio and before-and-after album screens
 * from the home screen or a direct Intent. They wait on the screens' loaded data and images with
 * Await.until and check the resulting views, dialogs and started Intents. Two helpers open a
 * gallery image and read its pages. A Photos content provider maps content Uris to file paths, so
 * that camera and gallery picks can be answered with real JPEG files the test writes.
 * Backend.start() runs before each test, and a URL content handler is installed once for the whole
 * class.
 */
package com.fenvarix.salonessence;

import static backend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvarix.salonessence.events.CalendarAdapter;
import com.fenvarix.salonessence.events.EventDesc;
import com.fenvarix.salonessence.events.EventsList;
import com.fenvarix.salonessence.gallery.Gallery;
import com.fenvarix.salonessence.gallery.GalleryDescription;
import com.fenvarix.salonessence.gallery.GalleryUrlActivity;
import com.fenvarix.salonessence.imagegallery.ImageAlbum;
import com.fenvarix.salonessence.imagegallery.ImageMatch;

import backend.Await;
import backend.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventsGalleryTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void urlContentIsItsStream() {
        try { // as on Android: the desktop JVM would hand an image URL's content over as an AWT image
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                public Object getContent(URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @Before
    public void start() throws Exception {
        Backend.start();
    }

    /**
     * Waits until the view shows a bitmap of exactly this width. Checking the width tells the
     * expected image apart from a placeholder or from the bitmap of a recycled row.
     */
    static void image(ImageView view, int width) {
        Await.until("the image", () -> { // Picasso hands over its images 200 ms apart, on the looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
        });
    }

    @Test
    public void eventsMonthCalendarWithEventDaysDayFilterAndDetail() throws Exception {
        SpaHome home = home(new Intent());
        home.findViewById(R.id.ic6).performClick();
        EventsList events = next(home, EventsList.class);
        ListView list = (ListView) events.findViewById(R.id.list);
        Await.until("the events", () -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);  // a row with an image, recycled for an event without one
        image((ImageView) row.findViewById(R.id.image), 36);
        // Rebinds the same row view to event 1. The null drawable that follows shows that the
        // adapter clears the old image rather than leaving event 0's picture in place.
        list.getAdapter().getView(1, row, list);
        assertNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        Calendar now = Calendar.getInstance();
        // Counts the months from today to January 2027, using the zero-based MONTH. For example,
        // in March 2025 this is (2027 - 2025) * 12 - 2 = 22 clicks on next. A negative count
        // clicks previous instead, and zero clicks nothing.
        int months = (2027 - now.get(Calendar.YEAR)) * 12 - now.get(Calendar.MONTH);
        for (int i = 0; i < Math.abs(months); i++) events.findViewById(months > 0 ? R.id.next : R.id.previous).performClick();
        // Stepping back one month and then forward again checks both buttons and the title text on
        // each side of the year boundary.
        events.findViewById(R.id.previous).performClick();
        assertEquals("December 2026", text(events, R.id.ctitle));
        events.findViewById(R.id.next).performClick();
        // Lets any posted work from the month change run before the grid and title are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("January 2027", text(events, R.id.ctitle));
        AdapterView<?> grid = (AdapterView<?>) events.findViewById(R.id.gridview);
        // Each grid position's date is stored in dayString, so the position of the date string is
        // the cell to inspect.
        int day = CalendarAdapter.dayString.indexOf("2027-01-16");
        View cell = events.cadapter.getView(day, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.date_icon).getVisibility());
        // The day after the event day has no events, so its marker stays INVISIBLE rather than
        // GONE, which keeps the cell layout unchanged.
        assertEquals(View.INVISIBLE, events.cadapter.getView(day + 1, null, grid).findViewById(R.id.date_icon).getVisibility());

        grid.performItemClick(cell, day, day);            // the day's events only
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        EventDesc desc = next(events, EventDesc.class);
        assertEquals("Jan 16, 2027, 06:00 PM to 08:00 PM\n\nMeet the team, mini treatments and drinks.", text(desc, R.id.content));
        image((ImageView) desc.findViewById(R.id.event_image), 36);
        desc.findViewById(R.id.add_to_cal).performClick();
        Intent calendar = shadowOf(desc).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The expected begin time is parsed in the default time zone, the same way the screen
        // builds it from the event's date and time. The comparison is made in epoch milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse("2027-01-16 06:00 PM").getTime(), calendar.getLongExtra("beginTime", 0));
        assertEquals("Event of " + ctx.getString(R.string.app_name) + " - Open House", calendar.getStringExtra("title"));
    }

    @Test
    public void aModuleWithoutEventsOrImagesSaysSoAndGoesBack() {
        // Module 32 is opened directly with no events behind it. The screen must show the empty
        // message and finish once the dialog is dismissed.
        Activity events = Robolectric.buildActivity(EventsList.class, new Intent(ctx, EventsList.class)
                .putExtra("title", "Workshops").putExtra("module_id", 32)).setup().get();
        press(alert("No events found."));
        assertTrue(events.isFinishing());
        Activity gallery = Robolectric.buildActivity(Gallery.class, new Intent(ctx, Gallery.class)
                .putExtra("galName", "Nails").putExtra("module_id", 22)).setup().get();
        press(alert("No Gallery found."));
        assertTrue(gallery.isFinishing());
    }

    /**
     * Waits for the expected number of thumbnails and checks the title of the chosen cell. It then
     * clicks that cell and returns the pager screen, asserting that the pager opens on the clicked
     * position and holds every image.
     */
    static GalleryDescription openImage(Gallery gallery, int count, int position, String title) {
        AdapterView<?> grid = (AdapterView<?>) gallery.findViewById(R.id.profileGrid);
        Await.until("the thumbnails", () -> grid.getAdapter().getCount() == count);
        View cell = grid.getAdapter().getView(position, null, grid);
        assertEquals(title, text(cell, R.id.staffName));
        grid.performItemClick(cell, position, position);
        GalleryDescription pages = next(gallery, GalleryDescription.class);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        assertEquals(position, pager.getCurrentItem());
        assertEquals(count, pager.getAdapter().getCount());
        return pages;
    }

    /**
     * Moves the pager to a page, idles the looper so its fragment view is created, and reads a
     * TextView from it. instantiateItem returns the fragment already created for that position.
     */
    static String page(GalleryDescription pages, int position, int id) {
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return text(((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView(), id);
    }

    @Test
    public void galleryOfAModuleThumbnailsThenSwipeablePages() {
        SpaHome home = home(new Intent());
        home.findViewById(R.id.ic8).performClick();
        GalleryDescription pages = openImage(next(home, Gallery.class), 2, 1, "Classic Updo");
        assertEquals("Classic Updo", page(pages, 1, R.id.galTitle));
        assertEquals("A bridal updo by Ben.", page(pages, 1, R.id.galDesc));
        assertEquals("Sunlit Balayage", page(pages, 0, R.id.galTitle));
        // Returning to page 0 must lead the screen to request the first image from the backend.
        // The wait ends only once that path has been requested.
        Await.until("the image", () -> Backend.last("/uploads/gallery_balayage.png") != null);
    }

    @Test
    public void portfolioGalleryFromAListOfUrls() {
        // GalleryUrlActivity reads its images, names and descriptions from these static lists, so
        // they must be filled before the activity is built.
        GalleryUrlActivity.items = new ArrayList<>(Arrays.asList(
                "https://salonapi.example/uploads/gallery_updo.png,https://salonapi.example/uploads/gallery_balayage.png".split(",")));
        GalleryUrlActivity.itemNames = new ArrayList<>(Arrays.asList("", ""));
        GalleryUrlActivity.itemdesc = new ArrayList<>(Arrays.asList("", ""));
        Activity portfolio = Robolectric.buildActivity(GalleryUrlActivity.class).setup().get();
        // The portfolio activity finishes straight away after handing off to the Gallery screen
        // that follows.
        assertTrue(portfolio.isFinishing());
        // With empty names, the thumbnail at position 1 is titled "2", its one-based number.
        GalleryDescription pages = openImage(next(portfolio, Gallery.class), 2, 1, "2");
        ImageView second = (ImageView) ((Fragment) ((ViewPager) pages.findViewById(R.id.pager)).getAdapter()
                .instantiateItem(pages.findViewById(R.id.pager), 1)).getView().findViewById(R.id.imageView);
        image(second, 225);                               // fitted into 300 x 300
    }

    public static class Photos extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        static Uri add(String path) {
            paths.add(path);
            // The first path added gets index 0, so its Uri ends in /0. query later parses that
            // segment back into the list index.
            return Uri.parse("content://media/external/images/media/" + (paths.size() - 1));
        }

        /**
         * Answers any call by registering the path it is given and returning the new Uri under
         * EXTRA_STREAM.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, add(path));
            return scanned;
        }

        /**
         * Returns one row. The DATA column holds the file path for the Uri's index, and every
         * other requested column is 0. An index that was never added makes paths.get throw.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                row[i] = columns[i].equals(MediaStore.Images.Media.DATA) ? paths.get(Integer.parseInt(uri.getLastPathSegment())) : 0;
            c.addRow(row);
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a blank JPEG of the given width, always 30 pixels high, to the path. The width later
     * identifies the picture on screen.
     */
    static void photo(String path, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Adds one photo through the first row of the album. It clicks the slot, picks dialog item 0
     * for the camera or 1 for the gallery, writes the JPEG the source would have produced, and
     * delivers RESULT_OK for the Intent the album started.
     */
    static void addPhoto(ImageAlbum album, int slot, int source, int width) throws Exception {
        ListView list = (ListView) album.findViewById(R.id.imageAlbum_lv);
        list.getAdapter().getView(0, null, list).findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        Intent asked = started(album);
        Intent answer = new Intent();
        if (source == 0) {                                // the camera writes where the media store says
            photo(Photos.paths.get(Integer.parseInt(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())), width);
        } else {
            String picked = new File(album.getCacheDir(), "picked.jpg").getPath();
            photo(picked, width);
            // A gallery pick is answered with a Photos Uri, so the album can resolve the file path
            // through query.
            answer.setData(Photos.add(picked));
        }
        shadowOf(album).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    @Test
    public void beforeAndAfterAlbumAddRemoveCompareShareAndDelete() throws Exception {
        Robolectric.setupContentProvider(Photos.class, "media");
        SpaHome home = home(new Intent());
        home.findViewById(R.id.beforeafter).performClick();
        ImageAlbum album = next(home, ImageAlbum.class);
        // Opening the album shows a hint dialog first, and the alert helper expects that text.
        alert("Left column shows your before image");
        ListView list = (ListView) album.findViewById(R.id.imageAlbum_lv);

        addPhoto(album, R.id.before_iv, 0, 1280);         // a before photo from the camera, fitted to the screen, then removed
        File saved = new File(album.getFilesDir(), "album").listFiles()[0];
        // A 1280-pixel photo is saved scaled to the display width. Only one file exists at this
        // point, so index 0 is that photo.
        assertEquals(album.getWindowManager().getDefaultDisplay().getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        View editing = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, editing.findViewById(R.id.before_ib).getVisibility());
        editing.findViewById(R.id.before_ib).performClick();
        // After removal, a freshly bound first row hides the remove button again.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.before_ib).getVisibility());

        addPhoto(album, R.id.before_iv, 0, 40);           // a pair: before from the camera, after from the gallery
        addPhoto(album, R.id.after_iv, 1, 50);
        assertEquals(2, list.getAdapter().getCount());
        File[] files = new File(album.getFilesDir(), "album").listFiles();
        // Only the pair's two files remain, which shows that removing the first before photo also
        // deleted its saved file.
        assertEquals(2, files.length);

        // The completed pair now sits at position 1, after the first row that is used for adding.
        list.getAdapter().getView(1, null, list).findViewById(R.id.after_iv).performClick();
        ImageMatch match = next(album, ImageMatch.class);
        image((ImageView) match.findViewById(R.id.before_image), 40);
        image((ImageView) match.findViewById(R.id.after_image), 50);
        match.findViewById(R.id.share).performClick();
        Intent send = shadowOf(match).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        list.getAdapter().getView(1, null, list).findViewById(R.id.before_iv).performLongClick();
        press(alert("Are you sure you want to remove this image?"));
        assertEquals(1, list.getAdapter().getCount());
        // Removing the pair deletes both of its saved files.
        for (File f : files) assertFalse(f.exists());
    }
}
