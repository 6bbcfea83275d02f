/*
 * Holds one listing result: the SD card id, the parsed media and the fields reported as
 * unsupported.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.ICameraMediaFieldEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaResponse<T>
{
    /**
     * Gives mutable empty lists, with no media and no flags, so addUnsupportedFlags works on the
     * result.
     */
    public static <E> MediaResponse<E> newEmptyInstance()
    {
        return new MediaResponse<>("", new ArrayList<E>(), new ArrayList<ICameraMediaFieldEnum>());
    }

    private final String mSdCardGuid;
    private final List<T> mData;
    private final List<ICameraMediaFieldEnum> mUnsupportedFlags;

    /**
     * The lists are kept as passed, not copied, so later changes made through either reference are
     * shared.
     */
    public MediaResponse(String sdCardGuid, List<T> data, List<ICameraMediaFieldEnum> unsupportedFlags)
    {
        mSdCardGuid = sdCardGuid;
        mData = data;
        mUnsupportedFlags = unsupportedFlags;
    }

    public String getSdCardGuid()
    {
        return mSdCardGuid;
    }

    public List<T> getMedia()
    {
        return mData;
    }

    public List<ICameraMediaFieldEnum> getUnsupportedFlags()
    {
        return mUnsupportedFlags;
    }

    /**
     * Appends to the list given at construction.
     */
    void addUnsupportedFlags(ICameraMediaFieldEnum[] flags)
    {
        mUnsupportedFlags.addAll(Arrays.asList(flags));
    }
}
