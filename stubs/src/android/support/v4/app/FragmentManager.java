// Stand-in for the support library's FragmentManager: wraps the framework's android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager real;

    FragmentManager(android.app.FragmentManager real) {
        this.real = real;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(real, real.beginTransaction());
    }
}
