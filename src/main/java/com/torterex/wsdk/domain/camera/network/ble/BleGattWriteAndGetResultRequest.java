/*
 * Sends one BlePacket as a sequence of characteristic writes and, when a notify characteristic is
 * set, collects the reply from notifications into a decoded BlePacket. process checks the write
 * characteristic and writes the first encoded chunk. Each successful onCharacteristicWrite writes
 * the next chunk until the iterator is empty, then either finishes with BlePacket.NULL or keeps
 * waiting. onCharacteristicChanged feeds notifications into a BlePacket.Decoder and finishes once
 * it needs no more data. The timeout timer is restarted per write and per awaited notification, so
 * it bounds each step, not the whole exchange.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BleGattWriteAndGetResultRequest extends BleGattRequest<BlePacket> {
    private static final boolean DEBUG_LOG_REQUEST_V=false;
    public static final boolean DEBUG_DUMP_BYTES=false;

    private final UUID mServiceUUID;
    private final UUID mWriteCharacteristicUUID;
    private final UUID mNotifyCharacteristicUUID;

    private final BlePacket mRequestPacket;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Created in process from mRequestPacket and advanced by one chunk per successful write
     * callback; the write phase ends when it is empty.
     */
    private Iterator<byte[]> mRequestPacketsToWrite;
    /**
     * Counts write callbacks reporting GATT_SUCCESS; compared with the packet's total count once
     * the iterator runs out.
     */
    private AtomicInteger mRequestPacketsWritten;

    private BlePacket.Decoder mResultDecoder;
    private final boolean mResponseUsesFeatureAndCommandId;
    private final int mResponseExpectedFeatureId;
    private final int mResponseExpectedCommandId;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    /**
     * Counts accepted notifications; reset to 0 when the first one carries the wrong feature or
     * command id, so that the next packet is treated as the first again.
     */
    private AtomicInteger mResultPacketsReceived;

    private BleGattWriteAndGetResultRequest(String tag,
                                            int timeoutMs,
                                            UUID serviceUUID,
                                            UUID writeCharUUID,
                                            UUID notifyCharUUID,
                                            BlePacket requestPacket,
                                            boolean responseUsesFeatureAndCommandId,
                                            boolean responseUsesLegacyPacketCounter,
                                            int expectedFeatureId,
                                            int expectedCommandId) {
        super(tag, timeoutMs);
        mServiceUUID = serviceUUID;
        mWriteCharacteristicUUID = writeCharUUID;
        mNotifyCharacteristicUUID = notifyCharUUID;
        mRequestPacket = requestPacket;
        mRequestPacketsWritten = new AtomicInteger(0);
        mResultPacketsReceived = new AtomicInteger(0);
        // Built once per request and reset only by the out-of-sync path in
        // onCharacteristicChanged.
        mResultDecoder = new BlePacket.Decoder(tag, responseUsesFeatureAndCommandId, responseUsesLegacyPacketCounter);
        mResponseUsesFeatureAndCommandId = responseUsesFeatureAndCommandId;
        mResponseExpectedFeatureId = expectedFeatureId;
        mResponseExpectedCommandId = expectedCommandId;
    }

    /**
     * Builder for BleGattWriteAndGetResultRequest
     *
     */
    public static class Builder {
        private String mRequestType;
        private int mTimeoutMs;
        private UUID mServiceUUID;
        protected UUID mWriteCharacteristicUUID;
        private UUID mNotifyCharacteristicUUID;
        private BlePacket mRequestPacket;
        /**
         * Defaults: ids are checked, the legacy counter is off, and both expected ids are -1. A
         * request that keeps the check therefore compares its first reply packet against -1 unless
         * the real ids are set.
         */
        private boolean mResponseUsesFeatureAndCommandId = true;
        private boolean mResponseUsesLegacyPacketCounter = false;
        private int mExpectedResponseFeatureId = -1;
        private int mExpectedResponseCommandId = -1;

        public Builder() {
            mTimeoutMs = BleConfig.getRequestTimeoutMs();
        }

        public Builder setTimeout(int timeoutMs) {
            mTimeoutMs = timeoutMs;
            return this;
        }

        public Builder setRequestType(String requestType) {
            mRequestType = requestType;
            return this;
        }

        public Builder setUUIDs(UUID service, UUID writeChar, UUID notifyChar) {
            mServiceUUID = service;
            mWriteCharacteristicUUID = writeChar;
            mNotifyCharacteristicUUID = notifyChar;
            return this;
        }

        public Builder setPacket(BlePacket packet) {
            mRequestPacket = packet;
            return this;
        }

        public Builder setResponseUsesLegacyPacketCounter(boolean usesLegacy) {
            mResponseUsesLegacyPacketCounter = usesLegacy;
            return this;
        }

        public Builder setResponseUsesFeatureAndCommandId(boolean usesFeatureAndCommandId,
                                                          int expectedFeatureId, int expectedCommandId) {
            mResponseUsesFeatureAndCommandId = usesFeatureAndCommandId;
            mExpectedResponseFeatureId = expectedFeatureId;
            mExpectedResponseCommandId = expectedCommandId;

            return this;
        }

        /**
         * No field is validated here; a missing write UUID surfaces only when process runs, as
         * INVALID_PARAMETERS.
         */
        public BleGattWriteAndGetResultRequest build() {
            return new BleGattWriteAndGetResultRequest(mRequestType,
                    mTimeoutMs, mServiceUUID, mWriteCharacteristicUUID, mNotifyCharacteristicUUID,
                    mRequestPacket, mResponseUsesFeatureAndCommandId, mResponseUsesLegacyPacketCounter,
                    mExpectedResponseFeatureId, mExpectedResponseCommandId);
        }
    }

    @Override
    public void process() {
        //Validate we can perform operation
        if (!initGatt()) {
            String errMsg = "BLE write and read response error: write characteristic " + mWriteCharacteristicUUID +
                    " and/or notify characteristic " + mNotifyCharacteristicUUID + " not found";
            Log.w(mRequestType,mDebugTag+ errMsg);
            finishWithError(BleErrorEnum.INVALID_PARAMETERS, errMsg);
            return;
        }

        //Kick off the write...
        mRequestPacketsToWrite = mRequestPacket.getEncodedPackets();
        // An empty encoding would start no write and so trigger no onCharacteristicWrite, so the
        // request fails now instead of waiting for its timeout.
        if (!mRequestPacketsToWrite.hasNext()) {
            Log.w(mRequestType, mDebugTag + "BLE write and read response error: no data to send!!!");
            finishWithError(BleErrorEnum.INVALID_PARAMETERS, "BLE write and read response error: no data to send!!!");
            return;
        }

        writeNextRequestBytes(mRequestPacketsToWrite.next());
    }

    /**
     * Only the write characteristic is required. A missing notify characteristic still returns
     * true and leaves mNotifyCharacteristic as EMPTY_CHARACTERISTIC, since replies are matched by
     * mNotifyCharacteristicUUID.
     */
    boolean initGatt() {
        mWriteCharacteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUUID, mWriteCharacteristicUUID);
        if (BleGattUtils.isNull(mWriteCharacteristic)) {
            return false;
        }

        mNotifyCharacteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUUID, mNotifyCharacteristicUUID);

        return true;
    }

    /**
     * Each chunk gets a fresh timeout window. A false return from writeCharacteristic means the
     * write was not started, so the request is ended here instead of waiting for a callback.
     */
    private void writeNextRequestBytes(byte[] requestPacketBytes) {
        //Re-start timeout timer after each write
        startTimeoutTimer();

        //Finally, write the data
        if (!writeToGatt(requestPacketBytes)) {
            String errMsg = "internal error writing to characteristic " + mWriteCharacteristicUUID;
            Log.w(mRequestType,mDebugTag+errMsg);
            finishWithError(BleErrorEnum.GATT_WRITE_AND_READ_UNKNOWN_ERROR, errMsg);
        }
    }

    boolean writeToGatt(byte[] data) {
        mWriteCharacteristic.setValue(data);
        return mGatt.writeCharacteristic(mWriteCharacteristic);
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID charUuid, int status) {
        // Callbacks that arrive after success, error or timeout are dropped, so they cannot start
        // further writes.
        if (isComplete()) {
            return;
        }
        if (mWriteCharacteristicUUID.equals(charUuid)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mRequestPacketsWritten.incrementAndGet();
            } else {
                Log.e(mRequestType, mDebugTag+"onCharacteristicWrite: UUID=" + mWriteCharacteristic.getUuid()
                        + ": error writing data packet #" + (mRequestPacketsWritten.get() + 1));
                String errMsg = "onCharacteristicWrite: error writing packet#" + (mRequestPacketsWritten.get() + 1) +
                        " . Returned status " + status;
                Log.e(mRequestType,mDebugTag+errMsg);
                finishWithError(BleErrorEnum.gattWriteAndReadStatusToErrorEnum(status), errMsg);
                return;
            }

            final int packetsWritten = mRequestPacketsWritten.get();
            // The timer running from the previous write is stopped before writeNextRequestBytes
            // starts a new one.
            if (mRequestPacketsToWrite.hasNext()) {
                //Still have more packets to send
                //Stop current timeout timer
                stopTimeoutTimer();

                //Write the next set of request bytes
                byte[] reqBytes = mRequestPacketsToWrite.next();
                writeNextRequestBytes(reqBytes);
            } else {
                // Example: three chunks written successfully give packetsWritten 3; if
                // getTotalPacketCount reports 4, the request fails instead of waiting for a reply.
                if (packetsWritten != mRequestPacket.getTotalPacketCount()) {
                    String errMsg = "write and read response error: total packets written" + packetsWritten +
                            " != expected total packets " + mRequestPacket.getTotalPacketCount();
                    Log.w(mRequestType,mDebugTag+errMsg);
                    finishWithError(BleErrorEnum.GATT_WRITE_AND_READ_UNKNOWN_ERROR, errMsg);
                } else {
                    // With a notify UUID set, this branch finishes nothing. The timer started for
                    // the last write keeps running and now bounds the wait for the first
                    // notification.
                    if (mNotifyCharacteristicUUID == null) {
                        finishWithSuccess(BlePacket.NULL); //no response expected...
                    }
                }
            }
        } else {
            Log.w(mRequestType, mDebugTag + "onCharacteristicWrite: uuid don't match: " +
                    mWriteCharacteristicUUID.toString() + "/" + charUuid.toString());
        }
    }

    /*
     * RESULT HANDLING
     */
    @Override
    public void onCharacteristicChanged(UUID serviceUUID, UUID characteristicUUID, byte[] bytes) {
        // Stopped on entry. Every path that keeps waiting restarts it, but the already-complete
        // path below returns with the timer stopped.
        stopTimeoutTimer();
        if (hasError()) {
            finishWithError(BleErrorEnum.GATT_WRITE_AND_READ_UNKNOWN_ERROR,"BLE write and read response error: unknown internal error while receiving response packet");
            return;
        }

        // Notifications are dropped once the request is done, when the decoder needs no more data,
        // or when no reply was requested.
        if (isComplete() || !mResultDecoder.expectsMoreData() || mNotifyCharacteristicUUID == null) {
            Log.w(mRequestType, mDebugTag + "onCharacteristicChanged: UUID=" + characteristicUUID +
                    ":request already completed.." + "Already received " + mResultPacketsReceived.get() +
                    " packets");
            return;
        }
        // A notification from another characteristic does not count toward the reply; the timer is
        // restarted and the request keeps waiting.
        if (!mNotifyCharacteristicUUID.equals(characteristicUUID)) {
            //try next time...
            startTimeoutTimer();
            return;
        }
        if (bytes == null || bytes.length == 0) {
            Log.w(mRequestType,mDebugTag+"WARNING: onCharacteristicChanged: received empty data. Ignoring...");
            startTimeoutTimer();
            return;
        }

        //Get the next expected data
        int packetsReceived = mResultPacketsReceived.incrementAndGet();
        // A chunk the decoder rejects has already been counted in mResultPacketsReceived but is
        // otherwise skipped, and the request keeps waiting for more.
        final int result = mResultDecoder.addData(bytes);
        if (result != BlePacket.Decoder.SUCCESS) {
            Log.w(mRequestType,mDebugTag+"onCharacteristicChanged: Error processing packet: "+packetsReceived +
                ". Error Code = " + result + "...Skipping and waiting for more packets");
            startTimeoutTimer();
            return;
        }

        if (mResponseUsesFeatureAndCommandId) {
            // Only the first counted packet is checked. Example: with expected feature 1 and
            // command 2, a first packet decoding to feature 1 and command 3 resets the counter to
            // 0 and resets the decoder, so the next notification is checked as a new first packet.
            if (mResultPacketsReceived.get()==1 &&
                    (mResultDecoder.getFeatureId() != mResponseExpectedFeatureId ||
                            mResultDecoder.getCommandId() != mResponseExpectedCommandId)) {
                //Something went out of sync.  Just wait for the next packet
                mResultPacketsReceived.set(0);
                mResultDecoder.reset();
                startTimeoutTimer();
                return;
            }
        }

        // decode is called only once the decoder reports the reply complete; otherwise the timer
        // is restarted for the next chunk.
        if (!mResultDecoder.expectsMoreData()) {
            //Complete with complete, validated result
            finishWithSuccess(mResultDecoder.decode());
        } else {
            startTimeoutTimer();
        }
    }
}
