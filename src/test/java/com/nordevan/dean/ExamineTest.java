package com.nordevan.dean;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordevan.dean.Activity.ExamineActivity;
import com.nordevan.dean.Activity.ExamineListActivity;
import com.nordevan.dean.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamineTest extends AppTestBase {

    /** Home with its data loaded, then a tap on the header's review row. */
    private MainActivity reviewRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginIntent(MainActivity.class)).setup().get();
        waitFor(() -> main.findViewById(R.id.home_pelv) != null && ((PullToRefreshExpandableListView)
                main.findViewById(R.id.home_pelv)).getRefreshableView().getChildCount() > 4);
        click(main, R.id.home_examine_rl);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and pulls it up, as a user would. */
    private static void pullUp(PullToRefreshListView v) {
        ListView list = v.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        int[] ys = {300, 280, 240, 200, 150};
        for (int i = 0; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 150, 0));
    }

    private int status(long parentId) {
        return find(data("parents"), "parentId", parentId).get("status").getAsInt();
    }

    @Test
    public void reviewAgreesAndRefusesChosenApplications() throws Exception {
        MainActivity main = reviewRow();
        ActivityController<ExamineListActivity> lc = Robolectric.buildActivity(ExamineListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ExamineListActivity a = lc.get();
        PullToRefreshListView plv = a.findViewById(R.id.examine_list_plv);
        ListView list = plv.getRefreshableView();
        waitFor(() -> list.getCount() == 4);
        pullUp(plv);
        waitFor(() -> list.getCount() == 6);

        list.performItemClick(null, 1, 1);
        lc.pause().stop();
        Intent detail = shadowOf(a).getNextStartedActivity();
        ExamineActivity d = Robolectric.buildActivity(ExamineActivity.class, detail).setup().get();
        assertEquals("孙丽", text(d, R.id.examine_name));
        assertEquals("孙小美", text(d, R.id.examine_child_name));
        assertEquals("小一班", text(d, R.id.examine_class));
        assertEquals("13900000010", text(d, R.id.examine_phone));
        click(d, R.id.title_right_choice);
        assertTrue(d.isFinishing());
        lc.restart().resume();
        waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.examine_item_cb)).isChecked());

        click(a, R.id.exmaine_list_agree);
        waitForToast("提交成功");
        assertEquals(1, status(10));
        assertEquals(5, list.getCount());

        click(a, R.id.exmine_select_rl);
        click(a, R.id.examine_list_refuse);
        waitFor(() -> shown(a.findViewById(R.id.exmian_list_empty_graph)));
        for (long id = 11; id <= 14; id++) {
            assertNull(find(data("parents"), "parentId", id));
        }
        ShadowToast.reset();
        click(a, R.id.exmine_select_rl);
        assertEquals("没有可操作数据", ShadowToast.getTextOfLatestToast());
        click(a, R.id.examine_list_refuse);
        assertEquals("没有可操作数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailBackKeepsChoiceAndRefusedSubmitToasts() throws Exception {
        MainActivity main = reviewRow();
        ActivityController<ExamineListActivity> lc = Robolectric.buildActivity(ExamineListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ExamineListActivity a = lc.get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.examine_list_plv)).getRefreshableView();
        waitFor(() -> list.getCount() == 4);
        list.getChildAt(2).findViewById(R.id.examine_item_cb).performClick();
        list.performItemClick(null, 2, 2);
        lc.pause().stop();
        ExamineActivity d = Robolectric.buildActivity(ExamineActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBox) d.findViewById(R.id.title_choice)).isChecked());
        click(d, R.id.title_left);
        lc.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.examine_item_cb)).isChecked());

        synchronized (server.getData()) {
            JsonArray parents = server.getData().getAsJsonArray("parents");
            parents.remove(find(parents, "parentId", 11));
        }
        click(a, R.id.exmaine_list_agree);
        waitForToast("提交失败");
        assertEquals(0, status(12));
        assertEquals(4, list.getCount());
    }

    @Test
    public void noPendingApplicationToasts() throws Exception {
        synchronized (server.getData()) {
            for (JsonElement p : server.getData().getAsJsonArray("parents")) {
                p.getAsJsonObject().addProperty("status", 1);
            }
        }
        MainActivity main = reviewRow();
        assertEquals("没有待审核数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
