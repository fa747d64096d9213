/*
 * Shows the subjects stored in the local SQLite table Subject_Master as a RecyclerView list,
 * headed by the selected student's class and board from Registration_Details. onCreate fills the
 * shared dataModels list from the database. When the table holds no subjects, it calls
 * UpdateSubjectMaster, which asks the server for that board and class, rewrites the table and
 * reloads the list from it. board and class_name must be read before any server call, since both
 * are sent with it. The toolbar navigation, the home item and the back key leave by finishing this
 * screen and opening MainMenu, while refresh restarts this screen.
 */
package com.branelix.subjectassessment.activity;

import android.annotation.SuppressLint;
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
import com.branelix.subjectassessment.adapter.SubjectAdapter;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.DataModel;
import com.branelix.subjectassessment.model.SubjectModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubjectList extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter madapter;
    /**
     * Shared by every SubjectAdapter built here; reloads clear and refill this same list rather
     * than replacing it.
     */
    private final ArrayList<DataModel> dataModels = new ArrayList<>();

    /**
     * Opened in onCreate; if opening fails it stays null, every query below throws into its catch
     * block, and the list stays empty.
     */
    private SQLiteDatabase sql;
    /**
     * Both stay empty when no Registration_Details row matches the selected student, so the header
     * reads just "|" and empty strings go to the server.
     */
    String class_name = "";
    String board = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);

        try
        {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) { }

        try
        {
            // The login screen writes Registration_Details into this same database name.
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        }catch (Exception ignored){}

        try {
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Subject List".toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);
            // setTint exists only from API 21, so older devices keep the default overflow icon
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }
            // Navigation opens MainMenu with both transitions disabled, so the switch shows no
            // animation.
            toolbar.setNavigationOnClickListener(view -> {
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            });
        }catch (Exception ignored){}

        recyclerView = findViewById(R.id.rv_subject);
        TextView tv_name = findViewById(R.id.tv_name);

        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(SubjectList.this);

        try {
            // Only the first matching row is read.
            String selectQuery = "SELECT Board,Class_Name FROM Registration_Details where Student_Id=?";
            Cursor cursor_board = sql.rawQuery(selectQuery, new String[]{appSharedPreferences.getSelectedStudentId()});

            if (cursor_board.moveToFirst()){
                board=cursor_board.getString(0);
                class_name=cursor_board.getString(1);
            }
            cursor_board.close();
        }catch (Exception ignored){}

        tv_name.setText(class_name + "|" + board);

        try {
            // Grouping on id and name turns rows that repeat a subject into one list entry, for
            // example the same subject stored under two categories.
            Cursor cursor = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master group by Subject_Id,Subject_Name", null);

            // Taken before reading so that an empty table can start the server fetch below.
            int count = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 is the name and column 0 the id, in the order DataModel's
                    // constructor takes them here.
                    dataModels.add(new DataModel(cursor.getString(1), cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();

            madapter = new SubjectAdapter(this, dataModels);
            recyclerView.setAdapter(madapter);
            // Sets the layout manager after the adapter; the list is not laid out until one is
            // set.
            populateList();

            madapter.notifyDataSetChanged();

            if (count == 0) {
                // With no stored subjects, fetch them, sending 0 as the number of rows held.
                UpdateSubjectMaster(0);
            }
        }catch (Exception ignored){}
    }

    /**
     * Sends board, class_name and count to GetAllSubjectDetails. When the reply is successful and
     * holds more than two subjects, it replaces Subject_Master. The list is then reloaded from the
     * table in every onResponse case, so an unsuccessful or short reply still redraws what the
     * database already had. count is the number of rows the caller found in Subject_Master: 0 from
     * onCreate, the live count from the sync item.
     */
    private void UpdateSubjectMaster(int count)
    {
        ApiInterface apiInterface = ApiClient.getClient(SubjectList.this).create(ApiInterface.class);
        Call<List<SubjectModel>> call = apiInterface.GetAllSubjectDetails(board, class_name, count);

        // Non-cancelable, so the screen stays blocked until onResponse or onFailure dismisses it.
        final ProgressDialog pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();

        call.enqueue(new Callback<List<SubjectModel>>() {
            @Override
            public void onResponse(Call<List<SubjectModel>> call, Response<List<SubjectModel>> response) {
                try {
                    // A reply of two subjects leaves the table untouched, while three or more
                    // replace it.
                    if (response.isSuccessful() && response.body().size() > 2) {
                        // The rows are replaced in one transaction: if any insert fails, the old
                        // rows are kept and the list below is still reloaded.
                        sql.beginTransaction();
                        try {
                            sql.execSQL("delete from Subject_Master");
                            // After the delete the table is empty, so MAX(ID) is NULL and the
                            // stored autoincrement counter is set to NULL. If the delete throws,
                            // this update is skipped but the inserts still run.
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Subject_Master) WHERE name='Subject_Master'");
                        } catch (Exception ignored) { }

                        try {
                            for (int i = 0; i < response.body().size(); i++) {
                                // Names are stored HTML-escaped, for example "A & B" is stored as "A
                                // &amp; B". Anything reading these columns sees the escaped form.
                                sql.execSQL("insert into Subject_Master(Subject_Id,Subject_Name,Category_Id,Category_Name,Sub_Category_Id,Sub_Category) values (?,?,?,?,?,?)",
                                        new Object[]{
                                                String.valueOf(response.body().get(i).getSubjectId()),
                                                TextUtils.htmlEncode(response.body().get(i).getSubjectName()),
                                                String.valueOf(response.body().get(i).getCate_Id()),
                                                TextUtils.htmlEncode(response.body().get(i).getCate_Name()),
                                                String.valueOf(response.body().get(i).getSubCateId()),
                                                TextUtils.htmlEncode(response.body().get(i).getSubCategoryName())});
                            }
                            // Marking success is what makes endTransaction commit the delete
                            // together with the inserts.
                            sql.setTransactionSuccessful();
                        } catch (Exception ignored) { }
                        sql.endTransaction();
                    }
                    try {
                        // Clearing first keeps the reload from appending to the entries shown
                        // before the call.
                        dataModels.clear();
                        @SuppressLint("Recycle")
                        Cursor cursor = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master group by Subject_Id,Subject_Name", null);
                        if (cursor.moveToFirst()) {
                            do {
                                dataModels.add(new DataModel(cursor.getString(1), cursor.getInt(0)));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                        // A fresh adapter over the same list replaces the one set in onCreate.
                        madapter = new SubjectAdapter(SubjectList.this, dataModels);
                        recyclerView.setAdapter(madapter);
                        populateList();

                        madapter.notifyDataSetChanged();
                    }catch (Exception ignored){}
                    pd.dismiss();
                }catch (Exception e){ pd.dismiss(); }
                pd.dismiss();
            }

            @Override
            public void onFailure(Call<List<SubjectModel>> call, Throwable t) {
                // A network failure only dismisses the dialog, and the list keeps what onCreate
                // loaded.
                pd.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-right animation when the system back action finishes this screen.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both finish this screen and open MainMenu without animation; the event is
        // then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), MainMenu.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint({"PrivateResource", "UseCompatLoadingForDrawables"})
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.subjectmenu, menu);
        // Items are picked by position, so the menu resource needs at least three items; index 2
        // and index 1 are tinted white.
        Drawable drawable1 = menu.getItem(2).getIcon();
        if (drawable1 != null) {
            // mutate gives this menu its own drawable state, so the white filter does not change
            // other users of the same icon.
            drawable1.mutate();
            drawable1.setColorFilter(getResources().getColor(R.color.white),  PorterDuff.Mode.SRC_IN);
        }

        Drawable drawable2 = menu.getItem(1).getIcon();
        if (drawable2 != null) {
            drawable2.mutate();
            drawable2.setColorFilter(getResources().getColor(R.color.white),  PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();
        // Restarting this activity reruns onCreate, which reloads the list and fetches from the
        // server only if the table is empty.
        if ( id == R.id.refresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), SubjectList.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        if ( id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), MainMenu.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // Sync always calls the server with the current row count; a failed count query leaves
        // count at 0.
        if ( id == R.id.btnSync){
            int count = 0;
            try {
                @SuppressLint("Recycle")
                Cursor cursor = sql.rawQuery("SELECT count(*) FROM Subject_Master", null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }catch (Exception ignored){}
            try
            {
                UpdateSubjectMaster(count);
            }catch (Exception ignored){}
        }
        return super.onOptionsItemSelected(item);
    }

    public void populateList() {
        // Called after each setAdapter, so a new LinearLayoutManager is set every time.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready before they are rebound.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
}
