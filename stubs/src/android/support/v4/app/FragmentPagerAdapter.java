// Stand-in for the support library's FragmentPagerAdapter: getItem(i) the page, getCount() the
// count, getPageTitle(i) the title.
package android.support.v4.app;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;
    private boolean added;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Used by ViewPager: puts the pages into the container the first time, then shows only the
     * current one. Committed without running at once, since the pager is built while its host
     * fragment's view is made and not yet in the window.
     */
    public void showPage(int containerId, int current) {
        android.app.FragmentTransaction t = manager.real.beginTransaction();
        for (int k = 0; k < getCount(); k++) {
            if (!added) {
                // getItem runs on every showPage call, not once per page as in the support
                // library's adapter, which reuses fragments it already added, so it must answer
                // the same fragment instance each time.
                t.add(containerId, getItem(k));
            }
            if (k == current) {
                t.show(getItem(k));
            } else {
                t.hide(getItem(k));
            }
        }
        added = true;
        t.commitAllowingStateLoss();
    }
}
