/*
 * Robolectric tests of the cards engine: each builds a four-seat game on the table layout, with
 * the level stored under AI in preferences beforehand, and checks single rules by setting the
 * manager's fields directly, or whole games driven through the Engine rule, which steps the looper
 * and cuts the game's sleeps short. Results are read from the counters kept in shared preferences.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cyvetra.mendicot.DeviceSupport;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import resources.R;

/** The cards engine's rules, through GameManager's and AiPlayer's own methods and game loop. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

    /**
     * Set by newGame; the Engine rule reads it lazily, so its cleanup and sleep cutting follow the
     * latest game.
     */
    private GameManager game;
    @Rule public final DeviceSupport.Engine engine = new DeviceSupport.Engine(() -> game);

    /** A game over the engine's table layout, with the given hands (dealt at random when null). */
    private GameManager newGame(String level, boolean remote, int[][] hands) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.table_view);
        // Stored with commit, synchronously, so the value is in place before any player or manager
        // is constructed.
        activity.getSharedPreferences("Mendicot", Context.MODE_PRIVATE).edit().putString("AI", level).commit();
        DeckBase.activity = activity;
        DeckBase.isOnline = false;
        ShuffledDeck deck = new ShuffledDeck(4);
        AiPlayer[] players = new AiPlayer[4];
        for (int i = 0; i < 4; i++) {
            players[i] = new AiPlayer();
            players[i].seat = i;
            players[i].remote = remote;
        }
        game = new GameManager(players);
        deck.dealTo(players);
        // Given hands replace the dealt ones after dealTo, and each is sorted and its suit owners
        // recomputed.
        for (int i = 0; hands != null && i < 4; i++) {
            players[i].hand = hands[i];
            players[i].sortHand();
            players[i].updateSuitOwners();
        }
        return game;
    }

    private static int stat(String key) {
        // An absent key reads as 0.
        return DeckBase.activity.getSharedPreferences("Mendicot", Context.MODE_PRIVATE).getInt(key, 0);
    }

    @Test
    public void aCardMustFollowTheLeadSuitWhenTheHandHoldsIt() {
        GameManager game = newGame("Easy", false, null);
        AiPlayer player = game.players[0];
        player.hand = new int[] {40, 14, 3};
        assertTrue("any card may lead", game.canPlayCard(player, 40));
        // cardsInRound 1 means a card is already down, so the lead suit now binds; before this,
        // any card could lead.
        game.cardsInRound = 1;
        game.leadSuit = 0;
        assertTrue(game.canPlayCard(player, 3));
        assertFalse(game.canPlayCard(player, 14));
        game.leadSuit = 2;
        assertTrue("a void hand plays any card", game.canPlayCard(player, 14));
    }

    @Test
    public void theHighestLeadCardWinsATrickUnlessATrumpFallsOnIt() {
        GameManager game = newGame("Easy", false, null);
        game.leadSuit = 0;
        int[] trick = {5, 51, 9, 2};
        // trump takes -1, then 3; adding 4 again gives 7 and ends the loop, so the trick is judged
        // once without trump and once with suit 3 trump.
        for (int trump = -1; trump <= 3; trump += 4) {
            game.trumpSet = trump >= 0;
            game.trumpSuit = trump;
            for (int seat = 0; seat < 4; seat++) {
                game.trickCards[seat] = trick[seat];
                game.trickValues[seat] = game.getCardValue(trick[seat]);
            }
            // Without trump 9 wins, 51 not being of the led suit; with suit 3 as trump, 51 wins
            // instead.
            assertEquals(trump < 0 ? 9 : 51, game.getWinningCard());
        }
    }

    @Test
    public void theGameEndsWhenTheTensAreUnevenOrASideHasSevenTricksAtTwoAll() {
        GameManager game = newGame("Easy", false, null);
        // Each row is ourMendis, theirMendis, ourHands, theirHands, then 1 when the game is over:
        // 3 to 1 ends it, 2 to 1 does not even with seven tricks, and at 2 all only a side with 7
        // ends it.
        int[][] cases = {{4, 0, 4, 0, 1}, {3, 1, 2, 5, 1}, {2, 1, 7, 0, 0}, {2, 2, 4, 3, 0}, {2, 2, 6, 6, 0}, {2, 2, 3, 7, 1}, {2, 2, 7, 6, 1}};
        for (int[] c : cases) {
            game.ourMendis = c[0];
            game.theirMendis = c[1];
            game.ourHands = c[2];
            game.theirHands = c[3];
            assertEquals(java.util.Arrays.toString(c), c[4] == 1, game.isGameOver());
        }
    }

    /**
     * Seats 0 and 2 are one side. Seat 2, void in the led suit 0, fixes trump with the Ten of suit 1
     * and wins the first trick; it then leads trumps while seat 0 throws the other three Tens, so the
     * side takes all four Tens by the fourth trick: a cot given.
     */
    @Test
    public void trumpIsFixedByTheFirstOffSuitCardAndAllFourTensGiveACot() throws Exception {
        int[][] hands = {
            {12, 8, 34, 47, 11, 10, 9, 7, 6, 33, 32, 46, 45},
            {0, 14, 16, 18, 2, 3, 19, 20, 39, 40, 41, 42, 43},
            {21, 25, 24, 23, 26, 27, 28, 29, 30, 31, 35, 36, 37},
            {1, 13, 15, 17, 4, 5, 22, 38, 44, 48, 49, 50, 51}};
        int[][] tricks = {{12, 0, 21, 1}, {25, 13, 34, 14}, {24, 15, 47, 16}, {23, 17, 8, 18}};
        int[] leaders = {0, 2, 2, 2};
        // The test plays every seat itself, one playCard per turn.
        GameManager game = newGame("Difficult", false, hands);
        game.startGame();
        for (int trick = 0; trick < 4; trick++) {
            final int round = trick + 1;
            for (int k = 0; k < 4; k++) {
                final AiPlayer seat = game.players[(leaders[trick] + k) % 4];
                // Waits, stepping the looper and cutting the game's sleeps, until it is this
                // seat's turn in this trick's round.
                engine.run(() -> game.round == round && game.activePlayer == seat, "turn " + k + " of trick " + round);
                if (trick == 1 && k == 0) {
                    shadowOf(Looper.getMainLooper()).idle();
                    assertTrue(game.trumpSet);
                    assertEquals(1, game.trumpSuit);
                    assertEquals(View.VISIBLE, DeckBase.activity.findViewById(R.id.trumpImage).getVisibility());
                    assertEquals("HANDS: 1 / 1", ((TextView) DeckBase.activity.findViewById(R.id.handsText)).getText().toString());
                    assertEquals(View.VISIBLE, ((LinearLayout) DeckBase.activity.findViewById(R.id.ourMendisLayout)).getChildAt(0).getVisibility());
                    assertEquals(1, game.ourMendis);
                }
                // Picks the seat's card by its place after the leader, e.g. trick 1 led by seat 2
                // gives seat 0 place 2, card 34.
                int card = tricks[trick][(seat.seat - leaders[trick] + 4) % 4];
                int index = 0;
                while (seat.hand[index] != card) index++;
                assertTrue(game.canPlayCard(seat, card));
                seat.playCard(index);
            }
        }
        // The game ends after these four tricks, so seat 0 still holds 9 of its 13 cards.
        engine.run(() -> stat("totalgames") == 1, "the result");
        assertEquals(1, stat("cotsgiven"));
        assertEquals(0, stat("gameswon") + stat("gameslost") + stat("cotstaken"));
        assertTrue(DeckBase.activity.findViewById(R.id.playAgainButton) != null);
        assertEquals(9, game.players[0].hand.length);
    }

    /**
     * The hard computer in seat 2, out of the suit led, with an unguarded trump Ten as its only
     * trump and no trump in the trick, which seat 1 is winning: it discards the lowest card of its
     * shortest suit and keeps the Ten.
     */
    @Test
    public void theHardComputerDiscardsRatherThanRiskItsOnlyTrumpTheTen() {
        GameManager game = newGame("Difficult", false, new int[][] {{5, 0}, {10, 1}, {21, 30, 28}, {7, 2}});
        game.round = 1;
        game.trumpSet = true;
        game.trumpSuit = 1;
        game.leadSuit = 0;
        game.cardsInRound = 2;
        game.currentPlayer = 2;
        // Seats 0 and 1 have played, values 5 and 10; -1 marks seats still to play, and
        // cardsInRound 2 agrees.
        game.trickValues = new int[] {5, 10, -1, -1};
        game.players[2].playAiCard();
        // playedCards is read at round 1, seat 2, the round and current player set above; playing
        // 28 leaves 21 and 30 in hand.
        assertEquals(28, DeckBase.playedCards[1][2]);
    }

    /**
     * A game ends, and the same manager, dealt afresh, plays another: resetGame has cleared the
     * first game's cards, voids and trump leads, so the second one too plays to its result.
     */
    @Test
    public void theSameManagerPlaysASecondGameToItsResult() throws Exception {
        GameManager game = newGame("Difficult", true, null);
        Set<Thread> before = DeviceSupport.threads();
        game.startGame();
        // get fails the test if startGame began no thread of a GameManager inner class.
        Thread first = DeviceSupport.threads().stream()
                .filter(t -> !before.contains(t) && t.getClass().getName().startsWith("cards.GameManager$")).findFirst().get();
        engine.run(() -> !first.isAlive(), "the end of the first game");
        assertEquals(1, stat("totalgames"));
        // A fresh table layout and a new deal precede the restart.
        DeckBase.activity.setContentView(R.layout.table_view);
        new ShuffledDeck(4).dealTo(game.players);
        game.startGame();
        // The counter is cumulative, so the second result brings it to 2.
        engine.run(() -> stat("totalgames") == 2, "the result of the second game");
    }

    /**
     * Four computer seats play a whole game at each level. A choice that canPlayCard refuses makes
     * the AI toast from the game thread, which has no looper, so that thread fails.
     */
    @Test
    public void theComputersChoiceIsAlwaysLegalAtBothLevels() throws Exception {
        for (String level : new String[] {"Easy", "Difficult"}) {
            newGame(level, true, null).startGame();
            engine.run(() -> stat("totalgames") == 1, "the result at " + level);
            assertEquals(1, stat("gameswon") + stat("gameslost") + stat("cotsgiven") + stat("cotstaken"));
            // Clearing the counters lets the next level's wait start again from totalgames 0.
            DeckBase.activity.getSharedPreferences("Mendicot", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }
}
