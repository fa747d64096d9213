/*
 * Renders a scrollable answer sheet in which each row shows a question as rendered text or as a
 * Base64 image, then four options and border colours that mark the picked and correct answers.
 * onBindViewHolder fills a recycled row from dataList and tags its clickable views with the
 * question id. Those clicks call ShowSolutions, which looks the id up in a private SQLite database
 * opened once in the constructor and shows one of three full-screen popups. Images in the popups
 * are moved, scaled and turned by viewTransformation. It keeps the gesture mode, offsets, finger
 * distance and angle in adapter fields shared by every popup, so each gesture relies on
 * ACTION_DOWN to reset them. The helpers rotation, spacing and midPoint read only the first two
 * pointers of an event.
 */
package com.branelix.subjectassessment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.model.AnswerSolutionModel;

import io.github.sidvenu.mathjaxview.MathJaxView;

import java.util.ArrayList;

/**
 * This adapter binds answer-sheet rows from dataList. Option and card colours come from status,
 * selected answer and correct answer. Solutions are read from the local "BraneLixSubject" database
 * on click, and images can be dragged, pinched and rotated in full-screen popups.
 */
public class AnswerSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The Activity supplies the inflater service for every popup and the resources for every card
     * and border drawable.
     */
    final Activity context;
    /**
     * Row data indexed by adapter position; the constructor stores the caller's list itself, so
     * later changes to it reach the sheet once the adapter is notified.
     */
    private final ArrayList<AnswerSolutionModel> dataList;
    /**
     * Offset from the finger's raw screen position to the view's left and top edges, captured at
     * ACTION_DOWN so that dragging keeps the grabbed point under the finger.
     */
    private float xCoOrdinate, yCoOrdinate;
    /**
     * Opened in the constructor and stays null if opening failed; the queries in ShowSolutions
     * then throw into their empty catch blocks.
     */
    SQLiteDatabase sql;
    /**
     * Finger positions at the start of a two-finger gesture, stored as x0, x1, y0, y1; it is null
     * outside a pinch, and only a non-null value lets ACTION_MOVE apply rotation.
     */
    float[] lastEvent = null;
    /**
     * Angle in degrees of the line between the two fingers at the previous rotation step; each
     * move adds only the change since this value.
     */
    float lastRotation = 0f;
    float newRot = 0f;
    /**
     * Set on ACTION_UP and ACTION_OUTSIDE; while it is true, ACTION_MOVE does nothing, and only
     * the next ACTION_DOWN clears it.
     */
    private boolean isOutSide;
    /**
     * Gesture modes held in mode: NONE ignores moves, DRAG moves the view after one finger, and
     * ZOOM scales and rotates it with two fingers.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Lives on the adapter, so one value serves the question and solution popups alike.
     */
    private int mode = NONE;

    /**
     * Finger position inside the view at ACTION_DOWN, in the view's own coordinates.
     */
    private final PointF start = new PointF();
    /**
     * Centre point between the two fingers, written by midPoint when a pinch begins.
     */
    private final PointF mid = new PointF();
    /**
     * This is the finger distance at ACTION_POINTER_DOWN, then at the last zoom move. It is the
     * reference for pinch scaling.
     */
    float oldDist = 1f;

    /**
     * Opens or creates the private database before storing the fields; any exception is swallowed,
     * so construction goes on and sql is left null.
     */
    public AnswerSheetAdapter(Activity context, ArrayList<AnswerSolutionModel> dataList) {
        try {
            sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while passing the parent
        // still lets the root layout params of item_solution apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_solution, parent, false);

        return new MyViewHolder(v);
    }

    /**
     * Looks up each row's views once per inflated row so that binding does not repeat
     * findViewById; being static, it holds no reference to the adapter.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
            tv_q_number = view.findViewById(R.id.tv_q_number);
            ll_Question_Contents = view.findViewById(R.id.ll_Question_Contents);
            rloption_one = view.findViewById(R.id.rloption_one);
            rloption_two = view.findViewById(R.id.rloption_two);
            rloption_three = view.findViewById(R.id.rloption_three);
            rloption_four = view.findViewById(R.id.rloption_four);
            questionView = view.findViewById(R.id.questionView);
            QuestionZoom = view.findViewById(R.id.QuestionZoom);

            QuestionText = view.findViewById(R.id.QuestionText);
            btn_option_a = view.findViewById(R.id.btn_option_a);
            btn_option_b = view.findViewById(R.id.btn_option_b);
            btn_option_c = view.findViewById(R.id.btn_option_c);
            btn_option_d = view.findViewById(R.id.btn_option_d);
            btnCheckSolution = view.findViewById(R.id.btnCheckSolution);
        }

        final TextView tv_q_number;
        /**
         * The four option containers are the views that receive the green and red borders; the
         * MathJax views below hold the rendered text.
         */
        final LinearLayout ll_Question_Contents, rloption_one, rloption_two, rloption_three, rloption_four;
        final ImageView questionView, QuestionZoom;

        final MathJaxView QuestionText;
        final MathJaxView btn_option_a, btn_option_b, btn_option_c, btn_option_d;
        final Button btnCheckSolution;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n","ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Every holder comes from onCreateViewHolder, which only creates MyViewHolder, so this
        // cast holds for all rows.
        final MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.tv_q_number.setText(dataList.get(position).getSlNo());

        //region Question View Visibility
        if (dataList.get(position).getQuestionName().length() > 5) {
            // Question text longer than five characters is shown as text; a length of five or
            // less, an empty string for example, falls back to the Base64 image. Html.fromHtml
            // turns the HTML into styled text and String.valueOf keeps only its characters, which
            // the MathJax view then loads as an HTML page. The two-argument fromHtml needs API 24,
            // so older releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                myHolder.QuestionText.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getQuestionName(), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
            } else {
                myHolder.QuestionText.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getQuestionName())), "text/html; charset=UTF-8", null);
            }

            myHolder.QuestionText.setVisibility(View.VISIBLE);
            myHolder.questionView.setVisibility(View.GONE);
            myHolder.QuestionZoom.setVisibility(View.GONE);
        } else {
            // The stored Base64 text becomes bytes and then a bitmap; an undecodable byte array
            // yields a null bitmap, which leaves the ImageView empty. The bitmap is final so both
            // zoom listeners below show the image decoded at this bind.
            byte[] decodedString = Base64.decode(dataList.get(position).getQuestionImage(), Base64.DEFAULT);
            final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            myHolder.questionView.setImageBitmap(decodedByte);
            myHolder.QuestionText.setVisibility(View.GONE);
            myHolder.questionView.setVisibility(View.VISIBLE);
            myHolder.QuestionZoom.setVisibility(View.VISIBLE);
            // The zoom icon and the image itself open the same full-screen viewer; any failure
            // while inflating or showing it is swallowed, so the tap then has no visible effect.
            myHolder.QuestionZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LayoutInflater inflater;
                        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.explore_image_view, null);
                        // Passing true makes the popup focusable, so it takes key events and
                        // outside touches.
                        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        // Centred at offset 0,0, the match-parent popup covers the whole window.
                        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
                        popup.setFocusable(true);
                        ImageView questionIV = layout.findViewById(R.id.imgQuestionView);
                        questionIV.setImageBitmap(decodedByte);
                        // Returning true consumes each touch so the image keeps receiving the rest
                        // of the gesture; bringToFront draws it above its siblings in the popup
                        // layout.
                        questionIV.setOnTouchListener((view, event) -> {
                            ImageView image = (ImageView) view;
                            image.bringToFront();
                            viewTransformation(image, event);

                            return true;
                        });
                        ImageView btnClose = layout.findViewById(R.id.btnClose);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                    } catch (Exception ex){
                    }
                }
            });
            // Tapping the question image opens the same viewer as the zoom icon, built the same
            // way.
            myHolder.questionView.setOnClickListener(v -> {
                try {
                    LayoutInflater inflater;
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.explore_image_view, null);
                    final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
                    popup.setFocusable(true);
                    ImageView questionIV = layout.findViewById(R.id.imgQuestionView);
                    questionIV.setImageBitmap(decodedByte);
                    questionIV.setOnTouchListener((view, event) -> {
                        ImageView image = (ImageView) view;
                        image.bringToFront();
                        viewTransformation(image, event);

                        return true;
                    });
                    ImageView btnClose = layout.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                } catch (Exception ex){
                }
            });
        }
        //endregion


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Options pass through the same HTML-to-text conversion as the question text, with the
            // one-argument fromHtml below serving releases before API 24.
            myHolder.btn_option_a.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionA(), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
            myHolder.btn_option_b.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionB(), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
            myHolder.btn_option_c.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionC(), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
            myHolder.btn_option_d.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionD(), Html.FROM_HTML_MODE_COMPACT)), "text/html; charset=UTF-8", null);
        } else {
            myHolder.btn_option_a.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionA())), "text/html; charset=UTF-8", null);
            myHolder.btn_option_b.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionB())), "text/html; charset=UTF-8", null);
            myHolder.btn_option_c.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionC())), "text/html; charset=UTF-8", null);
            myHolder.btn_option_d.loadData(String.valueOf(Html.fromHtml(dataList.get(position).getOptionD())), "text/html; charset=UTF-8", null);
        }

        //region Change Background

        // A recycled row may still carry the outlines of the question it showed before.
        myHolder.rloption_one.setBackground(null);
        myHolder.rloption_two.setBackground(null);
        myHolder.rloption_three.setBackground(null);
        myHolder.rloption_four.setBackground(null);
        // Status "2" only swaps the number card to unattempted, with no option border. Status "1"
        // marks the selected option green and the card as right. Any other status compares the
        // correct answer with the selected one, both case-insensitively.
        if (dataList.get(position).getStatus().equals("2")) {
            myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.unattampted_card));
        } else if (dataList.get(position).getStatus().equals("1")) {
            if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("A")) {
                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_one.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
            } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("B")) {
                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_two.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
            } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("C")) {
                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_three.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
            } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("D")) {
                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_four.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
            }
        } else {
            // The correct option is painted green and the card right first; a different selected
            // option then turns the card wrong and its own border red. For example, correct "B"
            // with selected "d" gives a green B, a red D and the wrong card, while selected "b"
            // matches no inner branch and the row stays green.
            if (dataList.get(position).getCorrectAnswer().equalsIgnoreCase("A")) {
                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_one.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("B")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_two.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("C")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_three.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("D")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_four.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                }
            } else if (dataList.get(position).getCorrectAnswer().equalsIgnoreCase("B")) {

                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_two.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("A")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_one.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("C")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_three.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("D")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_four.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                }
            } else if (dataList.get(position).getCorrectAnswer().equalsIgnoreCase("C")) {
                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_three.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("A")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_one.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("B")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_two.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("D")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_four.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                }
            } else if (dataList.get(position).getCorrectAnswer().equalsIgnoreCase("D")) {
                myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.right_ans_card));
                myHolder.rloption_four.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("A")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_one.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("B")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_two.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                } else if (dataList.get(position).getSelectedAnswer().equalsIgnoreCase("C")) {
                    myHolder.tv_q_number.setBackground(context.getResources().getDrawable(R.drawable.wrong_ans_card));
                    myHolder.rloption_three.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red_border));
                }
            }

        }

        //endregion

        myHolder.ll_Question_Contents.setTag(dataList.get(position).getQuestionId());

        // Each of the three click targets reads the question id from its own tag rather than
        // capturing position, so after recycling a tap resolves to the question most recently
        // bound to that row.
        myHolder.ll_Question_Contents.setOnClickListener(view ->
        {
            ShowSolutions(view.getTag().toString());
        });


        //region TextView/Button list tag
        myHolder.tv_q_number.setTag(dataList.get(position).getQuestionId());
        myHolder.btnCheckSolution.setTag(dataList.get(position).getQuestionId());
        //endregion

        //region TextView/Button List Click
        myHolder.tv_q_number.setOnClickListener(view -> {
            ShowSolutions(view.getTag().toString());
        });

        myHolder.btnCheckSolution.setOnClickListener(view -> {
            ShowSolutions(view.getTag().toString());
        });
        //endregion

    }

    @Override
    public int getItemCount() {
        // The size is read from dataList on every call, so it follows the list as it is when
        // RecyclerView asks.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The inherited default gives each position the same type, so all rows share the
        // item_solution layout.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the inherited default, RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    /**
     * Picks a popup for question Qid from the stored solution: an image string longer than 30
     * characters wins, else solution text longer than 10 characters opens the text view, else a
     * placeholder image. For example, an empty solutionImg with a 40-character solutionText opens
     * the text popup. Both strings start empty, so a missing row or a failed query leads to the
     * placeholder.
     */
    @SuppressLint("SetTextI18n")
    public void ShowSolutions(String Qid){
        String solutionImage = "", solution = "";
        try{
            // Qid is bound as a query argument; moveToFirst returns false when no row has this id,
            // and both strings then stay empty.
            @SuppressLint("Recycle") Cursor cursor = this.sql.rawQuery("select solutionImg,solutionText from Self_Test_Question_Master where Qid=?", new String[]{Qid});
            if (cursor.moveToFirst()) {
                // A NULL column reads as "" so the length checks below hold.
                solutionImage = cursor.isNull(0) ? "" : cursor.getString(0);
                solution = cursor.isNull(1) ? "" : cursor.getString(1);
            }
            cursor.close();
        } catch (Exception ex){
        }

        if(solutionImage.length() > 30){
            try{
                LayoutInflater inflater;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.solution_image_view,null);
                final PopupWindow popup = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                popup.showAtLocation(layout, Gravity.CENTER,0,0);
                popup.setFocusable(true);
                ImageView soutionView = layout.findViewById(R.id.imgSolution);
                if(solutionImage.length() > 30){
                    // Solution images, like question images, are stored as Base64 text and decoded
                    // into a bitmap here.
                    byte[] decodedString = Base64.decode(solutionImage, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    soutionView.setImageBitmap(decodedByte);
                } else {
                    soutionView.setImageResource(R.drawable.nosolution);
                }
                // The solution image uses the same drag, pinch and rotate handler, so it shares
                // every gesture field with the question popups.
                soutionView.setOnTouchListener((view, event) -> {
                    ImageView sol = (ImageView) view;
                    sol.bringToFront();
                    viewTransformation(sol, event);
                    return true;
                });
                ImageView btnClose = layout.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
            } catch (Exception ex){
            }
        }else if(solution.length()>10){
            // The text path runs a second query on the same row to fetch the question, its four
            // options, the correct answer letter and the two solution fields.
            try{
                LayoutInflater inflater;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.solution_text_view,null);
                final PopupWindow popup = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                popup.showAtLocation(layout, Gravity.CENTER,0,0);
                popup.setFocusable(true);
                MathJaxView tv_Q = layout.findViewById(R.id.questioncontent);
                MathJaxView tv_OA = layout.findViewById(R.id.tv_option_A);
                MathJaxView tv_OB = layout.findViewById(R.id.tv_option_B);
                MathJaxView tv_OC = layout.findViewById(R.id.tv_option_C);
                MathJaxView tv_OD = layout.findViewById(R.id.tv_option_D);
                MathJaxView tv_Sol = layout.findViewById(R.id.solutioncontent);

                LinearLayout ll_option_a = layout.findViewById(R.id.ll_optionA);
                LinearLayout ll_option_b = layout.findViewById(R.id.ll_optionB);
                LinearLayout ll_option_c = layout.findViewById(R.id.ll_optionC);
                LinearLayout ll_option_d = layout.findViewById(R.id.ll_optionD);
                // The column order fixes the indexes read below: 0 is the question, 1 to 4 are
                // options A to D, 5 is CorrectAnswer, 6 is solutionText and 7 is ContextText.
                String qSol="SELECT question,option_a,option_b,option_c,option_d,CorrectAnswer,solutionText,ContextText" +
                        " FROM Self_Test_Question_Master where Qid=?";
                @SuppressLint("Recycle") Cursor cursor = this.sql.rawQuery(qSol, new String[]{Qid});
                if (cursor.moveToFirst())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Each field is percent-decoded with Uri.decode before the HTML
                        // conversion; the solution view joins solutionText and ContextText with a
                        // newline before decoding.
                        tv_Q.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(0)), Html.FROM_HTML_MODE_COMPACT)));
                        tv_OA.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(1)), Html.FROM_HTML_MODE_COMPACT)));
                        tv_OB.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(2)), Html.FROM_HTML_MODE_COMPACT)));
                        tv_OC.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(3)), Html.FROM_HTML_MODE_COMPACT)));
                        tv_OD.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(4)), Html.FROM_HTML_MODE_COMPACT)));
                        tv_Sol.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(6)+"\n"+cursor.getString(7)), Html.FROM_HTML_MODE_COMPACT)));
                    } else {
                        tv_Q.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(0)))));
                        tv_OA.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(1)))));
                        tv_OB.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(2)))));
                        tv_OC.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(3)))));
                        tv_OD.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(4)))));
                        tv_Sol.setText(String.valueOf(Html.fromHtml(Uri.decode(cursor.getString(6)+"\n"+cursor.getString(7)))));
                    }
                    // CorrectAnswer is trimmed but compared case-sensitively, so " A " marks
                    // option A while "a" marks no option, unlike the case-insensitive checks used
                    // on the sheet rows.
                    if (cursor.getString(5).trim().equals("A")) {
                        ll_option_a.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                    } else if (cursor.getString(5).trim().equals("B")) {
                        ll_option_b.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                    } else if (cursor.getString(5).trim().equals("C")) {
                        ll_option_c.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                    } else if (cursor.getString(5).trim().equals("D")) {
                        ll_option_d.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green_border));
                    }

                }
                cursor.close();
                ImageView btnClose = layout.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
            } catch (Exception ex){
            }
        }else{
            // The placeholder popup reuses the solution image layout with the nosolution drawable
            // and has no touch handler, so it is not dragged or zoomed.
            try{
                LayoutInflater inflater;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.solution_image_view,null);
                final PopupWindow popup = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                popup.showAtLocation(layout, Gravity.CENTER,0,0);
                popup.setFocusable(true);
                ImageView soutionView = layout.findViewById(R.id.imgSolution);
                soutionView.setImageResource(R.drawable.nosolution);
                ImageView btnClose = layout.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
            } catch (Exception ex){
            }
        }
    }

    // Drags the view with one finger; scales and rotates it with two.
    @SuppressLint("ClickableViewAccessibility")
    private void viewTransformation(View view, MotionEvent event) {
        // Masking with ACTION_MASK removes the pointer index bits, so a second finger's down and
        // up events match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // For example, a view at x 20 touched at raw x 300 stores -280; a later move to
                // raw x 350 places the view at x 70, keeping the finger on the same spot.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger 10 pixels or less from the first, 8 for example, leaves mode at
                // DRAG, so the gesture keeps dragging with the first finger.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // The two-finger baseline and the starting angle lastRotation are recorded even when
                // the zoom threshold was not met. ACTION_MOVE only reads them while mode is ZOOM.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                lastRotation = rotation(event);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                // A touch outside the popup's bounds ends the gesture and blocks further moves
                // until the next ACTION_DOWN.
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger marks the gesture finished and has no break, so it falls
                // through into ACTION_POINTER_UP, which clears mode and lastEvent.
                if(mode==DRAG) {
                    final float x = event.getX();
                    final float y = event.getY();
                }
                isOutSide = true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers sets mode to NONE, so the remaining finger does not
                // drag until a fresh ACTION_DOWN starts a new gesture.
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == DRAG) {
                        // A zero duration makes the animator apply the new position at once, so
                        // the view follows the finger without lag.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                    }
                    // Scaling and rotation need exactly two pointers; a third finger pauses both,
                    // and lifting any finger then ends the zoom.
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // The distance ratio since the last event is multiplied onto the
                            // view's current scale. For example, with oldDist 100, newDist 150 and
                            // scaleX 1, the new scale is 1.5; newDist then becomes the reference.
                            float tempScale = newDist / oldDist * view.getScaleX();
                            view.setScaleX(tempScale);
                            view.setScaleY(tempScale);
                            oldDist = newDist;
                        }
                        if (lastEvent != null) {
                            newRot = rotation(event);
                            // The angle change since the last event is added to the view's
                            // current rotation. For example, lastRotation of 30 and newRot of 45
                            // add 15 degrees; newRot then becomes lastRotation.
                            view.setRotation(view.getRotation() + (newRot - lastRotation));
                            lastRotation = newRot;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Angle of the line from the second pointer to the first, from atan2, in degrees between -180
     * and 180. For example, first finger at 100,100 and second at 0,0 give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Straight-line distance between the first two pointers, cut down to a whole number before
     * being returned as a float. For example, offsets of 30 and 40 give 50, and a true distance of
     * 50.7 also gives 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the first two pointer positions into point; for example, pointers at
     * 0,0 and 100,40 give 50,20.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
