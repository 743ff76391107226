/*
 * Keeps one seat's hand and picks, checks and plays that seat's card in each trick. playAiCard and
 * chooseAiCard both rely on sortHand having put the hand in descending order, so each suit's cards
 * sit together from highest to lowest rank. They read the shared GameManager fields (trickValues,
 * cardPlayed, leadSuit, trumpSet, trumpSuit) and, in playAiCard, this seat's voidSuits, suitOwner,
 * suitAvailable and blockedSeats. Each works its way to a hand index through labelled blocks and
 * falls back to the first playable card when its pick is illegal. playCard removes the card and
 * its view, records the card in playedCards and, for a local seat in an online game, sends it to
 * the other devices. Human taps reach playCard through bindCardClicks, which needs cardViews kept
 * in step with hand.
 */
package cards;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvetra.mendicot.Multiplayer.MultiplayerBluetooth;
import com.cyvetra.mendicot.Multiplayer.MultiplayerInternetMainScreen;
import voicechat.MessageUtils;

import java.util.ArrayList;

/**
 * Chooses cards for one seat. A card is suit*13 + rank, so card / 13 is the suit (0..3) and card %
 * 13 is the rank (0..12). Rank 8, the mendi, is handled specially; the comments below call it a
 * queen. Seats wrap mod 4: the partner of p is (p + 2) % 4, and the opponents are (p + 1) % 4 and
 * (p + 3) % 4.
 */
public class AiPlayer extends DeckBase {
    public String name;
    /**
     * Card codes held by this seat. After reset every slot is -1, and the choosing code expects
     * the descending order that sortHand gives.
     */
    public int[] hand;
    /**
     * Seat index 0..3 used by updateSuitOwners and playCard. The choosing methods use
     * state.currentPlayer instead, so the two must match whenever an AI turn runs.
     */
    public int seat;
    /**
     * Shared game state that every choosing method and canPlayCard reads. playAiCard returns at
     * once while it is null.
     */
    public GameManager state;

    /**
     * When remote is true, playCard sends nothing to other devices. clickable gates taps in
     * bindCardClicks and is cleared by the tap that plays a card.
     */
    public boolean remote = false, clickable = false;
    /**
     * Raw list of ImageView in which entry i shows hand[i]. playCard removes entry n together with
     * hand[n], so a view's current list position stays equal to its card's hand index.
     */
    public ArrayList cardViews;


    /**
     * suitAvailable[seat][suit] starts true for every pair after reset and is only ever cleared by
     * updateSuitOwners. It is read for the partner when leading and through hasAvailableSuit.
     */
    public boolean[][] suitAvailable = new boolean[4][4];
    /**
     * suitOwner[suit] is this seat when it holds that suit's queen and -1 otherwise.
     * updateSuitOwners sets no other seat here, though the choosing code also compares it with 10.
     */
    public int[] suitOwner = new int[4];
    /**
     * voidSuits[seat][suit] marks a seat known to hold none of a suit. This class only reads it,
     * for the partner (+2) and the two opponents (+1, +3).
     */
    public boolean[][] voidSuits = new boolean[playerCount][4];
    public boolean human = true, dealt = false;
    /**
     * Read only. A true entry cancels that seat's known void in the ruff and partner-void checks
     * below.
     */
    public boolean[] blockedSeats = new boolean[4];

    /**
     * Starts with an empty hand through reset, so the hand is sized from playerCount as it stands
     * at construction.
     */
    public AiPlayer() {
        reset();
    }

    /**
     * Gives each card view a tap handler. Call it after cardViews holds the views in hand order.
     */
    public void bindCardClicks() {
        for (int i = 0; i < cardViews.size(); i++) {
            ((ImageView) cardViews.get(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickable) return;
                    // Uses indexOf rather than the loop's i, because every earlier play removes a
                    // view and shifts the later views down one place.
                    int x = cardViews.indexOf(view);
                    if (x != -1) {
                        // canPlayCard decides whether the tap is legal. An illegal tap leaves the
                        // card, its view and clickable unchanged, so another card can be tapped.
                        if (state.canPlayCard(AiPlayer.this, hand[x])) {
                            // The tap that plays a card ends this seat's turn: clickable is
                            // cleared and the view disabled and hidden before playCard, so a
                            // second tap in the same turn is ignored.
                            clickable = false;
                            view.setClickable(false);
                            view.setVisibility(View.GONE);
                            playCard(x);
                        }
                    }
                }
            });
        }
    }

    /**
     * Bubble sort into descending card order, so suits run from 3 down to 0 and ranks within each
     * suit run from 12 down. For example {5, 30, 18} becomes {30, 18, 5}. Every "top card" or
     * "lowest card of a suit" search below depends on this: a suit's cards are contiguous, and the
     * last card of its run is its lowest.
     */
    public void sortHand() {
        for (int i = 0; i < hand.length; i++)
            for (int j = 1; j < hand.length - i; j++) {
                if (hand[j - 1] < hand[j]) {
                    int c = hand[j - 1];
                    hand[j - 1] = hand[j];
                    hand[j] = c;
                }
            }
    }

    /**
     * Ignores player and checks only this hand. It is true as soon as any card's suit equals suit.
     */
    public boolean hasSuit(int player, int suit) {
        for (int i = 0; i < hand.length; i++) if (hand[i] / 13 == suit) return true;
        return false;
    }

    /**
     * Ignores player and scores whether suit is worth leading. Each held card above rank 8 adds 2,
     * each card below rank 8 adds 1 and the queen adds nothing; then 1 is taken off for each of
     * ranks 12, 11, 10 and 9 of the suit not yet played. Example: holding ranks 11 and 4 with only
     * rank 12 played gives 2 + 1 - 3 = 0, so the result is false.
     */
    public boolean canPlaySuit(int player, int suit) {
        int sum = 0;
        for (int i = 0; i < hand.length; i++)
            if (hand[i] / 13 == suit) {
                if (hand[i] % 13 == 8) ;
                else if (hand[i] % 13 > 8) sum += 2;
                else sum++;
            }


        // (suit + 1) * 13 - 1 - i runs over the four highest card codes of the suit, ranks 12 down
        // to 9. Cards still in this hand count as unplayed here, so they lower the score too.
        for (int i = 0; i < 4; i++) if (!state.cardPlayed[(suit + 1) * 13 - 1 - i]) sum -= 1;
        Log.d("MendicotLogs", suit + " jjr canplay n = " + sum);
        return sum > 0;
    }

    /**
     * Rebuilds suitOwner from this hand's queens and narrows suitAvailable. For each held queen,
     * every other seat's entry for that suit is cleared. For each suit whose queen is not held
     * here, this seat's own entry is cleared. The method only clears entries; only reset sets them
     * back to true.
     */
    public void updateSuitOwners() {
        // Owners are wiped first, so a queen that has left the hand since the last call no longer
        // counts.
        for (int i = 0; i < 4; i++) suitOwner[i] = -1;
        for (int j = 0; j < hand.length; j++) {
            if (hand[j] % 13 == 8) {
                for (int i = 0; i < 4; i++)
                    if (i != seat) suitAvailable[i][hand[j] / 13] = false;
                suitOwner[hand[j] / 13] = seat;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (suitOwner[i] != seat) suitAvailable[seat][i] = false;
        }
    }

    /**
     * Walks the ranks from 12 down to x + 1. Each rank must be either the next card of numbers or
     * a card of numbers' suit that is already played, and any gap returns false. numbers must hold
     * one suit in descending order, with lst its last filled index. Example: x = 10, numbers =
     * {12, 10}, lst = 1, rank 11 played: 12 matches (i = 1), 11 is played, and the loop stops at
     * 10, so the result is true.
     */
    public boolean isSafeSequence(int x, int[] numbers, int lst) {
        int i = 0;
        for (int j = 12; j != x; j--) {
            if (numbers[i] % 13 == j || state.cardPlayed[numbers[i] / 13 * 13 + j]) {
                if (numbers[i] % 13 == j) i++;
                // Using up every held card before x is reached also counts as false. For example,
                // x = 8 with numbers = {12} and lst = 0 fails at rank 12.
                if (i > lst) return false;
            } else return false;
        }
        return true;
    }

    /**
     * Ignores player. True when seat s still has any suit marked available in suitAvailable.
     */
    public boolean hasAvailableSuit(int player, int s) {
        for (int i = 0; i < 4; i++)
            if (suitAvailable[s][i]) return true;
        return false;
    }


    /**
     * Empties the hand to 52 / playerCount slots of -1, marks every suit available for every
     * seat, and clears all owners. voidSuits, blockedSeats, human and dealt keep their values.
     */
    public void reset() {
        hand = new int[52 / playerCount];
        for (int i = 0; i < hand.length; i++) hand[i] = -1;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                suitAvailable[i][j] = true;
                suitOwner[j] = -1;
            }
        }

    }

    /**
     * Picks the suit to throw from or lead from when nothing better is found. Once trump is set,
     * every suit except trump is eligible; before that, only suits in which neither opponent of
     * currentPlayer is known void. Among eligible suits, the shortest non-empty suit whose queen
     * is not held wins. Failing that, the longest suit wins, and trump may win on length alone.
     * Failing both, the suit of the hand's last card is used. Example: counts {3, 1, 4, 0}, no
     * trump set, queen of suit 2 held: suit 1, with one card, is returned.
     */
    public int findLeastSuit() {
        int counts[] = new int[4];
        for (int j = 0; j < hand.length; j++) {
            switch (hand[j] / 13) {
                case 0:
                    counts[0]++;
                    break;
                case 1:
                    counts[1]++;
                    break;
                case 2:
                    counts[2]++;
                    break;
                case 3:
                    counts[3]++;
                    break;
            }
        }

        Log.d("MendicotLogs", "jjr in countLeast: " + counts[0] + " " + counts[1] + " " + counts[2] + " " + counts[3]);
        int MAX = 0, MIN = 100, MININDEX = -1, MAXINDEX = -1;
        for (int j = 0; j < 4; j++) {
            // Before trump is set, a suit is ruled out when either opponent of currentPlayer is
            // known void in it. After that, only the trump suit is ruled out.
            if ((state.trumpSet && j != state.trumpSuit) || (!state.trumpSet && !(voidSuits[(state.currentPlayer + 1) % 4][j] || voidSuits[(state.currentPlayer + 3) % 4][j]))) {
                if (counts[j] > 0 && counts[j] < MIN && suitOwner[j] != state.currentPlayer) {
                    MIN = counts[j];
                    MININDEX = j;
                    Log.d("MendicotLogs", "jjr in countLeast new MIN,MININDEX: " + MIN + " " + MININDEX);
                } else if (!(counts[j] == 1 && suitOwner[j] == state.currentPlayer) && counts[j] > MAX) {
                    MAX = counts[j];
                    MAXINDEX = j;
                    Log.d("MendicotLogs", "jjr in countLeast new MAX,MAXINDEX: " + MAX + " " + MAXINDEX);
                }
            }
        }
        // Trump is weighed after the loop and only on length. It replaces the longest pick only
        // when it has strictly more cards.
        if (state.trumpSet) {
            j:
            {
                int y;
                if (!((y = counts[state.trumpSuit]) > MAX)) break j;
                MAX = y;
                MAXINDEX = state.trumpSuit;
                Log.d("MendicotLogs", "jjr in countLeast new MAX,MAXINDEX: " + MAX + " " + MAXINDEX);
            }
        }
        Log.d("MendicotLogs", "jjr in countLeast final MIN,MININDEX: " + MIN + " " + MININDEX);
        Log.d("MendicotLogs", "jjr in countLeast final MAX,MAXINDEX: " + MAX + " " + MAXINDEX);
        // No eligible suit had any cards, so fall back to the suit of the last card, which is the
        // lowest suit held given the descending sort.
        if (MIN == 100 && MAX == 0) MAXINDEX = hand[hand.length - 1] / 13;

        // A shortest-suit pick always beats a longest-suit pick when both were found.
        return MIN == 100 ? MAXINDEX : MININDEX;
    }

    /**
     * Chooses and plays this seat's card for the current trick. cardsInRound 0 means this seat
     * leads; otherwise the trick so far is read from state.trickValues. The answer is a hand index
     * reached through labelled blocks: break decided keeps choice, break search and break useBest
     * lead to choice = best, and leaving useLast leads to choice = lastLead. The card is played if
     * canPlayCard accepts it; otherwise the first playable card in hand order is played.
     */
    public void playAiCard() {
        if (state == null) return;
        int cardsInRound = state.cardsInRound;
        int partnerSuit = -1;
        // This starting value is used only when a lowest-card scan below runs off the end of the
        // hand and the first card is trump.
        int lowIndex = 1;
        int choice = -1;
        decided:
        {
            int best = -1;
            if (cardsInRound == 0) {
                for (int k = 0; k < hand.length; k++) {
                    Log.d("MendicotLogs", " jjr " + hand[k]);
                }
                Log.d("MendicotLogs", "hello1 jjr-1 " + hand.length + " " + hand.length);
                // Look for a suit that can be led safely
                int temp = -1;
                // Tests the hand one suit run at a time. temp holds the suit of the run under
                // test, so each contiguous run is checked once, at its top card.
                choice = 0;
                search:
                while (true) {
                    found:
                    {
                        if (temp != hand[choice] / 13) {
                            temp = hand[choice] / 13;
                            boolean canTrump = false;
                            // A suit is risky to lead when an opponent known void in it could
                            // ruff: the left opponent unless blocked, or the right opponent unless
                            // leadsTrump marks that seat. The trump suit itself is always treated
                            // as risky, so this scan never leads it.
                            if ((hand[choice] / 13) != state.trumpSuit
                                    && ((voidSuits[(state.currentPlayer + 1) % playerCount][temp] && !blockedSeats[(state.currentPlayer + 1) % playerCount])
                                    || (voidSuits[(state.currentPlayer + 3) % playerCount][temp] && !state.leadsTrump[(state.currentPlayer + 3) % playerCount])))
                                canTrump = true;
                            if (hand[choice] / 13 == state.trumpSuit) canTrump = true;
                            int[] n = new int[13];
                            int last = -1;
                            // Copies the run from its top card downwards, leaving last at the
                            // run's final index.
                            for (int j = choice; j < hand.length && hand[j] / 13 == temp; j++) {
                                last++;
                                n[last] = hand[j];
                            }
                            // The run's top card is led only when all four conditions hold: every
                            // higher rank of the suit has been played, no opponent can ruff, this
                            // seat does not hold the suit's queen, and the partner is still marked
                            // as able to hold it. Example: holding ranks 10 and 4 with ranks 12
                            // and 11 played, rank 10 is led.
                            if (isSafeSequence(hand[choice] % 13, n, last) && !canTrump
                                    && suitOwner[temp] != state.currentPlayer
                                    && suitAvailable[(state.currentPlayer + 2) % 4][temp]) {
                                Log.d("MendicotLogs", "hello2 jjr" + choice);
                                break found;
                            }
                        }
                        // Stepping past the last card with no safe suit found leaves choice at -1,
                        // which sends control into the fallback below.
                        choice++;
                        if (choice < hand.length) continue;
                        choice = -1;
                    }
                    if (choice == -1) {
                        // No safe top card, so start from the lowest card of findLeastSuit's suit.
                        int leastSuit = findLeastSuit();
                        Log.d("MendicotLogs", "hello22 jjr" + leastSuit);
                        for (int k = 0; k < hand.length; k++) {
                            // next wraps to 0 at the end of the hand, and next == 0 lets the
                            // hand's final card count as the end of its run.
                            int next = (k + 1) % hand.length;
                            if (hand[k] / 13 == leastSuit && (hand[next] / 13 != leastSuit || next == 0)) {
                                Log.d("MendicotLogs", "hello3 jjr" + k);
                                choice = k;
                                break;
                            }
                        }
                        // A better low lead is searched for only while the queen of that suit is
                        // still out. Once it has been played, the lowest card of the least suit
                        // stands.
                        if (!state.cardPlayed[hand[choice] / 13 * 13 + 8]) {
                            Log.d("MendicotLogs", "hello2 jjr bye" + choice);
                            best = -1;
                            int minx = 100;
                            // Looks for the lowest-ranked non-trump card that is either a
                            // non-queen of a suit whose queen this seat holds, or any card of a
                            // suit whose queen has been played. Its suit must also score positive
                            // in canPlaySuit. Because && binds tighter than ||, the queen-played
                            // test stands on its own.
                            for (int k = 0; k < hand.length; k++) {
                                int card = hand[k];
                                if (card % 13 < minx && card / 13 != state.trumpSuit
                                        && (card % 13 != 8 && suitOwner[card / 13] == state.currentPlayer || state.cardPlayed[card / 13 * 13 + 8])
                                        && (canPlaySuit(state.currentPlayer, card / 13) || suitOwner[hand[k] / 13] == 10)) {
                                    boolean opponentVoid = voidSuits[(state.currentPlayer + 1) % 4][card / 13]
                                            || voidSuits[(state.currentPlayer + 3) % 4][card / 13];
                                    // Before trump is set, a card whose suit has a known-void
                                    // opponent is skipped. After trump is set, that test no longer
                                    // applies.
                                    if (!opponentVoid || state.trumpSet) {
                                        Log.d("MendicotLogs", "jjr is here " + hand[k]);
                                        minx = hand[k] % 13;
                                        best = k;
                                    }
                                }
                            }
                            // break search leaves the while loop and reaches choice = best at the
                            // end of the decided block.
                            if (best != -1) {
                                Log.d("MendicotLogs", "hello4 jjr" + best);
                                break search;
                            }
                            if (state.trumpSet) {
                                // Lead a suit the partner has no cards of
                                for (partnerSuit = 0; partnerSuit < 4; partnerSuit++) {
                                    if (partnerSuit != state.trumpSuit
                                            && voidSuits[(state.currentPlayer + 2) % 4][partnerSuit]
                                            && !blockedSeats[(state.currentPlayer + 2) % 4]
                                            && hasSuit(state.currentPlayer, partnerSuit)) {
                                        Log.d("MendicotLogs", "hello5444 jjr" + partnerSuit);
                                        for (int k = 0; k < hand.length; k++) {
                                            int next = (k + 1) % hand.length;
                                            if (hand[k] / 13 == partnerSuit && (hand[next] / 13 != partnerSuit || next == 0)) {
                                                Log.d("MendicotLogs", "hello6 jjr" + k);
                                                choice = k;
                                                break;
                                            }
                                        }
                                        // When that lowest card is the queen, the card above it is
                                        // taken if it belongs to the same suit. Otherwise continue
                                        // tries the next suit, with choice still on the queen.
                                        // partnerSuit stays below 4 only when the break runs.
                                        if (hand[choice] % 13 == 8 && hand.length > 1) {
                                            int previous = choice - 1;
                                            if (previous < 0) previous = hand.length - 1;
                                            if (hand[previous] / 13 != partnerSuit) continue;
                                            choice--;
                                            Log.d("MendicotLogs", "hello7 jjr" + choice);
                                        }
                                        Log.d("MendicotLogs", "hello9 jjr" + choice);
                                        break;
                                    }
                                }
                            }
                            // Runs when no trump is set, or when the partner-void search ended
                            // without a break and left partnerSuit at 4.
                            if ((!state.trumpSet || partnerSuit == 4) && hand.length > 1) {
                                // Step back past queens
                                int k = choice;
                                do {
                                    if (hand[k] % 13 != 8) break;
                                    if (--k < 0) k = hand.length - 1;
                                } while (k != choice);
                                choice = k;
                                Log.d("MendicotLogs", "hello10 jjr" + choice);
                            }
                        }
                    }
                    // Every lead path except break search ends here with choice as the answer.
                    break decided;
                }
            } else {
                // One trickValues entry per seat; the highest is the current winner. Values above
                // 12 are compared against trump rank + 13 further down, so 21 is the trump of rank
                // 8. A value of 8 or 21 means a queen is in the trick.
                boolean mendiInTrick = false;
                int winner = -1;
                int winningValue = -1;
                for (int k = 0; k < 4; k++) {
                    int value = state.trickValues[k];
                    if (value == 8 || value == 21) mendiInTrick = true;
                    if (value > winningValue) {
                        winner = k;
                        winningValue = value;
                    }
                }
                // This is (winner + 2) mod 4 written without %, so the test is true when the
                // winning seat is this seat's partner. Example: winner 3 gives 1, so the player in
                // seat 1 sees its partner winning.
                boolean partnerWinning = ((winner - 2 < 0) ? (winner + 2) : (winner - 2)) == state.currentPlayer;

                // n receives this hand's lead-suit cards, highest first. leadCount ends as their
                // last index and lastLead as the hand index of the lowest one. Because the run is
                // contiguous, n[q] sits at hand index lastLead - leadCount + q. Example: lead
                // cards at hand indexes 4, 5 and 6 give lastLead 6, leadCount 2, and n[1] at 6 - 2
                // + 1 = 5.
                int[] n = new int[13];
                int lastLead = -1;
                int leadCount = -1;
                for (int k = 0; k < hand.length; k++) {
                    if (state.leadSuit == hand[k] / 13) {
                        leadCount++;
                        n[leadCount] = hand[k];
                        lastLead = k;
                    }
                }
                // True when every lead-suit rank above the current winning value is either held
                // here or already played.
                boolean currentlyWinning = isSafeSequence(winningValue, n, leadCount);
                // True when someone plays after this seat, the lead suit is not trump, and the
                // unblocked left opponent is known void in the lead suit, so could ruff over this
                // card.
                boolean nextOpponentVoid = cardsInRound != 3 && state.leadSuit != state.trumpSuit
                        && voidSuits[(state.currentPlayer + 1) % 4][state.leadSuit]
                        && !blockedSeats[(state.currentPlayer + 1) % 4];
                useBest:
                {
                    useLast:
                    {
                        // This seat has no card of the lead suit.
                        if (leadCount == -1) {
                            Log.d("MendicotLogs", "jjr ai doesn't have " + state.leadSuit);
                            int[] sums = new int[4];
                            if (state.trumpSet) {
                                if (!partnerWinning) {
                                    boolean noMendi;
                                    if (state.cardsInRound == 1) {
                                        if (voidSuits[(state.currentPlayer + 2) % 4][state.leadSuit]
                                                && !blockedSeats[(state.currentPlayer + 2) % 4] && !nextOpponentVoid) {
                                            int q;
                                            for (q = 0; q <= leadCount && n[q] % 13 != 8; q++) ;
                                            if (q <= leadCount) {
                                                choice = lastLead - leadCount + q;
                                                noMendi = false;
                                            } else {
                                                choice = lastLead;
                                                noMendi = true;
                                            }
                                        } else {
                                            choice = lastLead;
                                            noMendi = true;
                                        }
                                    } else {
                                        choice = lastLead;
                                        noMendi = true;
                                    }
                                    // Either discard, when no trump is held, or choose which trump
                                    // to use.
                                    if (noMendi) {
                                        int[] trumps = new int[13];
                                        int lastTrump = -1;
                                        for (int k = 0; k < hand.length; k++) {
                                            if (hand[k] / 13 == state.trumpSuit) {
                                                lastTrump++;
                                                trumps[lastTrump] = hand[k];
                                            }
                                        }
                                        if (lastTrump == -1) {
                                            // No trumps: throw the lowest card, avoiding exposed high cards
                                            choice = 0;
                                            int minRank = 100;
                                            boolean firstOfSuit = false;
                                            int currentSuit = -1;
                                            for (int k = 0; k < hand.length; k++) {
                                                int card = hand[k];
                                                // currentSuit and firstOfSuit mark the top card of
                                                // each suit run. A top card above rank 8 is passed
                                                // over when its suit's queen is neither held here
                                                // nor played, and the flag then drops so the lower
                                                // cards of that suit are judged normally.
                                                if (currentSuit != card / 13) {
                                                    currentSuit = card / 13;
                                                    firstOfSuit = true;
                                                }
                                                if (card % 13 < minRank && card % 13 != 8) {
                                                    if (firstOfSuit && card % 13 > 8) {
                                                        if (suitOwner[card / 13] != state.currentPlayer && !state.cardPlayed[card / 13 * 13 + 8]) {
                                                            firstOfSuit = false;
                                                        } else {
                                                            minRank = card % 13;
                                                            choice = k;
                                                        }
                                                    } else {
                                                        minRank = card % 13;
                                                        choice = k;
                                                    }
                                                }
                                            }
                                        } else {
                                            int t;
                                            // No trump is in the trick yet, because every value is
                                            // 12 or below.
                                            if (winningValue <= 12) {
                                                // Picks which trump to use, counting from the
                                                // highest (trumps is in descending order). The top
                                                // trump is used when a queen is in the trick, a
                                                // later player remains, the next opponent could
                                                // ruff, and that top trump is the highest trump
                                                // still out. Otherwise the lowest trump is used, or
                                                // the one above it when the lowest is the queen.
                                                if (mendiInTrick && state.cardsInRound != 3 && nextOpponentVoid
                                                        && isSafeSequence(trumps[0] % 13, trumps, lastTrump)) {
                                                    t = 0;
                                                } else if (trumps[lastTrump] % 13 == 8 && lastTrump > 0) {
                                                    t = lastTrump - 1;
                                                } else {
                                                    t = lastTrump;
                                                }
                                                // A lone trump queen is not played while any of
                                                // trump ranks 12 to 9 is still out. Instead the
                                                // lowest card of findLeastSuit's suit is thrown, and
                                                // t = -1 marks that choice already holds the answer.
                                                if (trumps[t] % 13 == 8 && lastTrump == 0 && !isSafeSequence(8, trumps, lastTrump)) {
                                                    int leastSuit = findLeastSuit();
                                                    for (int k = 0; k < hand.length; k++) {
                                                        int next = (k + 1) % hand.length;
                                                        if (hand[k] / 13 == leastSuit && (hand[next] / 13 != leastSuit || next == 0)) {
                                                            choice = k;
                                                            break;
                                                        }
                                                    }
                                                    t = -1;
                                                } else {
                                                    // Otherwise a held trump queen replaces t, provided
                                                    // the next opponent cannot ruff or no higher trump
                                                    // is still out.
                                                    for (int k = 0; k <= lastTrump; k++) {
                                                        if (trumps[k] % 13 == 8 && (!nextOpponentVoid || isSafeSequence(8, trumps, lastTrump))) {
                                                            t = k;
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                // higher counts the leading trumps whose value (rank
                                                // + 13) reaches winningValue, so trumps[0..higher-1]
                                                // are the trumps that beat the trick. Example:
                                                // winning value 19 (trump rank 6) against trumps of
                                                // rank 11, 8 and 3 gives higher = 2.
                                                int higher;
                                                for (higher = 0; higher <= lastTrump && trumps[higher] % 13 + 13 >= winningValue; higher++) ;
                                                if (higher != 0) {
                                                    // Lowest trump that still beats the trick. When its
                                                    // rank is under 8, a held trump queen also beats,
                                                    // and it is preferred unless a ruff could overtake
                                                    // it while higher trumps are out.
                                                    int lowestWinner = higher - 1;
                                                    mendiFound:
                                                    {
                                                        if (trumps[lowestWinner] % 13 < 8) {
                                                            for (t = 0; t <= lastTrump; t++) {
                                                                if (trumps[t] % 13 == 8 && (!nextOpponentVoid || isSafeSequence(8, trumps, lastTrump))) {
                                                                    break mendiFound;
                                                                }
                                                            }
                                                        }
                                                        t = lowestWinner;
                                                    }
                                                    // With a queen already in the trick, a later player
                                                    // still to come and the left opponent void in the
                                                    // lead suit, the top trump replaces the lowest
                                                    // winner.
                                                    if (mendiInTrick && t == lowestWinner && state.cardsInRound != 3
                                                            && trumps[t] % 13 != 8
                                                            && voidSuits[(state.currentPlayer + 1) % playerCount][state.leadSuit]) {
                                                        t = 0;
                                                    } else if (higher - 2 < 0) {
                                                        if (state.cardsInRound == 3 && suitOwner[state.leadSuit] != 10) {
                                                            int minRank = 100;
                                                            int lowest = 0;
                                                            boolean firstOfSuit = false;
                                                            int currentSuit = -1;
                                                            for (int k = 0; k < hand.length; k++) {
                                                                int card = hand[k];
                                                                if (currentSuit != card / 13) {
                                                                    currentSuit = card / 13;
                                                                    firstOfSuit = true;
                                                                }
                                                                // The same top-card guard as the discard above,
                                                                // except that trumps are never picked by this scan.
                                                                if (card % 13 < minRank && card % 13 != 8) {
                                                                    if (card / 13 != state.trumpSuit) {
                                                                        if (firstOfSuit && card % 13 > 8
                                                                                && suitOwner[card / 13] != state.currentPlayer
                                                                                && !state.cardPlayed[card / 13 * 13 + 8]) {
                                                                            firstOfSuit = false;
                                                                        } else {
                                                                            minRank = card % 13;
                                                                            lowest = k;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // The scan skips queens, so hand[lowest] can be a
                                                            // queen only when nothing qualified and lowest
                                                            // stayed 0. In that case step forward to the first
                                                            // card that is not a queen. If the end is reached,
                                                            // use index 0 when that card is not trump; otherwise
                                                            // lowIndex keeps its earlier value.
                                                            while (true) {
                                                                if (hand[lowest] % 13 != 8 || hand.length <= 1) {
                                                                    lowIndex = lowest;
                                                                    break;
                                                                }
                                                                lowest++;
                                                                if (lowest != hand.length) continue;
                                                                if (hand[0] / 13 != state.trumpSuit) lowIndex = 0;
                                                                break;
                                                            }
                                                            // A trump pick moves down its run to the last trump
                                                            // that is not a queen, which is the lowest trump
                                                            // that can be spared.
                                                            if (hand[lowIndex] / 13 == state.trumpSuit) {
                                                                for (int k = lowIndex + 1; k < hand.length; k++) {
                                                                    if (hand[k] / 13 != state.trumpSuit) break;
                                                                    if (hand[k] % 13 != 8) lowIndex = k;
                                                                }
                                                            }
                                                            choice = lowIndex;
                                                            t = -1;
                                                        }
                                                    }
                                                } else {
                                                    // No held trump beats the one in the trick, so throw
                                                    // the lowest non-trump card that is not a queen,
                                                    // with the same queen and trump adjustments as
                                                    // above.
                                                    int minRank = 100;
                                                    int lowest = 0;
                                                    for (int k = 0; k < hand.length; k++) {
                                                        int card = hand[k];
                                                        if (card % 13 < minRank && card / 13 != state.trumpSuit && card % 13 != 8) {
                                                            minRank = card % 13;
                                                            lowest = k;
                                                        }
                                                    }
                                                    while (true) {
                                                        if (hand[lowest] % 13 != 8 || hand.length <= 1) {
                                                            lowIndex = lowest;
                                                            break;
                                                        }
                                                        lowest++;
                                                        if (lowest != hand.length) continue;
                                                        if (hand[0] / 13 != state.trumpSuit) lowIndex = 0;
                                                        break;
                                                    }
                                                    if (hand[lowIndex] / 13 == state.trumpSuit) {
                                                        for (int k = lowIndex + 1; k < hand.length; k++) {
                                                            if (hand[k] / 13 != state.trumpSuit) break;
                                                            if (hand[k] % 13 != 8) lowIndex = k;
                                                        }
                                                    }
                                                    choice = lowIndex;
                                                    t = -1;
                                                }
                                            }
                                            // t != -1 means a trump was chosen. Its hand index is
                                            // found as best, and break useBest leads to choice =
                                            // best.
                                            if (t != -1) {
                                                for (best = 0; best < hand.length; best++) {
                                                    if (hand[best] == trumps[t]) break useBest;
                                                }
                                            }
                                        }
                                    }
                                    // Reached with t == -1 or with no trumps; choice already holds
                                    // the card to throw.
                                    break decided;
                                }
                                // Partner is winning: try to hand over a queen
                                int fewest = 1000;
                                int trumpMendi = -1;
                                int otherMendi = -1;
                                // Records the trump queen and, among non-trump queens, the one
                                // whose suit is shortest in this hand. The strict < keeps the
                                // earlier queen when two suits tie.
                                for (int k = 0; k < hand.length; k++) {
                                    if (hand[k] % 13 == 8) {
                                        if (hand[k] / 13 != state.trumpSuit) {
                                            int count = 0;
                                            for (int c = 0; c < hand.length; c++) {
                                                if (hand[c] / 13 == hand[k] / 13) count++;
                                            }
                                            if (count < fewest) {
                                                otherMendi = k;
                                                fewest = count;
                                            }
                                        } else {
                                            trumpMendi = k;
                                        }
                                    }
                                }
                                boolean noMendi;
                                if (trumpMendi != -1 || otherMendi != -1) {
                                    int[] trumps = new int[13];
                                    int lastTrump = -1;
                                    for (int k = 0; k < hand.length; k++) {
                                        if (hand[k] / 13 == state.trumpSuit) {
                                            lastTrump++;
                                            trumps[lastTrump] = hand[k];
                                        }
                                    }
                                    // Parsed as otherMendi held and ((currentlyWinning and not
                                    // nextOpponentVoid) or last to play).
                                    if (otherMendi != -1 && (currentlyWinning && !nextOpponentVoid || state.cardsInRound == 3)) {
                                        // lastLead serves as the answer here, since leaving
                                        // useLast plays hand[lastLead].
                                        lastLead = otherMendi;
                                        noMendi = false;
                                    } else if (trumpMendi == -1 || nextOpponentVoid && !isSafeSequence(8, trumps, lastTrump) && state.cardsInRound != 3) {
                                        noMendi = true;
                                    } else {
                                        lastLead = trumpMendi;
                                        noMendi = false;
                                    }
                                } else {
                                    noMendi = true;
                                }
                                // With no queen to hand over, the last player goes to the
                                // least-suit throw in the else; any earlier player discards or
                                // trumps here.
                                if (state.cardsInRound != 3 || !noMendi) {
                                    if (noMendi) {
                                        int[] trumps = new int[13];
                                        int lastTrump = -1;
                                        for (int k = 0; k < hand.length; k++) {
                                            if (hand[k] / 13 == state.trumpSuit) {
                                                lastTrump++;
                                                trumps[lastTrump] = hand[k];
                                            }
                                        }
                                        if (lastTrump == -1) {
                                            choice = 0;
                                            int minRank = 100;
                                            boolean firstOfSuit = false;
                                            int currentSuit = -1;
                                            for (int k = 0; k < hand.length; k++) {
                                                int card = hand[k];
                                                if (currentSuit != card / 13) {
                                                    currentSuit = card / 13;
                                                    firstOfSuit = true;
                                                }
                                                if (card % 13 < minRank && card % 13 != 8) {
                                                    if (firstOfSuit && card % 13 > 8) {
                                                        if (suitOwner[card / 13] != state.currentPlayer && !state.cardPlayed[card / 13 * 13 + 8]) {
                                                            firstOfSuit = false;
                                                        } else {
                                                            minRank = card % 13;
                                                            choice = k;
                                                        }
                                                    } else {
                                                        minRank = card % 13;
                                                        choice = k;
                                                    }
                                                }
                                            }
                                            break decided;
                                        }
                                        // No queen is in the trick and the partner's card is rank
                                        // 8 or better: throw the lowest non-trump card that is not
                                        // a queen, stepping over queens. If that lands on a trump,
                                        // choice moves lastTrump places further on, which from the
                                        // first trump of the run is the lowest trump.
                                        if (!mendiInTrick && winningValue >= 8) {
                                            choice = 0;
                                            int minRank = 100;
                                            for (int k = 0; k < hand.length; k++) {
                                                int card = hand[k];
                                                if (card % 13 < minRank && card / 13 != state.trumpSuit && card % 13 != 8) {
                                                    minRank = card % 13;
                                                    choice = k;
                                                }
                                            }
                                            while (hand[choice] % 13 == 8 && hand.length > 1) {
                                                choice++;
                                                if (choice == hand.length) {
                                                    choice = 0;
                                                    break;
                                                }
                                            }
                                            if (hand[choice] / 13 == state.trumpSuit) {
                                                choice += lastTrump;
                                            }
                                            break decided;
                                        }
                                        int t;
                                        // The highest trump is used when a queen is already in the
                                        // trick and the left opponent is void in the lead suit;
                                        // otherwise the lowest trump.
                                        if (mendiInTrick && voidSuits[(state.currentPlayer + 1) % 4][state.leadSuit]) {
                                            t = 0;
                                        } else {
                                            t = lastTrump;
                                        }
                                        // Unless the only trump is a queen with a higher trump
                                        // still out, the chosen trump is played. If it is an
                                        // exposed queen among several trumps, it moves one place:
                                        // down from the top, or up from the bottom.
                                        if (trumps[t] % 13 != 8 || lastTrump != 0 || isSafeSequence(8, trumps, lastTrump)) {
                                            if (trumps[t] % 13 == 8 && lastTrump > 0 && !isSafeSequence(8, trumps, lastTrump)) {
                                                if (t == 0) t++;
                                                else t--;
                                            }
                                            for (int k = 0; k < hand.length; k++) {
                                                if (hand[k] == trumps[t]) {
                                                    lastLead = k;
                                                    break;
                                                }
                                            }
                                        } else {
                                            // The only trump is an exposed queen, so the lowest
                                            // card of findLeastSuit's suit is thrown instead.
                                            int leastSuit = findLeastSuit();
                                            for (int k = 0; k < hand.length; k++) {
                                                int next = (k + 1) % hand.length;
                                                if (hand[k] / 13 == leastSuit && (hand[next] / 13 != leastSuit || next == 0)) {
                                                    lastLead = k;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Last to play with no queen to hand over: throw the lowest
                                    // card of findLeastSuit's suit.
                                    int leastSuit = findLeastSuit();
                                    for (int k = 0; k < hand.length; k++) {
                                        int next = (k + 1) % hand.length;
                                        if (hand[k] / 13 == leastSuit && (hand[next] / 13 != leastSuit || next == 0)) {
                                            lastLead = k;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // No trump yet: pick a suit by weighting ranks and played cards
                                int[] counts = new int[4];
                                // low0 to low3 each end as the rank of the last card seen in that
                                // suit, which is its lowest rank given the descending sort.
                                int low0 = 0, low1 = 0, low2 = 0, low3 = 0;
                                for (int k = 0; k < hand.length; k++) {
                                    switch (hand[k] / 13) {
                                        case 0:
                                            counts[0]++;
                                            low0 = hand[k] % 13;
                                            sums[0] += hand[k] % 13;
                                            break;
                                        case 1:
                                            counts[1]++;
                                            low1 = hand[k] % 13;
                                            sums[1] += hand[k] % 13;
                                            break;
                                        case 2:
                                            counts[2]++;
                                            low2 = hand[k] % 13;
                                            sums[2] += hand[k] % 13;
                                            break;
                                        case 3:
                                            counts[3]++;
                                            low3 = hand[k] % 13;
                                            sums[3] += hand[k] % 13;
                                            break;
                                    }
                                }
                                // Each suit scores (sum of its ranks minus its lowest rank) ×
                                // (count - 1). Example: ranks 12, 8 and 3 give (23 - 3) × 2 = 40,
                                // while a singleton always scores 0.
                                sums[0] -= low0;
                                sums[1] -= low1;
                                sums[2] -= low2;
                                sums[3] -= low3;
                                for (int s = 0; s < 4; s++) {
                                    sums[s] *= counts[s] - 1;
                                }
                                int s;
                                // If no suit scores above 0, the lowest ranks are added back, so
                                // singletons compete on their rank.
                                for (s = 0; s < 4 && sums[s] <= 0; s++) ;
                                if (s == 4) {
                                    sums[0] += low0;
                                    sums[1] += low1;
                                    sums[2] += low2;
                                    sums[3] += low3;
                                }
                                // Keeps the highest score, with the first suit winning on equal
                                // scores unless the queen checks below move it.
                                int bestSum = sums[0];
                                int bestSuit = 0;
                                for (int k = 1; k < 4; k++) {
                                    int sum = sums[k];
                                    if (sum > bestSum) {
                                        bestSum = sum;
                                        bestSuit = k;
                                    }
                                    // This also runs right after a strict improvement, when
                                    // bestSuit is already k; the two queen states then match and
                                    // bestSuit stays k.
                                    if (sum == bestSum) {
                                        boolean mendiPlayed = state.cardPlayed[bestSuit * 13 + 8];
                                        boolean otherMendiPlayed = state.cardPlayed[k * 13 + 8];
                                        // Exactly one of the two queens has been played. Each suit
                                        // is weighted by the sum of its played card codes times
                                        // the number of its played cards, and k takes over only
                                        // with a strictly larger weight.
                                        if (mendiPlayed ^ otherMendiPlayed) {
                                            int total = 0;
                                            int played = 0;
                                            for (int c = bestSuit * 13; c < (bestSuit + 1) * 13; c++) {
                                                if (state.cardPlayed[c]) {
                                                    played++;
                                                    total += c;
                                                }
                                            }
                                            int weight = total * played;
                                            int otherTotal = 0;
                                            int otherPlayed = 0;
                                            for (int c = k * 13; c < (k + 1) * 13; c++) {
                                                if (state.cardPlayed[c]) {
                                                    otherPlayed++;
                                                    otherTotal += c;
                                                }
                                            }
                                            if (otherTotal * otherPlayed <= weight) continue;
                                            bestSum = sums[k];
                                        } else {
                                            // Both queens or neither have been played; k takes
                                            // over only when both have.
                                            if (!otherMendiPlayed) continue;
                                            bestSum = sum;
                                        }
                                        bestSuit = k;
                                    }
                                }
                                int[] suitCards = new int[13];
                                int lastOfSuit = -1;
                                for (int k = 0; k < hand.length; k++) {
                                    if (hand[k] / 13 == bestSuit) {
                                        lastOfSuit++;
                                        suitCards[lastOfSuit] = hand[k];
                                    }
                                }
                                // Walks bestSuit's run from its top card. It stops on a non-queen
                                // when a queen is in the trick and the next opponent may ruff, or
                                // on a queen when the next opponent cannot ruff or no higher card
                                // of the suit is out. Otherwise it ends on the run's lowest card,
                                // stepping back above a queen when the suit has more than one
                                // card.
                                for (choice = 0; choice < hand.length; choice++) {
                                    int card = hand[choice];
                                    if (card / 13 == bestSuit) {
                                        if (mendiInTrick && nextOpponentVoid && card % 13 != 8
                                                || card % 13 == 8 && (!nextOpponentVoid || isSafeSequence(8, suitCards, lastOfSuit))) {
                                            break decided;
                                        }
                                        if (choice == hand.length - 1) {
                                            if (hand[choice] % 13 == 8 && lastOfSuit != 0) choice--;
                                            break decided;
                                        }
                                        if (hand[choice + 1] / 13 != bestSuit) {
                                            if (hand[choice] % 13 == 8 && lastOfSuit != 0) choice--;
                                            break decided;
                                        }
                                    }
                                }
                            }
                        } else if (partnerWinning) {
                            // Last to play, or no one else can beat the partner in the suit and
                            // the next opponent cannot ruff: give the lead-suit queen if held,
                            // else the lowest lead card.
                            if (cardsInRound == 3 || currentlyWinning && !nextOpponentVoid) {
                                int q;
                                for (q = 0; q <= leadCount && n[q] % 13 != 8; q++) ;
                                // q > leadCount means no queen was found, and leadCount then
                                // points at the lowest card. Example: n = {11, 8, 2} gives q = 1,
                                // the queen.
                                choice = lastLead - leadCount + (q > leadCount ? leadCount : q);
                                break decided;
                            }
                            if (winningValue >= 8) {
                                // choice is kept only by break decided. When the rank test fails,
                                // control falls through to choice = lastLead, the lowest card.
                                if (mendiInTrick && !nextOpponentVoid) {
                                    choice = lastLead - leadCount;
                                    if (hand[choice] % 13 - winningValue > 1 && !currentlyWinning) break decided;
                                } else if (hand[lastLead] % 13 == 8 && leadCount > 0) {
                                    choice = lastLead - 1;
                                    break decided;
                                }
                            } else {
                                int q;
                                // The partner's card is under rank 8, and q counts the leading
                                // cards of rank 9 or higher.
                                for (q = 0; q <= leadCount && n[q] % 13 >= 9; q++) ;
                                if (q != 0) {
                                    if (!nextOpponentVoid) {
                                        // Plays the lowest card of rank 9 or higher, which
                                        // overtakes the partner's card.
                                        choice = lastLead - leadCount + q - 1;
                                        break decided;
                                    }
                                    if (hand[lastLead] % 13 == 8 && leadCount > 0) {
                                        choice = lastLead - 1;
                                        break decided;
                                    }
                                }
                            }
                        } else {
                            boolean stillChoosing;
                            leadMendi:
                            {
                                // The lead queen is played straight away when this condition is
                                // false, or when this seat is second to play, the unblocked
                                // partner is void in the lead suit and the next opponent cannot
                                // ruff. The condition is false when the winning card is under 8
                                // and either this seat plays last, or every higher lead rank is
                                // held or played and no ruff threatens.
                                if (cardsInRound != 3 && (!currentlyWinning || nextOpponentVoid) || winningValue >= 8) {
                                    if (cardsInRound != 1) {
                                        stillChoosing = true;
                                        break leadMendi;
                                    }
                                    if (!voidSuits[(state.currentPlayer + 2) % 4][state.leadSuit]
                                            || blockedSeats[(state.currentPlayer + 2) % 4] || nextOpponentVoid) {
                                        stillChoosing = true;
                                        break leadMendi;
                                    }
                                }
                                int q;
                                for (q = 0; q <= leadCount && n[q] % 13 != 8; q++) ;
                                if (q <= leadCount) {
                                    lastLead = lastLead - leadCount + q;
                                    stillChoosing = false;
                                } else {
                                    stillChoosing = true;
                                }
                            }
                            if (stillChoosing) {
                                int q;
                                // q counts the lead cards ranking at or above winningValue, which
                                // are the ones that beat it. A trumped trick, with a value above
                                // 12, gives q = 0.
                                for (q = 0; q <= leadCount && n[q] % 13 >= winningValue; q++) ;
                                // No card beats: play the lowest, or the one above it when the
                                // lowest is a queen among several.
                                if (q == 0) {
                                    if (hand[lastLead] % 13 == 8 && leadCount > 0) {
                                        lastLead--;
                                    }
                                } else if (!mendiInTrick && state.cardsInRound != 1) {
                                    Log.d("MendicotLogs", "jjr has card222 ");
                                    // Neither a queen in the trick nor second to play. n[below] is
                                    // the lowest card that beats.
                                    int below = q - 1;
                                    if (n[below] % 13 != 8) {
                                        Log.d("MendicotLogs", "jjr has card22222 ");
                                        // The lowest beater is under 8 and a later player remains.
                                        // If this seat owns the lead queen, no higher lead card is
                                        // out against it, and the left opponent cannot ruff, the
                                        // queen itself is played through break useLast.
                                        if (n[below] % 13 < 8 && state.cardsInRound != 3) {
                                            if (suitOwner[state.leadSuit] == state.currentPlayer && isSafeSequence(8, n, leadCount)) {
                                                if (!voidSuits[(state.currentPlayer + 1) % 4][state.leadSuit]
                                                        || blockedSeats[(state.currentPlayer + 1) % 4]) {
                                                    for (int k = 0; k < hand.length; k++) {
                                                        if (hand[k] / 13 == state.leadSuit && hand[k] % 13 == 8) {
                                                            lastLead = k;
                                                        }
                                                    }
                                                    break useLast;
                                                }
                                            }
                                            // Otherwise move up to the lowest beater above rank 8,
                                            // skipping the queen. Example: n = {12, 10, 8, 5}
                                            // against a 4 gives q = 4; the scan from index 2 finds
                                            // rank 10 at index 1, so q = 2 and rank 10 is played.
                                            for (int k = q - 2; k >= 0; k--) {
                                                if (n[k] % 13 > 8) {
                                                    q = k + 1;
                                                    Log.d("MendicotLogs", "jjr has card1 " + n[q] % 13);
                                                    break;
                                                }
                                            }
                                            Log.d("MendicotLogs", "jjr has card2 " + n[q - 1] % 13);
                                            lastLead = lastLead - leadCount + q - 1;
                                            Log.d("MendicotLogs", "jjr has card3 " + hand[lastLead] % 13);
                                        } else {
                                            Log.d("MendicotLogs", "jjr has card2wqedq ");
                                            // The beater is above 8, or this seat plays last; cic
                                            // is whether the highest non-beating card has only
                                            // held or played ranks above it. The lowest beater is
                                            // played in every case except one: last to play, lead
                                            // queen not held here, q = 1, cic false and suitOwner
                                            // not 10. In that case the lowest lead card stays.
                                            boolean cic = q <= leadCount ? isSafeSequence(n[q] % 13, n, leadCount) : false;
                                            int owner = suitOwner[state.leadSuit];
                                            if (owner == state.currentPlayer || q - 2 >= 0 || cic || state.cardsInRound != 3 || owner == 10) {
                                                lastLead = lastLead - leadCount + q - 1;
                                            }
                                        }
                                    } else if (q - 2 >= 0) {
                                        // The lowest beater is the queen, so play the card above
                                        // it when one beats too; otherwise the lowest card stays.
                                        lastLead = lastLead - leadCount + q - 2;
                                    }
                                } else {
                                    // A queen is already in the trick, or this seat plays second.
                                    if (state.cardsInRound == 1) {
                                        int player = state.currentPlayer;
                                        int lead = state.leadSuit;
                                        // Second to play, with the partner marked unable to hold
                                        // the lead queen and no queen in yet. The lowest beater is
                                        // played when the left opponent may still hold it, or is
                                        // void but still has a suit marked available; otherwise
                                        // the lowest card stays. In the other case, the highest
                                        // lead card is taken unless it is a queen among several.
                                        if (!suitAvailable[(player + 2) % 4][lead] && !mendiInTrick) {
                                            if (suitAvailable[(player + 1) % 4][lead]
                                                    || voidSuits[(player + 1) % 4][lead] && hasAvailableSuit(player, (player + 1) % 4)) {
                                                lastLead = lastLead - leadCount + q - 1;
                                            }
                                        } else {
                                            int first = lastLead - leadCount;
                                            if (!(hand[first] % 13 == 8 && leadCount > 0)) {
                                                lastLead = first;
                                            }
                                        }
                                        Log.d("MendicotLogs", "jjr in cardsPlayed == 1");
                                        // A queen picked here is swapped for the card above it
                                        // when at least two cards beat.
                                        if (hand[lastLead] % 13 == 8 && q - 2 >= 0) {
                                            Log.d("MendicotLogs", "jjr in cardsPlayed == 1 if");
                                            lastLead--;
                                        }
                                    }
                                    int played = state.cardsInRound;
                                    // Third to play: the highest lead card, unless it is a queen
                                    // among several, in which case lastLead stays as it was.
                                    if (played == 2) {
                                        int first = lastLead - leadCount;
                                        if (!(hand[first] % 13 == 8 && leadCount > 0)) {
                                            lastLead = first;
                                        }
                                    }
                                    // Last to play: the lowest card that beats.
                                    if (played == 3) {
                                        lastLead = lastLead - leadCount + q - 1;
                                    }
                                    // Stores the chosen card's rank in this seat's trickValues slot
                                    // before the card is played. No other branch in this class
                                    // writes trickValues.
                                    state.trickValues[state.currentPlayer] = hand[lastLead] % 13;
                                }
                            }
                        }
                    }
                    // Every path through useLast, including break useLast, ends on hand[lastLead].
                    choice = lastLead;
                    break decided;
                }
            }
            // Reached through break useBest or break search, or when the following branch falls
            // out of useBest.
            choice = best;
        }
        // Only an index inside the hand that canPlayCard accepts is played straight away.
        if (choice >= 0 && choice < hand.length && state.canPlayCard(this, hand[choice])) {
            playCard(choice);
            return;
        }
        // An illegal pick is logged and shown as a toast before the fallback runs.
        if (choice >= 0 && choice < hand.length && !state.canPlayCard(this, hand[choice])) {
            Log.d("MendicotLogs", "AI HAS CHOSEN AN INVALID CARD");
            Toast.makeText(activity.getApplicationContext(), "AI HAS CHOSEN AN INVALID CARD", Toast.LENGTH_SHORT).show();
        }
        // Fallback: the first card in hand order that canPlayCard accepts.
        for (int k = 0; k < hand.length; k++) {
            if (state.canPlayCard(this, hand[k])) {
                Log.d("MendicotLogs", "AI HAS MADE A DECISION RANDOMLY");
                Toast.makeText(activity.getApplicationContext(), "AI HAS MADE A DECISION RANDOMLY", Toast.LENGTH_SHORT).show();
                choice = k;
                break;
            }
        }
        playCard(choice);
    }

    /**
     * Chooses and plays a card like playAiCard, with the same labelled-block shape: break decided
     * keeps choice, leaving useAlt takes alt, and leaving useLast takes lastLead. It never reads
     * voidSuits, suitOwner, suitAvailable or blockedSeats, and never writes trickValues. It ends
     * with the same legality check and first-legal-card fallback.
     */
    public void chooseAiCard() {
        Log.d("MendicotLogs", "AI CARDS:");
        for (int h = 0; h < hand.length; h++) {
            Log.d("MendicotLogs", " " + hand[h]);
        }
        int cardsInRound = state.cardsInRound;
        int choice = -1;
        decided:
        {
            int alt = -1;
            useAlt:
            {
                if (cardsInRound == 0) {
                    int idx = -1;
                    // No trump yet: lead the highest rank that is not a queen. With the strict >,
                    // ties go to the first such card, which is in the higher suit. A hand holding
                    // only queens leads hand[0].
                    if (!state.trumpSet) {
                        int highest = -1;
                        for (int k = 0; k < hand.length; k++) {
                            if (hand[k] % 13 > highest && hand[k] % 13 != 8) {
                                highest = hand[k] % 13;
                                idx = k;
                            }
                        }
                        if (idx == -1) {
                            choice = 0;
                            break decided;
                        }
                    } else {
                        int[] trumps = new int[13];
                        int[] others = new int[13];
                        int lastOther = -1;
                        int pick = -1;
                        // Splits the hand into trumps and others, both in descending order. pick
                        // ends as the last trump index and lastOther as the last other index.
                        for (int k = 0; k < hand.length; k++) {
                            if (hand[k] / 13 == state.trumpSuit) {
                                pick++;
                                trumps[pick] = hand[k];
                            } else {
                                lastOther++;
                                others[lastOther] = hand[k];
                            }
                        }
                        // At least as many non-trump cards as trumps: normally a non-trump card is
                        // led.
                        if (lastOther >= pick) {
                            boolean useOther = true;
                            // A single non-trump card is led, unless it is a queen and exactly one
                            // trump is held, in which case that trump is led. pick = 0 names the
                            // one card of either kind.
                            if (lastOther == 0) {
                                if (others[0] % 13 == 8 && pick == 0) useOther = false;
                                pick = 0;
                            } else {
                                // With several non-trump cards, the highest one that is not a
                                // queen is led. If all of them are queens, the lowest trump is led
                                // when any is held (pick still indexes the last trump); otherwise
                                // the first non-trump card is led.
                                int highIndex = -1;
                                int highRank = -1;
                                for (int k = 0; k <= lastOther; k++) {
                                    if (others[k] % 13 > highRank && others[k] % 13 != 8) {
                                        highRank = others[k] % 13;
                                        highIndex = k;
                                    }
                                }
                                if (highIndex != -1) pick = highIndex;
                                else if (pick != -1) useOther = false;
                                else pick = 0;
                            }
                            Log.d("MendicotLogs", useOther + " inside jjr xx = " + pick);
                            if (useOther) {
                                // Finds the chosen non-trump card's hand index as alt and breaks
                                // useAlt, so choice = alt. If the card is not found, choice stays
                                // -1 and the fallback picks the card.
                                for (alt = 0; ; alt++) {
                                    if (alt >= hand.length) break decided;
                                    if (hand[alt] == others[pick]) break useAlt;
                                }
                            }
                            for (idx = 0; ; idx++) {
                                if (idx >= hand.length) break decided;
                                if (hand[idx] == trumps[pick]) break;
                            }
                        } else {
                            // More trumps than others: lead the lowest trump, or the one above it
                            // when the lowest is a queen and at least two trumps are held.
                            if (pick == 0) {
                                pick = 0;
                            } else if (trumps[pick] % 13 == 8) {
                                pick--;
                            }
                            Log.d("MendicotLogs", "jjr xx = " + pick);
                            for (idx = 0; ; idx++) {
                                if (idx >= hand.length) break decided;
                                if (hand[idx] == trumps[pick]) break;
                            }
                        }
                    }
                    choice = idx;
                    break decided;
                }
                int winner = -1;
                int winningValue = -1;
                boolean mendiInTrick = false;
                for (int k = 0; k < 4; k++) {
                    int value = state.trickValues[k];
                    if (value == 8 || value == 21) mendiInTrick = true;
                    if (value > winningValue) {
                        winner = k;
                        winningValue = value;
                    }
                }
                boolean partnerWinning = ((winner - 2 < 0) ? (winner + 2) : (winner - 2)) == state.currentPlayer;

                int[] n = new int[13];
                int lastLead = -1;
                int leadCount = -1;
                for (int k = 0; k < hand.length; k++) {
                    if (state.leadSuit == hand[k] / 13) {
                        leadCount++;
                        n[leadCount] = hand[k];
                        lastLead = k;
                    }
                }
                Log.d("MendicotLogs", "Inside AI: whichSuiteIsGoingOn: " + state.leadSuit);
                useLast:
                {
                    if (leadCount == -1) {
                        Log.d("MendicotLogs", "jjr ai doesn't have " + state.leadSuit);
                        // Void in the lead suit with no trump set: play the queen of the longest
                        // suit if held, else that suit's lowest card. Ties for longest go to the
                        // first suit in order 0..3.
                        if (!state.trumpSet) {
                            int[] counts = new int[4];
                            for (int j = 0; j < hand.length; j++) {
                                switch (hand[j] / 13) {
                                    case 0:
                                        counts[0]++;
                                        break;
                                    case 1:
                                        counts[1]++;
                                        break;
                                    case 2:
                                        counts[2]++;
                                        break;
                                    case 3:
                                        counts[3]++;
                                        break;
                                }
                            }
                            int longestSuit = -1;
                            int maxCount = -1;
                            for (int s = 0; s < 4; s++) {
                                if (counts[s] > maxCount) {
                                    longestSuit = s;
                                    maxCount = counts[s];
                                }
                            }
                            // In the descending run the queen comes before the lowest card, so
                            // whichever appears first is taken.
                            for (choice = 0; ; choice++) {
                                if (choice >= hand.length) break useLast;
                                int card = hand[choice];
                                if (card / 13 == longestSuit
                                        && (card % 13 == 8 || choice == hand.length - 1 || hand[choice + 1] / 13 != longestSuit)) {
                                    break;
                                }
                            }
                            break decided;
                        }
                        // An opponent is winning: trump when possible.
                        if (!partnerWinning) {
                            int[] trumps = new int[13];
                            int lastTrump = -1;
                            for (int k = 0; k < hand.length; k++) {
                                if (hand[k] / 13 == state.trumpSuit) {
                                    lastTrump++;
                                    trumps[lastTrump] = hand[k];
                                }
                            }
                            useTrump:
                            {
                                if (lastTrump != -1) {
                                    int t;
                                    // No trump is in the trick: use the trump queen if held, else
                                    // the top trump when a queen is in the trick and someone plays
                                    // after, else the lowest trump.
                                    if (winningValue <= 12) {
                                        int fallback = mendiInTrick && state.cardsInRound != 3 ? 0 : lastTrump;
                                        for (t = 0; ; t++) {
                                            if (t > lastTrump) {
                                                t = fallback;
                                                break;
                                            }
                                            if (trumps[t] % 13 == 8) break;
                                        }
                                    } else {
                                        int higher;
                                        // Same count as in playAiCard: trumps[0..higher-1] beat
                                        // the trump already in the trick.
                                        for (higher = 0; higher <= lastTrump && trumps[higher] % 13 + 13 >= winningValue; higher++) ;
                                        // No held trump beats: throw the lowest non-trump card
                                        // that is not a queen, with the same queen and trump
                                        // adjustments as playAiCard, through lastLead.
                                        if (higher == 0) {
                                            int lowIndex = 1;
                                            int lowest = 0;
                                            int minRank = 100;
                                            for (int k = 0; k < hand.length; k++) {
                                                int card = hand[k];
                                                if (card % 13 < minRank && card / 13 != state.trumpSuit && card % 13 != 8) {
                                                    minRank = card % 13;
                                                    lowest = k;
                                                }
                                            }
                                            while (true) {
                                                if (hand[lowest] % 13 != 8 || hand.length <= 1) {
                                                    lowIndex = lowest;
                                                    break;
                                                }
                                                lowest++;
                                                if (lowest != hand.length) continue;
                                                if (hand[0] / 13 != state.trumpSuit) lowIndex = 0;
                                                break;
                                            }
                                            if (hand[lowIndex] / 13 == state.trumpSuit) {
                                                for (int k = lowIndex + 1; k < hand.length; k++) {
                                                    if (hand[k] / 13 != state.trumpSuit) break;
                                                    if (hand[k] % 13 != 8) lowIndex = k;
                                                }
                                            }
                                            lastLead = lowIndex;
                                            t = -1;
                                        } else {
                                            // Prefers the trump queen when the lowest winning
                                            // trump is under 8. When a queen is in the trick and
                                            // someone still plays after, the top trump is used
                                            // instead of the lowest winner.
                                            int lowestWinner = higher - 1;
                                            mendiFound:
                                            {
                                                if (trumps[lowestWinner] % 13 < 8) {
                                                    for (t = 0; t <= lastTrump; t++) {
                                                        if (trumps[t] % 13 == 8) break mendiFound;
                                                    }
                                                }
                                                t = lowestWinner;
                                            }
                                            if (mendiInTrick && t == lowestWinner && state.cardsInRound != 3) {
                                                t = 0;
                                            }
                                        }
                                    }
                                    // t >= 0 plays that trump through break useTrump and then
                                    // break decided. t == -1 reaches break useLast and plays
                                    // hand[lastLead].
                                    if (t != -1) {
                                        for (choice = 0; choice < hand.length; choice++) {
                                            if (hand[choice] == trumps[t]) break useTrump;
                                        }
                                    }
                                    break useLast;
                                }
                                // No trumps: throw the lowest card of any suit that is not a
                                // queen.
                                choice = 0;
                                int minRank = 100;
                                for (int k = 0; k < hand.length; k++) {
                                    int card = hand[k];
                                    if (card % 13 < minRank && card % 13 != 8) {
                                        minRank = card % 13;
                                        choice = k;
                                    }
                                }
                            }
                            break decided;
                        }
                        // The partner is winning with any value other than 12, and other players
                        // are still to play.
                        if (winningValue != 12 && state.cardsInRound != 3) {
                            int[] trumps = new int[13];
                            int lastTrump = -1;
                            for (int k = 0; k < hand.length; k++) {
                                if (hand[k] / 13 == state.trumpSuit) {
                                    lastTrump++;
                                    trumps[lastTrump] = hand[k];
                                }
                            }
                            // No queen is in the trick and the partner's card is rank 8 or better:
                            // play the trump queen if held, otherwise throw a low non-trump card
                            // through alt.
                            if (!mendiInTrick && winningValue >= 8) {
                                int trumpMendi;
                                for (trumpMendi = 0; ; trumpMendi++) {
                                    if (trumpMendi > lastTrump) {
                                        trumpMendi = -1;
                                        break;
                                    }
                                    if (trumps[trumpMendi] % 13 == 8) break;
                                }
                                if (trumpMendi == -1) {
                                    alt = 0;
                                    int minRank = 100;
                                    for (int k = 0; k < hand.length; k++) {
                                        int card = hand[k];
                                        if (card % 13 < minRank && card / 13 != state.trumpSuit && card % 13 != 8) {
                                            minRank = card % 13;
                                            alt = k;
                                        }
                                    }
                                    // Steps over queens as in playAiCard; a trump landing moves
                                    // lastTrump places on, to the lowest trump when starting from
                                    // the first trump.
                                    while (hand[alt] % 13 == 8 && hand.length > 1) {
                                        alt++;
                                        if (alt == hand.length) {
                                            alt = 0;
                                            break;
                                        }
                                    }
                                    if (hand[alt] / 13 == state.trumpSuit) {
                                        alt += lastTrump;
                                    }
                                    break useAlt;
                                }
                                int k;
                                for (k = 0; ; k++) {
                                    if (k >= hand.length) break useLast;
                                    if (hand[k] == trumps[trumpMendi]) break;
                                }
                                lastLead = k;
                            } else {
                                // No trumps: throw the lowest card that is not a queen.
                                if (lastTrump == -1) {
                                    alt = 0;
                                    int minRank = 100;
                                    for (int k = 0; k < hand.length; k++) {
                                        int card = hand[k];
                                        if (card % 13 < minRank && card % 13 != 8) {
                                            minRank = card % 13;
                                            alt = k;
                                        }
                                    }
                                    break useAlt;
                                }
                                // Use the trump queen if held; otherwise the top trump when a
                                // queen is in the trick, else the lowest trump.
                                int t = mendiInTrick ? 0 : lastTrump;
                                for (int k = 0; k <= lastTrump; k++) {
                                    if (trumps[k] % 13 == 8) {
                                        t = k;
                                        break;
                                    }
                                }
                                int k;
                                for (k = 0; ; k++) {
                                    if (k >= hand.length) break useLast;
                                    if (hand[k] == trumps[t]) break;
                                }
                                lastLead = k;
                            }
                        } else {
                            // The partner's value is 12 or this seat plays last: give the first
                            // queen in hand order, of any suit. With no queen, play the lowest
                            // non-trump card, or the last card when every card is trump.
                            int k;
                            for (k = 0; k < hand.length; k++) {
                                if (hand[k] % 13 == 8) {
                                    lastLead = k;
                                    break;
                                }
                            }
                            if (k == hand.length) {
                                choice = hand.length - 1;
                                int minRank = 100;
                                for (int c = 0; c < hand.length; c++) {
                                    if (hand[c] % 13 < minRank && hand[c] / 13 != state.trumpSuit) {
                                        minRank = hand[c] % 13;
                                        choice = c;
                                    }
                                }
                                break decided;
                            }
                        }
                    } else if (partnerWinning) {
                        // Partner winning and this seat holds the lead suit. Last to play, or the
                        // partner's value is 12: give the lead queen if held, else the lowest lead
                        // card.
                        if (state.cardsInRound == 3 || winningValue == 12) {
                            int q;
                            for (q = 0; q <= leadCount && n[q] % 13 != 8; q++) ;
                            choice = lastLead - leadCount + (q > leadCount ? leadCount : q);
                            break decided;
                        }
                        // With the lead queen held, the walk checks that n holds every rank from
                        // 12 down to winningValue + 1 in an unbroken run; if so, q stays on the
                        // queen. Example: winningValue 10 with n = {12, 11, 8, 2} matches 12 and
                        // 11, so the queen is chosen. On a gap, q becomes the card above a lowest
                        // queen, or else the lowest card.
                        if (winningValue >= 9) {
                            int q;
                            for (q = 0; q <= leadCount && n[q] % 13 != 8; q++) ;
                            int rank = 12;
                            keep:
                            {
                                top:
                                {
                                    if (q <= leadCount) {
                                        int k = 0;
                                        do {
                                            if (n[k] % 13 != rank) {
                                                if (n[leadCount] % 13 == 8 && leadCount > 0) {
                                                    q = leadCount - 1;
                                                    break;
                                                }
                                                break top;
                                            }
                                            k++;
                                        } while (--rank != winningValue);
                                        break keep;
                                    }
                                }
                                q = leadCount;
                            }
                            // When q is the lowest card and a queen is already in the trick, the
                            // highest lead card is used only if it is at least 2 ranks above the
                            // winner. Otherwise control falls through to the lowest card.
                            if (!mendiInTrick || q != leadCount) {
                                choice = lastLead - leadCount + q;
                                break decided;
                            }
                            choice = lastLead - leadCount;
                            if (hand[choice] % 13 - winningValue > 1) {
                                break decided;
                            }
                        } else {
                            // The partner's card is under 9: play the lowest card of rank 9 or
                            // higher, or the highest lead card when a queen is in the trick.
                            int q;
                            for (q = 0; q <= leadCount && n[q] % 13 >= 9; q++) ;
                            if (q != 0) {
                                if (mendiInTrick) {
                                    choice = lastLead - leadCount;
                                    break decided;
                                }
                                choice = lastLead - leadCount + q - 1;
                                break decided;
                            }
                        }
                    } else {
                        boolean stillChoosing;
                        // Last to play against a card under 8: play the lead queen if held.
                        if (state.cardsInRound == 3 && winningValue < 8) {
                            int q;
                            for (q = 0; q <= leadCount && n[q] % 13 != 8; q++) ;
                            if (q <= leadCount) {
                                lastLead = lastLead - leadCount + q;
                                stillChoosing = false;
                            } else {
                                stillChoosing = true;
                            }
                        } else {
                            stillChoosing = true;
                        }
                        if (stillChoosing) {
                            int q;
                            // q counts the beating lead cards, as in playAiCard.
                            for (q = 0; q <= leadCount && n[q] % 13 >= winningValue; q++) ;
                            if (q == 0) {
                                if (hand[lastLead] % 13 == 8 && leadCount > 0) {
                                    lastLead--;
                                }
                            } else {
                                int played;
                                // played is assigned only when mendiInTrick is false, because &&
                                // short-circuits, and it is read only inside this branch.
                                if (!mendiInTrick && (played = state.cardsInRound) != 1) {
                                    int card = n[q - 1];
                                    if (card % 13 != 8) {
                                        // The lowest beater is under 8 and a later player remains:
                                        // move up to the lowest beater above rank 8, if there is
                                        // one.
                                        if (card % 13 < 8 && played != 3) {
                                            for (int k = q - 2; k >= 0; k--) {
                                                if (n[k] % 13 > 8) {
                                                    q = k + 1;
                                                    break;
                                                }
                                            }
                                        }
                                        lastLead = lastLead - leadCount + q - 1;
                                    } else if (q - 2 >= 0) {
                                        lastLead = lastLead - leadCount + q - 2;
                                    }
                                } else if (state.cardsInRound != 3) {
                                    lastLead -= leadCount;
                                    if (hand[lastLead] % 13 == 8 && leadCount > 0) {
                                        lastLead++;
                                    }
                                } else {
                                    // Last to play with a queen in the trick: play the lowest card
                                    // that beats.
                                    lastLead = lastLead - leadCount + q - 1;
                                }
                            }
                        }
                    }
                }
                choice = lastLead;
                break decided;
            }
            choice = alt;
        }
        // Same legality check and first-legal-card fallback as in playAiCard.
        if (choice >= 0 && choice < hand.length && state.canPlayCard(this, hand[choice])) {
            playCard(choice);
            return;
        }
        if (choice >= 0 && choice < hand.length && !state.canPlayCard(this, hand[choice])) {
            Log.d("MendicotLogs", "AI HAS CHOSEN AN INVALID CARD");
            Toast.makeText(activity.getApplicationContext(), "AI HAS CHOSEN AN INVALID CARD", Toast.LENGTH_SHORT).show();
        }
        for (int k = 0; k < hand.length; k++) {
            if (state.canPlayCard(this, hand[k])) {
                Log.d("MendicotLogs", "AI HAS MADE A DECISION RANDOMLY");
                Toast.makeText(activity.getApplicationContext(), "AI HAS MADE A DECISION RANDOMLY", Toast.LENGTH_SHORT).show();
                choice = k;
                break;
            }
        }
        playCard(choice);
    }

    /**
     * Takes a card that this seat played on another device out of the hand kept here, so that the
     * computer plays on from the cards left if the seat is handed to it.
     */
    public void removeFromHand(int card) {
        // Copies every other card into an array one slot shorter. The copy stops once that array
        // is full, so for a card not in the hand, the hand's last card is dropped instead.
        int[] rest = new int[hand.length - 1];
        for (int i = 0, j = 0; j < rest.length; i++) if (hand[i] != card) rest[j++] = hand[i];
        hand = rest;
    }

    /**
     * Plays hand[n]: removes its view and the card, records the card in playedCards for this round
     * and seat, and, for a non-remote seat in an online game, announces PLAYED:round->card. n must
     * be a valid hand index.
     */
    public void playCard(int n) {
        int card = hand[n];
        // Any exception from removing the view is swallowed, so the hand is still updated.
        try {
            cardViews.remove(n);
        } catch (Exception e) {
        }
        int[] newHand = new int[hand.length - 1], n0 = new int[hand.length - 1];
        // Filters by value, relying on each card code appearing once in a hand, so exactly one
        // card is removed.
        for (int i = 0, j = 0; i < hand.length; i++) {
            if (hand[i] != hand[n]) {
                newHand[j] = hand[i];
                j++;
            }
        }
        hand = newHand;
        playedCards[state.round][seat] = card;
        // Bluetooth message: this adapter's address, then " ~~~ PLAYED:", the round, "->", the
        // card and " %%% ", sent as Latin-1 bytes.
        if (isOnline && !remote && isBluetooth) {
            MultiplayerBluetooth multiplayerBluetooth = (MultiplayerBluetooth) activity;
            String address = multiplayerBluetooth.bluetoothAdapter.getAddress();
            byte[] bytes;
            String string = address + " ~~~ PLAYED:" + state.round + "->" + card + " %%% ";
            bytes = MessageUtils.latin1StringToBytes(string);
            multiplayerBluetooth.sendBytes(bytes);
        } else if (isOnline && !remote) {
            String s = "PLAYED:" + state.round + "->" + card;
            ((MultiplayerInternetMainScreen) activity).sendToAllParticipants(s.getBytes());
        }
    }

}
