/*
 * Lists chapters by name and turns a tap into navigation. The menu flag in shared preferences is
 * read at tap time and picks the target screen: "Video" opens VideoLearningActivity, "Self" opens
 * ChapterwiseTestQuestionView, "Practice" opens ChapterwisePracticeQuestionView and "Notes" opens
 * NotesActivity. Each branch finishes the host activity and passes the chapter as an "id~name"
 * extra. Any other flag value leaves a tap with no effect.
 */
package com.branelix.subjectassessment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.notes.NotesActivity;
import com.branelix.subjectassessment.activity.practice.ChapterwisePracticeQuestionView;
import com.branelix.subjectassessment.activity.selfassessment.ChapterwiseTestQuestionView;
import com.branelix.subjectassessment.activity.videolearning.VideoLearningActivity;
import com.branelix.subjectassessment.model.DataModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.MyViewHolder> {

    /**
     * Held by reference, so getItemCount reflects the caller's list as it is at each call.
     */
    private final ArrayList<DataModel> chapterList;
    /**
     * Needs an Activity rather than a plain Context because taps call finish and
     * overridePendingTransition on it.
     */
    final Activity context;

    SQLiteDatabase sql;

    public ChapterAdapter(Activity context, ArrayList<DataModel> chapterList) {
        try {
            sql = context.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception e) {

        }
        this.context = context;
        this.chapterList = chapterList;
    }

    @NonNull
    @Override
    public ChapterAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_chapter, parent, false);
        return new MyViewHolder(listItem);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChapterAdapter.MyViewHolder holder, int position) {

        // The final local lets the click listener use this row's model as it was at bind time.
        final DataModel model = chapterList.get(position);
        holder.textView.setText(model.getName());

        holder.relativeLayout.setOnClickListener(v -> {
            // Reading the flag on each tap means a change made after binding still takes effect.
            AppSharedPreferences sp = new AppSharedPreferences(context);
            if (sp.getMenuFlag().equals("Video")) {
                context.finish();
                context.overridePendingTransition(0, 0);
                Intent intent = new Intent(context, VideoLearningActivity.class);
                // For example, id 5 and name "Fractions" give "5~Fractions": two fields, where the
                // result screens pass five.
                intent.putExtra("categorydetails", model.getId() + "~" + model.getName());
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);
            } else if (sp.getMenuFlag().equals("Self")) {
                context.finish();
                context.overridePendingTransition(0, 0);
                Intent intent = new Intent(context, ChapterwiseTestQuestionView.class);
                intent.putExtra("categorydetails", model.getId() + "~" + model.getName());
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);
            } else if (sp.getMenuFlag().equals("Practice")) {
                context.finish();
                context.overridePendingTransition(0, 0);
                Intent intent = new Intent(context, ChapterwisePracticeQuestionView.class);
                intent.putExtra("categorydetails", model.getId() + "~" + model.getName());
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);
            } else if (sp.getMenuFlag().equals("Notes")) {
                context.finish();
                context.overridePendingTransition(0, 0);
                Intent intent = new Intent(context, NotesActivity.class);
                intent.putExtra("categorydetails", model.getId() + "~" + model.getName());
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    /**
     * Caches the name view and the clickable container once per row view, so binding does not
     * search the layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public final RelativeLayout relativeLayout;

        public MyViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_topic);
            relativeLayout = view.findViewById(R.id.rltopic);

        }
    }

}
