/*
 * Robolectric tests run the Bluetooth screens as the app chains them: player count, host or join,
 * lobby or scan, team choice, teams, cut, pictures, table and play again. Each next screen is
 * started from the intent the previous one recorded. The other phones are RadioSocket far ends, a
 * shadow registered through @Config, over which the test writes and reads bytes and serialized
 * objects. The Pass application object carries names, seats, pictures, the deal and turn state
 * across screens, and the tests read it directly. The screens work on their own threads, so every
 * check polls with waitFor, and the thread snapshot taken at construction separates the app's
 * threads from earlier ones.
 */
package com.cyvetra.mendicot.gameScreens;

import static com.cyvetra.mendicot.DeviceSupport.png;
import static com.cyvetra.mendicot.DeviceSupport.text;
import static com.cyvetra.mendicot.DeviceSupport.waitFor;
import static com.cyvetra.mendicot.gameScreens.TableSupport.assertSession;
import static com.cyvetra.mendicot.gameScreens.TableSupport.choose;
import static com.cyvetra.mendicot.gameScreens.TableSupport.remove;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import com.cyvetra.mendicot.DeviceSupport;
import com.cyvetra.mendicot.DeviceSupport.Display;
import com.cyvetra.mendicot.DeviceSupport.LegacyToast;
import com.cyvetra.mendicot.DeviceSupport.Link;
import com.cyvetra.mendicot.DeviceSupport.Radio;
import com.cyvetra.mendicot.DeviceSupport.RadioServer;
import com.cyvetra.mendicot.DeviceSupport.RadioSocket;
import com.cyvetra.mendicot.gameScreens.TableSupport.Tally;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import resources.R;

/**
 * The Bluetooth game over the screen chain, each screen run as the app joins them, with the other
 * phones played by the test at the far end of the app's sockets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RadioSocket.class, RadioServer.class, Radio.class, Display.class, LegacyToast.class})
public class BluetoothChainTest {

    // Seat order: host, first client, second client, as getPlayerNames reports them.
    static final String[] NAMES = {"Ann", "Bob", "Cid"};
    // Threads alive when the test instance is built. Any thread beyond this set was started by the
    // app under test.
    private final Set<Thread> before = DeviceSupport.threads();
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Every media source reports a duration of 100 ms and no preparation delay, so sounds load
        // without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts on. Tests that want the enable prompt turn it off first.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        TableSupport.leaveTable((Pass) RuntimeEnvironment.getApplication(), before, null);
    }

    /** Waits for the screen to start the next one by action and starts it as Android would. */
    static Activity next(Activity from, String action) {
        // A one-slot array lets the polling lambda hand out the intent it found.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, action);
        assertEquals("com.ttp.mendicot." + action, started[0].getAction());
        // Launches the recorded intent as a new activity and returns it, so each screen runs as
        // Android would have started it.
        return DeviceSupport.start(started[0]).get();
    }

    static Pass pass(Activity a) {
        return (Pass) a.getApplication();
    }

    static void setName(Activity a, String name) {
        // "Mendicot" with mode 0 (private) is the preferences file the screens read the player
        // name from.
        a.getSharedPreferences("Mendicot", 0).edit().putString("name", name).commit();
    }

    static BluetoothDevice device(int n) {
        // n must be one digit to keep the address at six octets: device(1) is "00:11:22:33:44:01",
        // named "Phone 1".
        return DeviceSupport.device("00:11:22:33:44:0" + n, "Phone " + n);
    }

    /** The scan has started: its receiver for found devices is registered. */
    static boolean scanning(Activity scan) {
        return shadowOf(scan.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND));
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Joins the parts in order: 3 bytes and 2 bytes give 5.
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** Sends the pictures as the host does, each once the app has stored the one before. */
    static void sendPictures(RadioSocket link, Pass pass, byte[]... pictures) {
        for (int i = 0; i < pictures.length; i++) {
            // A final copy of the index, because the lambda cannot capture the loop variable.
            int seat = i;
            link.send(pictures[i]);
            // The next picture is sent only after this seat's stored bytes match exactly, so the
            // app never gets two pictures run together.
            waitFor(() -> Arrays.equals(pictures[seat], pass.pictureBytes[seat]), "picture " + i + " stored");
        }
    }

    @Test
    public void joinTurnsBluetoothOnFirstAndThreePlayersMeansTwoPhones() throws Exception {
        Activity players = Robolectric.buildActivity(no_of_players.class).setup().get();
        players.findViewById(R.id.threePlayersButton).performClick();
        // Three players means two phones besides this one, so the count is 2.
        assertEquals(2, pass(players).getPlayerCount());
        Activity hostJoin = next(players, "HOST_JOIN");

        // With the adapter off, choosing to join must first ask to enable it.
        shadowOf(adapter).setEnabled(false);
        hostJoin.findViewById(R.id.clientButton).performClick();
        Prompt request = new Prompt(hostJoin);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(hostJoin).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled enable request starts nothing.
        assertNull(shadowOf(hostJoin).getNextStartedActivity());

        hostJoin.findViewById(R.id.clientButton).performClick();
        request = new Prompt(hostJoin);
        // Joining asks with request code 1, and an OK result goes on to the scan.
        assertEquals(1, request.code);
        shadowOf(hostJoin).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("com.ttp.mendicot.CLIENT_CONNECT", shadowOf(hostJoin).getNextStartedActivity().getAction());

        players.onBackPressed();
        // Back from the player count returns to the game mode screen.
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
            // The same start also sits in the plain start list; taking it here keeps next() from
            // finding it later.
            assertSame(intent, shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void scanFindingNoHostOpensNoDeviceFoundAndBackReturnsToHostJoin() throws Exception {
        Activity connecting = Robolectric.buildActivity(connecting.class).setup().get();
        // The connecting screen goes straight to the scan, which names this phone "client".
        client_connect scan = (client_connect) next(connecting, "CLIENT_CONNECT");
        assertEquals("client", pass(scan).getPlayerName());
        waitFor(() -> scanning(scan), "the scan");
        // No device is in range, so the scan gives up, finishes and stops discovery.
        Activity none = next(scan, "NO_DEV_FOUND");
        assertTrue(scan.isFinishing());
        assertFalse(adapter.isDiscovering());
        none.onBackPressed();
        assertEquals("com.ttp.mendicot.HOST_JOIN", shadowOf(none).getNextStartedActivity().getAction());
    }

    /** A scan lists every host that it finds, more than ten too. */
    @Test
    public void scanListsElevenHostsInRange() throws Exception {
        Radio radio = Shadow.extract(adapter);
        // Two-digit numbers 10 to 20 give eleven valid addresses, which device() cannot build.
        for (int n = 10; n < 21; n++) radio.inRange.add(DeviceSupport.device("00:11:22:33:44:" + n, "Phone " + n));
        client_connect scan = Robolectric.buildActivity(client_connect.class).setup().get();
        waitFor(() -> scan.getListAdapter() != null, "the hosts listed");
        assertEquals(11, scan.getListAdapter().getCount());
        // Items read name, newline, address, and the eleventh is the last one added.
        assertEquals("Phone 20\n00:11:22:33:44:20", scan.getListAdapter().getItem(10));
    }

    /** Host of a 4-seat game: lobby, teams, cut, pictures, then a whole game to PLAY_AGAIN. */
    @Test
    public void hostRunsTheChainAndAWholeGame() throws Exception {
        Activity players = Robolectric.buildActivity(no_of_players.class).setup().get();
        setName(players, NAMES[0]);
        players.findViewById(R.id.fourPlayersButton).performClick();
        // Four players means three other seats, so the count is 3.
        assertEquals(3, pass(players).getPlayerCount());
        Activity hostJoin = next(players, "HOST_JOIN");
        shadowOf(adapter).setEnabled(false);
        hostJoin.findViewById(R.id.hostButton).performClick();
        Prompt enable = new Prompt(hostJoin);
        // Hosting asks to enable Bluetooth with request code 2, and the adapter is turned on
        // before the OK result.
        assertEquals(2, enable.code);
        shadowOf(adapter).setEnabled(true);
        shadowOf(hostJoin).receiveResult(enable.intent, Activity.RESULT_OK, null);

        host_accept lobby = (host_accept) next(hostJoin, "HOST_ACCEPT");
        Prompt discoverable = new Prompt(lobby);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
        assertEquals(300, discoverable.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        // The discoverable request returns the granted duration as its result code, here the 300
        // seconds asked for.
        shadowOf(lobby).receiveResult(discoverable.intent, 300, null);
        RadioSocket[] clients = new RadioSocket[2];
        // The lobby's listener threads x and y each accept one phone.
        Thread[] listeners = {lobby.x, lobby.y};
        for (int i = 0; i < 2; i++) {
            Thread listener = listeners[i];
            // bserver is a private field that the listener sets once its server socket is open, so
            // it is polled by reflection.
            waitFor(() -> ReflectionHelpers.getField(listener, "bserver") != null, "the listener");
            BluetoothServerSocket server = ReflectionHelpers.getField(listener, "bserver");
            ShadowBluetoothServerSocket shadow = Shadow.extract(server);
            // deviceConnected hands the listener a socket, and its RadioSocket shadow is the far
            // end the test plays.
            clients[i] = Shadow.extract(shadow.deviceConnected(device(i + 1)));
            // Handshake: the phone sends 7 and the host echoes it.
            clients[i].send((byte) 7);
            assertEquals(7, clients[i].read());
        }
        // Names go only after both handshakes, as UTF-8 bytes.
        for (int i = 0; i < 2; i++) clients[i].send(NAMES[i + 1].getBytes("UTF-8"));

        Activity teamSelect = next(lobby, "TEAM_SELECT_NEW");
        Pass pass = pass(teamSelect);
        assertEquals("host", pass.getPlayerName());
        assertArrayEquals(NAMES, pass.getPlayerNames());
        assertEquals(0, pass.getLocalSeat());
        // Each phone receives the names in seat order as one serialized array.
        for (RadioSocket c : clients) assertArrayEquals(NAMES, (String[]) c.readObject());
        // Bob sends 1 and Cid sends 0, and the host taps team one. The teams screen below shows
        // byte 0 is team one and 1 is team two. Each phone then gets byte 2.
        clients[0].send((byte) 1);
        clients[1].send((byte) 0);
        teamSelect.findViewById(R.id.teamOneButton).performClick();
        for (RadioSocket c : clients) assertEquals(2, c.read());

        Activity teams = next(teamSelect, "TEAMS");
        // Eight entries alternate teams 0 and 1.
        int[] seatTeams = {0, 1, 0, 1, 0, 1, 0, 1};
        for (RadioSocket c : clients) assertArrayEquals(seatTeams, (int[]) c.readObject());
        // Ann and Cid share team one, and Bob is with the computer seat DROID-I.
        assertEquals("Ann Cid Bob DROID-I", text(teams, R.id.tv11) + " " + text(teams, R.id.tv12) + " "
                + text(teams, R.id.tv21) + " " + text(teams, R.id.tv22));
        assertEquals(View.VISIBLE, teams.findViewById(R.id.startButton).getVisibility());
        teams.findViewById(R.id.startButton).performClick();
        // Start sends byte 0 to each phone, and the cut below sends 1.
        for (RadioSocket c : clients) assertEquals(0, c.read());

        Activity cut = next(teams, "GAME_TYPE");
        assertEquals("CUT", text(cut, R.id.titleText));
        cut.findViewById(R.id.cutButton).performClick();
        for (RadioSocket c : clients) assertEquals(1, c.read());

        // The host's own picture is filled in from Pass once the transfer screen has made it.
        byte[][] pictures = {null, png(0xff0000ff), png(0xff00ff00)};
        for (int i = 0; i < 2; i++) clients[i].send(pictures[i + 1]);
        Activity images = next(cut, "TRANSFERRING_IMAGES");
        pictures[0] = pass.pictureBytes[0];
        assertArrayEquals(pictures[1], pass.pictureBytes[1]);
        assertArrayEquals(pictures[2], pass.pictureBytes[2]);
        for (RadioSocket c : clients) c.send((byte) 9);
        game_screen game = (game_screen) next(images, "GAME_SCREEN");
        // Each phone receives all three pictures back to back and then byte 9, read at the exact
        // total length.
        byte[] sent = concat(pictures[0], pictures[1], pictures[2], new byte[] {9});
        for (RadioSocket c : clients) assertArrayEquals(sent, c.read(sent.length));

        playWholeGame(game, pass, clients);
    }

    /**
     * A phone that leaves the lobby between its handshake and its name starts the lobby again,
     * and a lobby left before anyone joins ends its listeners and its wait.
     */
    @Test
    public void lobbyStartsAgainWhenAPhoneLeavesBeforeItsNameAndEndsWhenLeft() throws Exception {
        Pass pass = (Pass) RuntimeEnvironment.getApplication();
        pass.setPlayerCount(2);
        // The controller follows the activity it drives, so screen.get() returns the new lobby
        // after a restart.
        ActivityController<host_accept> screen = DeviceSupport.start(new Intent("com.ttp.mendicot.HOST_ACCEPT"));
        host_accept lobby = screen.get();
        Prompt discoverable = new Prompt(lobby);
        shadowOf(lobby).receiveResult(discoverable.intent, 300, null);
        waitFor(() -> ReflectionHelpers.getField(lobby.x, "bserver") != null, "the listener");
        ShadowBluetoothServerSocket server = Shadow.extract(ReflectionHelpers.getField(lobby.x, "bserver"));
        RadioSocket phone = Shadow.extract(server.deviceConnected(device(1)));
        phone.send((byte) 7);
        assertEquals(7, phone.read());
        // The phone hangs up after the handshake and before sending its name.
        phone.close();
        // The lobby replaces itself, so a new activity appears and the old one is destroyed.
        waitFor(() -> screen.get() != lobby, "the lobby to start again");
        assertTrue(lobby.isDestroyed());
        discoverable = new Prompt(screen.get());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
        shadowOf(screen.get()).receiveResult(discoverable.intent, 300, null);
        // The new lobby for two players runs three listeners, x, y and z, all awaited here.
        Thread[] listeners = {screen.get().x, screen.get().y, screen.get().z};
        for (Thread listener : listeners) waitFor(() -> ReflectionHelpers.getField(listener, "bserver") != null, "the listeners");
        screen.pause().stop().destroy();
        // Destroying the lobby must end every thread the app started.
        waitFor(() -> DeviceSupport.appThreads(before).isEmpty(), "the lobby's threads to end");
    }

    /**
     * Plays the two client phones and taps the host's hand, a Ten wherever one may be played,
     * while the host plays the computer seat; tallies tricks and Tens per team and checks that
     * the game ends once, by the rules, with the result and session extras that playAgain reads.
     */
    void playWholeGame(game_screen game, Pass pass, RadioSocket[] clients) throws Exception {
        // Both phones receive the same deal as one int array.
        int[] deal = (int[]) clients[0].readObject();
        assertArrayEquals(deal, (int[]) clients[1].readObject());
        int[] sorted = deal.clone();
        Arrays.sort(sorted);
        // Once sorted, the deal must read exactly 0 to 51, so it is a permutation of the deck.
        for (int c = 0; c < 52; c++) assertEquals(c, sorted[c]);
        // The host's hand is the first 13 cards of the deal, kept at the front of rankPoints.
        assertArrayEquals(Arrays.copyOf(deal, 13), Arrays.copyOf(pass.rankPoints, 13));
        // Seats 1 and 2 get deal slices 13 to 26 and 26 to 39. Seat 0 is read from Pass each turn.
        int[][] hands = {null, Arrays.copyOfRange(deal, 13, 26), Arrays.copyOfRange(deal, 26, 39)};
        int[] order = pass.playerOrder;
        // -1 is the computer seat, which the host plays.
        assertArrayEquals(new int[] {0, 1, 2, -1}, order);
        waitFor(() -> pass.aiEnabled, "the deal");

        // Turn i of a trick is order[i]; the test works out each trick by the rules and sees
        // whether the app lets the winner lead.
        Tally tally = new Tally();
        for (boolean over = false; !over; ) {
            int seat = order[tally.turn];
            // After each full trick, a human seat waits for the table to clear before the next
            // card. The computer seat, played by the host itself, does not wait.
            if (tally.played % 4 == 0 && tally.played > 0 && seat != -1) {
                // The table stays 2.5 s before it is cleared; a player leads only after that.
                waitFor(() -> game.trickEnded && game.cardsInTrick == 0 && game.canPlay, "the table cleared");
            }
            int card;
            if (seat == 0) {
                int now = tally.turn;
                // The app's roundNumber must equal the turn index the tally expects for the host.
                waitFor(() -> game.drawerReady && game.canPlay && pass.roundNumber == now, "the host's turn");
                // The host's current hand is the first deckSize entries of rankPoints, in the same
                // order as the hand's views, so index i is tapped.
                int[] hand = Arrays.copyOf(pass.rankPoints, pass.deckSize);
                int i = choose(hand, tally.led());
                card = hand[i];
                ((ViewGroup) game.findViewById(R.id.handLayout)).getChildAt(i).performClick();
                // Each card reaches both phones as one byte, which works because every card is
                // below 52.
                for (RadioSocket c : clients) assertEquals(card, c.read());
            } else if (seat == -1) {
                // The host plays the computer seat and sends its card to both phones.
                card = clients[0].read();
                assertEquals(card, clients[1].read());
            } else {
                int[] hand = hands[seat];
                card = hand[choose(hand, tally.led())];
                hands[seat] = remove(hand, card);
                // Seat s sends on clients[s-1], and the host relays it to the other phone
                // clients[2-s]: seat 1 reaches clients[1], and seat 2 reaches clients[0].
                clients[seat - 1].send((byte) card);
                assertEquals(card, clients[2 - seat].read());
            }
            // tally.play returns true once the card ends the game.
            over = tally.play(card);
        }
        Intent[] again = new Intent[1];
        waitFor(() -> (again[0] = shadowOf(game).getNextStartedActivity()) != null, "PLAY_AGAIN");
        boolean win = tally.win(), cot = tally.cot();
        assertEquals("com.ttp.mendicot.PLAY_AGAIN", again[0].getAction());
        assertEquals(1, again[0].getIntExtra("mode", -1));
        assertEquals(win, again[0].getBooleanExtra("win", !win));
        assertEquals(cot, again[0].getBooleanExtra("cot", !cot));
        // turn is 2 for a win with cot, 0 for a plain win and 1 for a loss.
        assertEquals(win ? (cot ? 2 : 0) : 1, again[0].getIntExtra("turn", -1));
        assertSession(again[0], win, cot);
        // the lock screen that the table turned off is back
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(game.keyguardLock)).isEnabled());
        // The game ends once: no second result screen, no card after it, and none awaited.
        // GameView's redraw loop ends as playAgain clears aiEnabled.
        pass.aiEnabled = false;
        // The app must reach a state where its threads wait only for input.
        waitFor(() -> DeviceSupport.quiet(before), "the table to wait for nothing but input");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of(), reading());
        // No byte is left unread toward either phone.
        for (RadioSocket c : clients) assertEquals(0, c.fromApp.available());
    }

    /**
     * Client of a 4-seat game: scan and join, the host's redo of the teams, cut, pictures, then a
     * game where the host's deal puts every Ten into the first trick.
     */
    @Test
    public void clientRunsTheChainAndAGame() throws Exception {
        Activity hostJoin = Robolectric.buildActivity(host_join.class).setup().get();
        setName(hostJoin, NAMES[1]);
        BluetoothDevice host = device(9);
        ((Radio) Shadow.extract(adapter)).inRange.add(host);
        hostJoin.findViewById(R.id.clientButton).performClick();
        client_connect scan = (client_connect) next(hostJoin, "CLIENT_CONNECT");
        waitFor(() -> scan.getListAdapter() != null && scan.getListAdapter().getCount() == 1, "the host listed");
        assertEquals("Phone 9\n00:11:22:33:44:09", scan.getListAdapter().getItem(0));
        // The scan already holds a socket to the host before the item is tapped.
        RadioSocket link = Shadow.extract(scan.sockets[0]);
        assertEquals(host, scan.sockets[0].getRemoteDevice());
        scan.getListView().performItemClick(null, 0, 0);
        // The client sends 7 first and the test echoes it, the reverse of the host's side.
        assertEquals(7, link.read());
        link.send((byte) 7);
        // "Bob" is 3 bytes in UTF-8.
        waitFor(() -> link.fromApp.available() == 3, "the name");
        assertEquals(NAMES[1], new String(link.readAll(), "UTF-8"));

        link.sendObject(NAMES);
        Activity teamSelect = next(scan, "TEAM_SELECT_NEW");
        Pass pass = pass(teamSelect);
        assertEquals("client", pass.getPlayerName());
        assertSame(scan.sockets[0], pass.getSocket());
        // The client sits at seat 1 and counts three other seats.
        assertEquals(1, pass.getLocalSeat());
        assertEquals(3, pass.getPlayerCount());
        int[] seatTeams = {0, 1, 0, 1, 0, 1, 0, 1};
        // Round 0 ends with host byte 1, which sends the client back to team choice. Round 1 ends
        // with byte 0, which goes on to the cut screen.
        for (int round = 0; round < 2; round++) {
            link.send((byte) 2);
            teamSelect.findViewById(R.id.teamTwoButton).performClick();
            // The client's tap on team two sends 1.
            assertEquals(1, link.read());
            link.sendObject(seatTeams);
            Activity teams = next(teamSelect, "TEAMS");
            assertArrayEquals(seatTeams, pass.getSeatTeams());
            assertEquals("Bob DROID-I", text(teams, R.id.tv21) + " " + text(teams, R.id.tv22));
            // Only the host can start, so the button is hidden here.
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
        // The client cannot cut, and host byte 1 moves it on.
        link.send((byte) 1);

        Activity images = next(cut, "TRANSFERRING_IMAGES");
        // The client's own picture is the first thing it sends.
        byte[] mine = link.readAll();
        assertTrue(mine.length > 0);
        // Seat order: the host's red picture, the client's own, then Cid's green one.
        byte[][] pictures = {png(0xffff0000), mine, png(0xff00ff00)};
        sendPictures(link, pass, pictures);
        // The client reports 9 once all three pictures are stored.
        assertEquals(9, link.read());
        for (int i = 0; i < 3; i++) assertArrayEquals(pictures[i], pass.pictureBytes[i]);
        int[] deal = new int[52];
        // Within each block of 13 the order is reversed: c=0 gives 12, c=12 gives 0 and c=13 gives
        // 25, so seat 1 holds 25 down to 13.
        for (int c = 0; c < 52; c++) deal[c] = c / 13 * 13 + 12 - c % 13;
        link.send((byte) 9);
        link.sendObject(deal);
        game_screen game = (game_screen) next(images, "GAME_SCREEN");

        assertArrayEquals(Arrays.copyOfRange(deal, 13, 26), Arrays.copyOf(pass.rankPoints, 13));
        // Screen order starts at the local seat: 1, 2, the computer seat, then the host.
        assertArrayEquals(new int[] {1, 2, -1, 0}, pass.screenOrder);
        waitFor(() -> pass.aiEnabled, "the deal");
        link.send((byte) 8);
        waitFor(() -> pass.roundNumber == 1 && game.drawerReady, "the client's turn");
        ((ViewGroup) game.findViewById(R.id.handLayout)).getChildAt(4).performClick();
        assertEquals(21, link.read());
        // Cid's 34 and the computer's 47 complete the trick, which ends the game with a win, cot
        // and turn 1.
        link.send((byte) 34);
        link.send((byte) 47);
        Intent[] again = new Intent[1];
        waitFor(() -> (again[0] = shadowOf(game).getNextStartedActivity()) != null, "PLAY_AGAIN");
        assertEquals("com.ttp.mendicot.PLAY_AGAIN", again[0].getAction());
        assertTrue(again[0].getBooleanExtra("win", false));
        assertTrue(again[0].getBooleanExtra("cot", false));
        assertEquals(1, again[0].getIntExtra("turn", -1));
        assertSession(again[0], true, true);
    }

    /** A client joined to a host, as the chain leaves it before the pictures; its far end. */
    static RadioSocket joined(Pass pass, int playerCount) throws Exception {
        BluetoothSocket socket = device(9).createInsecureRfcommSocketToServiceRecord(
                UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a60"));
        socket.connect();
        // Fills Pass as the chain would have, so the picture screen can start directly.
        pass.setSocket(socket);
        pass.setPlayerName("client");
        pass.setPlayerCount(playerCount);
        return Shadow.extract(socket);
    }

    /** The app's threads that wait to read a socket. */
    List<Thread> reading() {
        // Keeps only the threads started since the snapshot that have a Link frame on their stack,
        // which are those reading a socket.
        return DeviceSupport.appThreads(before).stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(Link.class.getName()))).collect(Collectors.toList());
    }

    /**
     * A client loses a game of two tricks on the computer seat's last card: the host takes the
     * first, its partner trumps the second (the deal holds only the client's hand; the test plays
     * the other seats). With the game over, no thread of the client waits for a card, so that
     * playAgain's handshake is the only reader of the socket.
     */
    @Test
    public void clientWaitsForNoCardOnceTheGameIsOver() throws Exception {
        Pass pass = (Pass) RuntimeEnvironment.getApplication();
        RadioSocket link = joined(pass, 3);
        // The client takes seat 1 with the three test names.
        pass.setLocalSeat(1);
        pass.setPlayerNames(NAMES);
        Activity images = Robolectric.buildActivity(transferring_images.class).setup().get();
        // The client's own picture, read back from the socket, is stored as seat 1.
        sendPictures(link, pass, png(0xffff0000), link.readAll(), png(0xff00ff00));
        assertEquals(9, link.read());
        int[] deal = new int[52];
        // Only seat 1's slice, 13 to 25, is filled: cards 20 down to 13, then 4 down to 0.
        System.arraycopy(new int[] {20, 19, 18, 17, 16, 15, 14, 13, 4, 3, 2, 1, 0}, 0, deal, 13, 13);
        link.send((byte) 9);
        link.sendObject(deal);
        game_screen game = (game_screen) next(images, "GAME_SCREEN");
        // Each row is the host's lead, the client's card, Cid's card and the computer seat's card,
        // in turn order.
        for (int[] trick : new int[][] {{8, 4, 7, 6}, {21, 20, 34, 47}}) {
            waitFor(() -> game.canPlay && game.cardsInTrick == 0, "the table cleared");
            link.send((byte) trick[0]);
            // roundNumber 1 is the client's place in the trick.
            waitFor(() -> pass.roundNumber == 1 && pass.aiEnabled && game.drawerReady && game.canPlay, "the client's turn");
            int i = 0;
            while (pass.rankPoints[i] != trick[1]) i++;
            ((ViewGroup) game.findViewById(R.id.handLayout)).getChildAt(i).performClick();
            assertEquals(trick[1], link.read());
            // Both remaining cards arrive in one write.
            link.send((byte) trick[2], (byte) trick[3]);
        }
        Intent[] again = new Intent[1];
        waitFor(() -> (again[0] = shadowOf(game).getNextStartedActivity()) != null, "PLAY_AGAIN");
        assertFalse(again[0].getBooleanExtra("win", true));
        assertTrue(again[0].getBooleanExtra("cot", false));
        // After the game no client thread is left reading the socket.
        assertEquals(List.of(), reading());
    }

    /**
     * A client of a 2-human game whose saved picture is gone sends the default one, gets the two
     * pictures in one burst and opens the two-player table; the pictures stay drawable after the
     * screen is gone.
     */
    @Test
    public void twoHumanGameOpensTheTwoPlayerTable() throws Exception {
        Pass pass = (Pass) RuntimeEnvironment.getApplication();
        // Two humans, so the count is 2.
        RadioSocket link = joined(pass, 2);
        pass.getSharedPreferences("Mendicot", 0).edit().putString("pic", "/sdcard/gone.png").commit();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the device's, no picture from no file
        ActivityController<transferring_images> screen = Robolectric.buildActivity(transferring_images.class).setup();
        Activity images = screen.get();
        byte[] mine = link.readAll();
        // The default picture the client sent decodes, though the saved file is missing.
        assertNotNull(BitmapFactory.decodeByteArray(mine, 0, mine.length));
        byte[][] pictures = {png(0xffff0000), mine};
        // Both pictures arrive in one write, and the app must still split them into two.
        link.send(concat(pictures));
        waitFor(() -> Arrays.equals(pictures[1], pass.pictureBytes[1]), "the second picture stored");
        assertArrayEquals(pictures[0], pass.pictureBytes[0]);
        // The client reports 9, and the host's 9 in reply opens the table.
        assertEquals(9, link.read());
        link.send((byte) 9);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(images).getNextStartedActivity()) != null, "the table");
        // Two humans get the two-player table.
        assertEquals("com.ttp.mendicot.GAME_SCREEN_TWOPLAYER", started[0].getAction());
        screen.pause().stop().destroy();
        // The static pictures in Pass must survive the screen's destruction.
        for (int i = 0; i < 2; i++) assertFalse(Pass.pictures[i].isRecycled());
    }
}
