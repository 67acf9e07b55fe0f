/*
 * Unit checks for the schedule helpers with no server. They cover TimeUtils' time comparison and
 * slot conflict rules, the weekday mapping of ScheduleUtil, the JSON written by
 * ScheduleJsonBuilder, and PhoneValidator. ScheduleUtil reads and writes the static
 * OperationActivity.cameraTime, so the weekday test installs that field itself and clears it again
 * at the end.
 */
package com.nordevan.dean;

import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Bean.CameraTime;
import com.nordevan.dean.Bean.Times;
import com.nordevan.dean.service.ScheduleJsonBuilder;
import com.nordevan.dean.service.ScheduleUtil;
import com.nordevan.dean.util.GsonHelper;
import com.nordevan.dean.util.PhoneValidator;
import com.nordevan.dean.util.TimeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    /**
     * As the assertions show, checkConflict returns 1 for a slot that fits, -2 for one that
     * overlaps another slot, and -1 for one outside 07:00-18:00. position is the index of the slot
     * being edited, which is left out of the check.
     */
    private static int conflict(String start, String end, List<Times> times, int position) {
        return TimeUtils.getInstance().checkConflict(start, end, times, position);
    }

    @Test
    public void slotRules() {
        TimeUtils t = TimeUtils.getInstance();
        assertTrue(t.compareTime("10:05", "09:55") > 0);
        assertTrue(t.compareTime("09:55", "10:05") < 0);
        assertEquals(0, t.compareTime("12:00", "12:00"));

        List<Times> day = new ArrayList<>(Arrays.asList(new Times("08:00", "11:30"),
                new Times("14:00", "17:00"), new Times("请选择", "请选择")));
        // Touching ends do not clash: 11:30-14:00 fits between a slot ending at 11:30 and one
        // starting at 14:00.
        assertEquals(1, conflict("11:30", "14:00", day, 2));
        assertEquals(-2, conflict("11:00", "12:00", day, 2));
        assertEquals(-2, conflict("13:00", "14:30", day, 2));
        // A slot that encloses others counts as an overlap, just as a partial overlap does.
        assertEquals(-2, conflict("07:30", "17:30", day, 2));
        assertEquals(-1, conflict("06:30", "07:30", day, 2));
        // 18:01 is one minute past the allowed day and is refused. The next case shows that
        // 07:00-18:00 itself is accepted, so both bounds are inclusive.
        assertEquals(-1, conflict("17:30", "18:01", day, 2));
        // the slot being edited does not clash with its own old times
        assertEquals(1, conflict("08:30", "12:00", day, 0));
        assertEquals(1, conflict("07:00", "18:00", Collections.singletonList(new Times("07:00", "18:00")), 0));
    }

    @Test
    public void weekSchedulesKeepEachDayUnderItsOwnName() throws Exception {
        String[] keys = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
        String[] names = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        OperationActivity.cameraTime = new CameraTime();
        for (int d = 1; d <= 7; d++) {
            // Each day gets a slot from "0d:00" to "1d:00", distinct per day, so a day written
            // under another day's key would be caught.
            ScheduleUtil.setWeekdayTimes(d, Arrays.asList(new Times("0" + d + ":00", "1" + d + ":00")));
        }
        JSONObject json = new JSONObject(ScheduleJsonBuilder.toJson(OperationActivity.cameraTime));
        // The schedule is round-tripped through JSON and Gson and then installed again, so
        // getWeekdayTimes reads the parsed copy.
        CameraTime back = GsonHelper.getInstance().fromJson(json.toString(), CameraTime.class);
        OperationActivity.cameraTime = back;
        for (int d = 1; d <= 7; d++) {
            assertEquals(names[d - 1], ScheduleUtil.weekdayName(d));
            assertEquals("0" + d + ":00", json.getJSONArray(keys[d - 1]).getJSONObject(0).getString("start_time"));
            assertEquals("1" + d + ":00", ScheduleUtil.getWeekdayTimes(d).get(0).getEnd_time());
        }

        // The default schedule gives every day one 07:00-18:00 slot.
        CameraTime all = GsonHelper.getInstance().fromJson(ScheduleJsonBuilder.defaultTimesJson(), CameraTime.class);
        for (List<Times> day : Arrays.asList(all.getMonday(), all.getTuesday(), all.getWednesday(),
                all.getThursday(), all.getFriday(), all.getSaturday(), all.getSunday())) {
            assertEquals(1, day.size());
            assertEquals("07:00", day.get(0).getStart_time());
            assertEquals("18:00", day.get(0).getEnd_time());
        }
        OperationActivity.cameraTime = null;
        // With no cameraTime set, getWeekdayTimes returns an empty list instead of failing.
        assertTrue(ScheduleUtil.getWeekdayTimes(3).isEmpty());
    }

    @Test
    public void phoneNumbers() {
        assertTrue(PhoneValidator.isValid("13800001111"));
        // Only exactly eleven digits pass. Ten or twelve digits, a letter, a space, an empty
        // string and null are all refused.
        for (String bad : new String[]{"1380000111", "138000011112", "1380000111a", "138 0000111", "", null}) {
            assertFalse(bad, PhoneValidator.isValid(bad));
        }
    }
}
