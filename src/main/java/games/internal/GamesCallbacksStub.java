/*
 * Decodes incoming binder transactions into GamesCallbacks calls. dispatchTransaction switches on
 * the transaction code, reads that code's arguments from the request parcel in a fixed order, and
 * invokes the matching abstract callback that a subclass implements. Plain values come from Parcel
 * readers. DataHolder, Bundle, Status, SnapshotContents, GameEngine and ResultPayload objects are
 * built through ParcelHelper with each type's CREATOR. Once a callback returns, the reply parcel
 * gets a no-exception header and the method reports the code as handled, while unlisted codes
 * leave the reply untouched and return false.
 */
package games.internal;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import engine.GameEngine;
import ipc.BaseStub;
import ipc.ParcelHelper;
import lastTrick.SnapshotContents;
import payload.ResultPayload;

/** Stub class defining games callbacks. */
public abstract class GamesCallbacksStub extends BaseStub
    implements GamesCallbacks {

  /** Constructor. */
  public GamesCallbacksStub() {
    // Hands BaseStub the callbacks interface descriptor as a fixed string, in the same form
    // GamesClientStub and GamesServiceProxy use for their own interfaces.
    super("com.google.android.gms.games.internal.IGamesCallbacks");
  }

  /**
   * Every listed case reads its arguments, makes exactly one callback and breaks to the shared
   * tail; flags is not consulted. Example: code 5026 reads a DataHolder, then a string array,
   * calls onLeaderboardsWithIdsLoaded, writes the no-exception header and returns true. Code 5013
   * has no case, so it returns false and out stays unchanged.
   */
  @Override
  protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
    // These are declared once above the switch because all cases share the switch's single scope.
    // Values used by only one case get distinct names such as secondHolder or roomIds, so no name
    // is declared twice.
    DataHolder dataHolder;
    Bundle bundle;
    String string;
    int statusCode;
    switch (code) {
      // Parcel reads are positional, so the int must be read before the string; swapping the two
      // would misread both. The same ordering rule holds for every multi-argument case below.
      case 5001:
        statusCode = in.readInt();
        string = in.readString();
        onRoomCreatedWithId(statusCode, string);
        break;

      case 5002:
        // Each DataHolder case builds the holder through ParcelHelper with DataHolder.CREATOR
        // rather than a raw Parcel reader.
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onLeaderboardMetadataLoaded(dataHolder);
        break;

      case 5003:
        statusCode = in.readInt();
        string = in.readString();
        onRoomCreatedStatus(statusCode, string);
        break;

      case 5004:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onPlayersLoaded(dataHolder);
        break;

      case 5005:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        // The second holder is read right after the first, and position alone decides which
        // callback argument each becomes.
        DataHolder secondHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGameAndPlayerLoaded(dataHolder, secondHolder);
        break;

      case 5006:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onMatchesRemoved(dataHolder);
        break;

      case 5007:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onAchievementsRevealed(dataHolder);
        break;

      case 5008:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onPlayerSettingsLoaded(dataHolder);
        break;

      case 5009:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onMatchesLoaded(dataHolder);
        break;

      case 5010:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGameDetailsLoaded(dataHolder);
        break;

      case 5011:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onPlayerCollectionLoaded(dataHolder);
        break;

      // Codes 5012 to 5015 have no case and reach default. Code 5016 carries no payload, so
      // nothing is read before the callback.
      case 5016:
        onSignedOut();
        break;

      case 5017:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onLeaderboardScoresLoaded(dataHolder);
        break;

      case 5018:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onAchievementsUpdated(dataHolder);
        break;

      case 5019:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onLeaderboardLoaded(dataHolder);
        break;

      case 5020:
        // Same int-then-string layout as code 5001, routed to onLeftRoom instead.
        statusCode = in.readInt();
        string = in.readString();
        onLeftRoom(statusCode, string);
        break;

      case 5021:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onInvitationsUpdated(dataHolder);
        break;

      case 5022:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onParticipantsLoaded(dataHolder);
        break;

      case 5023:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onQuestAccepted(dataHolder);
        break;

      case 5024:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onRequestsLoaded(dataHolder);
        break;

      case 5025:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onInvitationDeclined(dataHolder);
        break;

      case 5026:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        // createStringArray reads a length-prefixed array right after the holder, and yields null
        // when the sender wrote a null array.
        String leaderboardIds[] = in.createStringArray();
        onLeaderboardsWithIdsLoaded(dataHolder, leaderboardIds);
        break;

      case 5027:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        String roomIds[] = in.createStringArray();
        onRoomsWithIdsLoaded(dataHolder, roomIds);
        break;

      case 5028:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        String snapshotIds[] = in.createStringArray();
        onSnapshotsWithIdsLoaded(dataHolder, snapshotIds);
        break;

      case 5029:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        String playerIds[] = in.createStringArray();
        onPlayersWithIdsLoaded(dataHolder, playerIds);
        break;

      case 5030:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        String achievementIds[] = in.createStringArray();
        onAchievementsWithIdsLoaded(dataHolder, achievementIds);
        break;

      case 5031:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        String questIds[] = in.createStringArray();
        onQuestsWithIdsLoaded(dataHolder, questIds);
        break;

      case 5032:
        // The only case that builds its argument with GameEngine.CREATOR.
        GameEngine gameEngine = ParcelHelper.createParcelable(in, GameEngine.CREATOR);
        onContentsLoaded(gameEngine);
        break;

      case 5033:
        statusCode = in.readInt();
        // roomStatus is the second int, read between statusCode and the string to match the
        // parameter order of onMultiplayerStatus.
        int roomStatus = in.readInt();
        string = in.readString();
        onMultiplayerStatus(statusCode, roomStatus, string);
        break;

      case 5034:
        statusCode = in.readInt();
        string = in.readString();
        // The flag comes last and is decoded with ParcelHelper.readBoolean.
        boolean roomFlag = ParcelHelper.readBoolean(in);
        onRoomStatusWithFlag(statusCode, string, roomFlag);
        break;

      case 5035:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onInvitationsRemoved(dataHolder);
        break;

      case 5036:
        // Single-int cases such as this one read nothing after the status code.
        statusCode = in.readInt();
        onRoomLeftCode(statusCode);
        break;

      case 5037:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onInvitationsInboxLoaded(dataHolder);
        break;

      case 5038:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onInvitationsLoaded(dataHolder);
        break;

      case 5039:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onInvitationsSentLoaded(dataHolder);
        break;

      case 5040:
        statusCode = in.readInt();
        onRealTimeStatus(statusCode);
        break;

      // Codes 6001 and 6002 each read exactly one string and nothing else.
      case 6001:
        string = in.readString();
        onPeerConnected(string);
        break;

      case 6002:
        string = in.readString();
        onPeerDisconnected(string);
        break;

      case 8001:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onCategoriesLoaded(dataHolder);
        break;

      case 8002:
        statusCode = in.readInt();
        // Bundle arguments are built through ParcelHelper with Bundle.CREATOR after the status
        // int.
        bundle = ParcelHelper.createParcelable(in, Bundle.CREATOR);
        onRoomConnectedBundle(statusCode, bundle);
        break;

      case 8003:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGameInstancesLoaded(dataHolder);
        break;

      case 8004:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGameRequestsLoaded(dataHolder);
        break;

      case 8005:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onSnapshotLoaded(dataHolder);
        break;

      case 8006:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onMatchDataLoaded(dataHolder);
        break;

      // Same int-then-string layout as codes 5001 and 5020, routed to onRequestIdResult.
      case 8007:
        statusCode = in.readInt();
        string = in.readString();
        onRequestIdResult(statusCode, string);
        break;

      case 8008:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onLeaderboardsLoaded(dataHolder);
        break;

      case 8009:
        string = in.readString();
        onGameNameChanged(string);
        break;

      case 8010:
        string = in.readString();
        onPopupDismissed(string);
        break;

      case 9001:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGamesRemoved(dataHolder);
        break;

      case 10001:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onPlayerLoaded(dataHolder);
        break;

      case 10002:
        string = in.readString();
        onAccountNameChanged(string);
        break;

      case 10003:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGamesLoaded(dataHolder);
        break;

      case 10004:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGameSearchLoaded(dataHolder);
        break;

      case 10005:
        statusCode = in.readInt();
        bundle = ParcelHelper.createParcelable(in, Bundle.CREATOR);
        onRoomStatusChanged(statusCode, bundle);
        break;

      case 10006:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onTurnBasedMatchLoaded(dataHolder);
        break;

      case 11001:
        statusCode = in.readInt();
        bundle = ParcelHelper.createParcelable(in, Bundle.CREATOR);
        onSnapshotCommitted(statusCode, bundle);
        break;

      // Codes 12002, 12009 and 12010 have no case, so such transactions fall through to default.
      case 12001:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onQuestsCompleted(dataHolder);
        break;

      case 12003:
        statusCode = in.readInt();
        bundle = ParcelHelper.createParcelable(in, Bundle.CREATOR);
        onRoomConnecting(statusCode, bundle);
        break;

      case 12004:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        // Snapshot contents follow the holder and are built with SnapshotContents.CREATOR.
        SnapshotContents contents = ParcelHelper.createParcelable(in, SnapshotContents.CREATOR);
        onContentsOpened(dataHolder, contents);
        break;

      case 12005:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onTurnBasedMatchesLoaded(dataHolder);
        break;

      case 12006:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onSnapshotsLoaded(dataHolder);
        break;

      case 12007:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onScoresSubmitted(dataHolder);
        break;

      case 12008:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onScoreDataLoaded(dataHolder);
        break;

      case 12011:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onQuestsUpdated(dataHolder);
        break;

      case 12012:
        statusCode = in.readInt();
        string = in.readString();
        onRoomJoinedWithId(statusCode, string);
        break;

      case 12013:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onRoomJoinedData(dataHolder);
        break;

      case 12014:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onRoomLeftData(dataHolder);
        break;

      case 12015:
        statusCode = in.readInt();
        bundle = ParcelHelper.createParcelable(in, Bundle.CREATOR);
        onRoomPeerStatus(statusCode, bundle);
        break;

      case 12016:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGameLoaded(dataHolder);
        break;

      // Five arguments are read in a fixed order: holder, string, then three SnapshotContents. The
      // three share one CREATOR, so only their position tells root, diff contents and diff cover
      // image apart.
      case 12017:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        string = in.readString();
        SnapshotContents rootContents = ParcelHelper.createParcelable(in, SnapshotContents.CREATOR);
        SnapshotContents diffContents = ParcelHelper.createParcelable(in, SnapshotContents.CREATOR);
        SnapshotContents diffCoverImage = ParcelHelper.createParcelable(in, SnapshotContents.CREATOR);
        onContentsConflict(dataHolder, string, rootContents, diffContents, diffCoverImage);
        break;

      case 13001:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onQuestsLoaded(dataHolder);
        break;

      case 13002:
        statusCode = in.readInt();
        onSignOutStatus(statusCode);
        break;

      case 14001:
        // createTypedArray reads the array length and then each DataHolder through its CREATOR,
        // giving one array instead of separate parcelables.
        DataHolder dataHolders[] = in.createTypedArray(DataHolder.CREATOR);
        onDataHoldersLoaded(dataHolders);
        break;

      case 15001:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onRoomsLoaded(dataHolder);
        break;

      case 17002:
        statusCode = in.readInt();
        onOperationStatus(statusCode);
        break;

      case 19001:
        statusCode = in.readInt();
        // The payload is read inline as the second callback argument, still after the status int.
        onResultPayload(statusCode, ParcelHelper.createParcelable(in, ResultPayload.CREATOR));
        break;

      case 19002:
        statusCode = in.readInt();
        boolean statusFlag = ParcelHelper.readBoolean(in);
        onStatusFlag(statusCode, statusFlag);
        break;

      // Codes 19003 to 19005 have no case.
      case 19006:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onProfileLoaded(dataHolder);
        break;

      case 19007:
        statusCode = in.readInt();
        bundle = ParcelHelper.createParcelable(in, Bundle.CREATOR);
        onProfileBundle(statusCode, bundle);
        break;

      case 19008:
        statusCode = in.readInt();
        onProfileStatus(statusCode);
        break;

      case 19009:
        statusCode = in.readInt();
        onProfileSettingsStatus(statusCode);
        break;

      case 19010:
        statusCode = in.readInt();
        onProfileVisibilityStatus(statusCode);
        break;

      case 20001:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onPlayerSearchLoaded(dataHolder);
        break;

      case 20002:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onAchievementsLoadedForPlayer(dataHolder);
        break;

      case 20003:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onEventsLoaded(dataHolder);
        break;

      case 20004:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onSnapshotsMetadataLoaded(dataHolder);
        break;

      case 20005:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onInvitationAccepted(dataHolder);
        break;

      case 20006:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onAchievementsLoaded(dataHolder);
        break;

      case 20007:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onGamesLoadedForSearch(dataHolder);
        break;

      case 20008:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onAchievementsIncremented(dataHolder);
        break;

      // Same read as code 10001, but routed to onPlayerLoadedData; the two callbacks differ only
      // by code.
      case 20009:
        dataHolder = ParcelHelper.createParcelable(in, DataHolder.CREATOR);
        onPlayerLoadedData(dataHolder);
        break;

      // Codes 20010 and 20011 have no case. This one builds a whole Status through Status.CREATOR
      // instead of reading a bare int.
      case 20012:
        Status status = ParcelHelper.createParcelable(in, Status.CREATOR);
        onStatusResult(status);
        break;

      // Codes 20013 to 20018 have no case.
      case 20019:
        statusCode = in.readInt();
        onAchievementUnlockedCode(statusCode);
        break;

      case 20020:
        statusCode = in.readInt();
        bundle = ParcelHelper.createParcelable(in, Bundle.CREATOR);
        onRoomJoinedBundle(statusCode, bundle);
        break;

      // Unlisted codes return false before writeNoException, so out is left untouched and the
      // transaction is reported as unhandled.
      default:
        return false;
    }

    // Reached only after a callback returns normally; if a read or a callback throws, no header is
    // written here.
    out.writeNoException();
    return true;
  }
}
