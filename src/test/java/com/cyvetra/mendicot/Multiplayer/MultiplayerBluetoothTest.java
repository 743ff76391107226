/*
 * Drives the Bluetooth multiplayer screen under Robolectric, as host and as client, while the test
 * plays the other phones by writing framed messages into the shadow sockets the screen opens and
 * reading back what the screen wrote. The helpers build on one another: launch sets up the adapter
 * and starts the screen, lobby hosts and accepts peers one service UUID at a time, deal picks
 * teams, passes pictures round and checks the deal, join acts out a host for a client screen, and
 * play polls the game. The peers and myCards lists are shared by these helpers within one test and
 * filled in order. Every wait goes through the engine rule with a condition, since the screen
 * works on its own threads.
 */
package com.cyvetra.mendicot.Multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyvetra.mendicot.DeviceSupport.device;
import static com.cyvetra.mendicot.DeviceSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import cards.AiPlayer;
import cards.DeckBase;
import cards.GameManager;
import com.cyvetra.mendicot.DeviceSupport;
import com.cyvetra.mendicot.DeviceSupport.RadioSocket;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import resources.R;
import voicechat.MessageUtils;

/** The Bluetooth game in one screen; the other devices are played by the test over their sockets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RadioSocket.class, DeviceSupport.RadioServer.class})
public class MultiplayerBluetoothTest {
    // The local adapter address; the screen heads its own frames with it, so got(ME, ...) finds
    // what this device sent.
    private static final String ME = "00:11:22:33:44:55";
    // Peer addresses in joining order; as a client, MACS[0] is the host and MACS[1] the third
    // phone.
    private static final String[] MACS = {"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"};
    // Since 7 and 52 share no factor, k maps to (7k+3) mod 52 as a permutation of 0 to 51: k=0
    // gives 3, k=1 gives 10, k=7 gives 0. join sends this order as the host's deal.
    private static final int[] DEAL = IntStream.range(0, 52).map(k -> (7 * k + 3) % 52).toArray();
    // Indexed by seat; play checks the arrow of a seat to see whose turn the screen shows.
    private static final int[] ARROWS = {R.id.arrow0, R.id.arrow1, R.id.arrow2, R.id.arrow3};

    // Set by launch; the engine rule reads it through its supplier, which gives null before any
    // screen exists.
    private MultiplayerBluetooth screen;
    @Rule public final DeviceSupport.Engine engine = new DeviceSupport.Engine(() -> screen == null ? null : screen.game);
    // Filled by lobby in joining order, or by join with the host first; deal and the tests index
    // it by that order.
    private final List<Peer> peers = new ArrayList<>();
    // Cards this device tapped in play, in order; the tests compare the first one with the round-1
    // PLAYED frames the peers receive.
    private final List<Integer> myCards = new ArrayList<>();

    /** Another device, at the far end of the screen's socket: send frames a message as the screen does. */
    private static class Peer {
        final String mac;
        final RadioSocket radio;
        /**
         * Holds all bytes that earlier reads returned, as one growing string.
         */
        final StringBuilder received = new StringBuilder();
        /**
         * Cards play has sent as this peer, one per round; play sends no more once this holds a
         * card for the current round.
         */
        final List<Integer> played = new ArrayList<>();

        Peer(String mac, BluetoothSocket socket) {
            this.mac = mac;
            this.radio = Shadow.extract(socket);
        }

        void send(String content) {
            // Frame layout: sender address, " ~~~ ", content, " %%% ". ISO-8859-1 turns each char
            // into one byte, so a chunk turned into a Latin-1 string arrives as its own bytes.
            radio.send((mac + " ~~~ " + content + " %%% ").getBytes(StandardCharsets.ISO_8859_1));
        }

        /** A picture goes as the screen sends its own: in chunks between two markers. */
        void sendImage() {
            Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF2E7D32);
            send("SENDING IMAGE");
            // Each chunk goes as Latin-1 text in its own frame, between SENDING IMAGE and FINISHED
            // SENDING IMAGE.
            for (Object chunk : MessageUtils.bitmapToLargeChunks(picture)) {
                send(MessageUtils.bytesToLatin1String((byte[]) chunk));
            }
            send("FINISHED SENDING IMAGE");
        }

        /** All that the screen has sent this device. */
        synchronized String received() {
            try {
                return received.append(new String(radio.readAll(), StandardCharsets.ISO_8859_1)).toString();
            } catch (IOException e) {
                // Wrapped as unchecked so received() fits inside the BooleanSupplier lambdas of
                // the waits.
                throw new UncheckedIOException(e);
            }
        }

        boolean got(String from, String content) {
            // The match takes in the sender and the closing marker, so "PLAYED:1->3" does not
            // match a frame holding "PLAYED:1->31".
            return received().contains(from + " ~~~ " + content + " %%%");
        }

        /** The 52 cards in the order the host dealt them. */
        int[] dealt() {
            String text = received();
            // Finds the first frame from ME after the SENDING CARDS marker and skips the address
            // plus " ~~~ " (5 chars): ME has 17 chars, so the cards start 22 chars into that
            // frame.
            int start = text.indexOf(ME + " ~~~ ", text.indexOf("SENDING CARDS %%% ")) + ME.length() + 5;
            // The deal text ends at the frame's closing marker; trim drops the edge spaces before
            // the split on single spaces.
            String[] cards = text.substring(start, text.indexOf(" %%% ", start)).trim().split(" ");
            return Arrays.stream(cards).mapToInt(Integer::parseInt).toArray();
        }
    }

    private MultiplayerBluetooth launch(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Address, state and name are set before the screen starts, so its frames carry ME and
        // seat 0 shows "Me".
        shadowOf(adapter).setAddress(ME);
        shadowOf(adapter).setEnabled(enabled);
        adapter.setName("Me");
        // The action string must open this very screen class, which the assert checks.
        screen = engine.start(new Intent("com.ttp.mendicot.MULTIPLAYERBLUETOOTH"));
        assertEquals(MultiplayerBluetooth.class, screen.getClass());
        return screen;
    }

    private static BluetoothServerSocket server(MultiplayerBluetooth screen, int uuid) {
        // Reads the connection's serverSockets array by reflection; slot uuid stays null until the
        // screen listens on that UUID.
        return ReflectionHelpers.<BluetoothServerSocket[]>getField(screen.connection, "serverSockets")[uuid];
    }

    private static boolean shows(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Seat's hand in a deal: its block of 13, highest card first. */
    private static int[] sortedBlock(int[] order, int seat) {
        // Negating, sorting ascending and negating back gives descending order: {5, 40, 12}
        // becomes {-5, -40, -12}, then {-40, -12, -5}, then {40, 12, 5}.
        return Arrays.stream(order, 13 * seat, 13 * seat + 13).map(card -> -card).sorted().map(card -> -card).toArray();
    }

    /**
     * The link to a device drops. On a device, a receiver an activity registers gets the activity as
     * its context (the screen's toast needs it); Robolectric's broadcast would hand it the base
     * context, so the event is delivered as the device does.
     */
    private static void left(MultiplayerBluetooth screen, BluetoothDevice device) {
        // Calls the screen's receiver directly, with the activity as context.
        screen.receiver.onReceive(screen, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void waitFor(BooleanSupplier done, String what) {
        // Polls through the engine rule until done holds; what names the wait.
        engine.run(done, what);
    }

    /** From the menu to a dealt game hosted here. */
    private MultiplayerBluetooth hostGame(String... names) throws Exception {
        MultiplayerBluetooth screen = lobby(names);
        deal(screen, names);
        return screen;
    }

    /** From the menu to the team lobby hosted here; the peers join on the service UUIDs in turn. */
    private MultiplayerBluetooth lobby(String... names) throws Exception {
        MultiplayerBluetooth screen = launch(true);
        screen.findViewById(R.id.hostButton).performClick();
        // Hosting first asks to make the device discoverable for 300 seconds; the test only checks
        // the request.
        Intent prompt = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, prompt.getAction());
        assertEquals(300, prompt.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        for (int i = 0; i < names.length; i++) {
            int uuid = i;
            // The screen listens on slot i only after slot i-1 has accepted, so each peer waits
            // for its own slot.
            waitFor(() -> server(screen, uuid) != null, "listening on UUID " + uuid);
            // deviceConnected returns the screen-side socket; Peer takes its RadioSocket shadow to
            // write and read that link.
            peers.add(new Peer(MACS[i], shadowOf(server(screen, i)).deviceConnected(device(MACS[i], names[i]))));
            int joined = i + 1;
            // The connected dialog with its start button must show the new count before the next
            // peer joins.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.connectedStartButton) != null
                    && screen.connection.deviceAdapter.getCount() == joined, joined + " joined");
        }
        // After the last peer the screen listens on the next slot; waiting for that lets it settle
        // before Start is pressed.
        waitFor(() -> server(screen, names.length) != null, "listening for one more");
        Dialog connected = ShadowDialog.getLatestDialog();
        ListView devices = connected.findViewById(R.id.connectedDeviceList);
        // The newest joined name is last in the connected list.
        assertEquals(names[names.length - 1], devices.getAdapter().getItem(names.length - 1));
        connected.findViewById(R.id.connectedStartButton).performClick();
        // HUMANS counts this device too: two peers give "HUMANS : 3".
        waitFor(() -> peers.stream().allMatch(p -> p.got(ME, "START GAME") && p.got(ME, "HUMANS : " + (names.length + 1))), "the start");
        return screen;
    }

    /**
     * From the team lobby to the deal. This device takes team A, the first peer team B, the second
     * team A, so the turn order is this device, the first peer, then the second peer or a bot. The
     * peers send their pictures in turn, and the last one reaches the others before the cards do.
     */
    private void deal(MultiplayerBluetooth screen, String... names) throws Exception {
        // On the host the start button shows and the waiting text is hidden; join checks the
        // reverse on a client.
        assertTrue(shows(screen, R.id.startButton));
        assertFalse(shows(screen, R.id.waitingText));
        screen.findViewById(R.id.teamAButton).performClick();
        for (int i = 0; i < names.length; i++) {
            // The first peer goes to team B, the rest to team A: with "Ann" and "Ben", team A
            // holds this device and Ben (2 = names.length) and team B holds Ann.
            peers.get(i).send((i == 0 ? "TEAM-B ;;; " : "TEAM-A ;;; ") + names[i]);
        }
        ListView teamA = screen.findViewById(R.id.teamAList);
        ListView teamB = screen.findViewById(R.id.teamBList);
        waitFor(() -> teamA.getAdapter().getCount() == names.length && teamB.getAdapter().getCount() == 1, "the teams");
        assertEquals(names[0], teamB.getAdapter().getItem(0));
        screen.findViewById(R.id.startButton).performClick();

        // Peers send their pictures in turn, each only after the host's teams and picture reached
        // it, so pictures never interleave.
        for (Peer peer : peers) {
            waitFor(() -> peer.got(ME, "FINISHED SENDING TEAMS") && peer.got(ME, "FINISHED SENDING IMAGE"), "the teams and picture");
            peer.sendImage();
            // A picture counts once every other peer got it passed on under the sender's address,
            // and the screen stored its bytes and set its receiving flag to false.
            waitFor(() -> peers.stream().allMatch(other -> other == peer || other.got(peer.mac, "FINISHED SENDING IMAGE"))
                    && screen.imageBytes.containsKey(peer.mac) && Boolean.FALSE.equals(screen.receivingImageFlags.get(peer.mac)),
                    "the picture passed on and counted");
        }
        // The deal is done when every peer got FINISHED SENDING CARDS and the hand shows 13 cards.
        waitFor(() -> peers.stream().allMatch(p -> p.got(ME, "FINISHED SENDING CARDS"))
                && shows(screen, R.id.handLayout) && ((ViewGroup) screen.findViewById(R.id.handLayout)).getChildCount() == 13, "the deal");

        String text = peers.get(0).received();
        String lastPicture = peers.get(names.length - 1).mac + " ~~~ FINISHED SENDING IMAGE";
        // In the first peer's stream the last passed-on picture comes before the host's card
        // frames.
        assertTrue(text.indexOf(lastPicture) < text.indexOf(ME + " ~~~ SENDING CARDS"));
        // Sorting the dealt order must give 0 to 51 exactly, so each card is dealt once.
        int[] order = peers.get(0).dealt();
        int[] sorted = order.clone();
        Arrays.sort(sorted);
        for (int card = 0; card < 52; card++) {
            assertEquals(card, sorted[card]);
        }
        // Seat s holds cards 13s to 13s+12 of the dealt order, highest first.
        for (int seat = 0; seat < 4; seat++) {
            assertArrayEquals(sortedBlock(order, seat), screen.players[seat].hand);
        }
        assertEquals("Me", text(screen, R.id.seat0Name));
        assertEquals(names[0], text(screen, R.id.seat1Name));
        // The host's seat 0 plays first.
        waitFor(() -> shows(screen, R.id.arrow0), "this device's turn");
    }

    /**
     * Joins the host found nearby (paired with it before, or not) and takes team B; the host sends
     * the turn order, the pictures of the humans in it (its own, and those of the other joined
     * phones, passed on) and DEAL.
     */
    private Peer join(MultiplayerBluetooth screen, boolean paired, String... order) {
        screen.findViewById(R.id.joinButton).performClick();
        // Join starts discovery; the ACTION_FOUND broadcast then supplies the host, bonded or not
        // by the paired flag.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice hostDevice = device(MACS[0], "Hostess");
        if (paired) shadowOf(hostDevice).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, hostDevice));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.deviceList) != null, "the devices found");
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
        assertEquals("Hostess", found.getAdapter().getItem(0));
        // Tapping the first found device connects; hostAddress is set once linked, and discovery
        // has stopped by then.
        found.performItemClick(null, 0, 0);
        waitFor(() -> MACS[0].equals(screen.hostAddress), "the connection");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // Frames written on the client's socket reach the screen as from the host.
        Peer host = new Peer(MACS[0], screen.connection.socket);
        peers.add(host);
        host.send("START GAME");
        // Entries not starting with "Bot" are humans: {MACS[0], ME, "Bot1", "Bot2"} gives "HUMANS
        // : 2".
        host.send("HUMANS : " + Arrays.stream(order).filter(mac -> !mac.startsWith("Bot")).count());
        waitFor(() -> shows(screen, R.id.waitingText), "the lobby");
        assertFalse(shows(screen, R.id.startButton));
        screen.findViewById(R.id.teamBButton).performClick();
        waitFor(() -> host.got(ME, "TEAM-B ;;; Me"), "the team");
        host.send("TEAM-A ;;; Hostess");
        host.send("SENDING TEAMS");
        // One frame per entry between the team markers; seats follow from positions: with ME at
        // position p, the entry at position q sits at seat (q - p) mod 4, so the host at 0 with ME
        // at 1 takes seat 3.
        for (String entry : order) {
            host.send(entry);
        }
        host.send("FINISHED SENDING TEAMS");
        waitFor(() -> host.got(ME, "FINISHED SENDING IMAGE"), "the picture");
        for (String mac : order) {
            // Only "AA:" entries are phones here (ME starts "00:", bots "Bot"); each sends its
            // picture under its own address over the host's socket, as the host passes them on.
            if (mac.startsWith("AA:")) new Peer(mac, screen.connection.socket).sendImage();
        }
        StringBuilder cards = new StringBuilder();
        for (int card : DEAL) {
            cards.append(card).append(' ');
        }
        host.send("SENDING CARDS");
        // The whole deal goes in one frame, space separated.
        host.send(cards.toString());
        host.send("FINISHED SENDING CARDS");
        // The host at seat 3 leads, so arrow3 marks its turn.
        waitFor(() -> shows(screen, R.id.arrow3) && ((ViewGroup) screen.findViewById(R.id.handLayout)).getChildCount() == 13, "the deal");
        return host;
    }

    /**
     * Plays until done: this device taps its first legal card on its turn, and the peer at each seat
     * (bySeat, null for none), on its turn, sends the first legal card of the hand the screen keeps
     * for that seat.
     */
    private void play(MultiplayerBluetooth screen, Peer[] bySeat, BooleanSupplier done) {
        // One polling lambda: each poll taps or sends at most one card per seat, then returns
        // false until done holds.
        waitFor(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            GameManager game = screen.game;
            // tapOnTurn gives the card tapped, or a negative value when nothing was tapped.
            int mine = engine.tapOnTurn(screen, screen.players[0]);
            if (mine >= 0) {
                myCards.add(mine);
            }
            for (int seat = 1; seat < 4; seat++) {
                Peer peer = bySeat[seat];
                AiPlayer player = screen.players[seat];
                // Round from cards held: a full hand of 13 gives round 1, 12 cards give round 2.
                int round = 14 - player.hand.length;
                // Finished tricks plus one must equal the round, so a seat that already played
                // this trick is skipped: after its round-1 card it holds 12 cards (round 2) while
                // 0 tricks are done, and 0 + 1 is not 2.
                boolean turn = game.currentPlayer == seat && shows(screen, ARROWS[seat]) && game.ourHands + game.theirHands + 1 == round;
                // played.size() < round stops a second send for the same round before the screen
                // takes the card from the hand.
                if (peer != null && player.human && turn && peer.played.size() < round) {
                    for (int card : player.hand) {
                        if (game.canPlayCard(player, card)) {
                            // The first card canPlayCard accepts, sent as "PLAYED:round->card".
                            peer.send("PLAYED:" + round + "->" + card);
                            peer.played.add(card);
                            break;
                        }
                    }
                }
            }
            return false;
        }, "the game to go on");
    }

    /**
     * Two devices join this host: each card played reaches the others, the whole game ends on the
     * result screen with the online stats, and Play again takes everyone back to the team lobby,
     * from which the next game is dealt once every new picture has gone round.
     */
    @Test
    public void hostDealsToTwoClientsPlaysTheGameAndPlaysAgain() throws Exception {
        MultiplayerBluetooth screen = hostGame("Ann", "Ben");
        Peer ann = peers.get(0);
        Peer ben = peers.get(1);

        // Done when the result screen's play-again button exists and the online game count in the
        // prefs reached 1.
        play(screen, new Peer[] {null, ann, ben, null}, () -> screen.findViewById(R.id.playAgainButton) != null
                && screen.getSharedPreferences("Mendicot", Context.MODE_PRIVATE).getInt("totalgamesTP", 0) == 1);
        // The host sends its own card to both peers and passes each peer's card on to the other
        // under that peer's address.
        assertTrue(ann.got(ME, "PLAYED:1->" + myCards.get(0)));
        assertTrue(ben.got(ME, "PLAYED:1->" + myCards.get(0)));
        assertTrue(ben.got(ann.mac, "PLAYED:1->" + ann.played.get(0)));
        assertTrue(ann.got(ben.mac, "PLAYED:1->" + ben.played.get(0)));

        screen.findViewById(R.id.playAgainButton).performClick();
        waitFor(() -> ann.got(ME, "PLAY AGAIN") && ben.got(ME, "PLAY AGAIN"), "Play again");
        assertTrue(shows(screen, R.id.startButton));
        assertEquals(0, ((ListView) screen.findViewById(R.id.teamAList)).getAdapter().getCount());
        assertFalse(screen.isFinishing());
        // received() first pulls pending bytes, and setLength(0) clears them, so deal's searches
        // see only the second game's frames.
        for (Peer peer : peers) {
            peer.received();
            peer.received.setLength(0);
        }
        deal(screen, "Ann", "Ben");
    }

    /**
     * The only client leaves while its turn is awaited: the computer plays its seat from the cards
     * it still holds, the game goes on to its result, and Quit tells the others and reopens the
     * Bluetooth screen.
     */
    @Test
    public void aClientThatLeavesIsReplacedByTheComputerAndQuitReopensTheScreen() throws Exception {
        MultiplayerBluetooth screen = hostGame("Ann");
        Peer ann = peers.get(0);
        // Stops at the second trick with Ann to play; she holds 12 cards then.
        play(screen, new Peer[] {null, ann, null, null},
                () -> screen.game.ourHands + screen.game.theirHands == 1 && screen.game.currentPlayer == 1 && shows(screen, R.id.arrow1));
        assertEquals(12, screen.players[1].hand.length);

        left(screen, device(ann.mac, "Ann"));
        waitFor(() -> text(screen, R.id.seat1Name).equals("DROID"), "the computer seat");
        AiPlayer seat = screen.players[1];
        assertTrue(seat.remote);
        assertFalse(seat.human);
        // The computer's hand for the seat has lost the card Ann played in round 1.
        assertFalse(Arrays.stream(seat.hand).anyMatch(card -> card == ann.played.get(0)));
        // playedCards is indexed by round and seat, -1 until that seat plays; [2][1] is seat 1's
        // round-2 card.
        waitFor(() -> DeckBase.playedCards[2][1] != -1, "the computer's card");
        assertTrue(DeckBase.playedCards[2][1] != ann.played.get(0));

        // the game thread sets the result's buttons going once it has found them
        play(screen, new Peer[4], () -> screen.findViewById(R.id.quitButton) != null && screen.findViewById(R.id.quitButton).hasOnClickListeners());
        // Quit must tell the peer and reopen the screen by the same action.
        screen.findViewById(R.id.quitButton).performClick();
        waitFor(screen::isFinishing, "Quit");
        assertTrue(ann.got(ME, "I QUIT"));
        assertEquals("com.ttp.mendicot.MULTIPLAYERBLUETOOTH", shadowOf(screen).getNextStartedActivity().getAction());
    }

    /**
     * Before the deal the host, whose saved picture is gone, sends the default one; Ann's picture
     * comes in chunks that end and begin with control bytes, and Ben leaves before he sends his:
     * the host keeps Ann's picture whole, and deals once Ben's seat is the computer's.
     */
    @Test
    public void aPictureKeepsItsEdgeBytesAndAPhoneThatLeftBeforeTheDealIsDealtToTheComputer() throws Exception {
        // The saved picture path names a missing file; with invalid data refused, decoding fails
        // and the host falls back to its default picture.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mendicot", Context.MODE_PRIVATE).edit()
                .putString("pic", "/sdcard/gone.png").commit();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the device's decoder: no file, no bitmap
        MultiplayerBluetooth screen = lobby("Ann", "Ben");
        Peer ann = peers.get(0);
        screen.findViewById(R.id.teamAButton).performClick();
        ann.send("TEAM-B ;;; Ann");
        peers.get(1).send("TEAM-A ;;; Ben");
        waitFor(() -> ((ListView) screen.findViewById(R.id.teamAList)).getAdapter().getCount() == 2, "the teams");
        screen.findViewById(R.id.startButton).performClick();
        waitFor(() -> ann.got(ME, "FINISHED SENDING IMAGE"), "the host's picture");

        byte[] picture = DeviceSupport.png(0xFF2E7D32);
        ann.send("SENDING IMAGE");
        // The picture goes as its first 8 bytes and the rest; the assert below needs the two
        // chunks joined byte for byte.
        ann.send(MessageUtils.bytesToLatin1String(Arrays.copyOfRange(picture, 0, 8)));
        ann.send(MessageUtils.bytesToLatin1String(Arrays.copyOfRange(picture, 8, picture.length)));
        ann.send("FINISHED SENDING IMAGE");
        waitFor(() -> Boolean.FALSE.equals(screen.receivingImageFlags.get(ann.mac)), "Ann's picture");
        assertArrayEquals(picture, (byte[]) screen.imageBytes.get(ann.mac));
        // Ben leaves before sending his picture; the deal still goes ahead.
        left(screen, device(MACS[1], "Ben"));
        waitFor(() -> ann.got(ME, "FINISHED SENDING CARDS") && shows(screen, R.id.handLayout)
                && ((ViewGroup) screen.findViewById(R.id.handLayout)).getChildCount() == 13, "the deal");
        // Ben's seat 2 is marked remote, Ann's seat 1 is not.
        assertTrue(screen.players[2].remote);
        assertFalse(screen.players[1].remote);
    }

    /** The host stops waiting for phones: it listens on no further service UUID. */
    @Test
    public void aCancelledWaitStopsListening() throws Exception {
        MultiplayerBluetooth screen = launch(true);
        screen.findViewById(R.id.hostButton).performClick();
        // Reads the connection's private listening flag by reflection.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(screen.connection, "listening"), "listening");
        screen.waitDialog.cancel();
        waitFor(() -> screen.connection.state == 2, "the end of listening");
        // No phone joined slot 0, so slot 1 never got a server socket.
        assertNull(server(screen, 1));
    }

    /** A joined phone leaves: the host hands its seat to the computer and tells the others, as from that phone. */
    @Test
    public void theHostPassesOnThatAPhoneLeft() throws Exception {
        MultiplayerBluetooth screen = hostGame("Ann", "Ben");
        left(screen, device(MACS[1], "Ben"));
        // The host passes the departure on framed under Ben's address, not its own.
        waitFor(() -> peers.get(0).got(MACS[1], "PLAYER LEFT"), "the departure passed on");
        waitFor(() -> text(screen, R.id.seat2Name).equals("DROID"), "the computer seat");
    }

    /**
     * With Bluetooth off the screen asks to turn it on; then it finds a host it was paired with
     * before, joins it, takes a team, gets its hand in the host's deal, sees the host's card and
     * sends its own. When the host leaves, it is back at the menu.
     */
    @Test
    public void aClientJoinsAHostGetsItsHandAndPlays() throws Exception {
        MultiplayerBluetooth screen = launch(false);
        // With the adapter off, the screen asks to enable it with request code 2; the adapter is
        // turned on before RESULT_OK is delivered.
        org.robolectric.shadows.ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(2, prompt.requestCode);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, null);

        Peer host = join(screen, true, MACS[0], ME, "Bot1", "Bot2");
        // This device is second in the order, so it holds the deal's second block and the host, at
        // seat 3, the first.
        assertArrayEquals(sortedBlock(DEAL, 1), screen.players[0].hand);
        assertArrayEquals(sortedBlock(DEAL, 0), screen.players[3].hand);
        assertEquals("Me", text(screen, R.id.seat0Name));
        assertEquals("Hostess", text(screen, R.id.seat3Name));

        // Done once the host gets this device's round-1 card; with nothing tapped yet, -1 matches
        // no frame.
        play(screen, new Peer[] {null, null, null, host}, () -> host.got(ME, "PLAYED:1->" + (myCards.isEmpty() ? -1 : myCards.get(0))));
        waitFor(() -> shows(screen, R.id.playedCard3) && shows(screen, R.id.playedCard0), "both cards shown");
        // The host's card shows in round 1 at seat 3.
        assertEquals(host.played.get(0).intValue(), DeckBase.playedCards[1][3]);

        left(screen, device(MACS[0], "Hostess"));
        // With the host gone, the menu's host and join buttons are back.
        waitFor(() -> screen.findViewById(R.id.hostButton) != null, "the menu");
        assertNotNull(screen.findViewById(R.id.joinButton));
    }

    /**
     * Three phones: when the third leaves, the host passes it on, and this device, linked only to
     * the host, hands that seat to the computer and plays on to the result screen.
     */
    @Test
    public void aClientHearsFromTheHostThatAnotherLeftAndPlaysOn() throws Exception {
        MultiplayerBluetooth screen = launch(true);
        Peer host = join(screen, false, MACS[0], ME, MACS[1], "Bot1");
        // The third phone reaches this device only through the host, so its frames use the host's
        // socket.
        Peer third = new Peer(MACS[1], screen.connection.socket);
        assertArrayEquals(sortedBlock(DEAL, 2), screen.players[1].hand);
        play(screen, new Peer[] {null, third, null, host},
                () -> screen.game.ourHands + screen.game.theirHands == 1 && screen.game.currentPlayer == 1 && shows(screen, R.id.arrow1));

        // PLAYER LEFT arrives framed under the third phone's address.
        third.send("PLAYER LEFT");
        waitFor(() -> text(screen, R.id.seat1Name).equals("DROID"), "the computer seat");
        assertTrue(screen.players[1].remote);
        assertFalse(screen.players[1].human);
        // Only the host sends for its seat now; the computer plays seat 1 to the result.
        play(screen, new Peer[] {null, null, null, host}, () -> screen.findViewById(R.id.playAgainButton) != null);
    }
}
