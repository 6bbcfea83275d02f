/*
 * A video item that adds team tags and a Privacy string to VideoItem. JSON "Tags" fills the tag
 * list through setTeamTags, and null fields are left out when the item is serialized. Parceling
 * writes the superclass fields first, then the tags, then Privacy. getTags exposes the tag labels
 * as strings.
 */
package com.evvalor.androideye.cloud.team;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.evvalor.androideye.cloud.presentation.VideoItem;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TeamVideoItem extends VideoItem {

  /**
   * Final, so setTeamTags and parceling refill this one list in place and never replace it.
   */
  public final List<TeamTag> teamTags = new ArrayList<>();
  public String Privacy;

  public static final Parcelable.Creator<TeamVideoItem> CREATOR = new Creator<TeamVideoItem>() {
    @Override
    public TeamVideoItem createFromParcel(Parcel in) {
      return new TeamVideoItem(in);
    }

    @Override
    public TeamVideoItem[] newArray(int size) {
      return new TeamVideoItem[size];
    }
  };

  public TeamVideoItem() {
  }

  protected TeamVideoItem(Parcel in) {
    // The superclass must read first, and the order must match writeToParcel: super, then tags,
    // then Privacy.
    super(in);
    in.readTypedList(teamTags, TeamTag.CREATOR);
    Privacy = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(teamTags);
    dest.writeString(Privacy);
  }

  @JsonProperty("Tags")
  public void setTeamTags(List<TeamTag> teamTags) {
    // A null argument leaves the list empty instead of null.
    this.teamTags.clear();
    if (teamTags != null) {
      this.teamTags.addAll(teamTags);
    }
  }

  @Override
  public String toString() {
    return super.toString() + teamTags.toString();
  }

  @Override
  public List<String> getTags() {
    // Lists.transform returns a live view, so later changes to teamTags show up in the returned
    // strings, each being its tag's label.
    return Lists.transform(teamTags, Functions.toStringFunction());
  }
}
