/*
 * Drives the single-player screen under Robolectric through whole games, then checks its result
 * screen and saved stats against the scores the game engine held. The JUnit rule gets the current
 * screen's game through a supplier that reads the `screen` field, so every screen must be opened
 * through `open` for the rule to follow it. `playToResult` taps seat 0's first legal card on each
 * of its turns until the result view is up and the saved game count matches. `assertResult` then
 * works out, from the captured scores, which result text and which stat key must appear. All stats
 * are read from the "Mendicot" shared preferences.
 */
package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.view.View;
import android.widget.TextView;
import cards.AiPlayer;
import cards.DeckBase;
import cards.GameManager;
import com.cyvetra.mendicot.DeviceSupport;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import java.util.ArrayList;
import java.util.List;
import resources.R;

/** The single-player game on the cards engine, from its action to its result screens. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
    private SinglePlayer screen;
    /**
     * The supplier is read lazily and gives null until `open` has stored a screen, so the rule
     * always sees the latest screen's game, including the second one opened by Play again.
     */
    @Rule public final DeviceSupport.Engine engine = new DeviceSupport.Engine(() -> screen == null ? null : screen.game);

    private SinglePlayer open(Intent intent) {
        // Assigns the field as well as returning the screen, which is what keeps the rule's
        // supplier pointed at this game.
        return screen = engine.start(intent);
    }

    /**
     * Plays seat 0 by tapping its first legal card whenever its turn arrow shows, until the result
     * screen is up and the stats are saved. Returns the last scores seen before the result: our
     * Tens, their Tens, our tricks, their tricks.
     */
    private int[] playToResult(SinglePlayer screen, SharedPreferences prefs, int games) {
        // Slots 0 to 3 hold our Tens, their Tens, our tricks and their tricks. They are
        // overwritten on every round that is not yet the result, so they keep the values from the
        // last such round.
        int[] scores = new int[4];
        engine.run(() -> {
            GameManager game = screen.game;
            // The play-again button exists only on the result screen. Once it is there, the step
            // ends only when the saved `totalgames` has reached the expected count, because the
            // stats may be written after the result view appears.
            if (screen.findViewById(R.id.playAgainButton) != null) {
                return prefs.getInt("totalgames", 0) == games;
            }
            scores[0] = game.ourMendis;
            scores[1] = game.theirMendis;
            scores[2] = game.ourHands;
            scores[3] = game.theirHands;
            // Tapping happens only after the scores are copied, so a round that plays the deciding
            // card has already recorded the state before it.
            engine.tapOnTurn(screen, screen.players[0]);
            return false;
        }, "the result of game " + games);
        return scores;
    }

    /** The result screen shown must be the one the scores give, and its stat key must be counted. */
    private static void assertResult(SinglePlayer screen, SharedPreferences prefs, int[] s, int games) {
        // The game is decided only when all four Tens are taken and either they are not split two
        // and two or one side has at least seven tricks. Any other score means the result screen
        // came early.
        assertTrue("game ended early: " + java.util.Arrays.toString(s),
                s[0] + s[1] == 4 && (s[0] != s[1] || s[2] >= 7 || s[3] >= 7));
        // A side holding all four Tens decides the key before tricks do. For example, scores {3,
        // 1, 5, 8} give "gameswon" because our Tens lead. Scores {2, 2, 6, 7} give "gameslost"
        // because our 6 tricks do not beat their 7.
        String key = s[1] == 4 ? "cotstaken" : s[0] == 4 ? "cotsgiven"
                : s[0] > s[1] || (s[0] == s[1] && s[2] > s[3]) ? "gameswon" : "gameslost";
        int text = key.equals("cotstaken") ? R.string.cards_cot_taken : key.equals("cotsgiven") ? R.string.cards_cot_given
                : key.equals("gameswon") ? R.string.cards_won : R.string.cards_lost;
        // The result's layout is the first child of the content frame, and its first child is the
        // text view that shows the outcome.
        ViewGroup result = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(text), ((TextView) result.getChildAt(0)).getText().toString());
        assertEquals(games, prefs.getInt("totalgames", 0));
        // Every game falls into exactly one of the four outcome keys, so the keys together must
        // add up to the game count.
        assertEquals(games, prefs.getInt("gameswon", 0) + prefs.getInt("gameslost", 0)
                + prefs.getInt("cotsgiven", 0) + prefs.getInt("cotstaken", 0));
        assertTrue(prefs.getInt(key, 0) >= 1);
        assertTrue(prefs.contains("minPlayed"));
        // The two-player total must stay zero, which shows the single-player game did not count
        // itself as a Bluetooth session.
        assertEquals(0, prefs.getInt("totalgamesTP", 0));
    }

    /**
     * A Bluetooth game left the online flags set; the single-player game still plays offline. Two
     * whole games: the first ends with Play again, which opens the next, and that one with Quit.
     */
    @Test
    public void wholeGamesToTheirResultThenPlayAgainAndQuit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        prefs.edit().putString("name", "Asha").commit();
        // Both online flags are left set as a Bluetooth game would leave them. The test shows the
        // screen still plays all of its seats locally.
        DeckBase.isOnline = true;
        DeckBase.isBluetooth = true;

        SinglePlayer screen = open(new Intent("com.ttp.mendicot.gameScreens.SINGLEPLAYER").setPackage(context.getPackageName()));
        assertEquals(SinglePlayer.class, screen.getClass());
        // The player drawer is expected to hold 13 child views right after opening, before any
        // card is played.
        assertEquals(13, ((LinearLayout) screen.findViewById(R.id.playerDrawer)).getChildCount());
        assertEquals("Asha", ((TextView) screen.findViewById(R.id.myName)).getText().toString());

        assertResult(screen, prefs, playToResult(screen, prefs, 1), 1);
        screen.findViewById(R.id.playAgainButton).performClick();
        // Play again must finish this screen; only after that is the started intent read.
        engine.run(screen::isFinishing, "Play again");
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ttp.mendicot.gameScreens.SINGLEPLAYER", again.getAction());

        // The next game is opened from the very intent Play again started, so the stats from game
        // one carry over and the expected count becomes 2.
        SinglePlayer next = open(again);
        assertResult(next, prefs, playToResult(next, prefs, 2), 2);
        next.findViewById(R.id.quitButton).performClick();
        engine.run(next::isFinishing, "Quit");
        // Quit finishes the screen without starting any other activity.
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    /** Leaving the screen gives the keyguard back: the lock that the screen disabled is enabled again. */
    @Test
    @Config(shadows = TableSupport.KeyguardLock.class)
    public void leavingTheScreenEnablesTheKeyguardAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // Started through the controller rather than `open`, because the test needs the controller
        // to run the pause, stop and destroy steps itself.
        ActivityController<SinglePlayer> controller = DeviceSupport.start(new Intent("com.ttp.mendicot.gameScreens.SINGLEPLAYER").setPackage(context.getPackageName()));
        screen = controller.get();
        TableSupport.KeyguardLock lock = Shadow.extract(screen.keyguardLock);
        // The shadow lock starts enabled, so false here means the screen disabled it while
        // opening.
        assertFalse(lock.enabled);
        controller.pause().stop().destroy();
        assertTrue(lock.enabled);
    }

    /**
     * A quick double tap: two cards tapped in one turn of seat 0 play only the first; the engine
     * records it, the second stays in the hand, and the game goes on to its result.
     */
    @Test
    public void aSecondTapInTheSameTurnPlaysNoCard() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        SinglePlayer screen = open(new Intent("com.ttp.mendicot.gameScreens.SINGLEPLAYER").setPackage(context.getPackageName()));
        AiPlayer me = screen.players[0];
        int[] taps = new int[3];
        engine.run(() -> {
            List<Object> legal = new ArrayList<>();
            // Legal cards are gathered only while seat 0's turn arrow shows and its hand accepts
            // taps. Otherwise the list stays empty and the step simply plays on.
            if (screen.findViewById(R.id.arrow0).getVisibility() == View.VISIBLE && me.clickable) {
                for (Object card : me.cardViews) {
                    if (screen.game.canPlayCard(me, me.hand[me.cardViews.indexOf(card)])) legal.add(card);
                }
            }
            // A turn with fewer than two legal cards cannot test a double tap, so it is played
            // normally and the search goes on.
            if (legal.size() < 2) {
                engine.tapOnTurn(screen, me);
                return false;
            }
            // Card values and the hand size are saved before the taps, because the first tap
            // changes the hand and its views.
            taps[0] = me.hand[me.cardViews.indexOf(legal.get(0))];
            taps[1] = me.hand[me.cardViews.indexOf(legal.get(1))];
            taps[2] = me.hand.length;
            ((View) legal.get(0)).performClick();
            ((View) legal.get(1)).performClick();
            return true;
        }, "a turn with two cards to tap");
        // Only one card may have left the hand. For example, 9 cards before the two taps must
        // leave 8.
        assertEquals(taps[2] - 1, me.hand.length);
        // The engine may mark the card after the tap returns, so the test waits for it rather than
        // asserting at once.
        engine.run(() -> screen.game.cardPlayed[taps[0]], "the first card recorded");
        assertFalse(screen.game.cardPlayed[taps[1]]);
        assertTrue(java.util.Arrays.stream(me.hand).anyMatch(card -> card == taps[1]));
        // The rejected tap must not block the game: it still plays to a normal first result.
        assertResult(screen, prefs, playToResult(screen, prefs, 1), 1);
    }
}
