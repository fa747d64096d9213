/*
 * Pages note contents into fragments, one per tab, each built by NotesFragment.addfrag from the
 * note at the same position.
 */
package com.branelix.subjectassessment.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.branelix.subjectassessment.fragment.NotesFragment;
import com.branelix.subjectassessment.model.NotesModel;

import java.util.ArrayList;

public class NotesAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    /**
     * This initial empty list is replaced in the constructor.
     */
    ArrayList<NotesModel> notesModelArrayList=new ArrayList<> ();


    public NotesAdapter(FragmentManager fm, int NumOfTabs,ArrayList<NotesModel> notesModelArrayList) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.notesModelArrayList=notesModelArrayList;
    }

    /**
     * getCount reports mNumOfTabs, not the list size, so the list needs at least mNumOfTabs
     * entries or get(position) throws.
     */
    @Override
    public Fragment getItem(int position) {


        return NotesFragment.addfrag(position,notesModelArrayList.get(position).getNotesContents(),mNumOfTabs);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
