/*
 * Gson maps the tag_count, tags, dur and profile JSON keys onto these public fields, keeping the
 * duration as a string.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

import com.google.gson.annotations.SerializedName;

public class VideoMetaData {

    @SerializedName(value = "tag_count") public int tag_count;
    @SerializedName(value = "tags") public int[] tags;
    @SerializedName(value = "dur") public String Duration;
    @SerializedName(value = "profile") public String profile;
}
