// Stand-in for the support library's fragment base, under the shrunk name the app calls.
// Hands on to the framework's own android.app.Fragment.
package android.support.v4.app;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {

    /** Creates the view (onCreateView). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** Resumed (onResume). */
    public void s() {
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    /** Started (onStart). */
    public void c() {
    }

    @Override
    public void onStart() {
        super.onStart();
        c();
    }

    public FragmentActivity i() {
        return (FragmentActivity) getActivity();
    }

    public Resources j() {
        return getResources();
    }

    public boolean p() {
        return isAdded();
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
