/*
 * Shows a centred popup that lists OperationPop rows for the user to tick on and off. It is used
 * as a chain: create inflates the layout and sizes the window, setData copies the rows,
 * setupListeners wires the row taps and the two buttons, setTitle fills the heading and show
 * places the popup. setData and setupListeners must both run before show; otherwise the list is
 * empty or taps do nothing. The same list the taps changed is passed to onConfirm.
 */
package com.nordevan.dean.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevan.dean.Bean.OperationPop;
import com.nordevan.dean.Caller.onPopupListener;
import com.nordevan.dean.R;
import com.nordevan.dean.adapter.OperationPopAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with a title and a list of OperationPop rows; a tap toggles a row. Confirm answers
 * onConfirm with the rows, cancel answers onCancel; both close it.
 */
public class OperationPopup extends PopupWindow {

    private Activity activity;
    private onPopupListener listener;
    private TextView titleView;
    private ListView listView;
    private OperationPopAdapter2 adapter;
    // Own copy: the host may rebuild its list before reading the answer.
    private List<OperationPop> pops = new ArrayList<>();

    private OperationPopup(Activity activity, View view, int width, int height, onPopupListener listener) {
        super(view, width, height);
        this.activity = activity;
        this.listener = listener;
        titleView = (TextView) view.findViewById(R.id.operation_popup_title);
        listView = (ListView) view.findViewById(R.id.operation_popup_list);
        adapter = new OperationPopAdapter2(activity);
    }

    // width and height are the screen's; the popup takes three quarters of the width and half the height.
    public static OperationPopup create(Activity activity, int width, int height, onPopupListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.operation_popup, null);
        // A 1080x1920 screen gives an 810x960 popup. The width is divided before it is multiplied,
        // so integer division drops up to 3 pixels.
        return new OperationPopup(activity, view, width / 4 * 3, height / 2, listener);
    }

    public OperationPopup setData(List<OperationPop> list) {
        // Only the list is copied; the OperationPop objects are shared, so toggling a row also
        // changes the host's object.
        pops.clear();
        pops.addAll(list);
        adapter.setOperationPops(pops);
        listView.setAdapter(adapter);
        return this;
    }

    public OperationPopup setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pops directly because the adapter was given this same list.
                pops.get(position).setSelected(!pops.get(position).isSelected());
                adapter.notifyDataSetChanged();
            }
        });
        getContentView().findViewById(R.id.operation_popup_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the listener runs, so the listener always sees it
                // dismissed.
                dismiss();
                listener.onConfirm(pops);
            }
        });
        getContentView().findViewById(R.id.operation_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
        return this;
    }

    public OperationPopup setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public void show() {
        // The decor view supplies only the window token; Gravity.CENTER with offsets 0, 0 centres
        // the popup on the screen.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
