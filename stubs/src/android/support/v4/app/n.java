// Stand-in for the support library's fragment manager type, under the shrunk name the pager
// adapter takes. Wraps the framework's android.app.FragmentManager.
package android.support.v4.app;

public class n {
    final android.app.FragmentManager real;

    n(android.app.FragmentManager real) {
        this.real = real;
    }

    /** Begins a transaction. */
    public FragmentTransaction a() {
        return new FragmentTransaction(real, real.beginTransaction());
    }
}
