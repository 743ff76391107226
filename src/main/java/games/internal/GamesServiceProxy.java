/*
 * Implements GamesService on the calling side by writing each method's arguments into a request
 * parcel from obtainRequest and sending it with a fixed transaction code. Methods with results
 * call transactForReply, read the value from the returned parcel and recycle it. The other methods
 * call transactVoid. Arguments go in a fixed sequence that the receiving side must read in the
 * same order, and callback and client objects travel as strong interfaces.
 */
package games.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.games.multiplayer.realtime.RoomEntity;

import ipc.BaseProxy;
import ipc.ParcelHelper;

/** Games Service Proxy. */
public final class GamesServiceProxy extends BaseProxy implements GamesService {
  /**
   * Package-private, so only code in games.internal can wrap an IBinder in this proxy; the
   * descriptor string goes to BaseProxy with it.
   */
  GamesServiceProxy(IBinder impl) {
    super(impl, "com.google.android.gms.games.internal.IGamesService");
  }

  @Override
  public void connectRoomSession(GamesCallbacks callbacks,
      IBinder clientToken, int backoffStrategy, String[] autoMatchParticipants,
      Bundle autoMatchCriteria, boolean isDiscoverable, long outgoingRpcTimeout)
      throws RemoteException {
    // Write order is callbacks, token, backoff strategy, participant array, criteria bundle, a
    // boolean, then the timeout, and the receiver must read them in this sequence.
    Parcel parcel = obtainRequest();
    // The callbacks are sent as a binder the service can later call through, and calls on it reach
    // GamesCallbacksStub when the implementation extends it.
    ParcelHelper.writeStrongInterface(parcel, callbacks);
    parcel.writeStrongBinder(clientToken);
    parcel.writeInt(backoffStrategy);
    parcel.writeStringArray(autoMatchParticipants);
   ParcelHelper.writeParcelable(parcel, autoMatchCriteria);
    ParcelHelper.writeBoolean(parcel, false);
    parcel.writeLong(outgoingRpcTimeout);
    transactVoid(5030, parcel);
  }

  @Override
  public void setPopupWindowToken(IBinder token, Bundle viewBounds)
      throws RemoteException {
    Parcel parcel = obtainRequest();
    parcel.writeStrongBinder(token);
    ParcelHelper.writeParcelable(parcel, viewBounds);
    transactVoid(5005, parcel);
  }

  @Override
  public void registerCallbacksForName(GamesCallbacks callbacks,
      String pushTargetAction) throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelHelper.writeStrongInterface(parcel, callbacks);
    parcel.writeString(pushTargetAction);
    transactVoid(5032, parcel);
  }

  @Override
  public Intent getInvitationInboxIntent() throws RemoteException {
    // The empty request goes straight to transactForReply under code 9007, and the Intent is read
    // from the reply.
    Parcel parcel = transactForReply(9007, obtainRequest());
    Intent ret = ParcelHelper.createParcelable(parcel, Intent.CREATOR);
    // Recycle only after the Intent has been read, because a recycled Parcel can be reused.
    parcel.recycle();
    return ret;
  }

  @Override
  public Bundle getSignInBundle() throws RemoteException {
    Parcel parcel = transactForReply(5004, obtainRequest());
    Bundle ret = ParcelHelper.createParcelable(parcel, Bundle.CREATOR);
    parcel.recycle();
    return ret;
  }

  @Override
  public Intent getRealTimeWaitingRoomIntent(RoomEntity room, int minParticipantsToStart)
      throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelHelper.writeParcelable(parcel, room);
    parcel.writeInt(minParticipantsToStart);
    // The reply replaces the request in parcel, so the recycle below acts on the reply.
    parcel = transactForReply(9011, parcel);
    Intent ret = ParcelHelper.createParcelable(parcel, Intent.CREATOR);
    parcel.recycle();
    return ret;
  }

  @Override
  public void signOutService() throws RemoteException {
    // No arguments and no result: an empty request is sent with code 5006.
    transactVoid(5006, obtainRequest());
  }

  @Override
  public Intent getSelectOpponentsIntent(int minPlayers,
      int maxPlayers, boolean allowAutomatching) throws RemoteException {
    Parcel parcel = obtainRequest();
    parcel.writeInt(minPlayers);
    parcel.writeInt(maxPlayers);
    ParcelHelper.writeBoolean(parcel, allowAutomatching);
    parcel = transactForReply(9009, parcel);
    Intent ret = ParcelHelper.createParcelable(parcel, Intent.CREATOR);
    parcel.recycle();
    return ret;
  }

  @Override
  public String getCurrentAccountName() throws RemoteException {
    Parcel parcel = transactForReply(5012, obtainRequest());
    String ret = parcel.readString();
    parcel.recycle();
    return ret;
  }

  @Override
  public void registerClientForDiscovery(GamesClient client,
      long callbackClientId) throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelHelper.writeStrongInterface(parcel, client);
    parcel.writeLong(callbackClientId);
    transactVoid(15501, parcel);
  }

  @Override
  public void setClientTimestamp(long timestamp) throws RemoteException {
    Parcel parcel = obtainRequest();
    parcel.writeLong(timestamp);
    transactVoid(5001, parcel);
  }

  @Override
  public void registerCallbacks(GamesCallbacks callbacks)
      throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelHelper.writeStrongInterface(parcel, callbacks);
    transactVoid(5002, parcel);
  }

  @Override
  public int submitMatchResult(GamesCallbacks callbacks,
      byte[] resultData, String sessionIdToken, String clientAnnouncedDeviceType)
      throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelHelper.writeStrongInterface(parcel, callbacks);
    // writeByteArray records the length before the bytes, and a null array is written as length
    // -1.
    parcel.writeByteArray(resultData);
    parcel.writeString(sessionIdToken);
    parcel.writeString(clientAnnouncedDeviceType);
    parcel = transactForReply(5033, parcel);
    // The int result is the only value read from the reply.
    int ret = parcel.readInt();
    parcel.recycle();
    return ret;
  }

  @Override
  public void joinRoomSession(GamesCallbacks callbacks,
      IBinder clientToken, String roomId, boolean isDiscoverable,
      long outgoingRpcTimeout) throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelHelper.writeStrongInterface(parcel, callbacks);
    parcel.writeStrongBinder(clientToken);
    parcel.writeString(roomId);
    ParcelHelper.writeBoolean(parcel, false);
    parcel.writeLong(outgoingRpcTimeout);
    transactVoid(5031, parcel);
  }
}
