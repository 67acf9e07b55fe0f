/*
 * onConfirm receives the popup's own list of rows, each with its current selected flag; onCancel
 * carries nothing.
 */
package com.nordevan.dean.Caller;

import com.nordevan.dean.Bean.OperationPop;

import java.util.List;

/**
 * Answers of OperationPopup: confirm hands over its rows with their selected flags.
 */
public interface onPopupListener {
    void onConfirm(List<OperationPop> list);

    void onCancel();
}
