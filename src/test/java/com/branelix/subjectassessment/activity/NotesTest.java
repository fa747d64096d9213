/*
 * Drives the notes screens under Robolectric against the portal that AppDriver starts, from the
 * chapter list through the tabbed pages and back again. Each portal-backed test starts the portal
 * itself, and stop shuts it down after every test. One test hosts the notes fragment on its own to
 * check the text it passes to its WebView. The other tests cover error and empty replies, a
 * chapter without notes, and a student whose licence has lapsed.
 */
package com.branelix.subjectassessment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.notes.NotesActivity;
import com.branelix.subjectassessment.fragment.NotesFragment;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Gives the licence test a fresh folder for the student file it writes; JUnit deletes the
     * folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    /**
     * Waits up to ten seconds until the tab strip holds three tabs, the page count of the test
     * chapter, and then returns the strip.
     */
    private static TabLayout tabsOf(Activity notes) {
        TabLayout tabs = notes.findViewById(R.id.tabLayout);
        AppDriver.waitFor(() -> tabs.getTabCount() == 3, 10000);
        return tabs;
    }

    /**
     * Waits up to five seconds for the chapter name to appear in the list, taps its row, and
     * returns the activity that the tap starts.
     */
    private static Activity tapChapter(Activity chapters, String chapter) {
        AppDriver.waitFor(() -> AppDriver.byText(chapters.getWindow().getDecorView(), chapter) != null, 5000);
        AppDriver.clickRow(AppDriver.byText(chapters.getWindow().getDecorView(), chapter));
        return AppDriver.next(5000);
    }

    @Test
    public void notesOfAChapterShowEachPageInItsTabWithItsCounter() {
        AppDriver.startPortalWithStudents();
        Activity notes = AppDriver.openChapter(AppDriver.signIn("9876543210", "Asha Licensed"), R.id.notes, "Mathematics", "Real Numbers");
        assertEquals(NotesActivity.class, notes.getClass());
        TabLayout tabs = tabsOf(notes);
        ViewPager pager = notes.findViewById(R.id.viewPager);
        // The tab strip must start below the top edge and end at or above the pager's top, so the
        // tabs never overlap a page.
        assertTrue(tabs.getTop() > 0 && tabs.getBottom() <= pager.getTop());
        String[] heads = {"<h3>Euclid's division lemma</h3>", "<h3>Finding the HCF</h3>", "<h3>Fundamental theorem of arithmetic</h3>"};
        // The tabs are visited second, third, then first, so every tap moves the pager off its
        // current item. Tapping the first tab first would pass even if the tap did nothing.
        for (int i : new int[]{1, 2, 0}) {
            // Each tab is labelled with its one-based number, and the page counter reads that
            // number over three. For example, index 1 gives tab 2 and counter 2/3.
            assertEquals(String.valueOf(i + 1), tabs.getTabAt(i).getText().toString());
            AppDriver.clickRow(tabs.getTabAt(i).view);
            AppDriver.waitFor(() -> true, 0);
            assertEquals(i, pager.getCurrentItem());
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            assertEquals((i + 1) + "/3", ((TextView) page.findViewById(R.id.pageNo)).getText().toString());
            // The page content is read from the last loadDataWithBaseURL call on that page's
            // WebView, and it must begin with that page's heading markup.
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.findViewById(R.id.Web_Notes_Contents)).getLastLoadDataWithBaseURL();
            assertTrue(data.data, data.data.startsWith(heads[i]));
        }

        // Back on the notes screen must lead to the chapter list, still headed with the same
        // subject.
        notes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Activity chapters = AppDriver.next(5000);
        assertEquals(ChapterList.class, chapters.getClass());
        assertEquals("Mathematics", ((TextView) chapters.findViewById(R.id.tv_name)).getText().toString());

        // Reopening the chapter and choosing refresh starts a new notes activity whose header
        // shows the chapter name in capitals. Home then leads to the main menu.
        Activity again = tapChapter(chapters, "Real Numbers");
        tabsOf(again);
        shadowOf(again).clickMenuItem(R.id.refresh);
        Activity refreshed = AppDriver.next(5000);
        assertEquals(NotesActivity.class, refreshed.getClass());
        tabsOf(refreshed);
        assertNotNull(AppDriver.byText(refreshed.getWindow().getDecorView(), "REAL NUMBERS"));
        shadowOf(refreshed).clickMenuItem(R.id.btnhome);
        assertEquals(MainMenu.class, AppDriver.next(5000).getClass());
    }

    @Test
    public void aNotePageKeepsItsPercentAndHashSigns() {
        // Hosts the notes fragment in a bare activity with no portal, so only the fragment's own
        // handling of its text is tested: percent and hash signs must reach the WebView unchanged.
        Activity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NotesFragment.addfrag(0, "50% of #1", 1)).commitNow();
        WebView page = host.findViewById(R.id.Web_Notes_Contents);
        assertEquals("50% of #1", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anErrorOrEmptyAnswerEndsTheWaitWithAMessageThatLeadsBackToChapters() {
        // Runs once for a server error and once for an empty reply. The first pass signs in and
        // opens the chapter; the second reopens it from the chapter list that the first pass ended
        // on.
        AppDriver.startPortalWithStudents();
        Activity chapters = null;
        for (int status : new int[]{500, 204}) {
            AppDriver.portal.fail("Get_Chapterwise_Notes_By_StudentId", status);
            Activity notes = chapters == null
                    ? AppDriver.openChapter(AppDriver.signIn("9876543210", "Asha Licensed"), R.id.notes, "Mathematics", "Real Numbers")
                    : tapChapter(chapters, "Real Numbers");
            // Once the message is up, no progress dialog may still be showing, so the wait
            // indicator is closed rather than left behind the message.
            AppDriver.waitFor(() -> AppDriver.dialogText().contains("Unable to download"), 10000);
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                assertTrue(!(shown instanceof android.app.ProgressDialog) || !shown.isShowing());
            }
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming the message must finish the notes screen and return to the chapter list.
            chapters = AppDriver.next(5000);
            assertEquals(ChapterList.class, chapters.getClass());
            assertTrue(notes.isFinishing());
        }
    }

    @Test
    public void chapterWithoutNotesReturnsToChaptersAndLapsedLicenceOpensLicenseValidation() throws Exception {
        // Writes a student file with two students on the same mobile number, one with an expiry
        // far ahead and one already past, and starts the portal on that file.
        File students = tmp.newFile("students.json");
        Files.writeString(students.toPath(), "[{\"Student_Id\":9001,\"Student_Name\":\"Asha Licensed\",\"MobileNo\":\"9876543210\","
                + "\"ClassName\":\"10\",\"Board\":\"CBSE\",\"ExpireDate\":\"2099-12-31\"},{\"Student_Id\":9004,\"Student_Name\":"
                + "\"Neha Lapsed\",\"MobileNo\":\"9876543210\",\"ClassName\":\"10\",\"Board\":\"CBSE\",\"ExpireDate\":\"2020-01-01\"}]");
        AppDriver.startPortal(students.toPath());
        // This chapter brings a notes-coming-soon message, and confirming it finishes the notes
        // screen and returns to the chapter list.
        Activity notes = AppDriver.openChapter(AppDriver.signIn("9876543210", "Asha Licensed"), R.id.notes, "Mathematics", "Polynomials");
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("Notes will be available very soon."), 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity chapters = AppDriver.next(5000);
        assertEquals(ChapterList.class, chapters.getClass());
        assertTrue(notes.isFinishing());

        // The lapsed sibling chosen as the app stores it (its Registration_Details row came with the OTP).
        new AppSharedPreferences(chapters).setSelectedStudentId("9004");
        // With the lapsed student selected, the notes screen still opens, but it hands over to
        // licence validation and finishes itself.
        Activity lapsed = tapChapter(chapters, "Real Numbers");
        assertEquals(NotesActivity.class, lapsed.getClass());
        assertEquals(LicenseValidation.class, AppDriver.next(10000).getClass());
        assertTrue(lapsed.isFinishing());
    }
}
