/*
 * Drives the login flow on a simulated phone. With no stored password, the camera screen hands off
 * to the login screen and finishes. A wrong password only raises a toast, and the right one opens
 * the camera screen and is remembered for the next launch.
 */
package com.example.artium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.ogivitlib2.OgiStoreParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before every test so the phone is set up again, with a null scene path for the camera.
     */
    @Before public void preparePhone() throws Exception {
        Phone.prepare(null);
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
        // A null next Intent shows that the refusal started no screen.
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
