package com.torterex.wsdk.domain.camera.network.wifi;

/**
 * Callback interface to check if we have Wifi Connection Already.
 */
public interface IWifiConnectionCheck
{
    /** Empty implementation. */
    public final IWifiConnectionCheck EMPTY = new IWifiConnectionCheck()
    {
        // Always reports a connection, synchronously on the caller's thread, and does nothing for
        // a null callback.
        @Override
        public void checkWifiConnection(IWifiConnectionCheckCallback callback)
        {
            if (callback != null)
            {
                callback.onConnectionCheckResult(true);
            }
        }
    };

    /**
     * Implement this interface if you have your own way to check if we have wifi connection.
     */
    public interface IWifiConnectionCheckCallback
    {
        /**
         * @param haveConnection true if we HAVE wifi connection.
         */
        public void onConnectionCheckResult(boolean haveConnection);
    }

    /**
     * Start an async call to check if we have wifi connection.
     */
    public void checkWifiConnection(IWifiConnectionCheckCallback callback);
}
