/*
 * A team tag parcelable between Android components and read from JSON, ignoring unknown
 * properties. Equality and hash use only tagId, while sorting and toString use only label.
 */
package com.evvalor.androideye.cloud.team;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ComparisonChain;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamTag implements Parcelable, Comparable<TeamTag> {

  public String tagId;
  public String label;

  public static final Parcelable.Creator<TeamTag> CREATOR = new Parcelable.Creator<TeamTag>() {
    @Override
    public TeamTag createFromParcel(Parcel in) {
      return new TeamTag(in);
    }

    @Override
    public TeamTag[] newArray(int size) {
      return new TeamTag[size];
    }
  };

  public TeamTag() {
  }

  /**
   * Reads in the order writeToParcel writes, tagId then label; the two must stay in step.
   */
  protected TeamTag(Parcel in) {
    tagId = in.readString();
    label = in.readString();
  }

  @Override
  public boolean equals(Object o) {
    // Two tags with the same tagId are equal even if their labels differ; two null tagIds also
    // compare equal.
    return o instanceof TeamTag && com.google.common.base.Objects.equal(tagId, ((TeamTag) o).tagId);
  }

  @Override
  public int hashCode() {
    return com.google.common.base.Objects.hashCode(tagId);
  }

  @Override
  public String toString() {
    // The label is returned directly, so a tag without a label prints as null.
    return label;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(tagId);
    dest.writeString(label);
  }

  @Override
  public int compareTo(TeamTag o) {
    // Orders by label alone, so both labels need to be non-null. Tags with the same label compare
    // as 0 even when their tagIds differ.
    return ComparisonChain.start().compare(label, o.label).result();
  }
}
