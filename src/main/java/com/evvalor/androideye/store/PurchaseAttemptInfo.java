package com.evvalor.androideye.store;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attempt to buy an item: the item, the screen it was started from ("store", "gallery", ...),
 * the request code its result comes back under, the developer payload sent with it and extra
 * analytics properties.
 */
public class PurchaseAttemptInfo implements Parcelable {
  public String itemId;
  public final String source;
  public final int requestCode;
  public final String developerPayload;
  public Bundle analyticsExtras;

  public PurchaseAttemptInfo(String itemId, String source, int requestCode, String developerPayload) {
    this.itemId = itemId;
    this.source = source;
    this.requestCode = requestCode;
    this.developerPayload = developerPayload;
    this.analyticsExtras = new Bundle();
  }

  protected PurchaseAttemptInfo(Parcel in) {
    itemId = in.readString();
    source = in.readString();
    requestCode = in.readInt();
    developerPayload = in.readString();
    analyticsExtras = in.readBundle(getClass().getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(itemId);
    dest.writeString(source);
    dest.writeInt(requestCode);
    dest.writeString(developerPayload);
    dest.writeBundle(analyticsExtras);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<PurchaseAttemptInfo> CREATOR = new Creator<PurchaseAttemptInfo>() {
    @Override
    public PurchaseAttemptInfo createFromParcel(Parcel in) {
      return new PurchaseAttemptInfo(in);
    }

    @Override
    public PurchaseAttemptInfo[] newArray(int size) {
      return new PurchaseAttemptInfo[size];
    }
  };

  @Override
  public String toString() {
    return String.format("%s from %s", itemId, source);
  }
}
