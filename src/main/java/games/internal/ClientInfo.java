/*
 * Carries no data across a binder: writing adds nothing to the parcel, reading consumes nothing
 * and returns a fresh object, and describeContents reports no file descriptors, so any two
 * instances are interchangeable.
 */
package games.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** What a games client answers to transaction 1001 (GamesClient.getClientInfo). No caller reads a field of it, so it carries none: it writes nothing and its CREATOR reads nothing. */
public final class ClientInfo implements Parcelable {
  public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>() {
    @Override
    public ClientInfo createFromParcel(Parcel in) {
      return new ClientInfo();
    }

    @Override
    public ClientInfo[] newArray(int size) {
      return new ClientInfo[size];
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
