/*
 * Fetches a presentation's video list from the LISTS endpoint and turns the JSON reply into a
 * VideoListResult. Both fetchList overloads build the same GetRequest, copy every parameter in as
 * a query value, execute it, take the JSON and disconnect before parsing. parseResult splits the
 * reply so that the Items array becomes VideoItems and every other top-level scalar field goes
 * into the metadata map.
 */
package com.evvalor.androideye.cloud.presentation;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.cloudsdk.transport.GetRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoListService {
    public static VideoListResult fetchList(String presentationId, Map<String, String> params) {
        GetRequest request =
                new GetRequest(CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.LISTS,
                        presentationId));

        for (String key : params.keySet()) {
            request.addParam(key, params.get(key));
        }

        // getJson is called before disconnect, so the reply is already held as a tree and parsing
        // needs no open connection.
        request.execute();
        JsonNode videos = request.getJson();
        request.disconnect();

        return parseResult(videos);
    }

    public static VideoListResult fetchList(String presentationId, Bundle params) {
        GetRequest request =
                new GetRequest(CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.LISTS,
                        presentationId));

        for (String key : params.keySet()) {
            // Each Bundle value is sent as its toString text; a null value in the Bundle throws
            // NullPointerException here.
            request.addParam(key, params.get(key).toString());
        }

        request.execute();
        JsonNode videos = request.getJson();
        request.disconnect();

        return parseResult(videos);
    }

    private static VideoListResult parseResult(JsonNode json) {
        // When getJson gives null, callers still get an empty result with page 0, never null.
        if (json != null) {
            Map<String, Object> metadata = parseMetadata(json);
            List<VideoItem> items = VideoItemParser.parseVideoItems(json.get("Items"));
            return new VideoListResult(metadata, items);
        } else {
            return new VideoListResult();
        }
    }

    private static Map<String, Object> parseMetadata(JsonNode videos) {
        Map<String, Object> metadata = new HashMap<String, Object>();

        if (videos != null) {
            Iterator<Map.Entry<String, JsonNode>> it = videos.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> node = it.next();
                // Items is skipped because it is parsed separately, and only value nodes are kept,
                // so nested objects and arrays never reach the metadata; for example
                // {"Count":3,"Items":[...],"Paging":{...}} yields only Count -> 3.
                if (!"Items".equals(node.getKey())
                        && node.getValue() != null
                        && node.getValue().isValueNode()) {
                    metadata.put(node.getKey(), parseValue(node.getValue()));
                }
            }
        }

        return metadata;
    }

    private static Object parseValue(JsonNode node) {
        if (node.isBoolean()) {
            return node.booleanValue();
        } else if (node.isNumber()) {
            return node.numberValue();
        } else if (node.isTextual()) {
            return node.textValue();
        }

        // Any other value node, such as a JSON null, maps to null, so its key is still present in
        // the metadata map.
        return null;
    }
}
