/*
 * Runs a timed chapter self-test. On create it reads the chapter from the intent, looks up the
 * subject and the selected student's registration row in local SQLite, then downloads the
 * chapter's questions, replaces the local question and result tables with them, and starts a
 * countdown sized from their duration. Next, Prev and a question grid move currentQuestionIndex
 * through QuestionId, and QuestionPopulate redraws each question. Each option tap stores a graded
 * answer. Quitting from the summary popup or running out of time calls insertExamDetails, which
 * posts results, writes per-subcategory summaries and opens the performance report.
 */
package com.branelix.subjectassessment.activity.selfassessment;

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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.ChapterList;
import com.branelix.subjectassessment.activity.LicenseValidation;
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

public class ChapterwiseTestQuestionView extends AppCompatActivity {

    /**
     * Reassigned by QuestionPopulate and by the download callback; each use opens it and then
     * closes it.
     */
    DBController db;
    /**
     * Handle on the "BraneLixSubject" database, opened in onCreate; every raw query and execSQL in
     * the activity goes through it, and each of those sits in a try block that swallows errors.
     */
    SQLiteDatabase sql;

    /**
     * Render the option HTML taken from columns 2 to 5 of the loaded question row.
     */
    MathJaxView tv_option_A,tv_option_B, tv_option_C,tv_option_D;
    /**
     * TXT_NO_QUES shows the "position/total" label and opens the question grid when tapped;
     * tvcountdown shows the remaining time as mm:ss.
     */
    TextView TXT_NO_QUES, tvcountdown;
    TextView learningMcq;
    LinearLayout ll_optionA, ll_optionB, ll_optionC, ll_optionD;

    /**
     * The text of btnNext also acts as state: when it reads "DONE", a tap opens the result summary
     * instead of advancing.
     */
    Button btnPrev, btnNext;
    /**
     * Holds either the question text view or the question image view, and is cleared before new
     * content is added.
     */
    LinearLayout myLayout;

    /**
     * Filled from the Registration_Details row of the selected student and passed to the download
     * and result API calls.
     */
    String Student_Id, KeyVal, SchoolCode;
    String RegNo;

    /**
     * Receives the same ids as ArQuestionId and becomes QuestionIdNew for the grid; both lists are
     * only appended to, in the download callback.
     */
    final ArrayList<String> ArQuestionIdNew = new ArrayList<>();
    boolean mTimerRunning = false;
    /**
     * Cancelled in onDestroy and in insertExamDetails so it cannot fire after the test ends.
     */
    CountDownTimer yourCountDownTimer;

    /**
     * Starts at the full test length and is replaced with the remaining time on every tick;
     * elapsed time is TotalTimeDuration minus this value.
     */
    long mTimeLeftInMillis;
    /**
     * Static, so it is shared by all instances of this activity and overwritten by each successful
     * download.
     */
    static long TotalTimeDuration;
    String Category_Id, Category_Name,Subject_Id,Subject_Name ;
    /**
     * Local question ids in navigation order, read after the download; null until the download
     * callback fills it.
     */
    String[] QuestionId;
    /**
     * Same ids as QuestionId; the grid adapter uses it, and the grid uses its length as the
     * question total.
     */
    String[] QuestionIdNew;
    final ArrayList<String> ArQuestionId = new ArrayList<String>();
    /**
     * Holds the base64-decoded bytes of the most recent image question.
     */
    byte[] imageBytes;

    /**
     * currentQuestionIndex is the index into QuestionId. currentQuestion is column 0 of the loaded
     * question row.
     */
    int currentQuestionIndex = 0,currentQuestion = 0;

    /**
     * Finger positions saved when a second finger lands, stored as x0, x1, y0, y1; a non-null
     * value lets ZOOM moves also rotate the image, and down or up events reset it.
     */
    float[] lastEvent = null;
    /**
     * Angles in degrees, as returned by rotation().
     */
    float lastRotation = 0f;
    float newRot = 0f;
    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Current gesture of viewTransformation; only DRAG and ZOOM moves change the view.
     */
    private int mode = NONE;

    // Remember some things for zooming
    private final PointF start = new PointF();
    /**
     * Midpoint between the two fingers, set when a second finger lands.
     */
    private final PointF mid = new PointF();
    /**
     * Finger spacing in pixels at the previous zoom step; each scale is taken relative to it.
     */
    float oldDist = 1f;

    /**
     * Offset from the touch point to the view origin, captured at ACTION_DOWN and added to every
     * raw move position so the image follows the finger without jumping.
     */
    private float xCoOrdinate, yCoOrdinate;

    /**
     * Set on up or outside events; while true, moves are ignored until the next ACTION_DOWN.
     */
    private boolean isOutSide;

    /**
     * The order of steps matters: the database opens before the subject and student lookups, and
     * those lookups fill the ids and keys that the toolbar and the download request need.
     * Listeners are attached after the download is only enqueued, so they are in place before the
     * asynchronous response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapterwise_test_question_view);

        final AppSharedPreferences appSharedPreferences = new AppSharedPreferences(ChapterwiseTestQuestionView.this);

        // FLAG_SECURE blocks screenshots and screen recording for every role other than "Sale".
        if (!appSharedPreferences.getRole().equals("Sale")) {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
            }
        }
        try {
            // Any error from this window setup is swallowed so the screen still loads.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
        try {
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        try {

                Bundle b = getIntent().getExtras();
            if (b != null) {
                // The extra has the form "id~name"; for example "12~Algebra" gives Category_Id
                // "12" and Category_Name "Algebra". If the text has no '~', Category_Id is still
                // set but reading strValue[1] throws, leaving Category_Name null.
                String strValue[] = b.getString("categorydetails").split("~");
                Category_Id = strValue[0];
                Category_Name = strValue[1];
            }

        } catch (Exception e) {
        }
        try {
            // Only the first Subject_Master row for the chapter is used to set the subject id and
            // name.
            Cursor cur1 = sql.rawQuery("select Subject_Id,Subject_Name from Subject_Master where Category_Id=?", new String[]{Category_Id});
            if (cur1.moveToFirst()) {
                Subject_Id = String.valueOf(cur1.getInt(0));
                Subject_Name = cur1.getString(1);
            }
            cur1.close();

        }catch (Exception ex){}
        try {
            String Query = "SELECT SchoolCode,KeyVal,RegNo,Student_Id FROM Registration_Details where Student_Id=?";
            // The student id comes from shared preferences; if no row matches, SchoolCode, KeyVal,
            // RegNo and Student_Id stay null.
            Cursor cur1 = sql.rawQuery(Query, new String[]{String.valueOf(appSharedPreferences.getSelectedStudentId())});
            if (cur1.moveToFirst()) {
                SchoolCode = cur1.getString(0);
                KeyVal = cur1.getString(1);
                RegNo = cur1.getString(2);
                Student_Id = String.valueOf(cur1.getInt(3));
            }
            cur1.close();

        } catch (Exception ex) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // If Subject_Name is null, toUpperCase throws and the catch leaves the toolbar without
            // this title.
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
        learningMcq.setText(Category_Name);
        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        myLayout = findViewById(R.id.ll_Question_Contents);
        try {
            checkConnectivity cc = new checkConnectivity();
            // Connectivity is checked here and again inside GetDownloadQuestions; when offline, a
            // non-cancelable dialog appears and its Close button finishes the activity.
            if (cc.check(getApplicationContext())) {
                GetDownloadQuestions();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChapterwiseTestQuestionView.this);
                builder.setTitle("WARNING");
                builder.setMessage("Please enable your internet connection!!");
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ChapterwiseTestQuestionView.this.finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception ex) {
        }
        ll_optionA = findViewById(R.id.ll_optionA);
        ll_optionB = findViewById(R.id.ll_optionB);
        ll_optionC = findViewById(R.id.ll_optionC);
        ll_optionD = findViewById(R.id.ll_optionD);
        // Each option tap stores the answer first, then marks only the tapped option green and the
        // other three yellow, matching what QuestionPopulate shows when the question is revisited.
        ll_optionA.setOnClickListener((view) -> {
            InsertSelectedAnswer("A");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
        });
        ll_optionB.setOnClickListener(view -> {
            InsertSelectedAnswer("B");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
        });
        ll_optionC.setOnClickListener(view -> {
            InsertSelectedAnswer("C");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
        });
        ll_optionD.setOnClickListener((view) -> {
            InsertSelectedAnswer("D");
            ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionD.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
        });
        btnNext.setOnClickListener(view -> {
            if (btnNext.getText().equals("DONE")) {
                try {
                    // The total is the number of loaded questions, and answered is the row count
                    // of Self_Test_Result_History, which the download empties; for example 10
                    // questions with 7 rows shows 7 answered and 3 unanswered.
                    int QuestionCounter = QuestionId.length;
                    int QuestionAnswered = 0;
                    int QuestionUnAnswered;
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View popupView = layoutInflater.inflate(R.layout.activity_result_layout, null);
                    // Full-screen focusable popup; Continue only dismisses it, so the test resumes
                    // with the timer still running.
                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    TextView txtTotalQuestions = popupView.findViewById(R.id.txtTotalQuestions);
                    txtTotalQuestions.setText(String.valueOf(QuestionCounter));
                    try {
                        String ResultQuery = "SELECT count(Qid) FROM Self_Test_Result_History";
                        Cursor cur = sql.rawQuery(ResultQuery, null);
                        if (cur.moveToFirst()) {
                            try {
                                QuestionAnswered = cur.getInt(0);
                            } catch (Exception e) {
                                QuestionAnswered = 0;
                            }
                        }
                        try {
                            cur.close();
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        QuestionAnswered = 0;
                    }
                    QuestionUnAnswered = QuestionCounter - QuestionAnswered;
                    TextView txtTotalAnswered = popupView.findViewById(R.id.txtTotalAnswered);
                    txtTotalAnswered.setText(String.valueOf(QuestionAnswered));
                    TextView txtTotalUnAnswered = popupView.findViewById(R.id.txtTotalUnAnswered);
                    txtTotalUnAnswered.setText(String.valueOf(QuestionUnAnswered));
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    popupWindow.setFocusable(true);
                    Button btnContinue = popupView.findViewById(R.id.btnContinue);
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    Button btnQuit = popupView.findViewById(R.id.btnQuit);
                    btnQuit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            try {
                                // Elapsed milliseconds are the total minus the remaining time; for
                                // example 600000 − 455000 = 145000 ms, which is 145 s and formats
                                // as "02:25".
                                long millis = TotalTimeDuration - mTimeLeftInMillis;

                                insertExamDetails(String.format(Locale.getDefault(), "%02d:%02d",
                                        (int) (millis / 1000) / 60,
                                        (int) (millis / 1000) % 60)
                                );

                            } catch (Exception exx) {
                            }
                        }
                    });
                } catch (Exception ex) {
                }

            } else {
                // After moving forward the index is at least 1, so PREV is shown; the label is
                // 1-based. With 5 questions, moving to index 4 shows "5/5" and switches Next to
                // "DONE".
                btnPrev.setVisibility(View.VISIBLE);
                currentQuestionIndex++;
                TXT_NO_QUES.setText((currentQuestionIndex + 1) + "/" + QuestionId.length);
                if ((currentQuestionIndex + 1) == QuestionId.length) {
                    btnNext.setText("DONE");
                }
                QuestionPopulate(QuestionId[currentQuestionIndex]);
            }
        });
        btnPrev.setOnClickListener(view -> {
            // Moving back always leaves at least one question ahead, so Next is shown again and
            // reset to "NEXT".
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText("NEXT");
            currentQuestionIndex--;
            TXT_NO_QUES.setText((currentQuestionIndex + 1) + "/" + QuestionId.length);
            // PREV is hidden at index 0, which keeps currentQuestionIndex from going negative.
            if (currentQuestionIndex == 0) {
                btnPrev.setVisibility(View.INVISIBLE);
            }
            QuestionPopulate(QuestionId[currentQuestionIndex]);
        });
        TXT_NO_QUES.setOnClickListener(view -> {
            try {
                // Opens a grid of every question in a popup the size of the display; the adapter
                // receives the current index along with both id arrays.
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.grid_view_layout, null);
                ImageView imgClose = popupView.findViewById(R.id.btnClose);
                final GridView simpleList = popupView.findViewById(R.id.grid);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                simpleList.setAdapter(new CustomGridAdapter(ChapterwiseTestQuestionView.this, QuestionIdNew, currentQuestionIndex, QuestionId, ""));
                simpleList.setOnItemClickListener((parent, view1, position, id) -> {
                    popupWindow.dismiss();
                    // The tapped cell is made 1-based so it can be compared with the length; for
                    // example tapping the fifth of 5 cells gives position 5, sets "DONE" and makes
                    // the index 4.
                    position = position + 1;
                    try {
                        if (position == QuestionIdNew.length) {
                            btnNext.setText("DONE");
                        } else {
                            btnNext.setText("NEXT");
                        }
                        currentQuestionIndex = position - 1;
                        // PREV is hidden only when the jump lands on the first question, the same
                        // rule the Prev button keeps.
                        btnPrev.setVisibility(currentQuestionIndex == 0 ? View.INVISIBLE : View.VISIBLE);
                        QuestionPopulate(QuestionId[currentQuestionIndex]);
                        TXT_NO_QUES.setText(QuestionIdNew[position - 1] + "/" + QuestionIdNew.length);
                    } catch (Exception ex) {
                    }
                });

                imgClose.setOnClickListener((view14) -> {
                    popupWindow.dismiss();
                });
            } catch (Exception ex) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // A countdown left running would raise the time-up dialog on a dead window.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads one question by local id through GETSelfTestQuestions, where column 0 is the row id,
     * column 1 is the question HTML and columns 2 to 5 are the options. It fills the options,
     * restores the highlight for any stored answer, then shows the text or, if the text is too
     * short, the base64 image. It opens and closes its own DBController on each call.
     */
    private void QuestionPopulate(String id) {
        String QuestionImg,StudentAnswer = "";
        try {
            QuestionImg = "";
            db = new DBController(this);
            db.open();
            Cursor cur = db.GETSelfTestQuestions(Integer.parseInt(id));
            if (cur.moveToFirst()) {
                currentQuestion = cur.getInt(0);
                // The two-argument Html.fromHtml exists only from API 24 (N); older devices use
                // the one-argument form. Converting to a Spanned and back to a String drops the
                // tags, and the resulting text is then given to MathJaxView as HTML data.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tv_option_A.loadData(String.valueOf(Html.fromHtml(cur.getString(2),Html.FROM_HTML_MODE_COMPACT)),"text/html; charset=UTF-8", null);
                    tv_option_B.loadData(String.valueOf(Html.fromHtml(cur.getString(3),Html.FROM_HTML_MODE_COMPACT)),"text/html; charset=UTF-8", null);
                    tv_option_C.loadData(String.valueOf(Html.fromHtml(cur.getString(4),Html.FROM_HTML_MODE_COMPACT)),"text/html; charset=UTF-8", null);
                    tv_option_D.loadData(String.valueOf(Html.fromHtml(cur.getString(5),Html.FROM_HTML_MODE_COMPACT)),"text/html; charset=UTF-8", null);

                } else {
                    tv_option_A.loadData(String.valueOf(Html.fromHtml(cur.getString(2))),"text/html; charset=UTF-8", null);
                    tv_option_B.loadData(String.valueOf(Html.fromHtml(cur.getString(3))),"text/html; charset=UTF-8", null);
                    tv_option_C.loadData(String.valueOf(Html.fromHtml(cur.getString(4))),"text/html; charset=UTF-8", null);
                    tv_option_D.loadData(String.valueOf(Html.fromHtml(cur.getString(5))),"text/html; charset=UTF-8", null);

                }
                try {
                    // The stored answer is looked up by this question's id in column aid; if there
                    // is no row, StudentAnswer stays "" and no option is highlighted.
                    String Query = "SELECT StudentAns FROM Self_Test_Result_History where aid=" + id;
                    Cursor cur1 = sql.rawQuery(Query, null);
                    if (cur1.moveToFirst()) {
                        try {
                            StudentAnswer = cur1.getString(0);
                        } catch (Exception e) {
                            StudentAnswer = "";
                        }
                    }
                    try {
                        cur1.close();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    StudentAnswer = "";
                }
                // The same four option views are reused for every question, so all are reset to
                // yellow before at most one is turned green.
                ll_optionA.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
                ll_optionB.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
                ll_optionC.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
                ll_optionD.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
                if (StudentAnswer.equals("A"))
                    ll_optionA.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                else if (StudentAnswer.equals("B"))
                    ll_optionB.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                else if (StudentAnswer.equals("C"))
                    ll_optionC.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                else if (StudentAnswer.equals("D"))
                    ll_optionD.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));

                // Question text of 5 characters or fewer counts as absent and the image is used
                // instead; for example "<p></p>" has 7 characters and is shown as text.
                if (cur.getString(1).length() > 5) {
                    myLayout.removeAllViews();
                    View child = getLayoutInflater().inflate(R.layout.question_text_view, myLayout, false);
                    MathJaxView questionTextView = child.findViewById(R.id.questioncontent);
                    myLayout.addView(child);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        questionTextView.loadData(String.valueOf(Html.fromHtml(cur.getString(1), Html.FROM_HTML_MODE_COMPACT)),"text/html; charset=UTF-8", null);
                    } else {
                        questionTextView.loadData(String.valueOf(Html.fromHtml(cur.getString(1))),"text/html; charset=UTF-8", null);
                    }
                } else {
                    try {
                        // Looks up the image by currentQuestion, the row id just read from column
                        // 0.
                        String Query = "select QuestionImg from Self_Test_Question_Master where id=" + currentQuestion;
                        Cursor cur1 = sql.rawQuery(Query, null);
                        if (cur1.moveToFirst()) {
                            QuestionImg = cur1.getString(0);
                        }
                        cur1.close();
                        // Only image strings longer than 50 characters are decoded; otherwise
                        // myLayout is neither cleared nor refilled here.
                        if (QuestionImg.length() > 50) {
                            myLayout.removeAllViews();
                            imageBytes = Base64.decode(QuestionImg, Base64.DEFAULT);
                            // BitmapFactory returns null for bytes it cannot decode, and the
                            // ImageView then shows nothing.
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View view = layoutInflater.inflate(R.layout.question_image_view, null);
                            final ImageView imageView = view.findViewById(R.id.questioncontent);
                            imageView.setImageBitmap(bitmap);
                            myLayout.addView(view);
                            ImageView btnZoom = view.findViewById(R.id.QuestionZoom);
                            // The zoom button and a tap on the image open the same full-screen
                            // viewer, whose touches go to viewTransformation for drag, pinch-zoom
                            // and rotation; Close dismisses it.
                            btnZoom.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View curView = inflater.inflate(R.layout.explore_image_view, null);
                                        final PopupWindow dialog = new PopupWindow(curView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                        dialog.showAtLocation(curView, Gravity.CENTER, 0, 0);
                                        dialog.setFocusable(true);
                                        ImageView image = curView.findViewById(R.id.imgQuestionView);
                                        image.setImageBitmap(bitmap);
                                        image.setOnTouchListener((v1, event) -> {
                                            final ImageView view = (ImageView) v1;
                                            view.bringToFront();
                                            viewTransformation(view, event);
                                            // Returning true consumes the gesture, so the later
                                            // move and up events keep coming to this listener.
                                            return true;
                                        });
                                        ImageView imgClose = curView.findViewById(R.id.btnClose);
                                        imgClose.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            imageView.setOnClickListener(view1 -> {
                                try {
                                    LayoutInflater inflater = (LayoutInflater) ChapterwiseTestQuestionView.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View curView = inflater.inflate(R.layout.explore_image_view, null);
                                    final PopupWindow dialog = new PopupWindow(curView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                    dialog.showAtLocation(curView, Gravity.CENTER, 0, 0);
                                    dialog.setFocusable(true);
                                    ImageView image = curView.findViewById(R.id.imgQuestionView);
                                    image.setImageBitmap(bitmap);
                                    image.setOnTouchListener((v, event) -> {
                                        final ImageView view2 = (ImageView) v;
                                        view2.bringToFront();
                                        viewTransformation(view2, event);
                                        return true;
                                    });
                                    ImageView imgClose = curView.findViewById(R.id.btnClose);
                                    imgClose.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            });
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            cur.close();
            db.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Downloads the chapter's questions and rebuilds the local test. It empties the question and
     * result tables, inserts each returned question tagged with one assignment id, the exam date
     * and the start time, reloads the ids, sizes and starts the timer, and shows the first
     * question. A non-cancelable progress dialog stays up until the response or the failure is
     * handled.
     */
    private void GetDownloadQuestions() {
        checkConnectivity cc = new checkConnectivity();
        if (cc.check(getApplicationContext())) {
            Call<List<QuestionModel>> call1;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String ExamDate = df.format(c.getTime());
            SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
            // This pattern uses "hh", the 12-hour clock field, so afternoon times give the same
            // digits as morning ones.
            SimpleDateFormat df2 = new SimpleDateFormat("ddMMyyyyhhmmss");
            final String currentDateandTime = df2.format(c.getTime());
            // AssignmentId joins student id, RegNo and the 14-digit stamp; for example student 7
            // with RegNo "R1" gives "7_R1_" followed by the digits. The replaceAll removes any
            // character that is not a letter or digit.
            String AssignmentId = Student_Id + "_" + RegNo + "_" + currentDateandTime.replaceAll("[^a-zA-Z0-9]", "");
            String ExamStartTime = df1.format(c.getTime());
            ApiInterface apiInterface = ApiClient.getClient(ChapterwiseTestQuestionView.this).create(ApiInterface.class);
            call1 = apiInterface.Mobile_Student_Get_Chapterwise_Questions(SchoolCode, KeyVal, Integer.parseInt(Category_Id), 1, Student_Id);

            final ProgressDialog pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call1.enqueue(new Callback<List<QuestionModel>>() {
                @Override
                public void onResponse(Call<List<QuestionModel>> call, Response<List<QuestionModel>> response) {

                    try {
                        if (response.isSuccessful()) {
                            try {
                                // After the table is emptied, its sqlite_sequence entry is set to
                                // MAX(ID) of the empty table, so the autoincrement counter no
                                // longer holds the old highest id.
                                sql.execSQL("delete from Self_Test_Question_Master");
                                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Self_Test_Question_Master) WHERE name='Self_Test_Question_Master'");
                            } catch (Exception ex) {
                            }
                            try {
                                // Result history is cleared as well, so stored answers and counts
                                // belong only to this download.
                                sql.execSQL("delete from Self_Test_Result_History");
                                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Self_Test_Result_History) WHERE name='Self_Test_Result_History'");
                            } catch (Exception ex) {
                            }
                            for (int i = 0; i < response.body().size(); i++) {

                                // A status of "2" on any item opens LicenseValidation and ends the
                                // loop by setting i to the size; items before it stay inserted.
                                // For example, with 5 items and status "2" at index 2, only items
                                // 0 and 1 are saved.
                                if (response.body().get(i).getStatus().equals("2")) {
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                                    overridePendingTransition(0, 0);
                                    i = response.body().size();
                                } else {
                                    // Every returned question gets its own controller, opened and
                                    // closed around a single insert.
                                    DBController controller = new DBController(ChapterwiseTestQuestionView.this);
                                    controller.open();
                                    controller.insertSelfTestQuestionMaster(response.body().get(i).getSubject_Id(), response.body().get(i).getCate_Id(),
                                            response.body().get(i).getQuestion(), response.body().get(i).getOption_A(),
                                            response.body().get(i).getOption_B(), response.body().get(i).getOption_C(),
                                            response.body().get(i).getOption_D(), response.body().get(i).getQuestionImg(),
                                            response.body().get(i).getSolutionImg(), response.body().get(i).getCorrect_Answer(),
                                            response.body().get(i).getSolutionText(), response.body().get(i).getSubCateId(),
                                            response.body().get(i).getContextbook(), response.body().get(i).getQuestion_Id(),
                                            AssignmentId, ExamDate, String.valueOf(response.body().get(i).getDuration()), ExamStartTime);
                                    controller.close();
                                }
                            }
                            try {
                                db = new DBController(ChapterwiseTestQuestionView.this);
                                db.open();
                                // The order of this cursor sets the navigation order, and both id
                                // lists get identical copies.
                                Cursor cur1 = db.GETSelftTestQuestionId();
                                if (cur1.moveToFirst()) {
                                    do {
                                        ArQuestionId.add(String.valueOf(cur1.getInt(0)));
                                        ArQuestionIdNew.add(String.valueOf(cur1.getInt(0)));
                                    } while (cur1.moveToNext());
                                }
                                cur1.close();
                                db.close();
                                QuestionId = ArQuestionId.toArray(new String[ArQuestionId.size()]);
                                QuestionIdNew = ArQuestionIdNew.toArray(new String[ArQuestionIdNew.size()]);
                                String TotalDuration = "0";
                                try {
                                    Cursor cur2;
                                    // The Duration of the first row is treated as minutes per
                                    // question and multiplied by the row count; for example "2"
                                    // with 15 rows gives 2*15*60*1000 = 1800000 ms, shown as
                                    // 30:00. A value that is not a number throws and no timer
                                    // starts.
                                    cur2 = sql.rawQuery("SELECT Duration FROM Self_Test_Question_Master", null);
                                    int masterCount = cur2.getCount();
                                    if (cur2.moveToFirst()) {
                                        TotalDuration = cur2.getString(0);
                                    }
                                    cur2.close();
                                    // The product is computed in int before it is widened to long,
                                    // so totals above 2147483647 ms wrap.
                                    mTimeLeftInMillis = Integer.parseInt(TotalDuration) * masterCount * 60 * 1000;
                                    TotalTimeDuration = Integer.parseInt(TotalDuration) * masterCount * 60 * 1000;
                                    startTimer();
                                } catch (Exception ex) {
                                }
                                // Starts at the first question; when there is only one question,
                                // Next reads "DONE" straight away.
                                currentQuestionIndex = 0;
                                TXT_NO_QUES.setText((currentQuestionIndex + 1) + "/" + QuestionId.length);
                                btnPrev.setVisibility(View.INVISIBLE);
                                if ((currentQuestionIndex + 1) == QuestionId.length) btnNext.setText("DONE");
                                if (QuestionId.length > 0) {
                                    QuestionPopulate(QuestionId[currentQuestionIndex]);
                                } else {
                                    // With no questions, a non-cancelable alert appears whose
                                    // Close finishes this screen and opens ChapterList with
                                    // "name~id" of the subject.
                                    AlertDialog alert = new AlertDialog.Builder(ChapterwiseTestQuestionView.this).create();
                                    alert.setTitle("WARNING");
                                    alert.setMessage("Questions will be available very soon. Thanks.");
                                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                                    alert.setCancelable(false);
                                    alert.setButton("Close", (dialog, which) -> {
                                        dialog.dismiss();
                                        ChapterwiseTestQuestionView.this.finish();
                                        ChapterwiseTestQuestionView.this.overridePendingTransition(0, 0);
                                        Intent myIntent = new Intent(getApplicationContext(), ChapterList.class);
                                        myIntent.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                                        startActivity(myIntent);
                                        ChapterwiseTestQuestionView.this.overridePendingTransition(0, 0);
                                    });
                                    alert.show();
                                }
                            } catch (Exception ex) {
                            }

                        } else {
                            // An error status is shown like a failed download.
                            onFailure(call, new Exception(response.message()));
                        }

                        // The progress dialog is dismissed here on the success path; any exception
                        // goes to onFailure, which also dismisses it.
                        pd.dismiss();
                    } catch (Exception arrayEx) {
                        // onFailure is called directly, so any exception in handling the response
                        // shows the same download-failed dialog.
                        onFailure(call, arrayEx);
                    }
                }

                @Override
                public void onFailure(Call<List<QuestionModel>> call, Throwable t) {

                    // On failure, a non-cancelable dialog appears and its Close button finishes
                    // the activity.
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChapterwiseTestQuestionView.this);
                    builder.setTitle("WARNING");
                    builder.setMessage("Sorry!! Unable to download. Please try again later!!");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ChapterwiseTestQuestionView.this.finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            });

        } else {
            // Same offline dialog as in onCreate; Close finishes the activity.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChapterwiseTestQuestionView.this);
                builder.setTitle("WARNING");
                builder.setMessage("Please enable your internet connection!!");
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ChapterwiseTestQuestionView.this.finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception ex) {
            }
        }

    }
    /**
     * Skips Activity's own key-down handling for every key, which is where the back key is
     * normally tracked.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Moves, scales and rotates the enlarged image, keeping gesture state in fields between
     * events. ACTION_DOWN starts DRAG, a second finger switches to ZOOM when the fingers are more
     * than 10 px apart and records the starting angle, moves apply translation or scale and
     * rotation, and any up event returns to NONE.
     */
    private void viewTransformation(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the offset stays valid while the view itself
                // moves under the finger.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();

                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // When the fingers are 10 px apart or less, the mode stays DRAG, but lastEvent and
                // lastRotation are still recorded.
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                // lastRotation is the finger-line angle when the second finger lands. Each move
                // adds the change from lastRotation and then moves lastRotation on to the new
                // angle.
                lastRotation = rotation(event);
                break;
            // ACTION_UP falls through ACTION_OUTSIDE and ACTION_POINTER_UP, so all three end the
            // gesture; lifting just one of two fingers sets NONE but leaves isOutSide false, so
            // the remaining finger moves nothing until the next down.
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                }
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                // falls through
            case MotionEvent.ACTION_OUTSIDE:
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                // falls through
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == DRAG) {
                        // A zero-duration animation places the view at once at the finger position
                        // plus the saved offset.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                    }
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist1 = spacing(event);
                        if (newDist1 > 10f) {
                            // Scale is the ratio of the current finger spacing to the spacing at
                            // the last move, applied to the current scale.
                            float scale = newDist1 / oldDist * view.getScaleX();
                            // For example, spacing going from 200 to 220 at scale 1.0 gives 1.1,
                            // and oldDist then becomes 220 for the next step.
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            oldDist = newDist1;
                        }
                        if (lastEvent != null) {
                            newRot = rotation(event);
                            // Only the change since the last move is added; for example,
                            // lastRotation 30° and a new angle of 45° turn the view by 15°.
                            view.setRotation(view.getRotation() + (newRot - lastRotation));
                            lastRotation = newRot;
                        }
                    }
                }
                break;
        }

    }

    /**
     * The angle of the line from the second pointer to the first, from atan2 in degrees within
     * −180 to 180; for example dx = 10 and dy = 10 give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Euclidean distance between the first two pointers, cut to whole pixels by the int cast; for
     * example dx 3 and dy 4 give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointer positions in point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Counts down from mTimeLeftInMillis in 1-second ticks; each tick stores the remaining time
     * and redraws the label. At the end a non-cancelable dialog appears whose button submits the
     * elapsed time through insertExamDetails.
     */
    private void startTimer() {
        yourCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long l) {
                mTimeLeftInMillis = l;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChapterwiseTestQuestionView.this);
                builder.setTitle("WARNING");
                builder.setMessage("Sorry!! Your TIME IS UP!!");
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("View Result", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // mTimeLeftInMillis still holds the value from the last tick, so the
                        // elapsed time comes out slightly under the full total.
                        long millis = TotalTimeDuration - mTimeLeftInMillis;

                        insertExamDetails(String.format(Locale.getDefault(), "%02d:%02d",

                                (int) (millis / 1000) / 60,
                                (int) (millis / 1000) % 60));

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }.start();
        mTimerRunning = true;
    }

    /**
     * Seconds are truncated; for example 125999 ms is 125 s and shows "02:05". Minutes have no
     * upper limit, so 6000 s shows "100:00".
     */
    public void updateCountDownText() {

        int seconds = (int) (mTimeLeftInMillis / 1000);

        tvcountdown.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Records a tap on the question at currentQuestionIndex. It reads QId, SubCategory_Id and
     * CorrectAnswer from Self_Test_Question_Master and writes a result row with status "1" when
     * the tap matches, otherwise "0". If the lookup fails, CorrectAnswer stays "" and QId stays 0,
     * so the tap is stored as wrong.
     */
    private void InsertSelectedAnswer(String Answer) {
        int QId = 0;
        int SubCategory_Id = 0;
        String CorrectAnswer = "";

        try {
            String Query = "SELECT QId,SubCategory_Id,CorrectAnswer FROM Self_Test_Question_Master where id=" + Integer.parseInt(QuestionId[currentQuestionIndex]);
            Cursor cur1 = sql.rawQuery(Query, null);

            if (cur1.moveToFirst()) {
                try {
                    QId = cur1.getInt(0);
                    try {
                        SubCategory_Id = cur1.getInt(1);
                        CorrectAnswer = cur1.getString(2);
                    } catch (Exception e) {
                        CorrectAnswer = "";
                    }
                } catch (Exception e) {
                    QId = 0;
                }
            }
            try {
                cur1.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        try {
            // The comparison is exact and case-sensitive; for example "a" against a stored "A" is
            // graded wrong.
            if (Answer.equals(CorrectAnswer)) {
                DBController controller = new DBController(this);
                controller.open();
                controller.insertSelfTestResultHistory(Subject_Id, Integer.parseInt(QuestionId[currentQuestionIndex]), CorrectAnswer, Answer, "1", Category_Id, SubCategory_Id, QId);
                controller.close();
            } else {
                DBController controller = new DBController(this);
                controller.open();
                controller.insertSelfTestResultHistory(Subject_Id, Integer.parseInt(QuestionId[currentQuestionIndex]), CorrectAnswer, Answer, "0", Category_Id,SubCategory_Id, QId);
                controller.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Ends the test. The timer is always cancelled first; then, only when online, each flagged
     * question's result is posted, per-subcategory summaries are rebuilt and PerformanceReport
     * opens. When offline, only a toast is shown.
     */
    final void insertExamDetails(String TimeTaken) {
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        checkConnectivity cc = new checkConnectivity();
        if (cc.check(getApplicationContext())) {
            int AnswerStatus = 0;
            String CorrectAnswer = "", StudentAnswer = "", Status = "", AssignmentId = "", AssignmentDate = "", ExamStartTime = "";
            try {
                final ProgressDialog pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();
                // Each flagged question starts as "Skip" and becomes "Right" or "Wrong" only if a
                // result row exists for it.
                Cursor cur = sql.rawQuery("select Qid,Subject_Id,Category_Id,SubCategory_Id,ExamName,ExamDate,ExamStartTime from Self_Test_Question_Master where flag=1", null);
                if (cur.moveToFirst()) {
                    do {
                        Status = "Skip";
                        AssignmentId = cur.getString(4);
                        AssignmentDate = cur.getString(5);
                        // Column 6 is the start time, not a duration. It is sent as ExamStartTime
                        // and stored as ExamStartTime in the summary.
                        ExamStartTime = cur.getString(6);
                        try {
                            // The result row is found by Qid; an AnswerStatus of 1 means Right and
                            // any other value means Wrong. With no row, the answers are sent
                            // empty, the status is 0 and the question stays Skip.
                            String Query = "select StudentAns,AnswerStatus,CorrectAnswer from Self_Test_Result_History where Qid=" + cur.getInt(0) + "";
                            Cursor cur1 = sql.rawQuery(Query, null);
                            if (cur1.moveToFirst()) {
                                StudentAnswer = cur1.getString(0);
                                CorrectAnswer = "";
                                try {
                                    AnswerStatus = cur1.getInt(1);
                                    try {
                                        CorrectAnswer = cur1.getString(2);
                                        if (AnswerStatus == 1)
                                            Status = "Right";
                                        else
                                            Status = "Wrong";
                                    } catch (Exception e) {
                                        CorrectAnswer = "";
                                    }
                                } catch (Exception e) {
                                    AnswerStatus = 0;
                                }
                            } else {
                                StudentAnswer = "";
                                CorrectAnswer = "";
                                AnswerStatus = 0;
                            }
                            try {
                                cur1.close();
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                            StudentAnswer = "";
                            CorrectAnswer = "";
                            AnswerStatus = 0;
                        }

                        try {
                            ApiInterface apiInterface = ApiClient.getClient(ChapterwiseTestQuestionView.this).create(ApiInterface.class);
                            // One asynchronous post per question; both callbacks are empty, so the
                            // report opens without waiting for any of them.
                            Call<ResponseBody> call1 = apiInterface.insertChapterwiseSelfAssessmentResult(SchoolCode,Student_Id,cur.getString(4), cur.getString(5), String.valueOf(cur.getInt(0)), CorrectAnswer, StudentAnswer, String.valueOf(AnswerStatus), String.valueOf(cur.getInt(1)), String.valueOf(cur.getInt(2)), String.valueOf(cur.getInt(3)), ExamStartTime, TimeTaken, "Self", Status, AssignmentId);
                            call1.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                }
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                        } catch (Exception ex) {
                        }
                    } while (cur.moveToNext());

                }
                cur.close();
                // The summary is written best effort; the report opens even if it fails
                try {
                    Cursor CategoryCount;
                    // One row for each subject, category and subcategory of this chapter, and each
                    // row gets its own summary.
                    String SelectQuery = "select Subject_Id,Category_Id,Sub_Category_Id,Subject_Name,Category_Name,Sub_Category from Subject_Master where Category_Id=? group by Subject_Id,Category_Id,Sub_Category_Id";
                    CategoryCount = sql.rawQuery(SelectQuery, new String[]{Category_Id});

                    if (CategoryCount.moveToFirst()) {
                        do {
                            long TotalQuestion, CorrectQuestion = 0, WrongQuestion = 0, SkipQuestion;
                            try {
                                DBController db = new DBController(ChapterwiseTestQuestionView.this);
                                db.open();
                                // The total comes from recordSubCategorywiseCount; if it fails,
                                // the total counts as 0.
                                TotalQuestion = db.recordSubCategorywiseCount(CategoryCount.getInt(0), CategoryCount.getInt(1), CategoryCount.getInt(2));
                                try {
                                    db.close();
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                                TotalQuestion = 0;
                            }

                            try {
                                SelectQuery = "SELECT count(qid) FROM Self_Test_Result_History where AnswerStatus=1 and Subject_Id=" + CategoryCount.getInt(0) + " and Category_Id=" + CategoryCount.getInt(1) + " and SubCategory_Id=" + CategoryCount.getInt(2) + " group by SubCategory_Id";
                                Cursor cur2 = sql.rawQuery(SelectQuery, null);
                                if (cur2.moveToFirst()) {
                                    CorrectQuestion = cur2.getLong(0);
                                }
                                cur2.close();
                            } catch (Exception e) {
                            }
                            try {
                                SelectQuery = "SELECT count(qid) FROM Self_Test_Result_History where AnswerStatus=0 and Subject_Id=" + CategoryCount.getInt(0) + " and Category_Id=" + CategoryCount.getInt(1) + " and SubCategory_Id=" + CategoryCount.getInt(2) + " group by SubCategory_Id";
                                Cursor cur1 = sql.rawQuery(SelectQuery, null);
                                if (cur1.moveToFirst()) {
                                    WrongQuestion = cur1.getLong(0);
                                }
                                try {
                                    cur1.close();
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                                WrongQuestion = 0;
                            }
                            // Skipped = total minus (correct + wrong); for example 12 total, 7
                            // correct and 3 wrong give 2 skipped.
                            SkipQuestion = TotalQuestion - (CorrectQuestion + WrongQuestion);

                            try {
                                // AssignmentId is the value from the last question row read above;
                                // an existing summary for that assignment and subcategory is
                                // updated, otherwise one is inserted, so submitting again
                                // overwrites the counts instead of adding rows.
                                SelectQuery = "select * from Final_Detailed_Result_History where Assignment_Id=? and Subject_Id=" + CategoryCount.getInt(0) + " and Category_Id=" + CategoryCount.getInt(1) + " and Sub_Category_Id=" + CategoryCount.getInt(2) + "";
                                Cursor cur5 = sql.rawQuery(SelectQuery, new String[]{AssignmentId});
                                int cnt1 = cur5.getCount();
                                cur5.close();
                                if (cnt1 == 0) {
                                    sql.execSQL("insert into Final_Detailed_Result_History(Subject_Id,Category_Id,Sub_Category_Id,NoOfQuestion,NoOfCorrectQuestion,NoOfWrongQuestion,NoOfSkipQuestion,Assignment_Id,Assignment_Name,Assignment_Date,TypeOfAssessment,ExamStartTime,TimeTaken,SubjectName,CategoryName,SubCategoryName) values(" + CategoryCount.getInt(0) + "," + CategoryCount.getInt(1) + "," + CategoryCount.getInt(2) + "," + TotalQuestion + "," + CorrectQuestion + "," + WrongQuestion + "," + SkipQuestion + ",?,?,?,'Self',?,?,?,?,?)",
                                            new Object[]{AssignmentId, AssignmentId, AssignmentDate, ExamStartTime, TimeTaken, CategoryCount.getString(3), CategoryCount.getString(4), CategoryCount.getString(5)});
                                } else {
                                    sql.execSQL("update Final_Detailed_Result_History set NoOfQuestion=" + TotalQuestion + ",NoOfCorrectQuestion=" + CorrectQuestion + ",NoOfWrongQuestion=" + WrongQuestion + ",NoOfSkipQuestion=" + SkipQuestion + " where Assignment_Id=? and Subject_Id=" + CategoryCount.getInt(0) + " and Category_Id=" + CategoryCount.getInt(1) + " and Sub_Category_Id=" + CategoryCount.getInt(2) + "",
                                            new Object[]{AssignmentId});
                                }
                            } catch (Exception ex) {
                            }

                        } while (CategoryCount.moveToNext());
                    }
                    CategoryCount.close();
                } catch (Exception e) {
                }
                pd.dismiss();

                // The assessment type "Self" is saved to preferences before the report is opened.
                AppSharedPreferences appsharedpreferences = new AppSharedPreferences(this);
                appsharedpreferences.setTypeOfAssessment("Self");
                this.finish();
                overridePendingTransition(0, 0);
                Intent myIntent = new Intent(this, PerformanceReport.class);
                // The extra has the form "subject name~category id~category name~assignment
                // id~assignment id", with AssignmentId repeated in the last two places.
                myIntent.putExtra("categorydetails", Subject_Name + "~" + Category_Id + "~" + Category_Name + "~" + AssignmentId + "~" + AssignmentId);
                startActivity(myIntent);
                overridePendingTransition(0, 0);

            } catch (Exception e) {
            }

        } else {
            Toast.makeText(getApplicationContext(), "Please enable your internet connection!!", Toast.LENGTH_LONG).show();
        }
    }

}
