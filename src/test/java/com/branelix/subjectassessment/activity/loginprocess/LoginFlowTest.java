/*
 * Tests the sign-in and registration screens against the stub portal: mobile number checks,
 * registration with state and district lists loaded from the portal, OTP checks with wrong and
 * resent codes, and the OTP screen's back key and countdown. @Before starts the portal and the app
 * process and opens a fresh LoginActivity, waiting for its register button, so every test begins
 * on the login screen. Spinner choices go through setSelection and then the selection listener
 * called by hand, so the app reacts to a state or district pick at once. Several tests make a
 * portal endpoint fail first to check the screen's fallback messages.
 */
package com.branelix.subjectassessment.activity.loginprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.StudentSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Set in start; one test replaces it with a second screen opened after making an endpoint
     * fail.
     */
    private LoginActivity login;

    @Before
    public void start() {
        AppDriver.startPortalWithStudents();
        AppDriver.startProcess();
        login = AppDriver.launch(LoginActivity.class, new Intent());
        AppDriver.waitFor(() -> login.findViewById(R.id.btnRegister) != null, 3000);
    }

    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    private void submitMobile(String mobile) {
        ((TextView) ((View) login.findViewById(R.id.btnSubmit).getParent()).findViewById(R.id.txtMobileNo)).setText(mobile);
        login.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void existingUserLoginChecksTheNumberAndOpensOtp() {
        submitMobile("98765");
        // A five-digit number is rejected on the device at once, so no wait is needed.
        assertTrue(AppDriver.dialogText().contains("Mobile number should be 10 digit"));

        submitMobile("9000000000");
        // An unregistered number is only known once the portal replies, hence the wait.
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("Your mobile number is not registered!!"), 5000);

        submitMobile("9876543210");
        assertEquals(OTPAuthentication.class, AppDriver.next(5000).getClass());
        // Reaching the OTP screen goes with the portal issuing a code for that number.
        assertNotNull(AppDriver.portal.otpFor("9876543210"));
    }

    @Test
    public void newUserRegistrationLoadsPlacesChecksTheFormAndOpensOtp() {
        View form = ((View) login.findViewById(R.id.btnRegister).getParent());
        Spinner state = form.findViewById(R.id.spinnerState);
        Spinner district = form.findViewById(R.id.spinnerDistrict);
        // States load asynchronously; the test needs more than one entry because it picks position
        // 1.
        AppDriver.waitFor(() -> state.getCount() > 1, 5000);
        assertEquals("Tamil Nadu", ((TextView) state.getAdapter().getView(1, null, state)).getText().toString());

        ((TextView) form.findViewById(R.id.txtName)).setText("Meena");
        // With only the name filled in, the class check is the one reported.
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please select class !!", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.spinnerClass)).setSelection(10);
        ((Spinner) form.findViewById(R.id.spinnerBoard)).setSelection(1);
        ((TextView) form.findViewById(R.id.txtSchoolName)).setText("Model School");
        ((TextView) form.findViewById(R.id.txtMobileNo)).setText("9123456780");
        ((TextView) form.findViewById(R.id.txtEmail)).setText("meena@example.com");
        ((TextView) form.findViewById(R.id.txtCityName)).setText("Chennai");
        ((TextView) form.findViewById(R.id.txtPinCode)).setText("600001");
        state.setSelection(1);
        // Choosing a state is what loads that state's districts, so the wait below depends on this
        // call.
        state.getOnItemSelectedListener().onItemSelected(state, null, 1, 0);
        AppDriver.waitFor(() -> district.getCount() > 1, 5000);
        district.setSelection(1);
        district.getOnItemSelectedListener().onItemSelected(district, null, 1, 0);
        form.findViewById(R.id.btnRegister).performClick();

        assertEquals(OTPAuthentication.class, AppDriver.next(5000).getClass());
        assertNotNull(AppDriver.portal.otpFor("9123456780"));
    }

    @Test
    public void otpStoresTheStudentsOnlyWhenRight() {
        submitMobile("9876543210");
        Activity otp = AppDriver.next(5000);
        TextView pin = otp.findViewById(R.id.pinView);

        // Picks a code that cannot match: "1111" if the real code is "0000", otherwise "0000".
        pin.setText("0000".equals(AppDriver.portal.otpFor("9876543210")) ? "1111" : "0000");
        otp.findViewById(R.id.btnverify).performClick();
        AppDriver.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 5000);

        String first = AppDriver.portal.otpFor("9876543210");
        // Three minutes of main looper time runs out the countdown, which is when the resend link
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        View resend = otp.findViewById(R.id.tvresendotp);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // A resend makes the portal issue a new code, so the test waits until the stored one
        // changes.
        AppDriver.waitFor(() -> !first.equals(AppDriver.portal.otpFor("9876543210")), 5000);

        pin.setText(AppDriver.portal.otpFor("9876543210"));
        otp.findViewById(R.id.btnverify).performClick();
        assertEquals(StudentSelectionActivity.class, AppDriver.next(5000).getClass());
        Cursor rows = AppDriver.db().rawQuery("select Name from Registration_Details order by Student_Id", null);
        // A correct code stores every student on that number; this number has two, ordered here by
        // Student_Id.
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("Asha Licensed", rows.getString(0));
        rows.close();
    }

    /**
     * Fills the registration form except city and pin code, and returns the state and district
     * spinners in that order.
     */
    private Spinner[] registrationForm(String mobile) {
        View form = ((View) login.findViewById(R.id.btnRegister).getParent());
        ((TextView) form.findViewById(R.id.txtName)).setText("Meena");
        ((Spinner) form.findViewById(R.id.spinnerClass)).setSelection(10);
        ((Spinner) form.findViewById(R.id.spinnerBoard)).setSelection(1);
        ((TextView) form.findViewById(R.id.txtSchoolName)).setText("Model School");
        ((TextView) form.findViewById(R.id.txtMobileNo)).setText(mobile);
        ((TextView) form.findViewById(R.id.txtEmail)).setText("meena@example.com");
        return new Spinner[]{form.findViewById(R.id.spinnerState), form.findViewById(R.id.spinnerDistrict)};
    }

    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, 0);
        // Runs the work posted to the main looper, such as replies handled after a pick, before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeringWhileTheDistrictsFailAsksForADistrict() {
        // The failure is set before the new screen opens, so the district request made after a
        // state pick fails.
        AppDriver.portal.fail("SubjectAppDistrictMaster", 500);
        login = AppDriver.launch(LoginActivity.class, new Intent());
        AppDriver.waitFor(() -> login.findViewById(R.id.btnRegister) != null, 3000);
        Spinner[] places = registrationForm("9123456781");
        AppDriver.waitFor(() -> places[0].getCount() > 1, 5000);
        pick(places[0], 1);
        login.findViewById(R.id.btnRegister).performClick();
        // With no districts loaded, registering stops at the district check.
        assertEquals("Please select district name !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherStateWhoseDistrictsFailDropsTheOldDistrict() {
        Spinner[] places = registrationForm("9123456782");
        AppDriver.waitFor(() -> places[0].getCount() > 1, 5000);
        pick(places[0], 1);
        AppDriver.waitFor(() -> places[1].getCount() > 1, 5000);
        pick(places[1], 1);
        AppDriver.portal.fail("SubjectAppDistrictMaster", 500);
        // A second state whose districts fail must not keep the district picked for the first
        // state.
        pick(places[0], 2);
        // Waits until no dialog text remains before registering.
        AppDriver.waitFor(() -> AppDriver.dialogText().isEmpty(), 5000);
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please select district name !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpBackKeyLeavesTheChoiceToTheDialogAndLeavingStopsTheCountdown() {
        submitMobile("9876543210");
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand the started intent out, so the OTP screen can
        // be built with a controller that drives its lifecycle.
        AppDriver.waitFor(() -> (started[0] = shadowOf(login.getApplication()).getNextStartedActivity()) != null, 5000);
        ActivityController<OTPAuthentication> controller = Robolectric.buildActivity(OTPAuthentication.class, started[0]).setup();
        OTPAuthentication otp = controller.get();
        // A full down-and-up back press only raises a confirmation dialog; the screen stays open.
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.dialogText().contains("Do you want to close the application?"));
        assertFalse(otp.isFinishing());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Once the screen is destroyed, three minutes of looper time do not show the resend link,
        // so its countdown stopped.
        assertEquals(View.GONE, otp.findViewById(R.id.tvresendotp).getVisibility());
    }
}
