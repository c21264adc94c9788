/*
 * Carries an inclusive page range for an Ultralight or Ultralight EV1 read across the binder, as
 * two ints with start before end. Nothing here checks that startPage is at most endPage. In
 * IMifareCardReaderServiceTest, pages 4 to 5 come back as eight bytes, so both ends count.
 */
package com.calvotro.sdk.v3.mifare.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The Ultralight or Ultralight EV1 pages to read, from startPage to endPage, both inclusive. */
public class MifareCardLightDataRequest implements Parcelable {
  private final int startPage;
  private final int endPage;

  /**
   * Ask for a single page by passing the same number twice, as the range 15 to 15 does in the
   * tests.
   */
  public MifareCardLightDataRequest(int startPage, int endPage) {
    this.startPage = startPage;
    this.endPage = endPage;
  }

  protected MifareCardLightDataRequest(Parcel in) {
    startPage = in.readInt();
    endPage = in.readInt();
  }

  public static final Creator<MifareCardLightDataRequest> CREATOR = new Creator<MifareCardLightDataRequest>() {
    @Override
    public MifareCardLightDataRequest createFromParcel(Parcel in) {
      return new MifareCardLightDataRequest(in);
    }

    @Override
    public MifareCardLightDataRequest[] newArray(int size) {
      return new MifareCardLightDataRequest[size];
    }
  };

  public int getStartPage() {
    return startPage;
  }

  public int getEndPage() {
    return endPage;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(startPage);
    dest.writeInt(endPage);
  }
}
