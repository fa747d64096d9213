/*
 * Robolectric tests check the splash screen's behaviour. They cover which screen it opens after
 * its wait, with or without a selected student, and whether it loads the school logo from the
 * portal. They also check that back raises a close dialog and that a splash left before the wait
 * ends opens nothing. Each test starts the portal and the @After stops it.
 */
package com.branelix.subjectassessment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.loginprocess.LoginActivity;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    @Test
    public void withoutStoredStudentOpensLoginWithBothTabs() {
        AppDriver.startPortal(null);
        AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Allows up to 8000 ms for the splash's wait to elapse and the next activity to start.
        Activity login = AppDriver.next(8000);

        assertEquals(LoginActivity.class, login.getClass());
        // The login layout may still be filling in, so the register button is polled before the
        // tab fields are checked.
        AppDriver.waitFor(() -> login.findViewById(R.id.btnRegister) != null, 2000);
        assertNotNull(login.findViewById(R.id.txtMobileNo));
        assertNotNull(login.findViewById(R.id.spinnerClass));
    }

    @Test
    public void selectedStudentWithRegistrationOpensMainMenuAndShowsSchoolLogo() {
        AppDriver.startPortal(null);
        Context context = RuntimeEnvironment.getApplication();
        // Opening DBController makes sure the tables exist before the raw insert.
        new com.branelix.subjectassessment.database.DBController(context).open();
        AppDriver.db().execSQL("insert into Registration_Details(Name,Student_Id,SchoolLogoUrl) values (?,?,?)",
                new Object[]{"Asha", 9001, "http://127.0.0.1:" + AppDriver.portal.port() + "/SubjectAppPortal/logo.png"});
        // A selected id that matches a stored registration row is what sends the splash to
        // MainMenu.
        new AppSharedPreferences(context).setSelectedStudentId("9001");

        SplashActivity splash = AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        ImageView logo = splash.findViewById(R.id.imageView1);
        // The logo loads in the background and is polled until a drawable is set.
        AppDriver.waitFor(() -> logo.getDrawable() != null, 5000);

        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand the started intent back out.
        AppDriver.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        assertEquals(MainMenu.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void backKeyLeavesTheChoiceToTheDialog() {
        AppDriver.startPortal(null);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        SplashActivity splash = controller.get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back only raises the confirm dialog; the activity does not start finishing.
        assertTrue(AppDriver.dialogText().contains("Do you want to close the application?"));
        assertFalse(splash.isFinishing());
        // Its timer would otherwise open the next screen during a later test.
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingTheSplashBeforeTheWaitOpensNothing() {
        AppDriver.startPortal(null);
        // Destroys the splash immediately after setup, before its wait has passed.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 5000;
        // The condition turns true only after five seconds of real time, so waitFor serves as a
        // sleep long enough for the splash's wait to pass.
        AppDriver.waitFor(() -> System.currentTimeMillis() > end, 8000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
