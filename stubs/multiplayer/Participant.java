// Stand-in for the games service's room participant. There is no games service here: the local
// player and the participants a test adds to an in-process room are these.
package multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Here this is a class with public fields, while in Play Games Participant is an interface read
 * through getters such as getParticipantId().
 */
public class Participant {
    public final String participantId;
    /** The games player behind this participant; null for a participant a test plays. */
    public final String playerId;
    private final String displayName;
    private boolean connected = true;
    /** The reliable messages that reached this participant, oldest first. */
    public final List<byte[]> received = new ArrayList<>();

    public Participant(String participantId, String playerId, String displayName) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public boolean isConnectedToRoom() {
        return connected;
    }

    public void setConnectedToRoom(boolean connected) {
        this.connected = connected;
    }

    public String getDisplayName() {
        return displayName;
    }
}
