package com.torterex.wsdk.domain.camera.discover;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Connection state codes keep their meaning; only unknown codes become UNKNOWN. */
public class GpConnectionStateEnumTest {

    @Test
    public void aBusyCameraStaysBusy() {
        assertEquals(GpConnectionStateEnum.BUSY, GpConnectionStateEnum.toValue(GpConnectionStateEnum.BUSY));
        assertEquals("BUSY", GpConnectionStateEnum.toString(GpConnectionStateEnum.BUSY));
        assertEquals(GpConnectionStateEnum.UNKNOWN, GpConnectionStateEnum.toValue(99));
    }
}
