/*
 * Plays the two-player Bluetooth table against the app from the other phone's end, using the
 * `RadioSocket` shadow of the connected socket. The socket carries the deal as an object and
 * single bytes for cards. Each test connects as host or as client, opens the table by its intent
 * action, may tap through the deal, and either plays a whole game with `Tally` predicting each
 * trick or sets the table's fields to a late trick and sends the last card. `endOfGame` waits for
 * the single result intent and for the table's threads to end. `tearDown` always leaves the table
 * so threads do not carry into the next test.
 */
package com.cyvetra.mendicot.gameScreens;

import static com.cyvetra.mendicot.DeviceSupport.idle;
import static com.cyvetra.mendicot.DeviceSupport.waitFor;
import static com.cyvetra.mendicot.gameScreens.TableSupport.assertSession;
import static com.cyvetra.mendicot.gameScreens.TableSupport.choose;
import static com.cyvetra.mendicot.gameScreens.TableSupport.remove;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import com.cyvetra.mendicot.DeviceSupport;
import com.cyvetra.mendicot.DeviceSupport.Display;
import com.cyvetra.mendicot.DeviceSupport.RadioSocket;
import com.cyvetra.mendicot.gameScreens.TableSupport.Tally;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import resources.R;

/**
 * The two-human Bluetooth table: a whole game as host to PLAY_AGAIN and on to the next, the last
 * trick taken by a computer seat, the client's side of a game to its end, and quitting. The test
 * plays the other phone at the far end of the app's socket; the table's pauses pass at once.
 */
@RunWith(GameScreenSingleTest.Runner.class)
@Config(shadows = {RadioSocket.class, Display.class}, instrumentedPackages = "com.cyvetra.mendicot.gameScreens")
public class TwoPlayerTest {

    // The same service record id is used by the host's listening socket and the client's outgoing
    // socket, so the two ends match.
    private static final UUID UUID0 = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a60");
    private final Pass pass = (Pass) RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<? extends Activity> controller;
    private BluetoothSocket socket;
    // Threads alive when the test object is built, so `leaveTable` and `endOfGame` can tell which
    // threads the test started.
    private final Set<Thread> before = DeviceSupport.threads();

    @Before
    public void setUp() throws IOException {
        // Every media source reports a 100 ms duration and no preparation delay, so the table's
        // sounds prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        pass.setPlayerCount(2);
        pass.setPlayerNames(new String[] {"Asha", "Ravi"});
        // both players' pictures, as transferring_images leaves them
        try (InputStream picture = pass.getResources().openRawResource(R.drawable.default_picture)) {
            // Both players' pictures share one byte array, read from the default picture resource.
            pass.pictureBytes[0] = pass.pictureBytes[1] = picture.readAllBytes();
        }
    }

    @After
    public void tearDown() throws Exception {
        // The controller may still be null when a test never opened a table; `leaveTable` then
        // skips the destroy.
        TableSupport.leaveTable(pass, before, controller);
    }

    /** Connects the client's phone to this phone, the host. */
    private RadioSocket host() throws IOException {
        BluetoothServerSocket server = adapter.listenUsingInsecureRfcommWithServiceRecord("Connect", UUID0);
        // The shadow server socket hands back the connected socket as if the remote phone had
        // connected.
        socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"));
        pass.setPlayerName("host");
        pass.setLocalSeat(0);
        pass.setSockets(new BluetoothSocket[] {socket});
        // The shadow is this test's side of the app's socket: what it sends the app reads, and
        // what it reads the app wrote.
        return Shadow.extract(socket);
    }

    /** Opens the screen through its intent action, as transferring_images and playAgain do. */
    private game_screen_twoPlayer open() throws Exception {
        controller = DeviceSupport.start(new Intent("com.ttp.mendicot.GAME_SCREEN_TWOPLAYER"));
        return (game_screen_twoPlayer) controller.get();
    }

    /** Taps the overlay (skips the deal animation) until the deal is over and cards may be played. */
    private void awaitDeal(game_screen_twoPlayer table) {
        // Each poll taps the overlay to skip the animation. `aiEnabled` turning true marks the end
        // of the deal.
        waitFor(() -> {
            table.continueOverlay.performClick();
            return pass.aiEnabled;
        }, "the deal");
        waitFor(() -> table.dialogView.getVisibility() == View.VISIBLE, "the score counter");
    }

    /**
     * Seats 2 and 3 and the host have played these cards, all of the suit led, to the trick that
     * playedCount ends, each scoring its rank; the client, seat 1, plays last.
     */
    private void clientPlaysLast(game_screen_twoPlayer table, int playedCount, int... cards) {
        // `playedCount` counts cards in the whole game. Example: with 51 and cards 25, 18, 15,
        // positions 48 to 50 get those cards, and seats 2, 3 and 0 get weights 12, 5 and 2.
        table.playedCount = playedCount;
        for (int i = 0; i < 3; i++) {
            table.cardTrickIndex[playedCount - 3 + i] = cards[i];
            table.trickValues[(2 + i) % 4] = cards[i] % 13;
        }
        pass.roundNumber = 1;
        // Three cards are already on the table, and the lead suit is taken from the first of them,
        // so the client's card closes the trick.
        table.cardsPlayedInTrick = 3;
        table.leadSuit = cards[0] / 13;
    }

    /** The result screen the table started; then, once the table's own threads have ended, none other. */
    private Intent endOfGame(game_screen_twoPlayer table) {
        Intent[] again = new Intent[1];
        // The intent is taken off the queue as soon as it is seen, so the later check finds any
        // second start.
        waitFor(() -> (again[0] = shadowOf(table).getNextStartedActivity()) != null, "PLAY_AGAIN");
        assertEquals("com.ttp.mendicot.PLAY_AGAIN", again[0].getAction());
        assertEquals(1, again[0].getIntExtra("mode", -1));
        assertTrue(table.isFinishing());
        // Waits until no thread of a class in this package, started during the test, is still
        // alive. Only then can nothing else start an activity.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getClass().getName().startsWith("com.cyvetra.mendicot.gameScreens.")),
                "the table's threads");
        idle();
        // A second intent here would mean the game ended twice.
        assertNull(shadowOf(table).getNextStartedActivity());
        return again[0];
    }

    /**
     * Host: deals, then plays its hand (a Ten wherever one may be played) while the test plays the
     * client's phone and the host plays both computer seats; the test works out each trick by the
     * rules and checks that the game ends once, with the result and session that playAgain reads.
     */
    @Test
    public void hostPlaysAWholeGameToPlayAgain() throws Exception {
        RadioSocket client = host();
        game_screen_twoPlayer table = open();
        // The host sends the whole shuffled deal as one object before the table shows anything.
        int[] deal = (int[]) client.readObject();
        int[] sorted = deal.clone();
        Arrays.sort(sorted);
        // The sorted deal must be exactly 0 to 51, so each card appears once.
        for (int i = 0; i < 52; i++) {
            assertEquals(i, sorted[i]);
        }
        // Blocks of 13: the first is the host's own hand, the next two go to the table's
        // `hands[1]` and `hands[2]`, and the last is the client's.
        assertArrayEquals(Arrays.copyOfRange(deal, 0, 13), pass.rankPoints);
        assertArrayEquals(Arrays.copyOfRange(deal, 13, 26), table.hands[1].ranks);
        assertArrayEquals(Arrays.copyOfRange(deal, 26, 39), table.hands[2].ranks);
        assertArrayEquals(new int[] {0, 1, 2, 3}, pass.playerOrder);
        KeyguardManager.KeyguardLock keyguard = table.keyguardLock;
        // While the table is open, its keyguard lock must be disabled.
        assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard)).isEnabled());
        awaitDeal(table);

        // the options menu opens this session's stats: 2 minutes so far
        pass.lastMoveTime -= 150000;
        shadowOf(table).clickMenuItem(R.id.session_stats_item);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(" 2", table.sessionStatText6.getText().toString());

        // Seat i plays turn i of a trick led by seat 0; the host and its computer seat 2 are one
        // team, the client and seat 3 the other.
        int[] clientHand = Arrays.copyOfRange(deal, 39, 52);
        Tally tally = new Tally();
        for (boolean over = false; !over; ) {
            int card;
            if (tally.turn == 0) {
                // Cards already in the current trick; the host's turn is only ready once the table
                // shows that many.
                int inTrick = tally.played % 4;
                waitFor(() -> pass.roundNumber == 0 && table.canPlayCard && table.inputEnabled
                        && table.cardsPlayedInTrick == inTrick, "the host's turn");
                // The host's hand is the first `deckSize` entries of `rankPoints`.
                int[] hand = Arrays.copyOf(pass.rankPoints, pass.deckSize);
                int k = choose(hand, tally.led());
                card = hand[k];
                ViewGroup row = (ViewGroup) table.findViewById(R.id.layout_holder);
                // The row holds one view per card, in hand order, so child k is the card `choose`
                // picked.
                assertEquals(hand.length, row.getChildCount());
                row.getChildAt(k).performClick();
                assertEquals(card, client.read());
                // After the host's card in trick t, counting from 0, it holds 12 - t cards; in the
                // first trick, for example, 12.
                assertEquals(12 - tally.played / 4, pass.deckSize);
            } else if (tally.turn == 1) {
                card = clientHand[choose(clientHand, tally.led())];
                clientHand = remove(clientHand, card);
                // The client's card goes to the host as one byte, chosen by the same rule.
                client.send((byte) card);
            } else {
                // Turns 2 and 3 are the computer seats. The host plays them and sends each of
                // their cards to the client.
                card = client.read();
            }
            over = tally.play(card);
        }
        boolean win = tally.win(), cot = tally.cot();
        Intent again = endOfGame(table);
        // `handsValue` shows the host team's tricks, and the other field shows the tricks played
        // in all.
        assertEquals(String.valueOf(tally.tricks[0]), table.handsValue.getText().toString());
        assertEquals(String.valueOf(tally.tricks[0] + tally.tricks[1]), table.playerThreeScore.getText().toString());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(win, again.getBooleanExtra("win", !win));
        assertEquals(cot, again.getBooleanExtra("cot", !cot));
        // The expected `turn` extra is 2 for a win with a cot, 0 for a plain win and 1 for a loss.
        assertEquals(win ? (cot ? 2 : 0) : 1, again.getIntExtra("turn", -1));
        assertSession(again, win, cot);
        assertEquals(pass.lastMoveTime, again.getLongExtra("startTime", -1));

        // the table closes, and the lock screen is back; on Play again the host waits for the
        // client's byte, answers it and opens the two-player table again
        controller.pause().stop().destroy();
        // Once the table is destroyed, the lock it disabled is enabled again.
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard)).isEnabled());
        controller = Robolectric.buildActivity(playAgain.class, again).setup();
        assertEquals(1, pass.totalGames);
        // The client's byte is queued before the click, so the host can read it at once and
        // answer.
        client.send((byte) 43);
        controller.get().findViewById(R.id.playAgainButton).performClick();
        // The host answers with the byte 52 and then starts the two-player table again.
        assertEquals(52, client.read());
        assertEquals("com.ttp.mendicot.GAME_SCREEN_TWOPLAYER", shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    /**
     * The last trick, taken by a computer seat on the client's card, ends the game once: the
     * computer seat has no card left to lead.
     */
    @Test
    public void computerSeatTakingTheLastTrickEndsTheGameOnce() throws Exception {
        RadioSocket client = host();
        game_screen_twoPlayer table = open();
        awaitDeal(table);
        // The last trick: seat 2 led the Ace of suit 1 (card 25), seat 3 and the host followed
        // (cards 18 and 15), and the computer seats' hands are empty. Each side has six tricks; the
        // host's side two Tens, the client's one. The client's Ten of suit 1 is the last card.
        clientPlaysLast(table, 51, 25, 18, 15);
        // Both computer hands are empty, so after this trick no seat has a card to lead.
        table.hands[1].rankCount = table.hands[2].rankCount = 0;
        // Tens so far: two for the host's side, one for the client's. With the client's Ten, which
        // falls to seat 2's Ace, the host's side ends with three Tens and seven tricks to six.
        table.pointCount = 2;
        table.oppPointCount = 1;
        table.handsWon = table.oppHandsWon = 6;
        // Message 2 goes to the table's handler as in live play; the client's card then arrives by
        // socket.
        table.handler.sendEmptyMessage(2);
        client.send((byte) 21);
        Intent again = endOfGame(table);
        assertTrue(again.getBooleanExtra("win", false));
        assertEquals(1, again.getIntExtra("gamesWon", -1));
        // The host's side ends with the seventh trick, as the rules above predict.
        assertEquals("7", table.handsValue.getText().toString());
    }

    /**
     * A trick led by computer seat 2 and taken by seat 3, whose partner, the client, throws a low
     * card of another suit last: seat 3's hand learns that the client holds no Ten at all.
     */
    @Test
    public void partnerOfTheWinnerThrowingAnotherSuitHoldsNoTen() throws Exception {
        RadioSocket client = host();
        game_screen_twoPlayer table = open();
        awaitDeal(table);
        // seat 2 led the Two of suit 0 (card 0), seat 3 took it with the Ace (12) and the host
        // followed (1); trump is suit 3, and seat 3's hand knows nothing yet of suit 0's Ten or of
        // the client's hand
        clientPlaysLast(table, 3, 0, 12, 1);
        // A first card has already been played, and trump is suit 3, so the client's card 26, suit
        // 2 rank 0, is neither the suit led nor trump.
        table.firstCardPlayed = true;
        table.trumpSuit = 3;
        table.hands[2].suits[0] = -1;
        // Every entry of the client's row starts true, so the assertion can only pass if the table
        // clears it.
        Arrays.fill(table.hands[2].possible[1], true);
        table.handler.sendEmptyMessage(2);
        client.send((byte) 26);
        waitFor(() -> table.playedCount > 3, "the client's card");
        // After the client throws off a low card, seat 3's hand marks it as holding no Ten of any
        // suit.
        assertArrayEquals(new boolean[4], table.hands[2].possible[1]);
    }

    /**
     * Client: reads its hand from the host's deal and shows the host's cards; its own card goes to
     * the host. The first trick holds all four Tens and the client's trump takes it: a cot, and
     * the game ends.
     */
    @Test
    public void clientTakesTheTrickOfAllFourTensAndEndsTheGame() throws Exception {
        shadowOf(adapter).setEnabled(true);
        socket = adapter.getRemoteDevice("AA:BB:CC:DD:EE:00").createInsecureRfcommSocketToServiceRecord(UUID0);
        socket.connect();
        RadioSocket hostPhone = Shadow.extract(socket);
        pass.setPlayerName("client");
        pass.setLocalSeat(1);
        pass.setSocket(socket);
        // each 13-card block of the deal is one suit, highest first: the host holds suit 0, the
        // computer seats 2 and 3 suits 1 and 2, the client suit 3
        int[] deal = new int[52];
        for (int c = 0; c < 52; c++) {
            // Position c gets rank 12 - c % 13 of its block's suit, so each block runs from the
            // Ace down. For example, position 4 gets 8, the Ten of suit 0.
            deal[c] = c / 13 * 13 + 12 - c % 13;
        }
        hostPhone.sendObject(deal);

        game_screen_twoPlayer table = open();
        assertArrayEquals(Arrays.copyOfRange(deal, 39, 52), pass.rankPoints);
        // The client sees itself first, so the screen order starts at seat 1 and wraps to seat 0.
        assertArrayEquals(new int[] {1, 2, 3, 0}, pass.screenOrder);

        // the host leads its Ten: the client shows it, which also ends the deal animation
        hostPhone.send((byte) 8);
        waitFor(() -> table.cardsPlayedInTrick == 1, "the host's card");
        assertEquals(8, table.currentCard);
        assertEquals(0, table.leadSuit);
        assertEquals(1, table.playedCardFrame.getChildCount());
        awaitDeal(table);

        // holding no card of suit 0, the client plays its Ten of suit 3 (fifth in its hand): trump
        ((ViewGroup) table.findViewById(R.id.layout_holder)).getChildAt(4).performClick();
        // The fifth card of the client's hand is 51 - 4 = 47, the Ten of suit 3.
        assertEquals(47, hostPhone.read());
        waitFor(() -> table.cardsPlayedInTrick == 2, "the client's card");
        assertEquals(2, table.playedCardFrame.getChildCount());
        assertEquals(12, pass.deckSize);
        // The client holds no suit 0, so its card makes suit 3 trump.
        assertEquals(3, table.trumpSuit);

        // the computer seats can only throw their Tens away
        hostPhone.send((byte) 21, (byte) 34);
        Intent again = endOfGame(table);
        // The client's side has taken a single trick, yet the game ends at once with a cot.
        assertEquals("1", table.handsValue.getText().toString());
        assertTrue(again.getBooleanExtra("win", false));
        assertTrue(again.getBooleanExtra("cot", false));
        // The `turn` value here is 1, for a game won by taking all four Tens as the client.
        assertEquals(1, again.getIntExtra("turn", -1));
        assertEquals(1, again.getIntExtra("gamesWon", -1));
        assertEquals(1, again.getIntExtra("cotsGiven", -1));
    }

    /** Back, "Yes": the session goes into the two-player stats, Bluetooth off, the game mode screen opens. */
    @Test
    public void quittingAddsTheSessionToTheStats() throws Exception {
        host();
        shadowOf(adapter).setEnabled(true);
        game_screen_twoPlayer table = open();
        // Two games counted in the session must reach the two-player stats when the player quits.
        pass.totalGames = 2;
        table.onBackPressed();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Sure you want to quit?", dialog.getTitle().toString());
        // The dialog's first item is the confirming answer.
        dialog.clickOnItem(0);
        SharedPreferences prefs = table.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("totalgamesTP", -1));
        assertEquals("com.ttp.mendicot.GAMEMODE", shadowOf(table).getNextStartedActivity().getAction());
        assertTrue(table.isFinishing());
        // Quitting must leave the Bluetooth adapter disabled.
        assertTrue(!adapter.isEnabled());
    }

    /** Leaving the table after the deal, with the game still on: the view's drawing thread ends with it. */
    @Test
    public void leavingTheTableDuringTheGameEndsItsView() throws Exception {
        host();
        game_screen_twoPlayer table = open();
        awaitDeal(table);
        // The view's thread is captured before leaving, because the screen may drop its reference
        // when destroyed.
        Thread view = table.trickView.thread;
        controller.pause().stop().destroy();
        // The view's drawing thread must end within the shared deadline once the table is
        // destroyed.
        view.join(DeviceSupport.DEADLINE);
        assertFalse(view.isAlive());
    }
}
