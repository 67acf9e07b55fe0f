// Stand-in for the support library's fragment pager adapter, under the shrunk name the app
// extends: a(i) the page, b() the count, c(i) the title.
package android.support.v4.app;

public abstract class r {
    private final n manager;
    private boolean added;

    public r(n fm) {
        manager = fm;
    }

    public abstract j a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }

    /**
     * Used by ViewPager: puts the pages into the container the first time, then shows only the
     * current one. Committed without running at once, since the pager is built while its host
     * fragment's view is made and not yet in the window.
     */
    public void showPage(int containerId, int current) {
        android.app.FragmentTransaction t = manager.real.beginTransaction();
        for (int k = 0; k < b(); k++) {
            if (!added) {
                t.add(containerId, a(k));
            }
            if (k == current) {
                t.show(a(k));
            } else {
                t.hide(a(k));
            }
        }
        added = true;
        t.commitAllowingStateLoss();
    }
}
