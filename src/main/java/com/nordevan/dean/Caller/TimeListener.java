/*
 * A single callback carrying a text message from TimeAdapter for its host to display.
 */
package com.nordevan.dean.Caller;

/**
 * Messages of TimeAdapter for its host to show.
 */
public interface TimeListener {
    void onResult(String content);
}
