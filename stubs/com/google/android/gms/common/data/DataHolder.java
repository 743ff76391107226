// Stand-in for Play services' DataHolder, the parcelable that the games callbacks receive.
// There is no games service here; only the CREATOR that the callback stub reads it with is called.
package com.google.android.gms.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/** The loaded data of most games callbacks. No caller reads a field of it, so it carries none. */
public final class DataHolder implements Parcelable {
  public static final Parcelable.Creator<DataHolder> CREATOR = new Parcelable.Creator<DataHolder>() {
    @Override
    public DataHolder createFromParcel(Parcel in) {
      // This reads nothing, while Play services' DataHolder unparcels its columns, cursor windows
      // and status code.
      return new DataHolder();
    }

    @Override
    public DataHolder[] newArray(int size) {
      return new DataHolder[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
  }
}
