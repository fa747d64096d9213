/*
 * Lets a student send a feedback or complaint to the server. onCreate opens the local
 * "BraneLixSubject" database and reads the selected student's registration details into fields.
 * The Refresh menu item calls LoadData, which fetches the school's reasons, stores them in the
 * ReasonsForComplaints table and fills the spinner through MyAdapter. The Send menu item checks
 * the chosen reason and the comment, then posts them together with those details. The school code
 * read in onCreate is what LoadData asks for, and the reasons must be loaded before Send can pass
 * its checks.
 */
package com.branelix.subjectassessment.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.FeedbackReasonModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.InputFilterUtils;
import com.branelix.subjectassessment.util.checkConnectivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackComplaints extends AppCompatActivity {

    /**
     * Backing list for the spinner. LoadData refills it with the "Select Reason" placeholder at
     * index 0, followed by the server's reasons. MyAdapter keeps a reference to this same list
     * rather than a copy, so clearing it also empties the adapter that is currently set.
     */
    List<FeedbackReasonModel> list = new ArrayList<FeedbackReasonModel>();

    Spinner spinner;
    EditText txtComments;
    int student_id;
    /**
     * Filled once in onCreate from the selected student's Registration_Details row and sent
     * unchanged with every submission. They stay null, and student_id stays 0, if no row matches
     * or the query throws.
     */
    String schoolcode, student_name, classdetails, mobileno, regno, email;

    /**
     * Handle to the local database, used in onCreate to read the student and in LoadData to
     * rewrite the stored reasons.
     */
    SQLiteDatabase sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_complaints);
        try {
            // A failure here is swallowed and leaves sql null. The student query below then throws
            // inside its own try, and the student fields stay unset.
            sql = openOrCreateDatabase("BraneLixSubject", MODE_PRIVATE, null);

        } catch (Exception e) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Feedback & Complaints".toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = toolbar.getOverflowIcon();
                // The overflow icon is tinted only from Lollipop on, where Drawable.setTint is
                // available.
                drawable.setTint(getResources().getColor(R.color.white));
            }
            // The toolbar's navigation arrow closes this screen and opens MainMenu with
            // transitions turned off, then also runs the default back handling.
            toolbar.setNavigationOnClickListener(v -> {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                overridePendingTransition(0, 0);
                FeedbackComplaints.super.onBackPressed();
            });
        } catch (Exception e) {
        }
        spinner = findViewById(R.id.spinnerReason);
        txtComments = findViewById(R.id.txtComments);
        InputFilterUtils.setEditTextInhibitInputSpaChat(txtComments);
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(this);
        try {
            String selectQuery = "SELECT Name,MobileNo, Student_Id,SchoolCode,Class_Name,Section,RegNo,student_email FROM Registration_Details where Student_Id=?";

            // The selected student's id from shared preferences is the only bind argument, and
            // only the first matching row is read.
            Cursor cursor2 = sql.rawQuery(selectQuery, new String[]{appSharedPreferences.getSelectedStudentId()});
            if (cursor2.moveToFirst()) {
                student_name = cursor2.getString(0);
                mobileno = cursor2.getString(1);
                student_id = cursor2.getInt(2);
                schoolcode = cursor2.getString(3);
                // Class and section are joined with a dash; for example, class "8" and section "B"
                // give "8-B".
                classdetails = cursor2.getString(4) + "-" + cursor2.getString(5);
                regno = cursor2.getString(6);
                email = cursor2.getString(7);
            }
            cursor2.close();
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
        // Treats home the same as back and returns to MainMenu. The event is still passed to
        // super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sendmenu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send and Refresh are handled here, and every item, these two included, still falls
        // through to the superclass afterwards.
        int id = item.getItemId();
        if (id == R.id.actionSend) {
            // Send goes ahead only when a reason other than the placeholder is selected and the
            // comment has more than five characters: "Hello" (5) is refused and "Hello!" (6) is
            // accepted. Before the first Refresh the spinner has no adapter, so getSelectedItem is
            // null and this shows the fill-all-fields toast.
            if (spinner.getSelectedItem() != null && !"Select Reason".equals(((FeedbackReasonModel) spinner.getSelectedItem()).getReason()) && txtComments.getText().toString().length() > 5) {
                try {
                    ApiInterface api = ApiClient.getClient(this).create(ApiInterface.class);
                    // The reason text is read from the spinner's shown view, which
                    // MyAdapter.getView fills with the same reason string.
                    String reason = ((TextView) spinner.getSelectedView()).getText().toString();
                    // Sends the stored student details, the reason, the comment and the fixed
                    // label "Subject" in one call. The request runs in the background, and its
                    // result arrives in the callbacks below.
                    Call<ResponseBody> call = api.Mobile_Student_Insert_FeedbackComplaints(String.valueOf(student_id), reason, txtComments.getText().toString(), schoolcode, student_name, classdetails, "Subject", mobileno, email, regno);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A reply with a non-success HTTP status only shows a toast. A success
                            // opens a dialog that is not cancelable and must be closed with its
                            // button. The comment box is not cleared in either case.
                            if (!response.isSuccessful()) {
                                Toast.makeText(getApplicationContext(), " Failed", Toast.LENGTH_LONG).show();
                                return;
                            }
                            AlertDialog alertDialog = new AlertDialog.Builder(FeedbackComplaints.this).create();
                            alertDialog.setTitle("Success");
                            alertDialog.setMessage("Successfully Submitted!!");
                            alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_tick));
                            alertDialog.setCancelable(false);
                            alertDialog.setButton("Close", (dialog, i) -> dialog.dismiss());
                            alertDialog.show();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), " Failed", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, "Please fill the all fields..", Toast.LENGTH_SHORT).show();
            }
        }
        if (id == R.id.actionRefresh) {
            // Reasons are loaded only from this menu item. No adapter is set on the spinner before
            // the first reply, and Send then asks for the fields.
            LoadData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the feedback reasons for the current school code and rebuilds the spinner. Without a
     * connection it only shows a warning dialog and leaves the list and spinner as they were.
     */
    protected void LoadData() {
        checkConnectivity conn = new checkConnectivity();
        if (!conn.check(getApplicationContext())) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FeedbackComplaints.this);
                alertDialogBuilder.setTitle("WARNING");
                alertDialogBuilder
                        .setMessage("Please enable your internet connection!!")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } catch (Exception e) {
            }
        } else {
            // Puts the placeholder at position 0; the server's reasons follow it.
            list.clear();
            FeedbackReasonModel placeholder = new FeedbackReasonModel();
            placeholder.setReason("Select Reason");
            list.add(placeholder);
            ApiInterface api = ApiClient.getClient(this).create(ApiInterface.class);
            Call<List<FeedbackReasonModel>> call = api.Mobile_Student_Get_Feedback_Reason(
                    schoolcode);
            // The progress dialog cannot be cancelled by the user, so each callback path below
            // dismisses it.
            final ProgressDialog pd = new ProgressDialog(FeedbackComplaints.this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call.enqueue(new Callback<List<FeedbackReasonModel>>() {
                @Override
                public void onResponse(Call<List<FeedbackReasonModel>> call, Response<List<FeedbackReasonModel>> response) {
                    try {
                        if (response.isSuccessful()) {
                            try {
                                // On success the stored reasons are replaced wholesale: the table
                                // is emptied and its sqlite_sequence counter is set to MAX(ID) of
                                // the emptied table before the new rows go in. A failure in these
                                // two statements is ignored, so the insert loop still runs.
                                sql.execSQL("delete from ReasonsForComplaints");
                                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM ReasonsForComplaints) WHERE name='ReasonsForComplaints'");
                            } catch (Exception e) {
                            }
                            // Each server reason is written to ReasonsForComplaints and appended
                            // to list after the placeholder, so three reasons give a spinner of
                            // four entries. An exception in any insert jumps to the catch below,
                            // leaving list holding only the rows added so far, with no new adapter
                            // set.
                            for (int i = 0; i < response.body().size(); i++) {
                                sql.execSQL("insert into ReasonsForComplaints(ReasonName) values (?)", new Object[]{response.body().get(i).getReason()});
                                FeedbackReasonModel reason = new FeedbackReasonModel();
                                reason.setReason(response.body().get(i).getReason());
                                list.add(reason);
                            }
                        }
                        pd.dismiss();
                        // A new adapter is set even when the reply was not successful; in that
                        // case the spinner shows only the placeholder.
                        MyAdapter adapter = new MyAdapter(list);
                        spinner.setAdapter(adapter);
                    } catch (Exception e) {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), " Failed", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<List<FeedbackReasonModel>> call, Throwable t) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), " Failed", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Spinner adapter over the reason list, with ids equal to positions. BaseAdapter's dropdown
     * view defaults to getView, so the closed spinner and its dropdown rows look the same.
     */
    private class MyAdapter extends BaseAdapter implements SpinnerAdapter {
        private final List<FeedbackReasonModel> data;

        public MyAdapter(List<FeedbackReasonModel> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // A recycled view is reused as it is; otherwise a one-line dropdown row layout is
            // inflated against parent without being attached. The black text colour is set on both
            // paths.
            if (convertView != null) {
                view = (TextView) convertView;
            } else {
                //try this instead of passing a null view
                view = (TextView) getLayoutInflater()
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            view.setTextColor(FeedbackComplaints.this.getResources().getColor(R.color.black));
            view.setText(data.get(position).getReason());
            return view;
        }
    }
}
