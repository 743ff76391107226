package com.cyvetra.mendicot.Multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.TextView;
import cards.AiPlayer;
import cards.DeckBase;
import cards.GameManager;
import cards.GameManagerTest;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import resources.R;
import voicechat.BluetoothConnection;
import voicechat.MessageUtils;

/** The Bluetooth game in one screen; the other devices are played by the test over their sockets. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerBluetoothTest {
    private static final String ME = "00:11:22:33:44:55";
    private static final String[] MACS = {"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"};
    private static final int[] ARROWS = {R.id.arrow0, R.id.arrow1, R.id.arrow2, R.id.arrow3};

    private final List<Peer> peers = new ArrayList<>();
    private final List<Integer> myCards = new ArrayList<>();
    private ActivityController<MultiplayerBluetooth> controller;

    /** Another device: what the screen writes to it is drained into received; send frames a message. */
    private static class Peer {
        final String mac;
        final BluetoothSocket socket;
        final StringBuffer received = new StringBuffer();
        final List<Integer> played = new ArrayList<>();
        volatile boolean open = true;

        Peer(String mac, BluetoothSocket socket) {
            this.mac = mac;
            this.socket = socket;
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            Thread drainer = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    while (open) {
                        if (sink.available() > 0) {
                            received.append(new String(buffer, 0, sink.read(buffer), StandardCharsets.ISO_8859_1));
                            synchronized (sink) {
                                sink.notifyAll(); // a writer waiting for room goes on at once
                            }
                        } else {
                            Thread.sleep(2);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
            drainer.setDaemon(true);
            drainer.start();
        }

        /** Writes in pieces that fit the pipe, flushing each so that the reader wakes at once. */
        void send(String content) {
            try {
                OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
                byte[] message = (mac + " ~~~ " + content + " %%% ").getBytes(StandardCharsets.ISO_8859_1);
                for (int start = 0; start < message.length; start += 512) {
                    feeder.write(message, start, Math.min(512, message.length - start));
                    feeder.flush();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** A picture goes as the screen sends its own: in chunks between two markers. */
        void sendImage() {
            Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF2E7D32);
            send("SENDING IMAGE");
            for (Object chunk : MessageUtils.bitmapToLargeChunks(picture)) {
                send(MessageUtils.bytesToLatin1String((byte[]) chunk));
            }
            send("FINISHED SENDING IMAGE");
        }

        boolean got(String from, String content) {
            return received.indexOf(from + " ~~~ " + content + " %%%") >= 0;
        }

        /** The 52 cards in the order the host dealt them. */
        int[] dealt() {
            String text = received.toString();
            int start = text.indexOf(ME + " ~~~ ", text.indexOf("SENDING CARDS %%% ")) + ME.length() + 5;
            String[] cards = text.substring(start, text.indexOf(" %%% ", start)).trim().split(" ");
            return Arrays.stream(cards).mapToInt(Integer::parseInt).toArray();
        }
    }

    @After
    public void tearDown() {
        for (Peer peer : peers) {
            peer.open = false;
        }
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private MultiplayerBluetooth launch(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress(ME);
        shadowOf(adapter).setEnabled(enabled);
        adapter.setName("Me");
        Context context = RuntimeEnvironment.getApplication();
        GameManagerTest.registerSounds(context);
        Intent intent = new Intent("com.ttp.mendicot.MULTIPLAYERBLUETOOTH").setPackage(context.getPackageName());
        assertEquals(MultiplayerBluetooth.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller = Robolectric.buildActivity(MultiplayerBluetooth.class, intent).setup();
        return controller.get();
    }

    private static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    private static BluetoothServerSocket server(MultiplayerBluetooth screen, int uuid) {
        try {
            Field field = BluetoothConnection.class.getDeclaredField("serverSockets");
            field.setAccessible(true);
            return ((BluetoothServerSocket[]) field.get(screen.connection))[uuid];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Seat's hand in a deal: its block of 13, highest card first. */
    private static int[] sortedBlock(int[] order, int seat) {
        return Arrays.stream(order, 13 * seat, 13 * seat + 13).map(card -> -card).sorted().map(card -> -card).toArray();
    }

    /**
     * The link to a device drops. On a device, a receiver an activity registers gets the activity as
     * its context (the screen's toast needs it); Robolectric's broadcast would hand it the base
     * context, so the event is delivered as the device does.
     */
    private static void left(MultiplayerBluetooth screen, BluetoothDevice device) {
        screen.receiver.onReceive(screen, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        GameManagerTest.runUntil(done, 10000);
    }

    /** From the menu to a dealt game hosted here; the peers join on the service UUIDs in turn. */
    private MultiplayerBluetooth hostGame(String... names) throws Exception {
        MultiplayerBluetooth screen = launch(true);
        screen.findViewById(R.id.hostButton).performClick();
        Intent prompt = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, prompt.getAction());
        assertEquals(300, prompt.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        for (int i = 0; i < names.length; i++) {
            int uuid = i;
            waitFor(() -> server(screen, uuid) != null);
            peers.add(new Peer(MACS[i], shadowOf(server(screen, i)).deviceConnected(device(MACS[i], names[i]))));
            int joined = i + 1;
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.connectedStartButton) != null
                    && screen.connection.deviceAdapter.getCount() == joined);
        }
        waitFor(() -> server(screen, names.length) != null); // it still listens for one more
        Dialog connected = ShadowDialog.getLatestDialog();
        ListView devices = connected.findViewById(R.id.connectedDeviceList);
        assertEquals(names[names.length - 1], devices.getAdapter().getItem(names.length - 1));
        connected.findViewById(R.id.connectedStartButton).performClick();
        waitFor(() -> peers.stream().allMatch(p -> p.got(ME, "START GAME") && p.got(ME, "HUMANS : " + (names.length + 1))));
        deal(screen, names);
        return screen;
    }

    /**
     * From the team lobby to the deal. This device takes team A, the first peer team B, the second
     * team A, so the turn order is this device, the first peer, then the second peer or a bot. The
     * peers send their pictures in turn, and the last one reaches the others before the cards do.
     */
    private void deal(MultiplayerBluetooth screen, String... names) throws Exception {
        assertTrue(shows(screen, R.id.startButton));
        assertFalse(shows(screen, R.id.waitingText));
        screen.findViewById(R.id.teamAButton).performClick();
        for (int i = 0; i < names.length; i++) {
            peers.get(i).send((i == 0 ? "TEAM-B ;;; " : "TEAM-A ;;; ") + names[i]);
        }
        ListView teamA = screen.findViewById(R.id.teamAList);
        ListView teamB = screen.findViewById(R.id.teamBList);
        waitFor(() -> teamA.getAdapter().getCount() == names.length && teamB.getAdapter().getCount() == 1);
        assertEquals(names[0], teamB.getAdapter().getItem(0));
        screen.findViewById(R.id.startButton).performClick();

        for (Peer peer : peers) {
            waitFor(() -> peer.got(ME, "FINISHED SENDING TEAMS") && peer.got(ME, "FINISHED SENDING IMAGE"));
            peer.sendImage();
            waitFor(() -> peers.stream().allMatch(other -> other == peer || other.got(peer.mac, "FINISHED SENDING IMAGE")));
            long settled = System.currentTimeMillis() + 100; // the host has counted it too
            waitFor(() -> System.currentTimeMillis() > settled);
        }
        waitFor(() -> peers.stream().allMatch(p -> p.got(ME, "FINISHED SENDING CARDS"))
                && shows(screen, R.id.handLayout) && ((ViewGroup) screen.findViewById(R.id.handLayout)).getChildCount() == 13);

        String text = peers.get(0).received.toString();
        String lastPicture = peers.get(names.length - 1).mac + " ~~~ FINISHED SENDING IMAGE";
        assertTrue(text.indexOf(lastPicture) < text.indexOf(ME + " ~~~ SENDING CARDS"));
        int[] order = peers.get(0).dealt();
        int[] sorted = order.clone();
        Arrays.sort(sorted);
        for (int card = 0; card < 52; card++) {
            assertEquals(card, sorted[card]);
        }
        for (int seat = 0; seat < 4; seat++) {
            assertArrayEquals(sortedBlock(order, seat), screen.players[seat].hand);
        }
        assertEquals("Me", text(screen, R.id.seat0Name));
        assertEquals(names[0], text(screen, R.id.seat1Name));
        waitFor(() -> shows(screen, R.id.arrow0));
    }

    /**
     * Plays until done: this device taps its first legal card on its turn, and the peer at each seat
     * (bySeat, null for none), on its turn, sends the first legal card of the hand the screen keeps
     * for that seat.
     */
    private void play(MultiplayerBluetooth screen, Peer[] bySeat, BooleanSupplier done) throws InterruptedException {
        boolean[] tapped = {false};
        GameManagerTest.runUntil(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            GameManager game = screen.game;
            AiPlayer me = screen.players[0];
            if (!shows(screen, R.id.arrow0) || !me.clickable) {
                tapped[0] = false;
            } else if (!tapped[0]) {
                for (Object card : new ArrayList<Object>(me.cardViews)) {
                    int value = me.hand[me.cardViews.indexOf(card)];
                    if (game.canPlayCard(me, value)) {
                        myCards.add(value);
                        ((View) card).performClick();
                        tapped[0] = true;
                        break;
                    }
                }
            }
            for (int seat = 1; seat < 4; seat++) {
                Peer peer = bySeat[seat];
                AiPlayer player = screen.players[seat];
                int round = 14 - player.hand.length;
                boolean turn = game.currentPlayer == seat && shows(screen, ARROWS[seat]) && game.ourHands + game.theirHands + 1 == round;
                if (peer != null && player.ready3 && turn && peer.played.size() < round) {
                    for (int card : player.hand) {
                        if (game.canPlayCard(player, card)) {
                            peer.send("PLAYED:" + round + "->" + card);
                            peer.played.add(card);
                            break;
                        }
                    }
                }
            }
            return false;
        }, 90000);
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

        play(screen, new Peer[] {null, ann, ben, null}, () -> screen.findViewById(R.id.playAgainButton) != null
                && screen.getSharedPreferences("Mendicot", Context.MODE_PRIVATE).getInt("totalgamesTP", 0) == 1);
        assertTrue(ann.got(ME, "PLAYED:1->" + myCards.get(0)));
        assertTrue(ben.got(ME, "PLAYED:1->" + myCards.get(0)));
        assertTrue(ben.got(ann.mac, "PLAYED:1->" + ann.played.get(0)));
        assertTrue(ann.got(ben.mac, "PLAYED:1->" + ben.played.get(0)));

        screen.findViewById(R.id.playAgainButton).performClick();
        waitFor(() -> ann.got(ME, "PLAY AGAIN") && ben.got(ME, "PLAY AGAIN"));
        assertTrue(shows(screen, R.id.startButton));
        assertEquals(0, ((ListView) screen.findViewById(R.id.teamAList)).getAdapter().getCount());
        assertFalse(screen.isFinishing());
        for (Peer peer : peers) {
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
        play(screen, new Peer[] {null, ann, null, null},
                () -> screen.game.ourHands + screen.game.theirHands == 1 && screen.game.currentPlayer == 1 && shows(screen, R.id.arrow1));
        assertEquals(12, screen.players[1].hand.length);

        left(screen, device(ann.mac, "Ann"));
        waitFor(() -> text(screen, R.id.seat1Name).equals("DROID"));
        AiPlayer seat = screen.players[1];
        assertTrue(seat.remote);
        assertFalse(seat.ready3);
        assertFalse(Arrays.stream(seat.hand).anyMatch(card -> card == ann.played.get(0)));
        waitFor(() -> DeckBase.grid[2][1] != -1);
        assertTrue(DeckBase.grid[2][1] != ann.played.get(0));

        play(screen, new Peer[4], () -> screen.findViewById(R.id.quitButton) != null);
        screen.findViewById(R.id.quitButton).performClick();
        waitFor(screen::isFinishing);
        assertTrue(ann.got(ME, "I QUIT"));
        assertEquals("com.ttp.mendicot.MULTIPLAYERBLUETOOTH", shadowOf(screen).getNextStartedActivity().getAction());
    }

    /**
     * With Bluetooth off the screen asks to turn it on; then it finds a host, joins it, takes a
     * team, gets its hand in the host's deal, sees the host's card and sends its own. When the host
     * leaves, it is back at the menu.
     */
    @Test
    public void aClientJoinsAHostGetsItsHandAndPlays() throws Exception {
        MultiplayerBluetooth screen = launch(false);
        org.robolectric.shadows.ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(2, prompt.requestCode);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, null);

        screen.findViewById(R.id.joinButton).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice hostDevice = device(MACS[0], "Hostess");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, hostDevice));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.deviceList) != null);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
        assertEquals("Hostess", found.getAdapter().getItem(0));
        found.performItemClick(null, 0, 0);
        waitFor(() -> MACS[0].equals(screen.hostAddress));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        Peer host = new Peer(MACS[0], screen.connection.socket);
        peers.add(host);
        host.send("START GAME");
        host.send("HUMANS : 2");
        waitFor(() -> shows(screen, R.id.waitingText));
        assertFalse(shows(screen, R.id.startButton));
        screen.findViewById(R.id.teamBButton).performClick();
        waitFor(() -> host.got(ME, "TEAM-B ;;; Me"));
        host.send("TEAM-A ;;; Hostess");
        host.send("SENDING TEAMS");
        for (String entry : new String[] {MACS[0], ME, "Bot1", "Bot2"}) {
            host.send(entry);
        }
        host.send("FINISHED SENDING TEAMS");
        waitFor(() -> host.got(ME, "FINISHED SENDING IMAGE"));
        host.sendImage();
        int[] order = new int[52];
        StringBuilder cards = new StringBuilder();
        for (int k = 0; k < 52; k++) {
            order[k] = (7 * k + 3) % 52;
            cards.append(order[k]).append(' ');
        }
        host.send("SENDING CARDS");
        host.send(cards.toString());
        host.send("FINISHED SENDING CARDS");
        waitFor(() -> shows(screen, R.id.arrow3) && ((ViewGroup) screen.findViewById(R.id.handLayout)).getChildCount() == 13);
        assertArrayEquals(sortedBlock(order, 1), screen.players[0].hand);
        assertArrayEquals(sortedBlock(order, 0), screen.players[3].hand);
        assertEquals("Me", text(screen, R.id.seat0Name));
        assertEquals("Hostess", text(screen, R.id.seat3Name));

        play(screen, new Peer[] {null, null, null, host}, () -> host.got(ME, "PLAYED:1->" + (myCards.isEmpty() ? -1 : myCards.get(0))));
        waitFor(() -> shows(screen, R.id.playedCard3) && shows(screen, R.id.playedCard0));
        assertEquals(host.played.get(0).intValue(), DeckBase.grid[1][3]);

        left(screen, hostDevice);
        waitFor(() -> screen.findViewById(R.id.hostButton) != null);
        assertNotNull(screen.findViewById(R.id.joinButton));
    }
}
