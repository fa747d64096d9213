/*
 * Runs one downloaded assessment: it shows the multiple-choice questions one at a time, stores
 * each chosen option in local SQLite, counts down the allotted time, then uploads every answer and
 * writes per-group summary rows. onCreate reads the assessment id from the intent and loads the
 * subject and student registration from the local database, then calls GetDownloadQuestions. The
 * download callback empties the local question and answer tables, refills them, builds the id
 * arrays, starts the timer and shows the first question. The Next and Prev buttons and the
 * question grid move currentQuestionIndex and call QuestionPopulate, while option taps call
 * InsertSelectedAnswer for the same index. The DONE popup's Quit button or the end of the timer
 * calls insertExamDetails, which posts the results, records the summary and opens the performance
 * report.
 */
package com.branelix.subjectassessment.activity.teachersassessment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.LicenseValidation;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.activity.viewresult.PerformanceReport;
import com.branelix.subjectassessment.adapter.CustomGridAdapter;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.database.DBController;
import com.branelix.subjectassessment.model.QuestionModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;

import io.github.sidvenu.mathjaxview.MathJaxView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields are filled in a fixed order: onCreate sets the identity fields and the views, and the
 * download callback later sets QuestionId, QuestionIdNew and the timer values. QuestionId stays
 * null until that callback succeeds.
 */
public class TeacherAssessmentQuestionView extends AppCompatActivity {

    /**
     * btnNext has two roles: while its text is "NEXT" it moves forward, and once its text is
     * "DONE" a tap opens the summary popup instead.
     */
    Button btnPrev, btnNext;
    /**
     * myLayout holds the current question's content, either a text view or an image view, and is
     * rebuilt for each question. The four option rows are tap targets whose background marks the
     * chosen answer.
     */
    LinearLayout myLayout, ll_optionA, ll_optionB, ll_optionC, ll_optionD;
    /**
     * TXT_NO_QUES shows the position as "n/total" and opens the question grid when tapped.
     * learningMcq shows the assessment name.
     */
    TextView learningMcq, TXT_NO_QUES;
    /**
     * These views render the four option texts passed through Html.fromHtml.
     */
    MathJaxView tv_option_A, tv_option_B, tv_option_C, tv_option_D;
    /**
     * QuestionId holds local question row ids, indexed by currentQuestionIndex. QuestionIdNew
     * holds the same ids and feeds the grid.
     */
    String[] QuestionId, QuestionIdNew;
    /**
     * Key for the assessment_Master lookup, the question download and every result row. It stays
     * "" when the intent has no "assessmentid" extra.
     */
    String AssessmentId = "";
    /**
     * This list and ArQuestionId collect the same local ids from the cursor and are then copied
     * into the two arrays. Nothing in this class clears them.
     */
    final ArrayList<String> ArQuestionIdNew = new ArrayList<>();
    boolean mTimerRunning = false;
    final ArrayList<String> ArQuestionId = new ArrayList<>();
    /**
     * currentQuestionIndex is the position in QuestionId. currentQuestion is the local row id of
     * the question currently loaded.
     */
    int currentQuestionIndex = 0;
    int currentQuestion = 0;
    /**
     * The single database handle used by every raw query here. If opening fails it stays null, so
     * each later query throws inside its own try block and that step is skipped.
     */
    SQLiteDatabase sql;
    /* For Zoom */
    float[] lastEvent = null;
    /**
     * Angle in degrees between the two fingers at the last rotation update. Each move rotates by
     * the difference from this angle.
     */
    float lastRotation = 0f;
    /**
     * Angle of the current move. It is kept in a field only so it can become lastRotation.
     */
    float newRot = 0;
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    /**
     * State of the touch gesture in viewTransformation: down starts DRAG, a second finger far
     * enough away starts ZOOM, and lifting or leaving returns to NONE.
     */
    private int mode = NONE;
    /**
     * Touch point in view coordinates, set on each first-finger down.
     */
    private final PointF start = new PointF();
    /**
     * Midpoint of the two fingers, set when ZOOM begins.
     */
    private final PointF mid = new PointF();
    /**
     * Finger distance at the last applied scale step. Each scale is a ratio against this value,
     * which is then replaced by the new distance.
     */
    float oldDist = 1f;
    /**
     * Offset between the view's position and the raw finger position at touch-down. Adding it back
     * during a drag keeps the same point of the image under the finger.
     */
    private float xCoOrdinate, yCoOrdinate;
    /**
     * Once true, move events are ignored until the next first-finger down resets it.
     */
    private boolean isOutSide;
    /**
     * Bytes of the most recently decoded question image.
     */
    byte[] imageBytes;
    TextView tvcountdown;
    /**
     * Remaining time in milliseconds. It starts at the full duration and is updated on every timer
     * tick. TotalTimeDuration minus this value gives the time taken.
     */
    long mTimeLeftInMillis;
    /**
     * Kept so onDestroy and insertExamDetails can cancel the countdown.
     */
    CountDownTimer yourCountDownTimer;
    /**
     * Filled from assessment_Master and Registration_Details in onCreate. Any value whose row is
     * not found stays null.
     */
    String Subject_Id, KeyVal, SchoolCode, RegNo, Student_Id, AssessmentName, AssessmentDate, Subject_Name;
    /**
     * Full allotted time in milliseconds. Because it is static, its value is shared by every
     * instance of this activity.
     */
    static long TotalTimeDuration;
    /**
     * Reassigned by QuestionPopulate and by the download callback, and closed after each use.
     */
    DBController db;


    /**
     * Order matters: the window flags come first, then the database, then the assessment and
     * registration lookups. The lookups must run before GetDownloadQuestions, which sends
     * SchoolCode, Student_Id and KeyVal. Retrofit delivers the response later on the main thread,
     * after onCreate returns, so the option rows and listeners set up below already exist when
     * QuestionPopulate first runs.
     */
    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);

        setContentView(R.layout.activity_teacher_assessment_question_view);
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(TeacherAssessmentQuestionView.this);
        // FLAG_SECURE keeps the window out of screenshots and screen recording for every role
        // except "Sale".
        if (!appSharedPreferences.getRole().equals("Sale")) {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Keeps the soft keyboard hidden, since every answer is given by tapping.
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
        } catch (Exception e) {
        }

        try {
            // Opens the app's private database file in MODE_PRIVATE. Every direct query in this
            // activity uses this handle.
            sql = openOrCreateDatabase("BraneLixSubject", MODE_PRIVATE, null);
        } catch (Exception exception) {
        }

        try {
            // Reads the "assessmentid" extra. Without extras, AssessmentId keeps its initial "".
            Bundle categorySelected = getIntent().getExtras();
            if (categorySelected != null) {
                AssessmentId = categorySelected.getString("assessmentid");
            }
        } catch (Exception e) {
        }

        // alert.show does not block, so the rest of onCreate still runs with the empty id. The
        // user leaves for the assessment list only on Close.
        if (TextUtils.isEmpty(AssessmentId) || AssessmentId == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(TeacherAssessmentQuestionView.this);
            alert.setTitle("WARNING");
            alert.setMessage("Please select assessment again!!");
            alert.setCancelable(false);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(0, 0);
                    Intent intent = new Intent(getApplicationContext(), ListOfTeachersAssessment.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
            alert.show();
        }

        try {
            // Only the first matching row is read. Subject_Id is read as an int and stored as its
            // string form.
            String selectPreTestMarks = "select Subject_Id,Subject_Name,Assignment_Name,AssignmentCreateDate from assessment_Master where assignment_Id=?";
            final Cursor csr = sql.rawQuery(selectPreTestMarks, new String[]{String.valueOf(AssessmentId)});
            if (csr.moveToFirst()) {
                Subject_Id = String.valueOf(csr.getInt(0));
                Subject_Name = csr.getString(1);
                AssessmentName = csr.getString(2);
                AssessmentDate = csr.getString(3);
            }
            csr.close();
        } catch (Exception e) {
        }

        try {
            // The student id comes from shared preferences and is placed in quotes in the SQL
            // text. Only the first matching registration row is used.
            String selectRegYear = "SELECT SchoolCode,KeyVal,RegNo,Student_Id FROM Registration_Details where Student_Id='" + appSharedPreferences.getSelectedStudentId() + "'";
            final Cursor curSchool = sql.rawQuery(selectRegYear, null);
            if (curSchool.moveToFirst()) {
                SchoolCode = curSchool.getString(0);
                KeyVal = curSchool.getString(1);
                RegNo = curSchool.getString(2);
                Student_Id = String.valueOf(curSchool.getInt(3));
            }
            curSchool.close();
        } catch (Exception e) {
        }

        try {
            androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // If Subject_Name is null, toUpperCase throws, the exception is caught, and the
            // toolbar keeps its default title.
            getSupportActionBar().setTitle(Subject_Name.toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);
        } catch (Exception e) {
        }

        tv_option_A = findViewById(R.id.tv_option_A);
        tv_option_B = findViewById(R.id.tv_option_B);
        tv_option_C = findViewById(R.id.tv_option_C);
        tv_option_D = findViewById(R.id.tv_option_D);
        TXT_NO_QUES = findViewById(R.id.TXT_NO_QUES);
        learningMcq = findViewById(R.id.learningMcq);
        tvcountdown = findViewById(R.id.tvcountdown);
        // Shows the assessment name loaded from assessment_Master, or nothing if that lookup found
        // no row.
        learningMcq.setText(AssessmentName);
        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        myLayout = findViewById(R.id.ll_Question_Contents);
        try {
            checkConnectivity connectivity = new checkConnectivity();
            final Context context = getApplicationContext();
            // Connectivity is checked here and again inside GetDownloadQuestions. When offline,
            // the user must close a dialog and is sent back to the assessment list.
            if (connectivity.check(context)) {
                GetDownloadQuestions(AssessmentId, AssessmentName, AssessmentDate);

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(TeacherAssessmentQuestionView.this);
                alert.setTitle("WARNING");
                alert.setMessage("Please enable your internet connection!!");
                alert.setCancelable(false);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent intent = new Intent(getApplicationContext(), ListOfTeachersAssessment.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                alert.show();
            }
        } catch (Exception ex) {
        }

        ll_optionA = findViewById(R.id.ll_optionA);
        ll_optionB = findViewById(R.id.ll_optionB);
        ll_optionC = findViewById(R.id.ll_optionC);
        ll_optionD = findViewById(R.id.ll_optionD);

        // Each option tap first stores the choice for the question at currentQuestionIndex, then
        // highlights the tapped row and resets the other three. The same pattern repeats for B, C
        // and D.
        ll_optionA.setOnClickListener(v -> {
            InsertSelectedAnswer("A");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
        });

        ll_optionB.setOnClickListener(v -> {
            InsertSelectedAnswer("B");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
        });

        ll_optionC.setOnClickListener(v -> {
            InsertSelectedAnswer("C");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
        });

        ll_optionD.setOnClickListener(v -> {
            InsertSelectedAnswer("D");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
        });

        // Compares the button label with "DONE" to choose between the summary popup and moving to
        // the next question.
        btnNext.setOnClickListener(view -> {
            if (btnNext.getText().equals("DONE")) {
                try {
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = layoutInflater.inflate(R.layout.activity_result_layout, null);
                    PopupWindow mPopupWindow = new PopupWindow(
                            customView,
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT,
                            true
                    );

                    TextView txtTotalQuestions = customView.findViewById(R.id.txtTotalQuestions);
                    // The total is the number of local question ids loaded by the download
                    // callback.
                    txtTotalQuestions.setText(String.valueOf(QuestionId.length));
                    int totalAnswered = 0;
                    try {
                        // Counts every row in Self_Test_Result_History. The download callback
                        // emptied that table, so the count covers only answers stored since this
                        // assessment was loaded.
                        String AnswerQuery = "SELECT count(Qid) FROM Self_Test_Result_History";
                        Cursor c = sql.rawQuery(AnswerQuery, null);
                        if (c.moveToFirst()) {
                            try {
                                totalAnswered = c.getInt(0);
                            } catch (Exception e) {
                            }
                        }
                        try {
                            c.close();
                        } catch (Exception ex) {
                        }
                    } catch (Exception exe) {
                    }

                    // Skipped is total minus answered. For example, 10 questions with 7 answer
                    // rows gives 3 skipped.
                    int totalSkipped = QuestionId.length - totalAnswered;
                    TextView txtTotalAnswered = customView.findViewById(R.id.txtTotalAnswered);
                    txtTotalAnswered.setText(String.valueOf(totalAnswered));
                    TextView txtTotalUnAnswered = customView.findViewById(R.id.txtTotalUnAnswered);
                    txtTotalUnAnswered.setText(String.valueOf(totalSkipped));
                    mPopupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
                    mPopupWindow.setFocusable(true);
                    Button btnContinue = customView.findViewById(R.id.btnContinue);
                    // Continue closes the popup and leaves the timer and the current question
                    // unchanged.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });

                    Button btnQuit = customView.findViewById(R.id.btnQuit);
                    // Quit submits the results. The time taken is formatted as minutes and
                    // seconds. For example, TotalTimeDuration 600000 with 254000 left gives 346000
                    // ms, which is 346 s, or 5 min 46 s, shown as "05:46".
                    btnQuit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                            try {
                                long DurationTaken = TotalTimeDuration - mTimeLeftInMillis;
                                String TimeTaken = String.format(Locale.getDefault(), "%02d:%02d", (int) (DurationTaken / 1000) / 60, (int) (DurationTaken / 1000) % 60);
                                insertExamDetails(TimeTaken);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                // Moving forward always leaves at least one question behind, so Prev is shown.
                btnPrev.setVisibility(View.VISIBLE);
                currentQuestionIndex = currentQuestionIndex + 1;
                TXT_NO_QUES.setText((currentQuestionIndex + 1) + "/" + QuestionId.length);
                // DONE is shown once the last index is reached, so currentQuestionIndex never goes
                // past the end. For example, with 10 questions, moving to index 9 shows "10/10"
                // and DONE.
                if ((currentQuestionIndex + 1) == QuestionId.length) {
                    btnNext.setText("DONE");
                }
                QuestionPopulate(QuestionId[currentQuestionIndex]);
            }
        });

        // Stepping back leaves the last question, so the button returns to "NEXT" mode.
        btnPrev.setOnClickListener(view -> {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText("NEXT");
            currentQuestionIndex = currentQuestionIndex - 1;
            TXT_NO_QUES.setText((currentQuestionIndex + 1) + "/" + QuestionId.length);
            // Prev is hidden at index 0, so currentQuestionIndex never goes below 0.
            if (currentQuestionIndex == 0) {
                btnPrev.setVisibility(View.INVISIBLE);
            }
            QuestionPopulate(QuestionId[currentQuestionIndex]);

        });

        // Opens a popup the size of the display with a grid for jumping to any question. The
        // adapter receives both id arrays and the current index.
        TXT_NO_QUES.setOnClickListener(view -> {
            try {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View fullLayoutView = inflater.inflate(R.layout.grid_view_layout, null);

                final ImageView imgCancel = fullLayoutView.findViewById(R.id.btnClose);
                GridView gridView = fullLayoutView.findViewById(R.id.grid);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                final PopupWindow popup;
                // Width and height come from the display metrics, so the popup fills the screen.
                popup = new PopupWindow(fullLayoutView, width, height, true);
                popup.showAtLocation(view, Gravity.CENTER, 0, 0);
                gridView.setAdapter(new CustomGridAdapter(this, QuestionIdNew, currentQuestionIndex, QuestionId, ""));
                gridView.setOnItemClickListener((parent, view1, position, id) -> {
                    popup.dismiss();
                    try {
                        // Choosing the last cell puts the button in "DONE" mode, and any other
                        // cell puts it in "NEXT" mode, matching what the Next and Prev buttons do.
                        if ((position + 1) == QuestionIdNew.length) {
                            btnNext.setText("DONE");
                        } else {
                            btnNext.setText("NEXT");
                        }
                        currentQuestionIndex = position;
                        // Prev is hidden only at index 0, the same rule the Prev button keeps.
                        btnPrev.setVisibility(currentQuestionIndex == 0 ? View.INVISIBLE : View.VISIBLE);
                        QuestionPopulate(QuestionId[position]);
                        // Unlike Next and Prev, which show index + 1, this label shows the id
                        // stored at that grid position.
                        TXT_NO_QUES.setText(QuestionIdNew[position] + "/" + QuestionIdNew.length);
                    } catch (Exception e) {

                    }
                });

                // Closing the grid leaves the current question and index unchanged.
                imgCancel.setOnClickListener(view1 -> {
                    popup.dismiss();
                });
            } catch (Exception e) {
            }
        });
    }

    /**
     * Returns false for every key without calling super, so Activity's own key-down handling is
     * skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The timer is cancelled before super.onDestroy so no tick or finish callback runs after
     * teardown.
     */
    @Override
    protected void onDestroy() {
        // A countdown left running would raise the time-up dialog on a dead window.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads one local question row by id through DBController.GETSelfTestQuestions. Column 0 is
     * the row id, column 1 the question text, and columns 2 to 5 options A to D. It renders the
     * options, restores any saved choice, then shows either the question text or its image. Any
     * exception skips the rest, including the closing of the cursor and database at the end.
     */
    private void QuestionPopulate(String questionid) {
        try {
            String QuestionImg = "";
            db = new DBController(TeacherAssessmentQuestionView.this);
            db.open();
            Cursor c = db.GETSelfTestQuestions(Integer.parseInt(questionid));
            if (c.moveToFirst()) {
                // currentQuestion records the loaded row id and is used below for the image
                // lookup.
                currentQuestion = c.getInt(0);
                // The two-argument Html.fromHtml overload exists only from API 24 (N), so older
                // devices use the one-argument form. String.valueOf on the result keeps only the
                // text, without markup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv_option_A.loadData(String.valueOf(Html.fromHtml(c.getString(2), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
                    tv_option_B.loadData(String.valueOf(Html.fromHtml(c.getString(3), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
                    tv_option_C.loadData(String.valueOf(Html.fromHtml(c.getString(4), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
                    tv_option_D.loadData(String.valueOf(Html.fromHtml(c.getString(5), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
                } else {
                    tv_option_A.loadData(String.valueOf(Html.fromHtml(c.getString(2))), "text/html; charset=UTF-8", null);
                    tv_option_B.loadData(String.valueOf(Html.fromHtml(c.getString(3))), "text/html; charset=UTF-8", null);
                    tv_option_C.loadData(String.valueOf(Html.fromHtml(c.getString(4))), "text/html; charset=UTF-8", null);
                    tv_option_D.loadData(String.valueOf(Html.fromHtml(c.getString(5))), "text/html; charset=UTF-8", null);
                }

                String SelectedAnswer = "";
                try {
                    // Looks up a stored answer for this question by its aid column so that
                    // revisiting a question shows the earlier choice.
                    String AnswerQuery = "SELECT StudentAns FROM Self_Test_Result_History where aid=" + questionid;
                    Cursor c2 = sql.rawQuery(AnswerQuery, null);
                    if (c2.moveToFirst()) {
                        try {
                            SelectedAnswer = c2.getString(0);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        c2.close();
                    } catch (Exception ex) {
                    }
                } catch (Exception exe) {
                }
                // All four rows are reset first so that a highlight from the previous question
                // does not carry over.
                ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
                ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
                ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
                ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));

                // Only the exact values "A" to "D" highlight a row. An empty or other value leaves
                // all four rows plain.
                if (SelectedAnswer.equals("A")) {
                    ll_optionA.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                } else if (SelectedAnswer.equals("B")) {
                    ll_optionB.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                } else if (SelectedAnswer.equals("C")) {
                    ll_optionC.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                } else if (SelectedAnswer.equals("D")) {
                    ll_optionD.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                }

                // Question text longer than 5 characters is shown as text. Shorter text, for
                // example an empty string or a 3-character tag, falls back to the question image.
                if (c.getString(1).length() > 5) {
                    myLayout.removeAllViews();
                    LayoutInflater inflater = getLayoutInflater();
                    View questionView = inflater.inflate(R.layout.question_text_view, myLayout, false);
                    final MathJaxView questionContent = questionView.findViewById(R.id.questioncontent);
                    myLayout.addView(questionView);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        questionContent.loadData(String.valueOf(Html.fromHtml(c.getString(1), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
                    } else {
                        questionContent.loadData(String.valueOf(Html.fromHtml(c.getString(1))), "text/html; charset=UTF-8", null);
                    }
                } else {
                    try {
                        // Reads the question image from the local master row of the question just
                        // loaded.
                        Cursor c3 = sql.rawQuery("select QuestionImg from Self_Test_Question_Master where id=" + currentQuestion, null);
                        if (c3.moveToFirst()) {
                            QuestionImg = c3.getString(0);
                        }
                        c3.close();
                        // The image is used only when the stored string is longer than 50
                        // characters. It is Base64-decoded and then turned into a bitmap.
                        if (QuestionImg.length() > 50) {
                            myLayout.removeAllViews();
                            imageBytes = Base64.decode(QuestionImg, Base64.DEFAULT);
                            // BitmapFactory.decodeByteArray returns null for bytes it cannot
                            // decode, and the image view then shows nothing.
                            Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View fullLayoutView = inflater.inflate(R.layout.question_image_view, null);

                            ImageView QuestionImage = fullLayoutView.findViewById(R.id.questioncontent);
                            QuestionImage.setImageBitmap(decodedImage);
                            myLayout.addView(fullLayoutView);

                            ImageView QuestionImageZoom = fullLayoutView.findViewById(R.id.QuestionZoom);
                            // Both the zoom icon and the image itself open a full-screen popup
                            // holding the same decoded bitmap. There the image can be dragged,
                            // pinched and rotated through viewTransformation.
                            QuestionImageZoom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        final LayoutInflater QuestionInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View QuestionFullLayoutView = QuestionInflater.inflate(R.layout.explore_image_view, null);

                                        final PopupWindow popup;
                                        popup = new PopupWindow(QuestionFullLayoutView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
                                        popup.showAtLocation(QuestionFullLayoutView, Gravity.CENTER, 0, 0);
                                        popup.setFocusable(true);
                                        ImageView QuestionImage = QuestionFullLayoutView.findViewById(R.id.imgQuestionView);
                                        QuestionImage.setImageBitmap(decodedImage);
                                        // Returning true consumes the touch so the following move
                                        // and up events keep arriving at this view.
                                        QuestionImage.setOnTouchListener((v1, event) -> {
                                            ImageView touchedView = (ImageView) v1;
                                            touchedView.bringToFront();
                                            viewTransformation(touchedView, event);
                                            return true;
                                        });

                                        ImageView QuestionImageClose = QuestionFullLayoutView.findViewById(R.id.btnClose);
                                        QuestionImageClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                popup.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            // A tap on the inline image opens the same zoom popup as the zoom
                            // icon.
                            QuestionImage.setOnClickListener(v -> {
                                try {
                                    final LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View fullLayoutView1 = inflater1.inflate(R.layout.explore_image_view, null);

                                    final PopupWindow popup;
                                    popup = new PopupWindow(fullLayoutView1, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
                                    popup.showAtLocation(fullLayoutView1, Gravity.CENTER, 0, 0);
                                    popup.setFocusable(true);
                                    ImageView QuestionImage1 = fullLayoutView1.findViewById(R.id.imgQuestionView);
                                    QuestionImage1.setImageBitmap(decodedImage);
                                    QuestionImage1.setOnTouchListener((v13, event) -> {
                                        ImageView view = (ImageView) v13;
                                        view.bringToFront();
                                        viewTransformation(view, event);
                                        return true;
                                    });

                                    ImageView QuestionImageClose1 = fullLayoutView1.findViewById(R.id.btnClose);
                                    QuestionImageClose1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            popup.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // The cursor and the controller are closed only on the normal path; an earlier
            // exception skips both.
            c.close();
            db.close();
        } catch (Exception e) {
        }
    }

    /* Function to download questions from Server */
    private void GetDownloadQuestions(String AssignmentId, String AssignmentName, String AssignmentDate) {
        // Records the start time, requests the question list for the assignment, and shows a
        // non-cancelable progress dialog until Retrofit calls back. The arguments are the
        // assignment id, school code, student id, the literal "1" and KeyVal. On success the local
        // tables are rebuilt and the first question is shown; on any error onFailure shows a
        // dialog leading back to the list.
        try {
            checkConnectivity connectivity = new checkConnectivity();
            final Context context = getApplicationContext();
            if (connectivity.check(context)) {
                Calendar cal = Calendar.getInstance();
                // Formats the start time as 24-hour "HH:mm", for example "14:05". It is stored
                // with each question and later sent with every result.
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                String ExamStartTime = sdfTime.format(cal.getTime());
                Call<List<QuestionModel>> call = ApiClient.getClient(TeacherAssessmentQuestionView.this).create(ApiInterface.class)
                        .GetAssignmentQuestions(
                                AssignmentId,
                                SchoolCode,
                                Student_Id,
                                "1",
                                KeyVal);

                final ProgressDialog pd;
                pd = new ProgressDialog(TeacherAssessmentQuestionView.this, AlertDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();

                call.enqueue(new Callback<List<QuestionModel>>() {
                    @Override
                    public void onResponse(Call<List<QuestionModel>> call, final Response<List<QuestionModel>> response) {
                        try {
                            if (response.isSuccessful()) {
                                try {
                                    // Old questions and answers are deleted so the local tables
                                    // hold only this assessment. The sqlite_sequence row is then
                                    // set to the largest remaining ID, which for an emptied table
                                    // is NULL.
                                    sql.execSQL("delete from Self_Test_Question_Master");
                                    sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Self_Test_Question_Master) WHERE name='Self_Test_Question_Master'");
                                } catch (Exception ex) {
                                }
                                try {
                                    sql.execSQL("delete from Self_Test_Result_History");
                                    sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Self_Test_Result_History) WHERE name='Self_Test_Result_History'");
                                } catch (Exception en) {
                                }
                                // An item with status "2" opens license validation and sets i to
                                // the size, which ends the loop. Items inserted before it stay in
                                // the table.
                                for (int i = 0; i < response.body().size(); i++) {
                                    if (response.body().get(i).getStatus().equals("2")) {
                                        finish();
                                        overridePendingTransition(0, 0);
                                        Intent in = new Intent(getApplicationContext(), LicenseValidation.class);
                                        startActivity(in);
                                        overridePendingTransition(0, 0);
                                        i = response.body().size();
                                    } else {
                                        // Every other item becomes one local master row. Its exam
                                        // name combines the assignment id and name as "id_name",
                                        // and its duration is stored as a string.
                                        DBController db = new DBController(TeacherAssessmentQuestionView.this);
                                        db.open();
                                        db.insertSelfTestQuestionMaster(
                                                response.body().get(i).getSubject_Id(),
                                                response.body().get(i).getCate_Id(),
                                                response.body().get(i).getQuestion(),
                                                response.body().get(i).getOption_A(),
                                                response.body().get(i).getOption_B(),
                                                response.body().get(i).getOption_C(),
                                                response.body().get(i).getOption_D(),
                                                response.body().get(i).getQuestionImg(),
                                                response.body().get(i).getSolutionImg(),
                                                response.body().get(i).getCorrect_Answer(),
                                                response.body().get(i).getSolutionText(),
                                                response.body().get(i).getSubCateId(),
                                                response.body().get(i).getContextbook(),
                                                response.body().get(i).getQuestion_Id(),
                                                AssignmentId + "_" + AssignmentName,
                                                AssignmentDate,
                                                String.valueOf(response.body().get(i).getDuration()), ExamStartTime);
                                        db.close();
                                    }
                                }
                                try {
                                    db = new DBController(TeacherAssessmentQuestionView.this);
                                    db.open();
                                    // These are local row ids in the order DBController returns
                                    // them, not the server's question ids. Navigation and answers
                                    // use them.
                                    Cursor c = db.GETSelftTestQuestionId();
                                    if (c.moveToFirst()) {
                                        do {
                                            ArQuestionId.add(String.valueOf(c.getInt(0)));
                                            ArQuestionIdNew.add(String.valueOf(c.getInt(0)));
                                        } while (c.moveToNext());
                                    }
                                    c.close();
                                    db.close();
                                    QuestionId = ArQuestionId.toArray(new String[ArQuestionId.size()]);
                                    QuestionIdNew = ArQuestionIdNew.toArray(new String[ArQuestionIdNew.size()]);
                                    // The total time is the first row's Duration, in minutes,
                                    // multiplied by the number of rows, then by 60000. For
                                    // example, Duration "2" with 15 rows gives 2 × 15 × 60 × 1000
                                    // = 1,800,000 ms, which is 30 minutes. A non-numeric Duration
                                    // makes parseInt throw, so no timer starts and
                                    // mTimeLeftInMillis stays 0.
                                    String TotalDuration = "0";
                                    try {
                                        int Count = 0;
                                        Cursor curCount = sql.rawQuery("SELECT Duration FROM Self_Test_Question_Master", null);
                                        Count = curCount.getCount();
                                        if (curCount.moveToFirst()) {
                                            TotalDuration = curCount.getString(0);
                                        }
                                        curCount.close();
                                        mTimeLeftInMillis = Integer.parseInt(TotalDuration) * Count * 60 * 1000;
                                        TotalTimeDuration = Integer.parseInt(TotalDuration) * Count * 60 * 1000;
                                        startTimer();
                                    } catch (Exception e) {
                                    }
                                    // Starts at the first question. With exactly one question the
                                    // button reads "DONE" at once.
                                    currentQuestionIndex = 0;
                                    TXT_NO_QUES.setText((currentQuestionIndex + 1) + "/" + QuestionId.length);
                                    btnPrev.setVisibility(View.INVISIBLE);
                                    if ((currentQuestionIndex + 1) == QuestionId.length) btnNext.setText("DONE");
                                    // With no rows, a dialog replaces the question screen and
                                    // sends the user to the main menu.
                                    if (QuestionId.length > 0) {
                                        QuestionPopulate(QuestionId[currentQuestionIndex]);
                                    } else {
                                        AlertDialog pBuilder = new AlertDialog.Builder(TeacherAssessmentQuestionView.this).create();
                                        pBuilder.setTitle("WARNING");
                                        pBuilder.setMessage("Questions will be available very soon. Thanks.");
                                        pBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                                        pBuilder.setCancelable(false);
                                        pBuilder.setButton("Close", (dialog, which) -> {
                                            dialog.dismiss();
                                            finish();
                                            overridePendingTransition(0, 0);
                                            Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                                            startActivity(intent);
                                            overridePendingTransition(0, 0);
                                        });
                                        pBuilder.show();
                                    }
                                } catch (Exception edd) {
                                }
                            } else {
                                // An error status is shown like a failed download.
                                onFailure(call, new Exception(response.message()));
                            }
                            // Reached on both success and handled error. The dialog is dismissed
                            // again below, after the catch.
                            pd.dismiss();
                        } catch (Exception e) {
                            onFailure(call, e);
                        }
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(Call<List<QuestionModel>> call, Throwable t) {
                        // Handles network failures as well as the error status and exceptions
                        // routed here from onResponse. Close returns to the assessment list.
                        pd.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(TeacherAssessmentQuestionView.this);
                        alert.setTitle("WARNING");
                        alert.setMessage("Sorry!! Unable to download. Please try again later!!");
                        alert.setCancelable(false);
                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(new Intent(getApplicationContext(), ListOfTeachersAssessment.class));
                                overridePendingTransition(0, 0);
                            }
                        });
                        alert.show();
                    }
                });
            } else {
                // Offline, the download is not attempted and the user is sent back to the
                // assessment list.
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(TeacherAssessmentQuestionView.this);
                    alert.setTitle("WARNING");
                    alert.setMessage("Please enable your internet connection!!");
                    alert.setCancelable(false);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(getApplicationContext(), ListOfTeachersAssessment.class));
                            overridePendingTransition(0, 0);
                        }
                    });
                    alert.show();
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Drives drag, pinch-zoom and rotation of the popup image from raw touch events. Masking with
     * ACTION_MASK removes the pointer index bits, so second-finger down and up events match their
     * cases.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void viewTransformation(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stores the offset between the view and the finger's screen position so that
                // drags move the view relative to its start.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;
                break;
            // Lifting either finger of a pair ends the gesture. The remaining finger does not drag
            // until a new first-finger down.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            // A touch outside the view blocks further moves until the next down event.
            case MotionEvent.ACTION_OUTSIDE:
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;
            // Ends the gesture and blocks moves until the next first-finger down.
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                }
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers 10 pixels or less apart do not switch to ZOOM, so the first scale ratio
                // never starts from a near-zero distance.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // Recording the pair turns on rotation tracking even when the fingers are too
                // close to zoom. lastRotation gives the starting angle.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                lastRotation = rotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored once the finger has lifted or left, until the next down resets
                // isOutSide.
                if (!isOutSide) {
                    if (mode == DRAG) {
                        // A duration of 0 moves the view at once to the finger position plus the
                        // stored offset.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                    }
                    // Scale and rotation apply only with exactly two pointers. A third finger
                    // pauses them.
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist1 = spacing(event);
                        if (newDist1 > 10f) {
                            // The scale is the distance ratio since the last move applied on top of
                            // the view's current scale. For example, oldDist 100, newDist 150 and
                            // current scale 1 give 1.5.
                            float scale = (newDist1 / oldDist) * view.getScaleX();
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            oldDist = newDist1;
                        }
                        // lastEvent is non-null only after a second-finger down, so rotation
                        // starts from a recorded angle.
                        if (lastEvent != null) {
                            newRot = rotation(event);
                            // Rotation adds the change in the angle between the two fingers since
                            // the last move.
                            view.setRotation(view.getRotation() + (newRot - lastRotation));
                            lastRotation = newRot;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns the angle of the line from pointer 1 to pointer 0 in degrees, from -180 to 180,
     * using atan2. For example, a difference of 100 in x and 100 in y gives 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Returns the distance between the first two pointers, cut to a whole number. For example,
     * differences of 30 and 40 give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) (Math.sqrt(x * x + y * y));
    }

    /**
     * Sets the point to the average of the first two pointers. For example, (0,0) and (100,50)
     * give (50,25).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Starts a countdown from mTimeLeftInMillis, which must already be set, ticking once per
     * second. Each tick updates the remaining time and the label. When it ends, a dialog that
     * cannot be cancelled offers only a button that submits the results.
     */
    private void startTimer() {
        yourCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Keeping the remaining time here lets the Quit path and the time-up path compute
                // the time taken.
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            public void onFinish() {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherAssessmentQuestionView.this);
                builder.setMessage("Sorry!! Your TIME IS UP!!");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "View Result",
                        (dialog, id) -> {
                            dialog.cancel();
                            // Time taken is the full duration minus the last remaining value,
                            // formatted as "mm:ss" in the same way as on Quit.
                            long DurationTaken = TotalTimeDuration - mTimeLeftInMillis;
                            String TimeTaken = String.format(Locale.getDefault(), "%02d:%02d", (int) (DurationTaken / 1000) / 60, (int) (DurationTaken / 1000) % 60);
                            insertExamDetails(TimeTaken);
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }

        }.start();

        mTimerRunning = true;
    }

    /**
     * Formats the remaining time as two-digit minutes and seconds. For example, 754000 ms is 754
     * s, shown as "12:34". Minutes are not capped, so 6000 s shows "100:00".
     */
    public void updateCountDownText() {
        String TimeLeft = String.format(
                Locale.getDefault(),
                "%02d:%02d", (int) (mTimeLeftInMillis / 1000) / 60, (int) (mTimeLeftInMillis / 1000) % 60);
        tvcountdown.setText(TimeLeft);
    }

    /**
     * Stores one choice for the question at currentQuestionIndex. It reads the question's QId,
     * category, subcategory and correct answer from the local master row, then inserts a result
     * row with status "1" when the choice matches and "0" otherwise. Each tap calls the insert
     * again.
     */
    private void InsertSelectedAnswer(String studentAns) {
        String CorrectAnswer = "";
        int CategoryId = 0, SubCategoryId = 0, QID = 0;
        try {
            // The answer is tied to the question at currentQuestionIndex, so this must run while
            // that question is on screen. If the lookup fails, CorrectAnswer stays "" and every
            // choice is stored with status "0".
            String SelectAnswer = "SELECT QId,SubCategory_Id,CorrectAnswer,Category_Id FROM Self_Test_Question_Master where id=" + Integer.parseInt(QuestionId[currentQuestionIndex]);
            Cursor c1 = sql.rawQuery(SelectAnswer, null);
            if (c1.moveToFirst()) {
                try {
                    QID = c1.getInt(0);
                    SubCategoryId = c1.getInt(1);
                } catch (Exception e) {
                }
                try {
                    CorrectAnswer = c1.getString(2);
                    CategoryId = c1.getInt(3);
                } catch (Exception d) {
                }
            }
            try {
                c1.close();
            } catch (Exception ex) {
            }
        } catch (Exception e) {
        }

        try {
            // The match is an exact, case-sensitive string comparison, so "a" does not match "A".
            if (studentAns.equals(CorrectAnswer)) {
                DBController controller = new DBController(this);
                controller.open();
                controller.insertSelfTestResultHistory(Subject_Id, Integer.parseInt(QuestionId[currentQuestionIndex]), CorrectAnswer, studentAns, "1", String.valueOf(CategoryId), SubCategoryId, QID);
                controller.close();

            } else {
                DBController controller = new DBController(this);
                controller.open();
                controller.insertSelfTestResultHistory(Subject_Id, Integer.parseInt(QuestionId[currentQuestionIndex]), CorrectAnswer, studentAns, "0", String.valueOf(CategoryId), SubCategoryId, QID);
                controller.close();

            }
        } catch (Exception e) {
        }
    }

    final void insertExamDetails(String TimeTaken) {
        try {
            // The countdown is cancelled first so onFinish cannot raise the time-up dialog while
            // results are being sent. When offline, only the alert shows and the timer stays
            // cancelled. No countdown runs when the Duration could not be read.
            if (yourCountDownTimer != null) {
                yourCountDownTimer.cancel();
            }
            checkConnectivity connectivity = new checkConnectivity();
            final Context context = getApplicationContext();
            // Only when online are results sent, summaries written and the report opened.
            if (connectivity.check(context)) {
                try {
                    final ProgressDialog pd;
                    pd = new ProgressDialog(TeacherAssessmentQuestionView.this, AlertDialog.THEME_HOLO_LIGHT);
                    pd.setCancelable(false);
                    pd.setMessage("Please wait...");
                    pd.show();

                    // ExamName, ExamDate and ExamStartTime keep the values of the last master row
                    // read. They are used for the summary rows and the report extra.
                    String ExamStartTime = "", ExamDate = "", ExamName = "", studentAnswer = "", CorrectAnswer = "";
                    int AnswerStatus = 0;
                    String Status = "";
                    // One upload request is sent for each local question row, whether answered or
                    // not.
                    Cursor cursor = sql.rawQuery("select Qid,Subject_Id,Category_Id,SubCategory_Id,ExamName,ExamDate,ExamStartTime from Self_Test_Question_Master", null);
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                ExamName = cursor.getString(4);
                                ExamDate = cursor.getString(5);
                                ExamStartTime = cursor.getString(6);
                            } catch (Exception e) {
                            }
                            // Each question starts as "Skip" with empty answers and status 0. Only
                            // a stored answer row changes these values.
                            Status = "Skip";
                            studentAnswer = "";
                            CorrectAnswer = "";
                            AnswerStatus = 0;

                            try {
                                // Only the first stored answer row for the question's Qid is read.
                                Cursor c2 = sql.rawQuery("select StudentAns,AnswerStatus,CorrectAnswer from Self_Test_Result_History where Qid=" + cursor.getInt(0), null);
                                if (c2.moveToFirst()) {
                                    try {
                                        studentAnswer = c2.getString(0);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        AnswerStatus = c2.getInt(1);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        CorrectAnswer = c2.getString(2);
                                        // "Right" or "Wrong" is set only when an answer row
                                        // exists, based on its stored status.
                                        Status = AnswerStatus == 1 ? "Right" : "Wrong";
                                    } catch (Exception e) {
                                    }
                                }
                                try {
                                    c2.close();
                                } catch (Exception ex) {
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // Each call is queued asynchronously with empty callbacks. The
                                // loop does not wait, and the activity finishes below regardless
                                // of whether the uploads succeed.
                                Call<ResponseBody> call = ApiClient.getClient(TeacherAssessmentQuestionView.this).create(ApiInterface.class).insertChapterwiseSelfAssessmentResult(
                                        SchoolCode,
                                        Student_Id,
                                        cursor.getString(4),
                                        cursor.getString(5),
                                        String.valueOf(cursor.getInt(0)),
                                        CorrectAnswer,
                                        studentAnswer,
                                        String.valueOf(AnswerStatus),
                                        String.valueOf(cursor.getInt(1)),
                                        String.valueOf(cursor.getInt(2)),
                                        String.valueOf(cursor.getInt(3)),
                                        ExamStartTime,
                                        TimeTaken,
                                        "Assessment",
                                        Status, AssessmentId);
                                call.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    }
                                });
                            } catch (Exception e) {
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    try {
                        // One row is returned for each distinct subject, category and subcategory
                        // among the loaded questions. Each group gets its own summary row.
                        Cursor cur = sql.rawQuery("select Subject_Id,Category_Id,SubCategory_Id from Self_Test_Question_Master group by Subject_Id,Category_Id,SubCategory_Id", null);
                        if (cur.moveToFirst()) {
                            do {
                                long RecordSubCategorywiseCount = 0;
                                try {
                                    final DBController db = new DBController(TeacherAssessmentQuestionView.this);
                                    db.open();
                                    // The group's question total comes from DBController.
                                    RecordSubCategorywiseCount = db.recordSubCategorywiseCount(cur.getInt(0), cur.getInt(1), cur.getInt(2));
                                    db.close();
                                } catch (Exception e) {
                                }

                                long NoOfCorrectQuestion = 0;
                                try {
                                    // Counts the correct answers in the group. With no matching
                                    // rows, GROUP BY returns no row, so the count stays 0.
                                    String SelectTotalQuestion = "SELECT count(qid) FROM Self_Test_Result_History where AnswerStatus=1 and Subject_Id=" + cur.getInt(0) + " and Category_Id=" + cur.getInt(1) + " and SubCategory_Id=" + cur.getInt(2) + " group by SubCategory_Id";
                                    Cursor c = sql.rawQuery(SelectTotalQuestion, null);
                                    if (c.moveToFirst()) {
                                        NoOfCorrectQuestion = c.getLong(0);
                                    }
                                    c.close();
                                } catch (Exception ex) {
                                }

                                long NoOfWrongQuestion = 0;
                                try {
                                    // Counts the wrong answers in the same way, using status 0.
                                    String SelectWrongQuestion = "SELECT count(qid) FROM Self_Test_Result_History where AnswerStatus=0 and Subject_Id=" + cur.getInt(0) + " and Category_Id=" + cur.getInt(1) + " and SubCategory_Id=" + cur.getInt(2) + " group by SubCategory_Id";
                                    Cursor c1 = sql.rawQuery(SelectWrongQuestion, null);
                                    if (c1.moveToFirst()) {
                                        NoOfWrongQuestion = c1.getLong(0);
                                    }
                                    c1.close();
                                } catch (Exception ex) {
                                }

                                // Skipped is total minus answered. For example, 8 questions with 5
                                // right and 2 wrong gives 1 skipped.
                                long NoOfSkipQuestion = RecordSubCategorywiseCount - (NoOfCorrectQuestion + NoOfWrongQuestion);

                                try {
                                    // One summary row is kept per assignment and group. The first
                                    // submission inserts it with empty category and subcategory
                                    // names, and later submissions only update the four counts.
                                    Cursor cur2 = sql.rawQuery("select * from Final_Detailed_Result_History where Assignment_Id=? and Subject_Id=" + cur.getInt(0) + " and Category_Id=" + cur.getInt(1) + " and Sub_Category_Id=" + cur.getInt(2) + "", new String[]{String.valueOf(AssessmentId)});
                                    int count = cur2.getCount();
                                    cur2.close();
                                    if (count == 0) {
                                        sql.execSQL("insert into Final_Detailed_Result_History(Subject_Id,Category_Id,Sub_Category_Id,NoOfQuestion,NoOfCorrectQuestion,NoOfWrongQuestion,NoOfSkipQuestion,Assignment_Id,Assignment_Name,Assignment_Date,TypeOfAssessment,ExamStartTime,TimeTaken,SubjectName,CategoryName,SubCategoryName) values(" + cur.getInt(0) + "," + cur.getInt(1) + "," + cur.getInt(2) + "," + RecordSubCategorywiseCount + "," + NoOfCorrectQuestion + "," + NoOfWrongQuestion + "," + NoOfSkipQuestion + ",?,?,?,'Assessment',?,?,?,'','')",
                                                new Object[]{AssessmentId, ExamName, ExamDate, ExamStartTime, TimeTaken, Subject_Name});

                                    } else {
                                        sql.execSQL("update Final_Detailed_Result_History set NoOfQuestion=" + RecordSubCategorywiseCount + ",NoOfCorrectQuestion=" + NoOfCorrectQuestion + ",NoOfWrongQuestion=" + NoOfWrongQuestion + ",NoOfSkipQuestion=" + NoOfSkipQuestion + " where Assignment_Id=? and Subject_Id=" + cur.getInt(0) + " and Category_Id=" + cur.getInt(1) + " and Sub_Category_Id=" + cur.getInt(2) + "",
                                                new Object[]{AssessmentId});
                                    }
                                } catch (Exception ex) {
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    } catch (Exception ex) {
                    }
                    // The progress dialog is closed here, before the local flag is set and the
                    // report opens.
                    pd.dismiss();
                    // Sets flag=1 on this assessment's master row.
                    sql.execSQL("update assessment_master set flag=1 where Assignment_Id=?", new Object[]{AssessmentId});
                    AppSharedPreferences appSharedPreferences = new AppSharedPreferences(TeacherAssessmentQuestionView.this);
                    // The report screen can read the "Assessment" type from shared preferences.
                    appSharedPreferences.setTypeOfAssessment("Assessment");
                    finish();
                    overridePendingTransition(0, 0);
                    Intent intent = new Intent(TeacherAssessmentQuestionView.this, PerformanceReport.class);
                    // Packs the report data into one extra as subject, "~~~", exam name, "~",
                    // assessment id. For example, "Physics", "7_Weekly" and "7" give
                    // "Physics~~~7_Weekly~7".
                    intent.putExtra("categorydetails", Subject_Name + "~~~" + ExamName + "~" + AssessmentId);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } catch (Exception ex) {
                }
            } else {
                // Offline, only this alert appears. Closing it leaves the user on the question
                // screen.
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(TeacherAssessmentQuestionView.this);
                    alert.setTitle("WARNING");
                    alert.setMessage("Please enable your internet connection!!");
                    alert.setCancelable(false);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
        }
    }
}
