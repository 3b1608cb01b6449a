/*
 * Robolectric tests that drive MainActivity's own click handlers and check what they leave behind:
 * the files written under Phone.filesDir(), the next started activity, the lamp states that
 * UsbBoard reports, and the texts, icons, toasts and dialogs. Before each test, Phone is prepared
 * with a temporary scene folder and the board is attached. The tests write JPEG scene pictures
 * into that folder, and the snap and scan results are checked against them. Each test logs in,
 * optionally with key=value params, and waits for m_Camera1 to open before pressing anything.
 */
package com.example.artium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.example.ogivitlib2.OgiAppUtils;
import com.example.ogivitlib2.OgiStoreParams;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.CameraDevice;
import standin.UsbBoard;

/** Snap, serial scan and the camera controls, through MainActivity's own handlers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {

    /**
     * The root of this folder is handed to Phone.prepare and is also where scenePicture writes, so
     * pictures made inside a test land in the prepared folder; JUnit deletes the folder after each
     * test.
     */
    @Rule public TemporaryFolder m_Scene = new TemporaryFolder();

    /**
     * Runs before every test, so the board is attached before openCamera or Phone.open starts
     * MainActivity.
     */
    @Before public void preparePhone() throws Exception {
        Phone.prepare(m_Scene.getRoot().toPath());
        UsbBoard.attach(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Logs in with the given params, such as "UseUsbLeds=1" or "CameraWaitMs=300", then starts
     * MainActivity. The test fails unless m_Camera1 reports opened within 5000 ms, so every test
     * that uses this helper begins with an open camera.
     */
    MainActivity openCamera(String... i_asParams) throws Exception {
        Phone.loggedIn(i_asParams);
        MainActivity main = Phone.open(MainActivity.class, null).get();
        assertTrue(Phone.runUntil(() -> main.m_Camera1.isOpened(), 5000));
        return main;
    }

    /** A scene picture: black, with white squares of side 20 at the given left-top corners. */
    File scenePicture(String i_sName, int i_nColor, int... i_anCorners) throws Exception {
        // 160 x 120 is the size the snap test expects back: the saved snap must be 160 wide.
        Bitmap bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        // Corners are read as (x, y) pairs, and ni + 1 < length drops an unpaired last value. With
        // no corners, as for "3.jpg", the colour is never used and the picture stays black. Each
        // square covers x..x+19 and y..y+19, so a corner must be at most (140, 100) to stay inside
        // the bitmap.
        for(int ni = 0; ni + 1 < i_anCorners.length; ni += 2)
            for(int ny = 0; ny < 20; ny++)
                for(int nx = 0; nx < 20; nx++) bmp.setPixel(i_anCorners[ni] + nx, i_anCorners[ni + 1] + ny, i_nColor);
        File file = new File(m_Scene.getRoot(), i_sName);
        // JPEG is lossy even at quality 100, which is why the colour checks later use margins (>
        // 200, < 40) rather than exact values.
        try(FileOutputStream out = new FileOutputStream(file)) { bmp.compress(Bitmap.CompressFormat.JPEG, 100, out); }
        return file;
    }

    /**
     * Waits up to 15000 ms for any started activity, then takes it with getNextStartedActivity,
     * which removes it from the shadow's queue, so a second call waits for a later start.
     */
    Intent nextScreen(MainActivity i_Main) throws Exception {
        assertTrue(Phone.runUntil(() -> shadowOf(i_Main).peekNextStartedActivity() != null, 15000));
        return shadowOf(i_Main).getNextStartedActivity();
    }

    /**
     * One white square is snapped. The next screen must be MainResult carrying the new image ID,
     * and that ID names both files. The icon is 200 x 150, larger than the 160 x 120 source but
     * with the same 4:3 ratio.
     */
    @Test public void snapWritesThePictureAndItsIconThenOpensTheItem() throws Exception {
        scenePicture("a.jpg", Color.WHITE, 10, 10);
        MainActivity main = openCamera();

        main.onClickSnap(null);
        Intent item = nextScreen(main);

        assertEquals(MainResult.class.getName(), item.getComponent().getClassName());
        String sID = item.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        // decodeFile returns null for a missing file, so a missing snap fails here as a
        // NullPointerException on getWidth rather than as an assertion message.
        Bitmap snap = BitmapFactory.decodeFile(new File(Phone.filesDir(), "Snap_" + sID + "_Snap_.jpg").getPath());
        Bitmap icon = BitmapFactory.decodeFile(new File(Phone.filesDir(), "Isnap_" + sID + "_Snap_.jpg").getPath());
        assertEquals(160, snap.getWidth());
        assertEquals(200, icon.getWidth());
        assertEquals(150, icon.getHeight());
    }

    @Test public void serialScanTakesUvHphtSourceAndAddsHphtAsRed() throws Exception {
        // The square at (100, 60) is bright in both the UV and the HPHT picture, while the one at
        // (10, 10) is bright only in UV.
        scenePicture("1.jpg", Color.rgb(120, 120, 255), 10, 10, 100, 60);  // UV: two gems glow
        scenePicture("2.jpg", Color.WHITE, 100, 60);                         // HPHT: one stays bright
        scenePicture("3.jpg", Color.GRAY);                                   // Source
        // The UV lamp is switched on through its own handler and must report on within 3000 ms
        // before the scan starts.
        MainActivity main = openCamera("UseUsbLeds=1");
        main.onClickUsbUV(null);
        assertTrue(Phone.runUntil(UsbBoard::isUvOn, 3000));

        main.onClickSerialPhotos(null);
        Intent item = nextScreen(main);

        String sID = item.getStringExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        // One scan writes four full pictures under the same ID, but only the Filtered one gets an
        // "Iauto_" icon.
        for(String sSuffix : new String[]{ "UV", "HPHT", "Source", "Filtered" })
            assertTrue(sSuffix, new File(Phone.filesDir(), "Auto_" + sID + "_" + sSuffix + "_.jpg").isFile());
        assertTrue(new File(Phone.filesDir(), "Iauto_" + sID + "_Filtered_.jpg").isFile());
        // The lamp states after the scan are the ones set for its last shot: UV switched off, LED1
        // on.
        assertFalse("UV lamp off after the UV shot", UsbBoard.isUvOn());
        assertTrue("LED1 on for the Source shot", UsbBoard.isLed1On());

        Bitmap filtered = BitmapFactory.decodeFile(new File(Phone.filesDir(), "Auto_" + sID + "_Filtered_.jpg").getPath());
        // (110, 70) and (20, 20) are the centres of the squares at (100, 60) and (10, 10). The
        // square bright under both lights must come out nearly pure red, while the UV-only square
        // keeps a strong blue with red below 160.
        int nHpht = filtered.getPixel(110, 70), nUvOnly = filtered.getPixel(20, 20);
        assertTrue(Color.red(nHpht) > 200 && Color.green(nHpht) < 40 && Color.blue(nHpht) < 40);
        assertTrue(Color.blue(nUvOnly) > 200 && Color.red(nUvOnly) < 160);
        assertEquals(View.VISIBLE, main.m_LinearControl.getVisibility());
    }

    /**
     * With CameraWaitMs=300 and no scene pictures, both jobs fail. Snap shows its message on the
     * lock text. The serial scan shows the same message on the progress text, then switches the UV
     * lamp off, shows the controls again and sets the lamp icon to uv_inactive.
     */
    @Test public void snapOrSerialScanWithoutPictureSaysSoAndGivesTheCameraBack() throws Exception {
        MainActivity main = openCamera("CameraWaitMs=300");
        main.onClickSnap(null);
        TextView lock = main.findViewById(R.id.textLockApp);
        assertTrue(Phone.runUntil(() -> "Cannot take UV Image".contentEquals(lock.getText()), 5000));
        assertEquals(View.VISIBLE, lock.getVisibility());

        main.onClickUsbUV(null);
        assertTrue(Phone.runUntil(UsbBoard::isUvOn, 3000));
        main.onClickSerialPhotos(null);
        TextView progress = main.findViewById(R.id.textProgress);
        assertTrue(Phone.runUntil(() -> "Cannot take UV Image".contentEquals(progress.getText()), 5000));
        assertTrue(Phone.runUntil(() -> !UsbBoard.isUvOn() && main.m_LinearControl.getVisibility() == View.VISIBLE, 3000));
        assertEquals(R.drawable.uv_inactive, Phone.icon(main.findViewById(R.id.imgUvLamp)));
    }

    @Test public void brightnessBarSetsExposureWithinTheCameraRange() throws Exception {
        MainActivity main = openCamera();
        main.m_BarBright.setProgress(75);   // -2 EV + 75 % of 4 EV = +1 EV, 6 steps of 1/6
        // CameraDevice.kept is compared as a string, so the exposure value must reach the camera
        // as "6" within 3000 ms.
        assertTrue(Phone.runUntil(() -> "6".equals(CameraDevice.kept("exposure-compensation")), 3000));
    }

    /**
     * Starting from the default, one press of next white balance gives daylight. The test checks
     * that it is shown in a toast, stored in the user params, and applied again after a pause and
     * resume reopens the camera.
     */
    @Test public void nextWhiteBalanceIsSavedAndAppliedWhenTheCameraOpensAgain() throws Exception {
        MainActivity main = openCamera();
        main.onClickNextAWB(null);
        assertEquals("White Balance: daylight", ShadowToast.getTextOfLatestToast());
        OgiStoreParams params = new OgiStoreParams(main);
        // The data dir is fetched or created before loadUserParams, and only then is m_sAWB read.
        params.getOrCreateDataDir();
        params.loadUserParams();
        assertEquals("daylight", params.m_sAWB);

        // The icon turns to play_on while paused and back to pause_off after resuming.
        main.onClickPausePreview(null);     // pause closes the camera
        assertTrue(Phone.runUntil(() -> !main.m_Camera1.isOpened(), 3000));
        assertEquals(R.drawable.play_on, Phone.icon(main.findViewById(R.id.imgPausePreview)));
        main.onClickPausePreview(null);     // resume opens it again
        assertTrue(Phone.runUntil(() -> "daylight".equals(CameraDevice.kept("whitebalance")), 5000));
        assertEquals(R.drawable.pause_off, Phone.icon(main.findViewById(R.id.imgPausePreview)));
    }

    /**
     * Pausing, then sending the app to the background and back, must leave the preview running
     * again: camera open, pause_off icon, snap button visible. The next tap must pause it again,
     * so the toggle starts from the resumed state.
     */
    @Test public void pausedPreviewResumesWithItsControlsWhenTheAppComesBack() throws Exception {
        Phone.loggedIn();
        org.robolectric.android.controller.ActivityController<MainActivity> ctrl = Phone.open(MainActivity.class, null);
        MainActivity main = ctrl.get();
        assertTrue(Phone.runUntil(() -> main.m_Camera1.isOpened(), 5000));
        main.onClickPausePreview(null);
        // Lifecycle calls on the controller: pause and stop go to the background, then restart,
        // start and resume come back.
        ctrl.pause().stop();                // to the background, and back
        ctrl.restart().start().resume();
        assertTrue(Phone.runUntil(() -> main.m_Camera1.isOpened(), 5000));
        assertEquals(R.drawable.pause_off, Phone.icon(main.findViewById(R.id.imgPausePreview)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.snapCam).getVisibility());
        main.onClickPausePreview(null);     // the next tap pauses again
        assertTrue(Phone.runUntil(() -> !main.m_Camera1.isOpened(), 3000));
    }

    /**
     * The camera button must bring a 3x zoom back to 1 (within 0.01). Back must ask before
     * closing, and the negative answer must dismiss the dialog without finishing the activity.
     */
    @Test public void cameraButtonResetsZoomAndBackAsksBeforeClosing() throws Exception {
        MainActivity main = openCamera();
        main.m_ZoomLayout.zoomTo(3f, false);
        main.onClickCamera(null);
        assertEquals(1f, main.m_ZoomLayout.getZoom(), 0.01f);

        main.onBackPressed();
        AlertDialog dlg = (AlertDialog)ShadowDialog.getLatestDialog();
        assertNotNull(dlg);
        assertEquals("Are you sure to Close Artium ?", ((TextView)dlg.findViewById(android.R.id.message)).getText().toString());
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Phone.idle is called after the click so the dialog state is read once its effects have
        // run.
        Phone.idle();
        assertFalse(dlg.isShowing());
        assertFalse(main.isFinishing());
    }
}
