// Stand-in for the pull-to-refresh library's GridView kind.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The column count set on the wrapper in the layout goes to the inner grid.
        getRefreshableView().setNumColumns(attrs == null ? 1
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 1));
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        // Made without the layout's attributes, which the library passes to its inner grid.
        return new GridView(context);
    }
}
