/*
 * A field-less Parcelable whose write and read are both no-ops; only a presence flag written
 * around it, as ParcelHelper writes, tells null from non-null, and newArray just sizes a typed
 * array for the Parcel.
 */
package lastTrick;

import android.os.Parcel;
import android.os.Parcelable;

/** The snapshot contents of the games callbacks 12004 and 12017. No caller reads a field of it, so it carries none: it writes nothing and its CREATOR reads nothing. */
public final class SnapshotContents implements Parcelable {
  public static final Parcelable.Creator<SnapshotContents> CREATOR = new Parcelable.Creator<SnapshotContents>() {
    @Override
    public SnapshotContents createFromParcel(Parcel in) {
      return new SnapshotContents();
    }

    @Override
    public SnapshotContents[] newArray(int size) {
      return new SnapshotContents[size];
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
