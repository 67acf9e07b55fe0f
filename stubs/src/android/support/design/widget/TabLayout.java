// Stand-in for the design library's TabLayout: a row of TextViews; setupWithViewPager takes the
// tabs from the pager adapter's titles, a tap selects its page, a page change marks its tab.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of centred TextViews that split the width equally, with one TextView for each tab.
 * Selecting a tab only sets the views' selected state: this stub draws no indicator and, unlike
 * the library's TabLayout, has no tab-selected listeners.
 */
public class TabLayout extends LinearLayout {
    public static final int MODE_FIXED = 1;

    /** One tab: a TextView in the row. */
    public class Tab {
        final TextView view;

        Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }
    }

    private ViewPager pager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Tabs always share the width equally, as in MODE_FIXED. */
    public void setTabMode(int mode) {
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab, boolean selected) {
        final int index = getChildCount();
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
                if (pager != null) {
                    pager.setCurrentItem(index);
                }
            }
        });
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected) {
            select(index);
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        for (int k = 0; k < viewPager.getAdapter().getCount(); k++) {
            addTab(newTab().setText(viewPager.getAdapter().getPageTitle(k)), k == viewPager.getCurrentItem());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void select(int index) {
        for (int k = 0; k < getChildCount(); k++) {
            getChildAt(k).setSelected(k == index);
        }
    }
}
