package com.evvalor.androideye.cloud.presentation;

/**
 * A video item that is missing from, or cannot be read out of, a server answer.
 */
public class InvalidVideoItemException extends Exception {
    public InvalidVideoItemException() {
        super("No valid video item");
    }
}
