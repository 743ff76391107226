/*
 * Robolectric tests of the games-service Binder code in both directions. The first test hands
 * GamesServiceProxy a local Binder whose onTransact plays the service: it checks the interface
 * token, records the code and arguments it reads, and answers with either a normal reply carrying
 * an Intent or an exception. The second feeds raw transactions to Recorder, a GamesCallbacksStub
 * subclass, through send, which frames them as a remote caller would. Recorder then shows which
 * callback each code reached and with what unmarshalled arguments. Parcel data is read back
 * strictly in the order it was written, so every write sequence here mirrors a method's parameter
 * list.
 */
package games.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import engine.GameEngine;
import ipc.ParcelHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import lastTrick.SnapshotContents;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import payload.ResultPayload;

/** The games-service proxy marshals a call to a Binder; the callback stub dispatches a transaction. */
@RunWith(RobolectricTestRunner.class)
public class GamesInternalTest {

    /** The test's Binder plays the games service: it reads the request and answers it. */
    @Test
    public void proxyCallReachesBinderAndReplyComesBack() throws Exception {
        // Gets one entry per transaction that gets past the exception branch, as "code int int
        // boolean"; a transaction answered with an exception adds nothing.
        List<String> seen = new ArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The proxy must write the service's interface token first; enforceInterface
                // checks it and moves past it, so the reads below start at the call's own
                // arguments.
                data.enforceInterface("com.google.android.gms.games.internal.IGamesService");
                // Code 5006 is answered with an exception written into the reply; the proxy's
                // readException rethrows it to the caller, which is what the assertThrows at the
                // end expects from signOutService.
                if (code == 5006) {
                    reply.writeException(new SecurityException("signed out already"));
                    return true;
                }
                // Parcel reads are sequential, so this order (two ints, then a ParcelHelper
                // boolean) must match the order in which the proxy wrote the arguments;
                // getSelectOpponentsIntent(1, 3, true) records "9009 1 3 true".
                seen.add(code + " " + data.readInt() + " " + data.readInt() + " " + ParcelHelper.readBoolean(data));
                // The reply is framed as the proxy reads it: the no-exception header, then the
                // Intent behind ParcelHelper's presence flag.
                reply.writeNoException();
                ParcelHelper.writeParcelable(reply, new Intent("select"));
                return true;
            }
        };
        // The proxy gets the local Binder itself, so transact runs onTransact on this thread and
        // the assertions right after see its effects.
        GamesServiceProxy proxy = new GamesServiceProxy(service);

        assertEquals("select", proxy.getSelectOpponentsIntent(1, 3, true).getAction());
        // Exactly one transaction has happened so far, and it carried code 9009 with the three
        // arguments in call order.
        assertEquals("[9009 1 3 true]", seen.toString());
        assertThrows(SecurityException.class, proxy::signOutService);
    }

    @Test
    public void callbackTransactionReachesItsCallback() throws Exception {
        // Recorder is itself the Binder under test: the stub decodes each incoming transaction and
        // calls the matching override, which records it.
        Recorder stub = new Recorder();
        // Code 5034 selects onRoomStatusWithFlag(int, String, boolean), so the arguments are
        // written as an int, a string and a ParcelHelper boolean, and come back as [7, room,
        // true].
        assertTrue(send(stub, 5034, in -> {
            in.writeInt(7);
            in.writeString("room");
            ParcelHelper.writeBoolean(in, true);
        }));
        assertEquals("onRoomStatusWithFlag", stub.name);
        assertEquals("[7, room, true]", Arrays.toString(stub.args));

        // Each parcelable goes behind a presence flag; a null one is read back as null.
        assertTrue(send(stub, 12017, in -> {
            // Written in the parameter order of onContentsConflict: a DataHolder, a String, then
            // three SnapshotContents, the middle one null so that args[3] covers the absent case.
            ParcelHelper.writeParcelable(in, new DataHolder());
            in.writeString("conflict");
            ParcelHelper.writeParcelable(in, new SnapshotContents());
            ParcelHelper.writeParcelable(in, null);
            ParcelHelper.writeParcelable(in, new SnapshotContents());
        }));
        assertEquals("onContentsConflict", stub.name);
        assertTrue(stub.args[0] instanceof DataHolder && stub.args[2] instanceof SnapshotContents);
        assertEquals("conflict", stub.args[1]);
        assertNull(stub.args[3]);
        assertTrue(stub.args[4] instanceof SnapshotContents);

        // Cleared first, so a callback reached by the next transaction would show up as a non-null
        // name.
        stub.name = null;
        // Code 12002 is not dispatched: transact returns false, and send checks that the reply
        // stayed empty.
        assertFalse(send(stub, 12002, in -> { }));
        assertNull(stub.name);
    }

    /**
     * Frames a transaction as a remote caller would: the callbacks interface token, then whatever
     * args writes, then a two-way transact with flags 0.
     */
    private static boolean send(Binder stub, int code, Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.games.internal.IGamesCallbacks");
        args.accept(data);
        boolean handled = stub.transact(code, data, reply, 0);
        if (handled) {
            // readException consumes the status header the stub wrote and rethrows any exception
            // it reported, so a failure inside a callback fails the test here.
            reply.readException();
        } else {
            // An unhandled code must leave the reply untouched; a dataSize of 0 shows that the
            // stub wrote neither a header nor a result.
            assertEquals(0, reply.dataSize());
        }
        // Parcels taken with obtain go back to the pool once the reply has been checked.
        data.recycle();
        reply.recycle();
        return handled;
    }

    /** Keeps the name and arguments of the last callback. */
    static class Recorder extends GamesCallbacksStub {
        /**
         * Overwritten by every callback, so only the latest one is visible; the tests reset name
         * to tell whether a transaction reached any callback.
         */
        String name;
        /**
         * The varargs array that got received, so its positions match the parameters of the
         * override that called it.
         */
        Object[] args;

        void got(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

    /**
     * Every override below passes its own name and its parameters, in declaration order, to got,
     * so a test can see which method a code reached and how each argument was unmarshalled.
     */
    @Override public void onContentsOpened(DataHolder a, SnapshotContents b) { got("onContentsOpened", a, b); }
    @Override public void onInvitationsLoaded(DataHolder a) { got("onInvitationsLoaded", a); }
    @Override public void onQuestsCompleted(DataHolder a) { got("onQuestsCompleted", a); }
    @Override public void onRoomStatusChanged(int a, Bundle b) { got("onRoomStatusChanged", a, b); }
    @Override public void onPopupDismissed(String a) { got("onPopupDismissed", a); }
    @Override public void onLeftRoom(int a, String b) { got("onLeftRoom", a, b); }
    @Override public void onAchievementsUpdated(DataHolder a) { got("onAchievementsUpdated", a); }
    @Override public void onSnapshotsMetadataLoaded(DataHolder a) { got("onSnapshotsMetadataLoaded", a); }
    @Override public void onStatusResult(Status a) { got("onStatusResult", a); }
    @Override public void onProfileVisibilityStatus(int a) { got("onProfileVisibilityStatus", a); }
    @Override public void onLeaderboardScoresLoaded(DataHolder a) { got("onLeaderboardScoresLoaded", a); }
    @Override public void onSignOutStatus(int a) { got("onSignOutStatus", a); }
    @Override public void onRequestIdResult(int a, String b) { got("onRequestIdResult", a, b); }
    @Override public void onPlayerLoaded(DataHolder a) { got("onPlayerLoaded", a); }
    @Override public void onGameInstancesLoaded(DataHolder a) { got("onGameInstancesLoaded", a); }
    @Override public void onRoomConnecting(int a, Bundle b) { got("onRoomConnecting", a, b); }
    @Override public void onAchievementUnlockedCode(int a) { got("onAchievementUnlockedCode", a); }
    @Override public void onInvitationsRemoved(DataHolder a) { got("onInvitationsRemoved", a); }
    @Override public void onGameLoaded(DataHolder a) { got("onGameLoaded", a); }
    @Override public void onGamesLoadedForSearch(DataHolder a) { got("onGamesLoadedForSearch", a); }
    @Override public void onInvitationsInboxLoaded(DataHolder a) { got("onInvitationsInboxLoaded", a); }
    @Override public void onLeaderboardMetadataLoaded(DataHolder a) { got("onLeaderboardMetadataLoaded", a); }
    @Override public void onRoomJoinedWithId(int a, String b) { got("onRoomJoinedWithId", a, b); }
    @Override public void onQuestsLoaded(DataHolder a) { got("onQuestsLoaded", a); }
    @Override public void onOperationStatus(int a) { got("onOperationStatus", a); }
    /**
     * The String[] becomes one element of a two-element args array and stays whole at args[1].
     */
    @Override public void onLeaderboardsWithIdsLoaded(DataHolder a, String[] b) { got("onLeaderboardsWithIdsLoaded", a, b); }
    @Override public void onProfileLoaded(DataHolder a) { got("onProfileLoaded", a); }
    @Override public void onRoomLeftCode(int a) { got("onRoomLeftCode", a); }
    @Override public void onMatchesLoaded(DataHolder a) { got("onMatchesLoaded", a); }
    @Override public void onPlayerSearchLoaded(DataHolder a) { got("onPlayerSearchLoaded", a); }
    @Override public void onRoomsWithIdsLoaded(DataHolder a, String[] b) { got("onRoomsWithIdsLoaded", a, b); }
    @Override public void onInvitationsSentLoaded(DataHolder a) { got("onInvitationsSentLoaded", a); }
    @Override public void onProfileSettingsStatus(int a) { got("onProfileSettingsStatus", a); }
    @Override public void onRoomCreatedWithId(int a, String b) { got("onRoomCreatedWithId", a, b); }
    @Override public void onSnapshotCommitted(int a, Bundle b) { got("onSnapshotCommitted", a, b); }
    @Override public void onRealTimeStatus(int a) { got("onRealTimeStatus", a); }
    /**
     * No parameters, so args becomes an empty array.
     */
    @Override public void onSignedOut() { got("onSignedOut"); }
    /**
     * Reached by code 12017 in callbackTransactionReachesItsCallback, with c, d and e at args[2]
     * to args[4].
     */
    @Override public void onContentsConflict(DataHolder a, String b, SnapshotContents c, SnapshotContents d, SnapshotContents e) { got("onContentsConflict", a, b, c, d, e); }
    @Override public void onScoresSubmitted(DataHolder a) { got("onScoresSubmitted", a); }
    @Override public void onLeaderboardsLoaded(DataHolder a) { got("onLeaderboardsLoaded", a); }
    @Override public void onRequestsLoaded(DataHolder a) { got("onRequestsLoaded", a); }
    @Override public void onRoomPeerStatus(int a, Bundle b) { got("onRoomPeerStatus", a, b); }
    @Override public void onMultiplayerStatus(int a, int b, String c) { got("onMultiplayerStatus", a, b, c); }
    @Override public void onAchievementsLoadedForPlayer(DataHolder a) { got("onAchievementsLoadedForPlayer", a); }
    @Override public void onTurnBasedMatchesLoaded(DataHolder a) { got("onTurnBasedMatchesLoaded", a); }
    /**
     * A DataHolder[] passed alone to Object... is taken as the varargs array itself, so args is a
     * and not a one-element wrapper: args[0] is the first holder, and a null a leaves args null.
     */
    @Override public void onDataHoldersLoaded(DataHolder[] a) { got("onDataHoldersLoaded", a); }
    @Override public void onProfileBundle(int a, Bundle b) { got("onProfileBundle", a, b); }
    @Override public void onGameNameChanged(String a) { got("onGameNameChanged", a); }
    @Override public void onGamesRemoved(DataHolder a) { got("onGamesRemoved", a); }
    @Override public void onAchievementsRevealed(DataHolder a) { got("onAchievementsRevealed", a); }
    @Override public void onGameDetailsLoaded(DataHolder a) { got("onGameDetailsLoaded", a); }
    @Override public void onParticipantsLoaded(DataHolder a) { got("onParticipantsLoaded", a); }
    @Override public void onRoomCreatedStatus(int a, String b) { got("onRoomCreatedStatus", a, b); }
    @Override public void onAchievementsIncremented(DataHolder a) { got("onAchievementsIncremented", a); }
    @Override public void onGameSearchLoaded(DataHolder a) { got("onGameSearchLoaded", a); }
    @Override public void onRoomJoinedBundle(int a, Bundle b) { got("onRoomJoinedBundle", a, b); }
    @Override public void onSnapshotsWithIdsLoaded(DataHolder a, String[] b) { got("onSnapshotsWithIdsLoaded", a, b); }
    @Override public void onAccountNameChanged(String a) { got("onAccountNameChanged", a); }
    @Override public void onInvitationDeclined(DataHolder a) { got("onInvitationDeclined", a); }
    @Override public void onRoomsLoaded(DataHolder a) { got("onRoomsLoaded", a); }
    @Override public void onCategoriesLoaded(DataHolder a) { got("onCategoriesLoaded", a); }
    @Override public void onResultPayload(int a, ResultPayload b) { got("onResultPayload", a, b); }
    @Override public void onAchievementsWithIdsLoaded(DataHolder a, String[] b) { got("onAchievementsWithIdsLoaded", a, b); }
    @Override public void onInvitationAccepted(DataHolder a) { got("onInvitationAccepted", a); }
    @Override public void onSnapshotLoaded(DataHolder a) { got("onSnapshotLoaded", a); }
    @Override public void onMatchDataLoaded(DataHolder a) { got("onMatchDataLoaded", a); }
    @Override public void onPlayerSettingsLoaded(DataHolder a) { got("onPlayerSettingsLoaded", a); }
    @Override public void onPlayersWithIdsLoaded(DataHolder a, String[] b) { got("onPlayersWithIdsLoaded", a, b); }
    @Override public void onGameAndPlayerLoaded(DataHolder a, DataHolder b) { got("onGameAndPlayerLoaded", a, b); }
    @Override public void onQuestAccepted(DataHolder a) { got("onQuestAccepted", a); }
    @Override public void onPeerDisconnected(String a) { got("onPeerDisconnected", a); }
    @Override public void onQuestsWithIdsLoaded(DataHolder a, String[] b) { got("onQuestsWithIdsLoaded", a, b); }
    @Override public void onGameRequestsLoaded(DataHolder a) { got("onGameRequestsLoaded", a); }
    @Override public void onRoomJoinedData(DataHolder a) { got("onRoomJoinedData", a); }
    @Override public void onScoreDataLoaded(DataHolder a) { got("onScoreDataLoaded", a); }
    @Override public void onRoomLeftData(DataHolder a) { got("onRoomLeftData", a); }
    @Override public void onEventsLoaded(DataHolder a) { got("onEventsLoaded", a); }
    @Override public void onPlayersLoaded(DataHolder a) { got("onPlayersLoaded", a); }
    @Override public void onContentsLoaded(GameEngine a) { got("onContentsLoaded", a); }
    @Override public void onTurnBasedMatchLoaded(DataHolder a) { got("onTurnBasedMatchLoaded", a); }
    @Override public void onStatusFlag(int a, boolean b) { got("onStatusFlag", a, b); }
    /**
     * Reached by code 5034; c is the value written with ParcelHelper.writeBoolean.
     */
    @Override public void onRoomStatusWithFlag(int a, String b, boolean c) { got("onRoomStatusWithFlag", a, b, c); }
    @Override public void onSnapshotsLoaded(DataHolder a) { got("onSnapshotsLoaded", a); }
    @Override public void onLeaderboardLoaded(DataHolder a) { got("onLeaderboardLoaded", a); }
    @Override public void onAchievementsLoaded(DataHolder a) { got("onAchievementsLoaded", a); }
    @Override public void onProfileStatus(int a) { got("onProfileStatus", a); }
    @Override public void onMatchesRemoved(DataHolder a) { got("onMatchesRemoved", a); }
    @Override public void onPeerConnected(String a) { got("onPeerConnected", a); }
    @Override public void onInvitationsUpdated(DataHolder a) { got("onInvitationsUpdated", a); }
    @Override public void onPlayerLoadedData(DataHolder a) { got("onPlayerLoadedData", a); }
    @Override public void onGamesLoaded(DataHolder a) { got("onGamesLoaded", a); }
    @Override public void onPlayerCollectionLoaded(DataHolder a) { got("onPlayerCollectionLoaded", a); }
    @Override public void onQuestsUpdated(DataHolder a) { got("onQuestsUpdated", a); }
    @Override public void onRoomConnectedBundle(int a, Bundle b) { got("onRoomConnectedBundle", a, b); }
    }
}
