/*
 * Robolectric tests of the end-of-game screen, built from the extras that result() prepares for a
 * single-player session. They check the result text, the session fields kept on the Pass
 * application, the totals written to the "Mendicot" preferences and the next screen's action. A
 * Bluetooth case runs the client handshake over a RadioSocket shadow before the four-seat table
 * reopens.
 */
package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import com.cyvetra.mendicot.DeviceSupport.RadioSocket;
import java.util.Calendar;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import resources.R;

/** The end-of-game screen: its result, Play again, and Menu with the session added to the totals. */
@RunWith(RobolectricTestRunner.class)
public class PlayAgainTest {

    @Before
    public void setUp() {
        // Every data source reports a 100 ms duration and no preparation delay, so the screen's
        // MediaPlayer can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The extras game_screen_single sends after the third game of a session that began 150 s ago. */
    static Intent result(boolean win, boolean cot) {
        // The session so far: two games, two won, one cot given; startTime 150 s ago gives 2.5
        // minutes played.
        return new Intent("com.ttp.mendicot.PLAY_AGAIN").putExtra("turn", 2).putExtra("win", win).putExtra("cot", cot)
                .putExtra("mode", 0).putExtra("totalGames", 2).putExtra("gamesWon", 2).putExtra("gamesLost", 0)
                .putExtra("cotsGiven", 1).putExtra("cotsTaken", 0)
                .putExtra("startTime", Calendar.getInstance().getTimeInMillis() - 150000);
    }

    static String shownResult(playAgain screen) {
        // The result text is the first child of the view that holds the play again button.
        return ((TextView) ((android.view.ViewGroup) screen.findViewById(R.id.playAgainButton).getParent()).getChildAt(0))
                .getText().toString();
    }

    @Test
    public void playAgainStartsTheNextGameWithTheSessionKept() {
        playAgain screen = Robolectric.buildActivity(playAgain.class, result(true, true)).setup().get();
        assertEquals(screen.getString(R.string.single_result_win_cot), shownResult(screen));
        Pass pass = (Pass) screen.getApplication();
        assertTrue(pass.mediaPlayer.isPlaying());
        // totalGames is 3: the two games in the extras plus this one.
        assertEquals(3, pass.totalGames);
        assertEquals(2, pass.passCount);
        assertEquals(1, pass.teamAScore);
        assertEquals(2, pass.turnIndex);
        screen.findViewById(R.id.playAgainButton).performClick();
        assertEquals("com.ttp.mendicot.GAME_SCREEN_SINGLE", shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
        // Play again keeps the session, so the count is unchanged after the click.
        assertEquals(3, pass.totalGames);
    }

    @Test
    public void menuAddsTheSessionToTheTotals() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Mendicot", 0);
        prefs.edit().putInt("totalgames", 7).putInt("gameswon", 3).putInt("gameslost", 4).putLong("minPlayed", 10).commit();
        playAgain screen = Robolectric.buildActivity(playAgain.class, result(false, false)).setup().get();
        assertEquals(screen.getString(R.string.single_result_lose), shownResult(screen));
        screen.findViewById(R.id.menuButton).performClick();
        // 7 stored plus 3 session games gives 10.
        assertEquals(10, prefs.getInt("totalgames", 0));
        // 3 plus the session's 2 wins gives 5, while gameslost stays 4 because the extras carry 0
        // losses.
        assertEquals(5, prefs.getInt("gameswon", 0));
        assertEquals(4, prefs.getInt("gameslost", 0));
        assertEquals(1, prefs.getInt("cotsgiven", 0));
        assertEquals(0, prefs.getInt("cotstaken", -1));
        // 150 s counts as 2 whole minutes, so 10 becomes 12.
        assertEquals(12, prefs.getLong("minPlayed", 0));
        // A mode 0 session leaves the "TP" totals untouched.
        assertEquals(0, prefs.getInt("totalgamesTP", 0));
        assertEquals("com.ttp.mendicot.MENU", shadowOf(screen).getNextStartedActivity().getAction());
        Pass pass = (Pass) screen.getApplication();
        // Going to the menu clears the session on Pass.
        assertEquals(0, pass.totalGames);
        assertEquals(0, pass.turnIndex);
    }

    /** Play again after a 4-seat Bluetooth game: the client's handshake, then the 4-seat table again. */
    @Test
    @Config(shadows = RadioSocket.class)
    public void playAgainAfterAFourSeatGameReopensTheFourSeatTable() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice("AA:BB:CC:DD:EE:00")
                .createInsecureRfcommSocketToServiceRecord(UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a60"));
        // The shadow of the client's socket gives the test the other end of the link.
        RadioSocket host = Shadow.extract(socket);
        Pass pass = (Pass) RuntimeEnvironment.getApplication();
        // Three other players plus this one fill the four seats; mode 1 in the extras marks a
        // Bluetooth game.
        pass.setPlayerCount(3);
        pass.setPlayerName("client");
        pass.setSocket(socket);
        playAgain screen = Robolectric.buildActivity(playAgain.class, result(true, false).putExtra("mode", 1)).setup().get();
        // The host's byte is queued before the click, and after it the client is expected to have
        // written 43.
        host.send((byte) 52);
        screen.findViewById(R.id.playAgainButton).performClick();
        assertEquals(43, host.read());
        assertEquals("com.ttp.mendicot.GAME_SCREEN", shadowOf(screen).getNextStartedActivity().getAction());
    }
}
