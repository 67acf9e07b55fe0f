/*
 * onConfirm passes the time both formatted and as numbers, so hosts need not parse the text.
 */
package com.nordevan.dean.Caller;

/**
 * Answers of TimePickerHelper: the time set as "HH:mm" with its hour and minute, or a cancel.
 */
public interface TimePickerListener {
    void onConfirm(String time, int hour, int minute);

    void onCancel();
}
