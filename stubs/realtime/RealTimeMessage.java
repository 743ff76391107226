// Stand-in for the games service's realtime message: who sent it and its bytes. There is no games
// service here; the in-process rooms carry these.
package realtime;

/**
 * Play Games calls the sender getter getSenderParticipantId and adds isReliable().
 */
public class RealTimeMessage {
    private final String senderId;
    private final byte[] data;

    public RealTimeMessage(String senderId, byte[] data) {
        this.senderId = senderId;
        this.data = data;
    }

    public String getSenderId() {
        return senderId;
    }

    public byte[] getMessageData() {
        return data;
    }
}
