/*
 * Lists the ways a card can reach the terminal, and crosses the binder as the constant's name.
 */
package com.calvotro.sdk.v3.payment.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

/** How a card is presented to the terminal. Crosses the binder by name. */
public enum EntryMode implements Parcelable {
  MAGNETIC_STRIPE, CHIP, CONTACTLESS;

  public static final Creator<EntryMode> CREATOR = new Creator<EntryMode>() {
    @Override
    public EntryMode createFromParcel(Parcel in) {
      // valueOf throws IllegalArgumentException for a name this enum lacks, so both processes must
      // hold the same constants.
      return EntryMode.valueOf(in.readString());
    }

    @Override
    public EntryMode[] newArray(int size) {
      return new EntryMode[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }
}
