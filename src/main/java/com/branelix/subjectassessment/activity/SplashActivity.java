/*
 * Shows a splash screen, then sends the user to MainMenu when the selected student has a stored
 * registration row, and to LoginActivity otherwise. onCreate prepares the database, starts an
 * update check, loads that student's school logo and starts a background thread that waits and
 * then switches screens. reccount, set by the logo query, decides the target. onDestroy interrupts
 * that thread and closes the database.
 */
package com.branelix.subjectassessment.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.javiersantos.appupdater.AppUpdater;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.loginprocess.LoginActivity;
import com.branelix.subjectassessment.database.DBController;
import com.branelix.subjectassessment.util.AppSharedPreferences;

public class SplashActivity extends AppCompatActivity {
    /**
     * Number of Registration_Details rows for the selected student. It stays 0 if the query fails,
     * and 0 sends the user to login.
     */
    int reccount = 0;
    SQLiteDatabase sql;
    Thread timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
        }

        try {
            // DBController is opened and closed once, before the same database is opened directly
            // by name below.
            DBController controller = new DBController(this);
            controller.open();
            controller.close();
        } catch (Exception e) {
        }
        try {
            sql = openOrCreateDatabase("BraneLixSubject", MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        try {
            // The update check runs alongside the splash timer, and any exception from it is
            // ignored.
            AppUpdater appUpdater = new AppUpdater(this).setButtonDoNotShowAgain(null);
            appUpdater.start();
        } catch (Exception e) {
        }
        String logoUrl = "";
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(this);
        ImageView imgLogo = findViewById(R.id.imageView1);
        try {
            String selectQuery = "SELECT SchoolLogoUrl FROM Registration_Details where Student_Id=?";
            Cursor cursor2 = sql.rawQuery(selectQuery, new String[]{appSharedPreferences.getSelectedStudentId()});
            // The count is taken before moveToFirst, so a matching row counts even if its logo URL
            // is null or empty.
            reccount = cursor2.getCount();
            if (cursor2.moveToFirst()) {
                logoUrl = cursor2.getString(0);
            }
            cursor2.close();
        } catch (Exception ex) {
        }
        if (reccount > 0) {
            try {
                // Glide shows ic_recycle while loading and the logo drawable if the URL fails to
                // load.
                Glide.with(getApplicationContext()).load(logoUrl).placeholder(R.drawable.ic_recycle).error(R.drawable.logo).into(imgLogo);
            } catch (Exception e) {

            }
        }
        try {
            timer = new Thread() {
                int wait = 0;

                @Override
                public void run() {
                    try {
                        super.run();
                        // Each pass sleeps 200 ms but adds only 100 to wait, so the loop runs 20
                        // times and the splash lasts about 4 seconds.
                        while (wait < 2000) {

                            sleep(200);
                            wait += 100;
                        }
                    } catch (Exception e) {
                        // Interrupted by onDestroy: the screen was left, so nothing opens.
                        return;
                    }
                    // finish and startActivity are called from this background thread once the
                    // wait ends, with reccount choosing MainMenu over LoginActivity.
                    if (reccount > 0) {
                        SplashActivity.this.finish();
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(SplashActivity.this.getApplicationContext(), MainMenu.class));
                        overridePendingTransition(0, 0);
                    } else {
                        SplashActivity.this.finish();
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class));
                        overridePendingTransition(0, 0);
                    }
                }
            };
            timer.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home ask before closing. Yes finishes the activity and kills the process; No
        // only closes the dialog, and the timer keeps running and still switches screens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("Do you want to close the application?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", (dialog, which) -> {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            });
            builder.setNegativeButton("No", (dialog, which) -> dialog.cancel());
            builder.show();
            // The dialog decides, so the key is not passed on.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops the splash thread if it is still sleeping and closes the database handle opened in
        // onCreate.
        super.onDestroy();
        if (timer != null) {
            timer.interrupt();
        }
        if (sql != null) {
            sql.close();
        }
    }
}
