/*
 * Robolectric tests that sign in through the app's own screens against the local portal. They
 * check the licence screens, the support screen and the feedback form. Each test starts the portal
 * itself, and stop shuts it down after each test. The helpers share the feedback field:
 * openFeedback signs in and opens the feedback screen, loadReasons fetches reasons through the
 * refresh menu, and send fills the form and returns the toast it raised. nextDay, started and
 * press act on the database, the started intents and the latest dialog.
 */
package com.branelix.subjectassessment.activity;

import static com.branelix.subjectassessment.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.model.FeedbackReasonModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.LocalDate;
import java.util.Map;

/** The licence check and its label's rules, support, and feedback with its form's checks. */
@RunWith(RobolectricTestRunner.class)
public class LicenceSupportAndFeedbackTest {
    /**
     * A fresh folder for each test, used for the student list written in the licence-ending-today
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openFeedback; loadReasons and send rely on it having been set first.
     */
    private Activity feedback;

    @After
    public void stop() {
        stopPortal();
    }

    @Test
    public void lapsedLicenceOpensLicenseValidationToChangeStudentOrEndTheApp() {
        startPortalWithStudents();
        // A null student name skips the student card, and for this mobile the sign-in lands on
        // MainMenu, which then starts LicenseValidation for next to pick up.
        assertEquals(MainMenu.class, signIn("9876543211", null).getClass());
        assertEquals(LicenseValidation.class, next(5000).getClass());
        assertTrue(dialogText().contains("Your license is expired!!"));
        press(AlertDialog.BUTTON_NEUTRAL);
        // The neutral button only starts StudentSelectionActivity, checked here by its intent; a
        // new LicenseValidation is then launched so the positive button has a dialog of its own.
        assertEquals(StudentSelectionActivity.class.getName(), started().getComponent().getClassName());
        launch(LicenseValidation.class, new Intent());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(CallSupport.class, next(5000).getClass());

        Activity later = launch(LicenseValidation.class, new Intent());
        // The manager allows every permission but exit, which it turns into a SecurityException
        // carrying the status, so System.exit from the negative button ends the press instead of
        // the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(AlertDialog.BUTTON_NEGATIVE);
            fail("the app goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Cleared in finally so later tests run without the manager even if an assertion
            // fails.
            System.setSecurityManager(null);
        }
        // The negative button has both finished the screen and killed the process, as
        // ShadowProcess records it.
        assertTrue(later.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A stale count in the preferences passes nothing: the day's sync asks the portal again.
        new AppSharedPreferences(app).setExpiryDays("30");
        nextDay();
        launch(MainMenu.class, new Intent());
        assertEquals(LicenseValidation.class, next(5000).getClass());
    }

    @Test
    public void supportDialsTheSupportNumberAndBackReturnsToMainMenu() {
        startPortalWithStudents();
        shadowOf(signIn("9876543210", "Asha Licensed")).clickMenuItem(R.id.support);
        Activity support = next(5000);
        support.findViewById(R.id.btn_call).performClick();
        Intent dial = started();
        // Action and data are joined into one string so that a single assertion checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:+910000000000", dial.getAction() + " " + dial.getDataString());
        support.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainMenu.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void licenceEndingTodayStaysOpenAndTheLabelFollowsThePortal() throws Exception {
        Path students = tmp.newFile("students.json").toPath();
        // A single student whose ExpireDate is today's date, so the licence ends on the day the
        // test runs.
        Files.writeString(students, "[{\"Student_Name\": \"Tara Today\", \"MobileNo\": \"9000000101\", \"ClassName\": \"10\","
                + " \"Board\": \"CBSE\", \"ExpireDate\": \"" + LocalDate.now() + "\"}]");
        startPortal(students);
        Activity menu = signIn("9000000101", null);
        assertEquals("Today will be expired", ((TextView) menu.findViewById(R.id.tv_wish_period)).getText().toString());
        // No further start means a licence ending today leaves MainMenu open instead of opening
        // LicenseValidation.
        assertNull(started());

        new AppSharedPreferences(app).setExpiryDays("30");
        Activity stale = launch(MainMenu.class, new Intent());
        // With no change of day, the label is built from the stored count rather than from the
        // portal.
        assertEquals("30 days left", ((TextView) stale.findViewById(R.id.tv_wish_period)).getText().toString());
        nextDay();
        TextView label = launch(MainMenu.class, new Intent()).findViewById(R.id.tv_wish_period);
        // After nextDay the label comes back to the portal's answer, which arrives asynchronously,
        // hence the wait.
        waitFor(() -> "Today will be expired".equals(label.getText().toString()), 5000);

        // The only student of the mobile has no sibling to change to.
        stale.findViewById(R.id.student_layout).performClick();
        waitFor(() -> "You have no sibling".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void portalReasonsFillTheSpinnerAndAReasonWithACommentIsSent() {
        openFeedback();
        Spinner reasons = loadReasons();
        // Position 0 holds the placeholder entry, and the portal's reasons follow it.
        assertEquals("Select Reason", ((FeedbackReasonModel) reasons.getItemAtPosition(0)).getReason());
        assertEquals("Video not playing", ((FeedbackReasonModel) reasons.getItemAtPosition(2)).getReason());
        send(2, "Stops half way");
        waitFor(() -> dialogText().contains("Successfully Submitted!!"), 5000);
        Map<String, String> sent = portal.feedback().get(0);
        // portal.feedback() holds the fields of each received submission in arrival order; "9001"
        // is the student id of the account signed in.
        assertEquals("9001 Video not playing Stops half way", sent.get("student_id") + " " + sent.get("reason") + " " + sent.get("feedback"));
    }

    @Test
    public void feedbackAsksForAReasonAndSixCharactersAndQuotesCannotBeTyped() {
        openFeedback();
        // -1 leaves the spinner untouched before any reasons are loaded, and position 0 is the
        // placeholder. "Short" has five characters, one fewer than the six required, while
        // "Sixsix" has exactly six and raises no toast.
        assertEquals("Please fill the all fields..", send(-1, "Long enough"));
        loadReasons();
        assertEquals("Please fill the all fields..", send(0, "Long enough"));
        assertEquals("Please fill the all fields..", send(1, "Short"));
        assertNull(send(1, "Sixsix"));
        waitFor(() -> portal.feedback().size() == 1, 5000);
        assertEquals("Sixsix", portal.feedback().get(0).get("feedback"));

        EditText comments = feedback.findViewById(R.id.txtComments);
        comments.setText("ab");
        // Each quote or ampersand typed is dropped, so only "c" is added to "ab".
        for (String typed : new String[]{"'", "&", "\"", "c"}) comments.append(typed);
        assertEquals("abc", comments.getText().toString());
        comments.append("don't say \"A&B\"");
        // Appended text loses the same characters: the apostrophe, both double quotes and the
        // ampersand.
        assertEquals("abcdont say AB", comments.getText().toString());
    }

    @Test
    public void aRefusedFeedbackIsNotShownAsSent() {
        openFeedback();
        loadReasons();
        // The portal answers the insert call with status 500, and the screen must show the failure
        // toast, not the success dialog.
        portal.fail("Mobile_Student_Insert_FeedbackComplaints", 500);
        send(2, "Stops half way");
        waitFor(() -> " Failed".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(dialogText().contains("Successfully Submitted!!"));
    }

    @Test
    public void reasonsThatCannotBeStoredCloseTheWaitDialog() {
        openFeedback();
        ((FeedbackComplaints) feedback).sql = null;
        shadowOf(feedback).clickMenuItem(R.id.actionRefresh);
        waitFor(() -> " Failed".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("", dialogText());
    }

    private void openFeedback() {
        startPortalWithStudents();
        shadowOf(signIn("9876543210", "Asha Licensed")).clickMenuItem(R.id.feedback);
        feedback = next(5000);
    }

    private Spinner loadReasons() {
        shadowOf(feedback).clickMenuItem(R.id.actionRefresh);
        Spinner reasons = feedback.findViewById(R.id.spinnerReason);
        // Waits until the spinner holds six entries, the count the test portal's reasons give.
        waitFor(() -> reasons.getCount() == 6, 5000);
        return reasons;
    }

    private String send(int reason, String comment) {
        // Reset first, so the returned text is only a toast raised by this send, or null if there
        // is none.
        ShadowToast.reset();
        // A negative reason skips selecting; false selects without animation.
        if (reason >= 0) ((Spinner) feedback.findViewById(R.id.spinnerReason)).setSelection(reason, false);
        ((EditText) feedback.findViewById(R.id.txtComments)).setText(comment);
        shadowOf(feedback).clickMenuItem(R.id.actionSend);
        return ShadowToast.getTextOfLatestToast();
    }

    private void nextDay() {
        // Overwrites the stored current date with an old value, so the next MainMenu start sees a
        // different day.
        db().execSQL("update CurrentDate_Master set CurrentDate=?", new Object[]{"20000101"});
    }

    private static Intent started() {
        // Takes the next recorded started intent off the list; null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the click posted before the test checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
