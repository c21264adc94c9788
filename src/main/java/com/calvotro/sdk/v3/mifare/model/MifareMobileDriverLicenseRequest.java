/*
 * Lists the licence element names an app asks the reader for, carried across the binder as a
 * string list. writeStringList and createStringArrayList pair up, so a null list comes back as
 * null and any other list comes back as a new ArrayList.
 */
package com.calvotro.sdk.v3.mifare.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The names of the driver's licence data elements asked for, as "family_name" or "birth_date". */
public class MifareMobileDriverLicenseRequest implements Parcelable {
  /**
   * In the tests, a requested name the card does not hold, such as "height", is simply missing
   * from the answer.
   */
  private final List<String> elements;

  public MifareMobileDriverLicenseRequest(List<String> elements) {
    this.elements = elements;
  }

  protected MifareMobileDriverLicenseRequest(Parcel in) {
    elements = in.createStringArrayList();
  }

  public static final Creator<MifareMobileDriverLicenseRequest> CREATOR = new Creator<MifareMobileDriverLicenseRequest>() {
    @Override
    public MifareMobileDriverLicenseRequest createFromParcel(Parcel in) {
      return new MifareMobileDriverLicenseRequest(in);
    }

    @Override
    public MifareMobileDriverLicenseRequest[] newArray(int size) {
      return new MifareMobileDriverLicenseRequest[size];
    }
  };

  public List<String> getElements() {
    return elements;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(elements);
  }
}
