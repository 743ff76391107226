/*
 * Shared helpers for the table tests in this package. `leaveTable` tears a Bluetooth or classic
 * table down from any state: it flips the application's flags so its loops exit, turns the radio
 * off, waits for the view threads, destroys the screen, and requires that every thread started
 * since the test began has ended. `Tally` replays a game by the rules, card by card, so a test can
 * predict tricks, Tens and the result on its own. `choose` and `remove` play a test-side hand.
 * `assertSession` checks the extras a first game hands to the play-again screen, and
 * `KeyguardLock` records whether a lock is enabled.
 */
package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Intent;
import com.cyvetra.mendicot.DeviceSupport;
import java.util.Arrays;
import java.util.Set;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * The tables of this package, for the tests: how a test leaves a table, wherever it stopped, the
 * rules' account of a game that the test plays against the table, and the device's keyguard.
 */
@DoNotInstrument
final class TableSupport {

    /** The tables' views, each drawn by a thread of its own. */
    private static final Set<String> VIEWS = Set.of(GameView.class.getName(), TrickView.class.getName());

    /**
     * Holds only static helpers and nested types, so it is never instantiated.
     */
    private TableSupport() {
    }

    /**
     * Leaves a table as quitting it does, wherever the test stopped, without running its screen's
     * messages: the deal and redraw loops of its view see the game over, and Bluetooth turns off,
     * so that a reader blocked on a socket gives up. Then the screen is destroyed (the classic
     * table's bot worker finds aiThread gone), the loops still waiting for the deal let go, as its
     * end would, and every thread that the test began in the app must end.
     */
    static void leaveTable(Pass pass, Set<Thread> before, ActivityController<?> table) throws Exception {
        // These flags are set directly on the application, without the screen's handler, so the
        // loops reading them see the game as over even when the main looper is never run.
        pass.voiceEnabled = true;
        pass.dealing = false;
        pass.paused = false;
        // Turning the radio off makes a thread blocked reading a socket fail and exit.
        DeviceSupport.radioOff();
        for (Thread view : DeviceSupport.appThreads(before)) {
            // Only threads with a frame of one of the two view classes on their stack are waited
            // on here; all other threads are left for the final check.
            if (Arrays.stream(view.getStackTrace()).noneMatch(f -> VIEWS.contains(f.getClassName()))) continue;
            // Polls the join in 5 ms steps until the thread ends or the deadline passes.
            // `aiEnabled` is cleared on every pass, because a view finishing its deal sets it
            // again.
            for (long end = System.currentTimeMillis() + DeviceSupport.DEADLINE; view.isAlive() && System.currentTimeMillis() < end; view.join(5)) {
                pass.aiEnabled = false; // a view still dealing sets it when the deal ends
            }
        }
        // Destroys the screen only when the test has not already done so; a null controller skips
        // this step.
        if (table != null && !table.get().isDestroyed()) table.destroy();
        pass.paused = false;
        // `aiEnabled` is set true while the remaining threads are awaited, to release loops
        // waiting on it for the deal. Afterwards it is left false.
        pass.aiEnabled = true;
        DeviceSupport.threadsEnd(before, DeviceSupport::radioOff);
        pass.aiEnabled = false;
    }

    /**
     * The rules' account of a game, card by card in turn order: a card of the suit led weighs its
     * rank, a trump 13 + rank, and the first card off the suit led makes trump; the highest card
     * takes the trick and leads the next. Turns 0 and 2 are one team, 1 and 3 the other.
     */
    static final class Tally {
        /**
         * Index 0 is the team of turns 0 and 2, index 1 the team of turns 1 and 3.
         */
        final int[] tricks = new int[2], tens = new int[2];
        /**
         * Per seat weight in the current trick. A card off the led suit that is not trump weighs
         * -1 and can never win.
         */
        private final int[] weights = new int[4];
        int turn, played;
        /**
         * Both `led` and `trump` stay -1 until set. `trickTens` counts the Tens in the trick being
         * played and is reset when the trick is scored.
         */
        private int led = -1, trump = -1, trickTens;

        /** The suit the card of this turn must follow, or -1 when it leads. */
        int led() {
            // Turns that lead a trick have no suit to follow. The value -1 matches no card in
            // `choose`, so any card is allowed.
            return played % 4 == 0 ? -1 : led;
        }
        /** Counts the card of this turn; true once the game is decided. */
        boolean play(int card) {
            // Cards are numbered 0 to 51: the suit is the number divided by 13 and the rank is the
            // remainder, with rank 8 as the Ten.
            int suit = card / 13, rank = card % 13;
            if (played % 4 == 0) led = suit;
            // Trump is fixed once, by the first card of the game that does not follow suit. A
            // later off-suit card of another suit only weighs -1.
            if (suit != led && trump == -1) trump = suit;
            weights[turn] = suit == led ? rank : suit == trump ? 13 + rank : -1;
            if (rank == 8) trickTens++;
            turn = (turn + 1) % 4;
            if (++played % 4 != 0) return false;
            // After the fourth card, `turn` has come back round to the leader, so the leader's
            // weight is the first one beaten. Example: weights {3, 15, 8, 12} with 15 a trump give
            // seat 1 the trick. Seat 1 leads next, and team 1 gains the trick's Tens.
            for (int i = 0; i < 4; i++) if (weights[i] > weights[turn]) turn = i;
            tricks[turn % 2]++;
            tens[turn % 2] += trickTens;
            trickTens = 0;
            // Reports the end only when a trick closes. With Tens split two and two, play goes on
            // until one team reaches seven tricks.
            return tens[0] + tens[1] == 4 && (tens[0] != tens[1] || tricks[0] >= 7 || tricks[1] >= 7);
        }
        boolean win() {
            // Team 0 wins on more Tens, or on equal Tens together with seven or more tricks.
            return tens[0] > tens[1] || (tens[0] == tens[1] && tricks[0] >= 7);
        }
        boolean cot() {
            // A cot means one team took all four Tens.
            return tens[0] == 4 || tens[1] == 4;
        }
    }

    /** The session extras of a first game, for playAgain, as the table puts them. */
    static void assertSession(Intent again, boolean win, boolean cot) {
        // The session extras hold zero earlier games. The game just played counts only as won or
        // lost, and counts as a cot given when won with a cot, or as a cot taken when lost with
        // one.
        assertEquals(0, again.getIntExtra("totalGames", -1));
        assertEquals(win ? 1 : 0, again.getIntExtra("gamesWon", -1));
        assertEquals(win ? 0 : 1, again.getIntExtra("gamesLost", -1));
        assertEquals(win && cot ? 1 : 0, again.getIntExtra("cotsGiven", -1));
        assertEquals(!win && cot ? 1 : 0, again.getIntExtra("cotsTaken", -1));
        long start = again.getLongExtra("startTime", 0);
        // The start time must be positive and no later than now, so a missing extra, which reads
        // as 0, fails the check.
        assertTrue(start > 0 && start <= System.currentTimeMillis());
    }

    /** A legal card, a Ten where one may be played, so that the game ends sooner. */
    static int choose(int[] hand, int led) {
        boolean follow = false;
        // A led value of -1 matches no suit, so `follow` stays false and every card is eligible.
        for (int c : hand) follow |= c / 13 == led;
        int pick = -1;
        for (int i = 0; i < hand.length; i++) {
            if (follow && hand[i] / 13 != led) continue;
            // Keeps the first eligible card unless a Ten comes later, and then the last Ten seen.
            // Example: hand {3, 8, 21} with suit 0 led picks index 1, the Ten 8. An empty hand
            // gives -1.
            if (pick == -1 || hand[i] % 13 == 8) pick = i;
        }
        return pick;
    }

    static int[] remove(int[] hand, int card) {
        // Drops every entry equal to the card. Cards in a deal are distinct, so exactly one is
        // removed.
        return Arrays.stream(hand).filter(c -> c != card).toArray();
    }

    /**
     * The device's keyguard locks: each lock is one holder of the keyguard, which stays off while
     * any lock keeps it disabled, so only the lock that disabled it can give it back.
     */
    @Implements(KeyguardManager.KeyguardLock.class)
    public static class KeyguardLock {
        /**
         * A lock starts enabled, so a test can tell whether the code under test disabled it.
         */
        boolean enabled = true;

        @Implementation protected void disableKeyguard() {
            enabled = false;
        }
        @Implementation protected void reenableKeyguard() {
            enabled = true;
        }
    }
}
