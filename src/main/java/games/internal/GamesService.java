/*
 * Declares the remote games service operations a client calls, each of which may throw
 * RemoteException; GamesServiceProxy implements them as binder transactions. GamesCallbacks and
 * GamesClient arguments give the service objects it can call back through.
 */
package games.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.games.multiplayer.realtime.RoomEntity;

public interface GamesService extends IInterface {
  String getCurrentAccountName() throws RemoteException;

  Intent getInvitationInboxIntent() throws RemoteException;

  Intent getRealTimeWaitingRoomIntent(RoomEntity room, int minParticipantsToStart) throws RemoteException;

  Bundle getSignInBundle() throws RemoteException;

  Intent getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatching) throws RemoteException;

  void connectRoomSession(GamesCallbacks callbacks, IBinder appToken, int backoffStrategy, String[] autoMatchParticipants, Bundle autoMatchCriteria, boolean isDiscoverable, long outgoingRpcTimeoutMs) throws RemoteException;

  void joinRoomSession(GamesCallbacks callbacks, IBinder appToken, String roomId, boolean isDiscoverable, long outgoingRpcTimeoutMs) throws RemoteException;

  void registerClientForDiscovery(GamesClient client, long callbackClientId) throws RemoteException;

  /**
   * Unlike the other methods that take callbacks, this one also returns an int result directly.
   */
  int submitMatchResult(GamesCallbacks callbacks, byte[] resultData, String sessionIdToken, String clientAnnouncedDeviceType) throws RemoteException;

  void setClientTimestamp(long timestamp) throws RemoteException;

  void registerCallbacks(GamesCallbacks callbacks) throws RemoteException;

  void registerCallbacksForName(GamesCallbacks callbacks, String pushTargetAction) throws RemoteException;

  void signOutService() throws RemoteException;

  void setPopupWindowToken(IBinder appToken, Bundle popupViewBounds) throws RemoteException;
}
