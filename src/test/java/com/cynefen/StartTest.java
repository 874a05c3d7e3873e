/*
 * Robolectric tests for the start of the app. They check that station settings replace defaults,
 * that defaults stay when the station is down, that the banner follows admob_status, and how
 * permission results are handled. Each test prepares the station first. @After restores the static
 * Constant.URL_SERVE captured at construction and then resets the app.
 */
package com.cynefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import app.constant.Constant;
import app.radioservice.BassService;

import com.subhost.vhssound.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, ads and permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppRun app = new AppRun();
    private final String settings = Constant.URL_SERVE;

    @Before
    public void station() throws Exception {
        AppRun.ensureStation();
    }

    @After
    public void reset() throws Exception {
        Constant.URL_SERVE = settings;
        AppRun.reset();
    }

    @Test
    public void startTakesTheStationSettingsThenOpensTheRadio() throws Exception {
        // Sets values that the station settings are expected to replace.
        Constant.Whatsapp_NUMBER = "0";
        Constant.LAST_FM_KEY_NEW = "";
        Activity front = app.launch();
        assertEquals("5511987654321", Constant.Whatsapp_NUMBER);
        assertEquals("stand-in-key", Constant.LAST_FM_KEY_NEW);
        assertEquals("https://www.facebook.com/radio", Constant.Facebook_URL);
        assertTrue(front instanceof HomeActivityNew);
        assertTrue(AppRun.idleUntil(() -> BassService.chan != 0, 5000));
    }

    @Test
    public void startWithTheStationDownKeepsTheDefaultsAndStillOpensTheRadio() throws Exception {
        // No server answers on port 9, so the settings keep their old values and the home screen
        // still opens.
        Constant.URL_SERVE = "http://localhost:9/settings.json";
        Constant.Whatsapp_NUMBER = "0";
        Activity front = app.launch();
        assertTrue(front instanceof HomeActivityNew);
        assertEquals("0", Constant.Whatsapp_NUMBER);
        assertTrue(AppRun.idleUntil(() -> BassService.chan != 0, 5000));
    }

    @Test
    public void bannerFollowsAdmobStatusAndNoAdHoldsAScreenBack() throws Exception {
        Activity home = app.launch();
        String status = home.getString(R.string.admob_status);
        // The banner shows only when admob_status reads "true", ignoring case. The sleep button
        // then opens the timer screen directly.
        assertEquals(status.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE, home.findViewById(R.id.adView).getVisibility());
        home.findViewById(R.id.iv_sleep).performClick();
        assertTrue(app.follow() instanceof TimerActivity);
    }

    @Test
    public void refusingOneOfTheFirstThreePermissionsClosesTheRadio() throws Exception {
        Activity home = app.launch();
        // Only the results matter, so the permission names are left null. The request code is 200.
        String[] asked = new String[5];
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // A refusal only in the last two places keeps the screen open. A refusal in the first
        // three, here the second, finishes it.
        home.onRequestPermissionsResult(200, asked, new int[] {granted, granted, granted, denied, denied});
        assertFalse(home.isFinishing());
        home.onRequestPermissionsResult(200, asked, new int[] {granted, denied, granted, granted, granted});
        assertTrue(home.isFinishing());
    }
}
