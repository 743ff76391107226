/*
 * Robolectric tests drive the internet multiplayer screen through sign-in, hosting or joining a
 * room, teams, pictures, the deal, play and leaving. The other humans are Peer objects that share
 * the screen's Room and send and read its framed messages. The helpers chain in order: open signs
 * in, then joinAsGuest or hostGame set up the room and teams, then pictures and the deal bring
 * gameState.running, and play alternates this screen's taps with peer moves. The screen field is
 * shared with the engine rule, which reads the game state through it. Most sends are followed by
 * idle() so that the screen handles them before the next step.
 */
package com.cyvetra.mendicot.Multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cards.AiPlayer;
import cards.DeckBase;
import cards.GameManager;
import com.cyvetra.mendicot.DeviceSupport;
import games.Games;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import multiplayer.Participant;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowKeyguardManager;
import realtime.Room;
import resources.R;

/** The internet game: sign-in, rooms, teams, pictures, the deal, play and leaving, against players the test plays. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerInternetTest {

    /** A participant that the test plays: it frames its messages with its own message ids, as the screen does. */
    public static final class Peer {
        public final Room room;
        public final Participant participant;
        /**
         * Cards this peer has sent, in order. play() lets the peer send again only when the sum of
         * game.ourHands and game.theirHands equals this list's size.
         */
        final List<Integer> played = new ArrayList<>();
        /**
         * Message id counter. It is pre-incremented, so the first message carries id 1.
         */
        private int sent;

        Peer(Room room, Participant participant) {
            this.room = room;
            this.participant = participant;
        }

        public void send(byte[] payload) {
            // Frames the payload as a 4-byte big-endian id followed by the payload. For example,
            // the first 3-byte payload goes out as 7 bytes starting 00 00 00 01.
            room.send(participant.participantId, ByteBuffer.allocate(4 + payload.length).putInt(++sent).put(payload).array());
        }

        public void send(String... texts) {
            // Each text becomes its own message with its own id, in argument order, encoded in the
            // platform default charset.
            for (String text : texts) send(text.getBytes());
        }

        /** The payloads that reached this participant, each without its message id. */
        public List<byte[]> payloads() {
            List<byte[]> payloads = new ArrayList<>();
            // Drops the sender's 4-byte id from each raw message. A message shorter than 4 bytes
            // would make copyOfRange throw.
            for (byte[] message : participant.received) payloads.add(Arrays.copyOfRange(message, 4, message.length));
            return payloads;
        }

        public List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (byte[] payload : payloads()) texts.add(new String(payload));
            return texts;
        }

        /** This participant's profile picture, in one chunk. */
        void sendPicture(int colour) {
            // The picture bytes travel between two marker texts, each its own message, so one
            // picture costs three ids.
            send("SENDING IMAGE");
            send(DeviceSupport.png(colour));
            send("FINISHED SENDING IMAGE");
        }
    }

    /**
     * Indexed by seat. play() lets a peer act only while the arrow of its seat is visible.
     */
    private static final int[] ARROWS = {R.id.arrow0, R.id.arrow1, R.id.arrow2, R.id.arrow3};
    private MultiplayerInternetMainScreen screen;
    /**
     * The lambda reads screen on each call, so the rule sees whichever screen a test assigns
     * later, and null before one is opened.
     */
    @Rule public final DeviceSupport.Engine engine = new DeviceSupport.Engine(() -> screen == null ? null : screen.gameState);

    /** Runs the main looper for one display frame: a frame clears the layout pass that holds posted work back. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Opens the screen through its action, as the game mode screen does, and lets sign-in finish. */
    public static MultiplayerInternetMainScreen open(DeviceSupport.Engine engine) {
        // The screen is reached by its action string, and the assertion proves the action resolved
        // to this class.
        MultiplayerInternetMainScreen screen = engine.start(new Intent("com.ttp.mendicot.MULTIPLAYERINTERNETMAINSCREEN"));
        assertEquals(MultiplayerInternetMainScreen.class, screen.getClass());
        // Sign-in completes in posted work, so the looper must run before isSignedIn is checked.
        idle();
        assertTrue(screen.isSignedIn());
        return screen;
    }

    static String self(MultiplayerInternetMainScreen screen) {
        // Turns the signed-in player's id into this room's participant id, so currentRoom must
        // already be set.
        return screen.currentRoom.getParticipantId(Games.players.getCurrentPlayerId(screen.getGoogleClient()));
    }

    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // Each item is followed by ';', so one item "You" gives "You;" and an empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.append(list.getAdapter().getItem(i)).append(';');
        return names.toString();
    }

    /**
     * This screen accepts Meera's invitation from the inbox; Meera hosts, puts both in team A,
     * exchanges pictures and deals the cards 0..51 in order. Returns Meera, the partner at seat 2.
     */
    public static Peer joinAsGuestAndDeal(MultiplayerInternetMainScreen screen, DeviceSupport.Engine engine) {
        Peer meera = joinAsGuest(screen);
        // Meera sends the seats as meera, Bot1, self, Bot2. The assertion below shows the screen
        // rotates them to start at itself, giving self, Bot2, meera, Bot1, which puts Meera at
        // seat 2.
        meera.send("SENDING TEAMS", "meera", "Bot1", self(screen), "Bot2", "FINISHED SENDING TEAMS");
        idle();
        // This screen's team choice reached Meera before its own picture did, and the picture
        // follows the team list.
        assertEquals(Arrays.asList("TEAM-A", "SENDING IMAGE"), meera.texts().subList(0, 2));
        assertEquals(Arrays.asList(self(screen), "Bot2", "meera", "Bot1"), screen.participantOrder);
        meera.sendPicture(Color.BLUE);
        idle();
        deal(meera);
        engine.run(() -> screen.gameState.running, "the deal");
        return meera;
    }

    /** The cards 0..51 in order, from the host. */
    static void deal(Peer host) {
        // 52 cards of 4 bytes each make 208 bytes.
        ByteBuffer cards = ByteBuffer.allocate(208);
        // Card n sits at position n, so the slice a seat receives can be read straight off its
        // hand: seat 0 gets 26 to 38.
        for (int card = 0; card < 52; card++) cards.putInt(card);
        host.send("SENDING CARDS");
        host.send(cards.array());
        host.send("FINISHED SENDING CARDS");
        idle();
    }

    /** This screen accepts Meera's invitation from the inbox; Meera hosts and both take team A. */
    static Peer joinAsGuest(MultiplayerInternetMainScreen screen) {
        screen.findViewById(R.id.quick_match_button).performClick();
        // Quick match opens the invitation inbox for a result with request code 2.
        ShadowActivity.IntentForResult inbox = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, inbox.requestCode);
        String invitation = Games.invitations.invite("meera", "Meera");
        // The inbox result carries the invitation id under "invitation", and accepting it joins
        // Meera's room.
        shadowOf(screen).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation));
        idle();
        // Joining opens the waiting room with request code 1, and the room is active because both
        // players are in.
        ShadowActivity.IntentForResult waitingRoom = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, waitingRoom.requestCode);
        assertEquals(Room.STATUS_ACTIVE, screen.currentRoom.getStatus());
        Peer meera = new Peer(screen.currentRoom, screen.currentRoom.getParticipant("meera"));
        // HOST arrives before the waiting room closes, so on return this screen shows the
        // host-deciding text instead of Next.
        meera.send("HOST");
        shadowOf(screen).receiveResult(waitingRoom.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.host_deciding_text).getVisibility());

        // Meera's choice is sent before this screen's click, so both sit in team A.
        meera.send("TEAM-A");
        screen.findViewById(R.id.team_a_button).performClick();
        return meera;
    }

    /**
     * This screen hosts the auto-matched players, who announce later rooms. They take teams B, A
     * in turn, this screen team A; Next fills the empty seat, every picture crosses and the host
     * deals.
     */
    private List<Peer> hostGame(String... names) {
        screen = open(engine);
        screen.findViewById(R.id.create_room_button).performClick();
        idle();
        ShadowActivity.IntentForResult waitingRoom = shadowOf(screen).getNextStartedActivityForResult();
        Room room = screen.currentRoom;
        List<Peer> peers = new ArrayList<>();
        for (String name : names) {
            // The lower-cased name is the participant id: "Ravi" joins as "ravi", which
            // participantOrder.indexOf("ravi") later finds.
            Peer peer = new Peer(room, room.join(name.toLowerCase(), name));
            idle();
            // Each peer claims a creation time one later than this room's. In
            // autoMatchedGameFromSignInToTheResult this keeps this screen as host.
            peer.send("TIMESTAMP:" + (room.getCreationTimestamp() + 1));
            peers.add(peer);
        }
        // Closing the waiting room with RESULT_OK moves on to team selection.
        shadowOf(screen).receiveResult(waitingRoom.intent, Activity.RESULT_OK, null);
        idle();
        pickTeamsAndPictures(peers, Color.BLUE);
        return peers;
    }

    /** The host's team screen: the peers take teams B, A in turn, this screen team A, Next, and every picture crosses. */
    private void pickTeamsAndPictures(List<Peer> peers, int colour) {
        // Peers alternate B, A, B and so on. With "Ravi", "Meera" and this screen in A, team A is
        // this screen and Meera, and team B is Ravi.
        for (int i = 0; i < peers.size(); i++) peers.get(i).send(i % 2 == 0 ? "TEAM-B" : "TEAM-A");
        idle();
        screen.findViewById(R.id.team_a_button).performClick();
        screen.findViewById(R.id.next_button).performClick();
        // Pictures cross only after Next has fixed the seats, and the deal is awaited after the
        // last one.
        for (Peer peer : peers) peer.sendPicture(colour);
        idle();
        engine.run(() -> screen.gameState.running, "the deal");
    }

    /**
     * Plays until done: this screen taps on its turn, and each peer, on its turn, sends the first
     * card of the hand that this screen keeps for its seat that the rules allow and that it has not
     * played.
     */
    private void play(List<Peer> peers, BooleanSupplier done) {
        // Returning true stops the run. Each pass taps for this screen if it is its turn and lets
        // each peer send at most one card.
        engine.run(() -> {
            if (done.getAsBoolean()) return true;
            engine.tapOnTurn(screen, screen.players[0]);
            GameManager game = screen.gameState;
            for (Peer peer : peers) {
                int seat = screen.participantOrder.indexOf(peer.participant.participantId);
                AiPlayer player = screen.players[seat];
                // A peer plays only when three things hold: it is its seat's turn, that seat's
                // arrow shows, and the trick count matches its own played count.
                if (game.currentPlayer != seat || screen.findViewById(ARROWS[seat]).getVisibility() != View.VISIBLE
                        || game.ourHands + game.theirHands != peer.played.size()) continue;
                // The screen's copy of the peer's hand may still hold cards already sent, so those
                // are skipped.
                for (int card : player.hand) {
                    if (!peer.played.contains(card) && game.canPlayCard(player, card)) {
                        // The move number is the peer's 1-based count, so a fourth card 7 goes out
                        // as "PLAYED:4->7".
                        peer.send("PLAYED:" + (peer.played.size() + 1) + "->" + card);
                        peer.played.add(card);
                        break;
                    }
                }
            }
            return false;
        }, "the game to go on");
    }

    private boolean atResult() {
        // The result screen counts as reached only once its quit button exists and is wired.
        return screen.findViewById(R.id.quitButton) != null && screen.findViewById(R.id.quitButton).hasOnClickListeners();
    }

    /**
     * Auto-match: Ravi joins and announces a later room, so this screen hosts. Ravi takes team B,
     * Next fills the empty seats with computer players, the pictures cross and the host deals and
     * leads. Ravi leaves before his turn and the computer plays his seat to the end of the game;
     * Quit on the result goes back to a new room menu.
     */
    @Test
    public void autoMatchedGameFromSignInToTheResult() throws Exception {
        screen = open(engine);
        assertNotNull(screen.findViewById(R.id.create_room_button));
        screen.findViewById(R.id.create_room_button).performClick();
        idle();
        ShadowActivity.IntentForResult waitingRoom = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, waitingRoom.requestCode);
        Room room = screen.currentRoom;
        Peer ravi = new Peer(room, room.join("ravi", "Ravi"));
        idle();
        // On joining, Ravi's only message is the host's own creation time. His later time makes
        // this screen keep the host role, so Next shows.
        assertEquals(Arrays.asList("TIMESTAMP:" + room.getCreationTimestamp()), ravi.texts());
        ravi.send("TIMESTAMP:" + (room.getCreationTimestamp() + 1));
        shadowOf(screen).receiveResult(waitingRoom.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_button).getVisibility());

        ravi.send("TEAM-B");
        idle();
        screen.findViewById(R.id.team_a_button).performClick();
        assertEquals("You;", names(screen.findViewById(R.id.team_a_list)));
        assertEquals("Ravi;", names(screen.findViewById(R.id.team_b_list)));
        screen.findViewById(R.id.next_button).performClick();
        // Index 0 is the TIMESTAMP. The host's team list puts itself first, then ravi, then the
        // two computer seats.
        assertEquals(Arrays.asList("TEAM-A", "SENDING TEAMS", self(screen), "ravi", "Bot1", "Bot2", "FINISHED SENDING TEAMS", "SENDING IMAGE"),
                ravi.texts().subList(1, 9));
        ravi.sendPicture(Color.BLUE);
        idle();

        List<String> texts = ravi.texts();
        int deal = texts.indexOf("SENDING CARDS");
        assertEquals("FINISHED SENDING CARDS", texts.get(deal + 2));
        // The block after "SENDING CARDS" holds four rows of 13 ints in seat order. Both sides are
        // sorted because the hand order may differ from the dealt order.
        ByteBuffer dealt = ByteBuffer.wrap(ravi.payloads().get(deal + 1));
        AiPlayer[] players = screen.players;
        for (int seat = 0; seat < 4; seat++) {
            int[] row = new int[13];
            for (int i = 0; i < 13; i++) row[i] = dealt.getInt();
            int[] hand = players[seat].hand.clone();
            Arrays.sort(row);
            Arrays.sort(hand);
            assertEquals(Arrays.toString(row), Arrays.toString(hand));
        }
        assertEquals(13, ((LinearLayout) screen.findViewById(R.id.card_drawer)).getChildCount());
        assertEquals("You", ((TextView) screen.findViewById(R.id.player0_name)).getText().toString());
        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.player1_name)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.player1_image)).getDrawable());
        // Seats 2 and 3, the computer seats, are flagged remote, while Ravi's seat 1 is not as
        // long as he is in.
        assertTrue(players[2].remote && players[3].remote && !players[1].remote);

        engine.run(() -> engine.tapOnTurn(screen, screen.players[0]) >= 0, "this player's turn");
        // The host leads, so its move number is 1, and row 1, seat 0 of DeckBase.playedCards holds
        // the card it played.
        assertEquals("PLAYED:1->" + DeckBase.playedCards[1][0], ravi.texts().get(ravi.texts().size() - 1));
        room.leave("ravi");
        // Once Ravi leaves, his seat turns remote and takes the name DROID.
        engine.run(() -> players[1].remote, "the computer seat");
        assertEquals("DROID", ((TextView) screen.findViewById(R.id.player1_name)).getText().toString());

        engine.run(() -> {
            engine.tapOnTurn(screen, players[0]);
            // A games total of exactly 1 shows the finished game was counted once by the time the
            // result shows.
            return screen.findViewById(R.id.quitButton) != null
                    && screen.getSharedPreferences("Mendicot", Context.MODE_PRIVATE).getInt("totalgamesTP", 0) == 1;
        }, "the result");
        screen.findViewById(R.id.quitButton).performClick();
        engine.run(screen::isFinishing, "Quit");
        // Quit restarts this same screen by its action, which brings a fresh room menu.
        assertEquals("com.ttp.mendicot.MULTIPLAYERINTERNETMAINSCREEN", shadowOf(screen).getNextStartedActivity().getAction());
    }

    /**
     * Invite: the opponents screen gives the chosen players and the room waits for exactly those;
     * once both have joined, this screen announces itself as their host and may start the game.
     */
    @Test
    public void invitedPlayersJoinTheRoomOfTheirHost() {
        screen = open(engine);
        screen.findViewById(R.id.join_room_button).performClick();
        ShadowActivity.IntentForResult opponents = shadowOf(screen).getNextStartedActivityForResult();
        // The opponents picker uses request code 3, and its result lists the chosen player ids.
        assertEquals(3, opponents.requestCode);
        shadowOf(screen).receiveResult(opponents.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList("ravi", "meera"))));
        idle();
        ShadowActivity.IntentForResult waitingRoom = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, waitingRoom.requestCode);
        Room room = screen.currentRoom;
        Peer ravi = new Peer(room, room.join("ravi", "Ravi"));
        // The room stays connecting until the last invited player has joined.
        assertEquals(Room.STATUS_CONNECTING, room.getStatus());
        Peer meera = new Peer(room, room.join("meera", "Meera"));
        assertEquals(Room.STATUS_ACTIVE, room.getStatus());
        shadowOf(screen).receiveResult(waitingRoom.intent, Activity.RESULT_OK, null);
        idle();
        // HOST is the only message each invitee receives before teams.
        assertEquals(Arrays.asList("HOST"), ravi.texts());
        assertEquals(Arrays.asList("HOST"), meera.texts());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_button).getVisibility());
    }

    /**
     * Accepting an invitation from the inbox joins the inviter's room; the host's deal reaches this
     * screen and so does the card the host leads. Quit room goes back to the room menu.
     */
    @Test
    public void anInvitationFromTheInboxJoinsTheHostsGame() throws Exception {
        screen = open(engine);
        Peer meera = joinAsGuestAndDeal(screen, engine);
        int[] hand = screen.players[0].hand;
        // Seat 0 holds cards 26 to 38 from the 0..51 deal, in descending order.
        assertEquals("[38, 37, 36, 35, 34, 33, 32, 31, 30, 29, 28, 27, 26]", Arrays.toString(hand));
        assertEquals(13, ((LinearLayout) screen.findViewById(R.id.card_drawer)).getChildCount());
        assertEquals("Meera", ((TextView) screen.findViewById(R.id.player2_name)).getText().toString());
        assertEquals(2, screen.gameState.currentPlayer);
        // Seat 2 leads, so Meera's first move is numbered 1, and seat 3 plays next.
        meera.send("PLAYED:1->13");
        engine.run(() -> screen.gameState.currentPlayer == 3, "the next turn");
        assertEquals(13, DeckBase.playedCards[1][2]);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playedCard2).getVisibility());

        screen.onBackPressed();
        // Back opens a dialog: item 1 is chosen and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(screen.currentRoom);
        assertNotNull(screen.findViewById(R.id.create_room_button));
    }

    /**
     * Ravi leaves after playing four cards: the computer plays his seat from the cards he still
     * holds, and the game reaches its result with no card played twice.
     */
    @Test
    public void aSeatHandedToTheComputerPlaysOnlyTheCardsLeft() {
        List<Peer> peers = hostGame("Ravi");
        play(peers, () -> peers.get(0).played.size() == 4);
        screen.currentRoom.leave("ravi");
        AiPlayer seat = screen.players[screen.participantOrder.indexOf("ravi")];
        engine.run(() -> seat.remote, "the computer seat");
        // 13 dealt minus 4 played leaves 9.
        assertEquals(9, seat.hand.length);
        // No peers are left: the computer plays Ravi's seat and only this screen taps.
        play(new ArrayList<>(), this::atResult);
        List<Integer> played = new ArrayList<>();
        // -1 marks an empty slot, so only cards actually played are counted, and duplicates would
        // shrink the distinct count.
        for (int[] trick : DeckBase.playedCards) for (int card : trick) if (card != -1) played.add(card);
        assertEquals(played.size(), played.stream().distinct().count());
    }

    /**
     * Play again with three humans, the host's saved picture gone so that it sends the default
     * one: the new pictures replace the old ones, and the next game starts once, when the last of
     * them has come.
     */
    @Test
    public void playAgainTakesTheNewPicturesAndDealsOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Mendicot", Context.MODE_PRIVATE).edit()
                .putString("pic", "/sdcard/gone.png").commit();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the device's decoder: no file, no bitmap
        List<Peer> peers = hostGame("Ravi", "Meera");
        play(peers, this::atResult);
        screen.findViewById(R.id.playAgainButton).performClick();
        idle();
        // Play again is announced to the peers before the new team round.
        assertTrue(peers.get(0).texts().contains("PLAY AGAIN"));
        pickTeamsAndPictures(peers, Color.RED);
        // Ravi's stored picture is now the red one, which replaced the blue one of the first game.
        assertArrayEquals(DeviceSupport.png(Color.RED), (byte[]) screen.playerImages.get("ravi"));
        // One "SENDING CARDS" per game: the second game was dealt exactly once.
        assertEquals(2, peers.get(0).texts().stream().filter("SENDING CARDS"::equals).count());
    }

    /**
     * The network drops this guest from the room during the game: the keyguard and the screen's
     * timeout are back, and the room menu shows.
     */
    @Test
    public void aRoomThatDropsThisPlayerGivesTheScreenBack() {
        screen = open(engine);
        joinAsGuestAndDeal(screen, engine);
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(screen.keyguardLock);
        // During a game the keyguard is disabled and the window keeps the screen on.
        assertFalse(lock.isEnabled());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The room callback is called directly, as when the network drops this player.
        screen.onDisconnectedFromRoom(screen.currentRoom);
        idle();
        assertTrue(lock.isEnabled());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotNull(screen.findViewById(R.id.create_room_button));
    }

    /**
     * Three humans, this screen a guest: the host's cards come before Ravi's picture. They are
     * kept, and dealt when the last picture starts the game.
     */
    @Test
    public void cardsBeforeTheLastPictureAreDealtWhenTheGameStarts() {
        screen = open(engine);
        Peer meera = joinAsGuest(screen);
        // Ravi joins Meera's room as a third human.
        Peer ravi = new Peer(screen.currentRoom, screen.currentRoom.join("ravi", "Ravi"));
        // Seats meera, ravi, self, Bot1 rotate to self, Bot1, meera, ravi, so Ravi's picture is
        // still owed.
        meera.send("SENDING TEAMS", "meera", "ravi", self(screen), "Bot1", "FINISHED SENDING TEAMS");
        meera.sendPicture(Color.BLUE);
        deal(meera);
        // The cards have come, but the game waits for Ravi's picture.
        assertFalse(screen.gameState.running);
        ravi.sendPicture(Color.RED);
        engine.run(() -> screen.gameState.running, "the deal");
        // Seat 0 still gets cards 26 to 38, so the held deal was used unchanged.
        assertEquals("[38, 37, 36, 35, 34, 33, 32, 31, 30, 29, 28, 27, 26]", Arrays.toString(screen.players[0].hand));
        assertEquals(13, ((LinearLayout) screen.findViewById(R.id.card_drawer)).getChildCount());
    }
}
