/*
 * An IOException with a fixed "Insufficient space" message.
 */
package com.evvalor.androideye.encoder.importer;

import java.io.IOException;

public class InsufficientSpaceException extends IOException {
    public InsufficientSpaceException() {
        super("Insufficient space");
    }
}
