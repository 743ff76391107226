/*
 * An empty Parcelable: writeToParcel writes no bytes and the CREATOR builds a new instance without
 * reading, so a round trip leaves the parcel position where it was and every instance is alike.
 */
package engine;

import android.os.Parcel;
import android.os.Parcelable;

/** The payload of the games callback 5032 (onContentsLoaded). No caller reads a field of it, so it carries none: it writes nothing and its CREATOR reads nothing. */
public final class GameEngine implements Parcelable {
  public static final Parcelable.Creator<GameEngine> CREATOR = new Parcelable.Creator<GameEngine>() {
    @Override
    public GameEngine createFromParcel(Parcel in) {
      return new GameEngine();
    }

    @Override
    public GameEngine[] newArray(int size) {
      return new GameEngine[size];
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
