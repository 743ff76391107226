/*
 * Writes and reads zero bytes, so its wire form is empty; createFromParcel ignores its argument
 * and returns a new instance, and describeContents returns 0, meaning no file descriptors are
 * inside.
 */
package payload;

import android.os.Parcel;
import android.os.Parcelable;

/** The payload of the games callback 19001 (onResultPayload). No caller reads a field of it, so it carries none: it writes nothing and its CREATOR reads nothing. */
public final class ResultPayload implements Parcelable {
  public static final Parcelable.Creator<ResultPayload> CREATOR = new Parcelable.Creator<ResultPayload>() {
    @Override
    public ResultPayload createFromParcel(Parcel in) {
      return new ResultPayload();
    }

    @Override
    public ResultPayload[] newArray(int size) {
      return new ResultPayload[size];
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
