// Stand-in for the games service's room status listener. There is no games service here: the
// in-process rooms report peers joining and leaving on the main looper; the other changes a real
// service reports do not happen in them.
package realtime;

import java.util.List;

/**
 * Play Games calls this RoomStatusUpdateListener and adds onRoomAutoMatching, onConnectedToRoom
 * and the P2P callbacks.
 */
public interface RoomStatusListener {
    void onRoomConnecting(Room room);

    void onRoomConnected(Room room);

    void onRoomUpdated(Room room);

    void onDisconnectedFromRoom(Room room);

    void onPeersConnected(Room room, List<String> participantIds);

    void onPeersDisconnected(Room room, List<String> participantIds);

    void onPeersInvited(Room room, List<String> participantIds);

    void onPeersInvitedToRoom(Room room, List<String> participantIds);

    void onPeerJoined(Room room, List<String> participantIds);

    void onPeerLeft(Room room, List<String> participantIds);

    void onPeerDeclined(String participantId);

    void onPeerInvitationRemoved(String invitationId);
}
