package com.fenvarix.salonessence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.Keys;
import com.fenvarix.salonessence.lottery.ScratchOff;
import com.fenvarix.salonessence.loyalty.LoyaltyRegister;
import com.fenvarix.salonessence.modules.Menu;
import com.fenvarix.salonessence.modules.Specials;
import com.fenvarix.salonessence.webview.WebviewLoad;
import com.google.android.gcm.GCMRegistrar;

import backend.Await;
import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpaHomeTest {
    Context ctx = RuntimeEnvironment.getApplication();
    JsonNode salon;

    @Before
    public void start() throws Exception {
        Backend.start();
        salon = Backend.seed().path("salon").path("" + Globals.SALON_ID).path("data");
    }

    SpaHome launch(Intent intent) {
        SpaHome home = Robolectric.buildActivity(SpaHome.class, intent).setup().get();
        Await.until("the home screen and the salon's data", () -> home.findViewById(R.id.ic1) != null
                && Globals.getSalonHours(ctx).length() > 0);
        return home;
    }

    @Test
    public void launchShowsTheHomeScreenWithTheSalonsDataAndRegistersThePushToken() {
        launch(new Intent(ctx, SpaHome.class));
        assertEquals(salon.get("config_phone").asText(), SpaHome.phonenumber);
        assertEquals(salon.get("config_hours").asText(), Globals.getSalonHours(ctx));
        assertEquals(2, Globals.menu.size());
        assertEquals("Spa Services", Globals.menu.get(1).getModule_name());
        assertEquals(3, Globals.socialmodels.size());
        assertEquals(salon.get("appointment_booking_types").asText(), Globals.getBookingTypes(ctx));

        // the first launch registered with GCM; the next one hands the id to the salon, with the device's id
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String token = GCMRegistrar.getRegistrationId(ctx);
        assertTrue(token.length() > 0);
        launch(new Intent(ctx, SpaHome.class));
        Await.until("the device's registration", () -> Backend.seed().path("salon").path("" + Globals.SALON_ID)
                .path("devices").toString().contains("{\"uniqueAddress\":\"a1b2c3d4e5f60718\",\"token\":\"" + token));
    }

    @Test
    public void homeGridAndFooterOpenTheirScreens() {
        SpaHome home = launch(new Intent(ctx, SpaHome.class));
        int[] buttons = {R.id.messages, R.id.ic4, R.id.ic10, R.id.ic12, R.id.ic2, R.id.imageButton2, R.id.imageButton3};
        Class<?>[] screens = {Messages.class, Specials.class, LoyaltyRegister.class, ScratchOff.class, Staff2List.class,
                Hours.class, DirectionsHome.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            if (screens[i] == Hours.class)
                assertEquals(salon.get("config_hours").asText(), ((TextView) screen.findViewById(R.id.hours_text)).getText().toString());
            if (screens[i] == DirectionsHome.class)
                assertEquals("google.navigation:q=" + salon.get("salon_latitude").asText() + "," + salon.get("salon_longitude").asText(),
                        shadowOf(screen).getNextStartedActivity().getDataString());
        }

        // the social links: a choice of the salon's pages, each opened in the app
        home.findViewById(R.id.imageButton1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(salon.path("social_media").get("Website").asText(), page.getStringExtra("url"));
        assertNotNull(Robolectric.buildActivity(WebviewLoad.class, page).setup().get().findViewById(R.id.webview));

        // two menus: the home grid asks which; the menu is browsed, not picked
        home.findViewById(R.id.ic5).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals("Spa Services", menu.getStringExtra("title"));
        assertNotNull(Robolectric.buildActivity(Menu.class, menu).setup().get().findViewById(R.id.menu_list));
    }

    @Test
    public void theBookingChooserOffersTheSalonsBookingTypes() {
        SpaHome home = launch(new Intent(ctx, SpaHome.class));
        home.findViewById(R.id.ic1).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, chooser.getItems().length);
        chooser.clickOnItem(1);
        assertEquals(Reservation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a single type opens directly; book online without a login goes to the login
        Globals.savePreferences(ctx, "booking_types", Keys.BOOK_ONLINE);
        Globals.appts(home, home, ctx, true, "", "", "");
        assertEquals(3, Globals.LOGIN_TYPE);
        assertEquals("com.fenvarix.salonessence.integration.BookLogin",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushTypeTwoOpensTheSpecialsOfTheSalonsSpecialsModule() {
        SpaHome home = launch(new Intent(ctx, SpaHome.class).putExtra("type", "2"));
        Intent pushed = shadowOf(home).getNextStartedActivity();
        assertEquals(Specials.class.getName(), pushed.getComponent().getClassName());
        Activity specials = Robolectric.buildActivity(Specials.class, pushed).setup().get();
        assertEquals(Globals.specials.get(0).getModule_name(), specials.getTitle().toString());
        assertNotNull((ListView) specials.findViewById(R.id.listView1));
    }
}
