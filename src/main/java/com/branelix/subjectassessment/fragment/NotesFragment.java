package com.branelix.subjectassessment.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branelix.subjectassessment.R;

/**
 * Shows one page of notes with a "page/total" counter. Create it through addfrag so the arguments
 * are present.
 */
public class NotesFragment extends Fragment {

    WebView Web_Notes_Contents;
    View view;
    int position,totalPageNo;
    TextView pageNo;
    /**
     * This field is static, so every instance shares it, and each onCreateView overwrites it.
     */
    static String afterDecode="";
    String noteContent="";



    @Override
    public View onCreateView ( LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState ) {
        view = inflater.inflate(R.layout.fragment_notes, container, false);
         position = getArguments ().getInt ( "position" , 0 );
         totalPageNo=getArguments ().getInt ( "totalPageNo" , 0 );
         noteContent=getArguments ().getString ( "noteContent" );

        Web_Notes_Contents = view.findViewById(R.id.Web_Notes_Contents);
        pageNo = view.findViewById(R.id.pageNo);

        // position is zero-based. For example, position 0 of 5 pages shows "1/5".
        pageNo.setText(position + 1 + "/" + totalPageNo);

        // fromHtml(...).toString() keeps only text. Escaped markup such as "&lt;p&gt;" turns into
        // real tags, which the WebView then renders. The mode flag requires API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            afterDecode = Html.fromHtml ( noteContent, Html.FROM_HTML_MODE_COMPACT ).toString();
        else
            afterDecode = Html.fromHtml ( noteContent ).toString();

        // Loaded as a page of its own rather than a data: URL, so '%' and '#' in the notes stay text.
        Web_Notes_Contents.loadDataWithBaseURL ( null, afterDecode, "text/html", "UTF-8", null );
        return view;
    }


    /**
     * Page data goes in the arguments Bundle so it survives when the fragment is recreated.
     */
    public static NotesFragment addfrag ( int position , String noteContent , int totalPageNo ) {
        NotesFragment notesFragment = new NotesFragment ();
        Bundle bundle = new Bundle();
        bundle.putInt ( "position", position );
        bundle.putInt ( "totalPageNo", totalPageNo );
        bundle.putString ( "noteContent", noteContent );
        notesFragment.setArguments ( bundle );
        return notesFragment;
    }
}
