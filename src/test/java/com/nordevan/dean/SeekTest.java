/*
 * Exercises the parent search screen opened from the home header. It covers a keyword search
 * against the test server, the highlighting of the keyword in a result's name, and opening a
 * result's ParentActivity. It also covers clearing the field and the toasts for an empty keyword,
 * no match, and a reply that carries no list.
 */
package com.nordevan.dean;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.ParentActivity;
import com.nordevan.dean.Activity.SeekActivity;
import com.nordevan.dean.Bean.Parent;
import com.nordevan.dean.util.ProgressDialogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SeekTest extends AppTestBase {

    /** Home with its data loaded, then a tap on the header's search row. */
    private SeekActivity openSeek() throws Exception {
        MainActivity main = home();
        click(main, R.id.home_seek);
        return next(main, SeekActivity.class).get();
    }

    private static void type(SeekActivity a, String text) {
        ((EditText) a.findViewById(R.id.edittext_num)).setText(text);
    }

    @Test
    public void searchHighlightsMatchesAndOpensTheParent() throws Exception {
        SeekActivity a = openSeek();
        ListView list = a.findViewById(R.id.seek_lv);
        type(a, "小明");
        click(a, R.id.seek_seek);
        waitFor(() -> shown(list) && list.getChildCount() == 1);
        TextView name = list.getChildAt(0).findViewById(R.id.seek_item_name);
        Spanned text = (Spanned) name.getText();
        assertEquals("张小明", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single span covers characters 1 to 3 of the three-character name, which is exactly
        // the typed keyword.
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The shadow only records the intent, so the parent screen is built from it by hand.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ParentActivity.class.getName(), next.getComponent().getClassName());
        ParentActivity p = Robolectric.buildActivity(ParentActivity.class, next).setup().get();
        TextView expire = p.findViewById(R.id.parent_expire_time);
        waitFor(() -> "2026-09-01".equals(expire.getText().toString()));
        assertEquals("张小明", text(p, R.id.parent_name));
        assertEquals("小一班", text(p, R.id.parent_class));

        // a second keyword lists only its own matches
        type(a, "小红");
        click(a, R.id.seek_seek);
        waitFor(() -> list.getAdapter().getCount() == 1
                && "李小红".equals(((Parent) list.getAdapter().getItem(0)).getChildName()));

        click(a, R.id.login_clear);
        assertFalse(shown(list));
        assertEquals("", text(a, R.id.edittext_num));
    }

    @Test
    public void emptyKeywordAndNoMatchToast() throws Exception {
        SeekActivity a = openSeek();
        click(a, R.id.seek_seek);
        // An empty keyword is refused at once with a toast, and no screen is started.
        assertEquals("请先输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, "无此人");
        click(a, R.id.seek_seek);
        waitForToast("没有搜索到数据");
        assertFalse(shown(a.findViewById(R.id.seek_lv)));

        // a reply that carries no list lists nothing
        replaceServer(path -> "{\"state\":0}");
        ShadowToast.reset();
        click(a, R.id.seek_seek);
        waitForToast("没有搜索到数据");
        // The progress dialog shown during the request is closed even when the reply has no list.
        assertFalse(ProgressDialogHelper.dialog.isShowing());
    }
}
