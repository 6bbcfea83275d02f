package com.torterex.wsdk.domain.camera.network.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The status of a camera's BLE reply: type byte, then status byte, then any payload. */
public class BlePacketParserTest {

    @Test
    public void aReplyWithoutPayloadStillHasItsStatus() {
        assertEquals(0, BlePacketParser.getPacketStatus(new byte[]{0x53, 0}));
        assertEquals(2, BlePacketParser.getPacketStatus(new byte[]{0x53, 2, 7}));
        assertEquals(-1, BlePacketParser.getPacketStatus(new byte[]{0x53}));
    }
}
