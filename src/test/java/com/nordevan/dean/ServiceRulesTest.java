/*
 * Checks HighlightHelper.highlight, which colours the keyword inside a name with a single
 * ForegroundColorSpan in the app's C38cabe colour. cases[i] holds the expected start and end for
 * keys[i]. The remaining checks, a name without the keyword, a keyword found only in part, and an
 * empty keyword, each expect no span at all.
 */
package com.nordevan.dean;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.nordevan.dean.util.HighlightHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Test
    public void highlightColorsTheKeywordSpan() {
        Context context = RuntimeEnvironment.getApplication();
        HighlightHelper helper = HighlightHelper.getInstance();
        // "小明" in "张小明" spans 1 to 3, and "明" alone spans 2 to 3.
        int[][] cases = {{1, 3}, {2, 3}};
        String[] keys = {"小明", "明"};
        for (int i = 0; i < keys.length; i++) {
            SpannableStringBuilder text = helper.highlight(context, keys[i], "张小明");
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals(cases[i][0], text.getSpanStart(spans[0]));
            assertEquals(cases[i][1], text.getSpanEnd(spans[0]));
            assertEquals(context.getResources().getColor(R.color.C38cabe), spans[0].getForegroundColor());
        }
        SpannableStringBuilder none = helper.highlight(context, "李", "张小明");
        assertEquals(0, none.getSpans(0, none.length(), ForegroundColorSpan.class).length);
        // the first character found after the start, the last not found: no span can be set
        SpannableStringBuilder noLast = helper.highlight(context, "小雪", "欧阳小星");
        assertEquals(0, noLast.getSpans(0, noLast.length(), ForegroundColorSpan.class).length);
        // An empty keyword sets no span.
        SpannableStringBuilder empty = helper.highlight(context, "", "张小明");
        assertEquals(0, empty.getSpans(0, empty.length(), ForegroundColorSpan.class).length);
    }
}
