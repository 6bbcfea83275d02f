/*
 * Mutable record of one media item on the camera: its ids, its path, high- and low-res sizes and
 * video paths, video and low-res flags, and modified and created times. The creation time falls
 * back to the modified time while it is unset. The copy constructor lets GpCameraMediaWithFields
 * wrap an existing item, and equals and hashCode cover every field except the creation time.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

public class GpCameraMedia {

    private int mFolderId;
    private int mType;
    private int mGroupId;
    private int mFileId;

    /**
     * -1 marks the creation time as unset; getCreatedDate treats any value of zero or below the
     * same way.
     */
    private long mCreated = -1;
    private long mModified;

    private String mFilePathOnCamera;
    private long mHighResFileSize;
    private long mLowResFileSize;
    private String mLowResVideoPath;
    private String mHighResVideoPath;
    /**
     * By default an item is taken to have a low-res copy and not to be a video until these are set
     * otherwise.
     */
    private boolean mHasLrv = true;
    private boolean mIsVideo = false;

    public GpCameraMedia() {
    }

    /**
     * Copies every field, including mCreated.
     */
    GpCameraMedia(GpCameraMedia other) {
        mFolderId = other.getFolderId();
        mType = other.getType();
        mGroupId = other.getGroupId();
        mFileId = other.getFileId();
        mFilePathOnCamera = other.getFilePathOnCamera();
        mHighResFileSize = other.getHighResFileSize();
        mHighResVideoPath = other.getHighResVideoPath();
        mLowResFileSize = other.getLowResFileSize();
        mLowResVideoPath = other.getLowResVideoPath();
        mHasLrv = other.hasLrv();
        mIsVideo = other.isVideo();
        mModified = other.getModifiedDate();
        // Reads the field directly instead of calling getCreatedDate, which would copy the
        // fallback. With mCreated -1 and mModified 1000, the getter returns 1000, so the copy
        // would fix its creation time at 1000 and stop following later modified-time changes.
        mCreated = other.mCreated;
    }

    @SuppressWarnings("WeakerAccess")
    public int getFolderId() {
        return mFolderId;
    }

    public void setFolderId(int mFolderId) {
        this.mFolderId = mFolderId;
    }

    @SuppressWarnings("WeakerAccess")
    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    @SuppressWarnings("WeakerAccess")
    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    @SuppressWarnings("WeakerAccess")
    public int getFileId() {
        return mFileId;
    }

    public void setFileId(int mFileId) {
        this.mFileId = mFileId;
    }

    @SuppressWarnings("WeakerAccess")
    public long getHighResFileSize() {
        return mHighResFileSize;
    }

    public void setHighResFileSize(long fileSize) {
        mHighResFileSize = fileSize;
    }

    public long getLowResFileSize() {
        return mLowResFileSize;
    }

    public void setLowResFileSize(long mLowResFileSize) {
        this.mLowResFileSize = mLowResFileSize;
    }

    public boolean hasLrv() {
        return mHasLrv;
    }

    public void setHasLrv(boolean hasLrv) {
        mHasLrv = hasLrv;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public long getModifiedDate() {
        return mModified;
    }

    public void setModifiedDate(long modified) {
        mModified = modified;
    }

    public long getCreatedDate() {
        // Example: after setCreatedDate(0) and setModifiedDate(5000) this returns 5000; after
        // setCreatedDate(3000) it returns 3000.
        return mCreated > 0 ? mCreated : mModified;
    }

    public void setCreatedDate(long created) {
        mCreated = created;
    }

    @SuppressWarnings("WeakerAccess")
    public String getFilePathOnCamera() {
        return mFilePathOnCamera;
    }

    public void setFilePathOnCamera(String media) {
        mFilePathOnCamera = media;
    }

    @SuppressWarnings("WeakerAccess")
    public String getLowResVideoPath() {
        return mLowResVideoPath;
    }

    public void setLowResVideoPath(String lowResVideoPath) {
        mLowResVideoPath = lowResVideoPath;
    }

    @SuppressWarnings("WeakerAccess")
    public String getHighResVideoPath() {
        return mHighResVideoPath;
    }

    public void setHighResVideoPath(String highResVideoPath) {
        mHighResVideoPath = highResVideoPath;
    }

    /**
     * mCreated is left out here and in hashCode, so two items that differ only in creation time
     * are equal. The getClass check means a GpCameraMediaWithFields never equals a plain
     * GpCameraMedia, and its optional fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpCameraMedia that = (GpCameraMedia) o;

        if (mFolderId != that.mFolderId) return false;
        if (mType != that.mType) return false;
        if (mGroupId != that.mGroupId) return false;
        if (mFileId != that.mFileId) return false;
        if (mHighResFileSize != that.mHighResFileSize) return false;
        if (mLowResFileSize != that.mLowResFileSize) return false;
        if (mHasLrv != that.mHasLrv) return false;
        if (mIsVideo != that.mIsVideo) return false;
        if (mModified != that.mModified) return false;
        // Null-aware string comparison: two null paths match, but a null and a non-null path do
        // not.
        if (mFilePathOnCamera != null ? !mFilePathOnCamera.equals(that.mFilePathOnCamera)
                : that.mFilePathOnCamera != null) {
            return false;
        }
        if (mLowResVideoPath != null ? !mLowResVideoPath.equals(that.mLowResVideoPath)
                : that.mLowResVideoPath != null) {
            return false;
        }
        return !(mHighResVideoPath != null ? !mHighResVideoPath.equals(that.mHighResVideoPath)
                : that.mHighResVideoPath != null);
    }

    @Override
    public int hashCode() {
        int result = mFolderId;
        result = 31 * result + mType;
        result = 31 * result + mGroupId;
        result = 31 * result + mFileId;
        result = 31 * result + (mFilePathOnCamera != null ? mFilePathOnCamera.hashCode() : 0);
        // Each long is folded into an int by XORing its high and low halves, the same mix
        // Long.hashCode uses; a size of 0x100000002 contributes 1 ^ 2 = 3.
        result = 31 * result + (int) (mHighResFileSize ^ (mHighResFileSize >>> 32));
        result = 31 * result + (int) (mLowResFileSize ^ (mLowResFileSize >>> 32));
        result = 31 * result + (mLowResVideoPath != null ? mLowResVideoPath.hashCode() : 0);
        result = 31 * result + (mHighResVideoPath != null ? mHighResVideoPath.hashCode() : 0);
        // Booleans add 1 or 0, so both flags affect the hash.
        result = 31 * result + (mHasLrv ? 1 : 0);
        result = 31 * result + (mIsVideo ? 1 : 0);
        result = 31 * result + (int) (mModified ^ (mModified >>> 32));
        return result;
    }
}
