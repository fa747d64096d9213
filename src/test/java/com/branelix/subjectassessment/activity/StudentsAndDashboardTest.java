/*
 * Tests cover student sign-in and selection, the MainMenu dashboard and its options menu, and the
 * daily sync that reloads results from the portal. Before each test the portal is started with its
 * students and the API client is fetched, and after it the portal is stopped. The helpers seed the
 * portal with self-test answers through the API, read the student's stored key back from the
 * portal, count rows in local tables and name the next started activity relative to the activity
 * package.
 */
package com.branelix.subjectassessment.activity;

import static com.branelix.subjectassessment.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.database.DBController;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

/** Student selection, MainMenu and its daily sync, the student header and options menu. */
@RunWith(RobolectricTestRunner.class)
public class StudentsAndDashboardTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppSharedPreferences prefs = new AppSharedPreferences(app);
    /**
     * The expected licence text, counting days from today to 2099-12-31, as in "N days left".
     */
    private final String daysLeft = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2099-12-31")) + " days left";
    private ApiInterface api;

    @Before
    public void start() {
        startPortalWithStudents();
        api = api();
    }

    @After
    public void stop() {
        stopPortal();
    }

    @Test
    public void pickRefreshesTheStudentSendsTheKeyClearsCachesAndOpensMainMenu() throws Exception {
        // Sets a known key at the portal so that a changed key after sign-in shows the app
        // uploaded a new one.
        api.UpdateFCMKey("SCH01", "9001", "SUBPKG01", "old-key").execute();
        seedTwoTests();
        new DBController(app).open();
        // A cached subject row that picking the student is expected to clear.
        db().execSQL("insert into Subject_Master(Subject_Name) values (?)", new Object[]{"cached"});
        assertEquals(MainMenu.class, signIn("9876543210", "Asha Licensed").getClass());
        assertEquals("9001 " + daysLeft, prefs.getSelectedStudentId() + " " + prefs.getExpiryDays() + " days left");
        // Four result rows, one per sub-chapter from the seeded answers, and an emptied subject
        // cache.
        assertEquals("4 0", count("Final_Detailed_Result_History") + " " + count("Subject_Master"));
        assertNotEquals("old-key", fcmKey());
    }

    @Test
    public void mainMenuShowsStudentLicenceResultsAndLogoAndTilesOpenTheirScreens() throws Exception {
        seedTwoTests();
        Activity menu = signIn("9876543210", "Asha Licensed");
        // Two tests with 3 right answers out of 5 give "60.00%" and "3/5".
        assertTrue(texts(menu.getWindow().getDecorView()).containsAll(List.of("Asha Licensed", "10 | CBSE", daysLeft,
                "Test Taken: 2", "60.00%", "3/5")));
        assertEquals("3 1 1", text(menu, R.id.tvrightcount) + " " + text(menu, R.id.tvwrongcount) + " " + text(menu, R.id.tvunattemptedcount));
        assertEquals(60, ((ProgressBar) menu.findViewById(R.id.pbright_answer)).getProgress());
        // 80 equals right plus wrong, 4 of the 5 questions.
        assertEquals(80, ((ProgressBar) menu.findViewById(R.id.pbwrong_answer)).getProgress());
        // The toolbar icon is set after loading, so it is polled.
        waitFor(() -> ((Toolbar) menu.findViewById(R.id.my_toolbar)).getNavigationIcon() != null, 5000);

        int[] tiles = {R.id.chapterselftest, R.id.chapterpractice, R.id.videolearning, R.id.notes, R.id.assessmentteacher, R.id.viewresult};
        // The teachers' assessment and results tiles leave the menu flag as the notes tile set it,
        // so their flag reads "Notes".
        String[] opens = {"SubjectList Self", "SubjectList Practice", "SubjectList Video", "SubjectList Notes",
                "teachersassessment.ListOfTeachersAssessment Notes", "viewresult.OverallPerformance Notes"};
        for (int i = 0; i < tiles.length; i++) {
            // Each tile is clicked on a freshly launched MainMenu so that each one starts exactly
            // one activity to read.
            launch(MainMenu.class, new Intent()).findViewById(tiles[i]).performClick();
            assertEquals(opens[i], started() + " " + prefs.getMenuFlag());
        }
    }

    @Test
    public void headerStoresNewSiblingsForSelectionAndOptionsShareRefreshAndOpenFeedbackAndSupport() throws Exception {
        Activity menu = signIn("9876543210", "Asha Licensed");
        shadowOf(menu).clickMenuItem(R.id.actionShare);
        // Share starts a chooser, and the intent being shared is carried in its EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("store/apps/details?id=com.branelix.subjectassessment"));
        String opened = "";
        for (int item : new int[]{R.id.actionRefresh, R.id.feedback, R.id.support}) {
            shadowOf(menu).clickMenuItem(item);
            opened += started() + " ";
        }
        // Refresh restarts MainMenu, and feedback and support open their own screens.
        assertEquals("MainMenu FeedbackComplaints CallSupport ", opened);

        // Registers a sibling under the same mobile number at the portal only, so it is not yet
        // stored locally.
        api.StudentNewUserRegistration("Kavi New", "9876543210", "k@example.com", "10", "CBSE", "Tamil Nadu", "Chennai",
                "Chennai", "600001", "", "Model School").execute();
        launch(MainMenu.class, new Intent()).findViewById(R.id.student_layout).performClick();
        Activity selection = next(5000);
        assertEquals(StudentSelectionActivity.class, selection.getClass());
        View cards = selection.getWindow().getDecorView();
        waitFor(() -> byText(cards, "Kavi New") != null, 3000);
        assertTrue(texts(cards).containsAll(List.of("Asha Licensed", "10|A|CBSE", "Arun Sibling", "12|A|State Board", "Demo Public School")));
        assertTrue(cards.findViewById(R.id.profilePic) instanceof CircularImageView);
        // The selection screen stores all three siblings: the two seeded students and the new one.
        assertEquals(3, count("Registration_Details"));
    }

    @Test
    public void mainMenuSyncsOncePerDayAndOnSync() throws Exception {
        signIn("9876543210", "Asha Licensed");
        seedTwoTests();
        api.UpdateFCMKey("SCH01", "9001", "SUBPKG01", "old-key").execute();
        TextView sameDay = launch(MainMenu.class, new Intent()).findViewById(R.id.txt_testtaken_text);
        long end = System.currentTimeMillis() + 1000;
        // Waits one real second so any sync that same-day launch might start has time to finish.
        waitFor(() -> System.currentTimeMillis() > end, 3000);
        // Same day, so the results count still shows 0 and the key is unchanged.
        assertEquals("Test Taken: 0 old-key", sameDay.getText() + " " + fcmKey());

        // Setting the stored date in the past makes the next launch treat today as a new day and
        // sync.
        db().execSQL("update CurrentDate_Master set CurrentDate=?", new Object[]{"20000101"});
        Activity nextDay = launch(MainMenu.class, new Intent());
        TextView taken = nextDay.findViewById(R.id.txt_testtaken_text);
        waitFor(() -> "Test Taken: 2".equals(taken.getText().toString()) && !"old-key".equals(fcmKey()), 5000);
        answer("T3", "6", "10121", "A");
        // A third test added at the portal shows up after a manual sync.
        shadowOf(nextDay).clickMenuItem(R.id.actionSync);
        waitFor(() -> "Test Taken: 3".equals(taken.getText().toString()), 5000);
    }

    @Test
    public void theStudentsHistoryReplacesTheStoredOneHoweverShort() throws Exception {
        new DBController(app).open();
        // The rows from another student are replaced on sign-in by this student's empty history,
        // which leaves 0.
        storeOtherStudentsHistory();
        Activity menu = signIn("9876543210", "Asha Licensed");
        assertEquals(0, count("Final_Detailed_Result_History"));

        answer("T1", "1", "10111", "B");
        // Stores three foreign rows again, and the sync then replaces them with the one stored
        // test.
        storeOtherStudentsHistory();
        shadowOf(menu).clickMenuItem(R.id.actionSync);
        TextView taken = menu.findViewById(R.id.txt_testtaken_text);
        waitFor(() -> "Test Taken: 1".equals(taken.getText().toString()), 5000);
    }

    @Test
    public void aSingleStudentStaysOnTheListWhenItsRefreshFails() {
        new DBController(app).open();
        db().execSQL("insert into Registration_Details(Student_Id,Name,Student_Ref_Id) values (?,?,?)", new Object[]{9001, "Asha Licensed", "1"});
        // With the portal stopped, the selection screen's refresh fails.
        stopPortal();
        Activity selection = launch(StudentSelectionActivity.class, new Intent());
        // The stored student must still be listed.
        waitFor(() -> byText(selection.getWindow().getDecorView(), "Asha Licensed") != null, 3000);
    }

    private void storeOtherStudentsHistory() {
        // Three result rows with 5 correct answers each, none of which belong to 9001's history at
        // the portal.
        for (String exam : new String[]{"X1", "X2", "X3"}) {
            db().execSQL("insert into Final_Detailed_Result_History(Assignment_Id,NoOfCorrectQuestion,NoOfWrongQuestion,NoOfSkipQuestion) values (?,?,?,?)",
                    new Object[]{exam, 5, 0, 0});
        }
    }

    /** Two self tests of 9001 at the portal: 3 right, 1 wrong, 1 skipped in 4 sub-chapter rows. */
    private void seedTwoTests() throws Exception {
        answer("T1", "1", "10111", "B");
        answer("T1", "2", "10111", "A");
        answer("T1", "3", "10112", "");
        answer("T2", "5", "10121", "C");
        answer("T2", "7", "10122", "C");
    }

    private void answer(String exam, String question, String sub, String given) throws Exception {
        // Subject and chapter ids are prefixes of the sub-chapter id, so "10111" gives "101" and
        // "1011". An empty answer counts as a skipped question.
        api.insertChapterwiseSelfAssessmentResult("SCH01", "9001", exam, "2026-12-17", question, "", given, "0",
                sub.substring(0, 3), sub.substring(0, 4), sub, "10:00:00", "00:05:00", "Self", "", exam).execute();
    }

    private String fcmKey() {
        try {
            // Reads the first student stored for the number, and wraps IOException so lambdas can
            // call it.
            return api.GetStudentDetailsByMobileNo("9876543210").execute().body().get(0).getFCMKey();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String started() {
        // Strips MainMenu's package, so "...activity.teachersassessment.ListOfTeachersAssessment"
        // becomes "teachersassessment.ListOfTeachersAssessment". It needs a started intent to be
        // waiting.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName()
                .replace(MainMenu.class.getPackage().getName() + ".", "");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    private int count(String table) {
        // The cursor is closed by try-with-resources. The table name is joined into the SQL, so
        // callers pass fixed names.
        try (Cursor c = db().rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
