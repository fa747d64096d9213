/*
 * Shows one row per chapter performance entry: the subject name, the percentage followed by "%",
 * and a progress bar set from the same percentage. The percentage arrives as a string and is
 * parsed to an int for the bar.
 */
package com.branelix.subjectassessment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.model.ChapterwisePerformanceModel;

import java.util.ArrayList;

public class ChapterwiseProgressAdapter extends RecyclerView.Adapter<ChapterwiseProgressAdapter.MyViewHolder> {

    /**
     * Held by reference, so getItemCount reflects the caller's list as it is at each call.
     */
    private final ArrayList<ChapterwisePerformanceModel> chapterList;
    final Activity context;

    SQLiteDatabase sql;

    public ChapterwiseProgressAdapter(Activity context, ArrayList<ChapterwisePerformanceModel> chapterList) {
        try {
            sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {

        }
        this.context = context;
        this.chapterList = chapterList;
    }

    @NonNull
    @Override
    public ChapterwiseProgressAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_progress_subject, parent, false);
        return new ChapterwiseProgressAdapter.MyViewHolder(listItem);
    }

    @SuppressLint({"LongLogTag", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ChapterwiseProgressAdapter.MyViewHolder holder, int position) {

        final ChapterwisePerformanceModel model = chapterList.get(position);
        holder.subject_name_txt.setText(model.getSubjectName());
        holder.subject_percent_txt.setText(model.getPercentage() + "%");
        // getPercentage must be a whole-number string. For example, "75" shows "75%" and sets the
        // bar to 75, while "75.5" or an empty string throws NumberFormatException during binding.
        holder.progressBar.setProgress(Integer.parseInt(model.getPercentage()));

    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    /**
     * Caches the three row views once, so binding only sets their values.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView subject_name_txt;

        public final TextView subject_percent_txt;

        public final ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            subject_name_txt = view.findViewById(R.id.subject_name_txt);
            subject_percent_txt = view.findViewById(R.id.subject_percent_txt);
            progressBar = view.findViewById(R.id.progressBar);

        }
    }

}
