/*
 * Checks how the camera screen reacts to the USB board: controls locking or showing, a permission
 * answer opening the board, and the light and UV buttons switching LED 1, the UV output or the
 * camera torch. Each test begins with preparePhone clearing any board left over from an earlier
 * test. It then goes through openCamera, which can attach the board, logs in with the given
 * settings, opens MainActivity and lets start-up run. After each tap the state is read back
 * through UsbBoard, and Phone.runUntil waits for changes that appear later.
 */
package com.example.artium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.TextView;

import com.example.ogivitlib2.OgiUsbUV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CameraDevice;
import standin.UsbBoard;

/** Device presence, light, UV lamp and leaving the camera screen, read on the board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsbBoardJobsTest {

    /**
     * The board observer is reached through the class, not an instance, so it outlives one test;
     * without this reset a board attached earlier would still be seen by the next screen.
     */
    @Before public void preparePhone() throws Exception {
        Phone.prepare(null);
        OgiUsbUV.m_UsbObservable.usbHID(null);   // the board of an earlier test is unplugged
    }

    /**
     * i_bBoard attaches the board with its flag true, unlike permissionAnswerOpensTheBoard, which
     * attaches with false and grants permission itself. i_asParams are "Key=value" settings handed
     * to Phone.loggedIn, such as "UseUsbLeds=1" or "UvMaxTimeSec=60".
     */
    ActivityController<MainActivity> openCamera(boolean i_bBoard, String... i_asParams) throws Exception {
        if(i_bBoard) UsbBoard.attach(RuntimeEnvironment.getApplication(), true);
        Phone.loggedIn(i_asParams);
        ActivityController<MainActivity> ctrl = Phone.open(MainActivity.class, null);
        Phone.runFor(600);      // the light switches of the start are done, before a person's first tap
        return ctrl;
    }

    /**
     * No board and no NotNeedDeviceUSB setting: the control row stays hidden and the lock text
     * shows the device_not_detected string.
     */
    @Test public void controlsLockWhileTheBoardIsAbsent() throws Exception {
        MainActivity main = openCamera(false).get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.linearControl).getVisibility());
        TextView lock = main.findViewById(R.id.textLockApp);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(main.getString(R.string.device_not_detected), lock.getText().toString());
    }

    /**
     * Two screens in one test: the observer is cleared between them so the second opens with no
     * board. There, compared with controlsLockWhileTheBoardIsAbsent, NotNeedDeviceUSB=1 is what
     * makes the controls visible.
     */
    @Test public void controlsShowWithTheBoardOrWhenWorkingWithoutIt() throws Exception {
        MainActivity withBoard = openCamera(true).get();
        assertEquals(View.VISIBLE, withBoard.findViewById(R.id.linearControl).getVisibility());
        assertEquals(View.INVISIBLE, withBoard.findViewById(R.id.textLockApp).getVisibility());

        OgiUsbUV.m_UsbObservable.usbHID(null);
        MainActivity without = openCamera(false, "NotNeedDeviceUSB=1").get();
        assertEquals(View.VISIBLE, without.findViewById(R.id.linearControl).getVisibility());
    }

    /**
     * The board is attached with false, so it is not present when the screen opens; only after the
     * grant and the answer below does isUsbUvPresent turn true.
     */
    @Test public void permissionAnswerOpensTheBoard() throws Exception {
        UsbDevice board = UsbBoard.attach(RuntimeEnvironment.getApplication(), false);
        MainActivity main = openCamera(false).get();
        assertFalse(main.m_UsbUV.isUsbUvPresent());

        // the user allows the board: the system grants it and answers the app's request
        UsbManager usb = (UsbManager)main.getSystemService(android.content.Context.USB_SERVICE);
        // The grant is recorded on the shadow UsbManager before the broadcast, so the device is
        // already permitted when the app handles the answer.
        shadowOf(usb).addOrUpdateUsbDevice(board, true);
        // The intent carries the device and a granted flag, the two extras a USB permission answer
        // holds.
        main.sendBroadcast(new Intent("com.ogisystem.dtmobile.USB_PERMISSION")
            .putExtra(UsbManager.EXTRA_DEVICE, board).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        Phone.idle();
        assertTrue(main.m_UsbUV.isUsbUvPresent());
    }

    /**
     * With UseUsbLeds=1 the light starts on, so the first tap turns LED 1 off and the second back
     * on, with the flash icon following each time. With UseUsbLeds=0 and no board, the same two
     * taps end with the camera keeping "torch" as its flash mode.
     */
    @Test public void lightSwitchesLed1OnTheBoardOrTheTorch() throws Exception {
        MainActivity main = openCamera(true, "UseUsbLeds=1").get();
        assertTrue(Phone.runUntil(UsbBoard::isLed1On, 3000));        // the light is on at start
        main.onClickFlash(null);
        assertTrue(Phone.runUntil(() -> !UsbBoard.isLed1On(), 3000));
        assertEquals(R.drawable.flash_off, Phone.icon(main.findViewById(R.id.imgFlash)));
        main.onClickFlash(null);
        assertTrue(Phone.runUntil(UsbBoard::isLed1On, 3000));
        assertEquals(R.drawable.flash_on, Phone.icon(main.findViewById(R.id.imgFlash)));

        MainActivity torch = openCamera(false, "UseUsbLeds=0").get();
        // The torch taps need an opened camera, so the test waits for m_Camera1 first.
        assertTrue(Phone.runUntil(() -> torch.m_Camera1.isOpened(), 3000));
        torch.onClickFlash(null);
        torch.onClickFlash(null);
        assertTrue(Phone.runUntil(() -> "torch".equals(CameraDevice.kept("flash-mode")), 3000));
    }

    /**
     * One tap starts the UV lamp, shows the active icon and the wait text; the next tap stops it,
     * restores the inactive icon and hides the text.
     */
    @Test public void uvLampSwitchesOnAndOff() throws Exception {
        MainActivity main = openCamera(true).get();
        main.onClickUsbUV(null);
        assertTrue(Phone.runUntil(UsbBoard::isUvOn, 3000));
        assertEquals(R.drawable.uv_active, Phone.icon(main.findViewById(R.id.imgUvLamp)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.textWaitUV).getVisibility());

        main.onClickUsbUV(null);
        assertTrue(Phone.runUntil(() -> !UsbBoard.isUvOn(), 3000));
        assertEquals(R.drawable.uv_inactive, Phone.icon(main.findViewById(R.id.imgUvLamp)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textWaitUV).getVisibility());
    }

    @Test public void uvLampGoesOffByItselfAfterItsMaxTime() throws Exception {
        // UvMaxTimeSec=60 limits the lamp to one minute; the 75000 ms wait leaves room past it for
        // the lamp to go off with no tap.
        MainActivity main = openCamera(true, "UvMaxTimeSec=60").get();
        main.onClickUsbUV(null);
        assertTrue(Phone.runUntil(UsbBoard::isUvOn, 3000));
        assertTrue(Phone.runUntil(() -> !UsbBoard.isUvOn(), 75000));
        assertEquals(R.drawable.uv_inactive, Phone.icon(main.findViewById(R.id.imgUvLamp)));
        main.onClickUsbUV(null);                    // one press switches it on again
        assertTrue(Phone.runUntil(UsbBoard::isUvOn, 3000));
    }

    /**
     * Covers two ways of leaving the screen. First a pause alone, after which both lamp and LED 1
     * are off within 1500 ms. Then a resume, which turns LED 1 on again, followed by three
     * preview-pause taps and a full pause, stop and destroy.
     */
    @Test public void leavingTheCameraScreenLeavesLampAndLedsOff() throws Exception {
        ActivityController<MainActivity> ctrl = openCamera(true, "UseUsbLeds=1");
        ctrl.get().onClickUsbUV(null);
        assertTrue(Phone.runUntil(UsbBoard::isUvOn, 3000));
        // The lamp was confirmed on just before, so the checks below show that pausing switched it
        // off rather than that it never came on.
        ctrl.pause();
        Phone.runFor(1500);
        assertFalse(UsbBoard.isUvOn());
        assertFalse(UsbBoard.isLed1On());

        ctrl.resume();
        assertTrue(Phone.runUntil(UsbBoard::isLed1On, 3000));
        ctrl.get().onClickPausePreview(null);   // pausing the preview, then leaving the screen
        ctrl.get().onClickPausePreview(null);
        ctrl.get().onClickPausePreview(null);
        ctrl.pause().stop().destroy();
        Phone.runFor(1500);
        assertFalse(UsbBoard.isUvOn());
        assertFalse(UsbBoard.isLed1On());
    }
}
