/*
 * Reassembles status packets that arrive in chunks on a BLE characteristic and passes each
 * complete packet to a subclass. onCharacteristicChanged keeps only chunks for accepted
 * characteristics and checks the first chunk of each packet by its command and action bytes. It
 * then feeds chunks to the shared decoder until no more are expected, decodes the packet and calls
 * processBlePacket. The decoder and the first-packet flag are reset together through
 * resetBlePacketDecoder.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.ble.BleDeviceCharacteristicListenerBase;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BleStatusUpdateListenerBase extends BleDeviceCharacteristicListenerBase {

    static final boolean DEBUG_LOG_BLE = false;
    static final boolean DEBUG_LOG_BLE_V = false;

    protected final BleStatusUpdater mBleStatusUpdater;
    protected final BlePacket.Decoder mBlePacketDecoder;
    /**
     * True once a chunk has passed canProcessFirstPacket as the start of the packet now in the
     * decoder; while false, the next chunk is checked as the start of a new packet.
     */
    protected final AtomicBoolean mFirstPacketProcessed = new AtomicBoolean(false);

    protected final String TAG = getClass().getSimpleName();

    public BleStatusUpdateListenerBase(BleStatusUpdater bleStatusUpdater,
                                       BlePacket.Decoder blePacketDecoder) {
        mBleStatusUpdater = bleStatusUpdater;
        mBlePacketDecoder = blePacketDecoder;
    }

    /**
     * Returns true in every case, including when no updater was supplied and nothing is
     * registered.
     */
    public boolean register() {
        if (mBleStatusUpdater != null) {
            mBleStatusUpdater.addListener(this);
        }

        return true;
    }

    public boolean unregister() {
        if (mBleStatusUpdater != null) {
            mBleStatusUpdater.removeListener(this);
        }

        return true;
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUUID, UUID charUUID, byte[] value) {

        if (!canProcessCharacteristic(serviceUUID, charUUID)) {
            return;
        }

        if (null == value || 0 == value.length) {
            return;
        }

        // First packet - check if we should process the command
        if (!mFirstPacketProcessed.get()) {
            if (!canProcessFirstPacket(value)) {
                resetBlePacketDecoder();
                return;
            }

            mFirstPacketProcessed.set(true);
        }

        int decoderResult = mBlePacketDecoder.addData(value);
        // A chunk the decoder rejects drops the partial packet; the same chunk is then retried as
        // the first chunk of a new packet, and discarded if it fails the check or is rejected
        // again.
        if (BlePacket.Decoder.SUCCESS != decoderResult) {

            resetBlePacketDecoder();

            // try again with this packet as the first packet
            if (!canProcessFirstPacket(value)) {
                return;
            }
            mFirstPacketProcessed.set(true);
            decoderResult = mBlePacketDecoder.addData(value);
            if (BlePacket.Decoder.SUCCESS != decoderResult) {
                resetBlePacketDecoder();
                return;
            }
        }

        // Each chunk of a multi-chunk packet returns here until the decoder no longer expects
        // data.
        if (mBlePacketDecoder.expectsMoreData()) {
            return;
        }

        final BlePacket blePacket = mBlePacketDecoder.decode();
        // Resetting right after decoding makes the next chunk start a new packet, even when
        // decoding yields BlePacket.NULL.
        resetBlePacketDecoder();

        if (BlePacket.NULL == blePacket) {
            Log.w(TAG, "onCharacteristicChanged: decoded packet is null!!!!");
            return;
        }

        processBlePacket(blePacket);
    }

    private void resetBlePacketDecoder() {
        mBlePacketDecoder.reset();
        mFirstPacketProcessed.set(false);
    }

    private boolean canProcessFirstPacket(byte[] value) {
        // Reads the command id at the decoder's first-data index and the action id from the byte
        // after it, with -1 for a byte that is not there. For a two-byte chunk with index 1, the
        // command comes from byte 1, the action stays -1, and canProcessCommand decides with those
        // values.
        int commandIndex = BlePacket.Decoder.getFirstPacketFirstDataByteIndex(value);

        int commandId = -1;
        int actionId = -1;
        if (commandIndex >= 0 && commandIndex < value.length) {
            commandId = ByteUtils.unsignedByteToInt(value[commandIndex]);
            if (commandIndex + 1 < value.length) {
                actionId = ByteUtils.unsignedByteToInt(value[commandIndex + 1]);
            }
        }
        return canProcessCommand(commandId, actionId);
    }

    protected abstract boolean canProcessCharacteristic(UUID serviceUUID, UUID charUUID);
    protected abstract boolean canProcessCommand(int commandId, int actionId);
    protected abstract void processBlePacket(BlePacket blePacket);
}
