/*
 * Carries the host's response code into finishChip, and onFinishChip answers approved. The tests
 * expect true for "00" and false for "51". The code crosses as one string, so its exact text,
 * including any leading zero, reaches the service.
 */
package com.calvotro.sdk.v3.payment.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The host's authorisation response code, "00" when approved. */
public class FinishChipRequest implements Parcelable {
  private final String responseCode;

  public FinishChipRequest(String responseCode) {
    this.responseCode = responseCode;
  }

  protected FinishChipRequest(Parcel in) {
    responseCode = in.readString();
  }

  public static final Creator<FinishChipRequest> CREATOR = new Creator<FinishChipRequest>() {
    @Override
    public FinishChipRequest createFromParcel(Parcel in) {
      return new FinishChipRequest(in);
    }

    @Override
    public FinishChipRequest[] newArray(int size) {
      return new FinishChipRequest[size];
    }
  };

  public String getResponseCode() {
    return responseCode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(responseCode);
  }
}
