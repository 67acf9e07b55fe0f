/*
 * Three outcomes, one per answer; onRepeat means the entered value equals the current one.
 */
package com.nordevan.dean.Caller;

/**
 * Answers of InputPopup: a new value with its input type, a cancel, or an unchanged value.
 */
public interface PopupListener {
    void onConfirm(String value, int type);

    void onCancel();

    void onRepeat();
}
