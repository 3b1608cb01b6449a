/*
 * Runs the app as a scripted session rather than a test. It collects the view ids named in the
 * app's layouts, prepares the phone, links the files dir to a lasting folder, optionally attaches
 * the board and launches the launcher Activity. Each line of the app.steps file then drives one
 * step. After each step the host lets background work run, settles started and finished Activities
 * through its own back stack and prints the screen. m_Stack is the shared state: startActivity
 * pushes onto it, settle pops finished entries, and view, printScreen and shot act on its top.
 */
package com.example.artium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The host that ./start runs: it does the phone's part around the app (permissions answered yes,
 * storage mounted and kept in phone/, the launcher, Activities started and finished as Android
 * does, the window system's surfaces) and performs a person's steps from the file -Dapp.steps.
 * Not a test: surefire runs it only when ./start names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartHost {

    /**
     * Both folders come from system properties; relative names resolve against the working
     * directory.
     */
    static final Path PHONE = Paths.get(System.getProperty("app.phone", "phone")).toAbsolutePath();
    static final Path SHOTS = Paths.get(System.getProperty("app.shots", "shots")).toAbsolutePath();

    /** The ids that the app's own layouts give. */
    static final java.util.Set<String> OWN_IDS = new java.util.HashSet<>();

    /**
     * The back stack of open screens, bottom first; the last entry is the one shown and resumed.
     */
    final List<ActivityController<? extends Activity>> m_Stack = new ArrayList<>();
    Application m_App;
    /**
     * How many toasts were already reported, so printScreen names only a toast newer than its last
     * report.
     */
    int m_nToasts = 0;

    @Test public void run() throws Exception {
        m_App = RuntimeEnvironment.getApplication();
        // Every @+id name in the layout sources is collected so printViews can tell the app's own
        // views from the platform's.
        try(java.util.stream.Stream<Path> layouts = Files.list(Paths.get("src/main/res/layout"))) {
            for(Path lay : (Iterable<Path>)layouts::iterator) {
                java.util.regex.Matcher mt = java.util.regex.Pattern.compile("@\\+id/(\\w+)").matcher(new String(Files.readAllBytes(lay)));
                while(mt.find()) OWN_IDS.add(mt.group(1));
            }
        }
        Phone.prepare(Paths.get(System.getProperty("app.scene", "scene")).toAbsolutePath());
        // The link is made before the launch so everything the app writes lands in PHONE.
        keepFiles();
        // Boolean.getBoolean is true only when the property reads true, so the board is attached
        // unless -Dapp.noboard=true is given.
        if(!Boolean.getBoolean("app.noboard"))
            standin.UsbBoard.attach(m_App, true);

        Intent launch = m_App.getPackageManager().getLaunchIntentForPackage(m_App.getPackageName());
        if(launch == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER Activity");
        // The launch goes through the host's own startActivity and settle, since the host keeps
        // the back stack.
        startActivity(launch);
        settle();

        String sSteps = System.getProperty("app.steps", "");
        // With no steps file the run only prints the first screen and saves it as start.png.
        if(sSteps.isEmpty()) {
            printScreen();
            shot("start");
            return;
        }
        // The app's own close (System.exit) ends the process before the last step; Maven's channel
        // for System.out is gone by then, so the line goes to the process's own stderr.
        final boolean[] abDone = { false };
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if(!abDone[0]) new java.io.PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.err), true).println("\n=== the app closed itself (System.exit), as it does on a phone; the run ends here");
        }));
        try {
            // The count includes blank and # lines, so the printed number matches the line in the
            // steps file.
            int nLine = 0;
            for(String sLine : Files.readAllLines(Paths.get(sSteps))) {
                nLine++;
                sLine = sLine.trim();
                if(sLine.isEmpty() || sLine.startsWith("#")) continue;
                System.out.println("\n>>> " + nLine + ": " + sLine);
                try {
                    step(sLine);
                } catch(Exception | AssertionError ex) {
                    System.out.println("!!! step failed: " + ex);
                }
                Phone.runFor(200);      // what the app does in the background lands, as a person waits a moment
                settle();
                printScreen();
            }
        } finally {
            // Set on any normal end, so the hook speaks only when the process exits during the
            // steps.
            abDone[0] = true;
        }
    }

    // ---- the phone -------------------------------------------------------------------------

    /** The app's files dir is a link to PHONE, so what a run writes stays for the next one. */
    static void keepFiles() throws Exception {
        Files.createDirectories(PHONE);
        Path files = Phone.filesDir().toPath();
        // Files.delete removes only an empty directory; a files dir that already holds files makes
        // it throw and stops the run.
        Files.delete(files);
        Files.createSymbolicLink(files, PHONE);
        System.out.println("App files: " + PHONE);
    }

    /**
     * The top screen's Activity, or null once every screen has closed.
     */
    Activity current() {
        return m_Stack.isEmpty() ? null : m_Stack.get(m_Stack.size() - 1).get();
    }

    /** Starts an Intent as Android does: the app's own Activities open, others are printed. */
    void startActivity(Intent i_Intent) {
        ComponentName comp = i_Intent.getComponent();
        // An Intent with no component, such as an implicit view or share Intent, or one naming
        // another package, is only printed.
        if(comp == null || !comp.getPackageName().equals(m_App.getPackageName())) {
            printForeignIntent(i_Intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(comp.getClassName()).asSubclass(Activity.class);
        } catch(ClassNotFoundException ex) {
            System.out.println("!!! no such Activity: " + comp.getClassName());
            return;
        }
        // The topmost instance of the class and every screen above it close. Only the top one was
        // shown, so it alone is paused and stopped before destroy. For a stack Main, Settings,
        // Admin and a CLEAR_TOP Intent for Main, all three close and a new Main is built, so the
        // old instance is never reused.
        if((i_Intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for(int ni = m_Stack.size() - 1; ni >= 0; ni--) {
                if(m_Stack.get(ni).get().getClass() != cls) continue;
                boolean bShown = true;
                while(m_Stack.size() > ni) { // those above it, and the old instance, close
                    ActivityController<? extends Activity> top = m_Stack.remove(m_Stack.size() - 1);
                    top.get().finish();
                    if(bShown) top.pause().stop();
                    top.destroy();
                    bShown = false;
                }
                break;
            }
        }
        Activity prev = current();
        // The order follows Android: the old top pauses, the new screen comes up to visible and
        // gets its surfaces, and only then does the old top stop.
        if(prev != null) m_Stack.get(m_Stack.size() - 1).pause();
        ActivityController<? extends Activity> ctrl = Robolectric.buildActivity(cls, i_Intent);
        m_Stack.add(ctrl);
        ctrl.create().start().postCreate(null).resume().visible();
        // Without this no SurfaceView callback would fire, since nothing else plays the window
        // system.
        Phone.giveSurfaces(ctrl.get().getWindow().getDecorView());
        if(prev != null) m_Stack.get(m_Stack.size() - 2).stop();
    }

    void printForeignIntent(Intent i_Intent) {
        StringBuilder sb = new StringBuilder("Intent for another app: " + i_Intent.getAction());
        // A chooser wraps the real Intent in EXTRA_INTENT, and that Intent's data, type and extras
        // are printed in place of the chooser's.
        Intent inner = i_Intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if(inner != null) sb.append(" (chooser for ").append(inner.getAction()).append(")");
        else inner = i_Intent;
        if(inner.getData() != null) sb.append(" data=").append(inner.getData());
        if(inner.getType() != null) sb.append(" type=").append(inner.getType());
        Bundle extras = inner.getExtras();
        if(extras != null)
            for(String sKey : extras.keySet()) sb.append("\n    ").append(sKey).append(" = ").append(extras.get(sKey));
        System.out.println(sb);
    }

    /** Carries started Intents and finished Activities until nothing is left to do. */
    void settle() {
        // Repeats until a pass changes nothing, since a screen that starts or resumes may start
        // another or finish itself. Queued Intents are opened first, then finishing screens are
        // removed from the top down.
        Phone.idle();
        boolean bMore = true;
        while(bMore) {
            bMore = false;
            Intent next;
            while((next = shadowOf(m_App).getNextStartedActivity()) != null) {
                startActivity(next);
                Phone.idle();
                bMore = true;
            }
            for(int ni = m_Stack.size() - 1; ni >= 0; ni--) {
                ActivityController<? extends Activity> ctrl = m_Stack.get(ni);
                if(!ctrl.get().isFinishing()) continue;
                // A finishing top pauses, and the screen below restarts, resumes and gets its
                // surfaces before the finished one stops. Screens finishing under the top were
                // already stopped and are only destroyed.
                boolean bTop = ni == m_Stack.size() - 1;
                m_Stack.remove(ni);
                if(bTop) {
                    ctrl.pause();
                    if(!m_Stack.isEmpty()) {
                        ActivityController<? extends Activity> below = m_Stack.get(m_Stack.size() - 1);
                        below.restart().resume();
                        Phone.giveSurfaces(below.get().getWindow().getDecorView());
                    }
                }
                if(bTop) ctrl.stop();
                ctrl.destroy();
                Phone.idle();
                bMore = true;
            }
        }
        if(m_Stack.isEmpty()) System.out.println("(the app has no open screen)");
        else try {
            // A frame is drawn after each settle but not kept, so a drawing failure shows as a
            // printed error at the step that caused it.
            Phone.drawFrame(current());
        } catch(RuntimeException ex) {
            System.out.println("!!! the app failed drawing its screen: " + ex);
        }
    }

    // ---- the steps -------------------------------------------------------------------------

    View view(String i_sId) {
        // getIdentifier gives 0 for an unknown name, which is reported like an id the top screen
        // lacks.
        int nId = m_App.getResources().getIdentifier(i_sId, "id", m_App.getPackageName());
        View vw = nId == 0 ? null : current().findViewById(nId);
        if(vw == null) throw new IllegalArgumentException("no view " + i_sId + " on " + current().getClass().getSimpleName());
        return vw;
    }

    void step(String i_sLine) throws Exception {
        // The first word picks the step and the rest is its argument. For "type editTextPSW a b"
        // the view is editTextPSW and the text is "a b", with a written backslash-n becoming a
        // line break.
        String[] as = i_sLine.split("\\s+", 2);
        String sArg = as.length > 1 ? as[1] : "";
        String[] asArg = sArg.split("\\s+");
        switch(as[0]) {
            case "type": {
                String[] asT = sArg.split("\\s+", 2);
                ((TextView)view(asT[0])).setText(asT.length > 1 ? asT[1].replace("\\n", "\n") : "");
                break;
            }
            case "click": {
                View vw = view(asArg[0]);
                // A click on a view that is not shown is refused, as a person could not reach it.
                if(!vw.isShown()) throw new IllegalStateException(asArg[0] + " is not shown");
                vw.performClick();
                break;
            }
            case "item": {
                AdapterView<?> av = (AdapterView<?>)view(asArg[0]);
                int nPos = Integer.parseInt(asArg[1]);
                // The child index is the item position less the first visible one; a cell not laid
                // out gives null, and the item click still goes through.
                View cell = av.getChildAt(nPos - av.getFirstVisiblePosition());
                av.performItemClick(cell, nPos, av.getAdapter().getItemId(nPos));
                break;
            }
            case "touch": {
                View vw = view(asArg[0]);
                // Coordinates are in the view's own frame; a down and an up at one point, 50 ms
                // apart, make a tap.
                float rX = Float.parseFloat(asArg[1]), rY = Float.parseFloat(asArg[2]);
                long nNow = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(nNow, nNow, MotionEvent.ACTION_DOWN, rX, rY, 0);
                MotionEvent up = MotionEvent.obtain(nNow, nNow + 50, MotionEvent.ACTION_UP, rX, rY, 0);
                vw.dispatchTouchEvent(down);
                vw.dispatchTouchEvent(up);
                break;
            }
            case "seek": {
                // The hidden setter is called with the change marked as the user's, so a change
                // listener reacts as to a drag.
                Method set = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
                set.setAccessible(true);
                set.invoke(view(asArg[0]), Integer.parseInt(asArg[1]), true, false);
                break;
            }
            case "menu": {
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                if(popup == null) throw new IllegalStateException("no popup menu is open");
                for(int ni = 0; ni < popup.getMenu().size(); ni++) {
                    android.view.MenuItem mi = popup.getMenu().getItem(ni);
                    if(sArg.equalsIgnoreCase(mi.getTitle().toString())) {
                        // The popup is dismissed before its action so the next screen print no
                        // longer lists it.
                        popup.dismiss();
                        popup.getMenu().performIdentifierAction(mi.getItemId(), 0);
                        return;
                    }
                }
                throw new IllegalArgumentException("no menu item " + sArg);
            }
            case "dialog": {
                Dialog dlg = ShadowDialog.getLatestDialog();
                // Only a showing AlertDialog counts; its buttons are matched by text, case
                // ignored, positive first.
                if(!(dlg instanceof android.app.AlertDialog) || !dlg.isShowing()) throw new IllegalStateException("no dialog is open");
                for(int nb : new int[]{ android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_NEUTRAL }) {
                    android.widget.Button btn = ((android.app.AlertDialog)dlg).getButton(nb);
                    if(btn != null && sArg.equalsIgnoreCase(btn.getText().toString())) { btn.performClick(); return; }
                }
                throw new IllegalArgumentException("no dialog button " + sArg);
            }
            case "back":
                current().onBackPressed();
                break;
            case "wait": {
                // Background work and the main looper run in 20 ms slices with a settle after
                // each, so screens opened during the wait join the stack.
                long nEnd = System.currentTimeMillis() + Long.parseLong(asArg[0]);
                while(System.currentTimeMillis() < nEnd) {
                    Phone.runFor(20);
                    settle();
                }
                break;
            }
            case "shot":
                shot(asArg[0]);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + as[0]);
        }
    }

    // ---- what the screen shows -------------------------------------------------------------

    void printScreen() {
        Activity act = current();
        if(act != null) {
            System.out.println("Screen: " + act.getClass().getSimpleName());
            printViews(act.getWindow().getDecorView(), "  ");
        }
        int nToasts = ShadowToast.shownToastCount();
        // Only the latest toast text is printed, so when one step raises two toasts the first is
        // not reported.
        if(nToasts > m_nToasts) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            m_nToasts = nToasts;
        }
        Dialog dlg = ShadowDialog.getLatestDialog();
        if(dlg != null && dlg.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dlg).getTitle());
            if(dlg instanceof android.app.AlertDialog) {
                android.app.AlertDialog ad = (android.app.AlertDialog)dlg;
                TextView msg = ad.findViewById(android.R.id.message);
                if(msg != null) System.out.println("  message: " + msg.getText());
                for(int nb : new int[]{ android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_NEUTRAL }) {
                    if(ad.getButton(nb) != null && ad.getButton(nb).getVisibility() == View.VISIBLE)
                        System.out.println("  button: " + ad.getButton(nb).getText());
                }
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if(popup != null && shadowOf(popup).isShowing()) {
            StringBuilder sb = new StringBuilder("Popup menu:");
            for(int ni = 0; ni < popup.getMenu().size(); ni++) sb.append(" [").append(popup.getMenu().getItem(ni).getTitle()).append("]");
            System.out.println(sb);
        }
    }

    void printViews(View i_View, String i_sIndent) {
        String sId = "";
        // Ids made at runtime have no entry name; the lookup throws and the view counts as
        // unnamed.
        if(i_View.getId() != View.NO_ID && i_View.getId() > 0) {
            try { sId = i_View.getResources().getResourceEntryName(i_View.getId()); }
            catch(Exception ex) { sId = ""; }
        }
        // A gone view hides its whole subtree, since its children are not visited.
        if(i_View.getVisibility() == View.GONE) return;
        boolean bOwn = OWN_IDS.contains(sId);
        String sText = i_View instanceof TextView ? ((TextView)i_View).getText().toString().replace("\n", "\\n") : "";
        // Only views with one of the app's ids or with text are printed; platform frames stay
        // silent, but their children are still walked.
        if(bOwn || !sText.isEmpty()) {
            String sVis = i_View.isShown() ? "" : " (invisible)";
            String sKind = i_View.getClass().getSimpleName();
            String sMore = "";
            if(i_View instanceof android.widget.CompoundButton)
                sMore = ((android.widget.CompoundButton)i_View).isChecked() ? " [x]" : " [ ]";
            if(i_View instanceof android.widget.SeekBar) sMore = " progress=" + ((ProgressBar)i_View).getProgress();
            if(i_View instanceof android.widget.ImageView && Phone.icon(i_View) > 0)
                sMore = " icon=" + i_View.getResources().getResourceEntryName(Phone.icon(i_View));
            if(i_View instanceof AdapterView) {
                ListAdapter adapter = (ListAdapter)((AdapterView<?>)i_View).getAdapter();
                sMore = " items=" + (adapter == null ? 0 : adapter.getCount());
                StringBuilder sb = new StringBuilder();
                if(adapter != null)
                    for(int ni = 0; ni < adapter.getCount(); ni++) {
                        Object ob = adapter.getItem(ni);
                        // Each item is built fresh with no recycled view, and the item's own
                        // toString stands in when the cell shows no text.
                        View cell = adapter.getView(ni, null, (ViewGroup)i_View);
                        String sCell = cellText(cell);
                        sb.append("\n").append(i_sIndent).append("    ").append(ni).append(": ").append(sCell.isEmpty() ? String.valueOf(ob) : sCell);
                    }
                sMore += sb;
            }
            System.out.println(i_sIndent + (sId.isEmpty() ? "" : sId + " ") + sKind + (sText.isEmpty() ? "" : " \"" + sText + "\"") + sMore + sVis);
        }
        // Adapter views are not walked, since their items were already printed from the adapter.
        if(i_View instanceof ViewGroup && !(i_View instanceof AdapterView)) {
            ViewGroup vg = (ViewGroup)i_View;
            for(int ni = 0; ni < vg.getChildCount(); ni++) printViews(vg.getChildAt(ni), i_sIndent);
        }
    }

    /**
     * Flattens a cell to text: a TextView gives its text, check mark and background color, and any
     * other view gives its icon name, its children's text and a selected mark.
     */
    static String cellText(View i_View) {
        if(i_View instanceof TextView) {
            String s = ((TextView)i_View).getText().toString();
            if(i_View instanceof android.widget.CompoundButton)
                s += ((android.widget.CompoundButton)i_View).isChecked() ? " [x]" : " [ ]";
            if(i_View.getBackground() instanceof android.graphics.drawable.ColorDrawable)
                s += String.format(" bg=#%06x", ((android.graphics.drawable.ColorDrawable)i_View.getBackground()).getColor() & 0xFFFFFF);
            return s;
        }
        StringBuilder sb = new StringBuilder();
        if(i_View instanceof android.widget.ImageView && Phone.icon(i_View) > 0)
            sb.append("icon=").append(i_View.getResources().getResourceEntryName(Phone.icon(i_View)));
        if(i_View instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)i_View;
            for(int ni = 0; ni < vg.getChildCount(); ni++) sb.append(cellText(vg.getChildAt(ni)));
        }
        if(i_View != null && i_View.isSelected()) sb.append(" (selected)");
        return sb.toString();
    }

    /**
     * Saves the top screen, own-canvas views drawn in place, as SHOTS/name.png, overwriting an
     * earlier shot of that name; with no open screen nothing is saved.
     */
    void shot(String i_sName) throws Exception {
        Activity act = current();
        if(act == null) return;
        Bitmap bmp = Phone.drawFrame(act);
        Files.createDirectories(SHOTS);
        File file = SHOTS.resolve(i_sName + ".png").toFile();
        try(FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shot: " + file);
    }
}
