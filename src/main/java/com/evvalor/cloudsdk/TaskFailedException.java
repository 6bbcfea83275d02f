/*
 * A bare IOException subtype with no message, told apart only by type.
 */
package com.evvalor.cloudsdk;

import java.io.IOException;

public class TaskFailedException extends IOException {
    public TaskFailedException() {
    }
}
