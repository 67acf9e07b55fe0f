package com.nordevan.dean;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.service.ClassLookup;
import com.nordevan.dean.service.ParentHelper;
import com.nordevan.dean.util.HighlightHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    private static Parent parent(long id) {
        return new Gson().fromJson("{\"parentId\":" + id + "}", Parent.class);
    }

    @Test
    public void classLookupFindsNamesAndParentPositions() {
        MainActivity.classesList = new ArrayList<>(Arrays.asList(
                new Classes(1, "小一班", 1, 2), new Classes(2, "中二班", 1, 1)));
        MainActivity.parentsMap = new HashMap<>();
        MainActivity.parentsMap.put(0, Arrays.asList(parent(1), parent(2)));
        MainActivity.parentsMap.put(1, Arrays.asList(parent(5)));
        ClassLookup lookup = ClassLookup.getInstance();
        assertEquals("中二班", lookup.getClassName2(2));
        assertNull(lookup.getClassName2(9));
        assertArrayEquals(new int[]{0, 1}, lookup.findParentPosition(2));
        assertArrayEquals(new int[]{1, 0}, lookup.findParentPosition(5));
        assertTrue(lookup.containsClassName("中二班"));
        assertFalse(lookup.containsClassName("大三班"));
    }

    @Test
    public void highlightColorsTheKeywordSpan() {
        Context context = RuntimeEnvironment.getApplication();
        HighlightHelper helper = HighlightHelper.getInstance();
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
    }

    @Test
    public void selectAllRuleNeedsEveryParent() {
        List<Parent> parents = Arrays.asList(parent(1), parent(2));
        parents.get(0).setSelected(true);
        assertFalse(ParentHelper.allSelected(parents));
        parents.get(1).setSelected(true);
        assertTrue(ParentHelper.allSelected(parents));
        ParentHelper.unselectAll(parents);
        assertFalse(parents.get(0).isSelected() || parents.get(1).isSelected());
    }
}
