/*
 * Stand-in for cn.com.pc.framwork.utils.app.SpannableUtils of the maker's in-house app framework
 * (not available).
 */
package cn.com.pc.framwork.utils.app;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpannableUtils {

    /** The text with characters start (inclusive) to end (exclusive) in the given colour. */
    public static SpannableString setTextForeground(String text, int start, int end, int color) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
