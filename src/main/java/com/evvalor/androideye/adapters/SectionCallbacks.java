package com.evvalor.androideye.adapters;

/**
 * Selection and deselection callbacks for a section, with no arguments.
 */
public interface SectionCallbacks {
    void onSelect();
    void onDeselect();
}
