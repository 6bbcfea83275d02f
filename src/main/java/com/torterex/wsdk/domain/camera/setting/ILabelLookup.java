/*
 * Looks up display labels for setting keys and option keys; null means no label, and EMPTY returns
 * null for every key.
 */
package com.torterex.wsdk.domain.camera.setting;

public interface ILabelLookup {

    ILabelLookup EMPTY = new ILabelLookup() {
        @Override
        public String getLabel(String key) {
            return null;
        }

        @Override
        public String getOptionLabel(String key) {
            return null;
        }
    };

    String getLabel(String key);

    String getOptionLabel(String key);
}
