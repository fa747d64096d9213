package com.branelix.subjectassessment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelix.subjectassessment.activity.loginprocess.LoginActivity;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.database.DBController;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * Runs the app as its host does here: the portal replacement on this machine, the app's content
 * providers, its activities started from the intents the app sends.
 */
public class AppDriver {
    public static PortalServer portal;

    /** Starts the portal replacement on a free port and points the app at it. */
    public static PortalServer startPortal(Path students) {
        portal = PortalServer.start(0, students);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + portal.port() + "/SubjectAppPortal/");
        return portal;
    }

    /** The portal with the test students: 9001 and 9002 (licensed, one mobile), 9003 (lapsed). */
    public static PortalServer startPortalWithStudents() {
        return startPortal(Path.of("src/test/resources/students.json"));
    }

    /**
     * Signs in through the app's own screens (login, OTP, student selection) and returns the
     * screen it then opens: MainMenu, or LicenseValidation for a lapsed licence.
     */
    public static Activity signIn(String mobile, String studentName) {
        startProcess();
        Activity login = launch(LoginActivity.class, new Intent());
        waitFor(() -> login.findViewById(R.id.btnSubmit) != null, 3000);
        ((TextView) login.findViewById(R.id.txtMobileNo)).setText(mobile);
        login.findViewById(R.id.btnSubmit).performClick();
        Activity otp = next(5000);
        ((TextView) otp.findViewById(R.id.pinView)).setText(portal.otpFor(mobile));
        otp.findViewById(R.id.btnverify).performClick();
        Activity selection = next(5000);
        if (studentName != null) {
            waitFor(() -> byText(selection.getWindow().getDecorView(), studentName) != null, 3000);
            View card = byText(selection.getWindow().getDecorView(), studentName);
            while (card.getId() != R.id.rel_student) card = (View) card.getParent();
            card.performClick();
        }
        return next(10000);
    }

    /** From MainMenu: a menu tile, a subject, a chapter; returns the screen the chapter opens. */
    public static Activity openChapter(Activity mainMenu, int tile, String subject, String chapter) {
        mainMenu.findViewById(tile).performClick();
        Activity subjects = next(5000);
        waitFor(() -> byText(subjects.getWindow().getDecorView(), subject) != null, 5000);
        clickRow(byText(subjects.getWindow().getDecorView(), subject));
        Activity chapters = next(5000);
        waitFor(() -> byText(chapters.getWindow().getDecorView(), chapter) != null, 5000);
        clickRow(byText(chapters.getWindow().getDecorView(), chapter));
        return next(5000);
    }

    /** Clicks the nearest clickable view holding the given one (a list row). */
    public static void clickRow(View view) {
        while (!view.hasOnClickListeners() && !view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** The visible text view showing exactly that text, or null. */
    public static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app's database, as its screens open it. */
    public static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
    }

    /** The portal's calls, as the app makes them. */
    public static ApiInterface api() {
        return ApiClient.getClient(RuntimeEnvironment.getApplication()).create(ApiInterface.class);
    }

    public static void stopPortal() {
        if (portal != null) portal.stop();
        portal = null;
    }

    /**
     * What the device does when the app's process starts (its manifest's providers run), and the
     * schema that SplashActivity makes first.
     */
    public static void startProcess() {
        new DBController(RuntimeEnvironment.getApplication()).open();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.branelix.subjectassessment.firebaseinitprovider");
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the app to start an activity, then starts it as the system would. */
    public static Activity next(long timeoutMs) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return startIntent(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity startIntent(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog shown last, joined by '|'; "" when none is showing. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.join("|", texts(dialog.getWindow().getDecorView()));
    }

    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers 100 px apart spread to 200 px and turn a quarter, held for two moves; the image's scale and rotation. */
    public static String pinch(View image) {
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300, 100, 100));
        return image.getScaleX() + " " + image.getRotation();
    }

    public static void savePng(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
