/*
 * Builds spannable text in which every match of a regular expression gets a color, an absolute
 * text size, or both, taken from resources.
 */
package com.belnorex.yyad.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class HighlightUtils {

    public static SpannableStringBuilder highlight(Context context, final String text, String pattern,
                                                   @ColorRes int colorRes, @DimenRes int sizeRes) {
        // A null context or blank text gives an empty builder; a blank pattern, or one that
        // compiles to null, gives the text unstyled.
        if (context == null || isBlank(text)) return SpannableStringBuilder.valueOf("");

        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(text);
        if (isBlank(pattern)) {
            return spannable;
        }

        Pattern p = PatternUtils.compile(pattern);
        if (p == null) return spannable;

        Matcher matcher = p.matcher(text);
        while (matcher.find()) {
            // Each match is styled separately: "abcab" with pattern "ab" gets spans on 0–2 and
            // 3–5.
            int start = matcher.start(), end = matcher.end();
            // Pass -1 as colorRes or sizeRes to skip that style.
            if (colorRes != -1) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (sizeRes != -1) {
                // EXCLUSIVE_INCLUSIVE lets text typed at the end of a match take the same size.
                spannable.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(sizeRes)),
                        start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        return spannable;
    }

    public static boolean isBlank(String value) {
        // Strings made only of whitespace count as blank.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

}
