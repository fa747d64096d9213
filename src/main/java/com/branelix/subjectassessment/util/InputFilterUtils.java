/*
 * Limits an EditText so the characters ' & " never enter it.
 */
package com.branelix.subjectassessment.util;

import android.text.InputFilter;
import android.widget.EditText;

public class InputFilterUtils {
    public static void setEditTextInhibitInputSpaChat(EditText editText)
    {
        // Drops the characters ' & " from any input, typed or pasted
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String kept = source.subSequence(start, end).toString().replaceAll("['&\"]", "");
            // A shorter result means something was stripped; for example, pasting a&b yields "ab".
            // Returning null accepts the input unchanged.
            if ( kept.length() < end - start ) {
                return kept;
            }
            return null;
        };
        // This replaces any filters already set on the field, such as a length limit.
        editText.setFilters(new InputFilter[] { filter });
    }
}
