/*
 * Carries one command APDU, in hex, from the app to the payment service, which answers through the
 * listener's onExchangeContactless with the response. The single string crosses as written, so a
 * null apdu arrives as null and the letters keep the case they were sent in.
 */
package com.calvotro.sdk.v3.payment.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A command APDU, hex, for the contactless card in the field. */
public class ExchangeContactlessRequest implements Parcelable {
  private final String apdu;

  public ExchangeContactlessRequest(String apdu) {
    this.apdu = apdu;
  }

  protected ExchangeContactlessRequest(Parcel in) {
    apdu = in.readString();
  }

  public static final Creator<ExchangeContactlessRequest> CREATOR = new Creator<ExchangeContactlessRequest>() {
    @Override
    public ExchangeContactlessRequest createFromParcel(Parcel in) {
      return new ExchangeContactlessRequest(in);
    }

    @Override
    public ExchangeContactlessRequest[] newArray(int size) {
      return new ExchangeContactlessRequest[size];
    }
  };

  public String getApdu() {
    return apdu;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(apdu);
  }
}
