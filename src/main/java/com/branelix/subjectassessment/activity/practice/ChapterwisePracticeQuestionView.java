/*
 * Downloads the practice multiple-choice questions for one chapter category, stores them in the
 * local SQLite table Practice_Question_Master, and lets the student page through them one at a
 * time during a twenty-minute countdown. onCreate reads the category from the intent and the
 * subject and registration details from local tables, then starts the download. The download
 * callback replaces the stored questions, starts the timer, collects the stored ids into
 * QuestionId, shows the first question through QuestionPopulate and reports the session to the
 * server. Tapping an option checks it against the stored answer, and the Check Solution button
 * shows a solution image or text in a popup; question and solution images can be dragged, pinched
 * and twisted. Leaving through the toolbar, the back key or a closing dialog finishes the screen
 * and opens ChapterList with the subject name and id joined by a tilde, while refresh, sync and
 * the expired-timer Yes restart this screen for the same category.
 */
package com.branelix.subjectassessment.activity.practice;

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
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.ChapterList;
import com.branelix.subjectassessment.activity.LicenseValidation;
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
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterwisePracticeQuestionView extends AppCompatActivity {
    /**
     * Option bodies are shown in MathJax views, and QuestionPopulate reloads all four of them for
     * each question.
     */
    MathJaxView tv_option_A, tv_option_B, tv_option_C, tv_option_D;
    /**
     * learningMcq shows the category name taken from the intent, and tvcountdown shows the
     * remaining session time as mm:ss.
     */
    TextView learningMcq;
    TextView tvcountdown;
    /**
     * Next and Prev are hidden at the ends of QuestionId rather than disabled, so their visibility
     * is what keeps currentQuestionIndex inside the array.
     */
    Button btnNext, btnPrev, btnSolution;
    /**
     * myLayout holds the question body and is refilled with a text view or an image view for each
     * question. The ll_option rows are the tappable option areas, and their background is what
     * marks the correct answer.
     */
    LinearLayout myLayout, ll_optionA, ll_optionB, ll_optionC, ll_optionD;
    /**
     * These are filled in onCreate from the intent and the local tables. The subject pair is
     * rebuilt into "name~id" for every return to ChapterList, the category pair into "id~name" for
     * every restart, and school code, key and student id go with each server request.
     */
    String Category_Name, Category_Id, Subject_Name, Subject_Id, SchoolCode, StudentId, KeyVal;
    /**
     * db is created anew and opened wherever a DBController query is needed, then closed after
     * use; sql is the raw database handle opened once in onCreate and used for the direct queries.
     */
    DBController db;
    SQLiteDatabase sql;
    /**
     * Receives the decoded bytes of the most recent question or solution image.
     */
    byte[] imageBytes;
    /**
     * 1,200,000 ms is 20 minutes, the length of one practice session.
     */
    private static final long START_TIME_IN_MILLIS = 1200000;
    /**
     * Starts at the full session and is lowered on each tick. startTimer counts down from whatever
     * value it holds when it is called.
     */
    public long mTimeLeftInMillis = START_TIME_IN_MILLIS;
    boolean mTimerRunning = false;
    /**
     * ArQuestionId collects the stored question ids after a download. QuestionId is its array
     * copy, in the order the database query returned them, and it stays null until a download
     * succeeds.
     */
    final ArrayList<String> ArQuestionId = new ArrayList<String>();
    /**
     * currentQuestionIndex is the position in QuestionId. currentQuestion is the database id read
     * from the shown question's row, and it is used to fetch that question's image.
     */
    int currentQuestionIndex,currentQuestion;
    String[] QuestionId;
    /**
     * Holds the two fingers' x and y positions from when the second finger went down. While it is
     * non-null, moves in zoom mode also rotate the view. startRotation is the finger angle at the
     * last rotation step and newRot the latest one.
     */
    float[] lastEvent = null;
    float startRotation = 0;
    float newRot = 0;
    /**
     * Stays null until a download succeeds and startTimer runs, which is why several exit paths
     * check it before cancelling.
     */
    CountDownTimer yourCountDownTimer;
    /**
     * Offset between the view's position and the finger's screen position at touch down, so a drag
     * keeps the same point of the view under the finger.
     */
    private float xCoOrdinate, yCoOrdinate;
    /**
     * Set once a gesture ends or leaves the view, and blocks all moves until the next ACTION_DOWN.
     */
    private boolean isOutSide;
    /**
     * In NONE mode moves are ignored, in DRAG mode one finger moves the view, and in ZOOM mode two
     * fingers scale and rotate it.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;
    /**
     * start keeps the first touch point and mid the midpoint of the two fingers when zoom begins.
     */
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Finger spacing in pixels at the last zoom step. Each new second finger resets it, and each
     * applied scale step updates it.
     */
    float oldDist = 1f;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById below can find the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapterwise_practice_question_view);
        // A new screen always begins at the first question in the list.
        currentQuestionIndex=0;
        currentQuestion=0;

        AppSharedPreferences sharedPreference = new AppSharedPreferences(this);
        // Unless the stored role is "Sale", FLAG_SECURE is set, which keeps this screen's content
        // out of screenshots and non-secure displays.
        if (!sharedPreference.getRole().equals("Sale"))
        {
            try
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            catch (Exception e)
            {

            }
        }
        try
        {
            // Any failure in these window tweaks is ignored, so the screen still opens.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
        catch (Exception e){

        }

        try
        {
            // Opens the private database BraneLixSubject. The subject and registration lookups,
            // the solution and answer queries, and the download callback all use this handle
            // through sql.
            sql = this.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);

        }
        catch (Exception e)
        {

        }

        try
        {
            // categorydetails is expected as "id~name", so splitting on the tilde puts the id at
            // index 0 and the name at index 1. A missing extra or a value without a tilde throws
            // inside this try, and the category fields stay null.
            Bundle bd = getIntent().getExtras();
            if (bd != null)
            {
                String[] Categorys = bd.getString("categorydetails").split("~");
                Category_Id = Categorys[0];
                Category_Name = Categorys[1];
            }
        }
        catch (Exception e)
        {

        }

        try {
            // Takes the first subject row for the category. The id is read as an integer and kept
            // as text for the intents that go back to ChapterList.
            String sql_subject = "select Subject_Id,Subject_Name from Subject_Master where Category_Id=?";

            Cursor cr_subject = sql.rawQuery(sql_subject, new String[]{String.valueOf(Category_Id)});

            if (cr_subject.moveToFirst()) {
                Subject_Id = String.valueOf(cr_subject.getInt(0));
                Subject_Name = cr_subject.getString(1);
            }
            cr_subject.close();

        } catch (Exception e) {
        }
        try {
            // Loads the school code, key and student id for the student selected in shared
            // preferences. These three values are sent with the question download and with the
            // history upload.
            String query = "SELECT SchoolCode,KeyVal,Student_Id FROM Registration_Details where Student_Id=?";
            Cursor cr_registration = sql.rawQuery(query, new String[]{String.valueOf(sharedPreference.getSelectedStudentId())});

            if (cr_registration.moveToFirst()) {
                SchoolCode = cr_registration.getString(0);
                KeyVal = cr_registration.getString(1);
                StudentId = String.valueOf(cr_registration.getInt(2));
            }
            cr_registration.close();

        } catch (Exception e) {
        }

        try {

            // Set toolbar
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // If no subject row was found, Subject_Name is null, toUpperCase throws, and the catch
            // skips the rest of this toolbar setup, including the navigation listener.
            getSupportActionBar().setTitle(Subject_Name.toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);

           // setTint exists from API 21 on, so older devices keep the overflow icon's default
           // colour.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int color = getResources().getColor(R.color.white);
                toolbar.getOverflowIcon().setTint(color);
            }

            // Up navigation finishes this screen and opens ChapterList directly with "name~id".
            // The zero transitions suppress the switch animation on both sides.
            toolbar.setNavigationOnClickListener(view -> {
                finish();
                overridePendingTransition(0, 0);
                Intent i = new Intent(getApplicationContext(), ChapterList.class);
                i.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                startActivity(i);
                overridePendingTransition(0, 0);
            });

        } catch (Exception ex) {

        }

        tv_option_A = findViewById(R.id.tv_option_A);
        tv_option_B = findViewById(R.id.tv_option_B);
        tv_option_C = findViewById(R.id.tv_option_C);
        tv_option_D = findViewById(R.id.tv_option_D);
        learningMcq = findViewById(R.id.learningMcq);
        tvcountdown = findViewById(R.id.tvcountdown);
        learningMcq.setText(Category_Name);
        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        btnSolution = findViewById(R.id.btnCheckSolution);
        myLayout = findViewById(R.id.ll_Question_Contents);

        // The download is asynchronous, and its Retrofit callback runs on the main thread after
        // onCreate returns. Because of this, the option rows and listeners set up below already
        // exist when QuestionPopulate first runs. Without a connection, a non-cancelable alert
        // offers only Close, which returns to ChapterList.
        try
        {
            checkConnectivity cn = new checkConnectivity();
            if (cn.check(getApplicationContext()))
            {
                GetDownloadQuestions();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("WARNING");
                builder.setMessage("Please enable your internet connection!!");
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent i = new Intent(getApplicationContext(), ChapterList.class);
                        i.putExtra("subjectdetails", Subject_Name+"~"+ Subject_Id);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                });
                builder.show();
            }

        }
        catch (Exception e)
        {

        }

        ll_optionA = findViewById(R.id.ll_optionA);
        ll_optionB = findViewById(R.id.ll_optionB);
        ll_optionC = findViewById(R.id.ll_optionC);
        ll_optionD = findViewById(R.id.ll_optionD);

        // Each option row passes its own letter to ValidateSelectedAnswer. A tap made before the
        // question list has loaded fails on the null QuestionId inside that method's try, so it
        // shows nothing.
        ll_optionA.setOnClickListener(v -> {
            ValidateSelectedAnswer("A");
        });
        ll_optionB.setOnClickListener(v -> {
            ValidateSelectedAnswer("B");
        });
        ll_optionC.setOnClickListener(v -> {
            ValidateSelectedAnswer("C");
        });
        ll_optionD.setOnClickListener(v -> {
            ValidateSelectedAnswer("D");
        });

        // Next Question
        btnNext.setOnClickListener(v -> {
            // The index moves forward first, and then Next is hidden if the index is now at the
            // last question. With three questions, going from index 0 gives 1, and 1+1 is not 3,
            // so Next stays; going from 1 gives 2, and 2+1 equals 3, so Next is hidden. Prev is
            // shown because after any move forward there is a question behind.
            btnPrev.setVisibility(View.VISIBLE);
            currentQuestionIndex++;
            if ((currentQuestionIndex + 1) == QuestionId.length)
            {
                btnNext.setVisibility(View.INVISIBLE);
            }

            QuestionPopulate(QuestionId[currentQuestionIndex]);
        });

        // Previous Question
        btnPrev.setOnClickListener(v -> {
            btnNext.setVisibility(View.VISIBLE);
            // The mirror of Next: the index moves back, Prev is hidden when the index reaches 0,
            // and Next is shown because there is now a question ahead.
            currentQuestionIndex--;

            if (currentQuestionIndex == 0)
            {
                btnPrev.setVisibility(View.INVISIBLE);
            }
            QuestionPopulate(QuestionId[currentQuestionIndex]);
        });

        // Check Solution
        btnSolution.setOnClickListener(v -> {
            // If the query fails or finds no row, both values stay at these initial values, and
            // the placeholder popup is shown.
            String solution_img = "";
            String solutiontext = "";

            try {
                // The id is joined directly into the SQL; every entry in QuestionId was built from
                // an integer column.
                Cursor cr_solution = sql.rawQuery("select solutionImg,solutionText from Practice_Question_Master where id="+QuestionId[currentQuestionIndex], null);

                if (cr_solution.moveToFirst()) {
                    solution_img = cr_solution.getString(0);
                    solutiontext = cr_solution.getString(1);
                }
                cr_solution.close();
            } catch (Exception e) {

            }

            // Fewer than 51 characters of Base64, or none, counts as no solution image. In that case
            // the solution text is tried, and if that is also short or missing, a placeholder image
            // is shown.
            if(solution_img != null && solution_img.length() > 50)
            {
                try {
                    // The popup fills the screen, and its true focusable argument lets it take
                    // touches and the back key until it is dismissed.
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.solution_image_view, null);
                    final PopupWindow popupWindow = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            true);
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    popupWindow.setFocusable(true);

                    ImageView imgSolution = popupView.findViewById(R.id.imgSolution);

                    if(solution_img.length() > 50)
                    {
                        // Base64.DEFAULT accepts the standard alphabet with line breaks. If the
                        // bytes are not an image, decodeByteArray returns null and the ImageView
                        // is left empty.
                        byte[] decodedString = Base64.decode(solution_img, Base64.DEFAULT);
                        imageBytes=decodedString;
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imgSolution.setImageBitmap(decodedByte);
                    }
                    else
                    {
                        imgSolution.setImageResource(R.drawable.nosolution);
                    }

                    // The listener returns true so that it keeps receiving the whole gesture,
                    // which viewTransformation needs in order to see the move and pointer events.
                    imgSolution.setOnTouchListener((v1, event) -> {
                        ImageView view = (ImageView) v1;
                        view.bringToFront();
                        viewTransformation(view, event);
                        return true;
                    });

                    ImageView buttonEdit = popupView.findViewById(R.id.btnClose);

                    buttonEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });
                } catch (Exception e) {

                }
            }
            else
            {
                // A solution text longer than 10 characters is shown together with the question
                // and its four options in the text popup. Shorter or missing text falls through to
                // the placeholder image.
                if(solutiontext != null && solutiontext.length() > 10)
                {
                    try {
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View popupView = layoutInflater.inflate(R.layout.solution_text_view, null);

                        MathJaxView questioncontent = popupView.findViewById(R.id.questioncontent);
                        MathJaxView tv_options_A = popupView.findViewById(R.id.tv_option_A);
                        MathJaxView tv_options_B = popupView.findViewById(R.id.tv_option_B);
                        MathJaxView tv_options_C=popupView.findViewById(R.id.tv_option_C);
                        MathJaxView tv_options_D=popupView.findViewById(R.id.tv_option_D);
                        MathJaxView solutioncontent = popupView.findViewById(R.id.solutioncontent);

                        LinearLayout ll_optionA = popupView.findViewById(R.id.ll_optionA);
                        LinearLayout ll_optionB = popupView.findViewById(R.id.ll_optionB);
                        LinearLayout ll_optionC = popupView.findViewById(R.id.ll_optionC);
                        LinearLayout ll_optionD = popupView.findViewById(R.id.ll_optionD);

                        // The code reads columns 0 to 4 as the question and options A to D, column
                        // 5 as the correct letter, and columns 6 and 7 as the solution text and
                        // the context text.
                        String query = "SELECT question,option_a,option_b,option_c,option_d,CorrectAnswer,solutionText,ContextText,QuestionMode FROM Practice_Question_Master where id="+QuestionId[currentQuestionIndex];
                        Cursor cr_Question = sql.rawQuery(query, null);

                        if (cr_Question.moveToFirst()) {

                            // API 24 and later take the two-argument fromHtml, and older versions
                            // use the single-argument form. In both cases String.valueOf keeps
                            // only the text of the parsed HTML, so tags are dropped before the
                            // content reaches the MathJax view.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                            {
                                questioncontent.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(0), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                                tv_options_A.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(1), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                                tv_options_B.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(2), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                                tv_options_C.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(3), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                                tv_options_D.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(4), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                                // The solution body is the solution text, a newline, and then the
                                // context text.
                                solutioncontent.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(6)+"\n"+cr_Question.getString(7), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                            }
                            else
                            {
                                questioncontent.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(0))), "text/html; charset=UTF-8", null);
                                tv_options_A.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(1))), "text/html; charset=UTF-8", null);
                                tv_options_B.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(2))), "text/html; charset=UTF-8", null);
                                tv_options_C.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(3))), "text/html; charset=UTF-8", null);
                                tv_options_D.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(4))), "text/html; charset=UTF-8", null);
                                solutioncontent.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(6)+"\n"+cr_Question.getString(7))), "text/html; charset=UTF-8", null);
                            }

                            // The stored answer is trimmed and compared case-sensitively with each
                            // letter. Any other value leaves every option unhighlighted in the
                            // popup.
                            if(cr_Question.getString(5).trim().equals("A"))
                            {
                                ll_optionA.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                            }
                            else if(cr_Question.getString(5).trim().equals("B"))
                            {
                                ll_optionB.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                            }
                            else if(cr_Question.getString(5).trim().equals("C"))
                            {
                                ll_optionC.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                            }
                            else if(cr_Question.getString(5).trim().equals("D"))
                            {
                                ll_optionD.setBackground(getResources().getDrawable(R.drawable.rectangle_green_border));
                            }
                        }
                        cr_Question.close();

                        // The popup is shown only after its content has been loaded. A failure in
                        // the query or the rendering above skips it, and nothing appears.
                        final PopupWindow popupWindow = new PopupWindow(
                                popupView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                true);
                        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                        popupWindow.setFocusable(true);

                        ImageView buttonEdit = popupView.findViewById(R.id.btnClose);
                        buttonEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupWindow.dismiss();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
                else
                {
                    try {
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        // This branch is reached when the solution has neither a usable image nor
                        // usable text, so it shows the placeholder image instead.
                        View popupView = layoutInflater.inflate(R.layout.solution_image_view, null);

                        ImageView imgSolution = popupView.findViewById(R.id.imgSolution);
                        imgSolution.setImageResource(R.drawable.nosolution);

                        final PopupWindow popupWindow = new PopupWindow(
                                popupView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                true);
                        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                        popupWindow.setFocusable(true);

                        ImageView buttonEdit = popupView.findViewById(R.id.btnClose);

                        buttonEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupWindow.dismiss();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
    /**
     * Shows the question with the given id. It resets the option highlights, loads the four
     * options, and then fills myLayout with the question text, or with the question image when the
     * text is too short. The column positions used here are taken from the cursor that
     * GETPracticeQuestions returns.
     */
    private void QuestionPopulate(String Id)
    {
        try
        {
            String QuestionImage = "";

            // Resetting all four rows to yellow removes the green border left by an earlier answer
            // check, so it does not carry over to the new question.
            ll_optionA.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionB.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionC.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rounded_rectangle_yellow));
            ll_optionD.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rounded_rectangle_yellow));

            db = new DBController(ChapterwisePracticeQuestionView.this);
            db.open();
            // Id must be numeric text. A NumberFormatException is caught by the outer catch, and
            // then only the background reset above has taken effect.
            Cursor cr_Question = db.GETPracticeQuestions(Integer.parseInt(Id));
            if (cr_Question.moveToFirst())
            {
                // Column 0 is the row id. It is kept so that the image lookup below queries the
                // same row.
                currentQuestion = cr_Question.getInt(0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    tv_option_A.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(2), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                    tv_option_B.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(3), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                    tv_option_C.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(4), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                    tv_option_D.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(5), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                }
                else
                {
                    tv_option_A.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(2))), "text/html; charset=UTF-8", null);
                    tv_option_B.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(3))), "text/html; charset=UTF-8", null);
                    tv_option_C.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(4))), "text/html; charset=UTF-8", null);
                    tv_option_D.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(5))), "text/html; charset=UTF-8", null);
                }

                // Question text of more than five characters is shown as text. Otherwise the
                // question is taken to be an image stored in QuestionImg.
                if(cr_Question.getString(1).length() > 5)
                {
                    // The previous body is removed before the new one is added. Inflating with
                    // attachToRoot false and then calling addView once adds the view exactly one
                    // time.
                    myLayout.removeAllViews();
                    LayoutInflater myLayoutInflater = getLayoutInflater();
                    View v = myLayoutInflater.inflate(R.layout.question_text_view, myLayout, false);

                    MathJaxView question_content = v.findViewById(R.id.questioncontent);
                    myLayout.addView(v);

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    {
                        question_content.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(1), Html.FROM_HTML_MODE_LEGACY)), "text/html; charset=UTF-8", null);
                    }
                    else
                    {
                        question_content.loadData(String.valueOf(Html.fromHtml(cr_Question.getString(1))), "text/html; charset=UTF-8", null);
                    }
                }
                else
                {
                    try
                    {
                        // The image is looked up by currentQuestion, the id read from this
                        // question's row.
                        Cursor cr_Question_image = sql.rawQuery("select QuestionImg from Practice_Question_Master where id="+currentQuestion,null);

                        if (cr_Question_image.moveToFirst())
                        {
                            QuestionImage = cr_Question_image.getString(0);
                        }
                        cr_Question_image.close();

                        // The same threshold as for solutions applies: an image string of 50
                        // characters or fewer is not decoded.
                        if(QuestionImage.length() > 50)
                        {
                            myLayout.removeAllViews();

                            byte[] decodedString = Base64.decode(QuestionImage, Base64.DEFAULT);
                            imageBytes=decodedString;
                            // The bitmap is final so that both click handlers below can show the
                            // same decoded image in their popups.
                            final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View v = inflater.inflate(R.layout.question_image_view, null);

                            ImageView imgQuestion = v.findViewById(R.id.questioncontent);
                            imgQuestion.setImageBitmap(decodedByte);

                            myLayout.addView(v);

                            // The zoom button and a tap on the image both open the same
                            // full-screen viewer with the decoded bitmap, where the image can be
                            // dragged, scaled and rotated.
                            ImageView btnExpand = v.findViewById(R.id.QuestionZoom);
                            btnExpand.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View popupView = layoutInflater.inflate(R.layout.explore_image_view, null);
                                        final PopupWindow popupWindow = new PopupWindow(
                                                popupView,
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                true);
                                        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                                        popupWindow.setFocusable(true);

                                        ImageView imgQuestion = popupView.findViewById(R.id.imgQuestionView);
                                        imgQuestion.setImageBitmap(decodedByte);
                                        imgQuestion.setOnTouchListener((v1, event) -> {
                                            ImageView view = (ImageView) v1;
                                            view.bringToFront();
                                            viewTransformation(view, event);
                                            return true;
                                        });

                                        ImageView buttonEdit = popupView.findViewById(R.id.btnClose);
                                        buttonEdit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                popupWindow.dismiss();
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                }
                            });
                            imgQuestion.setOnClickListener(v1 ->
                            {
                                try
                                {
                                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View popupView = layoutInflater.inflate(R.layout.explore_image_view, null);
                                    final PopupWindow popupWindow = new PopupWindow(
                                            popupView,
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            true);
                                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                                    popupWindow.setFocusable(true);

                                    ImageView imgQuestionView = popupView.findViewById(R.id.imgQuestionView);
                                    imgQuestionView.setImageBitmap(decodedByte);
                                    imgQuestionView.setOnTouchListener((v2, event) -> {
                                        ImageView view = (ImageView) v2;
                                        view.bringToFront();
                                        viewTransformation(view, event);
                                        return true;
                                    });

                                    ImageView buttonEdit = popupView.findViewById(R.id.btnClose);
                                    buttonEdit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            popupWindow.dismiss();
                                        }
                                    });
                                }
                                catch (Exception e)
                                {

                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            cr_Question.close();
            db.close();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onDestroy()
    {
        // However the screen is left, its countdown must not finish over another screen.
        if (yourCountDownTimer != null)
        {
            yourCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and home both cancel the countdown, finish this screen and open ChapterList. The
        // key event is then still passed on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
        {
            if (yourCountDownTimer != null)
            {
                yourCountDownTimer.cancel();
            }
            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), ChapterList.class);
            i.putExtra("subjectdetails", Subject_Name+"~"+ Subject_Id);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The first item of the questionpractice menu is the one whose icon gets tinted.
        getMenuInflater().inflate(R.menu.questionpractice, menu);
        final MenuItem menuItemFileSync = menu.getItem(0);
        Drawable drawableSync = menuItemFileSync.getIcon();
        // mutate gives this icon its own drawable state, so the white filter does not change other
        // places that use the same icon resource. SRC_IN keeps the icon's shape and replaces its
        // colour.
        if (drawableSync != null) {
            // Mutate the drawable; use it with care
            drawableSync.mutate();
            // Set the color filter
            int color = getResources().getColor(R.color.white);
            drawableSync.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Refresh restarts this screen for the same category. The new onCreate downloads a fresh
        // set, which replaces the stored questions and starts the timer again at the full session.
        if(id==R.id.actionRefresh)
        {
            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), ChapterwisePracticeQuestionView.class);
            i.putExtra("categorydetails", Category_Id+"~"+Category_Name);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
        else if(id==R.id.actionSync)
        {
            // Sync asks for confirmation first. Yes does the same restart as refresh, and No only
            // closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Sync Question")
                    .setMessage("Do you want to sync new questions?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id1) -> {
                        dialog.cancel();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent i = new Intent(getApplicationContext(), ChapterwisePracticeQuestionView.class);
                        i.putExtra("categorydetails", Category_Id+"~"+Category_Name);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    })
                    .setNegativeButton("No", (dialog, id1) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the chapter's questions and, on success, rebuilds the local question table, starts
     * the session and shows the first question. A failed call, an error status or an exception
     * while handling the response all end in the same download-failed dialog. The connection is
     * checked again here, so this method can also be called on its own.
     */
    private void GetDownloadQuestions()
    {
        checkConnectivity cn = new checkConnectivity();
        if (cn.check(getApplicationContext()))
        {
            ApiInterface apiService = ApiClient.getClient(ChapterwisePracticeQuestionView.this).create(ApiInterface.class);
            // A missing or non-numeric Category_Id throws here, before the progress dialog
            // appears, and onCreate's catch absorbs it.
            Call<List<QuestionModel>> call = apiService.Mobile_Student_Get_Chapterwise_Questions(SchoolCode,KeyVal,Integer.parseInt(Category_Id),1,StudentId);
            // The progress dialog cannot be cancelled, so the student cannot interact with the
            // screen until a response or a failure arrives.
            final ProgressDialog pd = new ProgressDialog(ChapterwisePracticeQuestionView.this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call.enqueue(new Callback<List<QuestionModel>>()
            {
                @Override
                public void onResponse(Call<List<QuestionModel>> call, Response<List<QuestionModel>> response)
                {
                    try
                    {
                        if (response.isSuccessful())
                        {
                            try
                            {
                                // Clearing the table first means the local store holds only the
                                // latest download. The next statement sets the table's
                                // AUTOINCREMENT counter to MAX(ID) of the now-empty table, which
                                // is NULL.
                                sql.execSQL("delete from Practice_Question_Master");
                                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Practice_Question_Master) WHERE name='Practice_Question_Master'");
                            }
                            catch (Exception e)
                            {

                            }

                            // Each item is inserted through its own DBController. An item with
                            // status "2" finishes this screen and opens LicenseValidation, and
                            // setting i to the list size ends the loop, so later items are not
                            // inserted. A null body throws here and is reported through onFailure.
                            for (int i = 0; i < response.body().size(); i++)
                            {

                                if (response.body().get(i).getStatus().equals("2"))
                                {
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                                    overridePendingTransition(0, 0);
                                    i = response.body().size();

                                } else
                                {
                                    DBController db = new DBController(ChapterwisePracticeQuestionView.this);
                                    db.open();

                                    db.insertPracticeQuestionMaster(response.body().get(i).getSubject_Id(),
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
                                            response.body().get(i).getContextbook(),
                                            response.body().get(i).getQuestion_Id(),
                                            response.body().get(i).getQuestionMode());
                                    db.close();
                                }
                            }

                            // The timer starts only after a successful response, so the countdown
                            // covers answering rather than downloading.
                            startTimer();
                            try
                            {
                                db = new DBController(ChapterwisePracticeQuestionView.this);
                                db.open();
                                // Every stored id is appended to ArQuestionId. Refresh, sync and
                                // the timer's Yes each start a new screen instance, so this list
                                // holds only the ids of the current download.
                                Cursor cur = db.GETPracticeQuestionId();

                                if (cur.moveToFirst()) {
                                    do {
                                        ArQuestionId.add(String.valueOf(cur.getInt(0)));
                                    } while (cur.moveToNext());
                                }
                                cur.close();
                                QuestionId = ArQuestionId.toArray(new String[ArQuestionId.size()]);
                                db.close();

                                currentQuestionIndex = 0;
                                btnPrev.setVisibility(View.INVISIBLE);
                                // With exactly one question, Next is hidden straight away. With
                                // none, Next keeps its state, but the dialog below takes over the
                                // screen.
                                if ((currentQuestionIndex + 1) == QuestionId.length) btnNext.setVisibility(View.INVISIBLE);

                                // Only a non-empty set is shown and reported to the server, with
                                // QuestionId.length sent as the question count.
                                if (QuestionId.length>0)
                                {
                                    QuestionPopulate(QuestionId[currentQuestionIndex]);
                                    pd.dismiss();
                                    UpdateHistoryInToServer();
                                } else
                                {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ChapterwisePracticeQuestionView
                                            .this).create();
                                    alertDialog.setTitle("WARNING");
                                    alertDialog.setMessage("Questions will be available very soon. Thanks.");
                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                    alertDialog.setCancelable(false);

                                    alertDialog.setButton("Close", (dialog, which) -> {

                                        dialog.dismiss();
                                        // startTimer has already run on this path, so the timer
                                        // can be cancelled without a null check.
                                        yourCountDownTimer.cancel();
                                        finish();
                                        overridePendingTransition(0, 0);
                                        Intent i = new Intent(getApplicationContext(), ChapterList.class);
                                        i.putExtra("subjectdetails", Subject_Name+"~"+ Subject_Id);
                                        startActivity(i);
                                        overridePendingTransition(0, 0);
                                    });
                                    alertDialog.show();
                                }
                            } catch (Exception e)
                            {

                            }
                        }
                        else
                        {
                            // An error status is shown like a failed download.
                            onFailure(call, new Exception(response.message()));
                        }
                        pd.dismiss();
                    }
                    catch (Exception e)
                    {
                        // Any exception while handling the response is shown through the same
                        // failure dialog.
                        onFailure(call, e);
                    }
                    pd.dismiss();
                }

                @Override
                public void onFailure(Call<List<QuestionModel>> call, Throwable t)
                {
                    // Any failure dismisses the progress dialog and offers only Close, which leads
                    // back to ChapterList.
                    pd.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            ChapterwisePracticeQuestionView.this).create();
                    alertDialog.setTitle("WARNING");
                    alertDialog
                            .setMessage("Sorry!! Unable to download. Please try again later!!");
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setCancelable(false);

                    alertDialog.setButton("Close", (dialog, which) -> {

                        dialog.dismiss();
                        // A failure can arrive before startTimer has run, so the timer may still
                        // be null here.
                        if (yourCountDownTimer != null)
                        {
                            yourCountDownTimer.cancel();
                        }
                        finish();
                        overridePendingTransition(0, 0);
                        Intent i = new Intent(getApplicationContext(), ChapterList.class);
                        i.putExtra("subjectdetails", Subject_Name+"~"+ Subject_Id);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    });
                    alertDialog.show();
                }
            });
        }
        else
        {
            // When there is no connection, the same non-cancelable Close dialog is shown as for a
            // failed download.
            AlertDialog alertDialog = new AlertDialog.Builder(
                    ChapterwisePracticeQuestionView.this).create();
            alertDialog.setTitle("WARNING");
            alertDialog.setMessage("Please enable your internet connection!!");

            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);

            alertDialog.setButton("Close", (dialog, which) -> {
                dialog.dismiss();
                if (yourCountDownTimer != null)
                {
                    yourCountDownTimer.cancel();
                }
                finish();
                overridePendingTransition(0, 0);
                Intent i = new Intent(getApplicationContext(), ChapterList.class);
                i.putExtra("subjectdetails", Subject_Name+"~"+ Subject_Id);
                startActivity(i);
                overridePendingTransition(0, 0);
            });
            alertDialog.show();
        }
    }
    // Drag with one finger, pinch to zoom and twist to rotate with two fingers.
    private void viewTransformation(View view, MotionEvent event)
    {
        // Masking strips the pointer-index bits from the action, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match no matter which finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates do not shift when the view itself moves, unlike getX and
                // getY, so the offset stays valid for the whole drag.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();

                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom mode starts only if the fingers are more than 10 px apart. If they start
                // closer, the mode stays DRAG, and the view keeps following the first finger.
                oldDist = spacing(event);
                if (oldDist > 10f)
                {
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // Finger positions and the starting angle are stored whatever the spacing, but
                // they are only used for rotation while the mode is ZOOM.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startRotation = rotation(event);

                break;
            // A touch that leaves the view ends the gesture, and moves are ignored until the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_OUTSIDE:
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                }
                // Lifting the last finger ends the gesture, and isOutSide blocks moves until a new
                // touch starts.
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the zoom. The remaining finger does not drag
                // until a new gesture starts.
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == DRAG) {
                        // A duration of 0 moves the view at once, so it tracks the finger without
                        // any lag.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0L).start();
                    }
                    // The scale is the current finger spacing divided by the spacing at the last
                    // move, multiplied by the current scale. For example, 100 px before, 150 px
                    // now and a scale of 1.0 gives 1.5.
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist1 = spacing(event);
                        // Spacings of 10 px or less are skipped, so fingers that nearly touch
                        // cannot produce a huge scale jump.
                        if (newDist1 > 10f) {
                            float scale = newDist1 / oldDist * view.getScaleX();
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            oldDist = newDist1;
                        }
                        // The change in angle since the last move is added to the view's current
                        // rotation.
                        if (lastEvent != null) {
                            newRot = rotation(event);
                            view.setRotation(view.getRotation() + (newRot - startRotation));
                            startRotation = newRot;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns the angle, in degrees, of the line from the second finger to the first, between -180
     * and 180. With the first finger at (100,100) and the second at (0,0), atan2(100,100) gives 45
     * degrees.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
    //Calculate the distance between the two finger.
    private float spacing(MotionEvent event) {
        // The cast truncates the distance to whole pixels. Fingers 30 px apart in x and 40 px
        // apart in y give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }
    //Calculate the mid point .
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two fingers' positions; fingers at (0,0) and (100,50) give a midpoint of
        // (50,25).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    private void startTimer()
    {
        // Counts down from mTimeLeftInMillis with one-second ticks. Each tick stores the remaining
        // time and redraws the text, so the field always matches the display.
        yourCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            // When time runs out, a non-cancelable dialog offers Yes, which restarts this screen
            // for the same category with a new download and a full session, or No, which returns
            // to ChapterList.
            public void onFinish()
            {
                yourCountDownTimer.cancel();
                AlertDialog alertDialog = new AlertDialog.Builder(
                        ChapterwisePracticeQuestionView.this).create();
                alertDialog.setTitle("WARNING");
                alertDialog
                        .setMessage("Sorry!! Your session is expired. Do you want take new set of questions?");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setCancelable(false);

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", (dialog, which) -> {

                    dialog.dismiss();
                    yourCountDownTimer.cancel();
                    finish();
                    overridePendingTransition(0, 0);
                    Intent i = new Intent(getApplicationContext(), ChapterwisePracticeQuestionView.class);
                    i.putExtra("categorydetails", Category_Id+"~"+Category_Name);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialog, which) -> {

                    dialog.dismiss();
                    yourCountDownTimer.cancel();
                    finish();
                    overridePendingTransition(0, 0);
                    Intent i = new Intent(getApplicationContext(), ChapterList.class);
                    i.putExtra("subjectdetails", Subject_Name+"~"+ Subject_Id);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                });
                alertDialog.show();
            }
        }.start();
        // Set once the countdown has started.
        mTimerRunning = true;
    }

    public void updateCountDownText()
    {
        // The minutes are whole minutes, and the seconds are what is left after those minutes are
        // taken out. For 125,000 ms that is 2 minutes, and 125 seconds minus 120 leaves 5, shown
        // as "02:05". A full session shows "20:00".
        tvcountdown.setText(String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mTimeLeftInMillis),
                TimeUnit.MILLISECONDS.toSeconds(mTimeLeftInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mTimeLeftInMillis))));
    }
    /**
     * Reads the stored answer for the question at currentQuestionIndex, marks the correct option
     * green, and tells the student whether the tapped letter was right. The green border stays
     * until QuestionPopulate resets the rows for another question.
     */
    private void ValidateSelectedAnswer(String Answer)
    {
        try
        {
            // SQLite table names are case-insensitive, so this lowercase name matches
            // Practice_Question_Master.
            String query = "SELECT CorrectAnswer FROM practice_question_master where id="+Integer.parseInt(QuestionId[currentQuestionIndex]);
            Cursor cr_Answer = sql.rawQuery(query, null);
            if (cr_Answer.moveToFirst())
            {
                String CorrectAnswer = cr_Answer.getString(0);

                // The highlight matches the stored letter without regard to case. A value other
                // than A to D leaves every row unchanged.
                if (CorrectAnswer.equalsIgnoreCase("A"))
                {
                    ll_optionA.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rectangle_green_border));
                } else if (CorrectAnswer.equalsIgnoreCase("B"))
                {
                    ll_optionB.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rectangle_green_border));
                } else if (CorrectAnswer.equalsIgnoreCase("C"))
                {
                    ll_optionC.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rectangle_green_border));
                } else if (CorrectAnswer.equalsIgnoreCase("D"))
                {
                    ll_optionD.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.rectangle_green_border));
                }

                // The verdict compares the stored value exactly with the letter passed by the
                // option row's listener.
                if (CorrectAnswer.equals(Answer))
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(ChapterwisePracticeQuestionView.this).create();
                    alertDialog.setTitle("Correct!!");
                    alertDialog.setMessage("Yes, that is right");
                    alertDialog.setIcon(R.drawable.ic_tick);
                    alertDialog.setCancelable(false);

                    alertDialog.setButton("Close", (dialog, which) -> dialog.dismiss());
                    alertDialog.show();

                } else
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(ChapterwisePracticeQuestionView.this).create();
                    alertDialog.setTitle("Wrong!!");
                    // A wrong choice is answered with the correct letter, and the correct row has
                    // already been marked green above.
                    alertDialog.setMessage("The correct answer is "+CorrectAnswer+", but that was good risk taking on your part.");
                    alertDialog.setIcon(R.drawable.ic_wrong);
                    alertDialog.setCancelable(false);

                    alertDialog.setButton("Close", (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                }
            }
            cr_Answer.close();
        }
        catch (Exception e){}
    }
    /**
     * Records the start of a practice session on the server with the date, an exam id, the number
     * of downloaded questions and the category. It runs only after a successful download with at
     * least one question, so QuestionId is filled and the timer is running when it is called.
     */
    private void UpdateHistoryInToServer()
    {
        checkConnectivity cn = new checkConnectivity();
        if (cn.check(getApplicationContext()))
        {
            try
            {
                Calendar mc;
                mc = Calendar.getInstance();
                String todaydate;
                // Both formatters use the device's default locale.
                todaydate = new SimpleDateFormat("dd-MM-yyyy").format(mc.getTime());
                // The exam id is the student id, an underscore, and 14 digits made of day, month,
                // year, hour on the 12-hour "hh" clock, minutes and seconds. replaceAll drops any
                // character that is not a letter or a digit.
                String ExamId=StudentId+"_"+new SimpleDateFormat("ddMMyyyyhhmmss").format(mc.getTime()).replaceAll("[^a-zA-Z0-9]","");
                ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
                Call<ResponseBody> call = apiService.insertChapterwisePracticeResult(SchoolCode,StudentId,ExamId,todaydate, String.valueOf(QuestionId.length),Category_Id);
                final ProgressDialog pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();
                // The server's reply is not read; both outcomes only close the progress dialog.
                call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        pd.dismiss();
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        pd.dismiss();
                    }
                });
                pd.dismiss();

            }
            catch (Exception ex)
            {

            }
        }
        else
        {
            // If the connection has dropped by now, the Close dialog cancels the running timer and
            // returns to ChapterList.
            AlertDialog alertDialog = new AlertDialog.Builder(ChapterwisePracticeQuestionView.this).create();
            alertDialog.setTitle("WARNING");
            alertDialog.setMessage("Please enable your internet connection!!");

            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);

            alertDialog.setButton("Close", (dialog, which) -> {
                dialog.dismiss();
                yourCountDownTimer.cancel();
                finish();
                overridePendingTransition(0, 0);
                Intent i = new Intent(getApplicationContext(), ChapterList.class);
                i.putExtra("subjectdetails", Subject_Name+"~"+ Subject_Id);
                startActivity(i);
                overridePendingTransition(0, 0);
            });
            alertDialog.show();
        }
    }
}
