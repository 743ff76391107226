package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import resources.R;

/**
 * The two-human Bluetooth table: it opens as host and as client, deals, and takes a card from each
 * side. The test plays the other device through Robolectric's Bluetooth socket streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwoPlayerTest.TableSurface.class)
public class TwoPlayerTest {

    /** The device's part: the table's SurfaceView gets a surface once it is attached to a window. */
    @Implements(SurfaceView.class)
    public static class TableSurface extends ShadowSurfaceView {
        @Implementation
        protected SurfaceHolder getHolder() {
            Surface surface = new Surface() {
                @Override
                public boolean isValid() {
                    return realView.isAttachedToWindow();
                }
            };
            return new FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }

                @Override
                public Canvas lockCanvas() {
                    return new Canvas();
                }
            };
        }
    }

    private static final UUID UUID0 = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a60");
    private final Pass pass = (Pass) RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<? extends Activity> controller;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        pass.setPlayerCount(2);
        pass.setPlayerNames(new String[] {"Asha", "Ravi"});
        // both players' pictures, as transferring_images leaves them
        try (InputStream picture = pass.getResources().openRawResource(R.drawable.default_picture)) {
            pass.seatPackets[0] = pass.seatPackets[1] = picture.readAllBytes();
        }
    }

    @After
    public void tearDown() throws IOException {
        pass.aiEnabled = false; // ends the table's own threads (the deal view's redraw loop)
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        socket.close();
    }

    /** Opens the screen through its intent action, as transferring_images and playAgain do. */
    private game_screen_twoPlayer open() throws Exception {
        Intent intent = new Intent("com.ttp.mendicot.GAME_SCREEN_TWOPLAYER");
        String name = pass.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        return (game_screen_twoPlayer) controller.get();
    }

    /** Runs the main looper until the condition holds (the table's threads post to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the overlay (skips the deal animation) until the deal is over and cards may be played. */
    private void awaitDeal(game_screen_twoPlayer table) throws InterruptedException {
        await(() -> {
            table.continueOverlay.performClick();
            return pass.aiEnabled;
        });
        await(() -> table.dialogView.getVisibility() == View.VISIBLE);
    }

    /** Plays one card as the other device: one byte, read by the table's listening thread. */
    private void send(int card) throws InterruptedException {
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // the pipe refuses a write until the table's next listening thread is reading
        await(() -> {
            try {
                feeder.write(card);
                feeder.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** Taps the hand's first card that follows the lead suit, or any card when it cannot. */
    private int tapCard(game_screen_twoPlayer table, int leadSuit) {
        ViewGroup hand = (ViewGroup) table.findViewById(R.id.layout_holder);
        assertEquals(pass.deckSize, hand.getChildCount());
        int k = 0;
        for (int i = pass.deckSize - 1; i >= 0; i--) {
            if (pass.rankPoints[i] / 13 == leadSuit) {
                k = i;
            }
        }
        int card = pass.rankPoints[k];
        hand.getChildAt(k).performClick();
        return card;
    }

    private static int follow(int[] hand, int leadSuit) {
        for (int card : hand) {
            if (card / 13 == leadSuit) {
                return card;
            }
        }
        return hand[hand.length - 1];
    }

    @Test
    public void hostDealsAndTakesACardFromEachSide() throws Exception {
        BluetoothServerSocket server = adapter.listenUsingInsecureRfcommWithServiceRecord("Connect", UUID0);
        BluetoothDevice client = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        socket = shadowOf(server).deviceConnected(client);
        pass.setPlayerName("host");
        pass.setDealerSeat(0);
        pass.setSockets(new BluetoothSocket[] {socket});

        game_screen_twoPlayer table = open();
        InputStream fromHost = shadowOf(socket).getOutputStreamSink();
        int[] deal = (int[]) new ObjectInputStream(fromHost).readObject();
        int[] sorted = deal.clone();
        Arrays.sort(sorted);
        for (int i = 0; i < 52; i++) {
            assertEquals(i, sorted[i]);
        }
        assertArrayEquals(Arrays.copyOfRange(deal, 0, 13), pass.rankPoints);
        assertArrayEquals(Arrays.copyOfRange(deal, 13, 26), table.hands[1].ranks);
        assertArrayEquals(Arrays.copyOfRange(deal, 26, 39), table.hands[2].ranks);
        assertArrayEquals(new int[] {0, 1, 2, 3}, pass.teamScores);
        awaitDeal(table);

        // the host leads: its card goes to the client and onto the table
        int hostCard = tapCard(table, -1);
        assertEquals(hostCard, fromHost.read());
        await(() -> table.cardsPlayedInTrick == 1);
        assertEquals(1, table.playedCardFrame.getChildCount());
        assertEquals(12, pass.deckSize);
        assertEquals(12, ((ViewGroup) table.findViewById(R.id.layout_holder)).getChildCount());

        // the client follows; the host shows it and hands the turn to its computer seat
        int clientCard = follow(Arrays.copyOfRange(deal, 39, 52), hostCard / 13);
        send(clientCard);
        await(() -> table.cardsPlayedInTrick == 2);
        assertEquals(clientCard, table.currentCard);
        assertEquals(2, table.playedCardFrame.getChildCount());
        assertEquals(2, pass.roundNumber);
        assertEquals(hostCard % 13, table.teamScores[0]);
        // a lead-suit card weighs its rank; the first card off the lead suit is trump: rank + 13
        assertEquals(clientCard % 13 + (clientCard / 13 == hostCard / 13 ? 0 : 13), table.teamScores[1]);

        // the options menu opens this session's stats
        pass.passCount = 3;
        shadowOf(table).clickMenuItem(R.id.session_stats_item);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(" 3", table.sessionStatText2.getText().toString());
    }

    @Test
    public void clientReadsItsHandAndTakesACardFromEachSide() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice host = adapter.getRemoteDevice("AA:BB:CC:DD:EE:00");
        socket = host.createInsecureRfcommSocketToServiceRecord(UUID0);
        socket.connect();
        pass.setPlayerName("client");
        pass.setDealerSeat(1);
        pass.setSocket(socket);
        int[] deal = new int[52];
        for (int i = 0; i < 52; i++) {
            deal[i] = (i * 7 + 3) % 52;
        }
        for (int b = 0; b < 52; b += 13) {
            Arrays.sort(deal, b, b + 13);
            for (int i = 0; i < 6; i++) {
                int t = deal[b + i];
                deal[b + i] = deal[b + 12 - i];
                deal[b + 12 - i] = t;
            }
        }
        ObjectOutputStream toClient = new ObjectOutputStream(shadowOf(socket).getInputStreamFeeder());
        toClient.writeObject(deal);
        toClient.flush();

        game_screen_twoPlayer table = open();
        assertArrayEquals(Arrays.copyOfRange(deal, 39, 52), pass.rankPoints);
        assertArrayEquals(new int[] {1, 2, 3, 0}, pass.teamTricks);

        // the host leads: the client shows its card, which also ends the deal animation
        send(deal[0]);
        await(() -> table.cardsPlayedInTrick == 1);
        assertEquals(deal[0], table.currentCard);
        assertEquals(deal[0] / 13, table.leadSuit);
        assertEquals(1, table.playedCardFrame.getChildCount());
        awaitDeal(table);

        // the client's turn: its card goes to the host
        int clientCard = tapCard(table, deal[0] / 13);
        assertEquals(clientCard, shadowOf(socket).getOutputStreamSink().read());
        await(() -> table.cardsPlayedInTrick == 2);
        assertEquals(2, table.playedCardFrame.getChildCount());
        assertEquals(12, pass.deckSize);

        // Back, "Yes": the session is added to the stats and the game mode screen opens
        pass.trickCount = 2;
        table.onBackPressed();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Sure you want to quit?", dialog.getTitle().toString());
        dialog.clickOnItem(0);
        SharedPreferences prefs = table.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("totalgamesTP", -1));
        assertEquals("com.ttp.mendicot.GAMEMODE", shadowOf(table).getNextStartedActivity().getAction());
        assertTrue(table.isFinishing());
        assertTrue(!adapter.isEnabled());
    }
}
