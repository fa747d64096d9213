/*
 * Robolectric tests cover the subject and chapter lists reached from MainMenu's tiles. Before each
 * test the portal is started and the student is signed in to MainMenu, and after it the portal is
 * stopped. The tests wait for row texts and check the stored Subject_Master rows, the options
 * menu, the back key and the screen a chapter row opens for each tile. Helpers poll for shown
 * text, read a row's icon resource and collect the next started intent.
 */
package com.branelix.subjectassessment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.notes.NotesActivity;
import com.branelix.subjectassessment.activity.practice.ChapterwisePracticeQuestionView;
import com.branelix.subjectassessment.activity.selfassessment.ChapterwiseTestQuestionView;
import com.branelix.subjectassessment.activity.videolearning.VideoLearningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubjectsAndChaptersTest {
    /**
     * Reassigned when a test relaunches MainMenu.
     */
    private Activity menu;

    @Before
    public void signIn() {
        AppDriver.startPortalWithStudents();
        menu = AppDriver.signIn("9876543210", "Asha Licensed");
    }

    @After
    public void stop() {
        AppDriver.stopPortal();
    }


    private static Activity shown(Activity a, String text) {
        // Polls for up to 5000 ms for a view with the text, then returns the same activity so
        // calls can be chained.
        AppDriver.waitFor(() -> AppDriver.byText(a.getWindow().getDecorView(), text) != null, 5000);
        return a;
    }

    private static int icon(Activity list, String subject) {
        // The icon is looked up in the parent of the text view, which is the row.
        View row = (View) AppDriver.byText(list.getWindow().getDecorView(), subject).getParent();
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewSub)).getDrawable()).getCreatedFromResId();
    }

    private static String header(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_name)).getText().toString();
    }

    private static Intent started() {
        // A one-element array lets the lambda hand the intent back out.
        Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    @Test
    public void subjectListFetchesTheClassSubjectsAndShowsThemWithIcons() {
        menu.findViewById(R.id.chapterselftest).performClick();
        Activity list = shown(AppDriver.next(5000), "English");

        assertEquals(SubjectList.class, list.getClass());
        assertEquals("10|CBSE", header(list));
        // Only the portal's class subjects are listed, in the order shown here.
        assertEquals("[SUBJECT LIST, 10|CBSE, Mathematics, Science, English]", AppDriver.texts(list.getWindow().getDecorView()).toString());
        assertEquals(R.drawable.mathematics, icon(list, "Mathematics"));
        assertEquals(R.drawable.science, icon(list, "Science"));
        Cursor rows = AppDriver.db().rawQuery("select count(*), count(distinct Category_Id) from Subject_Master", null);
        rows.moveToFirst();
        // The fetch stores 10 rows across 5 distinct chapters.
        assertEquals(10, rows.getInt(0));
        assertEquals(5, rows.getInt(1));
        rows.close();
    }

    @Test
    public void chapterListShowsThePickedSubjectsChaptersAndBackReturnsToSubjects() {
        menu.findViewById(R.id.chapterpractice).performClick();
        AppDriver.clickRow(AppDriver.byText(shown(AppDriver.next(5000), "Science").getWindow().getDecorView(), "Science"));
        Activity chapters = shown(AppDriver.next(5000), "Light");

        assertEquals(ChapterList.class, chapters.getClass());
        assertEquals("[CHAPTER LIST, Science, Chemical Reactions, Light]", AppDriver.texts(chapters.getWindow().getDecorView()).toString());
        // Back from the chapters returns to the subject list.
        chapters.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SubjectList.class, shown(AppDriver.next(5000), "Mathematics").getClass());
    }

    @Test
    public void storedSubjectsAreKeptUntilSyncAndTheMenuLeadsHomeOrRefreshes() {
        // A locally stored subject that the portal does not serve.
        AppDriver.db().execSQL("insert into Subject_Master(Subject_Id,Subject_Name,Category_Id,Category_Name,Sub_Category_Id,Sub_Category) values (?,?,?,?,?,?)",
                new Object[]{901, "Tamil", 9011, "Poems", 90111, "Verse"});
        menu.findViewById(R.id.videolearning).performClick();
        Activity list = shown(AppDriver.next(5000), "Tamil");
        long fetched = System.currentTimeMillis() + 1000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > fetched, 3000);
        // After a real second the list still shows only the stored subject, so stored rows are
        // used rather than fetched.
        assertEquals("[SUBJECT LIST, 10|CBSE, Tamil]", AppDriver.texts(list.getWindow().getDecorView()).toString());
        // A subject without its own icon gets default_icon.
        assertEquals(R.drawable.default_icon, icon(list, "Tamil"));

        // Sync replaces the stored list with the portal's list, so Tamil disappears.
        shadowOf(list).clickMenuItem(R.id.btnSync);
        shown(list, "English");
        assertNull(AppDriver.byText(list.getWindow().getDecorView(), "Tamil"));

        // Refresh restarts SubjectList, while home and back both open MainMenu.
        shadowOf(list).clickMenuItem(R.id.refresh);
        assertEquals(SubjectList.class.getName(), started().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.btnhome);
        assertEquals(MainMenu.class.getName(), started().getComponent().getClassName());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainMenu.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aSyncWhoseRowCannotBeStoredKeepsTheStoredSubjects() {
        AppDriver.db().execSQL("insert into Subject_Master(Subject_Id,Subject_Name,Category_Id,Category_Name,Sub_Category_Id,Sub_Category) values (?,?,?,?,?,?)",
                new Object[]{901, "Tamil", 9011, "Poems", 90111, "Verse"});
        // The trigger refuses English rows, so the sync's inserts fail partway through.
        AppDriver.db().execSQL("create trigger no_english before insert on Subject_Master when new.Subject_Name='English' begin select raise(abort, 'refused'); end");
        menu.findViewById(R.id.chapterselftest).performClick();
        Activity list = shown(AppDriver.next(5000), "Tamil");

        shadowOf(list).clickMenuItem(R.id.btnSync);
        // Waits for the sync's dialog to close.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        Cursor rows = AppDriver.db().rawQuery("select group_concat(Subject_Name) from Subject_Master", null);
        rows.moveToFirst();
        // The refused sync leaves the stored subjects as they were, with Tamil alone.
        assertEquals("Tamil", rows.getString(0));
        rows.close();
        assertEquals("[SUBJECT LIST, 10|CBSE, Tamil]", AppDriver.texts(list.getWindow().getDecorView()).toString());
    }

    @Test
    public void aChapterOpensTheScreenOfTheTilesMenuFlag() {
        int[] tiles = {R.id.chapterselftest, R.id.chapterpractice, R.id.videolearning, R.id.notes};
        Class<?>[] screens = {ChapterwiseTestQuestionView.class, ChapterwisePracticeQuestionView.class,
                VideoLearningActivity.class, NotesActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            AppDriver.clickRow(AppDriver.byText(shown(AppDriver.next(5000), "Mathematics").getWindow().getDecorView(), "Mathematics"));
            Activity chapters = shown(AppDriver.next(5000), "Polynomials");
            AppDriver.clickRow(AppDriver.byText(chapters.getWindow().getDecorView(), "Polynomials"));

            Intent intent = started();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The chapter is passed as "id~name", and each tile's menu flag picks the screen.
            assertEquals("1012~Polynomials", intent.getStringExtra("categorydetails"));
            // Relaunches MainMenu for the next tile.
            menu = AppDriver.launch(MainMenu.class, new Intent());
        }
    }
}
