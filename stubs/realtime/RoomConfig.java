// Stand-in for the games service's room configuration: the local player's listeners and whom the
// room is for (auto-matched players, invited players, or the room of an accepted invitation).
// There is no games service here; games.Games makes in-process rooms from it.
package realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * These are public fields here, while Play Games' RoomConfig exposes them through getters and also
 * carries a variant.
 */
public final class RoomConfig {
    public final RoomListener roomListener;
    public final RealTimeClient.MessageListener messageListener;
    public final RoomStatusListener statusListener;
    public final Bundle autoMatchCriteria;
    public final ArrayList<String> invitees;
    public final String invitationId;

    private RoomConfig(Builder builder) {
        roomListener = builder.roomListener;
        messageListener = builder.messageListener;
        statusListener = builder.statusListener;
        autoMatchCriteria = builder.autoMatchCriteria;
        invitees = builder.invitees;
        invitationId = builder.invitationId;
    }

    /**
     * Play Games takes a RoomUpdateListener here.
     */
    public static Builder builder(RoomListener listener) {
        return new Builder(listener);
    }

    /** A room that waits for at least min and at most max auto-matched players. */
    public static Bundle createAutoMatchCriteria(int min, int max, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", min);
        criteria.putInt("max_automatch_players", max);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {
        private final RoomListener roomListener;
        private RealTimeClient.MessageListener messageListener;
        private RoomStatusListener statusListener;
        private Bundle autoMatchCriteria;
        private final ArrayList<String> invitees = new ArrayList<>();
        private String invitationId;

        private Builder(RoomListener roomListener) {
            this.roomListener = roomListener;
        }

        /**
         * In Play Games this is called setMessageReceivedListener.
         */
        public Builder setMessageListener(RealTimeClient.MessageListener listener) {
            messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusListener listener) {
            statusListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String id) {
            invitationId = id;
            return this;
        }

        /**
         * Play Games also has a varargs form of this method.
         */
        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitees.addAll(playerIds);
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
