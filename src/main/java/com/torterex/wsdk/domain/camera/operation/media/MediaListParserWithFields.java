/*
 * Parses a media listing that also carries optional per-media fields, producing media through a
 * factory that receives those fields. parse(InputStream) creates a BuilderWithFields and runs the
 * inherited doParse with it. The overridden hooks fill that builder with boolean, integer and
 * integer-array fields, and with hilight counts and lists keyed by member number. Top-level
 * unsupported field names go into a list returned by getUnsupportedFlags. When the builder builds,
 * createMedia attaches member-specific hilight data by matching each media's file id.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.collection.ArrayMap;

import com.torterex.common.GPNumberUtil;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaWithFieldsFactory;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaBooleanField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerArrayField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.CameraMediaIntegerField;
import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.ICameraMediaFieldEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class MediaListParserWithFields<TMediaWithFields> extends MediaListParser<TMediaWithFields>
{
    /**
     * Object whose keys are member numbers as text and whose values are hilight counts.
     */
    private static final String KEY_GROUP_HILIGHT_COUNT = "ghc";
    /**
     * Object whose keys are member numbers as text and whose values are arrays of hilight
     * integers.
     */
    private static final String KEY_GROUP_HILIGHT_LIST = "ghi";

    /**
     * Top-level key whose value is one comma-separated string of field names.
     */
    private static final String KEY_UNSUPPORTED_TAGS = "unsupported_fields";

    /**
     * Adds optional field maps to the base builder; reset clears them along with the base fields,
     * so nothing carries over to the next entry.
     */
    static class BuilderWithFields<T> extends BuilderBase<T>
    {
        private final ArrayMap<CameraMediaBooleanField, Boolean> mOptionalBooleanFields = new ArrayMap<>();
        private final ArrayMap<CameraMediaIntegerField, Integer> mOptionalIntegers = new ArrayMap<>();
        private final ArrayMap<CameraMediaIntegerArrayField, Integer[]> mOptionalIntegerArrays = new ArrayMap<>();
        /**
         * Keyed by member number. Group member names end in that number, so getFileId of
         * G0010042.JPG is 42 and finds the entry stored under 42.
         */
        private final ArrayMap<Integer, Integer> mGroupHilightCounts = new ArrayMap<>();
        private final ArrayMap<Integer, Integer[]> mGroupHilightList = new ArrayMap<>();
        private final ICameraMediaWithFieldsFactory<T> mFactory;

        BuilderWithFields(ICameraMediaWithFieldsFactory<T> factory)
        {
            mFactory = factory;
        }

        @Override
        protected T createMedia(GpCameraMedia thumbnail)
        {
            // The copies let the member-specific hilight entries put below stay with this media
            // only, rather than reaching the next member.
            final ArrayMap<CameraMediaIntegerField, Integer> integers = new ArrayMap<>(mOptionalIntegers);
            final ArrayMap<CameraMediaIntegerArrayField, Integer[]> integerArrays = new ArrayMap<>(mOptionalIntegerArrays);
            // A single file is matched the same way, so it gets group data only if its trailing
            // four digits equal a stored key.
            if (mGroupHilightCounts.containsKey(thumbnail.getFileId()))
            {
                integers.put(CameraMediaIntegerField.HiLightCount, mGroupHilightCounts.get(thumbnail.getFileId()));
            }
            if (mGroupHilightList.containsKey(thumbnail.getFileId()))
            {
                integerArrays.put(CameraMediaIntegerArrayField.HiLights, mGroupHilightList.get(thumbnail.getFileId()));
            }

            // The same boolean map instance is passed to the factory for every media built from
            // this entry; the integer maps are copied per media.
            return mFactory.createCameraMedia(thumbnail,
                                              mOptionalBooleanFields,
                                              integers,
                                              integerArrays);
        }

        @Override
        public void reset()
        {
            super.reset();

            mOptionalBooleanFields.clear();
            mOptionalIntegers.clear();
            mOptionalIntegerArrays.clear();
            mGroupHilightCounts.clear();
            mGroupHilightList.clear();
        }

        /**
         * A repeated field overwrites the earlier value for the same entry.
         */
        BuilderWithFields<T> addField(CameraMediaBooleanField field, boolean value)
        {
            mOptionalBooleanFields.put(field, value);
            return this;
        }

        BuilderWithFields<T> addField(CameraMediaIntegerField field, int value)
        {
            mOptionalIntegers.put(field, value);
            return this;
        }

        BuilderWithFields<T> addField(CameraMediaIntegerArrayField field, Integer[] value)
        {
            mOptionalIntegerArrays.put(field, value);
            return this;
        }

        BuilderWithFields<T> addGroupHiLightCount(int groupNumber, int hiLightCount)
        {
            mGroupHilightCounts.put(groupNumber, hiLightCount);
            return this;
        }

        BuilderWithFields<T> addGroupHiLightList(int groupNumber, Integer[] hiLights)
        {
            mGroupHilightList.put(groupNumber, hiLights);
            return this;
        }
    }

    private final ICameraMediaWithFieldsFactory<TMediaWithFields> mFactory;
    /**
     * Filled by handleUnknownTopLevelField and returned as is by getUnsupportedFlags.
     */
    private final ArrayList<ICameraMediaFieldEnum> mUnsupportedFields = new ArrayList<>();

    public MediaListParserWithFields(ICameraMediaWithFieldsFactory<TMediaWithFields> factory)
    {
        mFactory = factory;
    }

    @Override
    protected List<ICameraMediaFieldEnum> getUnsupportedFlags()
    {
        return mUnsupportedFields;
    }

    /**
     * Returns true only for the unsupported-fields key, after consuming its string value;
     * otherwise nothing is read. Names that match no field enum are dropped, so a list with one
     * known and one unknown name adds one entry.
     */
    @Override
    protected boolean handleUnknownTopLevelField(String name, JsonReader reader)
            throws IOException
    {
        if (name.equals(KEY_UNSUPPORTED_TAGS))
        {
            String tagsText = reader.nextString();
            String[] tags = TextUtils.split(tagsText, ",");
            for (String tag : tags)
            {
                ICameraMediaFieldEnum photoField = parseCameraMediaField(tag);
                if (photoField != null)
                {
                    mUnsupportedFields.add(photoField);
                }
            }
            return true;
        }

        return false;
    }

    @Override
    protected boolean handleOptionalField(String name, JsonReader reader, BuilderBase<TMediaWithFields> builderbase)
            throws IOException
    {
        // The cast holds only when the builder came from parse(InputStream); a plain Builder here
        // would throw ClassCastException.
        final BuilderWithFields<TMediaWithFields> builder = (BuilderWithFields<TMediaWithFields>) builderbase;

        if (name.equals(KEY_GROUP_HILIGHT_COUNT))
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                // A non-numeric key is stored under -1, the same id getFileId gives a name it
                // cannot parse, so such media would receive that value.
                int groupId = GPNumberUtil.tryParseInt(reader.nextName(), -1);
                int hiLightCount = reader.nextInt();
                builder.addGroupHiLightCount(groupId, hiLightCount);
            }
            reader.endObject();
            return true;
        }
        else if (name.equals(KEY_GROUP_HILIGHT_LIST))
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                int groupId = GPNumberUtil.tryParseInt(reader.nextName(), -1);
                ArrayList<Integer> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext())
                {
                    list.add(reader.nextInt());
                }
                reader.endArray();
                builder.addGroupHiLightList(groupId, list.toArray(new Integer[list.size()]));
            }
            reader.endObject();
            return true;
        }

        // Other names go through the enum lookup, and the value's JSON shape must suit the field
        // kind; boolean fields, for example, are read with nextInt.
        ICameraMediaFieldEnum photoField = parseCameraMediaField(name);
        if (photoField instanceof CameraMediaBooleanField)
        {
            // Any positive number is true; 0 and negative numbers are false.
            builder.addField((CameraMediaBooleanField) photoField, reader.nextInt() > 0);
            return true;
        }
        else if (photoField instanceof CameraMediaIntegerField)
        {
            builder.addField((CameraMediaIntegerField) photoField, reader.nextInt());
            return true;
        }
        else if (photoField instanceof CameraMediaIntegerArrayField)
        {
            ArrayList<Integer> list = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext())
            {
                list.add(reader.nextInt());
            }
            reader.endArray();
            builder.addField((CameraMediaIntegerArrayField) photoField, list.toArray(new Integer[list.size()]));
            return true;
        }
        // Unrecognised name: nothing is read from the reader, leaving the value for the caller.
        return false;
    }

    /**
     * Uses the factory from the constructor, with a fresh builder on each call.
     */
    public MediaResponse<TMediaWithFields> parse(InputStream in)
    {
        final BuilderWithFields<TMediaWithFields> builder = new BuilderWithFields<>(mFactory);
        return doParse(in, builder);
    }

    /**
     * Linear scan in allValues order; the first match wins, and the result is null if none
     * matches.
     */
    private ICameraMediaFieldEnum parseCameraMediaField(String value)
    {
        ICameraMediaFieldEnum result = null;
        for (ICameraMediaFieldEnum cameraControlValue : ICameraMediaFieldEnum.allValues)
        {
            if (value.equals(GetCameraMediaWithFieldsCommand.getGpControlValue(cameraControlValue)))
            {
                result = cameraControlValue;
                break;
            }
        }
        return result;
    }
}
