/*
 * Lists teacher-created assessments. Each row shows "subject - assessment name", the created date,
 * question count, total marks, duration, last submission date, and an underlined start link.
 * Binding stores the assessment id as the link view's tag. A tap reads the tag back, finishes the
 * host activity and opens TeacherAssessmentQuestionView with the id in the "assessmentid" extra.
 */
package com.branelix.subjectassessment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.teachersassessment.TeacherAssessmentQuestionView;
import com.branelix.subjectassessment.model.ListOfAssessmentModel;

import java.util.ArrayList;

public class ListOfAssessmentAdapter extends RecyclerView.Adapter<ListOfAssessmentAdapter.MyViewHolder> {

    /**
     * Held by reference, so getItemCount reflects the caller's list as it is at each call.
     */
    private final ArrayList<ListOfAssessmentModel> assessmentList;
    final Activity context;
    SQLiteDatabase sql;

    public ListOfAssessmentAdapter(Activity context, ArrayList<ListOfAssessmentModel> assessmentList) {
        try {
            sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception ignored) {

        }
        this.context = context;
        this.assessmentList = assessmentList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_assessment_list, parent, false);
        return new MyViewHolder(listItem);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ListOfAssessmentAdapter.MyViewHolder holder, int position) {

        final ListOfAssessmentModel model = assessmentList.get(position);
        // For example, "Physics" and "Quiz 2" show as "Physics - Quiz 2".
        holder.txtAssessmentName.setText(model.getSubjectName()+" - "+model.getAssessmentName());
        holder.txtAssessmentDate.setText("Created Date:" + model.getAssessmentCreateDate());
        holder.txtTotalQuestions.setText("Questions: " + model.getTotalQuestions());
        holder.txtTotalMarks.setText("Total Mark: " + model.getTotalMarks());
        holder.txtDuration.setText("Duration:" + model.getDuration());
        holder.txtLastDueDate.setText("Last Submission Date: " + model.getAssessmentDueDate());

        // The tag is reset on every bind, so a recycled row always carries its current assessment
        // id. The listener reads the id from the tapped view, not from the model.
        holder.imgStartTest.setTag(model.getAssessmentId());
        // Gives the start text an underline so it reads as a link.
        holder.imgStartTest.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        holder.imgStartTest.setOnClickListener(view -> {
            context.finish();
            context.overridePendingTransition(0, 0);
            Intent intent = new Intent(context, TeacherAssessmentQuestionView.class);
            // toString turns whatever type the id has into the string the next screen receives.
            intent.putExtra("assessmentid", view.getTag().toString());
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        });

    }

    @Override
    public int getItemCount() {
        return assessmentList.size();
    }

    /**
     * Caches all seven row views once, so binding only sets text, the tag and the listener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView txtAssessmentName;

        public final TextView txtAssessmentDate, txtTotalQuestions, txtTotalMarks, txtDuration, txtLastDueDate;

        public final TextView imgStartTest;

        public MyViewHolder(View view) {
            super(view);
            txtAssessmentName = view.findViewById(R.id.txtAssessmentName);
            txtAssessmentDate = view.findViewById(R.id.txtAssessmentDate);
            txtTotalQuestions = view.findViewById(R.id.txtTotalQuestions);
            txtTotalMarks = view.findViewById(R.id.txtTotalMarks);
            txtDuration = view.findViewById(R.id.txtDuration);
            txtLastDueDate = view.findViewById(R.id.txtLastDueDate);
            imgStartTest = view.findViewById(R.id.imgStartTest);

        }
    }

}
