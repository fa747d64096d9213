/*
 * Exercises the chapter practice screen under Robolectric against a portal that every test starts
 * and stops. The tests cover loading a chapter's questions into the local database, answering,
 * moving between questions, viewing solutions, the session timer, the sync and refresh menu items,
 * failed downloads and a lapsed licence. The helpers read the screen through Robolectric shadows:
 * the WebView's last loaded data, the resource id a drawable was created from, and the newest
 * popup window. This lets the tests assert on content instead of pixels.
 */
package com.branelix.subjectassessment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.practice.ChapterwisePracticeQuestionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    @Before
    public void start() {
        AppDriver.startPortalWithStudents();
    }

    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    /**
     * Signs in, opens the chapter from the practice entry and waits up to five seconds for the
     * first question's text, so later steps begin on a loaded question.
     */
    private static Activity open(String subject, String chapter, String firstQuestion) {
        Activity practice = AppDriver.openChapter(AppDriver.signIn("9876543210", "Asha Licensed"), R.id.chapterpractice, subject, chapter);
        AppDriver.waitFor(() -> shown(practice).contains(firstQuestion), 5000);
        return practice;
    }

    /** The question the screen shows (its MathJax text). */
    private static String shown(Activity a) {
        // An empty box yields an empty string, so a wait on shown(...).contains(...) keeps polling
        // instead of failing before the question has been added.
        ViewGroup box = a.findViewById(R.id.ll_Question_Contents);
        return box.getChildCount() == 0 ? "" : loaded(box.getChildAt(0));
    }

    /**
     * Casts the given view to WebView and returns the data from its last loadData call.
     */
    private static String loaded(View mathJax) {
        return shadowOf((WebView) mathJax).getLastLoadData().data;
    }

    /**
     * Clicks the views in the order given, so a sequence such as Next, Next, option B runs as one
     * step.
     */
    private static void tap(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    /**
     * An ImageView is judged by its image and any other view by its background. The result is the
     * resource id Robolectric recorded when the drawable was built, which the tests compare with
     * R.drawable ids.
     */
    private static int drawable(View v) {
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    /**
     * Taps Check Solution and returns the content of the newest popup window, which is the popup
     * that tap opens.
     */
    private static View solution(Activity a) {
        tap(a, R.id.btnCheckSolution);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void closeDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void practisesAChapterAndThePortalKeepsTheRecord() {
        Activity practice = open("English", "Grammar Basics", "She ____ to school every day.");
        // Opening the chapter must have stored five questions in the local practice table.
        Cursor c = AppDriver.db().rawQuery("select count(*) from Practice_Question_Master", null);
        c.moveToFirst();
        assertEquals(5, c.getInt(0));
        c.close();
        assertEquals("goes", loaded(practice.findViewById(R.id.tv_option_C)));
        // Opening the chapter must post exactly one practice record to the portal. Its fields are
        // joined with spaces and compared with the expected school code, student id, question
        // count of 5, category id and today's date in day-month-year form.
        AppDriver.waitFor(() -> AppDriver.portal.practice().size() == 1, 5000);
        Map<String, String> record = AppDriver.portal.practice().get(0);
        assertEquals("SCH01 9001 5 1031 " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()), String.join(" ", record.get("Schoolcode"),
                record.get("StudentId"), record.get("NoOfQuestion"), record.get("Category_Id"), record.get("ExamDate")));
        // The exam name is the student id, an underscore, then fourteen digits.
        assertTrue(record.get("ExamName").matches("9001_\\d{14}"));

        // C is the right option on the first question, so the message must begin with Correct!!.
        tap(practice, R.id.ll_optionC);
        assertTrue(AppDriver.dialogText().startsWith("Correct!!"));
        closeDialog();
        tap(practice, R.id.btnNext);
        assertTrue(shown(practice).contains("By next year"));
        // Previous shows only after moving past the first question, and it turns invisible again
        // on returning to it.
        assertEquals(View.VISIBLE, practice.findViewById(R.id.btnPrev).getVisibility());
        tap(practice, R.id.btnPrev);
        assertTrue(shown(practice).contains("She ____"));
        assertEquals(View.INVISIBLE, practice.findViewById(R.id.btnPrev).getVisibility());

        // Back leaves practice for the chapter list.
        practice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ChapterList.class, AppDriver.next(5000).getClass());
    }

    @Test
    public void anAnswerMarksTheRightOptionAndSaysRightOrWrong() {
        Activity practice = open("English", "Grammar Basics", "She ____ to school every day.");
        // Choosing A on the first question gives the wrong-answer message, with title, text and
        // button joined by bars. The right option C gets the green border, and the chosen A gets
        // the yellow background.
        tap(practice, R.id.ll_optionA);
        assertEquals("Wrong!!|The correct answer is C, but that was good risk taking on your part.|Close", AppDriver.dialogText());
        assertEquals(R.drawable.rectangle_green_border, drawable(practice.findViewById(R.id.ll_optionC)));
        assertEquals(R.drawable.rounded_rectangle_yellow, drawable(practice.findViewById(R.id.ll_optionA)));
        closeDialog();
        // Two Nexts reach the third question, where choosing B brings the correct-answer message.
        tap(practice, R.id.btnNext, R.id.btnNext, R.id.ll_optionB);
        assertEquals("Correct!!|Yes, that is right|Close", AppDriver.dialogText());
        assertEquals(R.drawable.rounded_rectangle_yellow, drawable(practice.findViewById(R.id.ll_optionC)));
    }

    @Test
    public void checkSolutionShowsTheTextTheImageOrNoSolution() {
        Activity practice = open("English", "Grammar Basics", "She ____ to school every day.");
        // The first question has a text solution: the popup's WebView holds the text, and the
        // popup marks option C green.
        View text = solution(practice);
        assertTrue(loaded(text.findViewById(R.id.solutioncontent)).contains("singular subject takes -es"));
        assertEquals(R.drawable.rectangle_green_border, drawable(text.findViewById(R.id.ll_optionC)));
        text.findViewById(R.id.btnClose).performClick();

        // The fourth question's solution is an image 160 pixels wide. A pinch that doubles the
        // finger spacing and turns a quarter reports 2.0 90.0.
        tap(practice, R.id.btnNext, R.id.btnNext, R.id.btnNext);
        assertTrue(shown(practice).contains("apple"));
        ImageView image = solution(practice).findViewById(R.id.imgSolution);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("2.0 90.0", AppDriver.pinch(image));

        // The fifth question has no solution, so the nosolution image shows. It still shows after
        // both solution columns are set to null in the database.
        tap(practice, R.id.btnNext);
        assertTrue(shown(practice).contains("football"));
        assertEquals(R.drawable.nosolution, drawable(solution(practice).findViewById(R.id.imgSolution)));
        AppDriver.db().execSQL("update Practice_Question_Master set solutionImg=null,solutionText=null");
        assertEquals(R.drawable.nosolution, drawable(solution(practice).findViewById(R.id.imgSolution)));
    }

    @Test
    public void oneQuestionChapterEndsThereAndTimeUpOrTheMenuReloads() {
        // This chapter has a single question, so neither Next nor Previous is visible.
        Activity practice = open("Science", "Light", "angle of incidence");
        assertEquals(View.INVISIBLE, practice.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.INVISIBLE, practice.findViewById(R.id.btnPrev).getVisibility());

        // Advancing the main looper by twenty minutes runs the session out. Confirming the expiry
        // message starts practice again on the same chapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(AppDriver.dialogText().contains("Sorry!! Your session is expired. Do you want take new set of questions?"));
        closeDialog();
        Activity again = AppDriver.next(5000);
        assertEquals(ChapterwisePracticeQuestionView.class, again.getClass());
        AppDriver.waitFor(() -> shown(again).contains("angle of incidence"), 5000);

        // Sync asks before acting and, once confirmed, starts a new practice screen. Refresh
        // starts one with no dialog to close.
        shadowOf(again).clickMenuItem(R.id.actionSync);
        assertTrue(AppDriver.dialogText().contains("Do you want to sync new questions?"));
        closeDialog();
        Activity synced = AppDriver.next(5000);
        assertEquals(ChapterwisePracticeQuestionView.class, synced.getClass());
        shadowOf(synced).clickMenuItem(R.id.actionRefresh);
        assertEquals(ChapterwisePracticeQuestionView.class, AppDriver.next(5000).getClass());
    }

    @Test
    public void errorStatusOrEmptyReplySaysUnableToDownload() {
        AppDriver.signIn("9876543210", "Asha Licensed");
        // Runs for a server error and then an empty reply. Draining the started-activity queue
        // first makes next() return what this launch starts. The extra holds the category id and
        // the chapter name, joined by a tilde.
        for (int status : new int[]{500, 204}) {
            AppDriver.portal.fail("Mobile_Student_Get_Chapterwise_Questions_By_StudentId", status);
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
            AppDriver.launch(ChapterwisePracticeQuestionView.class, new Intent().putExtra("categorydetails", "1031~Grammar Basics"));
            AppDriver.waitFor(() -> AppDriver.dialogText().contains("Sorry!! Unable to download."), 5000);
            closeDialog();
            assertEquals(ChapterList.class, AppDriver.next(5000).getClass());
        }
    }

    @Test
    public void practiceLeftWhileItsTimerRunsRaisesNoExpiry() {
        AppDriver.signIn("9876543210", "Asha Licensed");
        // The screen is built by hand so its lifecycle can be driven. After refresh it is paused,
        // stopped and destroyed, and twenty idle minutes later no expiry message may appear.
        ActivityController<ChapterwisePracticeQuestionView> practice = Robolectric.buildActivity(ChapterwisePracticeQuestionView.class,
                new Intent().putExtra("categorydetails", "1031~Grammar Basics")).setup();
        AppDriver.waitFor(() -> shown(practice.get()).contains("She ____"), 5000);
        shadowOf(practice.get()).clickMenuItem(R.id.actionRefresh);
        practice.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertFalse(AppDriver.dialogText().contains("session is expired"));
    }

    @Test
    public void lapsedLicenceOpensLicenseValidation() {
        // Signs in on the second number with no student name chosen. Opening practice for a
        // chapter must then lead to licence validation.
        AppDriver.signIn("9876543211", null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterwisePracticeQuestionView.class);
        AppDriver.launch(ChapterwisePracticeQuestionView.class, intent.putExtra("categorydetails", "1011~Real Numbers"));
        assertEquals(LicenseValidation.class, AppDriver.next(5000).getClass());
    }
}
