// Stand-in for the games service's room listener: how creating, joining and leaving a room ended.
// There is no games service here; games.Games reports these on the main looper.
package realtime;

/**
 * Play Games calls this RoomUpdateListener, and its last method is onRoomConnected.
 */
public interface RoomListener {
    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    /** Every participant the room waits for has joined: the room is active. */
    void onRoomFullyConnected(int statusCode, Room room);
}
