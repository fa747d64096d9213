/*
 * Shows the pending assessments for the student selected in shared preferences. onCreate reads
 * that student's school, key, class, section, board and class name from the local
 * Registration_Details table, then, when online, sends them to the assessment API. The callback
 * replaces the local Assessment_Master table with the received rows and rebuilds the list from
 * that table, not from the response directly. A status of "2" on a received item sends the user to
 * LicenseValidation instead. A failure, no connection and an empty result each show a
 * non-cancellable dialog whose only button leaves for another screen.
 */
package com.branelix.subjectassessment.activity.teachersassessment;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.CallSupport;
import com.branelix.subjectassessment.activity.LicenseValidation;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.adapter.ListOfAssessmentAdapter;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.ListOfAssessmentModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListOfTeachersAssessment extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter madapter;
    /**
     * Rows read back from Assessment_Master in the response callback; the adapter is built on this
     * same list, which is filled before the adapter is attached.
     */
    ArrayList<ListOfAssessmentModel> dataModels = new ArrayList<>();
    /**
     * Registration values passed to the API call; only Student_Id starts as an empty string, so
     * the others stay null if no registration row matches the selected student.
     */
    String SchoolCode, KeyVal, Class_Id, Section_Id, Student_Id = "";
    /**
     * Local database used both for the registration lookup here and, later in the network
     * callback, for rewriting Assessment_Master.
     */
    SQLiteDatabase sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_teachers_assessment);
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {

        }
        try {
            // If opening fails, sql stays null and the lookups below throw inside their own try
            // blocks, leaving the registration fields unset.
            sql = this.openOrCreateDatabase("BraneLixSubject", MODE_PRIVATE, null);
        } catch (Exception ex) {

        }
        try {
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("List Of Assessment".toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }
            // Up navigation closes this screen and opens MainMenu, with the transition animation
            // turned off both times.
            toolbar.setNavigationOnClickListener(v -> {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                overridePendingTransition(0, 0);
            });
        } catch (Exception ex) {

        }

        recyclerView = findViewById(R.id.rv_assessment);
        TextView tv_name = findViewById(R.id.tv_name);
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(this);
        String Board = "", className = "";
        try {
            // Looks up the registration row by the student id kept in AppSharedPreferences; only
            // the first matching row is read.
            String queryCode = "SELECT SchoolCode,KeyVal,Class_Id,Section_Id,Student_Id,Board,Class_Name FROM Registration_Details where Student_Id=?";
            Cursor c = sql.rawQuery(queryCode, new String[]{String.valueOf(appSharedPreferences.getSelectedStudentId())});
            if (c.moveToFirst()) {
                SchoolCode = c.getString(0);
                KeyVal = c.getString(1);
                // Class, section and student ids are read as integers and kept as strings, the
                // form in which they are passed to the API call.
                Class_Id = String.valueOf(c.getInt(2));
                Section_Id = String.valueOf(c.getInt(3));
                Student_Id = String.valueOf(c.getInt(4));
                Board = c.getString(5);
                className = c.getString(6);
            }
            c.close();
        } catch (Exception ex) {

        }
        // Shows the header as "Class|Board"; if no row matched, both parts are empty and only the
        // bar appears.
        tv_name.setText(className + "|" + Board);
        try {
            checkConnectivity cc = new checkConnectivity();
            boolean isconnected = cc.check(getApplicationContext());
            if (isconnected) {
                ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
                Call<List<ListOfAssessmentModel>> call = apiInterface.Get_Assignment_Details_For_Subject_Package(SchoolCode, Class_Id, KeyVal, Section_Id,Student_Id);
                // The dialog cannot be cancelled, so the screen stays blocked until onResponse or
                // onFailure dismisses it.
                ProgressDialog pd = new ProgressDialog(ListOfTeachersAssessment.this, ProgressDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();
                call.enqueue(new Callback<List<ListOfAssessmentModel>>() {
                    @Override
                    public void onResponse(Call<List<ListOfAssessmentModel>> call, Response<List<ListOfAssessmentModel>> response) {
                        try {
                            // An unsuccessful response skips the refresh, so the list below shows
                            // whatever Assessment_Master already held from an earlier load.
                            if (response.isSuccessful()) {
                                for (int i = 0; i < response.body().size(); i++) {
                                    // A status of "2" stops processing: this screen closes,
                                    // LicenseValidation opens, and setting i to the size ends the
                                    // loop; items before it have already been written.
                                    if (response.body().get(i).getStatus().equals("2")) {
                                        finish();
                                        overridePendingTransition(0, 0);
                                        startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                                        overridePendingTransition(0, 0);
                                        i = response.body().size();
                                    } else {
                                        // clear the stored list once, before the first received assessment
                                        if (i == 0) {
                                            // Runs only when the first item is not status "2", so
                                            // an empty body or a status "2" first item leaves the
                                            // old rows in place.
                                            try {
                                                sql.execSQL("delete from Assessment_Master");
                                                // Sets the table's autoincrement record to MAX(ID)
                                                // of the table that was just emptied.
                                                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Assessment_Master) WHERE name='Assessment_Master'");
                                            } catch (Exception ex) {

                                            }
                                        }
                                        try {

                                            // Every value is stored as text through
                                            // String.valueOf; a failed insert is skipped and the
                                            // loop continues with the next item.
                                            String insertQuery = "insert into Assessment_Master(Assignment_Id,Assignment_Name,AssignmentCreateDate,Assignment_Marks,Total_Of_Questions,Subject_Id,Subject_Name,AssignmentDueDate,Duration,Flag) values (?,?,?,?,?,?,?,?,?,?)";
                                            // Flag is always written as "0", which is the value
                                            // the list query below selects on.
                                            sql.execSQL(insertQuery, new Object[]{
                                                    String.valueOf(response.body().get(i).getAssessmentId()),
                                                    String.valueOf(response.body().get(i).getAssessmentName()),
                                                    String.valueOf(response.body().get(i).getAssessmentCreateDate()),
                                                    String.valueOf(response.body().get(i).getTotalMarks()),
                                                    String.valueOf(response.body().get(i).getTotalQuestions()),
                                                    String.valueOf(response.body().get(i).getSubjectId()),
                                                    String.valueOf(response.body().get(i).getSubjectName()),
                                                    String.valueOf(response.body().get(i).getAssessmentDueDate()),
                                                    String.valueOf(response.body().get(i).getDuration()),
                                                    "0"});
                                        } catch (Exception ex) {

                                        }
                                    }
                                }
                            }
                            // Builds the list from the table, not from the response: only rows
                            // with flag 0 and an Assignment_Id other than '0' are shown.
                            Cursor cListValue = sql.rawQuery("SELECT Assignment_Id,Assignment_Name,AssignmentCreateDate,Assignment_Marks,Total_Of_Questions,Subject_Name,AssignmentDueDate,Duration FROM Assessment_Master where flag=0 and Assignment_Id<>'0'", null);
                            if (cListValue.moveToFirst()) {
                                do {
                                    // The shown time is the question count times this column, so
                                    // 10 questions with Duration 3 gives "30 mins".
                                    int Duration = cListValue.getInt(7);
                                    int TotalOfQuestions = cListValue.getInt(4);
                                    ListOfAssessmentModel listOfAssessmentModel = new ListOfAssessmentModel();
                                    listOfAssessmentModel.setAssessmentId(String.valueOf(cListValue.getInt(0)));
                                    listOfAssessmentModel.setAssessmentName(cListValue.getString(1));
                                    listOfAssessmentModel.setAssessmentCreateDate(cListValue.getString(2));
                                    listOfAssessmentModel.setTotalMarks(String.valueOf(cListValue.getInt(3)));
                                    listOfAssessmentModel.setTotalQuestions(String.valueOf(cListValue.getInt(4)));
                                    listOfAssessmentModel.setSubjectName(cListValue.getString(5));
                                    listOfAssessmentModel.setAssessmentDueDate(cListValue.getString(6));
                                    listOfAssessmentModel.setDuration(TotalOfQuestions * Duration + " mins");
                                    dataModels.add(listOfAssessmentModel);
                                } while (cListValue.moveToNext());
                            }
                            cListValue.close();
                            // The adapter is created after dataModels is filled; populateList then
                            // attaches the layout manager it needs to draw rows.
                            madapter = new ListOfAssessmentAdapter(ListOfTeachersAssessment.this, dataModels);
                            recyclerView.setAdapter(madapter);
                            populateList();
                            madapter.notifyDataSetChanged();
                            pd.dismiss();
                            // Zero rows, whether from an empty response or no pending assessment,
                            // ends at a dialog whose Close button leads to MainMenu.
                            if (dataModels.size() == 0) {
                                AlertDialog dialog2 = new AlertDialog.Builder(ListOfTeachersAssessment.this).create();
                                dialog2.setTitle("Warning");
                                dialog2.setMessage("You have no pending assessment!!");
                                dialog2.setIcon(android.R.drawable.ic_dialog_alert);
                                dialog2.setCancelable(false);
                                dialog2.setButton("Close", (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), MainMenu.class));
                                    overridePendingTransition(0, 0);
                                });
                                dialog2.show();
                            }
                        } catch (Exception e) {
                            // Any exception while handling the response, including a null body, is
                            // routed to the same dialog as a network failure.
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ListOfAssessmentModel>> call, Throwable t) {
                        // Dismisses the progress dialog and offers only a route to CallSupport.
                        pd.dismiss();
                        AlertDialog dialog2 = new AlertDialog.Builder(ListOfTeachersAssessment.this).create();
                        dialog2.setTitle("WARNING");
                        dialog2.setMessage("Please try again!!");
                        dialog2.setIcon(android.R.drawable.ic_dialog_alert);
                        dialog2.setCancelable(false);
                        dialog2.setButton("Close", (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(getApplicationContext(), CallSupport.class));
                            overridePendingTransition(0, 0);
                        });
                        dialog2.show();
                    }
                });
            } else {
                // Without a connection no request is made; the dialog's only button returns to
                // MainMenu.
                AlertDialog dialog = new AlertDialog.Builder(ListOfTeachersAssessment.this).create();
                dialog.setTitle("WARNING");
                dialog.setMessage("Please enable your internet connection!!");
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setCancelable(false);
                dialog.setButton("Close", (dialog12, which) -> {
                    dialog12.dismiss();
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(getApplicationContext(), MainMenu.class));
                    overridePendingTransition(0, 0);
                });
                dialog.show();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling closes the screen, then slides it out to the right.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home closes this screen and opens MainMenu before the key is passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        // Tints the second item of commonmenu white, so the menu needs at least two items; mutate
        // keeps the tint from reaching other users of the same drawable.
        Drawable icon = menu.getItem(1).getIcon();
        if (icon != null) {
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        int id = menu.getItemId();
        // Refresh and home both close this screen and open MainMenu.
        if (id == R.id.refresh) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(menu);
    }

    /**
     * Called from the response callback after the adapter is set; gives the list a vertical linear
     * layout, a fixed size and a 20-view cache.
     */
    public void populateList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
}
