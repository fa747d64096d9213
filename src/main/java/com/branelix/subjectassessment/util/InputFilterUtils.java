package com.branelix.subjectassessment.util;

import android.text.InputFilter;
import android.widget.EditText;

public class InputFilterUtils {
    public static void setEditTextInhibitInputSpaChat(EditText editText)
    {
        // Rejects input that is one of the characters ' & "
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Matches only when the whole insertion is a substring, so pasted text containing
            // these passes.
            if ( "'&\"".contains(source) ) {
                return "";
            }
            return null;
        };
        // Replaces any earlier filters on the field.
        editText.setFilters(new InputFilter[] { filter });
    }
}
