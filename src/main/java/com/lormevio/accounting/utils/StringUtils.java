/*
 * Emptiness checks that accept null, and a highlighter that marks every occurrence of a substring
 * with colour spans.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /** The text with each occurrence of {@code part} drawn in the given colour on the given background. */
    public static CharSequence highlight(Context context, String text, String part, @ColorRes int color, int background) {
        SpannableString result = new SpannableString(text);
        // color is a resource id resolved here, while background is used directly as an ARGB
        // value.
        int textColor = ContextCompat.getColor(context, color);
        // Searching resumes after each match, so matches don't overlap: in "aaa", "aa" marks only
        // 0..2. An empty part ends the loop at once, since indexOf would keep returning 0.
        for (int at = text.indexOf(part); at >= 0 && !part.isEmpty(); at = text.indexOf(part, at + part.length())) {
            result.setSpan(new ForegroundColorSpan(textColor), at, at + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new BackgroundColorSpan(background), at, at + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
