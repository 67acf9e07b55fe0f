/*
 * position is the row's index in the list, and selected is its new state.
 */
package com.nordevan.dean.Caller;

/**
 * A row of a checkable list was ticked or unticked.
 */
public interface SelectedListener {
    void onSelected(boolean selected, int position);
}
