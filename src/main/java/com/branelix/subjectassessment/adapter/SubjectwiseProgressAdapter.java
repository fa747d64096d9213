/*
 * Lists one progress row per subject from SubjectwisePerformanceModel entries, showing the subject
 * name, its percentage and a bar filled to match. Rows are built from item_progress_subject, which
 * is shared with SubChapterwiseProgressAdapter. The database handle opened in the constructor is
 * null if opening failed, and binding does not read it.
 */
package com.branelix.subjectassessment.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.model.SubjectwisePerformanceModel;

import java.util.ArrayList;

public class SubjectwiseProgressAdapter extends RecyclerView.Adapter<SubjectwiseProgressAdapter.MyViewHolder> {

    SQLiteDatabase sql;
    final Activity context;

    /**
     * Kept by reference and read for size and entries at bind time, so the owner must notify the
     * adapter after changing it.
     */
    private final ArrayList<SubjectwisePerformanceModel> subjectList;
    public SubjectwiseProgressAdapter(Activity context, ArrayList<SubjectwisePerformanceModel> subjectList) {
        try {
            this.sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {

        }
        this.context = context;
        this.subjectList = subjectList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate (R.layout.item_progress_subject,parent,false);

        return new MyViewHolder (view) ;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        // The percentage string is shown with "%" and also parsed for the bar, so it must hold an
        // integer. For example, "80" gives the label "80%" and a progress of 80.
        final SubjectwisePerformanceModel data=subjectList.get(i);
        holder.subject_name_txt.setText(data.getSubjectName());
        holder.subject_percent_txt.setText(data.getPercentage()+"%");
        holder.progressBar.setProgress(Integer.parseInt(data.getPercentage()));

    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView subject_name_txt,subject_percent_txt;
        public final ProgressBar  progressBar;

        public MyViewHolder(View view) {
            super(view);
            this.subject_name_txt=view.findViewById(R.id.subject_name_txt);
            this.subject_percent_txt=view.findViewById(R.id.subject_percent_txt);
            this.progressBar=view.findViewById(R.id.progressBar);


        }


    }
}
