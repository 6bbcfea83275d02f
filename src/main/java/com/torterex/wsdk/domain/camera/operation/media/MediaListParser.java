package com.torterex.wsdk.domain.camera.operation.media;

import android.util.JsonReader;

import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.ICameraMediaFieldEnum;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation to Parse the Gopro Media JSON
 * @param <TCameraMedia> Type of Media object.
 */
class MediaListParser<TCameraMedia> extends MediaListParserBase<TCameraMedia> {

    /**
     * Parses the JSON response for media items
     * @param inStream is a stream with JSON in it
     * @param builderBase builds TCameraMedia
     * @return MediaResponse
     */
    @Override
    protected MediaResponse<TCameraMedia> doParse(final InputStream inStream, final BuilderBase<TCameraMedia> builderBase) {
        // Stays empty if the response has no "id" field.
        String id = "";
        final ArrayList<TCameraMedia> mediaList = new ArrayList<>();
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(inStream));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                final String blockName = jsonReader.nextName();
                if ("media".equals(blockName)) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        jsonReader.beginObject();
                        // The directory resets for every media entry. "d" must come before "fs" in
                        // the object, or that entry's files get a null directory.
                        String directory = null;
                        while (jsonReader.hasNext()) {
                            final String directoryName = jsonReader.nextName();
                            if ("d".equals(directoryName)) {
                                directory = jsonReader.nextString();

                            } else if ("fs".equals(directoryName)) {
                                mediaList.addAll(parseThumbnails(jsonReader, directory, builderBase));
                            } else {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                    }
                    jsonReader.endArray();
                } else if ("id".equals(blockName)) {
                    id = jsonReader.nextString();
                } else if (!handleUnknownTopLevelField(blockName, jsonReader)) {
                    jsonReader.skipValue();
                }

            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (jsonReader != null) {
                try {
                    // Closing the JsonReader also closes the underlying reader and the input
                    // stream.
                    jsonReader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return new MediaResponse<>(id, mediaList, getUnsupportedFlags());
    }

    /**
     * Parses a Thumbnail object, including Photo, Video, Groups, and Bursts
     * @param reader current JSON reader
     * @param directory containing the file
     * @param builderBase Media object builder
     * @return a list of media, possibly empty
     */
    private ArrayList<TCameraMedia> parseThumbnails(final JsonReader reader, final String directory,
                                                    final BuilderBase<TCameraMedia> builderBase) {
        final ArrayList<TCameraMedia> mediaList = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                // The builder is reused across files, so it is reset and given the directory
                // before each file object.
                builderBase.reset();
                builderBase.setDirectory(directory);
                while (reader.hasNext()) {
                    final String fileBlockName = reader.nextName();
                    if ("n".equals(fileBlockName)) {
                        final String filename = reader.nextString();
                        // The type is derived from the filename first. A later non-zero "t"
                        // overrides it, but if "t" appears before "n" the filename-based type
                        // wins.
                        final int type = parseMediaTypeFromFilename(filename);
                        builderBase.setFilename(filename).setType(type);
                    } else if ("t".equals(fileBlockName)) {
                        final int jsonMediaType = parseMediaTypeFromJsonValue(reader.nextString());
                        // 0 means the type could not be determined; keep the filename-based type
                        if (jsonMediaType != 0) {
                            builderBase.setType(jsonMediaType);
                        }
                    } else if ("g".equals(fileBlockName)) {
                        builderBase.setGroupId(reader.nextInt());
                    } else if ("b".equals(fileBlockName)) {
                        builderBase.setFirstGroupNumber(reader.nextInt());
                    } else if ("l".equals(fileBlockName)) {
                        builderBase.setLastGroupNumber(reader.nextInt());
                    } else if ("m".equals(fileBlockName)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            builderBase.addMissingGroupNumber(reader.nextInt());
                        }
                        reader.endArray();
                    } else if ("s".equals(fileBlockName)) {
                        builderBase.setFileSize(reader.nextLong());
                    } else if ("mod".equals(fileBlockName)) {
                        // nextLong leaves the token unread when it throws, so nextString consumes
                        // it and setModified is never called for this file.
                        try {
                            builderBase.setModified(reader.nextLong());
                        } catch (NumberFormatException e) {
                            reader.nextString(); // value is not numeric; consume it as a string
                        }
                    } else if ("cre".equals(fileBlockName)) {
                        try {
                            builderBase.setCreated(reader.nextLong());
                        } catch (NumberFormatException e) {
                            reader.nextString(); // value is not numeric; consume it as a string
                        }
                    } else if ("ls".equals(fileBlockName)) {
                        // Any positive low-res size marks the low-res file as present. The size is
                        // stored either way, so 0 gives false and 0.
                        final int lrvSize = reader.nextInt();
                        builderBase.setLrvExists(lrvSize > 0);
                        builderBase.setFileSizeLowRes(lrvSize);
                    } else if (!handleOptionalField(fileBlockName, reader, builderBase)){
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // One file object may produce several media items, or none, depending on the
                // builder.
                mediaList.addAll(builderBase.build());
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    /**
     * Specific connect cameras should implement this to handle custom fields.
     * @param fieldName is a name found in the media array
     * @param reader is the reader
     * @param builderBase of the media
     * @return true if the name was handled, false if the field should be skipped
     * @throws IOException
     */
    protected boolean handleOptionalField(final String fieldName,
                                          final JsonReader reader,
                                          final BuilderBase<TCameraMedia> builderBase) throws IOException {
        // The default handles nothing. An override that returns true must consume the field's
        // value itself, or the reader falls out of step.
        return false;
    }

    /**
     * Specific connect cameras should implement this to handle custom top-level fields.
     * @param fieldName is a name found in the media array
     * @param reader is the reader
     * @return true if the name was handled, false if the field should be skipped
     * @throws IOException
     */
    protected boolean handleUnknownTopLevelField(final String fieldName, final JsonReader reader) throws IOException {
        // The default handles nothing. An override that returns true must consume exactly one
        // value.
        return false;
    }

    /**
     * Specific connect cameras should override to provide information about unsupported media.
     * @return a list of fields
     */
    protected List<ICameraMediaFieldEnum> getUnsupportedFlags() {
        // The default reports no unsupported fields and returns a new list on each call.
        return new ArrayList<>();
    }

}
