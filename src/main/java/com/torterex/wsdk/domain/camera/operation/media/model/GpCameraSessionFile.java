/*
 * Mutable record of one file in a camera session: its name, path on the camera, size and modified
 * time. It has a package-private copy constructor and value equality over all four fields.
 */
package com.torterex.wsdk.domain.camera.operation.media.model;

public class GpCameraSessionFile {

    private String mFileName;
    private String mFilePathOnCamera;
    private long mFileSize;
    private long mModified;

    public GpCameraSessionFile() {}

    /**
     * Copies all four fields through the getters, so the copy is equal to the original under
     * equals.
     */
    GpCameraSessionFile(GpCameraSessionFile other) {
        mFileName = other.getFileName();
        mFilePathOnCamera = other.getFilePathOnCamera();
        mFileSize = other.getFileSize();
        mModified = other.getModifiedDate();
    }

    @SuppressWarnings("WeakerAccess")
    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    @SuppressWarnings("WeakerAccess")
    public String getFilePathOnCamera() {
        return mFilePathOnCamera;
    }

    public void setFilePathOnCamera(String media) {
        mFilePathOnCamera = media;
    }

    public long getModifiedDate() {
        return mModified;
    }

    public void setModifiedDate(long modified) {
        this.mModified = modified;
    }

    @SuppressWarnings("WeakerAccess")
    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    /**
     * The getClass check means instances of different classes never compare equal, even with
     * identical fields. Two files with the same path, size and time but different names are also
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GpCameraSessionFile that = (GpCameraSessionFile)o;

        if (mFileSize != that.mFileSize)
            return false;
        if (mModified != that.mModified)
            return false;
        if (mFilePathOnCamera != null ? !mFilePathOnCamera.equals(that.mFilePathOnCamera) : that.mFilePathOnCamera != null) {
            return false;
        }
        return !(mFileName != null ? !mFileName.equals(that.mFileName) : that.mFileName != null);
    }

    @Override
    public int hashCode() {
        // Fields are combined in a different order than equals checks them, which does not affect
        // consistency; each long is folded by XORing its high and low 32 bits.
        int result = (mFileName != null ? mFileName.hashCode() : 0);
        result = 31 * result + (mFilePathOnCamera != null ? mFilePathOnCamera.hashCode() : 0);
        result = 31 * result + (int) (mFileSize ^ (mFileSize >>> 32));
        result = 31 * result + (int) (mModified ^ (mModified >>> 32));
        return result;
    }
}
