// Stand-in for the games service's realtime room. There is no games service here: a room lives in
// this process and holds the local player and the participants a test adds, who join, send and
// leave through join(), send() and leave(). The local player's listeners hear of it on the main
// looper, as they would hear from the service.
package realtime;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import multiplayer.Participant;

/**
 * Play Games' Room is an interface that also gives a variant, a description and an auto-match wait
 * estimate, and enter, join, leave, exit, deliver and send exist only here.
 */
public class Room {
    /** getStatus() while the room waits for participants, and once all have joined. */
    public static final int STATUS_CONNECTING = 2, STATUS_ACTIVE = 3;

    private static int lastRoomNumber;
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private final String roomId = "room-" + ++lastRoomNumber;
    private final String creatorId;
    private final long creationTimestamp = System.currentTimeMillis();
    private final Map<String, Participant> participants = new LinkedHashMap<>();
    /**
     * Only CONNECTING and ACTIVE ever occur here, while Play Games also reports inviting and
     * auto-matching states.
     */
    private int status = STATUS_CONNECTING;
    /** How many participants besides the local player the room waits for before it is active. */
    private final int awaited;
    /** The local player's listeners, once the local player has created or joined the room. */
    private RoomConfig local;

    public Room(Participant creator, int awaited) {
        creatorId = creator.participantId;
        participants.put(creatorId, creator);
        this.awaited = awaited;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<String> getParticipantIds() {
        return new ArrayList<>(participants.keySet());
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants.values());
    }

    /** The participant, connected or gone, or null for an id that never joined. */
    public Participant getParticipant(String participantId) {
        return participants.get(participantId);
    }

    /** The participant id of the given player in this room, or null. */
    public String getParticipantId(String playerId) {
        for (Participant participant : participants.values()) {
            if (playerId != null && playerId.equals(participant.playerId)) return participant.participantId;
        }
        return null;
    }

    /** The local player enters the room with these listeners. */
    public void enter(Participant localPlayer, RoomConfig config) {
        participants.put(localPlayer.participantId, localPlayer);
        local = config;
        checkFullyConnected();
    }

    /** A participant that a test plays joins the room and connects. */
    public Participant join(String participantId, String displayName) {
        Participant participant = new Participant(participantId, null, displayName);
        participants.put(participantId, participant);
        final List<String> ids = Collections.singletonList(participantId);
        report(() -> {
            // Joining and connecting are reported together here, while in Play Games a peer's
            // connection follows its join once the peer-to-peer link is up.
            local.statusListener.onPeerJoined(this, ids);
            local.statusListener.onPeersConnected(this, ids);
        });
        checkFullyConnected();
        return participant;
    }

    /** A participant leaves the room; it stays listed, no longer connected. */
    public void leave(String participantId) {
        participants.get(participantId).setConnectedToRoom(false);
        final List<String> ids = Collections.singletonList(participantId);
        final RoomConfig listeners = local;
        report(() -> {
            listeners.statusListener.onPeerLeft(this, ids);
            listeners.statusListener.onPeersDisconnected(this, ids);
        });
    }

    /** The local player leaves the room; its listeners hear no more of it. */
    public void exit(String localParticipantId) {
        participants.get(localParticipantId).setConnectedToRoom(false);
        local = null;
    }

    /** A reliable message from the local player; it reaches a participant still in the room. */
    public boolean deliver(String recipientId, byte[] data) {
        Participant recipient = participants.get(recipientId);
        if (recipient == null || !recipient.isConnectedToRoom()) return false;
        recipient.received.add(data.clone());
        return true;
    }

    /** A participant sends a reliable message to the local player. */
    public void send(String senderId, byte[] data) {
        final RealTimeMessage message = new RealTimeMessage(senderId, data.clone());
        report(() -> local.messageListener.onRealTimeMessageReceived(message));
    }

    /** Reaches the local player's listeners on the main looper, while they are in the room. */
    private void report(final Runnable callback) {
        if (local != null) mainThread.post(callback);
    }

    private void checkFullyConnected() {
        int connected = 0;
        for (Participant participant : participants.values()) {
            if (participant.isConnectedToRoom()) connected++;
        }
        // The local player is one of them.
        if (local != null && status != STATUS_ACTIVE && connected - 1 >= awaited) {
            status = STATUS_ACTIVE;
            report(() -> local.roomListener.onRoomFullyConnected(0, this));
        }
    }
}
