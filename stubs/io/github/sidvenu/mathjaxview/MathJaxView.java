// Stand-in for the math-rendering WebView: it shows the HTML it is given, rendering no math.
package io.github.sidvenu.mathjaxview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathJaxView extends WebView {

    public MathJaxView(Context context) {
        super(context);
    }

    public MathJaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }
}
