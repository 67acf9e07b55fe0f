/*
 * Tests class management reached from Home. arrow opens Home, taps the arrow of the group whose
 * name matches, and returns the intent that tap started. The tests build ClassManageActivity or
 * ClassListActivity from such intents, choose parents by row clicks or checkboxes, and press an
 * action. They then read both the rows' state text and the server's parent records, so each step
 * checks that screen and stored data agree.
 */
package com.nordevan.dean;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.dean.Activity.ClassListActivity;
import com.nordevan.dean.Activity.ClassManageActivity;
import com.nordevan.dean.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassManageTest extends AppTestBase {
    /**
     * Set by arrow, and later used as the context for an explicit intent after arrow returns.
     */
    private MainActivity main;

    /** Home with its class groups loaded; a tap on the arrow of the named class. */
    private Intent arrow(String className) throws Exception {
        main = home();
        ExpandableListView list = homeList(main);
        // Only the children currently laid out are searched, and rows without a group name view
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.home_group_name);
            if (name != null && className.contentEquals(name.getText())) {
                list.getChildAt(i).findViewById(R.id.home_group_iv).performClick();
            }
        }
        // May be null when no group matched or when the tap only toasted, as it does for an empty
        // class.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String state(ListView list, int row) {
        return text(list.getChildAt(row), R.id.class_manage_item_state);
    }

    /** Marks the rows and taps the button; waits for the success toast. */
    private static void act(Activity a, ListView list, int button, int... rows) {
        // Resetting first stops an earlier success toast from satisfying waitForToast.
        ShadowToast.reset();
        for (int row : rows) {
            // Each row click toggles that parent's choice; with no rows given, the choice already
            // made, such as select-all, is used.
            list.performItemClick(null, row, row);
        }
        click(a, button);
        waitForToast("操作成功");
    }

    @Test
    public void classManagementActsOnChosenParents() throws Exception {
        ActivityController<ClassManageActivity> cc = Robolectric.buildActivity(ClassManageActivity.class, arrow("小一班")).setup();
        ClassManageActivity a = cc.get();
        ListView list = a.findViewById(R.id.class_manage_lv);
        assertEquals("小一班", text(a, R.id.title_title));
        assertEquals(4, list.getCount());

        // Rows 0 and 1 hold parents 1 and 2; disabling sets both to status 2 on the server and in
        // the rows' text.
        act(a, list, R.id.class_manage_disable, 0, 1);
        assertEquals(2, status(1));
        assertEquals(2, status(2));
        assertEquals("已停用", state(list, 0));
        assertEquals("已停用", state(list, 1));

        // Select-all followed by enable acts on every row, so parents 2 and 3 go back to status 1.
        click(a, R.id.class_manage_ll_choice);
        act(a, list, R.id.class_manage_enable);
        assertEquals(1, status(2));
        assertEquals(1, status(3));
        assertEquals("已启用", state(list, 2));

        // Leaving deletes parent 4 on the server and drops its row, taking the count from 4 to 3.
        act(a, list, R.id.class_manage_leaving, 3);
        assertNull(parent(4));
        assertEquals(3, list.getCount());

        // Row 0 (parent 1) is chosen for a move. The class screen is paused and stopped as if
        // covered while the move screen opened from its recorded intent runs.
        list.performItemClick(null, 0, 0);
        click(a, R.id.class_manage_class);
        cc.pause().stop();
        ClassListActivity cl = next(a, ClassListActivity.class).get();
        ((ListView) cl.findViewById(R.id.class_list_lv)).performItemClick(null, 2, 2);
        click(cl, R.id.class_list_but);
        waitFor(cl::isFinishing);
        assertEquals(3, parent(1).get("classId").getAsInt());
        // Coming back to the front must reload the class, which now has two rows because parent 1
        // left.
        cc.restart().resume();
        waitFor(() -> list.getCount() == 2);
    }

    @Test
    public void nothingChosenOrEmptyClassToasts() throws Exception {
        // Tapping the arrow of an empty class toasts that it has no data.
        arrow("学前班");
        assertEquals("该班级下无数据", ShadowToast.getTextOfLatestToast());

        ClassManageActivity a = Robolectric.buildActivity(ClassManageActivity.class, arrow("大三班")).setup().get();
        ListView list = a.findViewById(R.id.class_manage_lv);
        // With nothing chosen, each of the four actions toasts and starts nothing.
        for (int id : new int[]{R.id.class_manage_class, R.id.class_manage_leaving,
                R.id.class_manage_disable, R.id.class_manage_enable}) {
            ShadowToast.reset();
            click(a, id);
            assertEquals("请先选择家长", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(a).getNextStartedActivity());

        // Removing both parents empties the class, so the empty graphic shows and select-all or
        // any action reports nobody to act on.
        act(a, list, R.id.class_manage_leaving, 0, 1);
        assertTrue(shown(a.findViewById(R.id.class_manage_empty_graph)));
        click(a, R.id.class_manage_ll_choice);
        assertEquals("当前没有家长可操作", ShadowToast.getTextOfLatestToast());
        click(a, R.id.class_manage_disable);
        assertEquals("当前没有家长可操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowBoxesCheckSelectAllAndRefusalClearsTheChoice() throws Exception {
        ClassManageActivity a = Robolectric.buildActivity(ClassManageActivity.class, arrow("中二班")).setup().get();
        ListView list = a.findViewById(R.id.class_manage_lv);
        CheckBox all = a.findViewById(R.id.class_manage_choice);
        // Rows 0 to 2 are all three parents of this class.
        tapSelectAllBox(a, R.id.class_manage_choice, list, 0, 2);
        for (int row = 0; row < 3; row++) {
            // Ticking every row box by hand must check select-all as well.
            list.getChildAt(row).findViewById(R.id.class_manage_item_cb).performClick();
        }
        assertTrue(all.isChecked());
        // Parent 5 is deleted behind the app's back, so the disable request for the whole batch
        // fails and parent 7 keeps status 1.
        removeParent(5);
        click(a, R.id.class_manage_disable);
        waitForToast("操作失败");
        assertEquals(1, status(7));
        assertEquals("已启用", state(list, 2));
        // A failed action clears the choice, so enable now finds no parent chosen.
        assertFalse(all.isChecked());
        click(a, R.id.class_manage_enable);
        assertEquals("请先选择家长", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowBoundToAnotherParentLeavesTheFormerOneChosen() throws Exception {
        ClassManageActivity a = Robolectric.buildActivity(ClassManageActivity.class, arrow("中二班")).setup().get();
        ListView list = a.findViewById(R.id.class_manage_lv);
        tickThenRebindRow(list, R.id.class_manage_item_cb, 0);
    }

    @Test
    public void classListMovesToTheOneChosenClass() throws Exception {
        arrow("小一班");
        // uploadData carries the school and the parents to move, 1 and 2, as JSON.
        Intent open = new Intent(main, ClassListActivity.class)
                .putExtra("uploadData", "{\"schoolId\":1,\"parentList\":[1,2]}");
        ClassListActivity cl = Robolectric.buildActivity(ClassListActivity.class, open).setup().get();
        ListView list = cl.findViewById(R.id.class_list_lv);
        click(cl, R.id.class_list_but);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the button enabled for another try.
        assertTrue(cl.findViewById(R.id.class_list_but).isEnabled());

        // Selecting row 1 and then row 3 leaves only the last one chosen, and both parents land in
        // class 4.
        list.getChildAt(1).findViewById(R.id.class_list_item_select).performClick();
        list.getChildAt(3).findViewById(R.id.class_list_item_select).performClick();
        click(cl, R.id.class_list_but);
        waitFor(cl::isFinishing);
        assertEquals(4, parent(1).get("classId").getAsInt());
        assertEquals(4, parent(2).get("classId").getAsInt());
    }
}
