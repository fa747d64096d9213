/*
 * Reads the "subjectdetails" extra and shows the subject name. It then fills a RecyclerView
 * through ChapterAdapter, with one DataModel for each distinct chapter of that subject in the
 * local database. The toolbar arrow and the Back key both call backToSubjects, which finishes this
 * screen and starts SubjectList without animation.
 */
package com.branelix.subjectassessment.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.adapter.ChapterAdapter;
import com.branelix.subjectassessment.model.DataModel;

import java.util.ArrayList;

/**
 * Lists the chapters of the subject in the "subjectdetails" extra ("Subject_Name~Subject_Id") from
 * the local Subject_Master table. A tap opens the screen of the menu flag (ChapterAdapter).
 */
public class ChapterList extends AppCompatActivity {
    /**
     * Filled once in onCreate before the adapter is built; the adapter is handed this same list.
     */
    private final ArrayList<DataModel> dataModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);

        // Index 0 is the name shown in tv_name and index 1 is the id bound into the query, so the
        // extra must contain a "~".
        String[] subjectDetails = getIntent().getStringExtra("subjectdetails").split("~");
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Chapter List".toUpperCase());
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(view -> backToSubjects());

        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(subjectDetails[0]);

        try {
            SQLiteDatabase sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
            // Grouping by Category_Id and Category_Name gives one row per chapter even when the
            // table holds several rows for it; for example, three rows for the same chapter yield
            // one list entry. Column 0 is the id and column 1 the name, passed to DataModel in its
            // name-then-id order.
            Cursor cursor = sql.rawQuery("SELECT Category_Id,Category_Name FROM Subject_Master where Subject_Id=? group by Category_Id,Category_Name", new String[]{subjectDetails[1]});
            if (cursor.moveToFirst()) {
                do {
                    dataModels.add(new DataModel(cursor.getString(1), cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) { }

        RecyclerView recyclerView = findViewById(R.id.rv_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ChapterAdapter(this, dataModels));
    }

    /**
     * Shared by the toolbar arrow and the Back key, so both leave this screen the same way.
     */
    private void backToSubjects() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), SubjectList.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToSubjects();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
