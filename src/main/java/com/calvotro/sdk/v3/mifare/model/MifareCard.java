/*
 * Carries a card's UID and the data read from it across the binder. writeToParcel writes uuid and
 * then data, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.calvotro.sdk.v3.mifare.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The card's UID and the bytes read from it, both hex. */
public class MifareCard implements Parcelable {
  private final String uuid;
  private final String data;

  public MifareCard(String uuid, String data) {
    this.uuid = uuid;
    this.data = data;
  }

  /**
   * Used through CREATOR. Each string written as null reads back as null.
   */
  protected MifareCard(Parcel in) {
    uuid = in.readString();
    data = in.readString();
  }

  public static final Creator<MifareCard> CREATOR = new Creator<MifareCard>() {
    @Override
    public MifareCard createFromParcel(Parcel in) {
      return new MifareCard(in);
    }

    @Override
    public MifareCard[] newArray(int size) {
      return new MifareCard[size];
    }
  };

  public String getUuid() {
    return uuid;
  }

  public String getData() {
    return data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(uuid);
    dest.writeString(data);
  }
}
