/*
 * Pairs one BluetoothDevice synchronously. pair() registers a BluetoothEventReceiver for
 * bond-state and ACL-disconnect broadcasts, starts bonding, and blocks the calling thread on a
 * one-count latch until the receiver sees a final bond state or mPairingTimeoutMs passes. The
 * receiver stores a failure reason in mErrorCode and calls the listener through
 * processPairingResult, which also releases the latch. Instances come from the Builder or the
 * public constructor, and both fall back to BleConnectionSettings.DEFAULT for the timeout and
 * force flag. The static isPaired overloads check bond state without creating a helper.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A helper class that pairs a BluetoothDevice and waits for the bonding result.
 *
 */
public class BlePairingHelper {
    private static final String TAG = BlePairingHelper.class.getSimpleName();
    private static final boolean DEBUG_LOG_PAIRING = true;

    // Pairing failure reason codes
    private static final int PAIRING_ERROR_AUTH_FAILED = 1;
    /**
     * Codes that toErrorString turns into names; mErrorCode holds the raw EXTRA_REASON of a failed
     * bond, which may be one of these or any other number.
     */
    private static final int PAIRING_ERROR_AUTH_REJECTED = 2;
    private static final int PAIRING_ERROR_AUTH_CANCELED = 3;
    private static final int PAIRING_ERROR_REMOTE_DEVICE_DOWN = 4;
    private static final int PAIRING_ERROR_DISCOVERY_IN_PROGRESS = 5;
    private static final int PAIRING_ERROR_AUTH_TIMEOUT = 6;
    private static final int PAIRING_ERROR_REPEATED_ATTEMPTS = 7;
    private static final int PAIRING_ERROR_REMOTE_AUTH_CANCELED = 8;
    private static final int PAIRING_ERROR_REMOVED = 9;

    /**
     * Callbacks run from BluetoothEventReceiver.onReceive once bonding ends, before pair() leaves
     * its wait; anything they throw is logged and swallowed.
     */
    interface IBlePairingStateChangeListener {
        void onPaired(BluetoothDevice device);
        void onPairingFailed(BluetoothDevice device, int reasonCode);
    }

    /**
     * Null-object listener used whenever none or null is supplied, so processPairingResult can
     * call mListener without null checks.
     */
    static final IBlePairingStateChangeListener EMPTY_LISTENER = new IBlePairingStateChangeListener() {
        @Override
        public void onPaired(BluetoothDevice device) {
        }

        @Override
        public void onPairingFailed(BluetoothDevice device, int reasonCode) {
        }
    };

    private final Context mContext;
    private final IBlePairingStateChangeListener mListener;
    private final BluetoothDevice mDevice;
    private final boolean mForcePairing;
    private final int mPairingTimeoutMs;
    /**
     * Reason code of the last failed bond, 0 until one fails; only the BOND_NONE branch of the
     * receiver writes it, and a later success leaves it unchanged.
     */
    private int mErrorCode;

    /**
     * Fields that are never set keep the BleConnectionSettings.DEFAULT values and EMPTY_LISTENER.
     */
    public static class Builder {
        private Context mContext;
        private BluetoothDevice mDevice;
        private IBlePairingStateChangeListener mListener = EMPTY_LISTENER;
        private int mPairingTimeoutMs = BleConnectionSettings.DEFAULT.PairingTimeoutMs;
        private boolean mForcePairing = BleConnectionSettings.DEFAULT.ForcePairing;

        public Builder(Context context, BluetoothDevice device) {
            mContext = context;
            mDevice = device;
        }

        public Builder setListener(IBlePairingStateChangeListener listener) {
            mListener = listener == null ? EMPTY_LISTENER : listener;
            return this;
        }

        public Builder setForcePairing(boolean forcePairing) {
            mForcePairing = forcePairing;
            return this;
        }

        public Builder setPairingTimeoutMs(int pairingTimeoutMs) {
            mPairingTimeoutMs = pairingTimeoutMs;
            return this;
        }

        public BlePairingHelper build() {
            return new BlePairingHelper(mContext, mDevice, mListener, mForcePairing, mPairingTimeoutMs);
        }
    }

    public BlePairingHelper(Context context, BluetoothDevice device, IBlePairingStateChangeListener listener) {
        this(context, device, listener, BleConnectionSettings.DEFAULT.ForcePairing, BleConnectionSettings.DEFAULT.PairingTimeoutMs);
    }

    /**
     * The listener is null-checked here as well because the public three-argument constructor
     * passes its argument straight through.
     */
    private BlePairingHelper(Context context, BluetoothDevice device, IBlePairingStateChangeListener listener, boolean forcePairing, int pairingTimeoutMs) {
        mContext = context;
        mDevice = device;
        mListener = listener == null ? EMPTY_LISTENER : listener;
        mForcePairing = forcePairing;
        mPairingTimeoutMs = pairingTimeoutMs;
    }


    /**
     * Returns false for a null or empty address and for any Throwable while getting the device,
     * such as a malformed address; otherwise it checks the bond state of that address.
     */
    public static boolean isPaired(String macAddress) {
        BluetoothDevice device = null;
        if (!TextUtils.isEmpty(macAddress)) {
            try {
                device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
            } catch (Throwable t) {
                Log.w(TAG, "isPaired: error creating BluetoothDevice ", t);
                device = null;
            }
        }
        return isPaired(device);
    }

    public static boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean isPaired() {
        return isPaired(mDevice);
    }

    /**
     * Blocks the caller for up to mPairingTimeoutMs and returns whether the device is bonded
     * afterwards. A bond already in progress returns false at once, and an existing bond returns
     * true at once unless mForcePairing is set, in which case bonding is started again.
     */
    public boolean pair() {
        boolean paired = false;
        int bondState = mDevice.getBondState();
        if (bondState == BluetoothDevice.BOND_BONDING) {
            if (DEBUG_LOG_PAIRING) {
                Log.d(TAG, "pair: device pairing already in progress "+mDevice.getAddress());
            }
            paired = false;
        } else if (bondState == BluetoothDevice.BOND_BONDED && !mForcePairing) {
            if (DEBUG_LOG_PAIRING) {
                Log.d(TAG, "pair: device already paired "+mDevice.getAddress());
            }
            paired = true;
        } else {
            // One count: processPairingResult releases it on the first BONDED or NONE broadcast
            // for this device.
            CountDownLatch bondMutex = new CountDownLatch(1);
            final BluetoothEventReceiver receiver = new BluetoothEventReceiver(bondMutex);

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            // Registered before createBond so that a bond-state broadcast sent right after bonding
            // starts is not missed.
            mContext.registerReceiver(receiver, filter);

            try {
                // A failure to confirm is only logged; bonding still starts below.
                mDevice.setPairingConfirmation(true);
            } catch (SecurityException e) {
                Log.w(TAG, "pair: unable to set pairing confirmation", e);
            }
            mDevice.createBond();

            try {
                // The return value is ignored: whether the latch was released or the timeout ran
                // out, the result comes from the bond state read after unregistering. For example,
                // with 10000 ms and no broadcast, the wait ends after 10 s and pair() reports
                // whatever state the device has then.
                bondMutex.await(mPairingTimeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // an interrupt just ends the wait; the bond state is checked below
                Thread.currentThread().interrupt();
            }

            GPCommon.safeUnregisterReceiver(mContext, receiver);
            paired = mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
        }
        return paired;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Empty while no failure is recorded, otherwise the name from toErrorString.
     */
    public String getErrorCodeString() {
        return mErrorCode != 0 ? toErrorString(mErrorCode) : "";
    }

    /**
     * Unknown codes fall to the default, so 9 gives REMOVED while 42 gives PAIRING_ERROR_42.
     */
    public static String toErrorString(int pairingFailedErrorCode) {
        String msg;
        switch (pairingFailedErrorCode) {
            case PAIRING_ERROR_AUTH_FAILED:
                msg = "AUTH_FAILED";
                break;
            case PAIRING_ERROR_AUTH_REJECTED:
                msg = "AUTH_REJECTED";
                break;
            case PAIRING_ERROR_AUTH_CANCELED:
                msg = "AUTH_CANCELED";
                break;
            case PAIRING_ERROR_REMOTE_DEVICE_DOWN:
                msg = "REMOTE_DEVICE_DOWN";
                break;
            case PAIRING_ERROR_DISCOVERY_IN_PROGRESS:
                msg = "DISCOVERY_IN_PROGRESS";
                break;
            case PAIRING_ERROR_AUTH_TIMEOUT:
                msg = "AUTH_TIMEOUT";
                break;
            case PAIRING_ERROR_REPEATED_ATTEMPTS:
                msg = "REPEATED_ATTEMPTS";
                break;
            case PAIRING_ERROR_REMOTE_AUTH_CANCELED:
                msg = "REMOTE_AUTH_CANCELED";
                break;
            case PAIRING_ERROR_REMOVED:
                msg = "REMOVED";
                break;
            default:
                msg = "PAIRING_ERROR_" + pairingFailedErrorCode;
                break;
        }
        return msg;
    }

    /**
     * The callback is wrapped so that an exception in it cannot skip countDown; without that,
     * pair() would stay blocked for the full timeout.
     */
    private void processPairingResult(boolean paired, int pairingFailedErrorCode, CountDownLatch bondMutex) {
        try {
            if (paired) {
                mListener.onPaired(mDevice);
            } else {
                mListener.onPairingFailed(mDevice, pairingFailedErrorCode);
            }
        } catch (Throwable e) {
            Log.w(TAG, "processPairingResult: error calling callback", e);
        }
        bondMutex.countDown();
    }

    /**
     * Gets broadcasts for every device, so each event is first matched against mDevice; the ACL
     * disconnect action is registered but only logged.
     */
    private class BluetoothEventReceiver extends BroadcastReceiver {

        private CountDownLatch mBondMutex;

        public BluetoothEventReceiver(CountDownLatch bondMutex) {
            mBondMutex = bondMutex;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final BluetoothDevice changedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (changedDevice != null && changedDevice.equals(mDevice)) {
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    if (DEBUG_LOG_PAIRING) {
                        Log.d(TAG, "onReceive: received ACL_DISCONNECTED EVENT for device + " + mDevice.getAddress());
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // With Integer.MIN_VALUE as the default, a broadcast without a state matches
                    // neither final branch and is ignored like BONDING.
                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                    if (DEBUG_LOG_PAIRING) {
                        Log.d(TAG, "onReceive: bond state for device " + mDevice.getAddress() + ": " + bondState);
                    }
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        processPairingResult(true, 0, mBondMutex);
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        // A missing reason extra is stored as 0, which getErrorCodeString reports
                        // as an empty string.
                        mErrorCode = intent.getIntExtra(BluetoothDevice.EXTRA_REASON, 0);
                        processPairingResult(false, mErrorCode, mBondMutex);
                    } else {
                        if (DEBUG_LOG_PAIRING) {
                            Log.d(TAG, "onReceive: ignoring intermediate bond state " + bondState + " for device " + mDevice);
                        }
                    }
                }
            }
        }
    }
}
