/*
 * Declares the callback methods a remote games service calls to hand results back to the client.
 * Loaded data arrives as DataHolder objects and outcomes as int status codes, and some calls add a
 * Bundle, string, id array, flag or snapshot contents. An implementation is passed to GamesService
 * methods such as registerCallbacks and connectRoomSession. GamesCallbacksStub turns each handled
 * transaction code into one call here, after reading its arguments in parameter order. Because the
 * interface extends IInterface, an implementation also exposes a binder that can be written into a
 * request parcel.
 */
package games.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import engine.GameEngine;
import lastTrick.SnapshotContents;
import payload.ResultPayload;

/** Interface defining games callbacks. */
public interface GamesCallbacks extends IInterface {
  /**
   * Code 12004: the SnapshotContents is read after the DataHolder, so a sender must write them in
   * that order.
   */
  void onContentsOpened(DataHolder dataHolder, SnapshotContents contents);

  void onInvitationsLoaded(DataHolder dataHolder);

  void onQuestsCompleted(DataHolder dataHolder);

  /**
   * Code 10005; onRoomConnecting, onRoomPeerStatus, onSnapshotCommitted and others share this
   * (int, Bundle) shape, so only the transaction code tells them apart.
   */
  void onRoomStatusChanged(int statusCode, Bundle bundle);

  void onPopupDismissed(String string);

  /**
   * Code 5020; onRoomCreatedWithId, onRoomCreatedStatus, onRoomJoinedWithId and onRequestIdResult
   * share the same (int, String) layout under other codes.
   */
  void onLeftRoom(int statusCode, String string);

  void onAchievementsUpdated(DataHolder dataHolder);

  void onSnapshotsMetadataLoaded(DataHolder dataHolder);

  void onStatusResult(Status status);

  void onProfileVisibilityStatus(int statusCode);

  void onLeaderboardScoresLoaded(DataHolder dataHolder);

  void onSignOutStatus(int statusCode);

  void onRequestIdResult(int statusCode, String string);

  /**
   * Code 10001; onPlayerLoadedData has the same signature under code 20009, so the code alone
   * decides which one runs.
   */
  void onPlayerLoaded(DataHolder dataHolder);

  void onGameInstancesLoaded(DataHolder dataHolder);

  void onRoomConnecting(int statusCode, Bundle bundle);

  void onAchievementUnlockedCode(int statusCode);

  void onInvitationsRemoved(DataHolder dataHolder);

  void onGameLoaded(DataHolder dataHolder);

  void onGamesLoadedForSearch(DataHolder dataHolder);

  void onInvitationsInboxLoaded(DataHolder dataHolder);

  void onLeaderboardMetadataLoaded(DataHolder dataHolder);

  void onRoomJoinedWithId(int statusCode, String string);

  void onQuestsLoaded(DataHolder dataHolder);

  void onOperationStatus(int statusCode);

  /**
   * Code 5026: the id array is read right after the holder, and codes 5027 to 5031 use this layout
   * for the other WithIdsLoaded callbacks.
   */
  void onLeaderboardsWithIdsLoaded(DataHolder dataHolder, String[] strings);

  void onProfileLoaded(DataHolder dataHolder);

  void onRoomLeftCode(int statusCode);

  void onMatchesLoaded(DataHolder dataHolder);

  void onPlayerSearchLoaded(DataHolder dataHolder);

  void onRoomsWithIdsLoaded(DataHolder dataHolder, String[] strings);

  void onInvitationsSentLoaded(DataHolder dataHolder);

  void onProfileSettingsStatus(int statusCode);

  void onRoomCreatedWithId(int statusCode, String string);

  void onSnapshotCommitted(int statusCode, Bundle bundle);

  void onRealTimeStatus(int statusCode);

  /**
   * Code 5016 carries nothing, and this is the only callback here without parameters.
   */
  void onSignedOut();

  /**
   * Code 12017: read as holder, then string, then the three SnapshotContents in the order of these
   * parameters.
   */
  void onContentsConflict(DataHolder dataHolder, String string, SnapshotContents rootContentsParcel, SnapshotContents diffContentsParcel, SnapshotContents diffCoverImageParcel);

  void onScoresSubmitted(DataHolder dataHolder);

  void onLeaderboardsLoaded(DataHolder dataHolder);

  void onRequestsLoaded(DataHolder dataHolder);

  void onRoomPeerStatus(int statusCode, Bundle bundle);

  /**
   * Code 5033: both ints precede the string in the parcel.
   */
  void onMultiplayerStatus(int statusCode, int roomStatus, String string);

  void onAchievementsLoadedForPlayer(DataHolder dataHolder);

  void onTurnBasedMatchesLoaded(DataHolder dataHolder);

  /**
   * Code 14001: the holders arrive as one typed array rather than as separate parcelables.
   */
  void onDataHoldersLoaded(DataHolder[] dataHolders);

  void onProfileBundle(int statusCode, Bundle bundle);

  void onGameNameChanged(String string);

  void onGamesRemoved(DataHolder dataHolder);

  void onAchievementsRevealed(DataHolder dataHolder);

  void onGameDetailsLoaded(DataHolder dataHolder);

  void onParticipantsLoaded(DataHolder dataHolder);

  void onRoomCreatedStatus(int statusCode, String string);

  void onAchievementsIncremented(DataHolder dataHolder);

  void onGameSearchLoaded(DataHolder dataHolder);

  void onRoomJoinedBundle(int statusCode, Bundle bundle);

  void onSnapshotsWithIdsLoaded(DataHolder dataHolder, String[] strings);

  void onAccountNameChanged(String string);

  void onInvitationDeclined(DataHolder dataHolder);

  void onRoomsLoaded(DataHolder dataHolder);

  void onCategoriesLoaded(DataHolder dataHolder);

  void onResultPayload(int statusCode, ResultPayload payload);

  void onAchievementsWithIdsLoaded(DataHolder dataHolder, String[] strings);

  void onInvitationAccepted(DataHolder dataHolder);

  void onSnapshotLoaded(DataHolder dataHolder);

  void onMatchDataLoaded(DataHolder dataHolder);

  void onPlayerSettingsLoaded(DataHolder dataHolder);

  void onPlayersWithIdsLoaded(DataHolder dataHolder, String[] strings);

  /**
   * Code 5005: the first holder read becomes dataHolder and the second becomes secondHolder.
   */
  void onGameAndPlayerLoaded(DataHolder dataHolder, DataHolder secondHolder);

  void onQuestAccepted(DataHolder dataHolder);

  void onPeerDisconnected(String string);

  void onQuestsWithIdsLoaded(DataHolder dataHolder, String[] strings);

  void onGameRequestsLoaded(DataHolder dataHolder);

  void onRoomJoinedData(DataHolder dataHolder);

  void onScoreDataLoaded(DataHolder dataHolder);

  void onRoomLeftData(DataHolder dataHolder);

  void onEventsLoaded(DataHolder dataHolder);

  void onPlayersLoaded(DataHolder dataHolder);

  /**
   * Code 5032: the only callback whose argument is built with GameEngine.CREATOR.
   */
  void onContentsLoaded(GameEngine gameEngine);

  void onTurnBasedMatchLoaded(DataHolder dataHolder);

  void onStatusFlag(int statusCode, boolean flag);

  /**
   * Code 5034: the flag is read last, after the int and the string.
   */
  void onRoomStatusWithFlag(int statusCode, String string, boolean flag);

  void onSnapshotsLoaded(DataHolder dataHolder);

  void onLeaderboardLoaded(DataHolder dataHolder);

  void onAchievementsLoaded(DataHolder dataHolder);

  void onProfileStatus(int statusCode);

  void onMatchesRemoved(DataHolder dataHolder);

  void onPeerConnected(String string);

  void onInvitationsUpdated(DataHolder dataHolder);

  void onPlayerLoadedData(DataHolder dataHolder);

  void onGamesLoaded(DataHolder dataHolder);

  void onPlayerCollectionLoaded(DataHolder dataHolder);

  void onQuestsUpdated(DataHolder dataHolder);

  void onRoomConnectedBundle(int statusCode, Bundle bundle);
}
