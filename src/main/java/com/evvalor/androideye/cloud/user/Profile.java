/*
 * Holds a user's public profile as plain public fields that Jackson fills from JSON, skipping
 * unknown properties, and that Android packs into a Parcel one field at a time. A Parcel is read
 * back by position, so writeToParcel and the Parcel constructor must list the fields in the same
 * order; a field added to one must go into the other at the same place. copy gives the interests a
 * new list so edits to a copy's interests don't reach the original, and getInterests stands in an
 * empty list for null.
 */
package com.evvalor.androideye.cloud.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's public profile, read from and written to the cloud as JSON and passed between screens
 * as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile implements Parcelable {
    public String name;
    public String firstName;
    public String lastName;
    public String username;
    public String email;
    public String website;
    public String twitterHandle;
    public List<String> interests;
    public String shortBio;
    public String locationName;
    public String gender;
    public String profilePictureUrl;
    public String techSmithId;

    /**
     * Android rebuilds a parceled Profile through this public static field, which must be named
     * CREATOR for the Parcelable lookup to find it.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * Jackson needs a no-argument constructor to create the object before it sets the fields; copy
     * also starts from it.
     */
    public Profile() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Profile(Parcel in) {
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        username = in.readString();
        email = in.readString();
        website = in.readString();
        twitterHandle = in.readString();
        // createStringArrayList returns null when writeStringList wrote a null list, so a null
        // interests list comes back as null and not as an empty list.
        interests = in.createStringArrayList();
        shortBio = in.readString();
        locationName = in.readString();
        gender = in.readString();
        profilePictureUrl = in.readString();
        techSmithId = in.readString();
    }

    /**
     * A copy whose edits leave this profile as it is (the interests are a new list).
     */
    public Profile copy() {
        Profile copy = new Profile();
        copy.name = name;
        copy.firstName = firstName;
        copy.lastName = lastName;
        copy.username = username;
        copy.email = email;
        copy.website = website;
        copy.twitterHandle = twitterHandle;
        copy.interests = interests == null ? null : new ArrayList<>(interests);
        copy.shortBio = shortBio;
        copy.locationName = locationName;
        copy.gender = gender;
        copy.profilePictureUrl = profilePictureUrl;
        copy.techSmithId = techSmithId;
        return copy;
    }

    /**
     * The interests, an empty list when there are none.
     */
    public List<String> getInterests() {
        // The empty list is new on each call and never stored, so adding to it leaves the profile
        // unchanged; to edit, assign interests directly.
        return interests != null ? interests : new ArrayList<String>();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(twitterHandle);
        // Written between twitterHandle and shortBio, where the Parcel constructor reads it with
        // createStringArrayList.
        dest.writeStringList(interests);
        dest.writeString(shortBio);
        dest.writeString(locationName);
        dest.writeString(gender);
        dest.writeString(profilePictureUrl);
        dest.writeString(techSmithId);
    }
}
