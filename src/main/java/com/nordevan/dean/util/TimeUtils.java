/*
 * Turns server millisecond text into a calendar date and handles "HH:mm" slot times by converting
 * them to minutes since midnight. checkConflict tests a slot against the 07:00-18:00 window and
 * against the other filled-in slots of a list. compareTime orders two times. Both depend on
 * minutes, which expects well-formed input.
 */
package com.nordevan.dean.util;

import com.nordevan.dean.Bean.Times;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Dates and "HH:mm" times of the opening hours.
 */
public class TimeUtils {

    private static TimeUtils instance;

    public static TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    // The server's expiry value (epoch milliseconds as text) as a date, e.g. "2025-09-01".
    public String formatDate(String millis) {
        // The date uses the device's default time zone, and text that is not a number throws
        // NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
    }

    // Minutes from b to a: positive when a is later.
    public int compareTime(String a, String b) {
        // For example, a "09:30" and b "08:45" give 570 - 525 = 45.
        return minutes(a) - minutes(b);
    }

    /**
     * 1 when start-end lies within 07:00-18:00 and overlaps no other slot of times (the slot at
     * position is skipped, as are slots not filled in yet), -1 when it leaves 07:00-18:00, -2 when
     * it overlaps another slot.
     */
    public int checkConflict(String start, String end, List<Times> times, int position) {
        int s = minutes(start);
        int e = minutes(end);
        // The bounds are inclusive: a start of exactly 07:00 (420) and an end of exactly 18:00
        // (1080) both pass.
        if (s < 7 * 60 || e > 18 * 60) {
            return -1;
        }
        for (int i = 0; i < times.size(); i++) {
            Times t = times.get(i);
            // Rows whose start or end is empty or malformed, such as a slot still being filled in,
            // are skipped so that minutes never parses them.
            if (i == position || !isTime(t.getStart_time()) || !isTime(t.getEnd_time())) {
                continue;
            }
            // This is a half-open overlap test. For 08:00-09:00 against 09:00-10:00, 480 < 600
            // holds but 540 > 540 does not, so slots that only touch do not conflict.
            if (s < minutes(t.getEnd_time()) && e > minutes(t.getStart_time())) {
                return -2;
            }
        }
        return 1;
    }

    private boolean isTime(String time) {
        return time != null && time.matches("\\d{1,2}:\\d{2}");
    }

    /**
     * "7:05" gives 7*60+5 = 425. Non-digit parts throw NumberFormatException, and text with no
     * colon throws once parts[1] is read.
     */
    private int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
