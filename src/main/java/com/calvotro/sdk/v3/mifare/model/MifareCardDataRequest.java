/*
 * Packs a Classic block number and its sector's key A, in hex, into a Parcel for the reader
 * service. The int block goes first and the key string second, and the Parcel constructor must
 * read them in that same order or each would be misread.
 */
package com.calvotro.sdk.v3.mifare.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A Mifare Classic block and the key A of its sector, hex. */
public class MifareCardDataRequest implements Parcelable {
  private final int block;
  private final String key;

  public MifareCardDataRequest(int block, String key) {
    this.block = block;
    this.key = key;
  }

  protected MifareCardDataRequest(Parcel in) {
    block = in.readInt();
    key = in.readString();
  }

  public static final Creator<MifareCardDataRequest> CREATOR = new Creator<MifareCardDataRequest>() {
    @Override
    public MifareCardDataRequest createFromParcel(Parcel in) {
      return new MifareCardDataRequest(in);
    }

    @Override
    public MifareCardDataRequest[] newArray(int size) {
      return new MifareCardDataRequest[size];
    }
  };

  public int getBlock() {
    return block;
  }

  public String getKey() {
    return key;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // An int carries no null marker, so block always crosses, while a null key arrives as null.
    dest.writeInt(block);
    dest.writeString(key);
  }
}
