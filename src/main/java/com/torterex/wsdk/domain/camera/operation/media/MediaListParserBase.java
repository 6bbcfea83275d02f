/*
 * Turns a camera media listing into media objects. parse wraps the caller's factory in a new
 * Builder and hands it, with the stream, to the subclass's doParse. BuilderBase holds one entry's
 * directory, name, sizes, dates and group range. Its build expands that entry into one
 * GpCameraMedia for a single file, or one per present group member, and passes each to createMedia
 * so the builder type decides the output. Setters overwrite and only reset clears, so values from
 * one entry carry into the next unless reset is called between them.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import com.torterex.common.GPNumberUtil;
import com.torterex.common.GPTextUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.appRoll.constants.Camera3dPosition;
import com.torterex.wsdk.domain.appRoll.constants.MediaConstants;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

abstract class MediaListParserBase<TCameraMedia>
{
    /**
     * Default low-res size given to a thumbnail whose own low-res size is not positive; for group
     * members it is multiplied by the member count instead.
     */
    public static final int SIZE_LOW_RES = 216000;

    public static final String VIDEO_SUFFIX = ".mp4";

    protected static final String KEY_DIRECTORY = "d";
    protected static final String KEY_FIRST_GROUP_NUMBER = "b";
    protected static final String KEY_GROUP_ID = "g";
    protected static final String KEY_LAST_GROUP_NUMBER = "l";
    protected static final String KEY_FILE_SIZE = "s";
    protected static final String KEY_FILE_SIZE_VIDEO_LOW = "ls";
    protected static final String KEY_FILE_MODIFIED = "mod";
    protected static final String KEY_FILE_CREATED = "cre";
    protected static final String KEY_FILE_SYSTEM = "fs";
    protected static final String KEY_FILE_NAME = "n";
    protected static final String KEY_MISSING_GROUP_NUMBERS = "m";
    protected static final String KEY_SDCARD_GUID = "id";
    protected static final String KEY_MEDIA_TYPE = "t";
    protected static final String KEY_MEDIA = "media";
    protected static final String VALUE_MEDIA_TYPE_TIME_LAPSE = "t";
    protected static final String VALUE_MEDIA_TYPE_VIDEO = "v";
    protected static final String VALUE_MEDIA_TYPE_NIGHTLAPSE = "n";
    protected static final String VALUE_MEDIA_TYPE_PHOTO_IN_VIDEO = "p";

    protected static final String VALUE_MEDIA_TYPE_BURST = "b";
    protected static final String VALUE_MEDIA_TYPE_CONTINUOUS = "c";

    public static final String TAG = MediaListParserBase.class.getSimpleName();

    /**
     * Matches names whose first character is G and whose second is a digit, such as G0010042.JPG.
     */
    protected static final String REGEX_IS_GROUP = "^G[0-9].*$";
    /**
     * Captures the last run of four digits that has no digit anywhere after it; in G0010042.JPG
     * the run 0010 fails because 042 follows, so the match is 0042.
     */
    protected static final String REGEX_GROUP_FILE_NUMBER = "(\\d{4})(?!.*\\d)";
    /**
     * Number of trailing characters of the extension-less name that getFileId parses as the file
     * id.
     */
    protected static final int FILE_ID_SUFFIX_LENGTH = 4;

    private static final String PARSE_3D_PREFIX_LEFT = "3D_L";
    private static final String PARSE_3D_PREFIX_RIGHT = "3D_R";
    private static final String PARSE_3D_PREFIX_GROUP_LEFT = "L";
    private static final String PARSE_3D_PREFIX_GROUP_RIGHT = "R";

    /**
     * Replaced on every parse call, so it always refers to the builder most recently handed to
     * doParse.
     */
    private Builder<TCameraMedia> mBuilder;

    /**
     * Built once when the class loads, from the six media-type letters; read only by
     * parseMediaTypeFromJsonValue.
     */
    private static ArrayMap<String, Integer> mMediaTypeMap = initMediaTypeMap();

    /**
     * Receives the stream together with a builder that already wraps the factory given to parse.
     */
    protected abstract MediaResponse<TCameraMedia> doParse(InputStream in, BuilderBase<TCameraMedia> builder);

    public MediaResponse<TCameraMedia> parse(InputStream in, ICameraMediaFactory<TCameraMedia> factory)
    {
        mBuilder = new Builder<>(factory);
        return doParse(in, mBuilder);
    }

    /**
     * Only the .mp4 suffix, in any letter case, counts as video; every other name, including one
     * with no extension, is classed as a photo.
     */
    public static int parseMediaTypeFromFilename(String filename)
    {
        if (GPTextUtil.endsWithIgnoreCase(filename, VIDEO_SUFFIX))
        {
            return MediaConstants.TYPE_VIDEO;
        }
        else
        {
            return MediaConstants.TYPE_PHOTO;
        }
    }

    public static ArrayMap<String, Integer> initMediaTypeMap()
    {
        final ArrayMap<String, Integer> map = new ArrayMap<>();
        map.put(VALUE_MEDIA_TYPE_NIGHTLAPSE, MediaConstants.TYPE_NIGHTLAPSE);
        map.put(VALUE_MEDIA_TYPE_VIDEO, MediaConstants.TYPE_VIDEO);
        map.put(VALUE_MEDIA_TYPE_BURST, MediaConstants.TYPE_BURST);
        map.put(VALUE_MEDIA_TYPE_TIME_LAPSE, MediaConstants.TYPE_TIMELAPSE);
        map.put(VALUE_MEDIA_TYPE_CONTINUOUS, MediaConstants.TYPE_CONTINUOUS);
        map.put(VALUE_MEDIA_TYPE_PHOTO_IN_VIDEO, MediaConstants.TYPE_PHOTO_VIDEO);
        return map;
    }

    /**
     * Returns 0 when the value is not one of the six mapped letters, e.g. "x".
     */
    public static int parseMediaTypeFromJsonValue(String typeValue)
    {
        int mediaType = 0;
        final Integer val = mMediaTypeMap.get(typeValue);
        if (val != null)
        {
            mediaType = val;
        }
        return mediaType;
    }

    /**
     * 3D_L and 3D_R are checked for single files, and the bare L and R prefixes for group names
     * built by buildGroupFilename, so an L or R name round-trips through build. Left is tested
     * first, and a G-prefixed name gives NONE.
     */
    public static Camera3dPosition parse3dPositionFromFilename(String filename)
    {
        if (filename.startsWith(PARSE_3D_PREFIX_LEFT)
                || filename.startsWith(PARSE_3D_PREFIX_GROUP_LEFT))
        {
            return Camera3dPosition.LEFT;
        }
        else if (filename.startsWith(PARSE_3D_PREFIX_RIGHT)
                || filename.startsWith(PARSE_3D_PREFIX_GROUP_RIGHT))
        {
            return Camera3dPosition.RIGHT;
        }
        else
        {
            return Camera3dPosition.NONE;
        }
    }

    /**
     * Concrete builder used by parse; it leaves media creation entirely to the factory.
     */
    protected static class Builder<UCameraMedia> extends BuilderBase<UCameraMedia>
    {

        private final ICameraMediaFactory<UCameraMedia> mFactory;

        protected Builder(ICameraMediaFactory<UCameraMedia> factory)
        {
            mFactory = factory;
        }

        @Override
        protected UCameraMedia createMedia(GpCameraMedia thumbnail)
        {
            return mFactory.createCameraMedia(thumbnail);
        }

    }

    /**
     * Collects one listing entry through chained setters; -1 marks an unset number and mLrvExists
     * starts as true.
     */
    protected static abstract class BuilderBase<UCameraMedia>
    {
        /**
         * A three-digit group id followed by a four-digit member number, e.g. group 1 member 42
         * gives G0010042.JPG. The L and R forms keep the 3D side taken from the entry's name.
         */
        private static final String GROUP_3D_FORMAT_LEFT = "L%03d%04d.JPG";
        private static final String GROUP_3D_FORMAT_RIGHT = "R%03d%04d.JPG";
        private static final String GROUP_FORMAT = "G%03d%04d.JPG";

        protected abstract UCameraMedia createMedia(GpCameraMedia thumbnail);

        private int mFolderId = -1;
        private int mType = -1;

        private int mGroupId = -1;
        private long mFileSize = -1;
        private long mFileSizeLowRes = -1;
        private int mFirstGroupNumber = -1;
        private int mLastGroupNumber = -1;
        private boolean mLrvExists = true;

        private long mModifiedDate = -1;
        private long mCreatedDate = -1;

        /**
         * Keys are member numbers for build to skip; the stored value is always 1, so only
         * presence matters.
         */
        private SparseIntArray mMissingGroupNumbers = new SparseIntArray();

        private String mFilename = null;
        private String mDirectory = null;

        /**
         * For a group, member names are rebuilt from mGroupId and each number from first to last;
         * mFilename only decides the 3D prefix.
         */
        public ArrayList<UCameraMedia> build()
        {
            final ArrayList<UCameraMedia> mediaList = new ArrayList<>();
            if (!isGroup())
            {
                mediaList.add(createMedia(buildThumbnail(mFilename, mDirectory)));
            }
            else
            {
                final ArrayList<GpCameraMedia> thumbs = new ArrayList<>();
                final Camera3dPosition position3d = parse3dPositionFromFilename(mFilename);
                // Example: first 3, last 6 and missing 5 give groupSize 4, a total of 4 × 216000 =
                // 864000, and photos for 3, 4 and 6. The cast keeps the multiplication in long.
                final int groupSize = mLastGroupNumber - mFirstGroupNumber + 1;
                final long totalLowResSize = (long) groupSize * SIZE_LOW_RES;
                for (int groupNumber = mFirstGroupNumber; groupNumber <= mLastGroupNumber; groupNumber++)
                {
                    // -1 is the lookup default, so a number is skipped only if
                    // addMissingGroupNumber stored it.
                    if (mMissingGroupNumbers.get(groupNumber, -1) == -1)
                    {
                        final String filePath = buildGroupFilename(position3d, mGroupId, groupNumber);
                        final GpCameraMedia photo = buildThumbnail(filePath, mDirectory);
                        // Overrides the low-res size set in buildThumbnail, so every member
                        // carries the group total even when setFileSizeLowRes was called.
                        photo.setLowResFileSize(totalLowResSize);
                        photo.setGroupId(mGroupId);
                        thumbs.add(photo);
                    }
                }
                for (GpCameraMedia gpCameraMedia : thumbs)
                {
                    mediaList.add(createMedia(gpCameraMedia));
                }
            }
            return mediaList;
        }

        public BuilderBase<UCameraMedia> setType(int type)
        {
            mType = type;
            return this;
        }

        public BuilderBase<UCameraMedia> setGroupId(int groupId)
        {
            mGroupId = groupId;
            return this;
        }

        public BuilderBase<UCameraMedia> setFileSize(long fileSize)
        {
            mFileSize = fileSize;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing, so it cannot be chained.
         */
        public void setFileSizeLowRes(long fileSize)
        {
            mFileSizeLowRes = fileSize;
        }

        public BuilderBase<UCameraMedia> setFirstGroupNumber(int firstGroupNumber)
        {
            mFirstGroupNumber = firstGroupNumber;
            return this;
        }

        public BuilderBase<UCameraMedia> setLastGroupNumber(int lastGroupNumber)
        {
            mLastGroupNumber = lastGroupNumber;
            return this;
        }

        public BuilderBase<UCameraMedia> setLrvExists(boolean lrvExists)
        {
            mLrvExists = lrvExists;
            return this;
        }

        public BuilderBase<UCameraMedia> setModified(long modified)
        {
            mModifiedDate = modified;
            return this;
        }

        public BuilderBase<UCameraMedia> setCreated(long created)
        {
            mCreatedDate = created;
            return this;
        }

        public BuilderBase<UCameraMedia> addMissingGroupNumber(int groupNumber)
        {
            mMissingGroupNumbers.put(groupNumber, 1);
            return this;
        }

        public BuilderBase<UCameraMedia> setDirectory(String value)
        {
            mDirectory = value;
            // The folder id is derived at once, so it always follows the latest directory.
            mFolderId = getFolderId(mDirectory);
            return this;
        }

        public BuilderBase<UCameraMedia> setFilename(String value)
        {
            mFilename = value;
            return this;
        }

        /**
         * Restores every field to its initial value; subclasses that add state override this and
         * call super.reset.
         */
        public void reset()
        {
            mGroupId = -1;
            mFolderId = -1;
            mFileSize = -1;
            mFileSizeLowRes = -1;
            mFirstGroupNumber = -1;
            mLastGroupNumber = -1;
            mModifiedDate = -1;
            mCreatedDate = -1;
            mType = -1;
            mLrvExists = true;
            mMissingGroupNumbers.clear();
            mFilename = null;
            mDirectory = null;
        }

        /**
         * Example: "101ABCDE" gives 101. An empty, null or shorter-than-four name gives -1, and so
         * does a non-numeric prefix through the -1 fallback.
         */
        private int getFolderId(String directory)
        {
            int folderId = -1;
            if (!TextUtils.isEmpty(directory))
            {
                // only the leading three-digit folder number is of interest
                if (directory.length() >= 4)
                {
                    folderId = GPNumberUtil.tryParseInt(directory.substring(0, 3), -1);
                }
            }
            return folderId;
        }

        private boolean isGroup()
        {
            // A group id of 0 or below, including the reset value -1, means a single file.
            return mGroupId > 0;
        }

        private String buildGroupFilename(Camera3dPosition position3d, int groupId,
                int groupNumber)
        {
            // Any position other than LEFT or RIGHT, including NONE, uses the G prefix.
            switch (position3d)
            {
                case LEFT:
                    return String.format(Locale.US, GROUP_3D_FORMAT_LEFT, groupId, groupNumber);
                case RIGHT:
                    return String.format(Locale.US, GROUP_3D_FORMAT_RIGHT, groupId, groupNumber);
                default:
                    return String.format(Locale.US, GROUP_FORMAT, groupId, groupNumber);
            }
        }

        private GpCameraMedia buildThumbnail(String filename, String directory)
        {
            final GpCameraMedia thumbnail = new GpCameraMedia();
            if (GPTextUtil.endsWithIgnoreCase(filename, VIDEO_SUFFIX))
            {
                thumbnail.setIsVideo(true);
            }
            // The camera path always starts with a slash and keeps the name undecoded.
            thumbnail.setFilePathOnCamera("/" + directory + "/" + filename);
            thumbnail.setType(mType);
            thumbnail.setFolderId(mFolderId);
            thumbnail.setFileId(getFileId(filename));
            thumbnail.setHighResFileSize(mFileSize);
            // The default is set first and is replaced only by a positive size from
            // setFileSizeLowRes.
            thumbnail.setLowResFileSize(SIZE_LOW_RES);
            if (mFileSizeLowRes > 0)
            {
                thumbnail.setLowResFileSize(mFileSizeLowRes);
            }
            // Raw values are multiplied by 1000, so an unset -1 becomes -1000.
            thumbnail.setModifiedDate(mModifiedDate * 1000L);
            thumbnail.setCreatedDate(mCreatedDate * 1000L);
            if (thumbnail.isVideo())
            {
                thumbnail.setHasLrv(mLrvExists);

                // Unlike the camera path, this has no leading slash and the name is URL-decoded.
                final String highResPath = directory + "/" + Uri.decode(filename);
                thumbnail.setHighResVideoPath(highResPath);
                // Drops the last four characters, the length of .mp4, so 100ABCDE/CLIP0001.MP4
                // becomes 100ABCDE/CLIP0001.lrv.
                final String pathWithoutExtension = highResPath.substring(
                        0,
                        highResPath.length() - 4);
                thumbnail.setLowResVideoPath(pathWithoutExtension + ".lrv");
            }
            return thumbnail;
        }

        private int getFileId(String filename)
        {
            // Example: G0010042.JPG loses .JPG, and the last four characters 0042 give 42. A dot
            // at index 0 is not stripped, so .JPG is parsed whole and gives -1.
            int fileIdEndIndex = filename.lastIndexOf(".");
            if (fileIdEndIndex > 0)
            {
                filename = filename.substring(0, fileIdEndIndex);
            }
            int fileId = -1;
            // A name shorter than four characters after stripping is logged and gets -1.
            if (filename.length() < FILE_ID_SUFFIX_LENGTH)
            {
                Log.w(TAG, "invalid fileName: " + filename);
            }
            else
            {
                fileId = GPNumberUtil.tryParseInt(
                        filename.substring(filename.length() - FILE_ID_SUFFIX_LENGTH),
                        -1);
            }
            return fileId;
        }
    }

}
