/*
 * Binds one exam-attempt record per RecyclerView row and lets the user open a detailed report for
 * it. onCreateViewHolder inflates item_exam, MyViewHolder looks up its views once, and
 * onBindViewHolder fills them from examList at the row position. It turns the right, wrong and
 * skipped counts, held as strings, into a score and two progress bars. The row's button carries a
 * "~"-joined key in its tag, and a click replaces the current Activity with PerformanceReport.
 */
package com.branelix.subjectassessment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.viewresult.PerformanceReport;
import com.branelix.subjectassessment.model.ListOfExamPerformanceModel;

import java.util.ArrayList;

public class ListOfExamPerformanceAdapter extends RecyclerView.Adapter<ListOfExamPerformanceAdapter.MyViewHolder> {

    SQLiteDatabase sql;
    /**
     * Used both to open the database and to finish this screen and start the next one from a row
     * click.
     */
    final Activity context;

    /**
     * Held by reference and read by position and size at bind time, so the owner must notify the
     * adapter after changing it.
     */
    private final ArrayList<ListOfExamPerformanceModel> examList;
    public ListOfExamPerformanceAdapter(Activity context, ArrayList<ListOfExamPerformanceModel> examList) {
        try {
            // If opening the private BraneLixSubject database fails, the exception is swallowed and
            // sql stays null. The adapter is still built.
            this.sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {

        }
        this.context = context;
        this.examList = examList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate (R.layout.item_exam,parent,false);

        return new MyViewHolder (view) ;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        final ListOfExamPerformanceModel data=examList.get(i);
        holder.tvsubject.setText(data.getSubjectName());
        holder.tvtopic.setText(data.getCategoryName());
        holder.tvdate.setText("Date: "+data.getExamDate());
        holder.tvtime.setText("Time: "+data.getExamTime());
        holder.tvtimetaken.setText("Time Taken:"+data.getTotalTimeTaken());
        holder.tvrightcount.setText(data.getTotalRight());
        holder.tvwrongcount.setText(data.getTotalWrong());
        holder.tvunattemptedcount.setText(data.getTotalSkip());
        // total is the number of questions in the attempt: "6", "3" and "1" give 10, so tvresult
        // shows "6/10". The three counts must be whole-number strings, because these
        // Integer.parseInt calls run outside the try block below.
        int total= Integer.parseInt(data.getTotalRight())+Integer.parseInt(data.getTotalWrong())+Integer.parseInt(data.getTotalSkip());
        holder.tvresult.setText(data.getTotalRight()+"/"+total);
        // Five fields are joined by "~" in this order and passed as the extra "categorydetails".
        // The listener reads them back from the view's tag, which is set on every bind, so the key
        // always matches the row last bound to this holder.
        holder.btviewanswer.setTag(data.getSubjectName()+"~"+data.getCategoryId()+"~"+data.getCategoryName()+"~"+data.getExamName()+"~"+data.getAssessmentId());
        holder.btviewanswer.setOnClickListener(v->{
            // The list screen is finished before the report starts, and
            // overridePendingTransition(0, 0) after each call turns off the close and open
            // animations.
            context.finish();
            context.overridePendingTransition(0, 0);
            Intent intent=new Intent(context, PerformanceReport.class);
            intent.putExtra("categorydetails",v.getTag().toString());
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        });
        // Any exception in this block is swallowed, so the text already set above stays as it is.
        try {

            // eachAttempt is the percentage one question is worth. Example: 10 questions give 10.0
            // each. With 6 right and 3 wrong, rightProgress is 60 and wrongProgress is 90, so the
            // wrong bar reaches the cumulative right-plus-wrong mark.
            float eachAttempt = (float) 100 / (Integer.parseInt(data.getTotalRight()) + Integer.parseInt(data.getTotalWrong()) + Integer.parseInt(data.getTotalSkip()));

            float rightProgress = eachAttempt * Integer.parseInt(data.getTotalRight());
            float wrongProgress = rightProgress + (eachAttempt * Integer.parseInt(data.getTotalWrong()));
            // A zero count forces its bar to 0 instead of the computed value. Example: 6 right, 0
            // wrong and 4 skipped give a wrongProgress of 60, but the wrong bar is set to 0.
            if (Integer.parseInt(data.getTotalWrong()) == 0) {
                holder.pbwrong_answer.setProgress(0);
            } else {
                holder.pbwrong_answer.setProgress((int) wrongProgress);

            }
            if (Integer.parseInt(data.getTotalRight()) == 0) {
                holder.pbright_answer.setProgress(0);
            } else {
                holder.pbright_answer.setProgress((int) rightProgress);
            }
            // With nothing skipped, right plus wrong covers every question, so the wrong bar is
            // set to 100. Example: 6 right and 4 wrong keep the right bar at 60, and a tie of 5
            // and 5 sets the right bar to 50.
            if (Integer.parseInt(data.getTotalSkip()) == 0) {
                if (Integer.parseInt(data.getTotalWrong()) < Integer.parseInt(data.getTotalRight())) {
                    holder.pbwrong_answer.setProgress(100);
                } else if (Integer.parseInt(data.getTotalWrong()) > Integer.parseInt(data.getTotalRight())) {
                    holder.pbwrong_answer.setProgress(100);

                } else if (Integer.parseInt(data.getTotalWrong()) == Integer.parseInt(data.getTotalRight())) {
                    holder.pbwrong_answer.setProgress(100);
                    holder.pbright_answer.setProgress(50);

                } else {
                    holder.pbright_answer.setProgress(100);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        return examList.size();
    }

    /**
     * Caches each row view, found once per inflated item_exam, so binding does not search the
     * layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvsubject,tvtopic,tvdate,tvtime,tvresult,tvtimetaken,tvwrongcount,tvrightcount,tvunattemptedcount;
        public final ProgressBar pbright_answer,pbwrong_answer;
        public final Button btviewanswer;

        public MyViewHolder(View view) {
            super(view);
            this.tvsubject=view.findViewById(R.id.tvsubject);
            this.tvtopic=view.findViewById(R.id.tvtopic);
            this.tvrightcount=view.findViewById(R.id.tvrightcount);
            this.tvresult=view.findViewById(R.id.tvresult);

            this.tvwrongcount =view.findViewById(R.id.tvwrongcount);
            this.tvunattemptedcount=view.findViewById(R.id.tvunattemptedcount);
            this.tvdate=view.findViewById(R.id.tvdate);
            this.tvtime =view.findViewById(R.id.tvtime);
            this.tvtimetaken =view.findViewById(R.id.tvtimetaken);
            this.pbwrong_answer=view.findViewById(R.id.pbwrong_answer);
            this.pbright_answer=view.findViewById(R.id.pbright_answer);
            this.btviewanswer =view.findViewById(R.id.btviewanswer);


        }


    }
}
