/*
 * Drives the class settings screen, OperationActivity, through the running app against the test
 * server, and checks both the screen and the server's stored class records. Each test opens a
 * class from the class list and acts on the settings screen or on the screens it starts: the
 * access rule screen, the camera linking screen and the sync popup. It then reads the server's
 * copy back through serverClass. Changes reach the server only when settings are saved or synced,
 * so every server assertion comes after the success toast has been awaited.
 */
package com.nordevan.dean;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordevan.dean.Activity.JurisdictionActivity;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Activity.RelationActivity;
import com.nordevan.dean.Bean.OperationPop;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class OperationTest extends AppTestBase {

    /**
     * Finds the server record whose classId equals id. In these tests openClass(0) edits classId 1
     * and openClass(1) edits classId 2, as the server checks after saving show.
     */
    private JsonObject serverClass(long id) {
        return find(data("classes"), "classId", id);
    }

    @Test
    public void settingsLoadAndSyncToChosenClasses() throws Exception {
        // The first class shows its stored settings: an unlimited access rule with the password
        // row hidden, two cameras, and a Monday row cut to its first slot plus an ellipsis. A day
        // with no slots shows the placeholder prompt instead.
        OperationActivity op = openClass(0).get();
        assertEquals("小一班", text(op, R.id.title_title));
        assertEquals("不限", text(op, R.id.operation_jurisdiction_state));
        assertFalse(shown(op.findViewById(R.id.operation_jurisdiction_pass)));
        assertEquals("2", text(op, R.id.operation_camera_num));
        assertEquals("08:00-11:30...", text(op, R.id.operation_monday_time));
        assertEquals("请选择摄像头开放时间段", text(op, R.id.operation_saturday_time));

        click(op, R.id.operation_keep_synchro);
        ListView rows = (ListView) popup().findViewById(R.id.operation_popup_list);
        // The popup lists three classes. Ticking positions 1 and 2 makes classes 3 and 4 receive
        // the schedule, while class 2 at position 0 must keep its own times.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("中二班", ((OperationPop) rows.getAdapter().getItem(0)).getClassName());
        rows.performItemClick(null, 1, 1);
        rows.performItemClick(null, 2, 2);
        popup().findViewById(R.id.operation_popup_confirm).performClick();
        // Confirm both syncs and saves, and each result arrives asynchronously, so the test polls
        // until both toasts have been shown.
        waitFor(() -> ShadowToast.showedToast("同步成功") && ShadowToast.showedToast("保存成功"));
        assertTrue(op.isFinishing());
        JsonObject times = serverClass(1).getAsJsonObject("openTimes");
        assertEquals(times, serverClass(3).get("openTimes"));
        assertEquals(times, serverClass(4).get("openTimes"));
        assertNotEquals(times, serverClass(2).get("openTimes"));
        // The sync copies open times only, so the edited class still holds its two cameras.
        assertEquals(2, serverClass(1).getAsJsonArray("cameras").size());
    }

    @Test
    public void classWhoseSettingsFailToLoadShowsNoOtherClassSchedule() throws Exception {
        // Opening class 1 first leaves its schedule loaded. The last assertion can then tell
        // whether a failed load falls back to that stale schedule.
        openClass(0);
        MainActivity main = classTab();
        // The record is removed while the data object's lock is held, so the change is never seen
        // half done by code that locks the same object.
        synchronized (server.getData()) {
            server.getData().getAsJsonArray("classes").remove(find(server.getData().get("classes"), "classId", 2));
        }
        // The tapped row is the class just removed, so its settings request fails.
        classList(main).performItemClick(null, 2, 2);
        ActivityController<OperationActivity> ctl = next(main, OperationActivity.class);
        waitForToast("获取设置失败");
        // After the failure and a return, the Monday row must still show the placeholder rather
        // than class 1's 08:00 slot.
        back(ctl);
        assertEquals("请选择摄像头开放时间段", text(ctl.get(), R.id.operation_monday_time));
    }

    @Test
    public void syncCancelledOrWithNoClassChosen() throws Exception {
        OperationActivity op = openClass(0).get();
        // Class 2's times are recorded first so the end of the test can show that neither
        // cancelling nor an empty confirm synced anything.
        JsonObject before = serverClass(2).getAsJsonObject("openTimes");
        click(op, R.id.operation_keep_synchro);
        popup().findViewById(R.id.operation_popup_cancel).performClick();
        click(op, R.id.operation_keep_synchro);
        // Confirming with no class ticked only shows a prompt toast, and the screen stays open
        // without saving.
        popup().findViewById(R.id.operation_popup_confirm).performClick();
        waitFor(() -> ShadowToast.showedToast("请选择要同步的班级"));
        assertFalse(op.isFinishing());
        assertEquals(before, serverClass(2).get("openTimes"));
    }

    @Test
    public void accessRuleNeedsPasswordAndShowsOnReturn() throws Exception {
        ActivityController<OperationActivity> ctl = openClass(0);
        OperationActivity op = ctl.get();
        click(op, R.id.operation_jurisdiction);
        JurisdictionActivity juri = next(op, JurisdictionActivity.class).get();
        // A class whose rule is unlimited opens the rule screen with the unlimited box already
        // ticked.
        assertTrue(((CheckBox) juri.findViewById(R.id.juri_unlimited)).isChecked());
        click(juri, R.id.juri_set_pass);
        // Choosing the password rule and leaving with an empty password is refused with a toast,
        // and the rule screen stays open.
        click(juri, R.id.title_left);
        waitForToast("请输入班级密码");
        assertFalse(juri.isFinishing());
        ((EditText) juri.findViewById(R.id.juri_pass)).setText("888888");
        click(juri, R.id.title_left);
        assertTrue(juri.isFinishing());

        // On resume the settings screen reads the chosen rule back, so the password label and the
        // password row appear before any save.
        back(ctl);
        assertEquals("班级密码", text(op, R.id.operation_jurisdiction_state));
        assertTrue(shown(op.findViewById(R.id.operation_jurisdiction_pass)));
        assertEquals("888888", text(op, R.id.operation_jurisdiction_pass));
        click(op, R.id.operation_keep);
        waitForToast("保存成功");
        assertTrue(op.isFinishing());
        // The server stores the password rule as flag "1" with the password in pwd. The review
        // rule in the next test is stored as "2".
        assertEquals("1", serverClass(1).get("flag").getAsString());
        assertEquals("888888", serverClass(1).get("pwd").getAsString());
    }

    @Test
    public void reviewRuleDropsThePassword() throws Exception {
        ActivityController<OperationActivity> ctl = openClass(1);
        OperationActivity op = ctl.get();
        // Class 2 already has a stored password, shown on the settings screen and prefilled on the
        // rule screen.
        assertEquals("654321", text(op, R.id.operation_jurisdiction_pass));
        click(op, R.id.operation_jurisdiction);
        JurisdictionActivity juri = next(op, JurisdictionActivity.class).get();
        assertEquals("654321", text(juri, R.id.juri_pass));
        click(juri, R.id.juri_examine);
        // Choosing the review rule clears the password field at once, and the saved record then
        // carries an empty pwd.
        assertEquals("", text(juri, R.id.juri_pass));
        click(juri, R.id.title_left);
        back(ctl);
        assertEquals("审核", text(op, R.id.operation_jurisdiction_state));
        assertFalse(shown(op.findViewById(R.id.operation_jurisdiction_pass)));
        click(op, R.id.operation_keep);
        waitForToast("保存成功");
        assertEquals("2", serverClass(2).get("flag").getAsString());
        assertEquals("", serverClass(2).get("pwd").getAsString());
    }

    @Test
    public void linkCamerasWritesTickedCamerasBack() throws Exception {
        ActivityController<OperationActivity> ctl = openClass(0);
        OperationActivity op = ctl.get();
        click(op, R.id.operation_relation);
        RelationActivity rel = next(op, RelationActivity.class).get();
        GridView grid = (GridView) rel.findViewById(R.id.relation_gv);
        // The cameras load asynchronously, so the test polls until the grid's adapter holds all
        // three.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        boolean[] ticked = new boolean[3];
        for (int i = 0; i < 3; i++) {
            ticked[i] = ((CheckBox) child(grid, i).findViewById(R.id.relation_item_cb)).isChecked();
        }
        // The two cameras already linked to class 1 come up ticked, and the third does not.
        assertTrue(ticked[0] && ticked[1] && !ticked[2]);
        assertEquals("操场", text(child(grid, 2), R.id.relation_item_name));
        child(grid, 2).findViewById(R.id.relation_item_cb).performClick();
        click(rel, R.id.title_left);
        assertTrue(rel.isFinishing());

        // Back on the settings screen, the new count shows before any save. It also shows in the
        // shared MainActivity.classesList entry for the class.
        back(ctl);
        assertEquals("3", text(op, R.id.operation_camera_num));
        assertEquals(3, MainActivity.classesList.get(0).getSxtNum());
        click(op, R.id.operation_keep);
        waitForToast("保存成功");
        JsonArray cams = serverClass(1).getAsJsonArray("cameras");
        // The saved camera ids are written in grid order.
        assertEquals("[\"cam01\",\"cam02\",\"cam03\"]", cams.toString());
    }
}
