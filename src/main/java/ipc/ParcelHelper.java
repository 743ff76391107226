/*
 * Static helpers used on both ends of a call so that nullable parcelables, booleans and interfaces
 * are written and read identically.
 */
package ipc;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The wire forms shared by the proxies and stubs: a parcelable is an int presence flag (0 for
 * null) followed by its own fields, and a boolean is an int 0 or 1.
 */
public final class ParcelHelper {
  private ParcelHelper() {
  }

  public static <T> T createParcelable(Parcel in, Parcelable.Creator<T> creator) {
    // Reads the flag first: 0 returns null without calling the creator; any other value, e.g. 1,
    // lets the creator read the fields that follow.
    return in.readInt() == 0 ? null : creator.createFromParcel(in);
  }

  public static boolean readBoolean(Parcel in) {
    return in.readInt() != 0;
  }

  public static void writeBoolean(Parcel out, boolean value) {
    out.writeInt(value ? 1 : 0);
  }

  public static void writeParcelable(Parcel out, Parcelable value) {
    write(out, value, 0);
  }

  /** As writeParcelable, for a value returned from a call. */
  public static void writeReturnValue(Parcel out, Parcelable value) {
    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the value is a call's result, which some
    // types use to release resources.
    write(out, value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
  }

  public static void writeStrongInterface(Parcel out, IInterface value) {
    out.writeStrongBinder(value == null ? null : value.asBinder());
  }

  private static void write(Parcel out, Parcelable value, int flags) {
    if (value == null) {
      out.writeInt(0);
    } else {
      out.writeInt(1);
      value.writeToParcel(out, flags);
    }
  }
}
