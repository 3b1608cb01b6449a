package com.example.artium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.example.ogivitlib2.OgiStoreParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

/** The phone's part around the app, shared by the tests and the start. */
final class Phone {

    private Phone() { }

    /** Answers yes to the manifest's permissions, mounts storage and adds the camera. */
    static Application prepare(Path i_Scene) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standin.CameraDevice.install(i_Scene);
        standin.UsbBoard.reset();
        // FileProvider keeps the roots it found first; each test has files dirs of its own
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>)cache.get(null)).clear();
        // the UV countdowns of an earlier test's screens end, as they would with its process
        for(Thread thr : Thread.getAllStackTraces().keySet())
            if(thr.getName().equals("Stop UV")) thr.interrupt();
        return app;
    }

    static File filesDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /** A user who logged in before: OgiParams.txt holds the password. */
    static void loggedIn(String... i_asMoreParams) throws Exception {
        StringBuilder sb = new StringBuilder("LoginPSW=" + OgiStoreParams.m_sNeedPSW + "\nSetFileSaved=1\n");
        for(String s : i_asMoreParams) sb.append(s).append('\n');
        Files.write(new File(filesDir(), "OgiParams.txt").toPath(), sb.toString().getBytes());
    }

    /** Opens an Activity as Android shows it, its surfaces given by the window system. */
    static <T extends Activity> ActivityController<T> open(Class<T> i_Class, Intent i_Intent) {
        ActivityController<T> ctrl = Robolectric.buildActivity(i_Class, i_Intent).setup();
        giveSurfaces(ctrl.get().getWindow().getDecorView());
        idle();
        return ctrl;
    }

    /** The window system's part: each SurfaceView of a shown screen gets its surface. */
    static void giveSurfaces(View i_View) {
        if(i_View instanceof SurfaceView) {
            SurfaceView sv = (SurfaceView)i_View;
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView)Shadow.extract(sv)).getFakeSurfaceHolder();
            for(SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks()))
                cb.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, Math.max(sv.getWidth(), 1), Math.max(sv.getHeight(), 1));
        }
        if(i_View instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)i_View;
            for(int ni = 0; ni < vg.getChildCount(); ni++) giveSurfaces(vg.getChildAt(ni));
        }
    }

    /** The display's part: the screen is drawn, as after each change a phone shows. */
    static android.graphics.Bitmap drawFrame(Activity i_Activ) {
        View root = i_Activ.getWindow().getDecorView();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
            Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas screen = new android.graphics.Canvas(bmp);
        java.util.List<View> own = new java.util.ArrayList<>();
        ownCanvasViews(root, own);
        for(View v : own) v.setVisibility(View.INVISIBLE);   // not on the window's canvas, only on their own
        root.draw(screen);
        for(View v : own) {
            v.setVisibility(View.VISIBLE);
            android.graphics.Bitmap bmpOwn = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            v.draw(new android.graphics.Canvas(bmpOwn));
            int[] anLoc = new int[2];
            v.getLocationInWindow(anLoc);
            screen.drawBitmap(bmpOwn, anLoc[0], anLoc[1], null);
        }
        return bmp;
    }

    /** As a phone's renderer does, a shown view with the app's own drawable draws it once, on a canvas of its own size, over what lies beneath it. */
    static void ownCanvasViews(View i_View, java.util.List<View> o_Views) {
        android.graphics.drawable.Drawable bg = i_View.getBackground();
        if(bg != null && bg.getClass().getName().startsWith("com.example.") && i_View.isShown() && i_View.getWidth() > 0 && i_View.getHeight() > 0)
            o_Views.add(i_View);
        if(i_View instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)i_View;
            for(int ni = 0; ni < vg.getChildCount(); ni++) ownCanvasViews(vg.getChildAt(ni), o_Views);
        }
    }

    /** The Intent that i_Activ started last; there must be one. */
    static Intent started(Activity i_Activ) {
        Intent intent = shadowOf(i_Activ).getNextStartedActivity();
        org.junit.Assert.assertNotNull(intent);
        return intent;
    }

    /** The resource of the image an ImageView shows, or 0. */
    static int icon(View i_View) {
        android.graphics.drawable.Drawable img = ((android.widget.ImageView)i_View).getDrawable();
        return img == null ? 0 : shadowOf(img).getCreatedFromResId();
    }

    /** Presses the positive button of the open dialog. */
    static void yes() {
        ((android.app.AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background threads run for i_nMsec while the main looper runs. */
    static void runFor(long i_nMsec) throws InterruptedException {
        runUntil(() -> false, i_nMsec);
    }

    /** Runs until i_Done holds, for i_nMaxMsec at most; tells whether it held. */
    static boolean runUntil(java.util.function.BooleanSupplier i_Done, long i_nMaxMsec) throws InterruptedException {
        long nEnd = System.currentTimeMillis() + i_nMaxMsec;
        while(!i_Done.getAsBoolean()) {
            if(System.currentTimeMillis() > nEnd) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return true;
    }
}
