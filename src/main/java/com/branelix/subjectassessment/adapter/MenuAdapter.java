/*
 * Supplies one row of six image buttons that serve as the app's main menu. onBindViewHolder
 * attaches a click listener to each button, and every listener finishes the current Activity with
 * animations off and starts the next screen. Four buttons open the same SubjectList screen and
 * differ only in the menu flag they first store through AppSharedPreferences: "Self", "Practice",
 * "Video" or "Notes". The results and teacher-assessment buttons open their own screens and leave
 * the stored flag as it was.
 */
package com.branelix.subjectassessment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.SubjectList;
import com.branelix.subjectassessment.activity.teachersassessment.ListOfTeachersAssessment;
import com.branelix.subjectassessment.activity.viewresult.OverallPerformance;
import com.branelix.subjectassessment.util.AppSharedPreferences;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {

    /**
     * Used to finish this screen and start the next one. It must be an Activity because
     * overridePendingTransition is an Activity method.
     */
    final Activity context;

    public MenuAdapter(Activity context) {

        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate (R.layout.item_menu,parent,false);

        return new MyViewHolder (view) ;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        holder.chapterwisetest.setOnClickListener(v->{
            AppSharedPreferences sp=new AppSharedPreferences (context);
            // The flag is set before the Activity switch, so it is in place ahead of SubjectList
            // being launched.
            sp.setMenuFlag("Self");
            // finish comes before startActivity, so Back from the next screen does not return to
            // this menu. Each overridePendingTransition(0, 0) removes one of the two transition
            // animations.
            context.finish();
            context.overridePendingTransition(0, 0);
            context.startActivity(new Intent(context, SubjectList.class));
            context.overridePendingTransition(0, 0);

        });
        holder.viewResult.setOnClickListener(v->{
            context.finish();
            context.overridePendingTransition(0, 0);
            context.startActivity(new Intent(context, OverallPerformance.class));
            context.overridePendingTransition(0, 0);

        });
        holder.chapterwisepractice.setOnClickListener(v->{
            AppSharedPreferences sp=new AppSharedPreferences (context);
            sp.setMenuFlag("Practice");
            context.finish();
            context.overridePendingTransition(0, 0);
            context.startActivity(new Intent(context, SubjectList.class));
            context.overridePendingTransition(0, 0);
        });
        holder.teachersassessment.setOnClickListener(v->{
            context.finish();
            context.overridePendingTransition(0, 0);
            context.startActivity(new Intent(context, ListOfTeachersAssessment.class));
            context.overridePendingTransition(0, 0);

        });
        holder.videotutorials.setOnClickListener(v->{
            AppSharedPreferences sp=new AppSharedPreferences (context);
            sp.setMenuFlag("Video");
            context.finish();
            context.overridePendingTransition(0, 0);
            context.startActivity(new Intent(context,SubjectList.class));
            context.overridePendingTransition(0, 0);
        });
        holder.notes.setOnClickListener(v->{
            AppSharedPreferences sp=new AppSharedPreferences (context);
            sp.setMenuFlag("Notes");
            context.finish();
            context.overridePendingTransition(0, 0);
            context.startActivity(new Intent(context,SubjectList.class));
            context.overridePendingTransition(0, 0);
        });

    }

    /**
     * Fixed at 1: the whole menu is a single item_menu row.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Some field names differ from their view IDs; for example, chapterwisetest holds
     * R.id.chapterselftest and teachersassessment holds R.id.assessmentteacher.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView chapterwisetest, chapterwisepractice,teachersassessment,videotutorials,viewResult,notes;

        public MyViewHolder(View view) {
            super(view);
            this.chapterwisetest=view.findViewById(R.id.chapterselftest);
            this.chapterwisepractice=view.findViewById(R.id.chapterpractice);
            this.teachersassessment=view.findViewById(R.id.assessmentteacher);
            this.videotutorials=view.findViewById(R.id.videolearning);
            this.viewResult=view.findViewById(R.id.viewresult);
            this.notes=view.findViewById(R.id.notes);


        }


    }
}
