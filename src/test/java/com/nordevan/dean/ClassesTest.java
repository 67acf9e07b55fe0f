/*
 * Tests the class tab and the video tab of the main screen under Robolectric. Each action is
 * checked twice: once against the screen, and once against the server data that data() returns.
 * The helpers fill and confirm whichever add-class popup is showing, long-press list rows, and
 * find a class by name in the server's "classes" array. The tests depend on the fixture order:
 * four classes sit below a header row, so row 1 is the first class and a new class appears at row
 * 5. Every action is followed by waitFor or waitForToast, because the screens change only once the
 * server has replied.
 */
package com.nordevan.dean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nordevan.dean.Activity.JurisdictionActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Activity.PlayActivity;
import com.nordevan.dean.Bean.Camera;
import com.nordevan.dean.Bean.OperationPop;
import com.nordevan.dean.util.ProgressDialogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassesTest extends AppTestBase {

    /** The text a list row (header is row 0) shows in the view with this id. */
    private static String row(ListView list, int position, int id) {
        // Passing null as the convertView makes the adapter build a new row for that position. The
        // text can therefore be read even from rows that are not laid out on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static void confirm(String name, int rule, String pwd) {
        // This works on whatever popup is showing. After a refused input, calling it again retries
        // without reopening the popup, as addAndDeleteChecks does.
        View pop = popup();
        ((EditText) pop.findViewById(R.id.add_class_input)).setText(name);
        pop.findViewById(rule).performClick();
        ((EditText) pop.findViewById(R.id.add_pass_input)).setText(pwd);
        pop.findViewById(R.id.add_class_confirm).performClick();
    }

    private static void longPress(ListView list, int position) {
        // This calls the listener directly, with a null view and the same number as both position
        // and id, so the listener must not depend on the row view. idle() then runs pending
        // main-thread work, which makes sure the dialog exists before the caller fetches it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    private JsonObject serverClass(String name) {
        // This is a linear search that returns the first class with that name, or null when there
        // is none. A null result is how the tests prove that a delete reached the server.
        for (com.google.gson.JsonElement e : data("classes").getAsJsonArray()) {
            if (e.getAsJsonObject().get("className").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void classTabListsAddsDeletesAndOpensClasses() throws Exception {
        MainActivity main = classTab();
        ListView list = classList(main);
        // Row 1 is the first class after the header. Its number column holds the camera count
        // text: the first class has two cameras and the fourth has none.
        assertEquals("小一班", row(list, 1, R.id.class_item_name));
        assertEquals("摄像头2", row(list, 1, R.id.class_item_number));
        assertEquals("摄像头0", row(list, 4, R.id.class_item_number));

        // add with the review rule: sent, listed, and its settings open
        click(main, R.id.add_class);
        // The review rule with an empty password is stored on the server as flag "2". The intent
        // below carries the same rule as the int extra 2.
        confirm("小四班", R.id.add_class_examine, "");
        waitForToast("添加班级成功");
        assertEquals("2", serverClass("小四班").get("flag").getAsString());
        // Four classes plus the header make five rows, so a count of six means the new class was
        // appended at row 5.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("小四班", row(list, 5, R.id.class_item_name));
        // A successful add opens the new class's settings screen at once, using the classId the
        // server assigned to it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OperationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(serverClass("小四班").get("classId").getAsLong(), next.getLongExtra("classId", -1));
        assertEquals(2, next.getIntExtra("flag", -1));

        // delete it by long press
        longPress(list, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This message belongs to a class without parents. A class that has parents gets a
        // different warning, which is checked in addAndDeleteChecks.
        assertEquals("是否删除当前班级", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除班级成功");
        assertNull(serverClass("小四班"));
        waitFor(() -> list.getAdapter().getCount() == 5);
        // MainActivity.classesList is static and shared with the screen. After the delete it holds
        // the four fixture classes again, which matches five rows minus the header.
        assertEquals(4, MainActivity.classesList.size());

        // a tap opens the class settings
        list.performItemClick(null, 2, 2);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(OperationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getLongExtra("classId", -1));
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("中二班", next.getStringExtra("class_name"));
    }

    @Test
    public void addAndDeleteChecks() throws Exception {
        MainActivity main = classTab();
        click(main, R.id.add_class);
        confirm("班", R.id.add_class_unlimited, "");
        // A single-character name fails the two-character minimum.
        waitForToast("不能少于2位");
        confirm("小一班", R.id.add_class_unlimited, "");
        waitForToast("班级已存在，请重新输入。");
        // The pass rule with a five-character password falls below the 6 to 15 range.
        confirm("小四班", R.id.add_class_pass, "12345");
        waitForToast("密码6-15之间");
        // None of the three refused attempts created the class on the server.
        assertNull(serverClass("小四班"));
        confirm("小四班", R.id.add_class_pass, "123456");
        waitForToast("添加班级成功");
        // The pass rule is stored as flag "1", and the password is kept in "pwd" exactly as typed.
        assertEquals("1", serverClass("小四班").get("flag").getAsString());
        assertEquals("123456", serverClass("小四班").get("pwd").getAsString());

        // a class with parents warns; cancel sends nothing, confirm deletes it and its parents
        ListView list = classList(main);
        // The first class has parents in the fixture, so it gets the warning. Cancelling sends
        // nothing, and the class is still on the server.
        longPress(list, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前班级还有人员是否删除", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(serverClass("小一班"));
        // Row 2 is the second class, which has parent 5. Confirming removes both the class and
        // that parent on the server.
        longPress(list, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除班级成功");
        assertNull(serverClass("中二班"));
        assertNull(find(data("parents"), "parentId", 5));
        // the parents of each class stay under the class's new index
        assertEquals("大三班", MainActivity.classesList.get(1).getClassName());
        assertEquals(3, MainActivity.parentsMap.get(1).get(0).getClassId());
        assertEquals(4, MainActivity.parentsMap.size());
    }

    @Test
    public void newClassSettingsTouchOnlyTheNewClass() throws Exception {
        MainActivity main = classTab();
        click(main, R.id.add_class);
        confirm("小四班", R.id.add_class_unlimited, "");
        waitForToast("添加班级成功");
        ActivityController<OperationActivity> ctl = next(main, OperationActivity.class);
        OperationActivity op = ctl.get();
        // ProgressDialogHelper.dialog is a static shared by the screens. The camera count is read
        // only after the loading dialog has closed.
        waitFor(() -> !ProgressDialogHelper.dialog.isShowing());
        assertEquals("0", text(op, R.id.operation_camera_num));

        // back from the access rule screen, the count stays 0 and no other class is touched
        click(op, R.id.operation_jurisdiction);
        Activity juri = next(op, JurisdictionActivity.class).get();
        click(juri, R.id.title_left);
        // The controller walks the settings screen through pause, stop, restart and resume, as
        // coming back from the access rule screen would.
        ctl.pause().stop().restart().resume();
        assertEquals("0", text(op, R.id.operation_camera_num));
        // The first class keeps its two cameras and the new class at index 4 still has none. This
        // shows that the reload on resume touched only the new class.
        assertEquals(2, MainActivity.classesList.get(0).getSxtNum());
        assertEquals(0, MainActivity.classesList.get(4).getSxtNum());

        // the schedule can be copied to every other class, not to itself
        click(op, R.id.operation_keep_synchro);
        ListView rows = (ListView) popup().findViewById(R.id.operation_popup_list);
        // Of the five classes, the four rows are the other four. The first row is the first class,
        // and the new class is left out.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("小一班", ((OperationPop) rows.getAdapter().getItem(0)).getClassName());
    }

    @Test
    public void videoTabShowsCamerasReloadsAndOpensPlayer() throws Exception {
        MainActivity main = classTab();
        ((ViewGroup) main.findViewById(R.id.tab_titles)).getChildAt(1).performClick();
        assertFalse(shown(main.findViewById(R.id.add_class)));
        PullToRefreshBase<GridView> pull = (PullToRefreshBase<GridView>) main.findViewById(R.id.play_list_pgv);
        GridView grid = pull.getRefreshableView();
        // The adapter stays null until the first reply arrives, so it is null-checked before
        // counting the fixture's three cameras.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals("大厅", ((Camera) grid.getAdapter().getItem(0)).getCameraName());

        // a camera added on the server appears after a pull-down
        synchronized (server.getData()) {
            // Holding the server data's lock keeps the server from reading the array while it
            // changes. A deep copy of the first camera gives a complete record, and only its id
            // and name are altered.
            JsonObject cam = server.getData().getAsJsonArray("cameras").get(0).getAsJsonObject().deepCopy();
            cam.addProperty("cameraId", "cam04");
            cam.addProperty("cameraName", "午睡室");
            server.getData().getAsJsonArray("cameras").add(cam);
        }
        // true requests the pull-down reload; the review list uses false for loading more.
        pull(pull, true);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("午睡室", ((Camera) grid.getAdapter().getItem(3)).getCameraName());

        // a tap starts the player on that camera
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cam02", ((Camera) next.getSerializableExtra("camera")).getCameraId());
        assertEquals(1, next.getIntExtra("position", -1));

        // a reply that cannot be read lists no camera
        replaceServer(path -> "");
        pull(pull, true);
        waitFor(() -> shown(main.findViewById(R.id.play_list_empty_graph)));
    }

    @Test
    public void videoTabOfNoSchoolEndsItsPullDown() throws Exception {
        // With no school loaded, the video tab's pull-down must still end: the loading dialog
        // closes and the empty image shows.
        MainActivity main = mainOfNoSchool();
        click(main, R.id.main_classes_rl);
        ((ViewGroup) main.findViewById(R.id.tab_titles)).getChildAt(1).performClick();
        PullToRefreshBase<GridView> pull = (PullToRefreshBase<GridView>) main.findViewById(R.id.play_list_pgv);
        pull(pull, true);
        waitFor(() -> !ProgressDialogHelper.dialog.isShowing());
        assertTrue(shown(main.findViewById(R.id.play_list_empty_graph)));
    }
}
