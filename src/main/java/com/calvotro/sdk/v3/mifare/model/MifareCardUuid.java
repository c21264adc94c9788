/*
 * Wraps a card's UID, in hex, so the reader service can return it across the binder. It crosses as
 * a single string, so a null UID comes back as null.
 */
package com.calvotro.sdk.v3.mifare.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The card's UID, hex. */
public class MifareCardUuid implements Parcelable {
  private final String uuid;

  public MifareCardUuid(String uuid) {
    this.uuid = uuid;
  }

  protected MifareCardUuid(Parcel in) {
    uuid = in.readString();
  }

  public static final Creator<MifareCardUuid> CREATOR = new Creator<MifareCardUuid>() {
    @Override
    public MifareCardUuid createFromParcel(Parcel in) {
      return new MifareCardUuid(in);
    }

    @Override
    public MifareCardUuid[] newArray(int size) {
      return new MifareCardUuid[size];
    }
  };

  public String getUuid() {
    return uuid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(uuid);
  }
}
