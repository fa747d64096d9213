/*
 * Lists every recorded assessment of the type saved in shared preferences, newest first. Each
 * entry carries summed correct, wrong and skipped counts. One grouped query over
 * Final_Detailed_Result_History fills the dataModels list, which ListOfExamPerformanceAdapter
 * displays through populateList. The toolbar, back key and navigation icon all return to
 * OverallPerformance. The refresh item restarts the screen so the query runs again.
 */
package com.branelix.subjectassessment.activity.viewresult;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.adapter.ListOfExamPerformanceAdapter;
import com.branelix.subjectassessment.model.ListOfExamPerformanceModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import java.util.ArrayList;

public class ExamWiseSubjectReport extends AppCompatActivity {
    private final ArrayList<ListOfExamPerformanceModel> dataModels = new ArrayList<>();
    SQLiteDatabase sql;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_wise_subject_report);

        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        // find the SQLite Database
        try {// database
            // A failed open leaves sql null. The query below then throws inside its try block, and
            // the list stays empty.
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }

        recyclerView = findViewById(R.id.rv_exams);

        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(ExamWiseSubjectReport.this);
        // This value chooses both the toolbar title and which branch of the query runs.
        String TypeOfAssessment = appSharedPreferences.getTypeOfAssessment();
        try {
            //tool bar
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // For example, the type "Self" gives the title "SELF PERFORMANCE".
            getSupportActionBar().setTitle((TypeOfAssessment + " " + "Performance").toUpperCase());

                toolbar.setTitleTextColor(Color.WHITE);

            // Drawable.setTint exists only from API 21, so older devices keep the default overflow
            // icon color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }

            // Navigating up finishes this screen and opens OverallPerformance with no extras.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(getApplicationContext(), OverallPerformance.class));

                    overridePendingTransition(0, 0);
                }
            });
        } catch (Exception ex) {

        }

        if (TypeOfAssessment.equals("Self")) {
            try {
                dataModels.clear();
                // Rows are grouped by assignment and its descriptive columns, so each assessment
                // is one list entry with summed counts. The ORDER BY reads characters 7–10 as the
                // year, 4–5 as the month and 1–2 as the day. A date stored as DD?MM?YYYY becomes
                // YYYY-MM-DD, which sorts in time order as text. Entries on the same date are
                // ordered by ExamStartTime, latest first.
                String selectQuery = "SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion),Assignment_Name,Assignment_Date,Subject_Id,Category_Id,ExamStartTime,TimeTaken,Assignment_Id,SubjectName,CategoryName  FROM Final_Detailed_Result_History where TypeOfAssessment=? group by Assignment_Id,Assignment_Name,Subject_Id,Category_Id,ExamStartTime,TimeTaken,Assignment_Date,SubjectName,CategoryName order by substr(Assignment_Date, 7, 4) || '-' || substr(Assignment_Date, 4,2) || '-' || substr(Assignment_Date, 1,2) desc,ExamStartTime desc";
                Cursor cursor = sql.rawQuery(selectQuery, new String[]{TypeOfAssessment});
                if (cursor.moveToFirst()) {

                    // The model receives subject name, category name, category id, assignment
                    // name, date, the three sums, start time, time taken and assignment id, in
                    // that order.
                    do {
                        // add all key values in model for populate list view
                        dataModels.add(new ListOfExamPerformanceModel(cursor.getString(10), cursor.getString(11), String.valueOf(cursor.getInt(6)), cursor.getString(3), cursor.getString(4), String.valueOf(cursor.getLong(0)), String.valueOf(cursor.getLong(1)), String.valueOf(cursor.getLong(2)), cursor.getString(7), cursor.getString(8), cursor.getString(9)));

                    } while (cursor.moveToNext());

                }
                cursor.close();
                // set the data into the list view
                RecyclerView.Adapter adapter = new ListOfExamPerformanceAdapter(ExamWiseSubjectReport.this, dataModels);
                recyclerView.setAdapter(adapter);
                populateList();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

        } else {

            try {
                dataModels.clear();
                // Selects the same columns as the Self query but in a different order, so the
                // indices read below are shifted to match.
                String selectQuery = "SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion),Assignment_Name,Assignment_Date,Subject_Id,ExamStartTime,TimeTaken,Assignment_Id,SubjectName,CategoryName,Category_Id FROM Final_Detailed_Result_History where TypeOfAssessment=? group by Assignment_Id,Assignment_Name,Subject_Id,ExamStartTime,TimeTaken,Assignment_Date,SubjectName,CategoryName,Category_Id order by substr(Assignment_Date, 7, 4) || '-' || substr(Assignment_Date, 4,2) || '-' || substr(Assignment_Date, 1,2) desc,ExamStartTime desc";
                Cursor cursor = sql.rawQuery(selectQuery, new String[]{TypeOfAssessment});
                if (cursor.moveToFirst()) {

                    // Same model field order as the Self branch. Here subject is at 9, category at
                    // 10, category id at 11, start time at 6, time taken at 7 and assignment id at
                    // 8.
                    do {
                        // add all key values in model for populate list view
                        dataModels.add(new ListOfExamPerformanceModel(cursor.getString(9), cursor.getString(10), String.valueOf(cursor.getInt(11)), cursor.getString(3), cursor.getString(4), String.valueOf(cursor.getLong(0)), String.valueOf(cursor.getLong(1)), String.valueOf(cursor.getLong(2)), cursor.getString(6), cursor.getString(7), cursor.getString(8)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // set the data into the list view
                RecyclerView.Adapter adapter = new ListOfExamPerformanceAdapter(ExamWiseSubjectReport.this, dataModels);
                recyclerView.setAdapter(adapter);
                populateList();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

        }
    }

    /**
     * The back and home keys both finish this screen and open OverallPerformance. The key event
     * then also reaches the superclass.
     */
    @SuppressWarnings("deprecation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), OverallPerformance.class));
                overridePendingTransition(0, 0);
                break;
            case KeyEvent.KEYCODE_HOME:
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), OverallPerformance.class));
                overridePendingTransition(0, 0);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate. The null check covers a failed open.
        if (sql != null) sql.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.commonmenu, menu);

        // Assumes commonmenu has at least two items. mutate() keeps the white tint from changing
        // other uses of the same icon.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Restarts the screen with no extras, which this activity does not need. The report is
        // re-queried with the current preference.
        if (id == R.id.refresh) {

            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), ExamWiseSubjectReport.class));
            overridePendingTransition(0, 0);

        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after the adapter is set. It installs the layout manager and keeps up to 20
     * off-screen rows cached for reuse.
     */
    public void populateList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ExamWiseSubjectReport.this);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        // Set a setItemViewCacheSize.
        recyclerView.setItemViewCacheSize(20);

        // Enable Drawing Cache Feature
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
}
