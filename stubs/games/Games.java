// Stand-in for the games service's client: realtime rooms, the signed-in player and invitations.
// There is no games service here. Rooms live in this process (see realtime.Room): one holds the
// local player and the participants a test adds, and reliable messages reach the participants
// still in it. The waiting-room, opponents and inbox screens are Intents that nothing here
// answers; whoever plays the device delivers their results.
package games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

import multiplayer.Participant;
import realtime.RealTimeClient;
import realtime.Room;
import realtime.RoomConfig;
import realtime.RoomListener;

public final class Games {
    public static final RealTimeMultiplayer realTimeMultiplayer = new RealTimeMultiplayer();
    public static final Players players = new Players();
    public static final Invitations invitations = new Invitations();

    /** The one player that signing in signs in, and their name in rooms. */
    static final String LOCAL_PLAYER_ID = "local-player", LOCAL_PLAYER_NAME = "You";

    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private Games() {
    }

    public static final class Players {
        /** The signed-in player's id, or null before sign-in. */
        public String getCurrentPlayerId(GoogleApiClient client) {
            // This is always the fixed LOCAL_PLAYER_ID once connected, while Play Games returns
            // the signed-in account's own player id.
            return client.isConnected() ? LOCAL_PLAYER_ID : null;
        }
    }

    public static final class Invitations {
        private final Map<String, Room> pending = new HashMap<>();
        private int lastInvitation;

        public Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent("games.INVITATION_INBOX");
        }

        /**
         * A player that a test plays creates a room for itself and the local player, and invites
         * the local player. Returns the invitation's id, which the inbox gives back as its
         * "invitation" extra and which may open the app as the same extra.
         */
        public String invite(String inviterParticipantId, String inviterName) {
            // Play Games has no such method, because its invitations come from other players'
            // devices through the service.
            String id = "invitation-" + ++lastInvitation;
            pending.put(id, new Room(new Participant(inviterParticipantId, null, inviterName), 0));
            return id;
        }
    }

    public static final class RealTimeMultiplayer {
        private final Map<String, Room> rooms = new HashMap<>();
        private int lastToken;

        private static Participant localParticipant(GoogleApiClient client) {
            String playerId = players.getCurrentPlayerId(client);
            return new Participant("p-" + playerId, playerId, LOCAL_PLAYER_NAME);
        }

        /** A room for the local player that waits for the invited and the auto-matched players. */
        public void createRoom(GoogleApiClient client, final RoomConfig config) {
            Bundle criteria = config.autoMatchCriteria;
            // Only the invitees and the minimum count are used here, while Play Games also matches
            // on max_automatch_players and the exclusive bit mask.
            int awaited = config.invitees.size() + (criteria == null ? 0 : criteria.getInt("min_automatch_players"));
            Participant me = localParticipant(client);
            final Room room = new Room(me, awaited);
            rooms.put(room.getRoomId(), room);
            // This always reports status 0, while Play Games can report a failure status from the
            // service here.
            mainThread.post(() -> config.roomListener.onRoomCreated(0, room));
            room.enter(me, config);
        }

        /** Joins the room of a pending invitation; an unknown invitation reports status 1. */
        public void joinRoom(GoogleApiClient client, final RoomConfig config) {
            final Room room = invitations.pending.remove(config.invitationId);
            mainThread.post(() -> config.roomListener.onJoinedRoom(room == null ? 1 : 0, room));
            if (room == null) return;
            rooms.put(room.getRoomId(), room);
            room.enter(localParticipant(client), config);
        }

        public void leaveRoom(GoogleApiClient client, final RoomListener listener, final String roomId) {
            Room room = rooms.remove(roomId);
            if (room == null) return;
            room.exit(room.getParticipantId(players.getCurrentPlayerId(client)));
            mainThread.post(() -> listener.onLeftRoom(0, roomId));
        }

        /**
         * Sends to one participant; returns the token that onRealTimeMessageSent reports with status
         * 0 once delivered, or 7001 for a participant not in the room. Returns -1, sending nothing,
         * before sign-in or in a room the local player is not in.
         */
        public int sendReliableMessage(GoogleApiClient client, final RealTimeClient.MessageListener callback,
                                       byte[] data, String roomId, final String participantId) {
            Room room = rooms.get(roomId);
            if (!client.isConnected() || room == null) return -1;
            final int token = ++lastToken;
            final int status = room.deliver(participantId, data) ? 0 : 7001;
            mainThread.post(() -> callback.onRealTimeMessageSent(status, token, participantId));
            return token;
        }

        public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
            return new Intent("games.SELECT_OPPONENTS")
                    .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
        }

        public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
            return new Intent("games.WAITING_ROOM").putExtra("room_id", room.getRoomId())
                    .putExtra("min_participants_to_start", minParticipantsToStart);
        }
    }
}
