/*
 * Holds an unchecked exception for UTF-8 decoding failures; its message always names UTF-8,
 * whatever the cause.
 */
package com.evvalor.cloudsdk.transport;

public class CloudHttpDefines {
    public static class CharsetUnsupportedException extends IllegalArgumentException {
        private static final long serialVersionUID = -1580931741446495107L;

        public CharsetUnsupportedException(Throwable cause) {
            super(String.format("%s is not a valid encoding to read", "UTF-8"), cause);
        }
    }
}
