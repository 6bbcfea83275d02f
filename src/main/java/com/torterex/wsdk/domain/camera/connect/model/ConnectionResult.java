/*
 * Carries the outcome of a connection attempt: a success flag, a status code, a message, and
 * per-radio command senders and status updaters. Results are made through Builder, which starts
 * out successful. setError switches the builder to failure, and add registers a sender and an
 * updater under one radio key. build hands the builder's maps to the private constructor, which
 * exposes them only as unmodifiable views.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import androidx.collection.ArrayMap;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;

import java.util.Collections;
import java.util.Map;

public class ConnectionResult {
    /**
     * Shortcut for a failed result with no senders or updaters.
     */
    public static ConnectionResult createErrorResult(int status, String message) {
        return new Builder().setError(status, message).build();
    }

    /**
     * Neutral result: not successful, status 0, an empty message and no radios.
     */
    public static final ConnectionResult EMPTY = new ConnectionResult(false,
                                                                    0,
                                                                    "",
                                                                    Collections.<GpNetworkType, ICameraCommandSender>emptyMap(),
                                                                    Collections.<GpNetworkType, IStatusUpdater>emptyMap());
    private final boolean mSuccess;
    private final int mStatus;
    private final String mMessage;
    private final Map<GpNetworkType, ICameraCommandSender> mCommandSenders;
    private final Map<GpNetworkType, IStatusUpdater> mStatusUpdaters;

    private ConnectionResult(boolean success, int status, String message, final Map<GpNetworkType, ICameraCommandSender> commandSenders, final Map<GpNetworkType, IStatusUpdater> statusUpdaters) {
        mSuccess = success;
        mStatus = status;
        mMessage = message;

        // These are read-only views over the maps handed in, not copies; when they come from
        // Builder they wrap the builder's own maps.
        mCommandSenders = Collections.unmodifiableMap(commandSenders);
        mStatusUpdaters = Collections.unmodifiableMap(statusUpdaters);
    }

    public Map<GpNetworkType, ICameraCommandSender> getCommandSenders()
    {
        return Collections.unmodifiableMap(mCommandSenders);
    }

    public Map<GpNetworkType, IStatusUpdater> getStatusUpdaters()
    {
        return Collections.unmodifiableMap(mStatusUpdaters);
    }

    public boolean isSuccess()
    {
        return mSuccess;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public static class Builder {
        private boolean mSuccess;
        private int mStatus;
        private String mMessage;
        private Map<GpNetworkType, ICameraCommandSender> mCommandSenders = new ArrayMap<>();
        private Map<GpNetworkType, IStatusUpdater> mStatusUpdaters = new ArrayMap<>();

        /**
         * A new builder is successful by default, with CONNECTED status and an empty message.
         */
        public Builder() {
            setSuccess();
        }

        public Builder setSuccess() {
            mSuccess = true;
            mStatus = GpConnectionStateEnum.CONNECTED;
            // Clears any message left by an earlier setError call.
            mMessage = "";
            return this;
        }

        public Builder setError(int status, String message) {
            mSuccess = false;
            mStatus = status;
            mMessage = message;
            return this;
        }

        /**
         * Both maps are keyed by the same radio, so adding a radio twice replaces its earlier
         * sender and updater together.
         */
        public Builder add(GpNetworkType radio, ICameraCommandSender commandSender, IStatusUpdater statusUpdater) {
            mCommandSenders.put(radio, commandSender);
            mStatusUpdaters.put(radio, statusUpdater);
            return this;
        }

        public ConnectionResult build() {
            // An empty map is replaced by Collections.emptyMap, so a result with no radios does
            // not hold on to the builder's map.
            return new ConnectionResult(mSuccess,
                                        mStatus,
                                        mMessage,
                                        mCommandSenders.isEmpty() ? Collections.<GpNetworkType, ICameraCommandSender>emptyMap() : mCommandSenders,
                                        mStatusUpdaters.isEmpty() ? Collections.<GpNetworkType, IStatusUpdater>emptyMap() : mStatusUpdaters);
        }
    }
}
