/*
 * Carries one write across the binder: a block or page number, the sector's key A, and the hex
 * data. The fields cross as int, string, string, and the Parcel constructor reads them back in the
 * same order.
 */
package com.calvotro.sdk.v3.mifare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The hex data to write to a Mifare Classic block, with the key A of its sector, or to an
 * Ultralight page, with a null key.
 */
public class MifareCardWriteRequest implements Parcelable {
  private final int block;
  private final String key;
  private final String data;

  /**
   * The tests write 32 hex digits to a Classic block with its key, and 8 hex digits to block 4
   * with a null key.
   */
  public MifareCardWriteRequest(int block, String key, String data) {
    this.block = block;
    this.key = key;
    this.data = data;
  }

  protected MifareCardWriteRequest(Parcel in) {
    block = in.readInt();
    key = in.readString();
    data = in.readString();
  }

  public static final Creator<MifareCardWriteRequest> CREATOR = new Creator<MifareCardWriteRequest>() {
    @Override
    public MifareCardWriteRequest createFromParcel(Parcel in) {
      return new MifareCardWriteRequest(in);
    }

    @Override
    public MifareCardWriteRequest[] newArray(int size) {
      return new MifareCardWriteRequest[size];
    }
  };

  public int getBlock() {
    return block;
  }

  public String getKey() {
    return key;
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
    dest.writeInt(block);
    dest.writeString(key);
    dest.writeString(data);
  }
}
