package com.evvalor.androideye.data;

import java.util.Collection;

/**
 * An item that a list can filter by tag.
 */
public interface TagFilterable {
    Collection<String> getTags();
}
