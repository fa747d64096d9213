/*
 * Robolectric tests drive the chapter self-test screen against a local portal that each test
 * starts and the @After stops. A test signs in a licensed student, opens a chapter, answers by
 * tapping option rows, and then checks several things: the question counter, the DONE summary
 * popup, the performance report, rows in the app's local tables and the portal's stored history.
 * The helpers read TextView texts by id and take the newest window as the current popup. They also
 * run SQL against the app database. Timers are moved on by idling the main looper rather than by
 * waiting in real time.
 */
package com.branelix.subjectassessment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.selfassessment.ChapterwiseTestQuestionView;
import com.branelix.subjectassessment.activity.teachersassessment.ListOfTeachersAssessment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SelfTestTest {
    /**
     * Every test starts its own portal, so this stops it after each one.
     */
    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    /**
     * Signs in the student, opens the chapter through the self-test tile and polls for up to 5000
     * ms until the counter shows the expected text, such as "1/4". Callers therefore start with
     * the first question loaded.
     */
    private static Activity open(String subject, String chapter, String counter) {
        AppDriver.startPortalWithStudents();
        Activity test = AppDriver.openChapter(AppDriver.signIn("9876543210", "Asha Licensed"), R.id.chapterselftest, subject, chapter);
        AppDriver.waitFor(() -> counter.equals(text(test, R.id.TXT_NO_QUES)), 5000);
        return test;
    }

    /** The texts of those views in the activity or view, joined by spaces. */
    static String text(Object in, int... ids) {
        // An Activity is searched from its window's decor view, and anything else must be a View
        // or the cast fails.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        // Every id must name a TextView. For the counter and the next button the result is, for
        // example, "4/4 DONE".
        return Arrays.stream(ids).mapToObj(id -> ((TextView) root.findViewById(id)).getText().toString()).collect(Collectors.joining(" "));
    }

    /**
     * Clicks happen in argument order, which matters: an option followed by btnNext answers the
     * current question and then moves on.
     */
    static void tap(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    /** The DONE summary's counts: questions, answered, not answered. */
    static String summary() {
        // Reads the newest window, so it is only meaningful while the DONE summary is the popup on
        // top.
        return text(popup(), R.id.txtTotalQuestions, R.id.txtTotalAnswered, R.id.txtTotalUnAnswered);
    }

    /** PerformanceReport's right, wrong, skipped and score. */
    static String counts(Activity report) {
        return text(report, R.id.tvrightcount, R.id.tvwrongcount, R.id.tvunattemptedcount, R.id.tvresult);
    }

    /**
     * Pressing next on the last question opens the summary, and its quit button submits the test.
     * The current question must already be the last one.
     */
    static void finishTest(Activity a) {
        tap(a, R.id.btnNext);
        popup().findViewById(R.id.btnQuit).performClick();
    }

    /** The popup window shown last (the DONE summary or the jump grid). */
    static View popup() {
        // Robolectric's window manager shadow keeps added views in order, so the last entry is the
        // most recent popup. An empty list would throw here.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    static View content(Activity a) {
        // The question view is the first child of the container. Tests cast it to WebView for a
        // text question and to ImageView for an image question.
        return ((ViewGroup) a.findViewById(R.id.ll_Question_Contents)).getChildAt(0).findViewById(R.id.questioncontent);
    }

    static String rows(String query) {
        Cursor c = AppDriver.db().rawQuery(query, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? " " : ";");
        c.close();
        return b.toString();
    }

    /** A touch event with one pointer per x, y pair. */
    /** The portal's result history of a student: type, sub-chapter, right, wrong, skipped, time taken. */
    static String portalHistory(int student) {
        try {
            // Calls the portal synchronously and turns each history entry into "type sub right
            // wrong skipped time;". The entries are sorted so the portal's order does not matter,
            // and checked exceptions are wrapped so the method can be used inside waitFor lambdas.
            return AppDriver.api().GetAllAssessmentHistory("SCH01", student)
                    .execute().body().stream().map(h -> h.getTypeOfAssessment() + " " + h.getSubCategory_Id() + " " + h.getNoOfRightQuestions() + " "
                            + h.getNoOfWrongQuestions() + " " + h.getNoOfSkipQuestions() + " " + h.getTimeTaken() + ";").sorted().collect(Collectors.joining());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void takesATestAndTheReportShowsItsCounts() {
        Activity test = open("Mathematics", "Real Numbers", "1/4");
        assertTrue(shadowOf((WebView) content(test)).getLastLoadData().data.contains("By Euclid's division lemma"));
        // Answers B on question 1 and A on question 2, then passes question 3 unanswered to reach
        // question 4.
        tap(test, R.id.ll_optionB, R.id.btnNext, R.id.ll_optionA, R.id.btnNext, R.id.btnNext);
        assertEquals("4/4 DONE", text(test, R.id.TXT_NO_QUES, R.id.btnNext));
        assertNotNull(((ImageView) content(test)).getDrawable());
        // Tapping the image question opens it in a zoom popup, which is read and then closed.
        content(test).performClick();
        assertEquals("2.0 90.0", AppDriver.pinch(popup().findViewById(R.id.imgQuestionView)));
        popup().findViewById(R.id.btnClose).performClick();
        tap(test, R.id.ll_optionB, R.id.btnNext);
        // Four questions, three answered (questions 1, 2 and 4) and one not answered (question 3).
        assertEquals("4 3 1", summary());
        popup().findViewById(R.id.btnQuit).performClick();
        // B on question 1 and B on question 4 are right and A on question 2 is wrong, while
        // question 3 is skipped, which gives "2 1 1 2/4".
        assertEquals("2 1 1 2/4", counts(AppDriver.next(5000)));
    }

    @Test
    public void storesRightOrWrongAndSumsEachSubChapterWithTheTimeTaken() {
        Activity test = open("Mathematics", "Real Numbers", "1/4");
        tap(test, R.id.ll_optionA);
        // A row is stored as soon as an option is tapped, before next is pressed. A on question 1
        // is stored with status 0.
        assertEquals("1 A 0;", rows("select QId,StudentAns,AnswerStatus from Self_Test_Result_History"));
        tap(test, R.id.ll_optionB, R.id.btnNext, R.id.ll_optionC);
        // Re-answering question 1 replaces its row instead of adding one, and status 1 marks a
        // right answer.
        assertEquals("1 B 1;2 C 1;", rows("select QId,StudentAns,AnswerStatus from Self_Test_Result_History order by QId"));

        // Tapping the counter opens the grid for jumping between questions.
        tap(test, R.id.TXT_NO_QUES);
        GridView grid = popup().findViewById(R.id.grid);
        // Grid position 1 is question 2, which is answered, so it gets circle_view. Position 2 is
        // the unanswered question 3 and keeps the plain circle.
        assertEquals(R.drawable.circle_view, shadowOf(grid.getAdapter().getView(1, null, grid).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circle, shadowOf(grid.getAdapter().getView(2, null, grid).getBackground()).getCreatedFromResId());
        // Jumping to position 3 lands on question 4, the last one, so next reads DONE and previous
        // is visible.
        grid.performItemClick(null, 3, 0);
        assertEquals("4/4 DONE", text(test, R.id.TXT_NO_QUES, R.id.btnNext));
        assertEquals(View.VISIBLE, test.findViewById(R.id.btnPrev).getVisibility());

        // Idling 75 seconds makes the recorded time taken 01:15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        finishTest(test);
        AppDriver.next(5000);
        // Questions 1 and 2 in sub-chapter 10111 are both right, and questions 3 and 4 in 10112
        // are both skipped. Each sub-chapter row carries the same 01:15.
        assertEquals("10111 2 2 0 0 01:15 Self;10112 2 0 0 2 01:15 Self;", rows("select Sub_Category_Id,NoOfQuestion,NoOfCorrectQuestion,"
                + "NoOfWrongQuestion,NoOfSkipQuestion,TimeTaken,TypeOfAssessment from Final_Detailed_Result_History order by Sub_Category_Id"));
        // The portal history has no question-count column, so its rows read right, wrong and
        // skipped only. It is polled for up to 5000 ms.
        AppDriver.waitFor(() -> portalHistory(9001).equals("Self 10111 2 0 0 01:15;Self 10112 0 0 2 01:15;"), 5000);
    }

    @Test
    public void oneQuestionChapterEndsWithDoneAndTimeUpSubmits() {
        Activity test = open("Science", "Light", "1/1");
        // With a single question the first question is also the last, so the button reads DONE
        // straight away.
        assertEquals("DONE", text(test, R.id.btnNext));
        tap(test, R.id.btnNext);
        assertEquals("1 0 1", summary());
        // Continue closes the summary and returns to the test while its timer keeps running.
        popup().findViewById(R.id.btnContinue).performClick();

        // Idling three minutes lets the test timer run out and raise the time-up dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(AppDriver.dialogText().contains("Sorry!! Your TIME IS UP!!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming submits the unanswered question as skipped, so the report reads "0 0 1 0/1".
        assertEquals("0 0 1 0/1", counts(AppDriver.next(5000)));
    }

    @Test
    public void errorStatusOrEmptyReplySaysUnableToDownload() {
        AppDriver.startPortalWithStudents();
        AppDriver.signIn("9876543210", "Asha Licensed");
        // Both a server error (500) and an empty reply (204) must bring up the same dialog. Its
        // button is pressed each time before the next launch.
        for (int status : new int[]{500, 204}) {
            AppDriver.portal.fail("Mobile_Student_Get_Chapterwise_Questions_By_StudentId", status);
            // categorydetails holds the chapter as "id~name".
            AppDriver.launch(ChapterwiseTestQuestionView.class, new Intent().putExtra("categorydetails", "1011~Real Numbers"));
            AppDriver.waitFor(() -> AppDriver.dialogText().contains("Sorry!! Unable to download."), 5000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void aTestClosedWhileItsTimerRunsRaisesNoTimeUp() {
        AppDriver.startPortalWithStudents();
        AppDriver.signIn("9876543210", "Asha Licensed");
        // Built through a controller so the test itself can take the activity through its
        // lifecycle.
        ActivityController<ChapterwiseTestQuestionView> test = Robolectric.buildActivity(ChapterwiseTestQuestionView.class,
                new Intent().putExtra("categorydetails", "1011~Real Numbers")).setup();
        AppDriver.waitFor(() -> "1/4".equals(text(test.get(), R.id.TXT_NO_QUES)), 5000);
        // The screen is destroyed, and then five minutes are idled, so any timer left running
        // would have fired the time-up dialog.
        test.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(AppDriver.dialogText().contains("TIME IS UP"));
    }

    @Test
    public void lapsedLicenceOnTheTestOrTheAssessmentListOpensLicenseValidation() {
        AppDriver.startPortalWithStudents();
        // The second student's licence has lapsed, and the dialog poll below waits until nothing
        // is showing.
        AppDriver.signIn("9876543211", null);
        AppDriver.waitFor(() -> AppDriver.dialogText().isEmpty(), 5000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterwiseTestQuestionView.class);
        AppDriver.launch(ChapterwiseTestQuestionView.class, intent.putExtra("categorydetails", "1011~Real Numbers"));
        // The test screen and the teachers' assessment list both send this student to
        // LicenseValidation.
        assertEquals(LicenseValidation.class, AppDriver.next(5000).getClass());
        AppDriver.launch(ListOfTeachersAssessment.class, new Intent());
        assertEquals(LicenseValidation.class, AppDriver.next(5000).getClass());
    }
}
