/*
 * Carries the payment amount into getCardData as one int in cents, so 1250 means 12.50. The card's
 * number, holder name and expiry come back through the listener's onGetCardData, not as a return
 * value. An int limits the amount to 2147483647 cents.
 */
package com.calvotro.sdk.v3.payment.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The payment's amount, in cents. */
public class GetCardDataRequest implements Parcelable {
  private final int amount;

  public GetCardDataRequest(int amount) {
    this.amount = amount;
  }

  protected GetCardDataRequest(Parcel in) {
    amount = in.readInt();
  }

  public static final Creator<GetCardDataRequest> CREATOR = new Creator<GetCardDataRequest>() {
    @Override
    public GetCardDataRequest createFromParcel(Parcel in) {
      return new GetCardDataRequest(in);
    }

    @Override
    public GetCardDataRequest[] newArray(int size) {
      return new GetCardDataRequest[size];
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
