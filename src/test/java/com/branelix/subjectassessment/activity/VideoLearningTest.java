/*
 * Checks the video-lessons screen against the stub portal: a tapped topic is downloaded, stored in
 * altered form under the app's external files directory, and played back as the bytes the portal
 * served. The play helper reaches the activity's private player field by reflection, clears it,
 * taps a topic and waits until a new player has read data, so each test compares decoded playback
 * with the stub's file. localFile reads a topic's stored file name from the local database. The
 * tests also cover the view log, fullscreen and the back key, offline playback, an empty category
 * and a lapsed licence.
 */
package com.branelix.subjectassessment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.branelix.subjectassessment.AppDriver;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.videolearning.VideoLearningActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoLearningTest {
    /**
     * Topic title used both to tell that the list has loaded and to choose the topic to play.
     */
    private static final String LEMMA = "Euclid's Division Lemma";

    @After
    public void stop() {
        AppDriver.stopPortal();
    }

    /**
     * Starts a fresh portal, signs in and opens the chapter's videos, returning only once the
     * topic row is shown.
     */
    private static Activity openRealNumbers() {
        AppDriver.startPortalWithStudents();
        Activity videos = AppDriver.openChapter(AppDriver.signIn("9876543210", "Asha Licensed"), R.id.videolearning, "Mathematics", "Real Numbers");
        AppDriver.waitFor(() -> AppDriver.byText(videos.getWindow().getDecorView(), LEMMA) != null, 5000);
        return videos;
    }

    /** Taps a topic and returns the bytes the player read once it has read some. */
    private static byte[] play(Activity videos, String topic) throws Exception {
        Field field = VideoLearningActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        // Clearing the field first means the wait below cannot be satisfied by a player left over
        // from an earlier tap.
        field.set(videos, null);
        AppDriver.clickRow(AppDriver.byText(videos.getWindow().getDecorView(), topic));
        AppDriver.waitFor(() -> {
            try {
                // Both must hold: the screen has set a new player, and that player has read at
                // least one byte. The checked IllegalAccessException is wrapped because the lambda
                // cannot throw it.
                return field.get(videos) != null && ((SimpleExoPlayer) field.get(videos)).readBytes().length > 0;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }, 10000);
        return ((SimpleExoPlayer) field.get(videos)).readBytes();
    }

    private static String localFile(String subCateId) {
        // Takes the first matching row without checking moveToFirst, so the topic must already
        // have a row. The tests treat an empty name as a topic not yet downloaded.
        Cursor rs = AppDriver.db().rawQuery("select LocalFileName from SubCategory_Videos_Master where SubCate_Id=?", new String[]{subCateId});
        rs.moveToFirst();
        String name = rs.getString(0);
        rs.close();
        return name;
    }

    @Test
    public void topicDownloadsEncryptedAndPlaysDecryptedWithFullscreenToggle() throws Exception {
        Activity videos = openRealNumbers();
        byte[] served = Files.readAllBytes(Path.of("stubs/portal/data/videos/v10111.mp4"));

        // Playback matching the served file shows that the stored copy is decoded before it
        // reaches the player.
        assertArrayEquals(served, play(videos, LEMMA));
        File stored = new File(localFile("10111"));
        assertTrue(stored.getPath().startsWith(videos.getExternalFilesDir(null).getPath()));
        byte[] onDevice = Files.readAllBytes(stored.toPath());
        // The same length but different bytes means the file is kept in a transformed form of
        // equal size.
        assertEquals(served.length, onDevice.length);
        assertFalse(Arrays.equals(served, onDevice));
        // Only the topic that was played gets a stored file; its neighbour stays empty.
        assertEquals("", localFile("10112"));
        // The view log reaches the portal asynchronously, so the test polls until an entry for
        // this topic and student appears.
        AppDriver.waitFor(() -> AppDriver.portal.videoLogs().stream()
                .anyMatch(log -> "10111".equals(log.get("sub_chapter_id")) && "9001".equals(log.get("student_id"))), 5000);

        View topics = videos.findViewById(R.id.topicLayout);
        // Fullscreen hides the topic list and asks for landscape.
        videos.findViewById(R.id.exo_fullscreen_icon).performClick();
        assertEquals(View.GONE, topics.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, videos.getRequestedOrientation());
        // The first back press only leaves fullscreen; the second finishes the screen and returns
        // to the chapter list.
        videos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertFalse(videos.isFinishing());
        videos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(videos.isFinishing());
        assertEquals(ChapterList.class, AppDriver.next(2000).getClass());
    }

    @Test
    public void offlineDownloadedTopicPlaysFromDeviceOthersAskForInternet() throws Exception {
        Activity videos = openRealNumbers();
        byte[] served = Files.readAllBytes(Path.of("stubs/portal/data/videos/v10111.mp4"));
        play(videos, LEMMA);
        videos.finish();
        // A category with no videos shows a notice instead of a list.
        AppDriver.launch(VideoLearningActivity.class, new Intent().putExtra("categorydetails", "1031~Grammar Basics"));
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("Videos will be available very soon. Thanks."), 5000);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = AppDriver.launch(VideoLearningActivity.class, new Intent().putExtra("categorydetails", "1011~Real Numbers"));
        // The topic stored earlier still plays offline, read from the device.
        assertArrayEquals(served, play(offline, LEMMA));

        AppDriver.clickRow(AppDriver.byText(offline.getWindow().getDecorView(), "Fundamental Theorem of Arithmetic"));
        // A topic that was never downloaded asks for internet and stores nothing.
        assertTrue(AppDriver.dialogText().contains("Please enable your internet connection!!"));
        assertEquals("", localFile("10112"));
    }

    @Test
    public void lapsedLicenceOpensLicenseValidation() {
        AppDriver.startPortalWithStudents();
        // This number's licence has already lapsed.
        AppDriver.signIn("9876543211", null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Activity videos = AppDriver.launch(VideoLearningActivity.class, new Intent().putExtra("categorydetails", "1011~Real Numbers"));
        // The screen finishes itself as soon as it finds the licence lapsed.
        AppDriver.waitFor(videos::isFinishing, 5000);
        // The screen's storage permission requests come first; the sign-in's own screens may still be arriving.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getComponent() == null) ;
        assertEquals(LicenseValidation.class.getName(), started.getComponent().getClassName());
    }
}
