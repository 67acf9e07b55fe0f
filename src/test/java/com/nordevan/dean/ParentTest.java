/*
 * Checks the parent detail screen, ParentActivity, opened from a child row in the home screen's
 * expandable class groups, against the test server. openFromHome builds the screen from the very
 * intent the home list starts, so each test sees the extras the app itself passes. The tests cover
 * the details and the paged order list, and the enable, disable, change class and leaving actions
 * with their effect on the server. They also cover how arrears and a refused action are shown.
 */
package com.nordevan.dean;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordevan.dean.Activity.ClassListActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.ParentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParentTest extends AppTestBase {

    /** Home, then a tap on a child row of a class group: the ParentActivity it starts. */
    private ActivityController<ParentActivity> openFromHome(int group, int child) throws Exception {
        MainActivity main = home();
        ExpandableListView list = homeList(main);
        list.expandGroup(group);
        // performItemClick takes a flat position, which counts group headers and expanded
        // children. So after the group is expanded, the packed group and child position is
        // converted to a flat one.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ParentActivity.class.getName(), next.getComponent().getClassName());
        // The shadow only records the started intent, so the activity is built from it by hand.
        return Robolectric.buildActivity(ParentActivity.class, next).setup();
    }

    @Test
    public void homeChildShowsParentAndPagesOrders() throws Exception {
        ParentActivity a = openFromHome(0, 0).get();
        PullToRefreshListView orders = a.findViewById(R.id.class_manage_lv);
        ListView list = orders.getRefreshableView();
        // The details and the order list load separately, so the test waits on both. Waiting on
        // one alone could leave the adapter unset.
        waitFor(() -> text(a, R.id.parent_expire_time).length() > 0 && list.getAdapter() != null);
        assertEquals("张小明", text(a, R.id.parent_name));
        assertEquals("小一班", text(a, R.id.parent_class));
        assertEquals("13900000001", text(a, R.id.parent_phone));
        assertEquals("已启用", text(a, R.id.examine_status));
        assertEquals("2026-09-01", text(a, R.id.parent_expire_time));
        assertEquals(3, list.getAdapter().getCount()); // the header row and a page of two
        // Child 0 is the header row, so the first order's amount sits at child 1.
        assertEquals("360.0元", text(list.getChildAt(1), R.id.parent_item_money));
        ImageView icon = a.findViewById(R.id.parent_icon);
        // The avatar is fetched asynchronously. One pixel's colour is checked to show that the
        // server's image was decoded and set.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF8E24AA);
        // Pulling up loads the next page, and the count grows from three to four with one more
        // order.
        pull(orders, false);
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void actionsUpdateServerAndScreen() throws Exception {
        ActivityController<ParentActivity> pc = openFromHome(0, 2);
        ParentActivity a = pc.get();
        assertEquals("已停用", text(a, R.id.examine_status));
        click(a, R.id.parent_enable);
        waitFor(() -> "已启用".equals(text(a, R.id.examine_status)));
        // status(3) reads parent 3's status on the server: 1 after enabling and 2 after disabling.
        assertEquals(1, status(3));

        click(a, R.id.parent_set_class);
        // The detail screen is paused and stopped by hand while the class picker is in front. The
        // later restart and resume then follow the same path as a real return.
        pc.pause().stop();
        ClassListActivity cl = next(a, ClassListActivity.class).get();
        ((ListView) cl.findViewById(R.id.class_list_lv)).performItemClick(null, 1, 1);
        click(cl, R.id.class_list_but);
        waitFor(cl::isFinishing);
        // Picking position 1 in the class list moves parent 3 to classId 2 on the server.
        assertEquals(2, parent(3).get("classId").getAsInt());
        pc.restart().resume();
        // idle lets the reload started on resume finish before the new class name is read.
        idle();
        assertEquals("中二班", text(a, R.id.parent_class));
        assertEquals("已启用", text(a, R.id.examine_status));
        click(a, R.id.parent_disable);
        waitFor(() -> "已停用".equals(text(a, R.id.examine_status)));
        assertEquals(2, status(3));

        click(a, R.id.parent_leaving);
        waitFor(a::isFinishing);
        // Leaving deletes the parent record on the server and closes the screen.
        assertNull(parent(3));
    }

    @Test
    public void arrearsShownAsIsAndRefusalsReported() throws Exception {
        ActivityController<ParentActivity> pc = openFromHome(0, 3);
        ParentActivity a = pc.get();
        // Parent 4 is in arrears. Its expire field shows that state as sent, and the empty graph
        // takes the place of the hidden order list.
        waitFor(() -> "欠费".equals(text(a, R.id.parent_expire_time)));
        assertTrue(shown(a.findViewById(R.id.parent_empty_graph)));
        assertEquals(View.GONE, a.findViewById(R.id.class_manage_lv).getVisibility());

        // Deleting parent 4 on the server makes the disable action fail. The reload on return
        // fails too, and the shown status stays as it was.
        removeParent(4);
        click(a, R.id.parent_disable);
        waitForToast("操作失败");
        assertEquals("已启用", text(a, R.id.examine_status));
        pc.pause().stop().restart().resume();
        waitFor(() -> "获取失败".equals(text(a, R.id.parent_expire_time)));
        assertEquals("已启用", text(a, R.id.examine_status)); // the refused action is not applied on return
    }
}
