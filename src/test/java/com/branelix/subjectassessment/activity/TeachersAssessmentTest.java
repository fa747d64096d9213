/*
 * Drives the teacher-assigned assessment screens end to end against a stub portal under
 * Robolectric: sign in, open the assessments list from the main menu, start an assessment, answer
 * it, then check the result on screen and through the portal's own API. The helpers chain
 * together: list clicks the menu tile and waits for a named row, and start clicks that row's start
 * icon and waits for the question counter, so each returns a screen already showing loaded data.
 * Every test starts its own portal and the @After hook stops it. Other tests cover the class id
 * sent for the list, navigation bounds, error dialogs and a destroyed screen's timer.
 */
package com.branelix.subjectassessment.activity;

import static com.branelix.subjectassessment.activity.SelfTestTest.popup;
import static com.branelix.subjectassessment.activity.SelfTestTest.tap;
import static com.branelix.subjectassessment.activity.SelfTestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.teachersassessment.TeacherAssessmentQuestionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TeachersAssessmentTest {
    @After
    public void stop() {
        // Runs after every test, passed or failed, so each test's startPortal call begins with no
        // portal running.
        AppDriver.stopPortal();
    }

    /** From MainMenu, the assessments tile; returns the list once it shows that row. */
    private static Activity list(Activity menu, String row) {
        // The list fills asynchronously, so the helper waits until the row's text appears rather
        // than returning a screen that may still be empty.
        menu.findViewById(R.id.assessmentteacher).performClick();
        Activity list = AppDriver.next(5000);
        AppDriver.waitFor(() -> AppDriver.byText(list.getWindow().getDecorView(), row) != null, 5000);
        return list;
    }

    /** Start on that row; returns the question view once it shows the counter. */
    private static Activity start(Activity list, String row, String counter) {
        ((View) AppDriver.byText(list.getWindow().getDecorView(), row).getParent()).findViewById(R.id.imgStartTest).performClick();
        // The start icon sits in the same row layout as the title, which is why the lookup above
        // goes through the title's parent. Waiting for a counter such as "1/4" confirms the
        // questions have downloaded before the test taps anything.
        Activity test = AppDriver.next(5000);
        AppDriver.waitFor(() -> counter.equals(text(test, R.id.TXT_NO_QUES)), 5000);
        return test;
    }

    /** The names of the assessments the portal has pending for student 9001. */
    private static String pending() throws Exception {
        // Asks the portal directly for the student's pending assessments and appends ";" to each
        // name, so a single pending "Science Quiz" yields "Science Quiz;" and none yields an empty
        // string.
        return AppDriver.api()
                .Get_Assignment_Details_For_Subject_Package("SCH01", "10", "SUBPKG01", "1", "9001").execute().body()
                .stream().map(a -> a.getAssessmentName() + ";").collect(Collectors.joining());
    }

    @Test
    public void takesAPendingAssessmentThatThenLeavesThePortalsList() throws Exception {
        AppDriver.startPortalWithStudents();
        Activity list = list(AppDriver.signIn("9876543210", "Asha Licensed"), "Mathematics - Unit Test 1");
        // containsAll checks only that these texts are present, so their order and any other texts
        // on the screen do not matter.
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).containsAll(List.of("10|CBSE", "Science - Science Quiz",
                "Questions: 4", "Total Mark: 4", "Duration:4 mins", "Last Submission Date: 31-12-2026")));
        Activity test = start(list, "Mathematics - Unit Test 1", "1/4");
        // In order: option B, next, option A, next, next again with no option chosen, then option
        // C, so one of the four questions is left without an answer.
        tap(test, R.id.ll_optionB, R.id.btnNext, R.id.ll_optionA, R.id.btnNext, R.id.btnNext, R.id.ll_optionC);
        SelfTestTest.finishTest(test);
        assertEquals("2 1 1 2/4", SelfTestTest.counts(AppDriver.next(5000)));
        // The answers reach the portal asynchronously, so this polls the history until it matches
        // instead of asserting once.
        AppDriver.waitFor(() -> SelfTestTest.portalHistory(9001).equals(
                "Assessment 10111 1 0 0 00:00;Assessment 10112 0 1 0 00:00;Assessment 10121 0 0 1 00:00;Assessment 10122 1 0 0 00:00;"), 5000);
        // Only the other assessment is still pending, so the one just taken has left the portal's
        // list.
        assertEquals("Science Quiz;", pending());
    }

    @Test
    public void listSendsTheClassIdAndNextOrPrevNeverLeaveTheQuestions() throws Exception {
        // A student whose class name is not its id (Class XII is class 12 of the State Board).
        Path students = Files.createTempFile("students", ".json");
        // The temporary file replaces the default students, so the row awaited below can only
        // appear if the list request identifies the class correctly.
        Files.writeString(students, "[{\"Student_Id\": 9004, \"Student_Name\": \"Kiran Roman\", \"MobileNo\": \"9876543212\","
                + " \"ClassName\": \"Class XII\", \"Board\": \"State Board\", \"ExpireDate\": \"2099-12-31\"}]");
        AppDriver.startPortal(students);
        Activity one = start(list(AppDriver.signIn("9876543212", null), "Chemistry - Chemistry Check"), "Chemistry - Chemistry Check", "1/1");
        // With a single question, the next button already reads DONE, and tapping it ends the
        // assessment.
        assertEquals("DONE", text(one, R.id.btnNext));
        tap(one, R.id.btnNext);
        assertEquals("1 0 1", SelfTestTest.summary());
        // Closes the result popup before a second screen is opened.
        popup().findViewById(R.id.btnContinue).performClick();

        // Opens the question screen straight from an assessment id, bypassing the list.
        Activity two = AppDriver.launch(TeacherAssessmentQuestionView.class, new Intent().putExtra("assessmentid", "601"));
        AppDriver.waitFor(() -> "1/2".equals(text(two, R.id.TXT_NO_QUES)), 5000);
        // Tapping the counter opens a popup grid of questions, and clicking grid item 0 jumps back
        // to the first question.
        tap(two, R.id.btnNext, R.id.TXT_NO_QUES);
        ((GridView) popup().findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // Back on question 1 of 2, the button reads NEXT rather than DONE and prev is hidden, so
        // neither button can move past the ends of the questions.
        assertEquals("1/2 NEXT", text(two, R.id.TXT_NO_QUES, R.id.btnNext));
        assertEquals(View.INVISIBLE, two.findViewById(R.id.btnPrev).getVisibility());
    }

    @Test
    public void anEmptyListReplyOrAQuestionErrorSaysSo() {
        AppDriver.startPortalWithStudents();
        Activity menu = AppDriver.signIn("9876543210", "Asha Licensed");
        // A 204 reply has no body, which the list screen must treat as a failure.
        AppDriver.portal.fail("Get_Assignment_Details_For_Subject_Package_By_StudentId", 204);
        menu.findViewById(R.id.assessmentteacher).performClick();
        AppDriver.next(5000);
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("Please try again!!"), 5000);

        // Covers both a server error and an empty reply for the question download. Each pass
        // closes its dialog with the positive button, so the next pass must raise a dialog of its
        // own.
        for (int status : new int[]{500, 204}) {
            AppDriver.portal.fail("GetAssignmentQuestions", status);
            AppDriver.launch(TeacherAssessmentQuestionView.class, new Intent().putExtra("assessmentid", "501"));
            AppDriver.waitFor(() -> AppDriver.dialogText().contains("Sorry!! Unable to download."), 5000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void anAssessmentClosedWhileItsTimerRunsRaisesNoTimeUp() {
        AppDriver.startPortalWithStudents();
        AppDriver.signIn("9876543210", "Asha Licensed");
        // Built with a controller rather than launched, so the test can drive the screen's
        // lifecycle itself.
        ActivityController<TeacherAssessmentQuestionView> test = Robolectric.buildActivity(TeacherAssessmentQuestionView.class,
                new Intent().putExtra("assessmentid", "601")).setup();
        AppDriver.waitFor(() -> "1/2".equals(text(test.get(), R.id.TXT_NO_QUES)), 5000);
        test.pause().stop().destroy();
        // Advances the main looper's clock by three minutes, so any timer the destroyed screen
        // posted there would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(AppDriver.dialogText().contains("TIME IS UP"));
    }
}
