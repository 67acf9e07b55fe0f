/*
 * Drives the review flow. It goes from Home's review row to the list of pending applications, into
 * one application's detail and back, and then agrees to or refuses the chosen applications. After
 * each step it checks the parent records on the server. The lists load asynchronously, so counts
 * are waited for rather than read. While the detail is open, the list screen is paused and
 * stopped, and it is restarted on return, so each choice has to survive that lifecycle.
 */
package com.nordevan.dean;

import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordevan.dean.Activity.ExamineActivity;
import com.nordevan.dean.Activity.ExamineListActivity;
import com.nordevan.dean.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamineTest extends AppTestBase {

    /** Home with its data loaded, then a tap on the header's review row. */
    private MainActivity reviewRow() throws Exception {
        MainActivity main = home();
        click(main, R.id.home_examine_rl);
        return main;
    }

    @Test
    public void reviewAgreesAndRefusesChosenApplications() throws Exception {
        ActivityController<ExamineListActivity> lc = next(reviewRow(), ExamineListActivity.class);
        ExamineListActivity a = lc.get();
        PullToRefreshListView plv = a.findViewById(R.id.examine_list_plv);
        ListView list = plv.getRefreshableView();
        // The first page gives a count of 4. A pull-up (false) loads more, bringing the count to
        // 6.
        waitFor(() -> list.getCount() == 4);
        pull(plv, false);
        waitFor(() -> list.getCount() == 6);

        // Choosing on the detail screen finishes it. Back on the list, the tapped row's box must
        // be ticked.
        list.performItemClick(null, 1, 1);
        lc.pause().stop();
        ExamineActivity d = next(a, ExamineActivity.class).get();
        assertEquals("孙丽", text(d, R.id.examine_name));
        assertEquals("孙小美", text(d, R.id.examine_child_name));
        assertEquals("小一班", text(d, R.id.examine_class));
        assertEquals("13900000010", text(d, R.id.examine_phone));
        click(d, R.id.title_right_choice);
        assertTrue(d.isFinishing());
        lc.restart().resume();
        waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.examine_item_cb)).isChecked());

        // Agreeing sends the one chosen row. status(10) then reads 1, and the agreed row leaves
        // the list, so the count drops from 6 to 5.
        click(a, R.id.exmaine_list_agree);
        waitForToast("提交成功");
        assertEquals(1, status(10));
        assertEquals(5, list.getCount());

        // Select-all followed by refuse deletes parents 11 to 14 on the server outright instead of
        // giving them a status, and the list becomes empty.
        click(a, R.id.exmine_select_rl);
        click(a, R.id.examine_list_refuse);
        waitFor(() -> shown(a.findViewById(R.id.exmian_list_empty_graph)));
        for (long id = 11; id <= 14; id++) {
            assertNull(parent(id));
        }
        // The reset makes the next reads see only the toasts from the empty list. Select-all and
        // refuse both answer with the same toast when no rows are left.
        ShadowToast.reset();
        click(a, R.id.exmine_select_rl);
        assertEquals("没有可操作数据", ShadowToast.getTextOfLatestToast());
        click(a, R.id.examine_list_refuse);
        assertEquals("没有可操作数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailBackKeepsChoiceAndRefusedSubmitToasts() throws Exception {
        ActivityController<ExamineListActivity> lc = next(reviewRow(), ExamineListActivity.class);
        ExamineListActivity a = lc.get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.examine_list_plv)).getRefreshableView();
        waitFor(() -> list.getCount() == 4);
        tapSelectAllBox(a, R.id.examine_list_cb, list, 1, 3);
        list.getChildAt(2).findViewById(R.id.examine_item_cb).performClick();
        list.performItemClick(null, 2, 2);
        lc.pause().stop();
        ExamineActivity d = next(a, ExamineActivity.class).get();
        assertTrue(((CheckBox) d.findViewById(R.id.title_choice)).isChecked());
        // Leaving the detail by the back arrow, rather than the choice button, must still keep the
        // choice ticked in the list.
        click(d, R.id.title_left);
        lc.restart().resume();
        idle();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.examine_item_cb)).isChecked());

        // Removing parent 11 from the server makes the whole submit fail. Parent 12 stays pending
        // at 0 and the list keeps its four rows, so a failed batch changes nothing.
        removeParent(11);
        click(a, R.id.exmaine_list_agree);
        waitForToast("提交失败");
        assertEquals(0, status(12));
        assertEquals(4, list.getCount());
    }

    @Test
    public void aRowBoundToAnotherParentLeavesTheFormerOneChosen() throws Exception {
        ExamineListActivity a = next(reviewRow(), ExamineListActivity.class).get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.examine_list_plv)).getRefreshableView();
        waitFor(() -> list.getCount() == 4);
        tickThenRebindRow(list, R.id.examine_item_cb, 1);
    }

    @Test
    public void noPendingApplicationToasts() throws Exception {
        // Marking every parent as reviewed leaves nothing pending. The review row then toasts and
        // starts no screen.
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
