// Stand-in for the support library's FragmentManager: the same manager as n.
package android.support.v4.app;

public class FragmentManager extends n {
    FragmentManager(android.app.FragmentManager real) {
        super(real);
    }
}
