/*
 * Shows the home screen for the student chosen in shared preferences: name, class and board from
 * the local Registration_Details row, the licence days left, a menu list, and a summary of right,
 * wrong and skipped answers over the stored tests. The SQLite handle opened in onCreate is shared
 * by every method, as are the SchoolCode and Student_Ref_Id fields it fills. Once per day per
 * student, onCreate starts a chain of Retrofit calls: UpdateStudentHistory refreshes the student
 * row and preferences, its response calls UpdateAssessmentHistory, which replaces the local result
 * history, redraws the summary and then calls UpdateFCMKey. Menu items and buttons restart this
 * sync, switch student, or move to other screens.
 */
package com.branelix.subjectassessment.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.firebase.iid.FirebaseInstanceId;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.viewresult.OverallPerformance;
import com.branelix.subjectassessment.adapter.MenuAdapter;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.FinalDetailedAssessmentHistoryModel;
import com.branelix.subjectassessment.model.LoginSuccessModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMenu extends AppCompatActivity {
    /**
     * tv_wish_period shows the licence status, which is blank, "Today will be expired" or "N days
     * left"; txt_testtaken_text shows the number of distinct tests in the local history.
     */
    TextView tv_wish_period,txt_testtaken_text;
    private RecyclerView recyclerView;
    /**
     * Filled from the selected student's Registration_Details row in onCreate and left null if no
     * row matches. SchoolCode is later passed to UpdateAssessmentHistory and Student_Ref_Id to
     * UpdateStudentHistory.
     */
    String SchoolLogoUrl,SchoolCode,Student_Ref_Id,class_name,board,KeyVal;
    /**
     * Opened once in onCreate and used by every query here, including those run inside network
     * callbacks; if opening fails it stays null and each later query throws into its surrounding
     * catch.
     */
    SQLiteDatabase sql;
    /**
     * Totals summed over Final_Detailed_Result_History; populateStudentExamHistory overwrites all
     * three each time it runs.
     */
    long wrongMarks,correctMarks,skipMarks = 0;
    /**
     * As set below, the wrong bar holds the correct-plus-wrong percentage and the right bar only
     * the correct percentage.
     */
    ProgressBar pbwrong_answer,pbright_answer;
    TextView txt_overallprogress,tvresult,tvrightcount,tvwrongcount,tvunattemptedcount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        try{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }catch(Exception e){}

        try{
            // Opened in private mode; the tables queried here must already exist, because this
            // class only reads, deletes and inserts rows and never creates a table.
            sql =  openOrCreateDatabase("BraneLixSubject", MODE_PRIVATE, null);
        }catch(Exception e){}

        try {
            // Starts the update check from the AppUpdater library; any exception from it is
            // ignored, so the menu still opens.
            AppUpdater appUpdater = new AppUpdater(this).setButtonDoNotShowAgain(null);
            appUpdater.start();
        }catch(Exception e){}

        AppSharedPreferences pt = new AppSharedPreferences(this);
        txt_testtaken_text = findViewById(R.id.txt_testtaken_text);
        final TextView tvWishHome = findViewById(R.id.tv_wish_home);
        final TextView tvName = findViewById(R.id.tv_name);
        tv_wish_period = findViewById(R.id.tv_wish_period);
        // Cleared first: if the stored expiry value below is not a number, the parse throws and
        // the label stays empty.
        tv_wish_period.setText("");

        recyclerView = findViewById(R.id.rv_menu);
        MenuAdapter menuAdapter = new MenuAdapter(this);
        recyclerView.setAdapter(menuAdapter);

        // Sets the layout manager and caching after the adapter is attached; RecyclerView lays out
        // nothing until a layout manager is set.
        populateList();

        tvresult = findViewById(R.id.tvresult);
        tvrightcount = findViewById(R.id.tvrightcount);
        tvwrongcount = findViewById(R.id.tvwrongcount);
        tvunattemptedcount = findViewById(R.id.tvunattemptedcount);
        pbwrong_answer = findViewById(R.id.pbwrong_answer);
        pbright_answer = findViewById(R.id.pbright_answer);
        txt_overallprogress = findViewById(R.id.txt_overallprogress);

        ImageView btn_progress = findViewById(R.id.btn_progress);
        // Opens the overall performance screen. This activity is finished first, and
        // overridePendingTransition(0, 0) around the switch suppresses the window animation.
        btn_progress.setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), OverallPerformance.class));
            overridePendingTransition(0, 0);
        });

        final LinearLayout student_layout = findViewById(R.id.student_layout);
        // Both the student row and its arrow run the same sibling lookup in UpdateChangeStudent.
        student_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateChangeStudent();
            }
        });

        final ImageView student_arrow = findViewById(R.id.student_arrow);
        student_arrow.setOnClickListener(view -> UpdateChangeStudent());

        try
        {
            String qry = "SELECT Name,Class_Name,Board,KeyVal,SchoolCode,Student_Id,SchoolLogoUrl,Role,Student_Ref_Id FROM Registration_Details where Student_Id=?";
            // The selected id comes from shared preferences; with no matching row the fields below
            // stay null and the labels are left as they are.
            Cursor c = sql.rawQuery(qry, new String[]{String.valueOf(pt.getSelectedStudentId())});
            if (c.moveToFirst())
            {
                // Column indexes follow the SELECT list: 0 Name, 1 Class_Name, 2 Board, 3 KeyVal,
                // 4 SchoolCode, 6 SchoolLogoUrl, 7 Role, 8 Student_Ref_Id.
                tvWishHome.setText(c.getString(0));
                tvName.setText(c.getString(1) +" | "+c.getString(2));
                class_name = c.getString(1);
                board = c.getString(2);
                KeyVal = c.getString(3);
                SchoolCode = c.getString(4);
                SchoolLogoUrl = c.getString(6);
                // Role is copied into preferences on every open, so other screens that read it get
                // the current student's value.
                pt.setRole(c.getString(7));
                Student_Ref_Id = c.getString(8);

            }c.close();
        }catch(Exception ex){}

        try {
            Toolbar mTopToolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(mTopToolbar);
            getSupportActionBar().setTitle("Main Menu".toUpperCase());
            mTopToolbar.setTitleTextColor(Color.parseColor("#ffffff"));

            // setTextAlignment and Drawable.setTint need newer API levels, so both run only on
            // Lollipop and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mTopToolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }

            // Fetches the school logo at 50 by 50 pixels, showing a tenth-size thumbnail first,
            // and sets it as the toolbar's navigation icon once ready; nothing happens when Glide
            // clears the target.
            Glide.with(this)
                    .asDrawable()
                    .override(50, 50)
                    .thumbnail(0.1f)
                    .load(SchoolLogoUrl)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mTopToolbar.setNavigationIcon(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
        }

        try
        {
            String exipyDays = pt.getExpiryDays();
            // The stored value is a day count in text form. For example, "0" shows "Today will be
            // expired", "12" shows "12 days left", and "-1" finishes this screen and opens
            // LicenseValidation.
            if (Integer.parseInt(exipyDays) == 0) {
                tv_wish_period.setText("Today will be expired");
            } else if (Integer.parseInt(exipyDays) > 0) {
                tv_wish_period.setText(exipyDays + " days left");
            } else {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                overridePendingTransition(0, 0);
            }
        }
        catch(Exception e){}

        try
        {
            // Today's date as an eight-digit yyyyMMdd string, so stored rows match it by exact
            // text comparison.
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            String currentDat = df.format(Calendar.getInstance().getTime());

            // A row for today and this student means the sync has already run today; the query
            // only checks whether such a row exists.
            String CurrentDateQry = "SELECT * FROM CurrentDate_Master where CurrentDate=? and Student_Id=?";
            Cursor Currentdate_ins = sql.rawQuery(CurrentDateQry, new String[]{currentDat, pt.getSelectedStudentId()});
            int CurrentDatecount = Currentdate_ins.getCount();
            Currentdate_ins.close();
            // On the first open of a day, or after switching student, the table is emptied so it
            // keeps a single row, today's row is written and the server sync starts.
            if(CurrentDatecount == 0){
                try{
                    sql.execSQL("delete from CurrentDate_Master");
                    // After the delete, MAX(ID) is NULL, so this resets the AUTOINCREMENT counter
                    // and the new row starts again from ID 1.
                    sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM CurrentDate_Master) WHERE name='CurrentDate_Master'");
                    sql.execSQL("insert into CurrentDate_Master(CurrentDate,Student_Id) values (?,?)",
                            new Object[]{currentDat, pt.getSelectedStudentId()});
                }catch(Exception e){}
                // Called outside the inner try, so the sync still starts if rewriting the date row
                // fails. Because the row is written before the sync result is known, onCreate does
                // not start the sync again that day for this student.
                UpdateStudentHistory(Student_Ref_Id);
            }
        }catch(Exception e){}

        // Draws the summary from local history right away; when the assessment call answers,
        // UpdateAssessmentHistory draws it again.
        populateStudentExamHistory();

    }

    /**
     * Recomputes the test count and answer totals from Final_Detailed_Result_History and puts them
     * into the labels and bars. It reads only the local table, so it can run both before and after
     * a sync.
     */
    private void populateStudentExamHistory() {
        try
        {
            // Counts distinct Assignment_Id values, so a test stored in several rows counts once.
            String qry = "SELECT distinct Assignment_Id FROM Final_Detailed_Result_History group by Assignment_Id";
            Cursor c = sql.rawQuery(qry, null);
            int count = c.getCount();
            c.close();
            txt_testtaken_text.setText("Test Taken: "+count);
        }catch(Exception e){}

        try
        {
            // Sums over every stored test. For example, two tests with 6/3/1 and 4/2/4
            // right/wrong/skipped give 10, 5 and 5, and the result label reads "10/20".
            String result_qry = "SELECT sum(NoOfCorrectQuestion),sum(NoOfWrongQuestion),sum(NoOfSkipQuestion) FROM Final_Detailed_Result_History";
            Cursor c = sql.rawQuery(result_qry, null);
            if (c.moveToFirst()) {
                correctMarks = c.getLong(0);
                wrongMarks = c.getLong(1);
                skipMarks = c.getLong(2);
                tvrightcount.setText(String.valueOf(correctMarks));
                tvwrongcount.setText(String.valueOf(wrongMarks));
                tvunattemptedcount.setText(String.valueOf(skipMarks));
                tvresult.setText(correctMarks+"/"+(correctMarks+wrongMarks+skipMarks));

                try
                {
                    float f_skip = skipMarks;
                    float f_correct = correctMarks;
                    float f_wrong = wrongMarks;
                    float totalQuestion = f_correct+f_wrong+f_skip;
                    // For example, 6 right, 3 wrong and 1 skipped give 6 / 10 × 100 = 60, shown as
                    // "60.00%".
                    float percentage_correct = ( f_correct / totalQuestion ) * 100;

                    DecimalFormat decimal = new DecimalFormat( "0.00" );

                    // With no history the division above is 0/0, which is NaN for a float, so "0%"
                    // is shown instead.
                    if(totalQuestion == 0 && correctMarks == 0)
                        txt_overallprogress.setText("0%");
                    else
                        txt_overallprogress.setText( decimal.format(percentage_correct)+"%" );

                    // Points per question on a 0 to 100 scale. With 10 questions Total is 10, so 6
                    // right and 3 wrong give mark_correct 60 and mark_wrong 30.
                    float Total = 100 / totalQuestion;
                    float mark_correct = Total *  correctMarks;
                    float mark_wrong = Total * wrongMarks;

                    // In that example the wrong bar gets 60 + 30 = 90 and the right bar 60; a zero
                    // count forces its own bar to 0, and the int casts drop any fraction.
                    if(wrongMarks == 0)
                        pbwrong_answer.setProgress(0);
                    else
                        pbwrong_answer.setProgress((int) (mark_correct+mark_wrong));

                    if(correctMarks == 0)
                        pbright_answer.setProgress(0);
                    else
                        pbright_answer.setProgress((int) (mark_correct));

                    // With nothing skipped, right plus wrong make up every question, so the wrong
                    // bar is set full; when right equals wrong, as with 5 and 5, the right bar is
                    // set to exactly 50.
                    if(skipMarks == 0)
                    {
                        if(wrongMarks < correctMarks)
                            pbwrong_answer.setProgress(100);
                        else if(wrongMarks > correctMarks)
                            pbwrong_answer.setProgress(100);
                        else if(wrongMarks == correctMarks) {
                            pbwrong_answer.setProgress(100);
                            pbright_answer.setProgress(50);
                        }
                        else
                            pbright_answer.setProgress(100);
                    }
                }
                catch (Exception ex){}
            }c.close();
        }catch(Exception e){}
    }

    /**
     * Refreshes the student row and preferences from the server by reference id, then continues
     * with UpdateAssessmentHistory, so the three calls run in order, each after the previous one
     * answers. With no connection it only applies the stored expiry days again.
     */
    private void UpdateStudentHistory(String Student_Ref_ID)
    {
        try
        {
            AppSharedPreferences pt = new AppSharedPreferences(this);
            checkConnectivity con = new checkConnectivity();
            // The request is made only when check reports a connection; otherwise the else branch
            // below runs.
            if(con.check(getApplicationContext()))
            {
                ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
                Call<List<LoginSuccessModel>> call = apiService.GetStudentDetailsByStudentRefId(Student_Ref_ID);
                // A non-cancelable dialog blocks the screen until the callback dismisses it.
                final ProgressDialog pd = new ProgressDialog(MainMenu.this,AlertDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait..");
                pd.show();
                call.enqueue(new Callback<List<LoginSuccessModel>>() {
                    @Override
                    public void onResponse(Call<List<LoginSuccessModel>> call, Response<List<LoginSuccessModel>> response) {
                        try
                        {
                            if(response.isSuccessful())
                            {
                                try
                                {
                                    // The where clause uses the Student_Ref_Id field read in
                                    // onCreate. Each returned record overwrites the same row and
                                    // the same preference values, so with several records the last
                                    // one wins.
                                    for(int i=0;i<response.body().size();i++)
                                    {
                                        sql.execSQL("update Registration_Details set Student_Id=?,Name=?,RegNo=?,Class_Id=?,Section_Id=?,Class_Name=?,Section=?,Board=?,MobileNo=?,student_email=?,SchoolCode=?,SchoolLogoUrl=?,SchoolName=?,KeyVal=? where student_ref_id=? ",
                                                new Object[]{String.valueOf(response.body().get(i).getStudent_Id()),String.valueOf(response.body().get(i).getStudent_Name()),String.valueOf(response.body().get(i).getRegNo()),String.valueOf(response.body().get(i).getClassId()),String.valueOf(response.body().get(i).getSectionId()),String.valueOf(response.body().get(i).getClassName()),String.valueOf(response.body().get(i).getSectionName()),String.valueOf(response.body().get(i).getBoard()),String.valueOf(response.body().get(i).getMobileNo()),String.valueOf(response.body().get(i).getEmail()),String.valueOf(response.body().get(i).getSchoolCode()),String.valueOf(response.body().get(i).getSchoolLogoUrl()),String.valueOf(response.body().get(i).getSchoolName()),String.valueOf(response.body().get(i).getKeyVal()),String.valueOf(Student_Ref_Id)});
                                        // Student_Id is rewritten from the server, and the
                                        // selected id in preferences follows it; later steps read
                                        // it back from preferences.
                                        pt.setSelectedStudentId(String.valueOf(response.body().get(i).getStudent_Id()));
                                        pt.setMobileNo(response.body().get(i).getMobileNo());
                                        // The server's expiry days become the stored value and
                                        // drive the same rule as onCreate: 0 means today, a
                                        // positive count shows days left, and a negative count
                                        // opens LicenseValidation.
                                        int ExipyDays = response.body().get(i).getExpiryDays();
                                        pt.setRole(response.body().get(i).getRole());
                                        pt.setFCMKey(response.body().get(i).getFCMKey());

                                        try
                                        {
                                            pt.setExpiryDays(String.valueOf(ExipyDays));
                                            if (ExipyDays == 0) {
                                                tv_wish_period.setText("Today will be expired");
                                            } else if (ExipyDays > 0) {
                                                tv_wish_period.setText(String.valueOf(ExipyDays) + " days left");
                                            } else {
                                                finish();
                                                overridePendingTransition(0, 0);
                                                startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                                                overridePendingTransition(0, 0);
                                            }
                                        }
                                        catch(Exception e){}
                                    }
                                    if (pd != null) {
                                        pd.dismiss();
                                    }
                                }
                                catch (Exception ex){}

                            }
                            if (pd != null) {
                                pd.dismiss();
                            }
                            // Runs after any response, successful or not, and uses the SchoolCode
                            // field from onCreate rather than a value returned here.
                            UpdateAssessmentHistory(SchoolCode);
                        }
                        catch (Exception ex)
                        {
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<LoginSuccessModel>> call, Throwable t) {
                        // On a network failure the chain stops here: no history refresh and no
                        // token update follow.
                        pd.dismiss();
                    }
                });
            }
            else
            {
                // The offline path repeats onCreate's expiry handling using the stored value.
                String exipyDays = pt.getExpiryDays();
                if (Integer.parseInt(exipyDays) == 0) {
                    tv_wish_period.setText("Today will be expired");
                } else if (Integer.parseInt(exipyDays) > 0) {
                    tv_wish_period.setText(exipyDays + " days left");
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                    overridePendingTransition(0, 0);
                }
            }
        }
        catch(Exception e){}
    }

    /**
     * Fetches every student registered under the stored mobile number and merges them into
     * Registration_Details. Then, if more than one student is stored, it opens
     * StudentSelectionActivity; otherwise it only shows a toast.
     */
    private void UpdateChangeStudent()
    {
        try
        {
            checkConnectivity con = new checkConnectivity();
            if(con.check(getApplicationContext()))
            {
                AppSharedPreferences pt = new AppSharedPreferences(this);
                ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
                Call<List<LoginSuccessModel>> call = apiService.GetStudentDetailsByMobileNo(pt.getMobileNo());
                final ProgressDialog pd = new ProgressDialog(MainMenu.this,AlertDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait");
                pd.show();
                call.enqueue(new Callback<List<LoginSuccessModel>>() {
                    @Override
                    public void onResponse(Call<List<LoginSuccessModel>> call, Response<List<LoginSuccessModel>> response) {
                        try
                        {
                            if(response.isSuccessful())
                            {
                                // Each record is matched first by Student_Ref_Id and then by
                                // Student_Id, and is inserted only when neither matches, so
                                // repeated calls do not add the same student twice.
                                for(int i=0;i<response.body().size();i++)
                                {
                                    String Student_Id_ins_qry1 = "SELECT * FROM Registration_Details where Student_Ref_Id=?";
                                    Cursor Student_Id_ins1 = sql.rawQuery(Student_Id_ins_qry1, new String[]{String.valueOf(response.body().get(i).getStudent_Ref_Id())});
                                    int studentIdcount1 = Student_Id_ins1.getCount();
                                    Student_Id_ins1.close();
                                    if(studentIdcount1 == 0)
                                    {
                                        String Student_Id_ins_qry = "SELECT * FROM Registration_Details where Student_Id=?";
                                        Cursor Student_Id_ins = sql.rawQuery(Student_Id_ins_qry, new String[]{String.valueOf(response.body().get(i).getStudent_Id())});
                                        int studentIdcount = Student_Id_ins.getCount();
                                        Student_Id_ins.close();
                                        if(studentIdcount == 0)
                                        {
                                            // New rows also get registration date, expiry date,
                                            // expiry days and role; the two update paths below
                                            // change none of these columns.
                                            sql.execSQL("insert into Registration_Details(Student_Id,Name,RegNo,Class_Id,Section_Id,Class_Name,Section,Board,MobileNo,student_email,SchoolCode,SchoolLogoUrl,SchoolName,KeyVal,RegistrationDate,ExpiredDate,ExpiryDays,Student_Ref_Id,Role) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                                    new Object[]{String.valueOf(response.body().get(i).getStudent_Id()),String.valueOf(response.body().get(i).getStudent_Name()),String.valueOf(response.body().get(i).getRegNo()),String.valueOf(response.body().get(i).getClassId()),String.valueOf(response.body().get(i).getSectionId()),String.valueOf(response.body().get(i).getClassName()),String.valueOf(response.body().get(i).getSectionName()),String.valueOf(response.body().get(i).getBoard()),String.valueOf(response.body().get(i).getMobileNo()),String.valueOf(response.body().get(i).getEmail()),String.valueOf(response.body().get(i).getSchoolCode()),String.valueOf(response.body().get(i).getSchoolLogoUrl()),String.valueOf(response.body().get(i).getSchoolName()),String.valueOf(response.body().get(i).getKeyVal()),String.valueOf(response.body().get(i).getRegistrationDate()),String.valueOf(response.body().get(i).getExpireDate()),String.valueOf(response.body().get(i).getExpiryDays()),String.valueOf(response.body().get(i).getStudent_Ref_Id()),String.valueOf(response.body().get(i).getRole())});
                                        }
                                        else
                                            sql.execSQL("update Registration_Details set Student_Ref_Id=?,Name=?,RegNo=?,Class_Id=?,Section_Id=?,Class_Name=?,Section=?,Board=?,MobileNo=?,student_email=?,SchoolCode=?,SchoolLogoUrl=?,SchoolName=?,KeyVal=? where student_id=? ",
                                                    new Object[]{String.valueOf(response.body().get(i).getStudent_Ref_Id()),String.valueOf(response.body().get(i).getStudent_Name()),String.valueOf(response.body().get(i).getRegNo()),String.valueOf(response.body().get(i).getClassId()),String.valueOf(response.body().get(i).getSectionId()),String.valueOf(response.body().get(i).getClassName()),String.valueOf(response.body().get(i).getSectionName()),String.valueOf(response.body().get(i).getBoard()),String.valueOf(response.body().get(i).getMobileNo()),String.valueOf(response.body().get(i).getEmail()),String.valueOf(response.body().get(i).getSchoolCode()),String.valueOf(response.body().get(i).getSchoolLogoUrl()),String.valueOf(response.body().get(i).getSchoolName()),String.valueOf(response.body().get(i).getKeyVal()),String.valueOf(response.body().get(i).getStudent_Id())});
                                    }
                                    else
                                        sql.execSQL("update Registration_Details set Student_Id=?,Name=?,RegNo=?,Class_Id=?,Section_Id=?,Class_Name=?,Section=?,Board=?,MobileNo=?,student_email=?,SchoolCode=?,SchoolLogoUrl=?,SchoolName=?,KeyVal=? where student_ref_id=? ",
                                                new Object[]{String.valueOf(response.body().get(i).getStudent_Id()),String.valueOf(response.body().get(i).getStudent_Name()),String.valueOf(response.body().get(i).getRegNo()),String.valueOf(response.body().get(i).getClassId()),String.valueOf(response.body().get(i).getSectionId()),String.valueOf(response.body().get(i).getClassName()),String.valueOf(response.body().get(i).getSectionName()),String.valueOf(response.body().get(i).getBoard()),String.valueOf(response.body().get(i).getMobileNo()),String.valueOf(response.body().get(i).getEmail()),String.valueOf(response.body().get(i).getSchoolCode()),String.valueOf(response.body().get(i).getSchoolLogoUrl()),String.valueOf(response.body().get(i).getSchoolName()),String.valueOf(response.body().get(i).getKeyVal()),String.valueOf(response.body().get(i).getStudent_Ref_Id())});
                                }if (pd != null) {
                                    pd.dismiss();
                                }
                            }
                        }
                        catch(Exception e) {
                        pd.dismiss();
                        }
                        // The count runs after any response, even a failed one, so rows already
                        // stored can still open the selection screen.
                        int count = 0;
                        try
                        {
                            String qry = "SELECT count(*) FROM Registration_Details";
                            Cursor Student_Id_ins = sql.rawQuery(qry, null);
                            if (Student_Id_ins.moveToFirst()) {
                                count = Student_Id_ins.getInt(0);
                            }
                            Student_Id_ins.close();
                        }
                        catch (Exception ex){}

                        // More than one stored student means siblings exist. For example, a count
                        // of 2 opens selection, while 1 shows "You have no sibling".
                        if(count > 1)
                        {
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(getApplicationContext(), StudentSelectionActivity.class));
                            overridePendingTransition(0, 0);
                        }
                        else
                            Toast.makeText(MainMenu.this, "You have no sibling", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Call<List<LoginSuccessModel>> call, Throwable t) {
                        // A failed request only dismisses the dialog; no toast or navigation
                        // follows.
                        pd.dismiss();
                    }
                });
            }
            else
                Toast.makeText(getApplicationContext(), "Please enable your internet", Toast.LENGTH_LONG).show();
        }
        catch(Exception e){}
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then applies the slide-right animation pair from
        // resources.
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back and home keys both open a confirmation instead of their default action.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("Do you want to close the application?");
            builder.setCancelable(false);

            builder.setPositiveButton("Yes", (dialog, id) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // finishAffinity closes every activity of this task from Jelly Bean on, while
                    // older versions only finish this one; the process is then killed and the VM
                    // exits.
                    finishAffinity();
                } else {
                    finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            });
            builder.setNegativeButton("No", (dialog, id) -> dialog.cancel());
            builder.show();
            // The dialog decides, so the key is not passed on.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);

        // Tints the icon at position 1 of the inflated menu white, so this depends on the item
        // order in R.menu.mainmenu; mutate keeps the tint off other users of the same drawable.
        Drawable drawablerefresh = menu.getItem(1).getIcon();
        if (drawablerefresh != null) {
            drawablerefresh.mutate();
            drawablerefresh.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh clears the task and starts a new MainMenu, so onCreate runs again; its daily
        // check means the server sync does not rerun if it has already run today.
        if (id == R.id.actionRefresh) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        } else {
            try {
                if (id == R.id.actionShare) {
                    // Share sends plain text through the system chooser, with a store link built
                    // from this app's package name.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    String shareMessage = "\nLet me recommend you this application BrightPath Learning App. Please Install \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                } else if (id == R.id.feedback) {
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(getApplicationContext(), FeedbackComplaints.class));
                    overridePendingTransition(0, 0);
                } else if (id == R.id.support) {
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(getApplicationContext(), CallSupport.class));
                    overridePendingTransition(0, 0);
                } else if (id == R.id.actionSync) {
                    // Sync calls UpdateStudentHistory directly, skipping the once-a-day check and
                    // leaving the date row as it is.
                    UpdateStudentHistory(Student_Ref_Id);
                }
            } catch (Exception e) {
            }
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onCreate after the adapter is set. It only configures layout and caching; the
     * items come from MenuAdapter.
     */
    public void populateList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, and
        // the cache keeps up to 20 off-screen item views bound.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Replaces the local result history with the server's for the given school and selected
     * student, then redraws the summary and sends the push token. With no connection it only
     * redraws from what is stored.
     */
    private void UpdateAssessmentHistory(String SchoolCode)
    {
        checkConnectivity con = new checkConnectivity();
        if (con.check(getApplicationContext()))
        {
            AppSharedPreferences pt = new AppSharedPreferences(getApplicationContext());
            ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
            // The selected id in preferences must be numeric text; otherwise Integer.parseInt
            // throws before any request is made.
            Call<List<FinalDetailedAssessmentHistoryModel>> call = apiService.GetAllAssessmentHistory(SchoolCode,Integer.parseInt(pt.getSelectedStudentId()));
            final ProgressDialog pd = new ProgressDialog(MainMenu.this,AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call.enqueue(new Callback<List<FinalDetailedAssessmentHistoryModel>>() {
                @Override
                public void onResponse(Call<List<FinalDetailedAssessmentHistoryModel>> call, Response<List<FinalDetailedAssessmentHistoryModel>> response) {
                    try
                    {
                        if (response.isSuccessful()) {
                            // The table holds only the selected student's history, so any
                            // successful answer replaces it, even an empty one.
                            if (response.body() != null)
                            {
                                try
                                {
                                    // The delete and counter reset come before the inserts, so
                                    // after a successful answer the table holds only the returned
                                    // records.
                                    sql.execSQL("delete from Final_Detailed_Result_History");
                                    sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Final_Detailed_Result_History) WHERE name='Final_Detailed_Result_History'");
                                }
                                catch(Exception e){}

                                for (int a = 0; a < response.body().size(); a++)
                                {
                                    // NoOfQuestion is written as the literal '0' and not taken
                                    // from the server; the exam name goes through
                                    // TextUtils.htmlEncode, so characters such as & and < are
                                    // stored as entities.
                                    sql.execSQL("insert into Final_Detailed_Result_History(Assignment_Id,Assignment_Name,NoOfQuestion,NoOfCorrectQuestion,NoOfWrongQuestion,NoOfSkipQuestion,Assignment_Date,Subject_Id,Category_Id,Sub_Category_Id,TypeOfAssessment,ExamStartTime,TimeTaken,SubjectName,CategoryName,SubCategoryName) values (?,?,'0',?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                            new Object[]{String.valueOf(response.body().get(a).getAssessmentId()),TextUtils.htmlEncode(response.body().get(a).getExamName()),
                                            String.valueOf(response.body().get(a).getNoOfRightQuestions()),
                                            String.valueOf(response.body().get(a).getNoOfWrongQuestions()),
                                            String.valueOf(response.body().get(a).getNoOfSkipQuestions()),
                                            String.valueOf(response.body().get(a).getExamDate()),
                                            String.valueOf(response.body().get(a).getSubject_Id()),
                                            String.valueOf(response.body().get(a).getCategory_Id()),
                                            String.valueOf(response.body().get(a).getSubCategory_Id()),
                                            String.valueOf(response.body().get(a).getTypeOfAssessment()),
                                            String.valueOf(response.body().get(a).getExamStartTime()),
                                            String.valueOf(response.body().get(a).getTimeTaken()),
                                            String.valueOf(response.body().get(a).getSubjectName()),
                                            String.valueOf(response.body().get(a).getCategoryName()),
                                            String.valueOf(response.body().get(a).getSubCategoryName())});
                                }
                            }
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                        // Runs after any response, so the summary and the token update happen even
                        // when the server answered with an error, using whatever the table still
                        // holds.
                        populateStudentExamHistory();
                        // pt comes from the enclosing method, and the id it returns may just have
                        // been rewritten by UpdateStudentHistory.
                        UpdateFCMKey(pt.getSelectedStudentId());
                    }
                    catch (Exception ex)
                    {
                        pd.dismiss();
                    }
                    if (pd != null) {
                        pd.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<List<FinalDetailedAssessmentHistoryModel>> call, Throwable t) {
                    // On failure only the dialog is dismissed; the summary keeps what was drawn
                    // earlier.
                    pd.dismiss();
                }
            });
        } else {
            // With no connection the summary is redrawn from the local table only.
            populateStudentExamHistory();
        }
    }
    /**
     * Sends this device's push token to the server, together with the student's KeyVal and
     * SchoolCode from Registration_Details.
     */
    protected void UpdateFCMKey(String Student_Id)
    {
        // These locals hide the fields of the same name; with no matching row both stay empty
        // strings and are sent as they are.
        String KeyVal = "";
        String SchoolCode = "";
        try
        {
            String keyValQry = "SELECT KeyVal,SchoolCode FROM Registration_Details where Student_Id=?";
            Cursor keyval = sql.rawQuery(keyValQry, new String[]{String.valueOf(Student_Id)});
            if (keyval.moveToFirst())
            {
                KeyVal = keyval.getString(0);
                SchoolCode = keyval.getString(1);
            }keyval.close();
        }catch(Exception ex){}

        try
        {
            // The token can be null if it has not been generated yet; it is passed on unchanged.
            String fcmKey = FirebaseInstanceId.getInstance().getToken();
            ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
            Call<ResponseBody> call = apiService.UpdateFCMKey(SchoolCode,Student_Id,KeyVal,fcmKey);
            final ProgressDialog pd = new ProgressDialog(MainMenu.this,AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The response body is not read; the callback only closes the dialog.
                    pd.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                }
            });
            pd.dismiss();
        }
        catch(Exception e){}
    }
}
