// Stand-in for the support library's ViewPager: a FrameLayout that holds a container with a
// generated id and shows one page fragment of its adapter at a time, through the adapter's
// fragment manager (ClassesFragment hands it the activity's one).
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.r;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** Page listener (OnPageChangeListener). */
    public interface f {
        /** Scroll state changed. */
        void a(int state);

        /** Scrolled. */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** Page selected. */
        void b(int position);
    }

    private final FrameLayout pages;
    private final List<f> listeners = new ArrayList<>();
    private r adapter;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new FrameLayout(context);
        pages.setId(generateViewId());
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(r adapter) {
        this.adapter = adapter;
        current = 0;
        adapter.showPage(pages.getId(), current);
    }

    public r getAdapter() {
        return adapter;
    }

    /** Adds a page listener. */
    public void a(f listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    /** Shows the page and tells the listeners when it changes. */
    public void setCurrentItem(int item) {
        if (adapter == null || item == current || item < 0 || item >= adapter.b()) {
            return;
        }
        current = item;
        adapter.showPage(pages.getId(), item);
        for (f listener : new ArrayList<>(listeners)) {
            listener.b(item);
        }
    }
}
