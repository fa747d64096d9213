/*
 * Lists the students stored in the local SQLite table Registration_Details and, once one is picked
 * (or the only one is picked automatically), runs a chain of three network steps before opening
 * MainMenu. UpdateStudentHistory resets the date row, refreshes the student's registration row and
 * preferences from the server, and then calls UpdateAssessmentHistory. That step replaces
 * Final_Detailed_Result_History and calls UpdateFCMKey, which sends the messaging token, clears
 * five content tables and starts MainMenu. Each step starts the next from its onResponse callback,
 * whatever the HTTP status, so a transport failure or lost connectivity stops the chain and leaves
 * the list on screen. All steps share the open database handle and the selected student id held in
 * AppSharedPreferences.
 */
package com.branelix.subjectassessment.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.FinalDetailedAssessmentHistoryModel;
import com.branelix.subjectassessment.model.LoginSuccessModel;
import com.branelix.subjectassessment.model.StudentModal;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen where a student is chosen; all persistence goes through the single database handle opened
 * in onCreate.
 */
public class StudentSelectionActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so rows added here in onCreate are the rows it
     * shows.
     */
    private final ArrayList<StudentModal> dataModels = new ArrayList<>();
    /**
     * Set once in onCreate, after the list has been filled.
     */
    private RecyclerView.Adapter madapter;
    /**
     * Holds the selected student id that the refresh chain reads at each step.
     */
    AppSharedPreferences appSharedPreferences;
    /**
     * Stays null if opening fails; the later queries then throw inside their try blocks and are
     * ignored.
     */
    SQLiteDatabase sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_selection);
        // Any exception here ends the block early, so the remaining window calls are skipped, but
        // the screen still loads.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getActionBar().hide();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
        }
        recyclerView = findViewById(R.id.rv_login);

        appSharedPreferences = new AppSharedPreferences(this);

        try {
            // Opens the database by name; nothing in this class creates the tables it reads, so
            // they must already exist.
            sql = openOrCreateDatabase("BraneLixSubject", SQLiteDatabase.OPEN_READWRITE, null);
        } catch (Exception ex) {
        }
        // Stays 0 if the query throws, so the automatic refresh below is skipped and only the list
        // is built.
        int student_cnt = 0;
        try {
            // The row count decides between the automatic refresh and manual selection.
            Cursor rs = sql.rawQuery("SELECT Student_Id FROM Registration_Details", null);
            student_cnt = rs.getCount();
            try {
                if (rs.moveToFirst()) {
                    // Preselects the first row's id; with several students it is replaced when a
                    // card is tapped, and with no rows the stored value is left unchanged.
                    appSharedPreferences.setSelectedStudentId(String.valueOf(rs.getInt(0)));
                }
                rs.close();

            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
        // A single registered student goes straight to the refresh chain. The list is shown in
        // every case, so when that refresh cannot run or fails the card can be picked again; zero
        // students leave it empty.
        if (student_cnt == 1) {
            // Starts asynchronously; the list below is still built and shown while the request
            // runs.
            UpdateStudentHistory(appSharedPreferences.getSelectedStudentId());
        }
        try {
            dataModels.clear();
            // Column order matches the StudentModal constructor arguments; Student_Id is read as
            // an int and turned back into decimal text for the tag.
            Cursor rs = sql.rawQuery("SELECT Student_Id,Name,RegNo,Class_Name,Section,MobileNo,SchoolCode,Board,SchoolName FROM Registration_Details", null);
            if (rs.moveToFirst()) {

                do {
                    dataModels.add(new StudentModal(String.valueOf(rs.getInt(0)), rs.getString(1),
                            rs.getString(2), rs.getString(3), rs.getString(4),
                            rs.getString(5), rs.getString(6), rs.getString(7),
                            rs.getString(8)));

                } while (rs.moveToNext());
            }

            rs.close();
            // The adapter is attached before populateList sets the layout manager; rows are laid
            // out only once both are present.
            madapter = new StudentAdapter(this, dataModels);
            recyclerView.setAdapter(madapter);

            populateList();
            madapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right after the default back handling.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for BACK and HOME skips the superclass handling for those two keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties five content tables; each has its own try so a missing table does not stop the rest.
     */
    private void clearTables() {

        try {
            sql.execSQL("delete from Subject_Master");
            // After the delete the subquery finds no rows, so MAX(ID) is NULL and the
            // AUTOINCREMENT counter for the table is set to NULL.
            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Subject_Master) WHERE name='Subject_Master'");
        } catch (Exception ex) {
        }

        try {
            sql.execSQL("delete from Self_Test_Question_Master");
            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Self_Test_Question_Master) WHERE name='Self_Test_Question_Master'");
        } catch (Exception ex) {
        }

        try {
            sql.execSQL("delete from Self_Test_Result_History");
            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Self_Test_Result_History) WHERE name='Self_Test_Result_History'");
        } catch (Exception ex) {
        }

        try {
            sql.execSQL("delete from Practice_Question_Master");
            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Practice_Question_Master) WHERE name='Practice_Question_Master'");
        } catch (Exception ex) {
        }

        try {
            sql.execSQL("delete from Assessment_Master");
            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Assessment_Master) WHERE name='Assessment_Master'");
        } catch (Exception ex) {
        }
    }

    /**
     * Only configures the RecyclerView; the rows themselves come from dataModels through the
     * adapter.
     */
    public void populateList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that data changes do not change its own size, so it can skip a full
        // layout pass.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * First step of the chain. Callers set the preference to Student_Id beforehand, so the date
     * row (keyed by the preference) and the registration lookup (keyed by the argument) refer to
     * the same student.
     */
    private void UpdateStudentHistory(final String Student_Id) {
        try {
            try {
                // Today's date as an eight-digit year-month-day string, the key of
                // CurrentDate_Master.
                String CurrentDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                String SelectQuery = "SELECT * FROM CurrentDate_Master where CurrentDate=? and Student_Id=CAST(? AS INTEGER)";
                Cursor cursor_date = sql.rawQuery(SelectQuery, new String[]{CurrentDate, appSharedPreferences.getSelectedStudentId()});
                int i_date_cnt = cursor_date.getCount();
                cursor_date.close();
                // When no row matches today and this student, the table is wiped and refilled with
                // just that one row; a matching row leaves it untouched.
                if (i_date_cnt == 0) {
                    sql.execSQL("delete from CurrentDate_Master");
                    sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM CurrentDate_Master) WHERE name='CurrentDate_Master'");
                    sql.execSQL("insert into CurrentDate_Master(CurrentDate,Student_Id) values (?,CAST(? AS INTEGER))",
                            new Object[]{CurrentDate, appSharedPreferences.getSelectedStudentId()});
                }
            } catch (Exception ex) {
            }

            // Defaults used when the student row is missing or the query throws; the request then
            // goes out with ref id "0".
            String Ref_Student_Id = "0";
            String SchoolCode = "";
            try {
                String SQL = "SELECT Student_Ref_Id,SchoolCode FROM Registration_Details where Student_Id=?";
                Cursor rs = sql.rawQuery(SQL, new String[]{Student_Id});
                if (rs.moveToFirst()) {
                    Ref_Student_Id = rs.getString(0);
                    SchoolCode = rs.getString(1);
                }
                rs.close();
            } catch (Exception ex) {
            }

            final String Student_Ref_Id = Ref_Student_Id;
            final String finalSchoolCode = SchoolCode;

            final AppSharedPreferences sharedPreferences = new AppSharedPreferences(this);

            checkConnectivity con = new checkConnectivity();
            boolean isConnected = con.check(getApplicationContext());
            // Offline, no request is made and no dialog is shown, so the user stays on the list
            // and can tap again.
            if (isConnected) {

                Call<List<LoginSuccessModel>> call = ApiClient.getClient(this)
                        .create(ApiInterface.class)
                        .GetStudentDetailsByStudentRefId(Student_Ref_Id);

                // A non-cancelable dialog blocks taps on the list until a callback dismisses it.
                final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait..");
                pd.show();

                call.enqueue(new Callback<List<LoginSuccessModel>>() {

                    @Override
                    public void onResponse(Call<List<LoginSuccessModel>> call, Response<List<LoginSuccessModel>> response) {
                        try {
                            if (response.isSuccessful()) {
                                try {
                                    // Each returned record updates the local row matched by the
                                    // stored ref id. A null body throws here, the inner catch
                                    // swallows it and the chain still continues at the dismiss
                                    // below.
                                    for (int i = 0; i < response.body().size(); i++) {
                                        // values are bound so that quotes in server data cannot break the statement
                                        sql.execSQL("update Registration_Details set Student_Id=?,"
                                                + "Name=?,"
                                                + "RegNo=?,"
                                                + "Class_Id=?,"
                                                + "Section_Id=?,"
                                                + "Class_Name=?,"
                                                + "Section=?,"
                                                + "Board=?,"
                                                + "MobileNo=?,"
                                                + "student_email=?,"
                                                + "SchoolCode=?,"
                                                + "SchoolLogoUrl=?,"
                                                + "SchoolName=?,"
                                                + "KeyVal=? where student_ref_id=? ",
                                                new Object[]{
                                                        String.valueOf(response.body().get(i).getStudent_Id()),
                                                        String.valueOf(response.body().get(i).getStudent_Name()),
                                                        String.valueOf(response.body().get(i).getRegNo()),
                                                        String.valueOf(response.body().get(i).getClassId()),
                                                        String.valueOf(response.body().get(i).getSectionId()),
                                                        String.valueOf(response.body().get(i).getClassName()),
                                                        String.valueOf(response.body().get(i).getSectionName()),
                                                        String.valueOf(response.body().get(i).getBoard()),
                                                        String.valueOf(response.body().get(i).getMobileNo()),
                                                        String.valueOf(response.body().get(i).getEmail()),
                                                        String.valueOf(response.body().get(i).getSchoolCode()),
                                                        String.valueOf(response.body().get(i).getSchoolLogoUrl()),
                                                        String.valueOf(response.body().get(i).getSchoolName()),
                                                        String.valueOf(response.body().get(i).getKeyVal()),
                                                        String.valueOf(Student_Ref_Id)});

                                        // The server's Student_Id replaces the preference, and the
                                        // next two steps read it; with several records the last
                                        // one wins.
                                        sharedPreferences.setSelectedStudentId(String.valueOf(response.body().get(i).getStudent_Id()));
                                        sharedPreferences.setMobileNo(response.body().get(i).getMobileNo());
                                        int expiryDays = response.body().get(i).getExpiryDays();
                                        sharedPreferences.setRole(response.body().get(i).getRole());
                                        sharedPreferences.setFCMKey(response.body().get(i).getFCMKey());
                                        // The int expiry day count is stored as text, e.g. 30
                                        // becomes "30".
                                        sharedPreferences.setExpiryDays(String.valueOf(expiryDays));
                                    }
                                    pd.dismiss();
                                } catch (Exception ex) {
                                }
                            }
                            // Covers the unsuccessful status and the inner catch; dismissing a
                            // dialog that is already dismissed has no effect.
                            pd.dismiss();

                            // Runs even for a non-2xx reply, and passes the school code read
                            // before the request, not the one just written from the server.
                            UpdateAssessmentHistory(finalSchoolCode);

                        } catch (Exception ex) {
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<LoginSuccessModel>> call, Throwable t) {
                        // A transport failure ends the chain here, leaving the list for another
                        // tap.
                        pd.dismiss();
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Second step. The selected id must parse as an integer; otherwise parseInt throws before any
     * request, and when called from UpdateStudentHistory that lands in its catch and the chain
     * stops.
     */
    private void UpdateAssessmentHistory(final String Student_School_Code) {

        checkConnectivity con = new checkConnectivity();
        boolean isConnected = con.check(getApplicationContext());
        if (isConnected) {
            // The callback reads the selected id again through this instance to start the last
            // step.
            final AppSharedPreferences sharedPreferences = new AppSharedPreferences(getApplicationContext());
            //inserting test detailed result of user in their respective tables starts here

            Call<List<FinalDetailedAssessmentHistoryModel>> call = ApiClient.getClient(this)
                    .create(ApiInterface.class)
                    .GetAllAssessmentHistory(Student_School_Code, Integer.parseInt(sharedPreferences.getSelectedStudentId()));

            final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();

            call.enqueue(new Callback<List<FinalDetailedAssessmentHistoryModel>>() {
                @Override
                public void onResponse(Call<List<FinalDetailedAssessmentHistoryModel>> call, Response<List<FinalDetailedAssessmentHistoryModel>> response) {
                    try {

                        if (response.isSuccessful()) {
                            // The table holds only the selected student's history, so any
                            // successful answer replaces it, even an empty one.
                            if (response.body() != null) {

                                try {
                                    // Clears old rows first, so the table ends up holding only
                                    // what this reply returns.
                                    sql.execSQL("delete from Final_Detailed_Result_History");
                                    sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Final_Detailed_Result_History) WHERE name='Final_Detailed_Result_History'");
                                } catch (Exception ex) {
                                }

                                // Size is read once; an exception partway through keeps the rows
                                // inserted so far and skips UpdateFCMKey through the outer catch.
                                for (int i = 0, size = response.body().size(); i < size; i++) {

                                    // values are bound so that quotes in server data cannot break the statement
                                    sql.execSQL("insert into Final_Detailed_Result_History(Assignment_Id,"
                                            + "Assignment_Name,"
                                            + "NoOfQuestion,"
                                            + "NoOfCorrectQuestion,"
                                            + "NoOfWrongQuestion,"
                                            + "NoOfSkipQuestion,"
                                            + "Assignment_Date,"
                                            + "Subject_Id,"
                                            + "Category_Id,"
                                            + "Sub_Category_Id,"
                                            + "TypeOfAssessment,"
                                            + "ExamStartTime,"
                                            + "TimeTaken,"
                                            + "SubjectName,"
                                            + "CategoryName,"
                                            + "SubCategoryName)"
                                            + " values "
                                            + "(?,?,'0',?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                            new Object[]{
                                                    String.valueOf(response.body().get(i).getAssessmentId()),
                                                    TextUtils.htmlEncode(response.body().get(i).getExamName()),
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
                                                    String.valueOf(response.body().get(i).getSubCategoryName())});
                                }
                            }
                        }
                        pd.dismiss();
                        // Reached for any status, including an unsuccessful one, as long as no
                        // exception was thrown.
                        UpdateFCMKey(sharedPreferences.getSelectedStudentId());
                    } catch (Exception ex) {
                        pd.dismiss();
                    }
                    // Dismisses again after either path; a repeated dismiss has no effect.
                    pd.dismiss();
                }

                @Override
                public void onFailure(Call<List<FinalDetailedAssessmentHistoryModel>> call, Throwable t) {
                    // A transport failure ends the chain without opening MainMenu.
                    pd.dismiss();
                }
            });

            //inserting test detailed result of user in their respective tables ends here
        }
    }

    /**
     * Last step. KeyVal and SchoolCode come from the registration row as written by the first
     * step, so they carry the server's values when that update succeeded.
     */
    protected void UpdateFCMKey(String Student_Id) {

        String SchoolCode = "";
        String KeyVal = "";
        try {
            String sql1 = "SELECT KeyVal,SchoolCode FROM Registration_Details where Student_Id=?";
            // With no matching row or a failed query, empty strings are sent to the server.
            Cursor rs = sql.rawQuery(sql1, new String[]{Student_Id});

            try {
                if (rs.moveToFirst()) {
                    KeyVal = rs.getString(0);
                    SchoolCode = rs.getString(1);
                }
                rs.close();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }

        try {
            String FCMKey = FirebaseInstanceId.getInstance().getToken();

            // The request is not awaited: its callbacks only dismiss the dialog, and navigation
            // below happens straight away.
            Call<ResponseBody> call = ApiClient.getClient(this)
                    .create(ApiInterface.class)
                    .UpdateFCMKey(SchoolCode, Student_Id, KeyVal, FCMKey);

            final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                }
            });
            // Dismissed right after being shown, so the dialog is barely visible.
            pd.dismiss();
        } catch (Exception ex) {
        }


        // Runs even when building the request threw, so reaching this method always clears the
        // tables and leaves for MainMenu.
        clearTables();
        finish();
        // The zero transitions around finish and startActivity switch screens with no animation.
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        overridePendingTransition(0, 0);
    }


    /**
     * Binds each StudentModal to a card and starts the refresh chain for the tapped student.
     */
    private class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {

        /**
         * Same list instance as dataModels in the activity, so changes to that list show up here
         * after a notify call.
         */
        private ArrayList<StudentModal> selectOptions;
        private Activity mContext;

        AlertDialog.Builder alertDialog2;

        public StudentAdapter(Activity mContext, ArrayList<StudentModal> selectOptions) {
            this.mContext = mContext;
            this.selectOptions = selectOptions;

            alertDialog2 = new AlertDialog.Builder(mContext);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_student, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int i) {

            holder.tv_student_name.setText(selectOptions.get(i).getStudent_name());
            holder.tv_mobile_no.setText(selectOptions.get(i).getMobileno());
            holder.txtSchoolName.setText(selectOptions.get(i).getSchoolname());
            holder.tv_reg_no.setText(selectOptions.get(i).getRegno());
            holder.txtClick.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Class, section and board are joined with bars, e.g. "8|A|State".
            holder.tv_class_name.setText(selectOptions.get(i).getClass_name() + "|" + selectOptions.get(i).getSection() + "|" +
                    selectOptions.get(i).getBoard());

            // The student id is kept as the view tag, so a click reads the id from the tapped view
            // rather than from a captured position.
            holder.student_card.setTag(selectOptions.get(i).getStudent_id());
            holder.txtClick.setTag(selectOptions.get(i).getStudent_id());

            // The preference is set before the call because UpdateStudentHistory keys the date row
            // on the preference, not on its argument.
            holder.student_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appSharedPreferences.setSelectedStudentId(view.getTag().toString());
                    UpdateStudentHistory(view.getTag().toString());
                }
            });

            // The underlined link behaves exactly like tapping the whole card.
            holder.txtClick.setOnClickListener(view -> {
                appSharedPreferences.setSelectedStudentId(view.getTag().toString());
                UpdateStudentHistory(view.getTag().toString());
            });
        }

        @Override
        public int getItemCount() {
            // One card per registered student; with none, the list stays empty.
            return selectOptions.size();
        }

        /**
         * Caches the card's views, looked up once per inflated list_item_student layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_student_name, tv_mobile_no, tv_reg_no, tv_class_name, txtClick, txtSchoolName;
            CircularImageView profile;
            LinearLayout student_card;

            public ViewHolder(View view) {
                super(view);
                tv_student_name = view.findViewById(R.id.txtStudentName);
                tv_mobile_no = view.findViewById(R.id.txtMobileNo);
                tv_reg_no = view.findViewById(R.id.txtRegNo);
                tv_class_name = view.findViewById(R.id.txtClass);
                txtClick = view.findViewById(R.id.txtClick);
                txtSchoolName = view.findViewById(R.id.txtSchoolName);
                profile = view.findViewById(R.id.profilePic);
                student_card = view.findViewById(R.id.rel_student);
            }
        }
    }
}
