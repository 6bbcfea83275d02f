/*
 * Supplies a multipart boundary fixed at construction: the current epoch milliseconds in lowercase
 * hexadecimal.
 */
package com.evvalor.cloudsdk.transport;

public class BoundaryGenerator implements BoundaryProvider {

    String boundary;

    public BoundaryGenerator() {
        boundary = Long.toHexString(System.currentTimeMillis());
    }

    @Override
    public String getBoundary() {
        return boundary;
    }
}
