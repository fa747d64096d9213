/*
 * Shows a student's results from the local SQLite table Final_Detailed_Result_History and can
 * replace that table with history fetched from the server. onCreate opens the database, binds the
 * views, looks up the school code for the selected student and calls UpdateViewResult.
 * UpdateViewResult sums right, wrong and skipped question counts per subject, per subject and
 * chapter, and per subject and sub chapter for three RecyclerViews. It also builds separate "Self"
 * and "Assessment" totals, percentages and progress bars. The sync menu item calls
 * UpdateAssessmentHistory, which rewrites the table from a Retrofit response and then runs
 * UpdateViewResult again on the same fields and lists.
 */
package com.branelix.subjectassessment.activity.viewresult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.adapter.ChapterwiseProgressAdapter;
import com.branelix.subjectassessment.adapter.SubChapterwiseProgressAdapter;
import com.branelix.subjectassessment.adapter.SubjectwiseProgressAdapter;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.ChapterwisePerformanceModel;
import com.branelix.subjectassessment.model.FinalDetailedAssessmentHistoryModel;
import com.branelix.subjectassessment.model.SubChapterwisePerformanceModel;
import com.branelix.subjectassessment.model.SubjectwisePerformanceModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each database step runs in its own try block that ignores exceptions, so a failed query leaves
 * its views and fields as they were, and the screen still opens.
 */
public class OverallPerformance extends AppCompatActivity {
    RecyclerView rv_subjects,rv_chapter,rv_subchapter;
    SQLiteDatabase sql;
    TextView tvresult, tvrightcount, tvwrongcount, tvunattemptedcount, txt_overallprogress,
            txt_testtaken_text;
    TextView atvresult, atvrightcount, atvwrongcount, atvunattemptedcount, atxt_overallprogress,
            atxt_testtaken_text;
    ProgressBar pbwrong_answer, pbright_answer;
    ProgressBar apbwrong_answer, apbright_answer;
    /**
     * These are summed question counts, not scores: the first three are for "Self" rows and the
     * "a" ones for "Assessment" rows. They start at 0 and keep their last values if a later query
     * fails.
     */
    long correctMarks,wrongMarks,skipMarks,acorrectMarks,awrongMarks,askipMarks;
    Button btview_answer,abtview_answer;
    /**
     * Both are set by UpdateViewResult and decide whether the matching view-answers button does
     * anything; they stay 0 if the count query fails.
     */
    int totalassessmentcount=0,totalselfcount=0;
    /**
     * Filled once in onCreate and passed to the sync call; it stays null if the student has no
     * Registration_Details row or the lookup fails.
     */
    String SchoolCode;

    /**
     * The three lists are final and reused: each UpdateViewResult pass clears and refills them
     * before giving them to a new adapter.
     */
    private final ArrayList<SubjectwisePerformanceModel> dataModels = new ArrayList<>();
    private final ArrayList<ChapterwisePerformanceModel> chapterdataModels = new ArrayList<>();
    private final ArrayList<SubChapterwisePerformanceModel> subchapterdataModels = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overall_performance);
        askipMarks = 0;

        // Any exception from these window settings is swallowed so the rest of onCreate still
        // runs.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception ignored) {
        }

        // If opening fails, sql stays null and every later query throws inside its own try block,
        // so the counts and bars just stay at 0.
        try {
            //ToDo init database
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception ignored) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // If getSupportActionBar returns null, the exception skips the rest of this block,
            // including the title colour, the icon tint and the navigation listener.
            getSupportActionBar().setTitle("Overall Performance".toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setTint on a Drawable needs API 21, hence the version check.
                toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }

            //ToDo init override click event
            toolbar.setNavigationOnClickListener(v -> {
                // Navigating up always closes this screen and opens MainMenu fresh, with both
                // transitions switched off.
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                overridePendingTransition(0, 0);
            });
        } catch (Exception ignored) {
        }

        //ToDo init subject reports
        rv_subjects = findViewById(R.id.rv_subjects);

        //ToDo init chapter reports
        rv_chapter = findViewById(R.id.rv_chapter);

        //ToDo init sub chapter reports
        rv_subchapter = findViewById(R.id.rv_subchapter);

        //ToDo init self Test UI Field
        tvresult = findViewById(R.id.tvresult);
        tvrightcount = findViewById(R.id.tvrightcount);
        tvwrongcount = findViewById(R.id.tvwrongcount);
        tvunattemptedcount = findViewById(R.id.tvunattemptedcount);

        txt_overallprogress = findViewById(R.id.txt_overallprogress);
        txt_testtaken_text = findViewById(R.id.txt_testtaken_text);
        pbwrong_answer = findViewById(R.id.pbwrong_answer);
        pbright_answer = findViewById(R.id.pbright_answer);
        btview_answer = findViewById(R.id.btnSelf);

        //ToDo init Assemment Test UI Field
        atvresult = findViewById(R.id.atvresult);
        atvrightcount = findViewById(R.id.atvrightcount);
        atvwrongcount = findViewById(R.id.atvwrongcount);
        atvunattemptedcount = findViewById(R.id.atvunattemptedcount);

        atxt_overallprogress = findViewById(R.id.atxt_overallprogress);
        atxt_testtaken_text = findViewById(R.id.atxt_testtaken_text);
        apbwrong_answer = findViewById(R.id.apbwrong_answer);
        apbright_answer = findViewById(R.id.apbright_answer);
        abtview_answer = findViewById(R.id.btnAssessment);


        btview_answer.setOnClickListener(v -> {
            // totalselfcount is 0 until UpdateViewResult has found at least one distinct Self
            // Assignment_Id, so until then a tap does nothing.
            if (totalselfcount>0) {

                AppSharedPreferences appSharedPreferences = new AppSharedPreferences(OverallPerformance.this);
                // Records which kind of result was chosen before ExamWiseSubjectReport is opened;
                // the Assessment button below does the same with "Assessment".
                appSharedPreferences.setTypeOfAssessment("Self");

                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), ExamWiseSubjectReport.class));
                overridePendingTransition(0, 0);
            }
        });

        abtview_answer.setOnClickListener(v -> {
            if (totalassessmentcount>0) {

                AppSharedPreferences appSharedPreferences = new AppSharedPreferences(OverallPerformance.this);
                appSharedPreferences.setTypeOfAssessment("Assessment");

                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), ExamWiseSubjectReport.class));
                overridePendingTransition(0, 0);
            }
        });

        try {
            //ToDo init get SchoolCode by Student Id
            String qry = "SELECT SchoolCode FROM Registration_Details where Student_Id=?";
            // The selected student id comes from AppSharedPreferences and is bound as a query
            // argument; only the first matching row's SchoolCode is read.
            Cursor Registration_cur = sql.rawQuery(qry, new String[]{new AppSharedPreferences(OverallPerformance.this).getSelectedStudentId()});
            if (Registration_cur.moveToFirst()) {
                SchoolCode = Registration_cur.getString(0);
            }
            Registration_cur.close();
        } catch (Exception e) {
        }

        // Called last so that every view it writes to is already bound.
        UpdateViewResult();
    }

    /**
     * Rebuilds every figure on the screen from the current table contents, so it can run again
     * after a sync; each section has its own try block so one failed query doesn't stop the
     * others.
     */
    private void UpdateViewResult() {

        try {
            //ToDo get All Self Exam total Count
            Cursor sel_selftotal = sql.rawQuery("SELECT distinct Assignment_Id FROM Final_Detailed_Result_History where TypeOfAssessment='Self' group by Assignment_Id", null);
            // The query returns one row per Assignment_Id of type Self, so the row count is the
            // number of distinct self tests taken, for example 3 rows from 5 result rows across 3
            // assignments.
            totalselfcount = sel_selftotal.getCount();
            sel_selftotal.close();

            txt_testtaken_text.setText("Test Taken: " + totalselfcount);
        } catch (Exception ignored) {
        }

        try {
            //ToDo get All Exam results by Subject
            dataModels.clear();
            // This grouping is not filtered by TypeOfAssessment, so Self and Assessment rows are
            // counted together per subject.
            Cursor cur = sql.rawQuery("SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion),SubjectName " +
                    "FROM Final_Detailed_Result_History group by SubjectName", null);
            if (cur.moveToFirst()) {
                do {

                    float totalQuestions = (cur.getLong(0) + cur.getLong(1) + cur.getLong(2));
                    // The long product divided by a float gives float division: with 7 right, 2
                    // wrong and 1 skipped the total is 10 and the value is 70.0, stored as the
                    // text "70" with the label "<subject>  (7/10)". A group whose three sums are
                    // all 0 gives 0/0f = NaN, which the int cast turns into 0.
                    float percentage = (cur.getLong(0) * 100) / totalQuestions;
                    dataModels.add(new SubjectwisePerformanceModel(cur.getString(3) + "  (" + cur.getLong(0) + "/" + (int) totalQuestions + ")", String.valueOf((int) (percentage))));
                } while (cur.moveToNext());
            }
            cur.close();

            // Create the adapter to convert the array to views
            SubjectwiseProgressAdapter adapter = new SubjectwiseProgressAdapter(OverallPerformance.this, dataModels);

            // Attach the adapter to a RecyclerView
            rv_subjects.setAdapter(adapter);
            // The layout manager and cache settings are applied after the adapter is attached, and
            // notifyDataSetChanged then redraws from the refilled list.
            populateList();
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        try {
            //ToDo get All Exam results by Chapter
            chapterdataModels.clear();
            // Rows are grouped on both SubjectName and CategoryName, so a chapter name used under
            // two subjects appears as two entries, labelled "subject - chapter".
            Cursor Chapter_cur = sql.rawQuery("SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion),SubjectName,CategoryName " +
                    "FROM Final_Detailed_Result_History group by SubjectName,CategoryName", null);
            if (Chapter_cur.moveToFirst()) {
                do {
                    float totalQuestions = (Chapter_cur.getLong(0) + Chapter_cur.getLong(1) + Chapter_cur.getLong(2));
                    float percentage = (Chapter_cur.getLong(0) * 100) / totalQuestions;
                    chapterdataModels.add(new ChapterwisePerformanceModel(Chapter_cur.getString(3)+" - "+Chapter_cur.getString(4) + "  (" + Chapter_cur.getLong(0) + "/" + (int) totalQuestions + ")", String.valueOf((int) (percentage))));
                } while (Chapter_cur.moveToNext());
            }
            Chapter_cur.close();


            ChapterwiseProgressAdapter chapterwiseProgressAdapter = new ChapterwiseProgressAdapter(OverallPerformance.this, chapterdataModels);

            // Attach the adapter to a RecyclerView
            rv_chapter.setAdapter(chapterwiseProgressAdapter);
            chapterpopulateList();
            chapterwiseProgressAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        try {
            //ToDo get All Exam results by Sub Chapter
            subchapterdataModels.clear();
            // Same calculation as the chapter list, but grouped by subject and SubCategoryName.
            Cursor SubChapter_cur = sql.rawQuery("SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion),SubjectName,SubCategoryName " +
                    "FROM Final_Detailed_Result_History group by SubjectName,SubCategoryName", null);
            if (SubChapter_cur.moveToFirst()) {
                do {
                    float totalQuestions = (SubChapter_cur.getLong(0) + SubChapter_cur.getLong(1) + SubChapter_cur.getLong(2));
                    float percentage = (SubChapter_cur.getLong(0) * 100) / totalQuestions;
                    subchapterdataModels.add(new SubChapterwisePerformanceModel(SubChapter_cur.getString(3)+" - "+SubChapter_cur.getString(4) + "  (" + SubChapter_cur.getLong(0) + "/" + (int) totalQuestions + ")", String.valueOf((int) (percentage))));
                } while (SubChapter_cur.moveToNext());
            }
            SubChapter_cur.close();

            SubChapterwiseProgressAdapter subChapterwiseProgressAdapter = new SubChapterwiseProgressAdapter(OverallPerformance.this, subchapterdataModels);

            // Attach the adapter to a RecyclerView
            rv_subchapter.setAdapter(subChapterwiseProgressAdapter);
            subchapterpopulateList();
            subChapterwiseProgressAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }

        try {
            //ToDo get All Self Exam details
            Cursor SelfAssessment= sql.rawQuery("SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion) FROM Final_Detailed_Result_History where TypeOfAssessment='Self'", null);
            if (SelfAssessment.moveToFirst()) {
                correctMarks= SelfAssessment.getLong(0);
                wrongMarks= SelfAssessment.getLong(1);
                skipMarks= SelfAssessment.getLong(2);
            }
            SelfAssessment.close();
        } catch (Exception ignored) { }

        try {
            //ToDo get All Assessment Exam total Count
            Cursor sel_assessmenttotal = sql.rawQuery("SELECT distinct Assignment_Id FROM Final_Detailed_Result_History where TypeOfAssessment='Assessment' group by Assignment_Id", null);
            totalassessmentcount = sel_assessmenttotal.getCount();
            sel_assessmenttotal.close();

            atxt_testtaken_text.setText("Test Taken: " + totalassessmentcount);
        } catch (Exception ignored) {
        }

        try {
            //ToDo get All Assessment Exam details
            Cursor AssessmentAssessment= sql.rawQuery("SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion) FROM Final_Detailed_Result_History where TypeOfAssessment='Assessment'", null);
            if (AssessmentAssessment.moveToFirst()) {
                acorrectMarks= AssessmentAssessment.getLong(0);
                awrongMarks= AssessmentAssessment.getLong(1);
                askipMarks= AssessmentAssessment.getLong(2);
            }
            AssessmentAssessment.close();
        } catch (Exception ignored) { }


        // These lines run outside any try block, so they always show the current field values,
        // which are 0 if no query has ever succeeded. The result reads as right over total, for
        // example "7/10".
        tvrightcount.setText(String.valueOf(correctMarks));
        tvwrongcount.setText(String.valueOf(wrongMarks));
        tvunattemptedcount.setText(String.valueOf(skipMarks));
        tvresult.setText(correctMarks + "/" + (correctMarks + wrongMarks + skipMarks));

        atvrightcount.setText(String.valueOf(acorrectMarks));
        atvwrongcount.setText(String.valueOf(awrongMarks));
        atvunattemptedcount.setText(String.valueOf(askipMarks));
        atvresult.setText(acorrectMarks + "/" + (acorrectMarks + awrongMarks + askipMarks));

        try {
            //ToDo set Self exam Progress
            float totalQuestions = (correctMarks + wrongMarks + skipMarks);
            // With 7 right, 2 wrong and 1 skipped this gives 70.0, shown as "70.00%" through the
            // "0.00" pattern.
            float percentage = (correctMarks * 100) / totalQuestions;
            DecimalFormat format = new DecimalFormat("0.00");

            // When there are no Self results the total is 0 and the division above gives NaN, so a
            // plain "0%" is shown instead of the formatted value.
            if (totalQuestions == 0 && correctMarks == 0) {
                txt_overallprogress.setText("0" + "%");
            } else {
                txt_overallprogress.setText(format.format(percentage) + "%");
            }

            // This is the share of the bar for one question: 10.0 for 10 questions. With 0
            // questions it becomes Infinity, but the zero-count branches below then set both bars
            // to 0.
            float eachAttempt = 100 / totalQuestions;

            float rightAttemptPercentage = eachAttempt * correctMarks;
            float wrongAttemptPercentage = eachAttempt * wrongMarks;
            // The wrong bar's value is cumulative, right plus wrong: with 7 right, 2 wrong and 1
            // skipped the right bar is 70 and the wrong bar 90, leaving the last 10 for skipped
            // questions.
            float setWrongAttemptProgress = rightAttemptPercentage + wrongAttemptPercentage;

            //ToDo set right and wrong progress
            if (wrongMarks == 0) {
                // A zero count sets the bar to 0 directly rather than using the product, which
                // avoids Infinity times 0 being NaN when there are no questions at all.
                pbwrong_answer.setProgress(0);
            } else {
                pbwrong_answer.setProgress((int) (setWrongAttemptProgress));
            }

            if (correctMarks == 0) {
                pbright_answer.setProgress(0);
            } else {
                pbright_answer.setProgress((int) (rightAttemptPercentage));
            }

            //ToDo set progress when nothing was skipped (no results leave both bars at 0)
            if (skipMarks == 0 && totalQuestions > 0) {
                // With nothing skipped, right plus wrong covers every question, so the wrong bar
                // is set to exactly 100, and truncating the float sum cannot leave it a point
                // short.
                if (wrongMarks < correctMarks) {
                    pbwrong_answer.setProgress(100);
                } else if (wrongMarks > correctMarks) {
                    pbwrong_answer.setProgress(100);
                } else if (wrongMarks == correctMarks) {
                    // When right and wrong are equal the right bar is set to exactly 50, for
                    // example with 3 right and 3 wrong.
                    pbwrong_answer.setProgress(100);
                    pbright_answer.setProgress(50);
                } else {
                    pbright_answer.setProgress(100);
                }
            }
        } catch (Exception ignored) {
        }

        try {
            //ToDo set Assessment exam Progress
            float atotalQuestions = (acorrectMarks + awrongMarks + askipMarks);
            float apercentage = (acorrectMarks * 100) / atotalQuestions;
            DecimalFormat aformat = new DecimalFormat("0.00");

            if (atotalQuestions == 0 && acorrectMarks == 0) {
                atxt_overallprogress.setText("0" + "%");
            } else {
                atxt_overallprogress.setText(aformat.format(apercentage) + "%");
            }

            float aeachAttempt = 100 / atotalQuestions;

            float arightAttemptPercentage = aeachAttempt * acorrectMarks;
            float awrongAttemptPercentage = aeachAttempt * awrongMarks;
            float asetWrongAttemptProgress = arightAttemptPercentage + awrongAttemptPercentage;

            //ToDo set right and wrong progress
            if (awrongMarks == 0) {
                apbwrong_answer.setProgress(0);
            } else {
                apbwrong_answer.setProgress((int) (asetWrongAttemptProgress));
            }

            if (acorrectMarks == 0) {
                apbright_answer.setProgress(0);
            } else {
                apbright_answer.setProgress((int) (arightAttemptPercentage));
            }

            //ToDo set progress when nothing was skipped (no results leave both bars at 0)
            if (askipMarks == 0 && atotalQuestions > 0) {
                if (awrongMarks < acorrectMarks) {
                    apbwrong_answer.setProgress(100);
                } else if (awrongMarks > acorrectMarks) {
                    apbwrong_answer.setProgress(100);
                } else if (awrongMarks == acorrectMarks) {
                    apbwrong_answer.setProgress(100);
                    apbright_answer.setProgress(50);
                } else {
                    apbright_answer.setProgress(100);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both close this screen and open MainMenu with no animation before the key
        // is passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then replaces the transition with the right-slide
        // animators.
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // The tinting below reads items at index 1 and 2, so the subjectmenu resource must have at
        // least three items.
        menuInflater.inflate(R.menu.subjectmenu, menu);

        Drawable drawable = menu.getItem(2).getIcon();
        if (drawable != null) {
            // mutate gives this icon its own drawable state, so the white colour filter doesn't
            // change other places that use the same icon resource.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        Drawable drawable1 = menu.getItem(1).getIcon();
        if (drawable1 != null) {
            drawable1.mutate();
            drawable1.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            finish();
            overridePendingTransition(0, 0);
            // Refresh restarts this same activity, so onCreate reloads everything from the
            // database.
            startActivity(new Intent(getApplicationContext(), OverallPerformance.class));
            overridePendingTransition(0, 0);
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        }
        if (id == R.id.btnSync) {
            // SchoolCode is whatever onCreate found, possibly null.
            UpdateAssessmentHistory(SchoolCode);
        }
        return super.onOptionsItemSelected(item);
    }

    //ToDo set up subject list
    public void populateList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(OverallPerformance.this);
        rv_subjects.setLayoutManager(mLayoutManager);
        rv_subjects.setHasFixedSize(true);
        rv_subjects.setItemViewCacheSize(20);
        rv_subjects.setDrawingCacheEnabled(true);
        rv_subjects.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
    //ToDo set up Chapter list
    public void chapterpopulateList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(OverallPerformance.this);
        rv_chapter.setLayoutManager(mLayoutManager);
        rv_chapter.setHasFixedSize(true);
        rv_chapter.setItemViewCacheSize(20);
        rv_chapter.setDrawingCacheEnabled(true);
        rv_chapter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
    //ToDo set up Sub Chapter list
    public void subchapterpopulateList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(OverallPerformance.this);
        rv_subchapter.setLayoutManager(mLayoutManager);
        rv_subchapter.setHasFixedSize(true);
        rv_subchapter.setItemViewCacheSize(20);
        rv_subchapter.setDrawingCacheEnabled(true);
        rv_subchapter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    private void UpdateAssessmentHistory(String code) {
        // The student id must parse as an int: Integer.parseInt throws before the dialog is shown
        // and before any request is sent if it doesn't.
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(OverallPerformance.this.getApplicationContext());
        ApiInterface apiInterface = ApiClient.getClient(OverallPerformance.this).create(ApiInterface.class);
        Call<List<FinalDetailedAssessmentHistoryModel>> detCall = apiInterface.GetAllAssessmentHistory(code, Integer.parseInt(appSharedPreferences.getSelectedStudentId()));
        // The dialog can't be cancelled by the user and is dismissed on every path: success,
        // handled exception and network failure.
        final ProgressDialog pd = new ProgressDialog(OverallPerformance.this, AlertDialog.THEME_HOLO_LIGHT);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();
        // enqueue runs the request in the background, and on Android Retrofit delivers these
        // callbacks on the main thread, so views and the database are used directly here.
        detCall.enqueue(new Callback<List<FinalDetailedAssessmentHistoryModel>>() {
            @Override
            public void onResponse(Call<List<FinalDetailedAssessmentHistoryModel>> call, Response<List<FinalDetailedAssessmentHistoryModel>> response) {
                try {
                    // Local history is wiped and replaced whenever the call succeeds, whatever the
                    // number of rows, in one transaction: if an insert fails, the delete is rolled
                    // back and the existing rows stay.
                    if (response.isSuccessful() && response.body() != null) {
                        // This only runs for a successful response with a body, so a failed HTTP
                        // status leaves the table untouched, though UpdateViewResult still runs
                        // below.
                        sql.beginTransaction();
                        try {
                            sql.execSQL("delete from Final_Detailed_Result_History");
                            // The table was just emptied, so the subquery yields NULL for the
                            // sequence entry. Errors from these two statements are ignored, and
                            // the inserts still run inside the transaction.
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Final_Detailed_Result_History) WHERE name='Final_Detailed_Result_History'");
                        }catch (Exception ignored){}
                        // Each response element becomes one row in response order; an empty list
                        // leaves the table empty.
                        for (int i = 0; i < response.body().size(); i++) {
                                // NoOfQuestion is always stored as "0", the exam name is
                                // HTML-encoded, and every other value is passed as text through
                                // String.valueOf, which turns a null object into the string
                                // "null".
                                sql.execSQL("insert into Final_Detailed_Result_History(Assignment_Id,Assignment_Name,NoOfQuestion,NoOfCorrectQuestion,NoOfWrongQuestion," +
                                        "NoOfSkipQuestion,Assignment_Date,Subject_Id,Category_Id,Sub_Category_Id,TypeOfAssessment,ExamStartTime,TimeTaken,SubjectName,CategoryName," +
                                        "SubCategoryName) " +
                                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                        new Object[]{
                                                String.valueOf(response.body().get(i).getAssessmentId()),
                                                TextUtils.htmlEncode(response.body().get(i).getExamName()),
                                                "0",
                                                String.valueOf(response.body().get(i).getNoOfRightQuestions()),
                                                String.valueOf(response.body().get(i).getNoOfWrongQuestions()),
                                                String.valueOf(response.body().get(i).getNoOfSkipQuestions()),
                                                String.valueOf(response.body().get(i).getExamDate()),
                                                String.valueOf(response.body().get(i).getSubject_Id()),
                                                String.valueOf(response.body().get(i).getCategory_Id()),
                                                String.valueOf(response.body().get(i).getSubCategory_Id()),
                                                String.valueOf(response.body().get(i).getTypeOfAssessment()),
                                                String.valueOf(response.body().get(i).getExamStartTime()),
                                                String.valueOf(response.body().get(i).getTimeTaken()),
                                                String.valueOf(response.body().get(i).getSubjectName()),
                                                String.valueOf(response.body().get(i).getCategoryName()),
                                                String.valueOf(response.body().get(i).getSubCategoryName())
                                        });
                        }
                        // Only reached when every insert succeeded; ending the transaction after
                        // this commits the delete and the inserts together.
                        sql.setTransactionSuccessful();
                        sql.endTransaction();
                    }
                    pd.dismiss();
                    // Recomputes all lists, totals and bars from the updated table on the same
                    // screen.
                    UpdateViewResult();
                } catch (Exception e) {
                    // Ends a transaction still open after an insert failed, without marking it
                    // successful, so the delete is rolled back; UpdateViewResult is skipped on
                    // this path.
                    if (sql.inTransaction()) sql.endTransaction();
                    pd.dismiss();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Call<List<FinalDetailedAssessmentHistoryModel>> call, Throwable t) {
                // On a network or parsing failure the dialog is closed and the local data and
                // screen are left as they were.
                pd.dismiss();
            }
        });
    }
}
