/*
 * Builds the cells of a numbered question grid. getView inflates a fresh cell each time, sets its
 * label, and checks Self_Test_Result_History for rows whose aid equals the question id at the same
 * position. When such rows exist the cell gets circle_view, otherwise circle. The cell at the
 * current position is also coloured red.
 */
package com.branelix.subjectassessment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branelix.subjectassessment.R;

// CustomGridAdapter extends BaseAdapter and implement its methods
public class CustomGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] labels;

    SQLiteDatabase sql;
    private final String[] ques;
    final int current;

    String option;

    /**
     * labels holds the cell labels and ques the matching question ids at the same positions, so
     * ques must be at least as long as labels. current is the position to highlight.
     */
    public CustomGridAdapter(Context c, String[] labels, int current, String[] ques,String option) {

        try {
            sql = c.openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        } catch (Exception ignored) {

        }
        mContext = c;
        this.labels = labels;
        this.current = current;
        this.ques = ques;
        this.option=option;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = LayoutInflater.from(mContext);


        // A fresh cell is inflated on every call, so no colour or background from another position
        // can carry over.
        grid = inflater.inflate(R.layout.custom_grid_adapter, parent, false);
        TextView textView = grid.findViewById(R.id.grid_text);


        textView.setText(labels[position]);

        try {

            // For example, if ques[position] is "17" and two history rows have aid "17", count is
            // 2 and the cell gets circle_view.
            String selectCount = "SELECT * FROM Self_Test_Result_History WHERE aid=?";
            Cursor cs = sql.rawQuery(selectCount, new String[]{String.valueOf(ques[position])});
            int  count = cs.getCount();
            cs.close();

                if (count == 0) {
                    textView.setBackground(mContext.getResources().getDrawable(R.drawable.circle));
                } else {
                    textView.setBackground(mContext.getResources().getDrawable(R.drawable.circle_view));
                }


        } catch (Exception ignored) {

        }


        // Only the cell at the current position is turned red and made focusable; every other cell
        // keeps the layout's text colour.
        if (position == current) {
            textView.setFocusable(true);
            textView.setTextColor(Color.RED);
        }

        return grid;
    }
}
