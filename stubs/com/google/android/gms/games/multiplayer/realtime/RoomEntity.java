// Stand-in for Play services' RoomEntity, the parcelable room that the games service proxy writes
// into transaction 9011. There is no games service here; it is only written and read back.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Parcel;
import android.os.Parcelable;

/** The room that GamesService.getRealTimeWaitingRoomIntent sends. No caller reads a field of it, so it carries none. */
public final class RoomEntity implements Parcelable {
  public static final Parcelable.Creator<RoomEntity> CREATOR = new Parcelable.Creator<RoomEntity>() {
    @Override
    public RoomEntity createFromParcel(Parcel in) {
      // This reads nothing, and writeToParcel writes nothing, while Play services' RoomEntity
      // parcels its id, creator, status and participants.
      return new RoomEntity();
    }

    @Override
    public RoomEntity[] newArray(int size) {
      return new RoomEntity[size];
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
