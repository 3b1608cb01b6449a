/*
 * Checks the settings screens on a simulated phone, each test starting from an OgiParams.txt
 * written by Phone.loggedIn. Each test fills fields through the views and calls the screen's click
 * handler directly. It then reads the parameters back with a fresh OgiStoreParams to see what was
 * saved, including values the screens clamp or offset. Admin mode comes from a stored settings
 * password.
 */
package com.example.artium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiBtnAdapter;
import com.example.ogivitlib2.OgiGridParams;
import com.example.ogivitlib2.OgiStoreParams;
import com.example.ogivitlib2.OgiUsbUV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings, admin login, admin settings, white balance, gem settings and About, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Runs before every test so permissions, storage, camera and FileProvider roots are set up
     * anew for it.
     */
    @Before public void preparePhone() throws Exception {
        Phone.prepare(null);
    }

    /**
     * Reads the parameters back through a new OgiStoreParams rather than the screen's own copy, so
     * an assertion sees only what reached storage; the data dir is got or made before the user
     * parameters load.
     */
    static OgiStoreParams stored(Activity i_Activ) {
        OgiStoreParams params = new OgiStoreParams(i_Activ);
        params.getOrCreateDataDir();
        params.loadUserParams();
        return params;
    }


    static String text(Activity i_Activ, int i_nId) {
        return ((TextView)i_Activ.findViewById(i_nId)).getText().toString();
    }

    static void type(Activity i_Activ, int i_nId, String i_sText) {
        ((EditText)i_Activ.findViewById(i_nId)).setText(i_sText);
    }

    /**
     * Without the admin password the admin box stays invisible, and the admin button leads to the
     * login screen instead.
     */
    @Test public void settingsSaveUvTimeZoomAndLedsAndAskForAdminLogin() throws Exception {
        Phone.loggedIn();
        MainSettings set = Phone.open(MainSettings.class, null).get();
        assertEquals("Device Model: " + Build.MODEL, text(set, R.id.textDevModel));
        assertEquals("Device Name: Not Set", text(set, R.id.textDevName));
        assertEquals(View.INVISIBLE, set.findViewById(R.id.boxSetAdmin1).getVisibility());

        GridView uvTime = set.findViewById(R.id.gridMaxTimeUV);
        // Position 2 of the UV time grid is expected to store 180 seconds.
        uvTime.performItemClick(null, 2, 0);
        // Both zoom limits typed here are out of range: the save is expected to raise 0.1 to 0.2
        // and cut 12 to 10.
        type(set, R.id.editZoomMin, "0.1");
        type(set, R.id.editZoomMax, "12");
        ((CheckBox)set.findViewById(R.id.checkUsbLed)).setChecked(false);
        set.onClickAdminSettings(null);
        set.onClickSaveParams(null);
        assertEquals("Parameters Updated", ShadowToast.getTextOfLatestToast());

        OgiStoreParams params = stored(set);
        assertEquals(180, params.m_nUvMaxTimeSec);
        assertEquals(0.2f, params.m_rBmpZoomMin, 0f);
        assertEquals(10f, params.m_rBmpZoomMax, 0f);
        assertEquals(0, params.m_nUseUsbLeds);

        // A second screen opened on the same storage must show the saved grid selection and the
        // clamped zoom minimum.
        MainSettings again = Phone.open(MainSettings.class, null).get();
        assertEquals(2, ((OgiBtnAdapter)((GridView)again.findViewById(R.id.gridMaxTimeUV)).getAdapter()).m_niSelected);
        assertEquals("0.2", text(again, R.id.editZoomMin));
        again.onClickSetLogin(null);
        assertEquals(MainSetLogin.class.getName(), Phone.started(again).getComponent().getClassName());
    }

    @Test public void adminSeesAndChangesItsBoxesUntilItStops() throws Exception {
        // A stored settings password turns admin mode on at open, and ScreenOrientation=1 is
        // expected to show as a checked reverse portrait box.
        Phone.loggedIn("SettingPSW=" + OgiStoreParams.m_sNeedPSW2, "ScreenOrientation=1");
        MainSettings set = Phone.open(MainSettings.class, null).get();
        assertEquals(View.VISIBLE, set.findViewById(R.id.boxSetAdmin1).getVisibility());
        assertEquals("Hide ADMIN Params", text(set, R.id.btnSetLogin));
        CheckBox reverse = set.findViewById(R.id.chkReversePortrait);
        assertTrue(reverse.isChecked());
        reverse.performClick();
        ((CheckBox)set.findViewById(R.id.chkUseDB)).performClick();
        set.onClickSaveParams(null);
        assertEquals(0, stored(set).m_nReversePortrait);
        assertEquals(1, stored(set).m_nUseGemsDB);

        set.onClickToSetAdmin(null);
        assertEquals(MainSetAdmin.class.getName(), Phone.started(set).getComponent().getClassName());
        // In admin mode the same button ends admin access instead of opening the login, and the
        // stored flag goes off.
        set.onClickSetLogin(null);
        assertEquals("Admin Access has stopped", ShadowToast.getTextOfLatestToast());
        assertEquals(false, stored(set).isSettingEnabled());
    }

    @Test public void adminLoginOpensSettingsInAdminModeAndKeepsThePassword() throws Exception {
        Phone.loggedIn();
        MainSetLogin login = Phone.open(MainSetLogin.class, null).get();
        type(login, R.id.editTextPSW, "wrong");
        // A wrong settings password only raises a toast and starts nothing.
        login.onBtnSetingPSW(null);
        assertEquals("Settings Password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        type(login, R.id.editTextPSW, OgiStoreParams.m_sNeedPSW2);
        login.onBtnSetingPSW(null);
        Intent set = Phone.started(login);
        assertEquals(MainSettings.class.getName(), set.getComponent().getClassName());
        // The right one reopens settings with the ADMIN_OPTIONS extra and leaves admin access
        // stored as enabled.
        assertEquals("ADMIN_OPTIONS", set.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        assertTrue(stored(login).isSettingEnabled());
    }

    @Test public void adminSettingsAreClampedOffsetAndResetToDefaults() throws Exception {
        // Stored brightness is shown 200 above its value, so -50 shows as 150 and 90 as 290, while
        // a camera wait of -5 is expected to show as 0.
        Phone.loggedIn("BrightPos=-50", "BrightPosUV=90", "CameraWaitMs=-5");
        MainSetAdmin admin = Phone.open(MainSetAdmin.class, null).get();
        assertEquals("150", text(admin, R.id.editBrightLed));   // shown +200 from the stored value
        assertEquals("290", text(admin, R.id.editBrightUV));
        assertEquals("0", text(admin, R.id.editCameraTime));

        // On save, red level 300 is expected to clamp to 255 and camera time 10 to rise to 50. LED
        // 250 is stored as 50 once the 200 offset is removed, and snap time 700 is kept.
        type(admin, R.id.editRedLevel, "300");
        type(admin, R.id.editCameraTime, "10");
        type(admin, R.id.editBrightLed, "250");
        type(admin, R.id.editSnapTime, "700");
        admin.onClickSaveParams(null);
        OgiStoreParams params = stored(admin);
        assertEquals(255, params.m_nRedLevel);
        assertEquals(50, params.m_nCameraWaitMs);
        assertEquals(50, params.m_nBrigtPosLed);
        assertEquals(700, params.m_nSnapTimeMs);

        // Defaults refill the fields and are stored at once: red level 80, and LED brightness
        // shown as 232.
        admin.onClickDefaultParams(null);
        assertEquals("80", text(admin, R.id.editRedLevel));
        assertEquals("232", text(admin, R.id.editBrightLed));
        assertEquals(80, stored(admin).m_nRedLevel);
    }

    @Test public void whiteBalanceShowsTheStoredModeAndSavesTheChoice() throws Exception {
        Phone.loggedIn("AWB=incandescent");
        MainSetAdmin2 wb = Phone.open(MainSetAdmin2.class, null).get();
        GridView grid = wb.findViewById(R.id.gridAWB);
        assertEquals(5, grid.getAdapter().getCount());
        // The stored incandescent mode is expected at index 3 of the five modes; clicking position
        // 1 saves daylight.
        assertEquals(3, wb.m_niAWB);
        grid.performItemClick(null, 1, 0);
        wb.onClickSaveParams2(null);
        assertEquals("daylight", stored(wb).m_sAWB);
    }

    @Test public void gemSettingsGoToGridParamsAndWorkWithoutUsbIsHonoured() throws Exception {
        Phone.loggedIn();
        MainSetGem gem = Phone.open(MainSetGem.class, null).get();
        type(gem, R.id.editGemLevel, "50");
        type(gem, R.id.editGemPixels, "30");
        type(gem, R.id.editGridColumns, "5");
        type(gem, R.id.editGridRows, "4");
        gem.onClickSaveGridParams(null);
        ((CheckBox)gem.findViewById(R.id.chkNotNeedUSB)).performClick();

        // The static gem level is zeroed first, so a 50 afterwards can only come from loading the
        // saved grid file.
        OgiGridParams.m_nGemLevelUV = 0;
        OgiGridParams grid = new OgiGridParams(gem, Phone.filesDir().getPath());
        assertTrue(grid.loadGridParams());
        assertEquals(5, grid.m_nCols);
        assertEquals(4, grid.m_nRows);
        assertEquals(50, OgiGridParams.m_nGemLevelUV);
        assertEquals(30, OgiGridParams.m_nMinPixInGem);
        assertTrue(stored(gem).isEnableWorkWithoutDeviceUSB());

        // With no USB board reported, the camera screen still shows its controls because working
        // without USB was enabled above.
        OgiUsbUV.m_UsbObservable.usbHID(null);     // no board
        MainActivity main = Phone.open(MainActivity.class, null).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearControl).getVisibility());
    }

    @Test public void aboutGoesBackAndOpensItsLinks() throws Exception {
        Phone.loggedIn();
        MainOgiAbout about = Phone.open(MainOgiAbout.class, null).get();
        View link = about.findViewById(R.id.linkWeb);
        link.performClick();
        Intent browser = Phone.started(about);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link.getTag(), browser.getData().toString());
        about.onClickToBack(null);
        assertEquals(MainActivity.class.getName(), Phone.started(about).getComponent().getClassName());
    }
}
