/*
 * Plays the classic single-player table under Robolectric, with a custom runner whose interceptor
 * turns Thread.sleep in the game's classes into a no-op. Some tests play whole games through
 * startGame and playWholeGame and check the PLAY_AGAIN extras against the final mendi counts.
 * Others set the table's fields directly through deal, played and end to test one rule at a time:
 * following suit, trick winners, trump, the bots' deductions and the end-of-game decision. The
 * Pass application holds session counters that the screen reads and writes. leaveTable tears the
 * table down after every test that started one.
 */
package com.cyvetra.mendicot.gameScreens;

import static com.cyvetra.mendicot.DeviceSupport.idle;
import static com.cyvetra.mendicot.DeviceSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.cyvetra.mendicot.DeviceSupport;
import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.Function;
import resources.R;

/**
 * The classic single-player table: a whole game to PLAY_AGAIN, the Back dialog, and the rules the
 * game rests on through the screen's own methods.
 */
@RunWith(GameScreenSingleTest.Runner.class)
@Config(shadows = DeviceSupport.Display.class, instrumentedPackages = "com.cyvetra.mendicot.gameScreens")
public class GameScreenSingleTest {

    /** Runs the tests with {@link PassingTime} in place of Thread.sleep in the game's classes. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Robolectric's own interceptors are kept and PassingTime is added to them; the
            // @Config instrumentedPackages setting is what brings the game's classes under
            // instrumentation, so their sleep calls reach it.
            Collection<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new PassingTime());
            return all;
        }
    }

    /**
     * Stands in for the device's clock in the game's own threads: their pauses between moves
     * (Thread.sleep) pass at once, so a whole game takes seconds.
     */
    public static class PassingTime extends Interceptor {
        public PassingTime() {
            super(new MethodRef(Thread.class, "sleep"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // On the reflective path the replacement ignores its arguments and returns null at
            // once, so the thread never waits.
            return (theClass, value, params) -> null;
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) {
            // The method-handle path must match the call site's type: a null constant is widened
            // to take and drop every argument of sleep, and asType then fits it to sleep's void
            // return.
            return MethodHandles.dropArguments(MethodHandles.constant(Object.class, null), 0, type.parameterList()).asType(type);
        }
    }

    ActivityController<game_screen_single> controller;
    game_screen_single game;
    Pass pass;

    /**
     * Captured when the test object is constructed, before any table exists, and handed to
     * leaveTable as the threads that predate the game.
     */
    private final Set<Thread> before = DeviceSupport.threads();

    @Before
    public void setUp() {
        // Every media source reports a 100 ms duration and no preparation delay, so the table's
        // sounds can prepare under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void leaveTable() throws Exception {
        // Tests that never start a table leave game null and have nothing to tear down.
        if (game != null)
            TableSupport.leaveTable(pass, before, controller);
    }

    /** Starts the table and taps the overlay until the deal is skipped and the hand is shown. */
    void startGame() {
        // The intent carries the same action that GameMode's classic button starts.
        controller = Robolectric.buildActivity(game_screen_single.class, new Intent("com.ttp.mendicot.GAME_SCREEN_SINGLE"));
        game = controller.setup().get();
        pass = (Pass) game.getApplication();
        // The lambda returns true once the drawer is visible and otherwise taps the overlay again,
        // so each poll moves the deal on by one tap.
        waitFor(() -> {
            if (game.drawer.getVisibility() == View.VISIBLE)
                return true;
            game.continueOverlay.performClick();
            return false;
        }, "the end of the deal");
    }

    /** Taps the user's cards left to right until the table takes one. */
    void playFirstLegalCard() {
        LinearLayout hand = game.findViewById(R.id.handLayout);
        int size = game.handSize;
        // Cards the rules refuse leave handSize unchanged, so the loop stops at the first card the
        // table takes; the assert fails if no card in the hand was legal.
        for (int i = 0; i < hand.getChildCount() && game.handSize == size; i++)
            hand.getChildAt(i).performClick();
        assertEquals(size - 1, game.handSize);
        // idle lets the main looper process the play before the next poll reads the turn state.
        idle();
    }

    /** Plays the user's seat until the table starts PLAY_AGAIN, and checks the extras against the score. */
    void playWholeGame() {
        startGame();
        assertEquals(13, ((LinearLayout) game.findViewById(R.id.handLayout)).getChildCount());
        // A one-element array lets the lambda store the intent it polled.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // The user's seat plays only when seat 0 holds the turn and the table accepts clicks;
            // otherwise the poll just waits for the computer seats.
            if ((started[0] = shadowOf(game).getNextStartedActivity()) == null && game.turnSeat == 0 && game.canClick && game.myTurn)
                playFirstLegalCard();
            return started[0] != null;
        }, "the end of the game");
        Intent result = started[0];
        assertEquals("com.ttp.mendicot.PLAY_AGAIN", result.getAction());
        assertTrue(game.isFinishing());
        // All four mendis are taken by the end, so the two counts sum to 4.
        assertEquals(4, game.mendis + game.mendisOfOtherTeam);
        // The win rule as the test reads it is more mendis, or a 2–2 split with at least 7 tricks:
        // 2 mendis with 8 tricks wins, and 2 with 6 loses.
        boolean won = game.mendis > game.mendisOfOtherTeam || game.mendis == 2 && game.handsWon >= 7;
        // At 2–2 the game only ends once one side has 7 tricks.
        assertTrue(game.mendis != 2 || game.handsWon >= 7 || game.otherHandsWon >= 7);
        // The default is !won, so a missing extra fails the check either way.
        assertEquals(won, result.getBooleanExtra("win", !won));
        assertEquals(game.mendis == 4 || game.mendisOfOtherTeam == 4, result.getBooleanExtra("cot", false));
        // A single game started fresh reports mode 0 and totalGames 0, and exactly one of gamesWon
        // and gamesLost is 1.
        assertEquals(0, result.getIntExtra("mode", -1));
        assertEquals(0, result.getIntExtra("totalGames", -1));
        assertEquals(won ? 1 : 0, result.getIntExtra("gamesWon", -1));
        assertEquals(won ? 0 : 1, result.getIntExtra("gamesLost", -1));
        assertEquals(game.mendis == 4 ? 1 : 0, result.getIntExtra("cotsGiven", -1));
        assertEquals(game.mendisOfOtherTeam == 4 ? 1 : 0, result.getIntExtra("cotsTaken", -1));
        // startTime and turn must echo what Pass holds at the end.
        assertEquals(pass.lastMoveTime, result.getLongExtra("startTime", -1));
        assertEquals(pass.turnIndex, result.getIntExtra("turn", -1));
    }

    @Test
    public void wholeGameEndsAtPlayAgainWithItsResult() throws Exception {
        playWholeGame();
    }

    @Test
    public void easyComputerSeatsFinishAGameToo() throws Exception {
        // Written to the same "Mendicot" preferences the table uses, and before startGame, so the
        // choice is in place when the table is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mendicot", 0).edit().putString("AI", "Easy").commit();
        playWholeGame();
    }

    /**
     * The saved picture's file is gone, so it no longer decodes: the table shows the bundled
     * picture in its place and the deal goes on to the hand.
     */
    @Test
    public void aSavedPictureThatNoLongerDecodesStillLetsTheGameStart() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the device's decoder: no picture, no bitmap
        // The path points into the app's files directory, at a file that is never written.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mendicot", 0).edit()
                .putString("pic", new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg").getPath()).commit();
        startGame();
        assertEquals(13, ((LinearLayout) game.findViewById(R.id.handLayout)).getChildCount());
    }

    /** Leaving the table gives the keyguard back: the lock that the table disabled is enabled again. */
    @Test
    @Config(shadows = TableSupport.KeyguardLock.class)
    public void leavingTheTableEnablesTheKeyguardAgain() throws Exception {
        startGame();
        // Shadow.extract returns the test's KeyguardLock shadow for the table's lock, whose
        // enabled flag reflects the calls made on it.
        TableSupport.KeyguardLock lock = Shadow.extract(game.KGL);
        assertFalse(lock.enabled);
        // Pause, stop and destroy, run in that order, are what must turn the lock back on.
        controller.pause().stop().destroy();
        assertTrue(lock.enabled);
    }

    @Test
    public void backQuitAddsTheSessionToTheTotalsAndOpensGameMode() throws Exception {
        startGame();
        SharedPreferences prefs = game.getSharedPreferences("Mendicot", 0);
        // The totals are preloaded (10 games, 4 wins, 30 minutes) so the assertions below can show
        // the session being added to them.
        prefs.edit().putInt("totalgames", 10).putInt("gameswon", 4).putLong("minPlayed", 30).commit();
        pass.totalGames = 3;
        pass.passCount = 2;
        pass.meldScore = 1;
        pass.teamAScore = 1;
        // The session started 150 000 ms, or 2.5 minutes, ago.
        pass.lastMoveTime = Calendar.getInstance().getTimeInMillis() - 150000;
        // Back pauses the table and shows a three-item dialog; index 2 is Quit.
        game.onBackPressed();
        assertTrue(pass.paused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Resume, Restart, Quit]", Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(2);
        // Worked totals: games 10 + 3 = 13, wins 4 + 2 = 6, losses 3 − 2 = 1, and minutes 30 + 2 =
        // 32, since 2.5 minutes are counted as 2.
        assertEquals(13, prefs.getInt("totalgames", 0));
        assertEquals(6, prefs.getInt("gameswon", 0));
        assertEquals(1, prefs.getInt("gameslost", 0));
        assertEquals(1, prefs.getInt("cotsgiven", 0));
        assertEquals(0, prefs.getInt("cotstaken", -1));
        assertEquals(32, prefs.getLong("minPlayed", 0));
        assertEquals("com.ttp.mendicot.GAMEMODE", shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(game.isFinishing());
        // Quitting also resets the session game count and turns the computer seats off.
        assertEquals(0, pass.totalGames);
        assertFalse(pass.aiEnabled);
    }

    @Test
    public void optionsMenuShowsTheSessionStats() throws Exception {
        startGame();
        pass.totalGames = 4;
        pass.passCount = 3;
        pass.teamBScore = 1;
        // The PopupMenu only supplies a Menu instance for the table to fill; item 0 is the one
        // that opens the stats dialog.
        Menu menu = new PopupMenu(game, game.drawer).getMenu();
        game.onCreateOptionsMenu(menu);
        game.onOptionsItemSelected(menu.getItem(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each stat is shown with a leading space, and minutes read 0 because the table has only
        // just started.
        assertEquals(" 4", ((TextView) dialog.findViewById(R.id.statGames)).getText().toString());
        assertEquals(" 3", ((TextView) dialog.findViewById(R.id.statWins)).getText().toString());
        assertEquals(" 1", ((TextView) dialog.findViewById(R.id.statCotsTaken)).getText().toString());
        assertEquals(" 0", ((TextView) dialog.findViewById(R.id.statMinutes)).getText().toString());
    }

    /**
     * Gives the user the hand, with the table at the given place in a trick led in leadSuit. The
     * table is paused as under the Back dialog, so the computer seats wait.
     */
    void deal(int trickPosition, int leadSuit, int... cards) {
        // Pausing first keeps the computer seats from acting on the half-built state set below.
        pass.paused = true;
        // Only the first cards.length slots are overwritten; handSize limits how much of myCards
        // the table reads.
        System.arraycopy(cards, 0, game.myCards, 0, cards.length);
        game.handSize = cards.length;
        game.turnSeat = 0;
        game.trickPosition = trickPosition;
        game.leadSuit = leadSuit;
        // A discard gets the value -1, so the user's slot starts as not counting in the trick.
        game.trickValues[0] = -1;
        game.myTurn = true;
        // renderHand rebuilds handImages, so the listeners are attached afterwards, to the new
        // views.
        game.renderHand();
        game.attachCardListeners(game.handImages);
    }

    /** A computer seat's card on the table, with the value its chooser gives it. */
    void played(int seat, int card, int value) {
        // The card is placed for that seat, and its trick value is then set by the test rather
        // than by a chooser.
        game.recordPlayedCard(card, seat);
        game.trickValues[seat] = value;
    }

    /** Taps card i of the user's hand; true if the table took it. */
    boolean tap(int i) {
        int size = game.handSize;
        // A card the rules refuse leaves handSize unchanged, which is how this tells a refused tap
        // from a taken one.
        game.handImages[i].performClick();
        return game.handSize < size;
    }

    @Test
    public void userMustFollowTheLeadSuitWhenHoldingIt() throws Exception {
        startGame();
        // Lead suit 0; the hand holds suit 2 (card 30) and suit 0 (card 5).
        deal(1, 0, 30, 5);
        // Card 30 is refused while the hand still holds the lead suit.
        assertFalse(tap(0));
        assertTrue(tap(1));
        assertEquals(5, game.trickValues[0]);
        // Leading, any card goes.
        deal(0, -1, 30, 5);
        assertTrue(tap(0));
        // The first card of a trick sets the lead suit: suit 2, from card 30.
        assertEquals(2, game.leadSuit);
    }

    @Test
    public void trickGoesToTheHighestCardOfTheLeadSuit() throws Exception {
        startGame();
        // No trump: seat 1 played rank 5 of the lead suit, seat 2 discarded, seat 3 played rank 10;
        // the user's rank 3 loses to seat 3, whose team takes the trick and leads next.
        deal(3, 0, 3, 40);
        // Trick values rank the cards: 5 and 10 in the lead suit, and -1 for the discard, so the
        // user's card 3 loses to seat 3.
        played(1, 5, 5);
        played(2, 27, -1);
        played(3, 10, 10);
        assertTrue(tap(0));
        idle();
        // The winner leads next, and the trick is credited to the other team, since the winner is
        // seat 3.
        assertEquals(3, game.turnSeat);
        assertEquals(0, game.handsWon);
        assertEquals(1, game.otherHandsWon);
    }

    @Test
    public void trumpBeatsTheLeadSuit() throws Exception {
        startGame();
        // Trump is suit 1: the user, out of the lead suit, trumps with its Two over seat 2's Ace.
        game.trumpRevealed = true;
        game.trumpSuit = 1;
        deal(3, 0, 40, 13);
        played(1, 5, 5);
        played(2, 12, 12);
        played(3, 10, 10);
        assertTrue(tap(1));
        // The trump is valued 13, above seat 2's 12, so seat 0 takes the trick and leads next.
        assertEquals(13, game.trickValues[0]);
        idle();
        assertEquals(0, game.turnSeat);
        assertEquals(1, game.handsWon);
        assertEquals(0, game.otherHandsWon);
    }

    @Test
    public void firstOffSuitCardFixesTheTrump() throws Exception {
        startGame();
        assertEquals(-1, game.trumpSuit);
        deal(1, 0, 40, 27);
        assertTrue(tap(1));
        // The user cannot follow suit and no trump is set yet, so playing card 27 makes suit 2
        // trump and values that card 14.
        assertEquals(2, game.trumpSuit);
        assertEquals(14, game.trickValues[0]);
        for (int seat = 1; seat <= 3; seat++) {
            // Every computer seat's GameState is updated at once: its trump deduction is marked
            // done, with suit 2 as current.
            assertTrue(game.botStates[seat].done);
            assertEquals(2, game.botStates[seat].current);
        }
        idle();
        // After idle the table shows the trump suit's icon.
        assertEquals(View.VISIBLE, game.suitIcon2.getVisibility());
        // A later off-suit card of another suit is a discard; the trump stays.
        deal(1, 0, 40);
        assertTrue(tap(0));
        assertEquals(2, game.trumpSuit);
        assertEquals(-1, game.trickValues[0]);
    }

    @Test
    public void botsLearnFromTheCardTheWinnersPartnerPlayed() throws Exception {
        startGame();
        // Seat 1 leads and wins with the Ace of suit 0; its partner, seat 3, follows with a Nine,
        // and the user discards from suit 1. Seat 2 rules seat 3 out of the suit-0 Ten only.
        GameState bot = game.botStates[2];
        // -1 and an all-true row reset what seat 2 believes about suit 0 and about seat 3's cards
        // before the trick.
        bot.suits[0] = -1;
        bot.possible[3] = new boolean[] {true, true, true, true};
        game.leadSuit = 0;
        game.recordPlayedCard(12, 1);
        game.recordPlayedCard(2, 2);
        game.recordPlayedCard(9, 3);
        game.recordPlayedCard(20, 0);
        game.updateCardPredictions(2, 1, 1);
        // After the update only the first entry of seat 3's row is cleared, and the user's first
        // entry is cleared as well.
        assertEquals("[false, true, true, true]", Arrays.toString(bot.possible[3]));
        assertFalse(bot.possible[0][0]);
    }

    /** Scores a finished table at the user's lead and returns the PLAY_AGAIN it starts, if any. */
    Intent end(int mendis, int theirMendis, int hands, int theirHands) {
        game.mendis = mendis;
        game.mendisOfOtherTeam = theirMendis;
        game.handsWon = hands;
        game.otherHandsWon = theirHands;
        // Calling handleGameMessage directly runs the scoring on the test thread instead of
        // through a handler.
        Message message = Message.obtain();
        message.what = 3;
        game.handleGameMessage(message);
        // Null means the table goes on to another hand.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void gameEndsOnceTheMendisDecideIt() throws Exception {
        startGame();
        // Neither 2–1 nor 2–2 with 6 tricks each gives a side three mendis or 7 tricks, so the
        // game goes on.
        assertNull(end(2, 1, 5, 3));
        assertNull(end(2, 2, 6, 6));
        assertTrue(end(3, 1, 4, 5).getBooleanExtra("win", false));
        assertFalse(end(1, 3, 9, 3).getBooleanExtra("win", true));
        // At 2–2, taking 7 tricks wins, and the other side taking 7 loses.
        assertTrue(end(2, 2, 7, 6).getBooleanExtra("win", false));
        Intent lost = end(2, 2, 6, 7);
        assertFalse(lost.getBooleanExtra("win", true));
        assertFalse(lost.getBooleanExtra("cot", true));
        // The counts carry over between end calls on one table: 3–1 and the 7-trick 2–2 were won,
        // while 1–3 and this game were lost.
        assertEquals(2, lost.getIntExtra("gamesWon", -1));
        assertEquals(2, lost.getIntExtra("gamesLost", -1));
    }

    @Test
    public void allFourMendisToOneSideIsACot() throws Exception {
        startGame();
        // A 4–0 result is both a win and a cot for the user's side.
        Intent given = end(4, 0, 5, 3);
        assertTrue(given.getBooleanExtra("win", false));
        assertTrue(given.getBooleanExtra("cot", false));
        assertEquals(1, given.getIntExtra("cotsGiven", -1));
        // The other team's four mendis count as a cot taken, not given.
        Intent taken = end(0, 4, 8, 5);
        assertFalse(taken.getBooleanExtra("win", true));
        assertTrue(taken.getBooleanExtra("cot", false));
        assertEquals(1, taken.getIntExtra("cotsTaken", -1));
    }
}
