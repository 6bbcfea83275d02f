package com.evvalor.androideye.diagnostics;

/**
 * Asks the billing service to consume an owned item, so that it can be bought again.
 */
public class ConsumeRequest {
    public final String itemId;

    public ConsumeRequest(String itemId) {
        this.itemId = itemId;
    }
}
