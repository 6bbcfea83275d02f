/*
 * Holds a locker's slot usage and its video list, bound from JSON by Jackson and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order: the LockerSlotsInfo parcelable first, then the video list. equals and hashCode both cover
 * these two members, relying on LockerSlotsInfo's equals and on the list elements' own equals.
 */
package com.evvalor.androideye.cloud.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Objects;
import com.evvalor.androideye.cloud.presentation.VideoItem;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Locker implements Parcelable {
    /**
     * Jackson binds public fields by their exact names under default settings, so these
     * capitalized names are the JSON keys that fill them; renaming a field changes which key binds
     * to it.
     */
    public LockerSlotsInfo LockerSlots;
    public ArrayList<VideoItem> Videos;

    /**
     * Default constructor, needed by Jackson.
     */
    public Locker() {
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Locker> CREATOR = new Parcelable.Creator<Locker>() {
        public Locker createFromParcel(Parcel in) {
            return new Locker(in);
        }

        public Locker[] newArray(int size) {
            return new Locker[size];
        }
    };

    private Locker(Parcel in) {
        LockerSlots = in.readParcelable(LockerSlotsInfo.class.getClassLoader());
        // Pairs with writeList, which writes each element through writeValue; VideoItem's class
        // loader is passed so those elements can be rebuilt.
        Videos = in.readArrayList(VideoItem.class.getClassLoader());
    }

    /**
     * Check if this Locker object is identical to the other Locker object
     *
     * @param obj
     * @return check if the member variables are equal
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Locker)) {
            return false;
        }
        Locker locker = (Locker) obj;
        return Objects.equal(LockerSlots, locker.LockerSlots)
                && Objects.equal(Videos, locker.Videos);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(LockerSlots, Videos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so the constructor's readParcelable takes it before the list.
        dest.writeParcelable(LockerSlots, flags);
        dest.writeList(Videos);
    }

    /**
     * A class that contains Info about a category with an Upper Limit
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LockerSlotsInfo implements Parcelable {
        /**
         * Boxed so missing keys stay null; writeValue and readValue preserve that null across the
         * parcel.
         */
        public Long Limit;
        public Long Used;

        public LockerSlotsInfo() {
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<LockerSlotsInfo> CREATOR = new Parcelable.Creator<LockerSlotsInfo>() {
            public LockerSlotsInfo createFromParcel(Parcel in) {
                return new LockerSlotsInfo(in);
            }

            public LockerSlotsInfo[] newArray(int size) {
                return new LockerSlotsInfo[size];
            }
        };

        private LockerSlotsInfo(Parcel in) {
            // Reads Limit before Used, matching the write order in writeToParcel.
            Limit = (Long) in.readValue(Long.class.getClassLoader());
            Used = (Long) in.readValue(Long.class.getClassLoader());
        }


        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LockerSlotsInfo)) {
                return false;
            }
            LockerSlotsInfo info = (LockerSlotsInfo) obj;
            // Two nulls count as equal, so slot infos with both fields unset are equal.
            return Objects.equal(Limit, info.Limit)
                    && Objects.equal(Used, info.Used);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(Limit, Used);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(Limit);
            dest.writeValue(Used);
        }
    }
}
