/*
 * Contract for supplying the boundary string that separates multipart body parts.
 */
package com.evvalor.cloudsdk.transport;

public interface BoundaryProvider {
    String getBoundary();
}
