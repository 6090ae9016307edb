/*
 * Robolectric tests drive the app's login screens against the in-process backend: email login,
 * wrong credentials, a lost server, social sign-in on both login screen styles, linking an unknown
 * social id, forgotten passwords, account creation and the screen each login opens. Screens are
 * reached through the My Account tile via MyAccountTest.myAccountTile. Results are checked through
 * saved preferences read with pref, and through the requests and seed data the backend records.
 * Globals.LOGIN_SCREEN_TYPE and Globals.LOGIN_TYPE are static switches that pick the login screen
 * and the screen opened after login, so each test sets them before the tap that reads them.
 */
package com.fenvarix.salonessence.integration;

import static backend.Screens.*;
import static com.fenvarix.salonessence.integration.MyAccountTest.myAccountTile;
import static com.fenvarix.salonessence.integration.MyAccountTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.LoginActivity;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.bookonline.BookOnline;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.products.GuestDetails;
import com.fenvarix.salonessence.refer.ReferMain2;
import com.fenvarix.salonessence.webview.WebviewLoad;
import com.google.android.gms.common.api.SignInActivity;
import com.sun.net.httpserver.HttpServer;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Path of the login request; tests read the parameters of its last call with Backend.last to
     * see which social id was sent.
     */
    static final String LOGIN = "/wsintegration/userlogin/101";

    /**
     * Started before every test; the server-failure test stops the servers and restarts the
     * backend itself.
     */
    @Before
    public void start() throws Exception {
        Backend.start();
    }

    /**
     * LOGIN_SCREEN_TYPE is static and outlives a test, and customLogin and the social sign-in loop
     * leave it at 2, so it goes back to 1, the value under which the tile opens BookLogin.
     */
    @After
    public void bookLoginAgain() {
        Globals.LOGIN_SCREEN_TYPE = 1;
    }

    /**
     * Order matters: the type must be 2 before the tile is tapped, because the tile picks the
     * login class from it; under type 1 the same tap yields BookLogin.
     */
    static CustomLogin customLogin() {
        Globals.LOGIN_SCREEN_TYPE = 2;
        return myAccountTile(CustomLogin.class);
    }

    /**
     * Opens BookLogin from the tile and fills both fields without submitting, so each test decides
     * when to tap and can change other state first.
     */
    static BookLogin bookLogin(String email, String password) {
        BookLogin login = myAccountTile(BookLogin.class);
        type(login, R.id.emailEt, email);
        type(login, R.id.passwordEt, password);
        return login;
    }

    @Test
    public void emailLoginFromTheMyAccountTileOpensMyAccountAndIsRemembered() {
        BookLogin login = bookLogin("ann@example.com", "rose7");
        click(login, R.id.register);
        // A successful login opens ConfirmAppts, saves the seeded slc_id and client_id, and
        // finishes the login screen.
        started(login, ConfirmAppts.class);
        assertEquals("SLC-7", pref("slc_id"));
        assertEquals("501", pref("client_id"));
        assertTrue(login.isFinishing());

        // Reopening BookLogin directly shows that the email from the last login was kept.
        BookLogin again = open(BookLogin.class);
        assertEquals("ann@example.com", text(again, R.id.emailEt));
        assertEquals("", text(again, R.id.passwordEt)); // the password is not kept
    }

    @Test
    public void aWrongPasswordOffersToRegister() {
        BookLogin login = bookLogin("ann@example.com", "tulip");
        click(login, R.id.register);
        // Pressing the credentials alert is what starts MillRegister, and a failed login saves no
        // slc_id.
        press(alert("We are unable to find your credentials, please register"));
        started(login, MillRegister.class);
        assertEquals("", pref("slc_id"));
        // The screen stays usable afterwards: a malformed address is rejected by the form before
        // any login.
        type(login, R.id.emailEt, "ann@");
        click(login, R.id.register);
        alert("Please enter valid email address");
    }

    @Test
    public void withNoServerTheLoginSaysItCannotConnect() throws Exception {
        BookLogin login = bookLogin("ann@example.com", "rose7");
        // The backend's HttpServer instances are kept in the system property backend.servers;
        // removing it and stopping each server with no delay makes the next request fail to
        // connect.
        Object[] servers = (Object[]) System.getProperties().remove("backend.servers");
        for (Object server : servers) ((HttpServer) server).stop(0);
        try {
            click(login, R.id.register);
            alert("Cannot connect to the server. Please try again later.");
        } finally {
            // Runs even if the alert check fails: the private static seed field is nulled by
            // reflection before Backend.start(), so later tests get a running backend after these
            // servers were stopped and their property removed.
            Field seed = Backend.class.getDeclaredField("seed");
            seed.setAccessible(true);
            seed.set(null, null);
            Backend.start();
        }
    }

    @Test
    public void facebookGoogleAndTwitterLogInOnBothLoginScreens() {
        // Screen 1 expects BookLogin and screen 2 CustomLogin; the loop ends with the type at 2,
        // which the After method resets.
        for (int screen = 1; screen <= 2; screen++) {
            Globals.LOGIN_SCREEN_TYPE = screen;
            Class<? extends Activity> type = screen == 1 ? BookLogin.class : CustomLogin.class;

            // Facebook: the sign-in screen answers the Facebook id that the user gave
            Globals.savePreferences(ctx(), "slc_id", "");
            // slc_id is emptied just before each sign-in so the tile opens the login screen, not
            // the ConfirmAppts it opens for a saved login.
            Activity login = myAccountTile(type);
            click(login, R.id.fb_sign_in);
            Intent facebook = started(login, LoginActivity.class);
            // Hands the started sign-in activity a result as if the user had signed in with this
            // id; the login request then carries it as login_fb.
            shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra(LoginActivity.EXTRA_USER_ID, "fb-1002"));
            started(login, ConfirmAppts.class);
            assertEquals("fb-1002", Backend.last(LOGIN).param("login_fb"));
            assertEquals("SLC-8", pref("slc_id"));

            // Google: no account on the device yet, so the sign-in screen asks for one
            Globals.savePreferences(ctx(), "slc_id", "");
            SignInActivity.signIn(ctx(), null);
            Activity googleLogin = myAccountTile(type);
            click(googleLogin, R.id.google);
            Intent google = started(googleLogin, SignInActivity.class);
            // The account is given only after the tap has started SignInActivity and before its
            // result, which has no intent, is delivered; the login request still sends this email
            // as login_google.
            SignInActivity.signIn(ctx(), "ben.ortiz@gmail.example");
            shadowOf(googleLogin).receiveResult(google, Activity.RESULT_OK, null);
            started(googleLogin, ConfirmAppts.class);
            assertEquals("ben.ortiz@gmail.example", Backend.last(LOGIN).param("login_google"));

            // Twitter: the user authorizes the app for their account
            Globals.savePreferences(ctx(), "slc_id", "");
            Activity twitterLogin = myAccountTile(type);
            click(twitterLogin, R.id.twitter);
            ((EditText) shadowOf(latestAlert()).getView()).setText("benortiz");
            // Confirms the dialog whose EditText was just set to the handle; the login request
            // sends it as login_twitter.
            press(latestAlert());
            started(twitterLogin, ConfirmAppts.class);
            assertEquals("benortiz", Backend.last(LOGIN).param("login_twitter"));
        }
    }

    @Test
    public void customLoginsEmailLoginIsKeptForItsQuickLogin() {
        CustomLogin chooser = customLogin();
        // On CustomLogin the register button opens the separate Login screen instead of logging in
        // itself.
        click(chooser, R.id.register);
        Login login = next(chooser, Login.class);
        type(login, R.id.emailEt, "ann@example.com");
        type(login, R.id.passwordEt, "rose7");
        click(login, R.id.register);
        started(login, ConfirmAppts.class);
        // A successful email login stores its address as integrationMail.
        assertEquals("ann@example.com", pref("integrationMail"));

        Globals.savePreferences(ctx(), "slc_id", "");
        CustomLogin again = customLogin();
        // With slc_id cleared, the chooser's email button reopens Login with the kept email filled
        // in.
        click(again, R.id.email);
        Login quick = next(again, Login.class); // the password is not kept, so it is asked for
        assertEquals("ann@example.com", text(quick, R.id.emailEt));
        assertEquals("", text(quick, R.id.passwordEt));
    }

    @Test
    public void anUnknownSocialIdIsLinkedToTheSalonRecordThenLogsIn() {
        CustomLogin chooser = customLogin();
        click(chooser, R.id.twitter);
        ((EditText) shadowOf(latestAlert()).getView()).setText("annlee");
        press(latestAlert());
        // The handle matches no client, so the credentials alert appears; pressing it starts
        // Registration for a result, and the test opens that screen from the started intent.
        press(alert("We are unable to find your credentials, please register"));
        Intent linking = started(chooser, Registration.class);
        Registration link = open(Registration.class, linking);

        // Terms and privacy open WebviewLoad with the URLs kept in Globals.
        click(link, R.id.terms);
        assertEquals(Globals.INTEGRATION_REG_TERMS, started(link, WebviewLoad.class).getStringExtra("url"));
        click(link, R.id.privacy);
        assertEquals(Globals.INTEGRATION_REG_PRIVACY, started(link, WebviewLoad.class).getStringExtra("url"));

        type(link, R.id.email, "ann@example.com");
        // The password field here takes the ZIP code or phone on file, as the mismatch alert says:
        // a value not matching the seeded record is refused, the matching one links the handle.
        type(link, R.id.password, "99999");
        click(link, R.id.register);
        alert("Sorry, the ZIP code/phone number doesn't match with your email ID. Please try again");
        type(link, R.id.password, "62701");
        click(link, R.id.register);
        press(alert("You're registered successfully. Please login to continue"));
        // Registration ends with RESULT_OK; its result intent, handed back to the chooser,
        // completes the login for the linked record.
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());

        shadowOf(chooser).receiveResult(linking, Activity.RESULT_OK, shadowOf(link).getResultIntent());
        started(chooser, ConfirmAppts.class);
        assertEquals("SLC-7", pref("slc_id"));
    }

    @Test
    public void forgotPasswordIsRequestedForAKnownEmail() {
        // The form holds an address with no account, and the password stays empty since only the
        // forgot link is used.
        BookLogin login = bookLogin("nobody@example.com", "");
        click(login, R.id.forgot_text);
        // Confirming the dialog unchanged gives the no-account alert; the second try types a known
        // address into the dialog.
        press(latestAlert());
        alert("There is no account with this email address.");
        click(login, R.id.forgot_text);
        ((EditText) shadowOf(latestAlert()).getView()).setText("ben@example.com");
        press(latestAlert());
        alert("Please check your mail for password");
        // The request is recorded in the seed's password_requests, checked by a match on its JSON
        // text.
        assertTrue(Backend.seed().path("accounts").path("password_requests").toString().contains("\"email\":\"ben@example.com\""));
    }

    @Test
    public void createAccountChecksTheFormThenOpensTheScreenThatAskedForLogin() {
        BookLogin login = myAccountTile(BookLogin.class);
        // Set after the login screen is open but before the form starts; type 3 sends the finished
        // registration to BookOnline.
        Globals.LOGIN_TYPE = 3; // as Book Online's login asks
        click(login, R.id.newuser_text);
        MillRegister form = next(login, MillRegister.class);
        type(form, R.id.first_name, "Cara");
        type(form, R.id.last_name, "Diaz");
        type(form, R.id.email, "cara@example.com");
        type(form, R.id.mobile, "5552223333");
        type(form, R.id.password, "sun1");
        type(form, R.id.confirm_password, "sun2");
        click(form, R.id.female);

        // The birthday picker's max date lies 18 years back, so its year is the current year minus
        // 18.
        click(form, R.id.birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(picker.getDatePicker().getMaxDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, latest.get(Calendar.YEAR));
        // DatePicker months count from zero, so month 2 is March and the field reads 03/04/1990.
        picker.updateDate(1990, 2, 4);
        press(picker);
        assertEquals("03/04/1990", text(form, R.id.birthday));

        click(form, R.id.register);
        // Checks come in order: mismatched passwords first, then a missing reminder, and only with
        // both fixed is the account created.
        alert("Passwords must match");
        type(form, R.id.confirm_password, "sun1");
        click(form, R.id.register);
        alert("Please select atleast one reminder");
        click(form, R.id.email_me);
        click(form, R.id.register);
        started(form, BookOnline.class);
        // The new account's slc_id is SLC- followed by its client_id, the same pattern as the
        // seeded clients.
        assertEquals(pref("slc_id"), "SLC-" + pref("client_id"));

        // A second form copies the password pair and birthday from the first, picks gender and
        // reminder again, and registering gets the duplicate-email alert.
        MillRegister twice = open(MillRegister.class);
        for (int id : new int[]{R.id.password, R.id.confirm_password, R.id.birthday})
            type(twice, id, text(form, id));
        click(twice, R.id.female);
        click(twice, R.id.email_me);
        click(twice, R.id.register);
        alert("An account with this email already exists. Please log in.");
    }

    @Test
    public void afterLoginTheScreenThatAskedForItOpens() {
        // My Account, Refer a friend, Book online and the shop's shipping details ask for the login so
        Class<?>[] screens = {ConfirmAppts.class, ReferMain2.class, BookOnline.class, GuestDetails.class};
        // The home screen is opened once; each login screen in the loop is opened directly, not
        // through the tile.
        home(new Intent());
        // LOGIN_TYPE picks the destination by position: type n expects screens[n - 1], so type 3
        // opens BookOnline as in the create-account test.
        for (int type = 1; type <= 4; type++) {
            Globals.LOGIN_TYPE = type;
            BookLogin login = open(BookLogin.class);
            type(login, R.id.emailEt, "ann@example.com");
            type(login, R.id.passwordEt, "rose7");
            click(login, R.id.register);
            started(login, screens[type - 1]);
        }
    }
}
