/*
 * Turns Jackson JSON trees into VideoItem objects, either one item or a whole array, binding each
 * tree with a fresh ObjectMapper. Any IOException from binding is rethrown unchecked through
 * @SneakyThrows, so callers see it without declaring it.
 */
package com.evvalor.androideye.cloud.presentation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public class VideoItemParser {
    @SneakyThrows(IOException.class)
    public static VideoItem parseVideoItem(JsonNode video) throws InvalidVideoItemException {
        // A null node is rejected with InvalidVideoItemException instead of being bound.
        if (video == null) {
            throw new InvalidVideoItemException();
        }

        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(video.traverse(), VideoItem.class);
    }

    @SneakyThrows(IOException.class)
    public static List<VideoItem> parseVideoItems(JsonNode itemsNode) {
        List<VideoItem> items = new ArrayList<VideoItem>();
        // A null node yields an empty list rather than an exception, and the result is always a
        // new ArrayList that callers can extend.
        if (itemsNode != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            VideoItem[] itemsArray = objectMapper.readValue(itemsNode.traverse(), VideoItem[].class);
            items.addAll(Arrays.asList(itemsArray));
        }
        return items;
    }
}
