/*
 * Tests the per-day slot editor, TimeActivity, opened from a day row of the class settings. The
 * helpers drive it as a user would: each slot is set through two TimePickerDialogs, start then
 * end, taken from the dialog shown last, and slots renders the list adapter to a string. The tests
 * cover adding, deleting and saving slots, syncing a day to other days, refused slots with their
 * toasts, and unfilled rows. A day's edits reach the shared OperationActivity.cameraTime when the
 * day is saved, and reach the server only when the settings screen is saved.
 */
package com.nordevan.dean;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Activity.TimeActivity;
import com.nordevan.dean.Bean.OperationPop;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeTest extends AppTestBase {

    /** Taps a day row of the class settings and opens the day's slots. */
    private static TimeActivity openDay(OperationActivity op, int dayRow) {
        click(op, dayRow);
        return next(op, TimeActivity.class).get();
    }

    /** Sets the open time picker to h:m and confirms it; h < 0 cancels it. */
    private static void pick(int h, int m) {
        // Only the dialog shown last is used, so one picker must be open at a time. The idle
        // afterwards lets the picker's result run, including opening the end picker after a start.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        if (h < 0) {
            // A cancelled dialog does not report a time, so no slot value changes.
            picker.cancel();
        } else {
            picker.updateTime(h, m);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** Adds a slot through the add button and its two pickers. */
    private static void add(TimeActivity t, int h1, int m1, int h2, int m2) {
        click(t, R.id.add_time);
        pick(h1, m1);
        pick(h2, m2);
    }

    /** The slots the list shows, as "start-end,...". */
    private static String slots(TimeActivity t) {
        ListView list = (ListView) t.findViewById(R.id.time_lv);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view is built for each position, so rows off screen are read too and no view
            // is reused.
            View v = list.getAdapter().getView(i, null, list);
            sb.append(i == 0 ? "" : ",").append(text(v, R.id.start_time)).append('-').append(text(v, R.id.item_stop_time));
        }
        return sb.toString();
    }

    @Test
    public void slotsAddedDeletedAndTheDaySaved() throws Exception {
        ActivityController<OperationActivity> ctl = openClass(0);
        OperationActivity op = ctl.get();
        TimeActivity t = openDay(op, R.id.monday_layout);
        // A new slot is appended after the others, in entry order rather than time order.
        assertEquals("08:00-11:30,14:00-17:00", slots(t));
        add(t, 12, 0, 13, 0);
        assertEquals("08:00-11:30,14:00-17:00,12:00-13:00", slots(t));

        ListView list = (ListView) t.findViewById(R.id.time_lv);
        // The long click is delivered straight to the listener for row 0, and the confirm dialog's
        // delete button removes that row.
        list.getOnItemLongClickListener().onItemLongClick(list, child(list, 0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.my_delect).performClick();
        idle();
        assertEquals("14:00-17:00,12:00-13:00", slots(t));

        // Saving the day closes the editor only. The server keeps the old Monday until the
        // settings screen is saved.
        click(t, R.id.time_keep);
        waitForToast("保存成功");
        assertTrue(t.isFinishing());
        back(ctl);
        assertEquals("14:00-17:00...", text(op, R.id.operation_monday_time));
        click(op, R.id.operation_keep);
        waitFor(op::isFinishing);
        JsonObject times = find(data("classes"), "classId", 1).getAsJsonObject("openTimes");
        assertEquals("[{\"start_time\":\"14:00\",\"end_time\":\"17:00\"},{\"start_time\":\"12:00\",\"end_time\":\"13:00\"}]",
                times.get("monday").toString());
    }

    @Test
    public void dayCopiedToChosenDays() throws Exception {
        ActivityController<OperationActivity> ctl = openClass(0);
        OperationActivity op = ctl.get();
        TimeActivity t = openDay(op, R.id.tuesday_layout);
        click(t, R.id.time_keep_synchro);
        ListView days = (ListView) popup().findViewById(R.id.operation_popup_list);
        // The popup lists all seven days, with the edited day, Tuesday at position 1, already
        // ticked. Positions 5 and 6 are Saturday and Sunday.
        assertEquals(7, days.getAdapter().getCount());
        OperationPop tuesday = (OperationPop) days.getAdapter().getItem(1);
        assertEquals("星期二", tuesday.getClassName());
        assertTrue(tuesday.isSelected());
        days.performItemClick(null, 5, 5);
        days.performItemClick(null, 6, 6);
        days.getRootView().findViewById(R.id.operation_popup_confirm).performClick();
        waitForToast("同步成功");
        assertTrue(t.isFinishing());
        back(ctl);
        assertEquals("08:00-11:30...", text(op, R.id.operation_saturday_time));
        assertEquals("08:00-11:30...", text(op, R.id.operation_sunday_time));
        // Monday keeps its own slots and still starts at 08:00.
        assertEquals("08:00-11:30...", text(op, R.id.operation_monday_time));

        // a slot changed and left without saving is dropped, and the synced days stay apart
        TimeActivity sunday = openDay(op, R.id.sunday_layout);
        // Sunday's first slot is changed and the editor is left by its title button without
        // saving. Neither Sunday nor the source Tuesday changes, so the synced days hold copies,
        // not a shared list.
        child(sunday.findViewById(R.id.time_lv), 0).findViewById(R.id.start_time).performClick();
        pick(10, 0);
        pick(11, 30);
        assertTrue(slots(sunday).startsWith("10:00-11:30"));
        click(sunday, R.id.title_left);
        back(ctl);
        assertEquals("08:00-11:30...", text(op, R.id.operation_sunday_time));
        assertEquals("08:00-11:30...", text(op, R.id.operation_tuesday_time));
    }

    @Test
    public void badSlotsAreRefused() throws Exception {
        OperationActivity op = openClass(0).get();
        TimeActivity t = openDay(op, R.id.monday_layout);
        // The three refused cases are an end before its start, an overlap with 08:00-11:30, and an
        // end past 18:00.
        add(t, 13, 30, 13, 0);
        waitForToast("结束时间不能小于开始时间");
        add(t, 10, 0, 12, 30);
        waitForToast("不能在其他时间段内");
        add(t, 17, 30, 18, 30);
        waitForToast("请选择7:00-18:00之间");
        // Touching the existing slots at both ends is accepted, and the slot is appended.
        add(t, 11, 30, 14, 0);
        assertEquals("08:00-11:30,14:00-17:00,11:30-14:00", slots(t));
        click(t, R.id.add_time);
        // Cancelling the first picker adds no row.
        pick(-1, 0);
        assertEquals("08:00-11:30,14:00-17:00,11:30-14:00", slots(t));
        // a new start whose end picker is cancelled is dropped
        child(t.findViewById(R.id.time_lv), 0).findViewById(R.id.start_time).performClick();
        pick(9, 0);
        // A changed start is dropped when its end picker is cancelled, so row 0 stays 08:00-11:30.
        pick(-1, 0);
        assertEquals("08:00-11:30,14:00-17:00,11:30-14:00", slots(t));
        // Closing without saving discards the added 11:30-14:00 slot.
        t.finish();

        // an empty day gets an unfilled row, edited in the list itself
        TimeActivity sunday = openDay(op, R.id.sunday_layout);
        // An empty day gets one unfilled row. Saving it, adding another row, or picking its end
        // before its start are each refused with a toast.
        click(sunday, R.id.add_time);
        click(sunday, R.id.time_keep);
        waitForToast("请填写所有时间段");
        click(sunday, R.id.add_time);
        waitForToast("请先填好上一个");
        child(sunday.findViewById(R.id.time_lv), 0).findViewById(R.id.item_stop_time).performClick();
        waitForToast("请先选择开始时间");
        child(sunday.findViewById(R.id.time_lv), 0).findViewById(R.id.start_time).performClick();
        pick(7, 0);
        pick(18, 0);
        assertEquals("07:00-18:00", slots(sunday));
        click(sunday, R.id.add_time);
        // Once a slot covers the whole 07:00-18:00 day, adding another is refused.
        waitForToast("请先修改，已全天播放");
        click(sunday, R.id.time_keep);
        waitForToast("保存成功");
        // Saving the day writes into the static cameraTime that the settings screen later sends.
        assertEquals("18:00", OperationActivity.cameraTime.getSunday().get(0).getEnd_time());
    }
}
