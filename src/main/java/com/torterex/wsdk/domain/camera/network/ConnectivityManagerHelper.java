/*
 * Process-wide singleton that listens for Wi-Fi networks and binds the process to one while it is
 * available, so the process's traffic goes over that network. requestWifiNetwork registers one
 * shared NetworkCallback for Wi-Fi transport, with the internet capability dropped from the
 * request so networks lacking it still match. onAvailable binds the process and onLost clears the
 * default network. releaseWifiNetwork unregisters the callback and clears the binding. On releases
 * before Lollipop the callback is null and both public methods do nothing.
 */
package com.torterex.wsdk.domain.camera.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.torterex.common.Log;
import com.torterex.common.VersionUtil;

/**
 * Binds the process to a Wi-Fi network without internet capability while it is available.
 */
public class ConnectivityManagerHelper {
    private static final String TAG = ConnectivityManagerHelper.class.getSimpleName();
    /**
     * Volatile so that getInstance's double-checked locking publishes a fully built instance to
     * other threads.
     */
    @SuppressLint("StaticFieldLeak") // Singleton only has application context
    private static volatile ConnectivityManagerHelper mInstance;
    private final ConnectivityManager mConnectivityManager;
    private final ConnectivityManager.NetworkCallback mNetworkCallbacks;
    /**
     * Tracks whether mNetworkCallbacks is registered, so unregistering is attempted only after a
     * successful registration.
     */
    private boolean mIsRegistered;

    private ConnectivityManagerHelper(Context context) {
        mIsRegistered = false;
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkCallbacks = initNetworkCallbacks();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static ConnectivityManagerHelper getInstance(Context context) {
        ConnectivityManagerHelper instance = mInstance;
        if (instance == null) {
            synchronized (ConnectivityManagerHelper.class) {
                instance = mInstance;
                if (instance == null) {
                    instance = new ConnectivityManagerHelper(context);
                    mInstance = instance;
                }
            }
        }
        return instance;
    }

    public void requestWifiNetwork() {
        if (VersionUtil.hasLollipop()) {
            Log.d(TAG, "requestWifiNetwork()");
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            // The same callback object is reused for every request, so any earlier registration is
            // removed before registering again.
            if (mIsRegistered) {
                safeUnregisterCallback();
            }
            // A rejected registration leaves the flag false, so releaseWifiNetwork skips
            // unregistering.
            mIsRegistered = safeRegisterCallback(request);
        }
    }

    public void releaseWifiNetwork() {
        if (VersionUtil.hasLollipop()) {
            Log.d(TAG, "releaseWifiNetwork()");
            if (mIsRegistered) {
                safeUnregisterCallback();
                mIsRegistered = false;
            }
            // On Marshmallow and later the instance method bindProcessToNetwork is used, before
            // that the static setProcessDefaultNetwork; passing null clears the binding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mConnectivityManager.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }

    private NetworkCallback initNetworkCallbacks() {
        if (!VersionUtil.hasLollipop()) {
            return null;
        }
        return new NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "onAvailable() cmh");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mConnectivityManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "onLost()");
                // Clears the process default network through the static method on every release,
                // whichever method bound it.
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        };
    }

    private boolean safeRegisterCallback(NetworkRequest request) {
        try {
            mConnectivityManager.registerNetworkCallback(request, mNetworkCallbacks);
            return true;
        } catch (IllegalArgumentException ex) {
            // Registration was rejected
            return false;
        }
    }

    private void safeUnregisterCallback() {
        try {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallbacks);
        } catch (IllegalArgumentException ex) {
            // Callback was not registered
        }
    }
}
