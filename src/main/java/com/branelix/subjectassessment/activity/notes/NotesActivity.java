/*
 * Shows the notes of one category as numbered tabs over a swipeable pager. onCreate reads the
 * category from the "categorydetails" extra and looks up the subject and the student's
 * registration in a local SQLite database. If the device is online it calls GetDownloadNotes,
 * which fetches the notes over Retrofit, adds one tab per note and binds the list to a
 * NotesAdapter. The fields set in onCreate feed the request and every intent that leaves the
 * screen. Most exits return to ChapterList with "subjectdetails" built as subject name, "~",
 * subject id.
 */
package com.branelix.subjectassessment.activity.notes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.ChapterList;
import com.branelix.subjectassessment.activity.LicenseValidation;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.adapter.NotesAdapter;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.model.NotesModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NotesActivity extends AppCompatActivity {

    /**
     * Opened in onCreate, used only by the queries there, and closed in onDestroy.
     */
    SQLiteDatabase sql;
    /**
     * Filled from the intent extra and the two database queries. Each field stays null when its
     * source is missing, because every failure is swallowed.
     */
    String Category_Id, Category_Name, Subject_Id, Subject_Name, SchoolCode, KeyVal, StudentId;
    private TabLayout tab;
    private ViewPager viewPager;
    /**
     * The whole response body is appended here in order, including any item with status "2". The
     * adapter later receives the complete list.
     */
    ArrayList<NotesModel> notesModelArrayList = new ArrayList<>();
    private NotesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        final AppSharedPreferences appSharedPreferences = new AppSharedPreferences(this);
        // Block screenshots for everyone except sales users
        if (!appSharedPreferences.getRole().equals("Sale")) {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
            }
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }

        try {
            // If opening fails, sql stays null. Both queries below then throw into their own catch
            // blocks and leave their fields null.
            sql = openOrCreateDatabase("BraneLixSubject", MODE_PRIVATE, null);
        } catch (Exception e) {
        }

        try {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String data = extras.getString("categorydetails");
                // For "12~Physics", Category_Id is "12" and Category_Name is "Physics". Without a
                // "~", parts has one element: Category_Id is still set, but parts[1] throws and
                // the name stays null.
                String[] parts = data.split("~");
                Category_Id = parts[0];
                Category_Name = parts[1];
            }
        } catch (Exception e) {
        }

        try {
            // Only the first matching row is read. Subject_Id comes from an integer column turned
            // into text.
            Cursor subjectCursor = sql.rawQuery("select Subject_Id,Subject_Name from Subject_Master where Category_Id=?",
                    new String[]{String.valueOf(Category_Id)});
            if (subjectCursor.moveToFirst()) {
                Subject_Id = String.valueOf(subjectCursor.getInt(0));
                Subject_Name = subjectCursor.getString(1);
            }
            subjectCursor.close();
        } catch (Exception e) {
        }

        try {
            String query = "SELECT SchoolCode,KeyVal,Student_Id FROM Registration_Details where Student_Id=?";
            // The student id comes from shared preferences, and only the first row is used.
            Cursor c = sql.rawQuery(query, new String[]{String.valueOf(appSharedPreferences.getSelectedStudentId())});
            if (c.moveToFirst()) {
                SchoolCode = c.getString(0);
                KeyVal = c.getString(1);
                // String.valueOf on a null column value gives the text "null", not null.
                StudentId = String.valueOf(c.getString(2));
            }
            c.close();
        } catch (Exception e) {
        }

        try {
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // If Category_Name is null, this throws and skips the rest of the try block: the title
            // colour, the tint and the navigation listener.
            getSupportActionBar().setTitle(Category_Name.toUpperCase());
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            // Drawable.setTint exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }
            // The navigation icon leaves for ChapterList. Its extra puts the name first, then the
            // id, which is the reverse of the "categorydetails" order.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Passing 0,0 around finish and startActivity turns off both the exit and
                    // enter animations.
                    overridePendingTransition(0, 0);
                    Intent i = new Intent(getApplicationContext(), ChapterList.class);
                    i.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        } catch (Exception e) {
        }

        viewPager = findViewById(R.id.viewPager);
        tab = findViewById(R.id.tabLayout);
        // Keeps the tab strip drawn above the pager where the two overlap in the layout.
        tab.bringToFront();

        // When offline, the dialog cannot be cancelled, so OK is the only way out, and it goes to
        // ChapterList.
        if (new checkConnectivity().check(getApplicationContext())) {
            GetDownloadNotes();
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("WARNING");
            adb.setMessage("Please enable your internet connection!!");
            adb.setCancelable(false);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setPositiveButton("OK", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                finish();
                overridePendingTransition(0, 0);
                Intent ii = new Intent(getApplicationContext(), ChapterList.class);
                ii.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                startActivity(ii);
                overridePendingTransition(0, 0);
            });
            adb.create();
            adb.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // sql may be null if opening failed. The try block absorbs that.
            sql.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only this exit path uses the slide animations; the others pass 0,0.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys close this screen and open ChapterList. The event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), ChapterList.class);
            i.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        // Tints the second item of commonmenu white, so the menu must have at least two items.
        // mutate() stops the tint from spreading to other users of the same drawable.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Restarts this activity with "categorydetails" rebuilt as id~name, the format onCreate
        // parses, so the notes are fetched again.
        if (id == R.id.refresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), NotesActivity.class);
            i.putExtra("categorydetails", Category_Id + "~" + Category_Name);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
        // These are separate ifs, not else-if. The superclass result is returned even when an item
        // was handled.
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    private void GetDownloadNotes() {
        if (new checkConnectivity().check(getApplicationContext())) {
            Retrofit retrofit = ApiClient.getClient(this);
            ApiInterface apiInterface = retrofit.create(ApiInterface.class);
            // Category_Id must be numeric text. Otherwise parseInt throws here, before the
            // progress dialog is shown.
            Call<List<NotesModel>> call = apiInterface.Get_Chapterwise_Notes(SchoolCode, KeyVal, Integer.parseInt(Category_Id), StudentId);
            // The dialog cannot be cancelled. It is dismissed when notes arrive, and by onFailure,
            // which an error status or a broken answer also reaches.
            final ProgressDialog pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            // The call runs asynchronously. Retrofit on Android delivers callbacks on the main
            // thread by default, which lets them change views.
            call.enqueue(new Callback<List<NotesModel>>() {
                @Override
                public void onResponse(Call<List<NotesModel>> call, Response<List<NotesModel>> response) {
                    try {
                        if (response.isSuccessful()) {
                            notesModelArrayList.addAll(response.body());
                            // Each note adds a tab labelled j+1. A status "2" opens
                            // LicenseValidation and sets j to the size, which ends the loop. For
                            // statuses "1","2","1", only tab "1" is added before the license
                            // screen starts.
                            for (int j = 0; j < response.body().size(); j++) {
                                // A null status throws, and the outer catch routes that to
                                // onFailure.
                                if (response.body().get(j).getStatus().equals("2")) {
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                                    overridePendingTransition(0, 0);
                                    j = response.body().size();
                                } else {
                                    try {
                                        tab.addTab(tab.newTab().setText("" + (j + 1)));
                                        // Add spacing to the right of the new tab view
                                        ViewGroup vg = (ViewGroup) tab.getChildAt(0);
                                        // Child 0 of the TabLayout is the strip holding the tab
                                        // views. Its child j is the tab just added, because tabs
                                        // are added in index order.
                                        View vgTab = vg.getChildAt(j);
                                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) vgTab.getLayoutParams();
                                        p.setMargins(0, 0, 30, 0);
                                        vgTab.requestLayout();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // An empty body shows a message instead of pages, and Close returns to
                            // ChapterList.
                            if (response.body().size() == 0) {
                                AlertDialog alertDialog = new AlertDialog.Builder(NotesActivity.this).create();
                                alertDialog.setTitle("WARNING");
                                alertDialog.setMessage("Notes will be available very soon.");
                                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton("Close", (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    Intent i = new Intent(getApplicationContext(), ChapterList.class);
                                    i.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                                    startActivity(i);
                                    overridePendingTransition(0, 0);
                                });
                                alertDialog.show();
                            } else {
                                pd.dismiss();
                                // The adapter gets the tab count as its page count, together with
                                // the full note list.
                                adapter = new NotesAdapter(getSupportFragmentManager(), tab.getTabCount(), notesModelArrayList);
                                viewPager.setAdapter(adapter);
                                // Keeps one page on each side of the current page alive.
                                viewPager.setOffscreenPageLimit(1);
                                // This listener and the one below link the two views both ways:
                                // swiping a page selects its tab, and tapping a tab moves the
                                // pager.
                                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                                tab.setOnTabSelectedListener(onTabSelectedListener(viewPager));
                            }
                        } else {
                            // A status that is not successful passes a null Throwable. onFailure
                            // never reads it.
                            onFailure(call, null);
                        }
                    } catch (Exception e) {
                        // A null body or null status during processing ends in the same failure
                        // dialog.
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<List<NotesModel>> call, Throwable t) {
                    pd.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(NotesActivity.this).create();
                    alertDialog.setTitle("WARNING");
                    alertDialog.setMessage("Sorry!! Unable to download. Please try again later!!");
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setCancelable(false);
                    alertDialog.setButton("Close", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent i = new Intent(getApplicationContext(), ChapterList.class);
                        i.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    });
                    alertDialog.show();
                }
            });
        } else {
            // Reached only if connectivity is lost between the check in onCreate and this one.
            // Close returns to ChapterList.
            AlertDialog alertDialog = new AlertDialog.Builder(NotesActivity.this).create();
            alertDialog.setTitle("WARNING");
            alertDialog.setMessage("Please enable your internet connection!!");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);
            alertDialog.setButton("Close", (dialog, which) -> {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, 0);
                Intent i = new Intent(getApplicationContext(), ChapterList.class);
                i.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                startActivity(i);
                overridePendingTransition(0, 0);
            });
            alertDialog.show();
        }

    }

    /**
     * Moves the pager to the position of the selected tab. Unselect and reselect events are
     * ignored.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }
}
