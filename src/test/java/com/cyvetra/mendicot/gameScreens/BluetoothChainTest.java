package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import resources.R;

/**
 * The Bluetooth game over the screen chain, each screen run as the app joins them, with the other
 * phones played by the test at the far end of the app's sockets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothChainTest.RadioSocket.class, BluetoothChainTest.ShownSurfaceView.class,
        BluetoothChainTest.LegacyToast.class})
public class BluetoothChainTest {

    /** One direction of a radio link: what one phone writes, the other reads, from any thread. */
    static final class Link extends InputStream {
        private final ArrayDeque<Integer> bytes = new ArrayDeque<>();
        final OutputStream writer = new OutputStream() {
            @Override public void write(int b) {
                add(new byte[] {(byte) b}, 0, 1);
            }
            @Override public void write(byte[] b, int off, int len) {
                add(b, off, len);
            }
        };
        synchronized void add(byte[] b, int off, int len) {
            for (int i = 0; i < len; i++) bytes.add(b[off + i] & 0xff);
            notifyAll();
        }
        @Override public synchronized int read() throws IOException {
            try {
                while (bytes.isEmpty()) wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            return bytes.poll();
        }
        @Override public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            b[off] = (byte) read();
            int n = 1;
            while (n < len && !bytes.isEmpty()) b[off + n++] = (byte) (int) bytes.poll();
            return n;
        }
        @Override public synchronized int available() {
            return bytes.size();
        }
    }

    /**
     * An RFCOMM socket whose streams are a radio link; the test plays the phone at its far end.
     * The JDK pipes of the stock shadow tie each end to the thread that used it last, and the
     * screens read from short-lived threads and poll available() before reading.
     */
    @Implements(BluetoothSocket.class)
    public static class RadioSocket extends ShadowBluetoothSocket {
        final Link toApp = new Link();
        final Link fromApp = new Link();

        @Implementation protected InputStream getInputStream() {
            return toApp;
        }
        @Implementation protected OutputStream getOutputStream() {
            return fromApp.writer;
        }
        void send(byte... b) {
            toApp.add(b, 0, b.length);
        }
        void sendObject(Object o) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.flush();
            send(bytes.toByteArray());
        }
        int read() throws IOException {
            waitFor(() -> fromApp.available() > 0, "a byte from the app");
            return fromApp.read();
        }
        byte[] read(int n) throws IOException {
            waitFor(() -> fromApp.available() >= n, n + " bytes from the app");
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) b[i] = (byte) fromApp.read();
            return b;
        }
        byte[] readAll() throws IOException {
            return read(fromApp.available());
        }
        Object readObject() throws Exception {
            return new ObjectInputStream(new InputStream() {
                @Override public int read() throws IOException {
                    return RadioSocket.this.read();
                }
            }).readObject();
        }
        /** Sends one picture, then waits as the host does until the app has read it all. */
        void sendPicture(byte[] picture) throws InterruptedException {
            send(picture);
            waitFor(() -> toApp.available() == 0, "the picture read");
            Thread.sleep(700);
        }
    }

    /**
     * The phone's display: a SurfaceView gets a live surface once its window is shown, and each
     * frame is drawn into a fresh buffer.
     */
    @Implements(SurfaceView.class)
    public static class ShownSurfaceView extends ShadowSurfaceView {
        private final Surface surface = new Surface();
        private final Surface notYet = new Surface();
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public Surface getSurface() {
                return realView.isAttachedToWindow() ? surface : notYet;
            }
            @Override public Canvas lockCanvas() {
                return new Canvas();
            }
            @Override public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        {
            notYet.release();
        }
        @Implementation @Override protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The phone runs the app at its target SDK 29, where a text toast carries its own view. */
    @Implements(Toast.class)
    public static class LegacyToast extends ShadowToast {
        @Implementation protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    static final String[] NAMES = {"Ann", "Bob", "Cid"};
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done, String what) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen to start the next one by action and starts it as Android would. */
    static Activity next(Activity from, String action) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, action);
        assertEquals("com.ttp.mendicot." + action, started[0].getAction());
        String name = from.getPackageManager().resolveActivity(started[0], 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started[0]).setup().get();
    }

    static Pass pass(Activity a) {
        return (Pass) a.getApplication();
    }

    static void setName(Activity a, String name) {
        a.getSharedPreferences("Mendicot", 0).edit().putString("name", name).commit();
    }

    static BluetoothDevice device(int n) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + n);
        shadowOf(d).setName("Phone " + n);
        return d;
    }

    /** The scan has started: its receiver for found devices is registered. */
    static boolean scanning(Activity scan) {
        return shadowOf(scan.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND));
    }

    static byte[] picture(int colour) {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    @Test
    public void joinTurnsBluetoothOnFirstAndThreePlayersMeansTwoPhones() throws Exception {
        Activity players = Robolectric.buildActivity(no_of_players.class).setup().get();
        players.findViewById(R.id.threePlayersButton).performClick();
        assertEquals(2, pass(players).getPlayerCount());
        Activity hostJoin = next(players, "HOST_JOIN");

        shadowOf(adapter).setEnabled(false);
        hostJoin.findViewById(R.id.clientButton).performClick();
        Prompt request = new Prompt(hostJoin);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(hostJoin).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(hostJoin).getNextStartedActivity());

        hostJoin.findViewById(R.id.clientButton).performClick();
        request = new Prompt(hostJoin);
        assertEquals(1, request.code);
        shadowOf(hostJoin).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("com.ttp.mendicot.CLIENT_CONNECT", shadowOf(hostJoin).getNextStartedActivity().getAction());

        players.onBackPressed();
        assertEquals("com.ttp.mendicot.GAMEMODE", shadowOf(players).getNextStartedActivity().getAction());
    }

    /** The next recorded startActivityForResult, once the click's thread has made it. */
    static final class Prompt {
        final Intent intent;
        final int code;
        Prompt(Activity a) {
            ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
            // Every start is also listed with request code -1; the prompt is the one with a code.
            waitFor(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null && r[0].requestCode >= 0, "a prompt");
            intent = r[0].intent;
            code = r[0].requestCode;
            assertSame(intent, shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void scanFindingNoHostOpensNoDeviceFoundAndBackReturnsToHostJoin() throws Exception {
        Activity connecting = Robolectric.buildActivity(connecting.class).setup().get();
        client_connect scan = (client_connect) next(connecting, "CLIENT_CONNECT");
        assertEquals("client", pass(scan).getPlayerName());
        waitFor(() -> scanning(scan), "the scan");
        Activity none = next(scan, "NO_DEV_FOUND");
        assertTrue(scan.isFinishing());
        assertFalse(adapter.isDiscovering());
        none.onBackPressed();
        assertEquals("com.ttp.mendicot.HOST_JOIN", shadowOf(none).getNextStartedActivity().getAction());
    }

    /** Host of a 4-seat game: lobby, teams, cut, pictures, then a whole game to PLAY_AGAIN. */
    @Test
    public void hostRunsTheChainAndAWholeGame() throws Exception {
        Activity players = Robolectric.buildActivity(no_of_players.class).setup().get();
        setName(players, NAMES[0]);
        players.findViewById(R.id.fourPlayersButton).performClick();
        assertEquals(3, pass(players).getPlayerCount());
        Activity hostJoin = next(players, "HOST_JOIN");
        shadowOf(adapter).setEnabled(false);
        hostJoin.findViewById(R.id.hostButton).performClick();
        Prompt enable = new Prompt(hostJoin);
        assertEquals(2, enable.code);
        shadowOf(adapter).setEnabled(true);
        shadowOf(hostJoin).receiveResult(enable.intent, Activity.RESULT_OK, null);

        host_accept lobby = (host_accept) next(hostJoin, "HOST_ACCEPT");
        Prompt discoverable = new Prompt(lobby);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
        assertEquals(300, discoverable.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        shadowOf(lobby).receiveResult(discoverable.intent, 300, null);
        RadioSocket[] clients = new RadioSocket[2];
        Thread[] listeners = {lobby.x, lobby.y};
        for (int i = 0; i < 2; i++) {
            Thread listener = listeners[i];
            waitFor(() -> ReflectionHelpers.getField(listener, "bserver") != null, "the listener");
            BluetoothServerSocket server = ReflectionHelpers.getField(listener, "bserver");
            ShadowBluetoothServerSocket shadow = Shadow.extract(server);
            clients[i] = Shadow.extract(shadow.deviceConnected(device(i + 1)));
            clients[i].send((byte) 7);
            assertEquals(7, clients[i].read());
        }
        for (int i = 0; i < 2; i++) clients[i].send(NAMES[i + 1].getBytes("UTF-8"));

        Activity teamSelect = next(lobby, "TEAM_SELECT_NEW");
        Pass pass = pass(teamSelect);
        assertEquals("host", pass.getPlayerName());
        assertArrayEquals(NAMES, pass.getPlayerNames());
        assertEquals(0, pass.getDealerSeat());
        for (RadioSocket c : clients) assertArrayEquals(NAMES, (String[]) c.readObject());
        clients[0].send((byte) 1);
        clients[1].send((byte) 0);
        teamSelect.findViewById(R.id.teamOneButton).performClick();
        for (RadioSocket c : clients) assertEquals(2, c.read());

        Activity teams = next(teamSelect, "TEAMS");
        int[] seatTeams = {0, 1, 0, 1, 0, 1, 0, 1};
        for (RadioSocket c : clients) assertArrayEquals(seatTeams, (int[]) c.readObject());
        assertEquals("Ann Cid Bob DROID-I", text(teams, R.id.tv11) + " " + text(teams, R.id.tv12) + " "
                + text(teams, R.id.tv21) + " " + text(teams, R.id.tv22));
        assertEquals(View.VISIBLE, teams.findViewById(R.id.startButton).getVisibility());
        teams.findViewById(R.id.startButton).performClick();
        for (RadioSocket c : clients) assertEquals(0, c.read());

        Activity cut = next(teams, "GAME_TYPE");
        assertEquals("CUT", text(cut, R.id.titleText));
        cut.findViewById(R.id.cutButton).performClick();
        for (RadioSocket c : clients) assertEquals(1, c.read());

        byte[][] pictures = {null, picture(0xff0000ff), picture(0xff00ff00)};
        for (int i = 0; i < 2; i++) clients[i].send(pictures[i + 1]);
        Activity images = next(cut, "TRANSFERRING_IMAGES");
        pictures[0] = pass.seatPackets[0];
        assertArrayEquals(pictures[1], pass.seatPackets[1]);
        assertArrayEquals(pictures[2], pass.seatPackets[2]);
        for (RadioSocket c : clients) c.send((byte) 9);
        game_screen game = (game_screen) next(images, "GAME_SCREEN");
        byte[] sent = concat(pictures[0], pictures[1], pictures[2], new byte[] {9});
        for (RadioSocket c : clients) assertArrayEquals(sent, c.read(sent.length));

        playWholeGame(game, pass, clients);
    }

    /**
     * Plays the two client phones and taps the host's hand, a Ten wherever one may be played,
     * while the host plays the computer seat; tallies tricks and Tens per team and checks that
     * the game ends once, by the rules, with the result and session extras that playAgain reads.
     */
    void playWholeGame(game_screen game, Pass pass, RadioSocket[] clients) throws Exception {
        int[] deal = (int[]) clients[0].readObject();
        assertArrayEquals(deal, (int[]) clients[1].readObject());
        int[] sorted = deal.clone();
        Arrays.sort(sorted);
        for (int c = 0; c < 52; c++) assertEquals(c, sorted[c]);
        assertArrayEquals(Arrays.copyOf(deal, 13), Arrays.copyOf(pass.rankPoints, 13));
        int[][] hands = {null, Arrays.copyOfRange(deal, 13, 26), Arrays.copyOfRange(deal, 26, 39)};
        int[] order = pass.teamScores;
        assertArrayEquals(new int[] {0, 1, 2, -1}, order);
        waitFor(() -> pass.aiEnabled, "the deal");

        // Turn i of a trick is order[i]; the test works out each trick by the rules (a card of
        // the suit led scores its rank, trump 13 + rank, the first card off the suit led makes
        // trump) and sees whether the app lets the winner lead.
        int[] tricks = new int[2], tens = new int[2], weights = new int[4];
        int turn = 0, led = -1, trump = -1, trickTens = 0;
        for (int played = 0; ; ) {
            int seat = order[turn];
            int inTrick = played % 4;
            if (inTrick == 0 && played > 0 && seat != -1) {
                // The table stays 2.5 s before it is cleared; a player leads only after that.
                waitFor(() -> game.trickEnded && game.cardsInTrick == 0 && game.canPlay, "the table cleared");
            }
            int card;
            if (seat == 0) {
                int now = turn;
                waitFor(() -> game.drawerReady && game.canPlay && pass.roundNumber == now, "the host's turn");
                int[] hand = Arrays.copyOf(pass.rankPoints, pass.deckSize);
                int i = choose(hand, inTrick == 0 ? -1 : led);
                card = hand[i];
                ((ViewGroup) game.findViewById(R.id.handLayout)).getChildAt(i).performClick();
                for (RadioSocket c : clients) assertEquals(card, c.read());
            } else if (seat == -1) {
                card = clients[0].read();
                assertEquals(card, clients[1].read());
            } else {
                int[] hand = hands[seat];
                card = hand[choose(hand, inTrick == 0 ? -1 : led)];
                hands[seat] = remove(hand, card);
                clients[seat - 1].send((byte) card);
                assertEquals(card, clients[2 - seat].read());
            }
            int suit = card / 13, rank = card % 13;
            if (inTrick == 0) led = suit;
            if (suit != led && trump == -1) trump = suit;
            weights[turn] = suit == led ? rank : suit == trump ? 13 + rank : -1;
            if (rank == 8) trickTens++;
            turn = (turn + 1) % 4;
            if (++played % 4 == 0) {
                for (int i = 0; i < 4; i++) if (weights[i] > weights[turn]) turn = i;
                tricks[turn % 2]++;
                tens[turn % 2] += trickTens;
                trickTens = 0;
                boolean over = tens[0] + tens[1] == 4 && (tens[0] != tens[1] || tricks[0] >= 7 || tricks[1] >= 7);
                if (over || played == 52) break;
            }
        }
        Intent[] again = new Intent[1];
        waitFor(() -> (again[0] = shadowOf(game).getNextStartedActivity()) != null, "PLAY_AGAIN");
        boolean win = tens[0] > tens[1] || (tens[0] == tens[1] && tricks[0] >= 7);
        boolean cot = tens[0] == 4 || tens[1] == 4;
        assertEquals("com.ttp.mendicot.PLAY_AGAIN", again[0].getAction());
        assertEquals(1, again[0].getIntExtra("mode", -1));
        assertEquals(win, again[0].getBooleanExtra("win", !win));
        assertEquals(cot, again[0].getBooleanExtra("cot", !cot));
        assertEquals(win ? (cot ? 2 : 0) : 1, again[0].getIntExtra("turn", -1));
        assertSession(again[0], win, cot);
        // The game ends once: no second result screen, no card after it.
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(20)) idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        for (RadioSocket c : clients) assertEquals(0, c.fromApp.available());
        pass.aiEnabled = false; // as playAgain does; it ends the table's drawing thread
    }

    static void assertSession(Intent again, boolean win, boolean cot) {
        assertEquals(0, again.getIntExtra("totalGames", -1));
        assertEquals(win ? 1 : 0, again.getIntExtra("gamesWon", -1));
        assertEquals(win ? 0 : 1, again.getIntExtra("gamesLost", -1));
        assertEquals(win && cot ? 1 : 0, again.getIntExtra("cotsGiven", -1));
        assertEquals(!win && cot ? 1 : 0, again.getIntExtra("cotsTaken", -1));
        long start = again.getLongExtra("startTime", 0);
        assertTrue(start > 0 && start <= System.currentTimeMillis());
    }

    /** A legal card, a Ten where one may be played, so that the game ends sooner. */
    static int choose(int[] hand, int led) {
        boolean follow = false;
        for (int c : hand) follow |= c / 13 == led;
        int pick = -1;
        for (int i = 0; i < hand.length; i++) {
            if (follow && hand[i] / 13 != led) continue;
            if (pick == -1 || hand[i] % 13 == 8) pick = i;
        }
        return pick;
    }

    static int[] remove(int[] hand, int card) {
        return Arrays.stream(hand).filter(c -> c != card).toArray();
    }

    /**
     * Client of a 4-seat game: scan and join, the host's redo of the teams, cut, pictures, then a
     * game where the host's deal puts every Ten into the first trick.
     */
    @Test
    public void clientRunsTheChainAndAGame() throws Exception {
        Activity hostJoin = Robolectric.buildActivity(host_join.class).setup().get();
        setName(hostJoin, NAMES[1]);
        hostJoin.findViewById(R.id.clientButton).performClick();
        client_connect scan = (client_connect) next(hostJoin, "CLIENT_CONNECT");
        waitFor(() -> scanning(scan), "the scan");
        BluetoothDevice host = device(9);
        scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host));
        waitFor(() -> scan.getListAdapter() != null && scan.getListAdapter().getCount() == 1, "the host listed");
        assertEquals("Phone 9\n00:11:22:33:44:09", scan.getListAdapter().getItem(0));
        RadioSocket link = Shadow.extract(scan.sockets[0]);
        assertEquals(host, scan.sockets[0].getRemoteDevice());
        scan.getListView().performItemClick(null, 0, 0);
        assertEquals(7, link.read());
        link.send((byte) 7);
        waitFor(() -> link.fromApp.available() == 3, "the name");
        assertEquals(NAMES[1], new String(link.readAll(), "UTF-8"));

        link.sendObject(NAMES);
        Activity teamSelect = next(scan, "TEAM_SELECT_NEW");
        Pass pass = pass(teamSelect);
        assertEquals("client", pass.getPlayerName());
        assertSame(scan.sockets[0], pass.getSocket());
        assertEquals(1, pass.getDealerSeat());
        assertEquals(3, pass.getPlayerCount());
        int[] seatTeams = {0, 1, 0, 1, 0, 1, 0, 1};
        for (int round = 0; round < 2; round++) {
            link.send((byte) 2);
            teamSelect.findViewById(R.id.teamTwoButton).performClick();
            assertEquals(1, link.read());
            link.sendObject(seatTeams);
            Activity teams = next(teamSelect, "TEAMS");
            assertArrayEquals(seatTeams, pass.getSeatTeams());
            assertEquals("Bob DROID-I", text(teams, R.id.tv21) + " " + text(teams, R.id.tv22));
            assertEquals(View.INVISIBLE, teams.findViewById(R.id.startButton).getVisibility());
            if (round == 1) {
                link.send((byte) 0);
                teamSelect = next(teams, "GAME_TYPE");
                break;
            }
            link.send((byte) 1);
            teamSelect = next(teams, "TEAM_SELECT_NEW");
            assertTrue(pass.isConnected());
        }
        Activity cut = teamSelect;
        assertEquals(View.INVISIBLE, cut.findViewById(R.id.cutButton).getVisibility());
        link.send((byte) 1);

        Activity images = next(cut, "TRANSFERRING_IMAGES");
        byte[] mine = link.readAll();
        assertTrue(mine.length > 0);
        byte[][] pictures = {picture(0xffff0000), mine, picture(0xff00ff00)};
        for (byte[] p : pictures) link.sendPicture(p);
        assertEquals(9, link.read());
        for (int i = 0; i < 3; i++) assertArrayEquals(pictures[i], pass.seatPackets[i]);
        int[] deal = new int[52];
        for (int c = 0; c < 52; c++) deal[c] = c / 13 * 13 + 12 - c % 13;
        link.send((byte) 9);
        link.sendObject(deal);
        game_screen game = (game_screen) next(images, "GAME_SCREEN");

        assertArrayEquals(Arrays.copyOfRange(deal, 13, 26), Arrays.copyOf(pass.rankPoints, 13));
        assertArrayEquals(new int[] {1, 2, -1, 0}, pass.teamTricks);
        waitFor(() -> pass.aiEnabled, "the deal");
        link.send((byte) 8);
        waitFor(() -> pass.roundNumber == 1 && game.drawerReady, "the client's turn");
        ((ViewGroup) game.findViewById(R.id.handLayout)).getChildAt(4).performClick();
        assertEquals(21, link.read());
        link.send((byte) 34);
        link.send((byte) 47);
        Intent[] again = new Intent[1];
        waitFor(() -> (again[0] = shadowOf(game).getNextStartedActivity()) != null, "PLAY_AGAIN");
        assertEquals("com.ttp.mendicot.PLAY_AGAIN", again[0].getAction());
        assertTrue(again[0].getBooleanExtra("win", false));
        assertTrue(again[0].getBooleanExtra("cot", false));
        assertEquals(1, again[0].getIntExtra("turn", -1));
        assertSession(again[0], true, true);
        pass.aiEnabled = false;
    }

    /** A client of a 2-human game gets two pictures and opens the two-player table. */
    @Test
    public void twoHumanGameOpensTheTwoPlayerTable() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Pass pass = (Pass) app;
        BluetoothSocket socket = device(9).createInsecureRfcommSocketToServiceRecord(
                UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a60"));
        socket.connect();
        pass.setSocket(socket);
        pass.setPlayerName("client");
        pass.setPlayerCount(2);
        RadioSocket link = Shadow.extract(socket);
        Activity images = Robolectric.buildActivity(transferring_images.class).setup().get();
        assertNotNull(link.readAll());
        byte[][] pictures = {picture(0xffff0000), picture(0xff0000ff)};
        for (byte[] p : pictures) link.sendPicture(p);
        assertEquals(9, link.read());
        link.send((byte) 9);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(images).getNextStartedActivity()) != null, "the table");
        assertEquals("com.ttp.mendicot.GAME_SCREEN_TWOPLAYER", started[0].getAction());
    }
}
