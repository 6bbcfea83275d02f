/*
 * Callback that receives raw metadata bytes; EMPTY ignores every call.
 */
package com.torterex.media.player.contract;

public interface IMetaDataConsumer {
    void handleMetaData(byte[] metaData);

    IMetaDataConsumer EMPTY = new IMetaDataConsumer() {
        public void handleMetaData(byte[] metaData) { }
    };
}
