/*
 * Colors part of a string so that a search term stands out, returning a SpannableStringBuilder
 * built from the value.
 */
package com.nordevan.dean.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.nordevan.dean.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮助手
 */
public class HighlightHelper {

    private SpannableStringBuilder builder;

    private static HighlightHelper instance;
    /**
     * Shared by every call through the one instance and cleared at the start of each highlight.
     */
    private static List<Integer> indexes;

    public static HighlightHelper getInstance() {
        if (instance == null && indexes == null) {
            instance = new HighlightHelper();
            indexes = new ArrayList<>();
        }
        return instance;
    }

    public SpannableStringBuilder highlight(Context context, String target, String value) {
        builder = new SpannableStringBuilder(value);
        ForegroundColorSpan entity = new ForegroundColorSpan(context.getResources().getColor(R.color.C38cabe));
        indexes.clear();
        // Each target character records its first position in value, or -1 if absent; the span
        // then runs from the first character's position to the last's, covering everything
        // between. For value "abcd", target "bc" gives [1, 2] and colors "bc"; target "ad" gives
        // [0, 3] and colors all four.
        for (int i = 0; i < target.length(); i++) {
            int index = value.indexOf(target.charAt(i));
            indexes.add(index);
        }
        if (!indexes.isEmpty() && indexes.get(0) >= 0) {
            if (indexes.size() == 1) {
                builder.setSpan(entity, indexes.get(0), indexes.get(0) + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // No span where the last character is missing or stands before the first.
            else if (indexes.get(indexes.size()-1) >= indexes.get(0)) {
                builder.setSpan(entity, indexes.get(0), indexes.get(indexes.size()-1) + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return builder;
    }
}
