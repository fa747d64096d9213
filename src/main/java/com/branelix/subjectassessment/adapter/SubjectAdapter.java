/*
 * Lists subjects as tappable cards, each showing the subject name and an icon chosen from that
 * name. onBindViewHolder compares the name, ignoring case, against a fixed set of subject names
 * and falls back to a default icon. Tapping a card finishes the current Activity and opens
 * ChapterList with the subject's name and id.
 */
package com.branelix.subjectassessment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.ChapterList;
import com.branelix.subjectassessment.model.DataModel;

import java.util.ArrayList;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.MyViewHolder> {
    /**
     * Used to finish this screen and launch ChapterList from a card click.
     */
    final Activity context;
    private final ArrayList<DataModel> subjectList;

    public SubjectAdapter(Activity context, ArrayList<DataModel> subjectList) {
        this.context = context;
        this.subjectList = subjectList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate (R.layout.item_subject,parent,false);


        return new MyViewHolder (view) ;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        final DataModel data=subjectList.get(i);
        // getName must not return null, because the same value is passed to equalsIgnoreCase for
        // the icon tests below.
        holder.textView.setText(data.getName());

        // The tests run in order and the first match wins. Matching ignores case but not spaces,
        // so "mathematics" gets the mathematics icon while "Maths " with a trailing space gets
        // default_icon. Some icons cover two names, such as Business Studies and Business Maths.
        if (data.getName().equalsIgnoreCase("Accountancy")){
            holder.imageView.setImageResource(R.drawable.accountancy);
        }else if (data.getName().equalsIgnoreCase("Biology")){
            holder.imageView.setImageResource(R.drawable.biology);
        }else if (data.getName().equalsIgnoreCase("Botany")){
            holder.imageView.setImageResource(R.drawable.botanys);
        }else if (data.getName().equalsIgnoreCase("Zoology")){
            holder.imageView.setImageResource(R.drawable.zoology);
        }else if (data.getName().equalsIgnoreCase("Business Studies") || data.getName().equalsIgnoreCase("Business Maths")){
            holder.imageView.setImageResource(R.drawable.business);
        }else if (data.getName().equalsIgnoreCase("Chemistry")){
            holder.imageView.setImageResource(R.drawable.chemistry);
        }else if (data.getName().equalsIgnoreCase("Civics")){
            holder.imageView.setImageResource(R.drawable.civics);
        }else if (data.getName().equalsIgnoreCase("Computers") || data.getName().equalsIgnoreCase("Computer Science")){
            holder.imageView.setImageResource(R.drawable.computers);
        }else if (data.getName().equalsIgnoreCase("Economics")){
            holder.imageView.setImageResource(R.drawable.economics);
        }else if (data.getName().equalsIgnoreCase("English")){
            holder.imageView.setImageResource(R.drawable.english);
        }else if (data.getName().equalsIgnoreCase("English Grammar")){
            holder.imageView.setImageResource(R.drawable.english_grammar);
        }else if (data.getName().equalsIgnoreCase("Environmental Studies")){
            holder.imageView.setImageResource(R.drawable.evs);
        }else if (data.getName().equalsIgnoreCase("Geography")){
            holder.imageView.setImageResource(R.drawable.geography);
        }else if (data.getName().equalsIgnoreCase("History")){
            holder.imageView.setImageResource(R.drawable.history);
        }else if (data.getName().equalsIgnoreCase("Mathematics") || data.getName().equalsIgnoreCase("Maths")){
            holder.imageView.setImageResource(R.drawable.mathematics);
        }else if (data.getName().equalsIgnoreCase("Physics")){
            holder.imageView.setImageResource(R.drawable.physics);
        }else if (data.getName().equalsIgnoreCase("Political Science")){
            holder.imageView.setImageResource(R.drawable.political_science);
        }else if (data.getName().equalsIgnoreCase("Science")){
            holder.imageView.setImageResource(R.drawable.science);
        }else if (data.getName().equalsIgnoreCase("Statistics")){
            holder.imageView.setImageResource(R.drawable.statistics);
        }else{
            holder.imageView.setImageResource(R.drawable.default_icon);
        }


        // The listener captures this row's data, so the extra reflects the subject bound at that
        // moment. A new listener is set each time the holder is reused.
        holder.relativeLayout.setOnClickListener(v->{
            // The screen finishes before the next one starts, and overridePendingTransition(0, 0)
            // disables both transitions.
            context.finish();
            context.overridePendingTransition(0, 0);
            Intent intent=new Intent(context, ChapterList.class);
            // The extra "subjectdetails" is the name then the id, joined by "~". For example, a
            // subject named Physics with id 3 gives "Physics~3".
            intent.putExtra("subjectdetails",data.getName()+"~"+data.getId());
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);

        });

    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }

    /**
     * Holds the icon, the name and the clickable card layout, looked up once per inflated
     * item_subject.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ImageView imageView;
        public final RelativeLayout relativeLayout;

            public MyViewHolder(View view) {
            super(view);
            this.imageView=view.findViewById(R.id.imageViewSub);
            this.textView =view.findViewById(R.id.subjectName);
            this.relativeLayout =view.findViewById(R.id.rlsubject);


        }


    }
}
