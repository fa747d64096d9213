/*
 * Shows one performance row per entry, each with a name, a percentage label and a progress bar
 * filled to that percentage. The constructor keeps the Activity and the list and tries to open the
 * BraneLixSubject database, leaving sql null if that fails. Binding reads only the list.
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
import com.branelix.subjectassessment.model.SubChapterwisePerformanceModel;

import java.util.ArrayList;

public class SubChapterwiseProgressAdapter extends RecyclerView.Adapter<SubChapterwiseProgressAdapter.MyViewHolder> {

    SQLiteDatabase sql;
    final Activity context;

    private final ArrayList<SubChapterwisePerformanceModel> subChapterList;
    public SubChapterwiseProgressAdapter(Activity context, ArrayList<SubChapterwisePerformanceModel> subChapterList) {
        try {
            this.sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {

        }
        this.context = context;
        this.subChapterList = subChapterList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate (R.layout.item_progress_subject,parent,false);

        return new MyViewHolder (view) ;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        // getPercentage is a string used twice: with "%" appended for the label, and parsed for
        // the bar. It must be a whole number such as "75", because a decimal like "75.5" makes
        // Integer.parseInt throw.
        final SubChapterwisePerformanceModel data=subChapterList.get(i);
        holder.subject_name_txt.setText(data.getSubjectName());
        holder.subject_percent_txt.setText(data.getPercentage()+"%");
        holder.progressBar.setProgress(Integer.parseInt(data.getPercentage()));

    }

    @Override
    public int getItemCount() {
        return subChapterList.size();
    }

    /**
     * Built from item_progress_subject, the same layout SubjectwiseProgressAdapter uses, so both
     * adapters depend on the same three view IDs.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView subject_name_txt,subject_percent_txt;
        public final ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            this.subject_name_txt=view.findViewById(R.id.subject_name_txt);
            this.subject_percent_txt=view.findViewById(R.id.subject_percent_txt);
            this.progressBar=view.findViewById(R.id.progressBar);


        }


    }
}
