/*
 * Pairs a display label with a value string and tests recordings by whether their path contains
 * that value. toString returns the label, so list widgets such as ArrayAdapter show the label.
 */
package com.evvalor.androideye.data;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

public class RecordingFilter {

    private String value;
    private String label;

    public RecordingFilter(String label, String value) {
        this.label = label;
        this.value = value;
    }
    
    public String getLabel() { return label; }
    public String getValue() { return value; }
    @Override
    public String toString() {
        return getLabel();
    }
    
    /**
     * True only when every recording's path contains value as a substring; an empty iterable gives
     * true.
     */
    public boolean filterRecordings(Iterable<Recording> list) {
        return FluentIterable.from(list).allMatch(new Predicate<Recording>() {
            @Override
            public boolean apply(Recording r) {
                return matches(r);
            }
        });
    }

    private boolean matches(Recording r) {
        return r.getPath().contains(value);
    }
}
