/*
 * Drives the app for inspection by hand. It starts the local portal and the process setup,
 * launches SplashActivity, then follows each activity the app starts until no new one appears. The
 * steps property is split on ";". Each step goes through run, then another follow, then a numbered
 * screenshot. current holds the activity launched last, and every view lookup, menu click and Back
 * key is sent to it. At the end, show prints the screen's texts, any dialog and the last toast,
 * and saves a final image.
 */
package com.branelix.subjectassessment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branelix.subjectassessment.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

/**
 * Starts the app as a user would: the portal replacement on this machine, then the launcher
 * activity in Robolectric, following each activity the app starts. Optional steps
 * (-Dsteps="type:txtMobileNo=9876543210;click:Login;otp;wait:500;...") act on the screen; at the
 * end it prints the visible texts and saves target/screen.png (-Dscreens=DIR for another folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Folder for the PNG files, taken from the screens system property; the default is the
     * relative folder target.
     */
    private static final String SCREENS = System.getProperty("screens", "target");
    private Activity current;

    @Test
    public void start() throws Exception {
        // An empty students property hands null to startPortal instead of a path.
        String students = System.getProperty("students", "");
        AppDriver.startPortal(students.isEmpty() ? null : Path.of(students));
        AppDriver.startProcess();
        current = AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Six seconds with no new start lets the activities the launcher screen starts by itself
        // be followed before the first step runs.
        follow(6000);
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            System.out.println("> " + step);
            run(step.trim());
            follow(1500);
            // Step images are numbered from 1; for example, the third step writes screen-3.png in
            // the screens folder.
            AppDriver.savePng(current, SCREENS + "/screen-" + (++n) + ".png");
        }
        show();
        AppDriver.stopPortal();
    }

    private void follow(long ms) {
        // The deadline moves each time a new activity starts, so this returns only after ms passes
        // with no new start. A chain of screens, each started within ms of the last, is followed
        // to its end.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            // An intent without a component is dropped, since startIntent needs a class name to
            // launch.
            if (next != null && next.getComponent() != null) {
                current = AppDriver.startIntent(next);
                end = System.currentTimeMillis() + ms;
            }
            // A zero timeout with a condition that is already true idles the main looper once,
            // running posted work such as network callbacks.
            AppDriver.waitFor(() -> true, 0);
            sleep(50);
        }
    }

    private void run(String step) {
        // A step has the form "verb:arg"; the arg is split again on "=" for type, select and item.
        // For example, "select:spinnerReason=2" gives the name spinnerReason and the value 2.
        String[] kv = step.split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        String[] target = arg.split("=", 2);
        switch (kv[0]) {
            case "type":
                ((TextView) find(target[0])).setText(target[1]);
                break;
            case "select": {
                AdapterView<?> spinner = (AdapterView<?>) find(target[0]);
                spinner.setSelection(Integer.parseInt(target[1]));
                if (spinner.getOnItemSelectedListener() != null) {
                    // The listener is also called directly, with a null view, so the screen's
                    // selection handler runs within this step.
                    spinner.getOnItemSelectedListener().onItemSelected(spinner, null, Integer.parseInt(target[1]), 0);
                }
                break;
            }
            case "click":
                AppDriver.clickRow(find(arg));
                break;
            case "item":
                ((AdapterView<?>) find(target[0])).performItemClick(null, Integer.parseInt(target[1]), 0);
                break;
            case "menu":
                shadowOf(current).clickMenuItem(id(arg));
                break;
            case "otp":
                ((TextView) find("pinView")).setText(AppDriver.portal.otpFor(arg));
                break;
            case "back":
                // Sends only a key-down event to the current activity, which is where the screens
                // handle Back.
                current.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
                break;
            case "dialog":
                ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.parseInt(arg)).performClick();
                break;
            case "wait":
                // This passes real time; "idle" instead advances the looper's clock by whole
                // seconds, running delayed posts at once.
                sleep(Long.parseLong(arg));
                break;
            case "idle":
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(arg)));
                break;
            default:
                throw new IllegalArgumentException(step);
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 when no id resource has that name, and find then treats the name
        // as text to match.
        return current.getResources().getIdentifier(name, "id", current.getPackageName());
    }

    /** A view by id name, or else the visible text view showing that text. */
    private View find(String name) {
        int id = id(name);
        View root = current.getWindow().getDecorView();
        // Of several views sharing an id, such as pages of a pager, the one on screen wins;
        // root.findViewById then accepts any match, visible or not.
        View view = id == 0 ? null : onScreen(root, id);
        if (view == null && id != 0) view = root.findViewById(id);
        if (view == null && ShadowDialog.getLatestDialog() != null && id != 0) {
            view = ShadowDialog.getLatestDialog().findViewById(id);
        }
        if (view == null) {
            view = AppDriver.byText(root, name);
        }
        // Popup windows (a test's summary) are windows of their own.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        // The loop visits every window root, but the null checks keep the first match found.
        for (String window : windows.getViewRootNames()) {
            View popup = windows.getRootView(window);
            if (view == null && id != 0) view = popup.findViewById(id);
            if (view == null) view = AppDriver.byText(popup, name);
        }
        if (view == null) throw new IllegalArgumentException("no view " + name);
        return view;
    }

    /** The view with that id that lies on the screen (not on a page scrolled away), or null. */
    private View onScreen(View view, int id) {
        // getGlobalVisibleRect returns false when no part of the view lies on screen.
        if (view.getId() == id && view.getGlobalVisibleRect(new android.graphics.Rect())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show() throws Exception {
        System.out.println("Screen: " + current.getClass().getSimpleName());
        for (String text : AppDriver.texts(current.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        AppDriver.savePng(current, SCREENS + "/screen.png");
        System.out.println("Saved " + SCREENS + "/screen.png");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
