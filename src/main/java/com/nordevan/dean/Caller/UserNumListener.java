/*
 * onResult gets the current text after each change, and onClose reports that the field was
 * cleared.
 */
package com.nordevan.dean.Caller;

/**
 * Text changes and clears of UserNumEditText.
 */
public interface UserNumListener {
    void onResult(String text);

    void onClose();
}
