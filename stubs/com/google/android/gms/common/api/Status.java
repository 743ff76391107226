// Stand-in for Play services' Status, the parcelable of the games callback 20012 (onStatusResult).
// There is no games service here; only the CREATOR that the callback stub reads it with is called.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

/** The result of the games callback 20012. No caller reads a field of it, so it carries none. */
public final class Status implements Parcelable {
  public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
    @Override
    public Status createFromParcel(Parcel in) {
      // This reads nothing, while Play services' Status unparcels its status code and message.
      return new Status();
    }

    @Override
    public Status[] newArray(int size) {
      return new Status[size];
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
