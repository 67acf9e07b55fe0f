/*
 * Keeps one lazily created helper whose listener is set through the fluent setListener and then
 * read by show. show opens a 24-hour TimePickerDialog at the given hour and minute. The listener
 * is captured when the dialog opens, so setListener must come before show, and a later setListener
 * call does not redirect a dialog that is already open.
 */
package com.nordevan.dean.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.nordevan.dean.Caller.TimePickerListener;

/**
 * One shared 24-hour time picker; each show answers the listener set before it.
 */
public class TimePickerHelper {

    private static TimePickerHelper instance;
    private TimePickerListener listener;

    /**
     * The first call creates the helper and later calls return the same one, so every caller
     * shares the single listener field.
     */
    public static TimePickerHelper getInstance() {
        if (instance == null) {
            instance = new TimePickerHelper();
        }
        return instance;
    }

    public TimePickerHelper setListener(TimePickerListener listener) {
        this.listener = listener;
        return this;
    }

    // Setting a time answers onConfirm("HH:mm", hour, minute); cancelling answers onCancel().
    public void show(Context context, int hour, int minute) {
        // Copying the field into a final local ties this dialog's callbacks to the listener in
        // place now, even if another screen sets a new listener before the user answers.
        final TimePickerListener current = listener;
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                // %02d pads each part to two digits, so hour 7, minute 5 gives "07:05", which
                // TimeUtils can turn back into 425 minutes.
                current.onConfirm(String.format("%02d:%02d", h, m), h, m);
            }
        }, hour, minute, true);
        // Cancelling covers back or a touch outside the dialog, so the caller hears about
        // dismissal as well as confirmation.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                current.onCancel();
            }
        });
        dialog.show();
    }
}
