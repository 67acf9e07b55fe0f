/*
 * Shows a long toast when connectivity is lost and a short connected toast when a Wi-Fi or mobile
 * link comes up. toastShown keeps repeated loss broadcasts from toasting again until a connect
 * resets it. parseNetworkState may run twice per broadcast, and it sets toastShown itself when it
 * reports a connection.
 */
package com.nordevan.dean.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.nordevan.dean.R;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    /**
     * Set by a connected parse and by a loss toast. onReceive clears it when it shows the
     * connected toast.
     */
    private boolean toastShown = false;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // parseNetworkState sets toastShown just before this test, so every connected Wi-Fi or
        // mobile broadcast shows the connected toast.
        if (parseNetworkState(intent) == 1){
            if (toastShown){
                toastShown = false;
                Toast.makeText(context, "网络已连接", Toast.LENGTH_SHORT).show();
            }
        }
        else if (parseNetworkState(intent) == -1) {
            if (toastShown == false) {
                toastShown = true;
                Toast.makeText(context, R.string.network, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 解析网络状态
     *
     * @return int 1：已连接手机网络或WIFI网络 -1：网络不可用 0：其他
     */
    private int parseNetworkState(Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // A connected but unavailable network counts as lost (-1). A connected network of
                // another type, a missing NetworkInfo, or another action all give 0.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        toastShown = true;
                        return 1;
                    }
                } else {
                    return -1;
                }
            }
        }
        return 0;
    }
}
