/*
 * Holds one page of a video list: loose scalar metadata plus parsed items, a page number that
 * starts at zero, and a boxed timestamp that stays null unless a caller sets it.
 */
package com.evvalor.androideye.cloud.presentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListResult {
    public int pageNumber;

    public Long timestamp;

    public Map<String, Object> metadata;
    public List<VideoItem> items;

    /**
     * Gives empty, mutable metadata and items, the shape returned when no JSON is available.
     */
    public VideoListResult() {
        this(new HashMap<String, Object>(), new ArrayList<VideoItem>());
    }

    public VideoListResult(Map<String, Object> metadata, List<VideoItem> items) {
        this.metadata = metadata;
        this.items = items;
        pageNumber = 0;
    }
}
