/*
 * Drives the referral and review screens end to end under Robolectric, against the test backend
 * whose seed data the assertions read back. The classic referral flow shares a link, decodes it,
 * has a friend post through it over HTTP to get a voucher, then scans that voucher as a QR preview
 * frame and follows it into rewards and the friend list. The logged-in flow does the same through
 * five share channels. The review tests list reviews, write one, then update it, checking that the
 * review id and the seeded review count stay the same. The refusal tests check the alert each bad
 * input raises.
 */
package com.fenvarix.salonessence;

import static backend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.refer.MyReferrals;
import com.fenvarix.salonessence.refer.MyRewards;
import com.fenvarix.salonessence.refer.ReferAdd;
import com.fenvarix.salonessence.refer.ReferFriend;
import com.fenvarix.salonessence.refer.ReferMain;
import com.fenvarix.salonessence.refer.ReferMain2;
import com.fenvarix.salonessence.refer.ReferMy;
import com.fenvarix.salonessence.refer.ReferMyDetails;
import com.fenvarix.salonessence.refer.ReferedFriendList;
import com.fenvarix.salonessence.refer.RewardInfo;
import com.fenvarix.salonessence.reviews.ReviewDetail;
import com.fenvarix.salonessence.reviews.ReviewsList;
import com.fenvarix.salonessence.webview.WebviewLoad;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import backend.Await;
import backend.Backend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReferAndReviewsTest {
    /**
     * The application context, used for preferences, the clipboard and system services.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Started before every test, since each test reads the backend's seed or posts to it.
        Backend.start();
    }

    @After
    public void integrationOn() {
        // The first classic test turns this static flag off; being static, it would otherwise stay
        // 0 for every later test in the same JVM.
        Globals.IS_INTEGRATION_ENABLED = 1;
    }

    /**
     * Takes the last path segment of the link (everything after the final '/'), URL-decodes it,
     * then Base64-decodes it three times in a row, reading the bytes as UTF-8 each time. A layer
     * that is not valid Base64 makes the decoder throw IllegalArgumentException, which fails the
     * test.
     */
    static String decode(String link) throws Exception {
        String code = URLDecoder.decode(link.substring(link.lastIndexOf('/') + 1), "UTF-8");
        for (int i = 0; i < 3; i++) code = new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8);
        return code;
    }

    /**
     * Posts a form to the referral link as the friend would, and returns the voucher word the
     * reply page shows in bold after "voucher code is". setDoOutput makes the request a POST. The
     * name is URL-encoded but the email is sent as given. If the page lacks that phrase,
     * replaceFirst finds no match and the whole page is returned, so the caller's later
     * comparisons fail.
     */
    static String friendComesThrough(String link, String name, String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + email).getBytes());
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // (?s) lets . cross line breaks, so the pattern spans the whole page and only the captured
        // word replaces it.
        return page.replaceFirst("(?s).*voucher code is <b>(\\w+)</b>.*", "$1");
    }

    @Test
    public void classicReferralLinkVoucherScannedRewardsAndFriendList() throws Exception {
        // With integration off, a type 11 push must lead to the classic ReferMain.
        Globals.IS_INTEGRATION_ENABLED = 0;
        ReferMain main = next(home(new Intent().putExtra("type", "11")), ReferMain.class);

        main.findViewById(R.id.refer_friend).performClick();
        ReferFriend friend = next(main, ReferFriend.class);
        type(friend, R.id.et_nickname, "Kim Vale");
        type(friend, R.id.et_email_address, "kim@example.com");
        friend.findViewById(R.id.share).performClick();
        String text = started(friend).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the link on its own last line, so everything after the final
        // newline is the link.
        String link = text.substring(text.lastIndexOf('\n') + 1);
        assertTrue(link.startsWith(Globals.URL_REFERAL_LINK));
        // Kim's referrer id is looked up in the seed; kim stays 0 if no seeded referrer has that
        // email, and the link must decode to the salon id, a dash and that id.
        int kim = 0;
        for (JsonNode r : Backend.seed().path("refer").path("referrers"))
            if (r.path("email").asText().equals("kim@example.com")) kim = r.path("id").asInt();
        assertEquals(Globals.SALON_ID + "-" + kim, decode(link));
        friend.findViewById(R.id.copyLink).performClick();
        alert("copied to the clipboard");
        // Copy-link must put exactly the shared link on the clipboard.
        assertEquals(link, ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // the friend comes through the link and gets a voucher, which is added here by scanning its QR code
        String voucher = friendComesThrough(link, "Rae Moss", "rae@example.com");
        main.findViewById(R.id.refer_add).performClick();
        ReferAdd add = next(main, ReferAdd.class);
        add.findViewById(R.id.scan).performClick();
        Intent scan = started(add);
        // The scanner is built from the very intent ReferAdd started, so its result can be handed
        // back as the answer to that request.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters size = camera.getParameters();
        // The preview size matches the 240x240 QR matrix and frame built below.
        size.setPreviewSize(240, 240);
        camera.setParameters(size);
        BitMatrix qr = new QRCodeWriter().encode(voucher, BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 frame holds width*height luminance bytes plus half as many chroma bytes:
        // 240*240*3/2 = 86400. Only the luminance plane is filled; the chroma bytes stay 0.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        // The luminance is row-major: byte i is pixel (i % 240, i / 240), e.g. i = 481 is x 1, y
        // 2. Dark modules become 0 and light ones 255.
        for (int i = 0; i < 240 * 240; i++) frame[i] = (byte) (qr.get(i % 240, i / 240) ? 0 : 255);
        scanner.onPreviewFrame(frame, camera);
        // The scanner's result code and intent go back to ReferAdd as the answer to the scan
        // request; the next line checks that this fills the voucher field.
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(voucher, text(add, R.id.editText1));
        add.findViewById(R.id.button1).performClick();
        alert("successfully added");
        // The added voucher is kept in the REFER_VOUCHERS preference.
        assertEquals(voucher, Globals.loadPreferences(ctx, "REFER_VOUCHERS"));

        main.findViewById(R.id.refer_rewards).performClick();
        ReferMy my = next(main, ReferMy.class);
        View reward = row(my, R.id.lv_reviews, 0);
        assertEquals("$10 off your first visit", text(reward, R.id.value));
        reward.findViewById(R.id.moreInfo).performClick();
        assertEquals("Code: " + voucher, text(next(my, ReferMyDetails.class), R.id.voucher));

        // Kim's email is saved as the review email first; the friend-list row must be Rae's, the
        // friend created through the link above.
        Globals.savePreferences(ctx, "reviewEmail", "kim@example.com");
        main.findViewById(R.id.refer_friendlist).performClick();
        String shown = text(row(next(main, ReferedFriendList.class), R.id.referedlist, 0), R.id.refered_itemname);
        // Passing shown as the message prints the real row text if the check fails.
        assertTrue(shown, shown.contains("Name : Rae Moss\nEmail : rae@example.com\nRedeemed status: No"));
    }

    @Test
    public void theScannerTakesTheCameraAgainWhenItResumes() {
        ActivityController<ScannerActivity> scan = Robolectric.buildActivity(ScannerActivity.class).setup();
        // The surface is created by hand from the first child of the content view, so that the
        // scanner starts its camera.
        scan.get().surfaceCreated(((SurfaceView) ((ViewGroup) scan.get().findViewById(android.R.id.content)).getChildAt(0)).getHolder());
        scan.pause().resume();                           // e.g. a dialog covered it; its preview stayed
        // The private camera field is read by reflection; after the resume it must hold a camera
        // that is previewing again.
        Camera camera = ReflectionHelpers.getField(scan.get(), "camera");
        assertTrue(camera != null && shadowOf(camera).isPreviewing());
    }

    @Test
    public void classicReferralRefusals() {
        // Each screen here is built directly, with no intent.
        ReferFriend friend = Robolectric.buildActivity(ReferFriend.class).setup().get();
        // A one-letter name is refused with the name alert before anything is shared.
        type(friend, R.id.et_nickname, "K");
        friend.findViewById(R.id.share).performClick();
        alert("Please enter your name");

        ReferAdd add = Robolectric.buildActivity(ReferAdd.class).setup().get();
        // The same code is first refused as invalid or redeemed; once stored in REFER_VOUCHERS, it
        // is refused as already added.
        type(add, R.id.editText1, "RF7001");
        add.findViewById(R.id.button1).performClick();
        alert("invalid or has been redeemed");
        Globals.savePreferences(ctx, "REFER_VOUCHERS", "RF7001");
        add.findViewById(R.id.button1).performClick();
        alert("already been added");

        // An empty voucher list makes ReferMy show its no-rewards alert, and pressing that alert
        // finishes the screen.
        Globals.savePreferences(ctx, "REFER_VOUCHERS", "");
        ReferMy my = Robolectric.buildActivity(ReferMy.class).setup().get();
        press(alert("No rewards available"));
        assertTrue(my.isFinishing());

        ReferMain main = Robolectric.buildActivity(ReferMain.class).setup().get();
        main.findViewById(R.id.refer_friendlist).performClick();
        // The friend list asks for an email in a dialog whose view is an EditText; an address with
        // no referrals gets an alert that names it.
        AlertDialog ask = alert("Please enter your email address");
        ((EditText) shadowOf(ask).getView()).setText("nobody@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("No referrals were found for nobody@example.com");
    }

    @Test
    public void loggedInReferralSharesRewardsAndReferrals() throws Exception {
        SpaHome home = home(new Intent());
        // Without a saved login, the referral tile opens BookLogin and sets LOGIN_TYPE to 2.
        home.findViewById(R.id.ic7).performClick();
        assertEquals(BookLogin.class.getName(), started(home).getComponent().getClassName());
        assertEquals(2, Globals.LOGIN_TYPE);

        // With slc_id and client_id saved, the same tile opens ReferMain2 instead.
        Globals.savePreferences(ctx, "slc_id", "5001");
        Globals.savePreferences(ctx, "client_id", "9001");
        home.findViewById(R.id.ic7).performClick();
        ReferMain2 refer = next(home, ReferMain2.class);
        // The test waits until the total shows 1 before it reads the other fields.
        Await.until("the referral page", () -> text(refer, R.id.totalReferrals).equals("1"));
        assertEquals("Give $10, get $10", text(refer, R.id.reftitle));
        assertEquals("$10", text(refer, R.id.totalAmount));

        // Each of ref1 to ref5 shares through a different channel, and each channel puts the link
        // in a different place in the intent.
        int[] buttons = {R.id.ref1, R.id.ref2, R.id.ref3, R.id.ref4, R.id.ref5};
        String[] links = new String[5];
        for (int i = 0; i < 5; i++) {
            refer.findViewById(buttons[i]).performClick();
            Intent share = started(refer);
            // Index 0 is a chooser wrapping the text in EXTRA_INTENT, 1 an SMS body, 2 the
            // intent's data itself, 3 the text query parameter of the data, and 4 plain
            // EXTRA_TEXT.
            String text = i == 0 ? share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                    : i == 1 ? share.getStringExtra("sms_body") : i == 2 ? share.getDataString()
                    : i == 3 ? share.getData().getQueryParameter("text") : share.getStringExtra(Intent.EXTRA_TEXT);
            // Keeps the first link of the referral host, up to the next whitespace, and drops the
            // words around it.
            links[i] = text.replaceFirst("(?s).*?(https://saloncloudsplus\\.com/\\S+).*", "$1");
            // Every channel's link decodes to the same prefix, ending in its own letter from
            // "msfto": i = 0 gives m, i = 4 gives o.
            assertEquals(Globals.SALON_ID + "-7-" + "msfto".charAt(i), decode(links[i]));
        }
        // Joe comes through the second channel's link, which makes him a referral of this client.
        friendComesThrough(links[1], "Joe Lin", "joe@example.com");

        refer.findViewById(R.id.moreinfo).performClick();
        WebviewLoad info = next(refer, WebviewLoad.class);
        // More info opens the referral info page in the in-app web view.
        assertEquals(Globals.URL_REFERRAL_INFO, shadowOf((android.webkit.WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
        refer.findViewById(R.id.terms).performClick();
        // The terms show as an alert, not as a page.
        alert("One voucher per new client");

        refer.findViewById(R.id.referralrewards).performClick();
        MyRewards rewards = next(refer, MyRewards.class);
        // Row 1 is checked for its voucher code, and row 0 for its details screen.
        View reward = row(rewards, R.id.referralsList, 1);
        assertEquals("RW7002", text(reward, R.id.voucher));
        row(rewards, R.id.referralsList, 0).findViewById(R.id.more).performClick();
        String details = text(next(rewards, RewardInfo.class), R.id.desc);
        assertTrue(details, details.contains("(Lee Park)\n\nReward Added Date: Mar 02, 2024\n\nReward Expire Date: May 31, 2024"));

        refer.findViewById(R.id.referralsusent).performClick();
        MyReferrals referrals = next(refer, MyReferrals.class);
        // Lee has already redeemed, so Lee's row has no remind button. Joe's reminder shares text
        // that begins with the fifth channel's link.
        View lee = row(referrals, R.id.referralsList, 0), joe = row(referrals, R.id.referralsList, 1);
        assertEquals("Redeemed: Yes", text(lee, R.id.isredeemed));
        assertEquals(View.GONE, lee.findViewById(R.id.remind).getVisibility());
        assertEquals("Joe Lin", text(joe, R.id.name));
        joe.findViewById(R.id.remind).performClick();
        assertTrue(started(referrals).getStringExtra(Intent.EXTRA_TEXT).startsWith(links[4]));
    }

    @Test
    public void loggedInReferralOfAnUnknownClientGoesBack() {
        // An slc_id the backend does not know makes ReferMain2 alert, and the screen finishes once
        // the alert is pressed.
        Globals.savePreferences(ctx, "slc_id", "no-such-client");
        ReferMain2 refer = Robolectric.buildActivity(ReferMain2.class).setup().get();
        press(alert("Please log in to refer your friends"));
        assertTrue(refer.isFinishing());
    }

    /**
     * Returns the drawable resource id the star's ImageView was created from, e.g.
     * R.drawable.starfull, so a rating is read one star at a time.
     */
    static int star(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reviewsListedWithStarsLinksAndAReviewWrittenThenEdited() {
        SpaHome home = home(new Intent());
        home.findViewById(R.id.ic11).performClick();
        ReviewsList list = next(home, ReviewsList.class);
        // Rows come newest first: the newest has a full fifth star; the older one has four full
        // stars and an empty fifth.
        View newest = row(list, R.id.lv_reviews, 0), older = row(list, R.id.lv_reviews, 1);
        assertEquals("Best facial", text(newest, R.id.tv_comment));
        assertEquals("By Mia on 04/20/2024", text(newest, R.id.tv_date));
        assertEquals(R.drawable.starfull, star(newest, R.id.rate5));
        assertEquals(R.drawable.starempty, star(older, R.id.rate5));
        assertEquals(R.drawable.starfull, star(older, R.id.rate4));

        list.findViewById(R.id.googleReviews).performClick();
        // Google reviews open the salon's URL directly.
        assertEquals(Uri.parse(Globals.SALON_GOOGLEPLUS_URL), started(list).getData());
        list.findViewById(R.id.yelpReviews).performClick();
        // Yelp first offers a list; its second item is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("https://www.yelp.com/biz/salon-essence", started(list).getDataString());

        list.findViewById(R.id.submitReview).performClick();
        ReviewDetail write = next(list, ReviewDetail.class);
        // A non-ASCII name checks that it comes back unchanged in the form and the list.
        type(write, R.id.et_nickname, "Björn Ekström");
        type(write, R.id.et_email_address, "noa@example.com");
        type(write, R.id.et_review_desc, "Quick and neat.");
        write.findViewById(R.id.txtSub).performClick();
        // With every other field filled, a missing title is refused with the title alert.
        alert("Please enter the review title");
        type(write, R.id.et_review_title, "Good cut");
        write.findViewById(R.id.rate3).performClick();
        write.findViewById(R.id.txtSub).performClick();
        press(alert("Your review has been sent"));
        assertTrue(write.isFinishing());
        // The new review's id and the seeded review count are kept, to prove below that the edit
        // changes neither.
        String id = Globals.loadPreferences(ctx, "reviewId");
        int count = Backend.seed().path("refer").path("reviews").size();

        // a push of type 1 opens the review again: the same review is updated
        ReviewDetail again = next(home(new Intent().putExtra("type", "1")), ReviewDetail.class);
        // The form comes back filled with the earlier name.
        assertEquals("Björn Ekström", text(again, R.id.et_nickname));
        type(again, R.id.et_review_title, "Great cut");
        type(again, R.id.et_review_desc, "Quick, neat and it lasted.");
        again.findViewById(R.id.rate4).performClick();
        again.findViewById(R.id.txtSub).performClick();
        alert("Your review has been sent");
        // The same id and an unchanged count mean the review was updated in place, not added
        // again.
        assertEquals(id, Globals.loadPreferences(ctx, "reviewId"));
        assertEquals(count, Backend.seed().path("refer").path("reviews").size());

        // A freshly built list shows the edited review first, with the new title, the writer's
        // name and a rating of 4.
        View mine = row(Robolectric.buildActivity(ReviewsList.class).setup().get(), R.id.lv_reviews, 0);
        assertEquals("Great cut", text(mine, R.id.tv_comment));
        assertTrue(text(mine, R.id.tv_date).startsWith("By Björn Ekström on "));
        assertEquals(R.drawable.starfull, star(mine, R.id.rate4));
        assertEquals(R.drawable.starempty, star(mine, R.id.rate5));

        again.findViewById(R.id.txtTerms).performClick();
        // The terms link starts a screen with the terms URL in its url extra.
        assertEquals(Globals.URL_REVIEWS_TNC, started(again).getStringExtra("url"));
    }

    @Test
    public void reviewRefusals() {
        ReviewDetail write = Robolectric.buildActivity(ReviewDetail.class).setup().get();
        type(write, R.id.et_nickname, "Noa");
        type(write, R.id.et_email_address, "noa@");
        type(write, R.id.et_review_title, "Good cut");
        type(write, R.id.et_review_desc, "Quick and neat.");
        write.findViewById(R.id.txtSub).performClick();
        // An email with nothing after the @ is refused even though every other field is filled.
        alert("Please enter valid email address");

        // an update of a review that the salon does not have is refused
        Globals.savePreferences(ctx, "reviewId", "999");
        type(write, R.id.et_email_address, "noa@example.com");
        // With a valid email, the submit now reaches the update of the unknown review id and gets
        // the generic error.
        write.findViewById(R.id.txtSub).performClick();
        alert("Error occured. Please try again later.");
    }
}
