/*
 * Shows the answer sheet for one finished assessment. It reads five values from the
 * "categorydetails" extra and sums the correct, wrong and skipped counts from the local SQLite
 * history into three circles. It then lists the exam's questions under one of three tabs: correct,
 * wrong or missed. Each tab clears the shared dataModels list, fills it with per-question lookups
 * and binds a new AnswerSheetAdapter through populateList. The back button, back key and refresh
 * item rebuild the same "~" string, so the five values survive the trip to PerformanceReport and
 * back.
 */
package com.branelix.subjectassessment.activity.viewresult;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.adapter.AnswerSheetAdapter;
import com.branelix.subjectassessment.model.AnswerSolutionModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import java.util.ArrayList;

public class AnswerSheet extends AppCompatActivity {
    private final ArrayList<AnswerSolutionModel> dataModels = new ArrayList<>();
    /**
     * Filled from the "~" separated extra in onCreate and joined again in the same order whenever
     * another screen is started.
     */
    String SubjectName, CategoryId, CategoryName, ExamName;
    SQLiteDatabase sql;
    /**
     * Totals for the circles. Every long field starts at 0, so the circles show 0 when the
     * database open or the query fails.
     */
    long correctMarks, wrongMarks, skipMarks = 0;
    TextView txtTopicName, txt_circle_correct, txt_circle_wrong, txt_circle_missed;
    ImageView btnBack;

    private RecyclerView rv_solution;
    /**
     * Starts as "" so the history query has a value to bind even when the extra held fewer than
     * five parts.
     */
    String AssessmentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
        try {
            // Any failure while adjusting the window is ignored, so the screen still loads.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }

        // find the SQLite Database
        try {// database
            // A failed open leaves sql null. Each later query then throws inside its own try
            // block, and the screen shows zero totals and an empty list.
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        try {

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The extra splits by position. For example, "Maths~3~Algebra~Unit Test~17" gives
                // subject "Maths", category id "3", category "Algebra", exam "Unit Test" and
                // assessment "17". A missing extra throws on split. Fewer than five parts throws
                // on indexing. Both are caught, and the fields after the last valid part stay as
                // they were.
                String[] par = bundle.getString("categorydetails").split("~");
                SubjectName = par[0];
                CategoryId = par[1];
                CategoryName = par[2];
                ExamName = par[3];
                AssessmentId=par[4];
            }
        } catch (Exception e) {
        }

        txt_circle_correct = findViewById(R.id.txt_circle_correct);
        txt_circle_wrong = findViewById(R.id.txt_circle_wrong);
        txt_circle_missed = findViewById(R.id.txt_circle_missed);
        txtTopicName = findViewById(R.id.txtTopicName);
        btnBack = findViewById(R.id.btnBack);

        AppSharedPreferences appSharedPreferences=new AppSharedPreferences(AnswerSheet.this);
        String TypeOfAssessment=appSharedPreferences.getTypeOfAssessment();
        // Self assessments are titled by category, and all other types by exam name.
        if(TypeOfAssessment.equals("Self"))
        {
            txtTopicName.setText(CategoryName);
        }
        else
            {
            txtTopicName.setText(ExamName);
        }

        rv_solution = findViewById(R.id.rv_solution);

        RelativeLayout relCorrect = findViewById(R.id.rel1);
        RelativeLayout relWrong = findViewById(R.id.rel2);
        RelativeLayout relMissed = findViewById(R.id.rel3);
        TextView tabCorrect = findViewById(R.id.tabCorrect);
        TextView tabWrong = findViewById(R.id.tabWrong);
        TextView tabMissed = findViewById(R.id.tabMissed);

        //Assessment Details
        try {
            // An aggregate without GROUP BY always returns one row, so moveToFirst succeeds even
            // when no history row has this Assignment_Id. The sums add up every history row stored
            // for the assessment.
            String selectQuery = "SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion) FROM Final_Detailed_Result_History where Assignment_Id=?";
            Cursor cursor = sql.rawQuery(selectQuery, new String[]{AssessmentId});
            if (cursor.moveToFirst()) {
                correctMarks = cursor.getLong(0);
                wrongMarks = cursor.getLong(1);
                skipMarks = cursor.getLong(2);

            }
            cursor.close();
        } catch (Exception e) {
        }

        txt_circle_correct.setText(String.valueOf(correctMarks));
        txt_circle_wrong.setText(String.valueOf(wrongMarks));
        txt_circle_missed.setText(String.valueOf(skipMarks));
        // The button finishes this screen before starting PerformanceReport, so the answer sheet
        // does not stay underneath it. Zero transitions make the switch instant.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), PerformanceReport.class);
                intent.putExtra("categorydetails", SubjectName + "~" + CategoryId + "~" + CategoryName + "~" + ExamName + "~" + AssessmentId );
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // Highlights only the correct tab and rebuilds the list from scratch, so entries from a
        // previous tab never remain.
        relCorrect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {

                    tabCorrect.setBackground(getResources().getDrawable(R.color.blue));
                    tabWrong.setBackground(null);
                    tabMissed.setBackground(null);

                    dataModels.clear();

                    // Questions are matched by exam name, not by assessment id. String.valueOf
                    // turns a null ExamName into the text "null", so the query then matches
                    // nothing.
                    String selectQuery = "SELECT Id,QId,Question,Option_A,Option_B,Option_C,Option_D,CorrectAnswer FROM Self_Test_Question_Master where ExamName=?";

                    Cursor cursor = sql.rawQuery(selectQuery, new String[]{String.valueOf(ExamName)});


                    if (cursor.moveToFirst()) {
                        do {

                            String QuestionImg = "";
                            // Looks up the same question row again by its numeric Id to read the
                            // image column, which the first query does not select.
                            String selectQuery2 = "SELECT QuestionImg FROM Self_Test_Question_Master where Id=" + cursor.getInt(0) ;
                            Cursor cursor2 = sql.rawQuery(selectQuery2, null);
                            if (cursor2.moveToFirst()) {
                                QuestionImg = cursor2.getString(0);

                            }
                            cursor2.close();

                            // Only history rows marked AnswerStatus=1 for this question are read.
                            // A question with no such row is left out, and if several rows match,
                            // only the first is used.
                            String selectQuery1 = "SELECT StudentAns,AnswerStatus from Self_Test_Result_History where AId=" + cursor.getInt(0) + " and AnswerStatus=1";
                            Cursor cursor1 = sql.rawQuery(selectQuery1, null);


                            if (cursor1.moveToFirst()) {
                                String StudentAns = cursor1.getString(0);
                                String AnswerStatus = String.valueOf(cursor1.getInt(1));
                                // add data in array list for populate in list view
                                dataModels.add(new AnswerSolutionModel(String.valueOf(cursor.getInt(0)), String.valueOf(cursor.getInt(1)), cursor.getString(2), QuestionImg, cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), StudentAns, cursor.getString(7), AnswerStatus));
                            }
                            cursor1.close();

                        } while (cursor.moveToNext());

                    }
                    cursor.close();

                    // Each tab makes a new adapter over the same dataModels list. populateList
                    // then attaches the layout manager the RecyclerView needs before it can lay
                    // out rows.
                    RecyclerView.Adapter adapter = new AnswerSheetAdapter(AnswerSheet.this, dataModels);
                    rv_solution.setAdapter(adapter);
                    populateList();
                    adapter.notifyDataSetChanged();

                } catch (Exception ex) {
                }


            }
        });
        // Works like the correct tab, but it keeps only the questions whose history row has
        // AnswerStatus=0.
        relWrong.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {

                    tabCorrect.setBackground(null);
                    tabWrong.setBackground(getResources().getDrawable(R.color.blue));
                    tabMissed.setBackground(null);
                    dataModels.clear();

                    String selectQuery = "SELECT Id,QId,Question,Option_A,Option_B,Option_C,Option_D,CorrectAnswer FROM Self_Test_Question_Master where ExamName=?";

                    Cursor cursor = sql.rawQuery(selectQuery, new String[]{String.valueOf(ExamName)});


                    if (cursor.moveToFirst()) {
                        do {

                            String QuestionImg = "";
                            String selectQuery2 = "SELECT QuestionImg FROM Self_Test_Question_Master where Id=" + cursor.getInt(0) ;
                            Cursor cursor2 = sql.rawQuery(selectQuery2, null);
                            if (cursor2.moveToFirst()) {
                                QuestionImg = cursor2.getString(0);

                            }
                            cursor2.close();

                            String selectQuery1 = "SELECT StudentAns,AnswerStatus from Self_Test_Result_History where AId=" + cursor.getInt(0) + " and AnswerStatus=0";
                            Cursor cursor1 = sql.rawQuery(selectQuery1, null);


                            if (cursor1.moveToFirst()) {
                                String StudentAns = cursor1.getString(0);
                                String AnswerStatus = String.valueOf(cursor1.getInt(1));
                                // add data in array list for populate in list view
                                dataModels.add(new AnswerSolutionModel(String.valueOf(cursor.getInt(0)), String.valueOf(cursor.getInt(1)), cursor.getString(2), QuestionImg, cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), StudentAns, cursor.getString(7), AnswerStatus));
                            }
                            cursor1.close();

                        } while (cursor.moveToNext());

                    }
                    cursor.close();

                    RecyclerView.Adapter adapter = new AnswerSheetAdapter(AnswerSheet.this, dataModels);
                    rv_solution.setAdapter(adapter);
                    populateList();
                    adapter.notifyDataSetChanged();

                } catch (Exception ex) {
                }


            }
        });

        // Lists the questions that have no recorded answer at all.
        relMissed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {

                    tabCorrect.setBackground(null);
                    tabWrong.setBackground(null);
                    tabMissed.setBackground(getResources().getDrawable(R.color.blue));
                    dataModels.clear();

                    String selectQuery = "SELECT Id,QId,Question,Option_A,Option_B,Option_C,Option_D,CorrectAnswer FROM Self_Test_Question_Master where ExamName=?";

                    Cursor cursor = sql.rawQuery(selectQuery, new String[]{String.valueOf(ExamName)});


                    if (cursor.moveToFirst()) {
                        do {

                            String QuestionImg = "";
                            String selectQuery2 = "SELECT QuestionImg FROM Self_Test_Question_Master where Id=" + cursor.getInt(0);
                            Cursor cursor2 = sql.rawQuery(selectQuery2, null);
                            if (cursor2.moveToFirst()) {
                                QuestionImg = cursor2.getString(0);

                            }
                            cursor2.close();

                            // This query has no status filter, so a question answered either right
                            // or wrong has a count of at least one and is excluded. A count of
                            // zero marks the question as skipped. It is then added with an empty
                            // student answer and status "2".
                            String selectQuery1 = "SELECT StudentAns,AnswerStatus from Self_Test_Result_History where AId=" + cursor.getInt(0);
                            Cursor cursor1 = sql.rawQuery(selectQuery1, null);
                            // Only the row count is needed, so the cursor is closed at once.
                            int count= cursor1.getCount();
                            cursor1.close();

                            // questions without any recorded answer were skipped
                            if (count == 0) {
                                // add data in array list for populate in list view
                                dataModels.add(new AnswerSolutionModel(String.valueOf(cursor.getInt(0)), String.valueOf(cursor.getInt(1)), cursor.getString(2), QuestionImg, cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), "", cursor.getString(7), "2"));
                            }


                        } while (cursor.moveToNext());

                    }
                    cursor.close();

                    RecyclerView.Adapter adapter = new AnswerSheetAdapter(AnswerSheet.this, dataModels);
                    rv_solution.setAdapter(adapter);
                    populateList();
                    adapter.notifyDataSetChanged();

                } catch (Exception ex) {
                }


            }
        });

        // Initially show the correctly answered questions
        try {

            // Repeats the correct-tab logic so the screen opens on the correct answers before any
            // tab is tapped.
            tabCorrect.setBackground(getResources().getDrawable(R.color.blue));
            tabWrong.setBackground(null);
            tabMissed.setBackground(null);
            dataModels.clear();

            String selectQuery = "SELECT Id,QId,Question,Option_A,Option_B,Option_C,Option_D,CorrectAnswer FROM Self_Test_Question_Master where ExamName=?";

            Cursor cursor = sql.rawQuery(selectQuery, new String[]{String.valueOf(ExamName)});


            if (cursor.moveToFirst()) {
                do {

                    String QuestionImg = "";
                    String selectQuery2 = "SELECT QuestionImg FROM Self_Test_Question_Master where Id=" + cursor.getInt(0);
                    Cursor cursor2 = sql.rawQuery(selectQuery2, null);
                    if (cursor2.moveToFirst()) {
                        QuestionImg = cursor2.getString(0);

                    }
                    cursor2.close();

                    String selectQuery1 = "SELECT StudentAns,AnswerStatus from Self_Test_Result_History where AId=" + cursor.getInt(0) + " and AnswerStatus=1";
                    Cursor cursor1 = sql.rawQuery(selectQuery1, null);


                    if (cursor1.moveToFirst()) {
                        String StudentAns = cursor1.getString(0);
                        String AnswerStatus = String.valueOf(cursor1.getInt(1));
                        // add data in array list for populate in list view
                        dataModels.add(new AnswerSolutionModel(String.valueOf(cursor.getInt(0)), String.valueOf(cursor.getInt(1)), cursor.getString(2), QuestionImg, cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), StudentAns, cursor.getString(7), AnswerStatus));
                    }
                    cursor1.close();

                } while (cursor.moveToNext());

            }
            cursor.close();

            RecyclerView.Adapter adapter = new AnswerSheetAdapter(AnswerSheet.this, dataModels);
            rv_solution.setAdapter(adapter);
            populateList();
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
        }

    }

    /**
     * The back and home keys both finish this screen and reopen PerformanceReport with the rebuilt
     * "~" string. The key event is still passed on to the superclass afterwards.
     */
    @SuppressWarnings("deprecation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), PerformanceReport.class);
                intent.putExtra("categorydetails", SubjectName + "~" + CategoryId + "~" + CategoryName + "~" + ExamName + "~" + AssessmentId );
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;

            case KeyEvent.KEYCODE_HOME:
                finish();
                overridePendingTransition(0, 0);
                Intent intentHome = new Intent(getApplicationContext(), PerformanceReport.class);
                intentHome.putExtra("categorydetails", SubjectName + "~" + CategoryId + "~" + CategoryName + "~" + ExamName + "~" + AssessmentId );
                startActivity(intentHome);
                overridePendingTransition(0, 0);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity, and then a right-slide animation is applied in
        // place of the default one.
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate. The null check covers a failed open.
        if (sql != null) sql.close();
    }

    /**
     * Runs after every setAdapter call and installs a new LinearLayoutManager each time.
     */
    public void populateList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AnswerSheet.this);
        rv_solution.setLayoutManager(linearLayoutManager);

        // Tells the RecyclerView that adapter changes do not alter its own size. Up to 20
        // off-screen rows are then kept ready for reuse.
        rv_solution.setHasFixedSize(true);
        // Set a setItemViewCacheSize.
        rv_solution.setItemViewCacheSize(20);

        // Enable Drawing Cache Feature
        rv_solution.setDrawingCacheEnabled(true);
        rv_solution.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.commonmenu, menu);

        // Index 1 is the second item of commonmenu, so the resource must hold at least two items.
        // mutate() gives this icon its own state, so the white tint does not spread to other uses
        // of the same drawable.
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
        // Restarts this activity with the same extra, so the totals and lists are read again from
        // the database.
        if (id == R.id.refresh) {

            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), AnswerSheet.class);
            intent.putExtra("categorydetails", SubjectName + "~" + CategoryId + "~" + CategoryName + "~" + ExamName + "~" + AssessmentId );
            startActivity(intent);
            overridePendingTransition(0, 0);

        }
        // The two checks are independent. After either one, the item still goes on to the
        // superclass.
        if (id == R.id.btnhome) {


            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);

        }
        return super.onOptionsItemSelected(item);
    }
}
