// Stand-in for the games service's realtime message callbacks. There is no games service here:
// games.Games delivers the in-process rooms' messages on the main looper.
package realtime;

public interface RealTimeClient {
    /**
     * Play Games splits these into RealTimeMessageReceivedListener and
     * ReliableMessageSentCallback.
     */
    interface MessageListener {
        void onRealTimeMessageReceived(RealTimeMessage message);

        /** How a reliable message sent with the given token ended; statusCode 0 is delivered. */
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId);
    }
}
