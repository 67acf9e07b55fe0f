// Stand-in for the support library's FragmentTransaction, over android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentManager manager;
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentManager manager, android.app.FragmentTransaction t) {
        this.manager = manager;
        this.t = t;
    }

    /** Adds the fragment to the container. */
    public FragmentTransaction a(int containerId, j fragment) {
        t.add(containerId, fragment);
        return this;
    }

    /** Hides the fragment. */
    public FragmentTransaction b(j fragment) {
        t.hide(fragment);
        return this;
    }

    /** Shows the fragment. */
    public FragmentTransaction c(j fragment) {
        t.show(fragment);
        return this;
    }

    /** Commits and runs it now, so the fragments show at once; after the state is saved it throws. */
    public int c() {
        int id = t.commit();
        manager.executePendingTransactions();
        return id;
    }
}
