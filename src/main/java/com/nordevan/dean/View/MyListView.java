/*
 * Adds no behaviour to ListView and offers only the two-argument constructor that layout inflation
 * uses.
 */
package com.nordevan.dean.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The class list of ClassListActivity: a plain ListView.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
