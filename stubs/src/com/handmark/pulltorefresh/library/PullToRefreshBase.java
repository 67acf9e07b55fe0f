// Stand-in for the pull-to-refresh library's base view, with the members the app calls: a
// FrameLayout holding the real list; a drag past the list's top (down) or bottom (up), in a
// direction the mode allows, calls the refresh listener when the finger lifts.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends AbsListView> extends FrameLayout {

    /** Which edge may be pulled. */
    public enum Mode {
        /**
         * Only two modes exist here; the library also has BOTH, DISABLED and a manual-only mode.
         */
        PULL_FROM_START, PULL_FROM_END
    }

    /** Refresh listener: pulled down from the start, or up from the end. */
    public interface OnRefreshListener2 {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);
    }

    private static final int NONE = 0, START = 1, END = 2;

    private final T refreshableView;
    private final int slop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2 listener;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing = true;
    private float downY;
    private int pull = NONE;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        this.listener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        track(ev);
        return true;
    }

    /** Follows the gesture; answers true while it is a pull, which this view then takes over. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == NONE && dy > slop && mode == Mode.PULL_FROM_START && atStart()) {
                    pull = START;
                } else if (pull == NONE && dy < -slop && mode == Mode.PULL_FROM_END && atEnd()) {
                    pull = END;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any pull past the touch slop refreshes on release, while the library shows a
                // loading header and needs the pull to pass that header's height; this stub draws
                // no header.
                if (listener != null && pull == START && dy > slop) {
                    refreshing = true;
                    listener.onPullDownToRefresh(this);
                } else if (listener != null && pull == END && dy < -slop) {
                    refreshing = true;
                    listener.onPullUpToRefresh(this);
                }
                pull = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                pull = NONE;
                break;
        }
        return pull != NONE;
    }

    private boolean atStart() {
        T list = refreshableView;
        if (list.getVisibility() != VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getListPaddingTop();
    }

    private boolean atEnd() {
        T list = refreshableView;
        int n = list.getChildCount();
        if (list.getVisibility() != VISIBLE || n == 0) {
            return true;
        }
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getListPaddingBottom();
    }
}
