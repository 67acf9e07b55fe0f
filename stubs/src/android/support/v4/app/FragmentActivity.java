// Stand-in for the support library's FragmentActivity: a plain Activity whose
// getSupportFragmentManager() answers its fragment manager, over the framework's own one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager manager;

    public FragmentManager getSupportFragmentManager() {
        if (manager == null) {
            manager = new FragmentManager(getFragmentManager());
        }
        return manager;
    }
}
