package com.evvalor.utilities;

/**
 * Generic interface for handling textual messages from some producer.
 */
public interface MessageListener {

    /**
     * Call to send a String message to the listener
     *
     * @param message The message that will be sent to the callback.
     */
    public void onMessage(String message);
}
