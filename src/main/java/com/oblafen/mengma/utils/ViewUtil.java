/*
 * Static view helpers: one shows a text with the first occurrence of a substring coloured red, the
 * other measures a view's natural width without any size limit from a parent.
 */
package com.oblafen.mengma.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {

    public static void showTextHighlight(TextView tv, String baseText, String highlightText) {
        // An empty base text, an empty highlight or a highlight that is not found all give -1, and
        // the text is shown plain; e.g. "abcabc" with "bc" gives start 1, so only indices 1 to 2
        // turn red (end 3 is exclusive).
        int start = TextUtils.isEmpty(baseText) || TextUtils.isEmpty(highlightText) ? -1 : baseText.indexOf(highlightText);
        if (start < 0) {
            tv.setText(baseText);
            return;
        }
        SpannableString span = new SpannableString(baseText);
        span.setSpan(new ForegroundColorSpan(Color.RED), start, start + highlightText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

    public static int getViewWidth(View view) {
        // An UNSPECIFIED spec of size 0 in both axes lets the view report the width its content
        // wants; this runs a measure pass on the view itself.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
