/*
 * Makes Wi-Fi the process-wide default network, and later clears it, so connections opened without
 * an explicit network use Wi-Fi even when another network is the system default. The binding lives
 * in the system rather than in this object, so every bind needs a matching unbind.
 */
package com.evvalor.android.gopro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.evvalor.utilities.DebugLogger;

public class ProcessNetworkBinder {

    protected Context context;

    public ProcessNetworkBinder(Context context) {
        this.context = context;
    }

    public void bindToWifiNetwork() {

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network targetNetwork = null;
        Network[] allNetworks = connectivityManager.getAllNetworks();
        // If several Wi-Fi networks exist, the last one in getAllNetworks order wins; if there are
        // none, the default is left unchanged.
        for (Network network : allNetworks) {
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                targetNetwork = network;
            }
        }

        if (targetNetwork != null) {
            try {
                // setProcessDefaultNetwork is the static API 21 call, which matches the Lollipop
                // checks in callers. Failures are logged, not rethrown.
                ConnectivityManager.setProcessDefaultNetwork(targetNetwork);
            }
            catch (Exception e) {
                DebugLogger.logErrorWithThrowable(this, e, "Failed to set process default network");
            }
        }
    }

    public void unbindNetwork() {

        try {
            // Passing null clears the binding, so connections go back to the system default
            // network.
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
        catch (Exception e) {
            DebugLogger.logErrorWithThrowable(this, e, "Failed to clear process default network");
        }
    }
}
