// Stand-in for the support library's FragmentTransaction, over android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentManager manager;
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentManager manager, android.app.FragmentTransaction t) {
        this.manager = manager;
        this.t = t;
    }

    public FragmentTransaction add(int containerId, Fragment fragment) {
        t.add(containerId, fragment);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        t.hide(fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        t.show(fragment);
        return this;
    }

    /** Commits and runs it now, so the fragments show at once; after the state is saved it throws. */
    public int commit() {
        int id = t.commit();
        // The support library's commit only schedules the transaction; running the pending ones
        // here makes this commit act at once.
        manager.executePendingTransactions();
        return id;
    }
}
