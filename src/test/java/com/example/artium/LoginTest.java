package com.example.artium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.example.ogivitlib2.OgiStoreParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before public void prepareDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    @Test public void wrongPasswordIsRefusedAndRightOneIsKept() {
        // not logged in: the camera screen sends the user to the login screen and closes
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(MainLogin.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainLogin login = Robolectric.buildActivity(MainLogin.class, toLogin).setup().get();
        EditText psw = login.findViewById(R.id.editTextPSW);
        psw.setText("wrong");
        login.onBtnPassword(null);
        assertEquals("Your Password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        psw.setText(OgiStoreParams.m_sNeedPSW);
        login.onBtnPassword(null);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // the password is kept: the next launch stays on the camera screen
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(next.isFinishing());
        assertEquals(null, shadowOf(next).getNextStartedActivity());
    }
}
