/*
 * Carries the amount in cents that goOnChip weighs against the terminal's floor limit, with the
 * answer arriving through onGoOnChip. In the tests the limit is 5000: an amount of 5000 answers
 * false and 5001 answers true, so only amounts above the limit go online.
 */
package com.calvotro.sdk.v3.payment.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The payment's amount, in cents. */
public class GoOnChipRequest implements Parcelable {
  private final int amount;

  public GoOnChipRequest(int amount) {
    this.amount = amount;
  }

  protected GoOnChipRequest(Parcel in) {
    amount = in.readInt();
  }

  public static final Creator<GoOnChipRequest> CREATOR = new Creator<GoOnChipRequest>() {
    @Override
    public GoOnChipRequest createFromParcel(Parcel in) {
      return new GoOnChipRequest(in);
    }

    @Override
    public GoOnChipRequest[] newArray(int size) {
      return new GoOnChipRequest[size];
    }
  };

  public int getAmount() {
    return amount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(amount);
  }
}
