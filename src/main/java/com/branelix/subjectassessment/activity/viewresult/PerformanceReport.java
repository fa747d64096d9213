/*
 * Shows the result summary for one assessment. onCreate splits the "categorydetails" extra into
 * five "~"-separated fields: subject, category id, category name, exam name and assessment id. It
 * then sums the correct, wrong and skipped counts in Final_Detailed_Result_History for that
 * assessment id. These sums become three counts, a "right/total" score, a banded message and two
 * progress bars. The view-answers button shows only when Self_Test_Question_Master has rows for
 * the exam name, and it forwards the same five fields to AnswerSheet. Toolbar, key and menu
 * navigation finish this screen before starting the next one with zero-duration transitions; the
 * database opened in onCreate is closed in onDestroy.
 */
package com.branelix.subjectassessment.activity.viewresult;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.util.AppSharedPreferences;

public class PerformanceReport extends AppCompatActivity {
    SQLiteDatabase sql;
    String SubjectName, CategoryId, CategoryName, ExamName;
    /**
     * Starts empty so the result query still gets a non-null argument when the extra is missing or
     * too short to reach the fifth field.
     */
    String AssessmentId="";
    TextView tvcongratulation, tvresult, tvrightcount, tvwrongcount, tvunattemptedcount, tvtopic_name;
    /**
     * Both stay 0 if the result query fails, so the counts and the score then show 0.
     */
    long correctMarks, wrongMarks;
    long skipMarks = 0;
    ProgressBar pbright_answer, pbwrong_answer;
    Button btview_answer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_report);

        // Any failure here is swallowed so the rest of the screen is still built.
        try {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }

        try {
            // If opening fails, sql stays null and every query below throws inside its own try,
            // keeping the defaults.
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {

        }

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // For example, "Maths~3~Algebra~Unit 1~42" gives SubjectName "Maths", CategoryId
                // "3", CategoryName "Algebra", ExamName "Unit 1" and AssessmentId "42". With fewer
                // fields, the indexing throws at the first missing one, and that field and every
                // later one keep their previous values.
                String[] sp = extras.getString("categorydetails").split("~");

                SubjectName = sp[0];
                CategoryId = sp[1];
                CategoryName = sp[2];
                ExamName = sp[3];
                AssessmentId = sp[4];

            }
        } catch (Exception e) {

        }

        AppSharedPreferences sp = new AppSharedPreferences(this);

        try {

            Toolbar myToolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(myToolbar);
            // A null SubjectName throws here; the catch then skips the title colour, the overflow
            // tint and the navigation listener.
            getSupportActionBar().setTitle(SubjectName.toUpperCase());
            myToolbar.setTitleTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }

            // Up navigation goes to ExamWiseSubjectReport rather than back through the stack. The
            // two zero arguments turn off the close and open animations.
            myToolbar.setNavigationOnClickListener(view -> {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), ExamWiseSubjectReport.class));
                overridePendingTransition(0, 0);
            });

        } catch (Exception e) {

        }

        tvtopic_name = findViewById(R.id.tvtopic_name);
        // The assessment type stored in shared preferences picks the label: "Self" shows the
        // category name, and any other value shows the exam name.
        if (sp.getTypeOfAssessment().equals("Self"))
            tvtopic_name.setText(CategoryName);
        else
            tvtopic_name.setText(ExamName);
        tvcongratulation = findViewById(R.id.tvcongratulation);
        tvresult = findViewById(R.id.tvresult);
        tvrightcount = findViewById(R.id.tvrightcount);
        tvwrongcount = findViewById(R.id.tvwrongcount);
        tvunattemptedcount = findViewById(R.id.tvunattemptedcount);

        pbwrong_answer = findViewById(R.id.pbwrong_answer);
        pbright_answer = findViewById(R.id.pbright_answer);
        btview_answer = findViewById(R.id.btview_answer);

        // Stays 0 if the query fails, which hides the button below.
        int count = 0;
        try {
            String selectCount = "SELECT * FROM Self_Test_Question_Master where ExamName=?";
            Cursor cs = sql.rawQuery(selectCount, new String[]{String.valueOf(ExamName)});
            count = cs.getCount();
            cs.close();
        } catch (Exception e) {

        }
        if (count == 0) {
            btview_answer.setVisibility(View.GONE);
        } else {
            btview_answer.setVisibility(View.VISIBLE);
        }

        btview_answer.setOnClickListener(view -> {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), AnswerSheet.class);
            // Rebuilds the extra in the same five-field order that onCreate splits, so AnswerSheet
            // receives the same assessment.
            intent.putExtra("categorydetails", SubjectName + "~" + CategoryId + "~" + CategoryName + "~" + ExamName + "~" + AssessmentId);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        try {
            // The aggregate query returns one row of three sums, which add up over all history
            // rows for this assessment id.
            String selectQuery = "SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion) FROM Final_Detailed_Result_History where Assignment_Id=?";
            Cursor cursor = sql.rawQuery(selectQuery, new String[]{AssessmentId});
            if (cursor.moveToFirst()) {
                correctMarks = cursor.getLong(0);
                wrongMarks = cursor.getLong(1);
                skipMarks = cursor.getLong(2);
            }
            cursor.close();
        } catch (Exception ignored) {
        }

        tvrightcount.setText(String.valueOf(correctMarks));
        tvwrongcount.setText(String.valueOf(wrongMarks));
        tvunattemptedcount.setText(String.valueOf(skipMarks));

        // For example, 7 right, 2 wrong and 1 skipped gives "7/10".
        tvresult.setText(correctMarks + "/" + (correctMarks + wrongMarks + skipMarks));

        try {
            float totalQuestions = (correctMarks + wrongMarks + skipMarks);

            // Band limits are 29%, 69% and 89% of the total. With a total of 10 the limits are
            // 2.9, 6.9 and 8.9, so 7 right falls in the "two" band.
            float onePercent = totalQuestions / 100;
            float fourLimit = onePercent * 29;
            float threeLimit = onePercent * 69;
            float twoLimit = onePercent * 89;
            // With a zero total, no band message is set and the text keeps whatever the layout
            // gives it.
            if (totalQuestions > 0) {
                // With a total of 10: 2 right is below 2.9 and gets the "four" message, 5 right
                // gets "three", and 9 right is not below 8.9 and gets "one".
                if (correctMarks < fourLimit) {
                    tvcongratulation.setText(Html.fromHtml("<font color=#1B1464>" + getString(R.string.performace_four_one) + "</font>" + " " + "<font color=#676767>" + getString(R.string.performace_four_two) + "</font>"));
                } else if (correctMarks < threeLimit) {

                    tvcongratulation.setText(Html.fromHtml("<font color=#1B1464>" + getString(R.string.performace_three_one) + "</font>" + " " + "<font color=#676767>" + getString(R.string.performace_three_two) + "</font>"));
                } else if (correctMarks < twoLimit) {

                    tvcongratulation.setText(Html.fromHtml("<font color=#1B1464>" + getString(R.string.performace_two_one) + "</font>" + " " + "<font color=#676767>" + getString(R.string.performace_two_two) + "</font>"));
                } else {
                    tvcongratulation.setText(Html.fromHtml("<font color=#1B1464>" + getString(R.string.performace_one_one) + "</font>" + " " + "<font color=#676767>" + getString(R.string.performace_one_two) + "</font>"));
                }
            }

            // eachAttempt is the percent worth of one answer, e.g. 10 for a total of 10. With a
            // zero total it is infinite, but every count is then 0, so the zero checks below apply.
            float eachAttempt = 100;
            eachAttempt = eachAttempt / totalQuestions;
            float rightPercentage = (correctMarks * eachAttempt);
            float wrongPercentage = (wrongMarks * eachAttempt);

            // The wrong bar holds the running total of right plus wrong. For example, 7 right and
            // 2 wrong of 10 gives 70 on the right bar and 90 on the wrong bar.
            float wrongProgress = rightPercentage + wrongPercentage;

            if (wrongMarks == 0) {
                pbwrong_answer.setProgress(0);
            } else {
                // The cast truncates. For example, 1 right and 1 wrong of 3 gives 33.33 + 33.33 =
                // 66.66, and the bar is set to 66.
                pbwrong_answer.setProgress((int) wrongProgress);
            }

            if (correctMarks == 0) {
                pbright_answer.setProgress(0);
            } else {
                pbright_answer.setProgress((int) rightPercentage);
            }

            // With no skips, right and wrong already cover the whole total, so the wrong bar is
            // set to 100. On a tie the right bar is set to 50. With no results both bars stay 0.
            if (skipMarks == 0 && totalQuestions > 0) {
                if (wrongMarks < correctMarks) {
                    pbwrong_answer.setProgress(100);
                } else if (wrongMarks > correctMarks) {
                    pbwrong_answer.setProgress(100);

                } else if (wrongMarks == correctMarks) {
                    pbwrong_answer.setProgress(100);
                    pbright_answer.setProgress(50);
                } else {
                    pbright_answer.setProgress(100);
                }
            }
        } catch (Exception ignored) {
        }


    }


    /**
     * Back or Home finishes this screen and opens ExamWiseSubjectReport. The event is still passed
     * to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), ExamWiseSubjectReport.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike the other exits, this one plays the slide-in and slide-out animations.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a failed open in onCreate, which leaves sql null.
        if (sql != null) sql.close();
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.commonmenu, menu);
        // Assumes commonmenu has at least two items; the second item's icon is tinted white.
        Drawable newIcon = (menu.getItem(1).getIcon());
        if (newIcon != null) {
            // mutate gives this icon its own state, so the white filter does not spread to other
            // users of the same drawable.
            newIcon.mutate();
            newIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @SuppressLint("ResourceType")
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Refresh restarts this screen with the same five fields, which reruns every query in
        // onCreate.
        if (id == R.id.refresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), PerformanceReport.class);
            intent.putExtra("categorydetails", SubjectName + "~" + CategoryId + "~" + CategoryName + "~" + ExamName + "~" + AssessmentId);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), MainMenu.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Both checks run independently, and the superclass still sees every selection.
        return super.onOptionsItemSelected(item);
    }
}
