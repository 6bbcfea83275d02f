/*
 * An IOException subtype without message or cause, so callers catch it by type.
 */
package com.evvalor.cloudsdk.storage.v2;

import java.io.IOException;

public class MissingChunksOnServerException extends IOException {
    public MissingChunksOnServerException() {
    }
}
