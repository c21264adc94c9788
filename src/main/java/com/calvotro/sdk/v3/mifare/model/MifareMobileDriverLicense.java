/*
 * Returns the licence elements a read found as a name-to-value map that crosses the binder.
 * writeToParcel writes the entry count and then each key and value. The Parcel constructor reads
 * the count and rebuilds a HashMap, so the map's entry order is not kept.
 */
package com.calvotro.sdk.v3.mifare.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/** The driver's licence data elements read, element name to value. */
public class MifareMobileDriverLicense implements Parcelable {
  /**
   * Held as given and not copied, so getElements returns the very map the constructor received.
   */
  private final Map<String, String> elements;

  public MifareMobileDriverLicense(Map<String, String> elements) {
    this.elements = elements;
  }

  protected MifareMobileDriverLicense(Parcel in) {
    // The count, then key and value strings, as getInfo's reply: -1 stands for a null map.
    int size = in.readInt();
    if (size < 0) {
      elements = null;
    }
    else {
      elements = new HashMap<String, String>();
      // An empty map writes 0 and comes back as an empty HashMap, not null. A key repeated in the
      // parcel keeps its last value.
      for (int i = 0; i < size; i++) {
        String key = in.readString();
        elements.put(key, in.readString());
      }
    }
  }

  public static final Creator<MifareMobileDriverLicense> CREATOR = new Creator<MifareMobileDriverLicense>() {
    @Override
    public MifareMobileDriverLicense createFromParcel(Parcel in) {
      return new MifareMobileDriverLicense(in);
    }

    @Override
    public MifareMobileDriverLicense[] newArray(int size) {
      return new MifareMobileDriverLicense[size];
    }
  };

  public Map<String, String> getElements() {
    return elements;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (elements == null) {
      dest.writeInt(-1);
    }
    else {
      dest.writeInt(elements.size());
      elements.forEach((key, value) -> {
        dest.writeString(key);
        dest.writeString(value);
      });
    }
  }
}
