/*
 * Holds a three-part camera version parsed from a dot-separated string, compares versions field by
 * field and formats them back with two-digit, zero-padded fields. newInstance splits the string
 * and uses getVersion to turn each position into an int. compareTo orders by major, then minor,
 * then revision. toString drops the revision when it is zero or less, and getHdStyleVersion builds
 * on toString.
 */
package com.torterex.wsdk.domain.camera;

import android.text.TextUtils;

import com.torterex.common.GPNumberUtil;

import java.util.Locale;

public class GpVersion implements Comparable<GpVersion> {
    private final static int INDEX_VERSION_MAJOR = 0;
    private final static int INDEX_VERSION_MINOR = 1;
    private final static int INDEX_VERSION_REVISION = 2;

    private final static String FORMAT_VERSION_NO_REVISION = "%02d.%02d";
    private final static String FORMAT_VERSION = "%02d.%02d.%02d";

    private final int mMajorVersion;
    private final int mMinorVersion;
    private final int mRevision;

    /**
     * Parses a dot separated version string.
     * @param version the version string, e.g. "03.01.02"
     * @return GpVersion instance of version.  NULL if version param is null
     */
    public static GpVersion newInstance(final String version){
        if(version == null)
            return null;
        // The pattern is a regex, so "[.]" matches a literal dot; "03.01.02" gives ["03", "01",
        // "02"].
        final String[] split = TextUtils.split(version,"[.]");
        return new GpVersion(getVersion(split, INDEX_VERSION_MAJOR),
                getVersion(split, INDEX_VERSION_MINOR),
                getVersion(split, INDEX_VERSION_REVISION));
    }

    public GpVersion(final int major, final int minor, final int revision ){
        mMajorVersion = major;
        mMinorVersion = minor;
        mRevision = revision;
    }

    public int getMajorVersion(){
        return mMajorVersion;
    }

    public int getMinorVersion(){
        return mMinorVersion;
    }

    public int getRevision(){
        return mRevision;
    }

    /**
     * Positions past the end of the array yield 0, so "03.01" parses to 3, 1, 0. Parts that are
     * present go through GPNumberUtil.tryParseInt with 0 as its second argument.
     */
    private static int getVersion(final String[] version, final int index){
        return version != null && version.length > index
                ? GPNumberUtil.tryParseInt(version[index],0) : 0;
    }

    @Override
    public int compareTo(GpVersion another) {
        // Any version ranks above null. Otherwise the first differing field decides: 3.2.0 against
        // 3.1.9 returns 1 at the minor check, and every other non-equal case falls through to -1.
        if (another == null) { return 1; }
        if (this.mMajorVersion > another.getMajorVersion()) {
            return 1;
        } else if (this.mMajorVersion == another.getMajorVersion()) {
            if (this.mMinorVersion > another.getMinorVersion()) {
                return 1;
            } else if (this.mMinorVersion == another.getMinorVersion()) {
                if (this.mRevision > another.getRevision()) {
                    return 1;
                } else if (this.mRevision == another.getRevision()) {
                    return 0;
                }
            }
        }
        return -1;
    }


    /**
     * For example:  if getHdStyleVersion("HD") and revision
     * 03.01.02 it will return "HD.03.01.02"
     *
     * @param prefix prefix to the version string
     * @return the style
     */
    public String getHdStyleVersion(final String prefix){
        // Because this uses toString, a zero revision is dropped here too: prefix "HD" with (3, 1,
        // 0) gives "HD.03.01".
        return TextUtils.join(".", new String[]{prefix, this.toString()});
    }

    /**
     * For example:  if getHdStyleVersion(3) and revision
     * 03.01.02 it will return "3.03.01.02"
     *
     * @param classification camera classification
     * @return the style
     */
    @Deprecated
    public String getHdStyleVersion(final int classification){
        return getHdStyleVersion(String.valueOf(classification));
    }

    @Override
    public String toString(){
        // A revision of 0 or less is left out: (3, 1, 2) gives "03.01.02", but (3, 1, 0) gives
        // "03.01", which newInstance reads back as the same version. Locale.US keeps the digits
        // ASCII.
        return mRevision > 0 ?
                String.format(Locale.US, FORMAT_VERSION, mMajorVersion, mMinorVersion, mRevision) :
                String.format(Locale.US, FORMAT_VERSION_NO_REVISION,
                        mMajorVersion, mMinorVersion);
    }
}
