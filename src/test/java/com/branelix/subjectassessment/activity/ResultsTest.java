/*
 * Checks the results screens against answers posted straight to the portal through the same result
 * API call the test screens make, plus tests taken through the self-test screen. Those screens are
 * the overall summary, the exam lists, an exam's report and its answer sheet. history posts
 * answers before sign-in so that the sign-in sync brings them down. take posts one exam question
 * by question, while report and rows bind list rows with the list's own adapter. The api field is
 * set in start and used by the posting and fetching helpers.
 */
package com.branelix.subjectassessment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.QuestionModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Results and reports on a history the portal sums from answers posted as the test
 * screens post them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * Name of the older self test. Since take is given no separate id, it also sends this name as
     * the exam id.
     */
    private static final String OLD = "9001_REG9001_31122025101500";
    private ApiInterface api;

    @Before
    public void start() {
        AppDriver.startPortalWithStudents();
        api = AppDriver.api();
    }

    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    /** On a screen where the lists start above its bottom edge and their rows run past it. */
    @Test
    @Config(qualifiers = "h800dp")
    public void overallPerformanceSumsPerSubjectChapterSubChapterAndType() throws Exception {
        // The self tests are the older one, with 2 right, 1 wrong and 1 missed of four, and the
        // screen test, with 1, 1, 1 of three. Together they give 3, 2, 2 and 3/7, which is 42.86%.
        // The assessment gives 2, 1, 1 of four. Subject and chapter rows add both kinds: 5/11
        // shows as 45%, since those percentages drop the fraction, just as 2/3 shows 66%.
        Activity overall = results(history());
        assertEquals(List.of("OVERALL PERFORMANCE", "Self Test Results", "Test Taken: 2", "42.86%", "3", "2", "2", "3/7",
                "Teacher Assessment Results", "Test Taken: 1", "50.00%", "2", "1", "1", "2/4", "Mathematics  (5/11)", "45%",
                "Mathematics - Polynomials  (2/5)", "40%", "Mathematics - Real Numbers  (3/6)", "50%",
                "Mathematics - Division Algorithm  (0/2)", "0%", "Mathematics - Euclid's Division Lemma  (2/3)", "66%",
                "Mathematics - Fundamental Theorem of Arithmetic  (1/3)", "33%", "Mathematics - Zeroes of a Polynomial  (2/3)", "66%"), texts(overall));
        // The right bar is 42, the whole part of 3/7. The wrong bar's 71 matches right plus wrong,
        // 5 of 7, and the assessment's 75 matches 3 of 4.
        assertBars(overall, 42, 71);
        assertEquals(75, ((ProgressBar) overall.findViewById(R.id.apbwrong_answer)).getProgress());

        // Posting a Science self test with all three answers right and then syncing adds a third
        // test, and raises the self totals to 6/10.
        take(chapter(1021), "Self", "9001_REG9001_10012026090000", null, "10-01-2026", "09:00", "BCA");
        shadowOf(overall).clickMenuItem(R.id.btnSync);
        AppDriver.waitFor(() -> texts(overall).contains("Science  (3/3)"), 10000);
        assertTrue(texts(overall).containsAll(List.of("Test Taken: 3", "6/10", "Science - Chemical Reactions  (3/3)", "Science - Types of Reactions  (2/2)")));
        // The Assessment button opens the assessment list.
        overall.findViewById(R.id.btnAssessment).performClick();
        Activity list = AppDriver.next(5000);
        assertEquals("ASSESSMENT PERFORMANCE", texts(list).get(0));
    }

    @Test
    public void examReportListsNewestFirstAndOpensAnExamsReport() throws Exception {
        results(history()).findViewById(R.id.btnSelf).performClick();
        Activity list = AppDriver.next(5000);
        List<List<String>> rows = rows(list.findViewById(R.id.rv_exams));
        // Row 0 is the test taken through the screen today, and row 1 is the older one. Columns 5
        // to 9 hold right, wrong, missed, score and the View Report label.
        assertEquals(List.of("Mathematics", "Polynomials", "Date: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date())), rows.get(0).subList(0, 3));
        assertEquals(List.of("1", "1", "1", "1/3", "View Report"), rows.get(0).subList(5, 10));
        assertEquals("Date: 31-12-2025", rows.get(1).get(2));

        // The older exam's report shows two right, one wrong and one missed, with bars at 50 and
        // 75. The newer exam's report also lists View Answers, and the older one's does not.
        Activity report = report(list, 1);
        assertEquals(List.of("MATHEMATICS", "Real Numbers", "Good effort! You are getting there. Practise a bit more to raise your score.", "2", "1", "1", "2/4"), texts(report));
        assertBars(report, 50, 75);
        report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        report = report(AppDriver.next(5000), 0);
        assertEquals(List.of("MATHEMATICS", "Polynomials", "Good effort! You are getting there. Practise a bit more to raise your score.", "1", "1", "1", "1/3", "View Answers"), texts(report));
    }

    @Test
    public void answerSheetSplitsTheLastExamAndShowsSolutions() throws Exception {
        results(history()).findViewById(R.id.btnSelf).performClick();
        // Opens the answer sheet from the newest exam's report. It starts on the correct answers,
        // where the first row borders option three, C, in green.
        report(AppDriver.next(5000), 0).findViewById(R.id.btview_answer).performClick();
        Activity sheet = AppDriver.next(5000);
        RecyclerView solutions = sheet.findViewById(R.id.rv_solution);
        assertEquals(List.of("Polynomials", "Correct", "1", "Wrong", "1", "Missed", "1", "1", "Solution"), texts(sheet));
        assertEquals(R.drawable.rectangle_green_border, drawable(solutions.getChildAt(0), R.id.rloption_three));

        // rel2 switches to the wrong answers: the card becomes the wrong card, the chosen B is
        // bordered red and the right A green. rel3 then shows the missed question with the
        // unattempted card, and its solution popup is the newest window.
        sheet.findViewById(R.id.rel2).performClick();
        AppDriver.waitFor(() -> texts(sheet).contains("2"), 5000);
        assertEquals(R.drawable.wrong_ans_card, drawable(solutions.getChildAt(0), R.id.tv_q_number));
        assertEquals(R.drawable.rectangle_red_border, drawable(solutions.getChildAt(0), R.id.rloption_two));
        assertEquals(R.drawable.rectangle_green_border, drawable(solutions.getChildAt(0), R.id.rloption_one));

        sheet.findViewById(R.id.rel3).performClick();
        AppDriver.waitFor(() -> texts(sheet).contains("3"), 5000);
        assertEquals(R.drawable.unattampted_card, drawable(solutions.getChildAt(0), R.id.tv_q_number));
        solutions.getChildAt(0).findViewById(R.id.btnCheckSolution).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1).findViewById(R.id.solutioncontent);
        assertTrue(shadowOf((android.webkit.WebView) popup).getLastLoadDataWithBaseURL().data.startsWith("By the remainder theorem"));
    }

    @Test
    public void examsRankByDateThenTimeAndReportsBandTheShareRight() throws Exception {
        // Four self tests on one chapter, two of them on the same day, score 4, 3, 2 and 1 out of
        // 4 in posting order. Each exam name ends in the digits of its date followed by its time.
        List<QuestionModel> qs = chapter(1011);
        String[][] exams = {{"15-03-2025", "10:15", "BCBB"}, {"28-12-2025", "10:15", "BCBA"}, {"05-01-2026", "09:00", "BCAA"}, {"05-01-2026", "11:30", "BAAA"}};
        for (String[] e : exams) take(qs, "Self", "9001_REG9001_" + (e[0] + e[1]).replaceAll("\\D", ""), null, e[0], e[1], e[2]);
        Activity menu = AppDriver.signIn("9876543210", "Asha Licensed");
        AppDriver.waitFor(() -> texts(menu).contains("Test Taken: 4"), 10000);
        results(menu).findViewById(R.id.btnSelf).performClick();
        Activity list = AppDriver.next(5000);
        // The list runs newest first, so row i holds exams[3 - i] with score i+1 out of 4, and the
        // same-day pair is ordered by time. Each report's message rises with the score, from Keep
        // trying! at 1/4 to Excellent! at 4/4.
        String[] bands = {"Keep trying!", "Good effort!", "Well done!", "Excellent!"};
        for (int i = 0; i < 4; i++) {
            List<String> row = rows(list.findViewById(R.id.rv_exams)).get(i);
            assertEquals(List.of("Date: " + exams[3 - i][0], "Time: " + exams[3 - i][1], (i + 1) + "/4"), List.of(row.get(2), row.get(3), row.get(8)));
            Activity report = report(list, i);
            assertTrue(texts(report).get(2).startsWith(bands[i]));
            report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
            // Back from a report starts a new list, so the loop carries on with the list that
            // next() returns.
            list = AppDriver.next(5000);
        }
    }

    @Test
    public void assessmentRowsNameTheirChapter() throws Exception {
        // Column 1 of each assessment row names a chapter, and these rows must name exactly these
        // two chapters, ignoring repeats.
        results(history()).findViewById(R.id.btnAssessment).performClick();
        List<String> topics = new ArrayList<>();
        for (List<String> row : rows(AppDriver.next(5000).findViewById(R.id.rv_exams))) topics.add(row.get(1));
        assertEquals(Set.of("Real Numbers", "Polynomials"), new HashSet<>(topics));
    }

    /** A history of two sub-chapter rows on the portal replaces the empty local one on Sync. */
    @Test
    public void syncStoresAShortHistory() throws Exception {
        // The answers are posted after sign-in, so the summary shows no tests until Sync fetches
        // the one three-question test with 1 right.
        Activity menu = AppDriver.signIn("9876543210", "Asha Licensed");
        take(chapter(1012), "Self", "9001_REG9001_10012026090000", null, "10-01-2026", "09:00", "CB-");
        Activity overall = results(menu);
        assertTrue(texts(overall).contains("Test Taken: 0"));
        shadowOf(overall).clickMenuItem(R.id.btnSync);
        AppDriver.waitFor(() -> texts(overall).contains("Test Taken: 1"), 10000);
        assertTrue(texts(overall).contains("1/3"));
    }

    /** Real Numbers through its screen: two wrong answers (A for B, D for C), two missed, the last an image. */
    @Test
    public void answerSheetRowsRebindCleanlyAndItsPopupsHoldUp() throws Exception {
        // Real Numbers is answered A on the first question and D on the second, with Next past the
        // last two. The test then quits, goes home, and opens this exam's answer sheet and its
        // wrong answers.
        Activity menu = AppDriver.signIn("9876543210", "Asha Licensed");
        Activity test = AppDriver.openChapter(menu, R.id.chapterselftest, "Mathematics", "Real Numbers");
        AppDriver.waitFor(() -> texts(test).contains("1/4"), 5000);
        for (int id : new int[]{R.id.ll_optionA, R.id.btnNext, R.id.ll_optionD, R.id.btnNext, R.id.btnNext, R.id.btnNext}) test.findViewById(id).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.btnQuit).performClick();
        shadowOf(AppDriver.next(5000)).clickMenuItem(R.id.btnhome);
        results(AppDriver.next(5000)).findViewById(R.id.btnSelf).performClick();
        report(AppDriver.next(5000), 0).findViewById(R.id.btview_answer).performClick();
        Activity sheet = AppDriver.next(5000);
        RecyclerView solutions = sheet.findViewById(R.id.rv_solution);
        sheet.findViewById(R.id.rel2).performClick();
        AppDriver.waitFor(() -> texts(sheet).contains("2"), 5000);

        // One row view bound to the first wrong answer, then recycled for the second.
        RecyclerView.ViewHolder holder = solutions.getAdapter().createViewHolder(solutions, 0);
        solutions.getAdapter().bindViewHolder(holder, 0);
        assertEquals(R.drawable.rectangle_red_border, drawable(holder.itemView, R.id.rloption_one));
        // Position 0 is the first wrong answer, where A was chosen. Rebinding the same holder to
        // position 1, where D was chosen, must clear the red borders from the first binding.
        solutions.getAdapter().bindViewHolder(holder, 1);
        assertEquals(null, holder.itemView.findViewById(R.id.rloption_one).getBackground());
        assertEquals(null, holder.itemView.findViewById(R.id.rloption_two).getBackground());
        assertEquals(R.drawable.rectangle_red_border, drawable(holder.itemView, R.id.rloption_four));

        // No solution image, stored as a server that leaves solutionImg out has it stored.
        AppDriver.db().execSQL("update Self_Test_Question_Master set solutionImg=NULL");
        // With no image, the popup shows the text solution in its WebView.
        holder.itemView.findViewById(R.id.btnCheckSolution).performClick();
        windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1).findViewById(R.id.solutioncontent);
        assertTrue(shadowOf((android.webkit.WebView) popup).getLastLoadDataWithBaseURL().data.startsWith("225 = 135"));

        // The image question's popup: a pinch that doubles the spacing and turns a quarter, held for two moves.
        sheet.findViewById(R.id.rel3).performClick();
        // The missed tab holds two rows, and position 1 is the image question. Tapping its
        // question view opens a popup whose image reports 2.0 90.0 for the pinch.
        AppDriver.waitFor(() -> solutions.getAdapter().getItemCount() == 2, 5000);
        holder = solutions.getAdapter().createViewHolder(solutions, 0);
        solutions.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.questionView).performClick();
        windows = WindowManagerGlobal.getInstance().getWindowViews();
        View image = windows.get(windows.size() - 1).findViewById(R.id.imgQuestionView);
        assertEquals("2.0 90.0", AppDriver.pinch(image));
    }

    /** Two exams' answers on the portal, sign-in (its daily sync), then a self test through its screen. */
    private Activity history() throws Exception {
        // Posts the older self test and an assessment before sign-in, so the sign-in sync brings
        // both down and the menu shows two tests taken. A Polynomials self test answered C, then
        // B, then skipped is then quit, which leaves the screen test as the newest exam.
        take(chapter(1011), "Self", OLD, null, "31-12-2025", "10:15", "BAB-");
        take(api.GetAssignmentQuestions("501", "SCH01", "9001", "1", "SUBPKG01").execute().body(), "Assessment", "Unit Test 1", "501", "01-12-2026", "10:15", "BAC-");
        Activity menu = AppDriver.signIn("9876543210", "Asha Licensed");
        AppDriver.waitFor(() -> texts(menu).contains("Test Taken: 2"), 10000);
        Activity test = AppDriver.openChapter(menu, R.id.chapterselftest, "Mathematics", "Polynomials");
        AppDriver.waitFor(() -> texts(test).contains("1/3"), 5000);
        for (int id : new int[]{R.id.ll_optionC, R.id.btnNext, R.id.ll_optionB, R.id.btnNext, R.id.btnNext}) test.findViewById(id).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.btnQuit).performClick();
        shadowOf(AppDriver.next(5000)).clickMenuItem(R.id.btnhome);
        return AppDriver.next(5000);
    }

    /** Posts one exam's answers as the test screens send them ('-' skips); id null for a self test (its id is its name). */
    private List<QuestionModel> take(List<QuestionModel> qs, String type, String exam, String id, String date, String time, String answers) throws Exception {
        // Answer i is the i-th character of answers, so the string needs at least one character
        // per question. A '-' sends an empty answer, an empty correct answer and Skip; otherwise
        // the answer is Right or Wrong against the question's correct answer. For example, BAB- on
        // the older chapter test gives Right, Wrong, Right, Skip.
        for (int i = 0; i < qs.size(); i++) {
            QuestionModel q = qs.get(i);
            String a = answers.charAt(i) == '-' ? "" : answers.substring(i, i + 1);
            boolean right = a.equals(q.getCorrect_Answer());
            // The portal must reply with body 1 for every answer, otherwise the test fails at this
            // point.
            assertEquals("1", api.insertChapterwiseSelfAssessmentResult("SCH01", "9001", exam, date, q.getQuestion_Id(), a.isEmpty() ? "" : q.getCorrect_Answer(),
                    a, right ? "1" : "0", q.getSubject_Id(), q.getCate_Id(), q.getSubCateId(), time, "02:30", type,
                    a.isEmpty() ? "Skip" : right ? "Right" : "Wrong", id == null ? exam : id).execute().body().string());
        }
        // Returns the questions so that a caller can post more exams on the same list.
        return qs;
    }

    private List<QuestionModel> chapter(int id) throws Exception {
        // Fetches the chapter's question list directly from the portal through the API.
        return api.Mobile_Student_Get_Chapterwise_Questions("SCH01", "SUBPKG01", id, 1, "9001").execute().body();
    }

    private static Activity results(Activity menu) {
        // Taps the results entry on the menu and returns the summary activity that the tap starts.
        AppDriver.clickRow(menu.findViewById(R.id.viewresult));
        Activity overall = AppDriver.next(5000);
        AppDriver.waitFor(() -> true, 0);
        return overall;
    }

    /** Taps View Report on the exam list's row; returns the report. */
    private static Activity report(Activity list, int row) {
        // Binds a new holder to the row instead of using a laid-out child, so rows below the
        // screen's bottom edge can be reached too.
        RecyclerView rv = list.findViewById(R.id.rv_exams);
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, row);
        holder.itemView.findViewById(R.id.btviewanswer).performClick();
        Activity report = AppDriver.next(5000);
        AppDriver.waitFor(() -> true, 0);
        return report;
    }

    /** Each row's texts, bound by the list's own adapter. */
    private static List<List<String>> rows(RecyclerView rv) {
        List<List<String>> out = new ArrayList<>();
        // Binds a fresh holder for every adapter position, so every row is read whether or not it
        // is laid out.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(holder, i);
            out.add(AppDriver.texts(holder.itemView));
        }
        return out;
    }

    private static List<String> texts(Activity activity) {
        // Returns every text under the window's decor view, in the order AppDriver.texts collects
        // them.
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    private static int drawable(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Checks the right and wrong progress bars; the overall test traces how values such as 42 and
     * 71 arise.
     */
    private static void assertBars(Activity activity, int right, int wrong) {
        assertEquals(right, ((ProgressBar) activity.findViewById(R.id.pbright_answer)).getProgress());
        assertEquals(wrong, ((ProgressBar) activity.findViewById(R.id.pbwrong_answer)).getProgress());
    }
}
