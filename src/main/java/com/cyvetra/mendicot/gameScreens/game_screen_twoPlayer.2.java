package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import resources.IdGroupE;

public class game_screen_twoPlayer extends Activity {


    Pass gameState; boolean gameFinished = false;

    /**
     * Indexed by seat 0..3. Inside a hand, played[p][s] and possible[p][s] are per seat and suit,
     * and voided[p] is per seat.
     */
    GameState[] hands;
    Context context = game_screen_twoPlayer.this;
    ImageView handImageOne;
    /**
     * Holds -1 until a lead is made, so it never matches a suit 0..3 before then.
     */
    int leadSuit = - 1;
    boolean firstCardPlayed = false, isPaused = false;
    /**
     * Indexed by card code suit * 13 + rank, so suit * 13 + 8 is that suit's 8.
     */
    boolean[] playedCards;
    /**
     * Holds -1 until trump is fixed, so before then no card counts as trump in the suit tests.
     */
    int trumpSuit = - 1;
    /**
     * cardsPlayedInTrick 0 means we are leading and 3 means we are last. teamScores holds one
     * table value per slot.
     */
    int cardsPlayedInTrick = 0; int[] teamScores = new int[4];
    Handler handler; TextView statusText2; MediaPlayer mediaPlayer;
    boolean[] passedFlags;

    /**
     * Picks the card seat i plays and returns its index in hands[i].ranks. A card is an int whose
     * suit is card / 13 and rank is card % 13. The scans below assume the hand is grouped by suit
     * and that each suit's run lists higher ranks first. Seats go round as (i + 1) % 4 for next,
     * (i + 2) % 4 for partner and (i + 3) % 4 for previous. Besides returning, it writes the
     * card's table value into teamScores, may fix the trump suit, and lowers rankCount.
     */
    public int chooseCard(int i) {
        int index;
        if (cardsPlayedInTrick == 0) // leading the trick
        {
            index = -1;

            for (int j = 0; j < hands[i].rankCount; j++) {
                Log.d("MendicotLogs", " jjr " + hands[i].ranks[j]);
            }
            int countedLeadSuits = -1;
            Log.d("MendicotLogs", "hello1 jjr-1 "+hands[i].rankCount+" "+hands[i].ranks.length+" "+i);
            for (int j = 0; j < hands[i].rankCount; j++) {
                // The hand is grouped by suit, so this fires once per suit, at the first card of
                // its run.
                if (countedLeadSuits != hands[i].ranks[j] / 13) {
                    countedLeadSuits = hands[i].ranks[j] / 13;
                    // true when the suit is trump or an opponent may still answer it
                    boolean lastSafe = true;
                    if (hands[i].ranks[j] / 13 != trumpSuit) {
                        boolean nextPlayedLead =
                                hands[i].played[ (i + 1) % 4][countedLeadSuits] &&
                                        !hands[i].voided[ (i + 1) % 4];
                        lastSafe = nextPlayedLead ||
                                (hands[i].played[(i + 3) % 4][countedLeadSuits] &&
                                        !passedFlags[(i + 3) % 4]);
                    }

                    // Counts in this method are last indexes, not sizes: -1 means none and 0 means
                    // one card. Arrays of 13 hold at most one suit.
                    int[] myFilteredSuit = new int[13];
                    int count = -1;
                    for (int k = j; k < hands[i].rankCount && hands[i].ranks[j] / 13 ==
                            hands[i].ranks[k] / 13; k++) {
                        count++;
                        myFilteredSuit[count] = hands[i].ranks[k];
                    }
                    // Leads this card only if canWinWith says it wins, no opponent is marked able
                    // to answer, suits[] does not name this seat for the suit, and the partner may
                    // still hold it.
                    if (canWinWith(hands[i].ranks[j] % 13, myFilteredSuit, count) &&
                            !lastSafe
                            && (hands[i].suits[ hands[i].ranks[j] / 13] != i && hands[i]
                            .possible[(i + 2) % 4 ][hands[i].ranks[j] / 13])) {
                        Log.d("MendicotLogs", "hello2 jjr" + j);
                        index = j;
                        break;
                    }
                }
            }
            // No winning lead was found, so fall back to the last card of chooseSuit's run.
            // chooseSuit must name a suit held in the hand, or index is still -1 when the next
            // check reads it.
            if (index == -1) {
                int maxSuit = chooseSuit(i);
                Log.d("MendicotLogs", "hello22 jjr" + maxSuit);
                for (int j = 0; j < hands[i].rankCount; j++) {
                    // Matches the last card of the suit's run. The second test covers the last
                    // card of the hand, where (j + 1) % rankCount wraps to 0 and ranks[0] may be
                    // the same suit.
                    if (hands[i].ranks[j] / 13 == maxSuit && (
                            hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                    || (j + 1) % hands[i].rankCount == 0)) {
                        Log.d("MendicotLogs", "hello3 jjr" + j);
                        index = j;
                        break;
                    }
                }
                // The fallback lead stands only if this suit's 8 is already out. Otherwise look
                // for a low plain card in a suit whose 8 cannot be lost.
                if (!playedCards[hands[i].ranks[index] / 13 * 13 + 8]) {
                    Log.d("MendicotLogs", "hello2 jjr bye" + index);
                    int minimumValue = -1;
                    int minimumRank = 100;
                    for (int j = 0; j < hands[i].rankCount; j++) {
                        if (hands[i].ranks[j] % 13 < minimumRank && hands[i].ranks[j] / 13 != trumpSuit) {
                            // the suit is ours without its 8, or its 8 is already out
                            if (((hands[i].ranks[j] % 13 != 8 && hands[i].suits[ hands[i].ranks[j] / 13] == i)) ||
                                    playedCards[hands[i].ranks[j] / 13 * 13 + 8]) {
                                if (isSuitSafe(i, hands[i].ranks[j] / 13) ||
                                        hands[i].suits[hands[i].ranks[j] / 13] == 10) {
                                    //Condition to check if an opponent has shown this suit already
                                    boolean nextPlayedLead = hands[i].played[ (i + 1) % 4][
                                            hands[i].ranks[j] / 13] ||
                                            hands[i].played[(i + 3) % 4][hands[i].ranks[j] / 13];

                                    // Until trump is fixed, suits either opponent has already
                                    // shown are skipped.
                                    if (!nextPlayedLead || firstCardPlayed) {
                                        minimumRank = hands[i].ranks[j] % 13;
                                        minimumValue = j;
                                        Log.d("MendicotLogs", "jjr is here " + hands[i].ranks[j]);
                                    }
                                }
                            }
                        }
                    }
                    if (minimumValue != - 1) {
                        index = minimumValue;
                        Log.d("MendicotLogs", "hello4 jjr" + index);
                    }
                    else {
                        // k stays -1 while trump is not fixed and ends at 4 when no partner suit
                        // qualified. The test after this block relies on both values.
                        int k = -1;
                        if (firstCardPlayed) {
                            for (k = 0; k < 4; k++) {
                                if (k != trumpSuit && hands[i].played[(i + 2) % 4][k] &&
                                        !hands[i].voided[(i + 2) % 4] && isSuitPossible(i, k)) {
                                    Log.d("MendicotLogs", "hello5444 jjr" + k);
                                    for (int j = 0; j < hands[i].rankCount; j++) {
                                        if (hands[i].ranks[j] / 13 == k && (
                                                hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != k
                                                        || (j + 1) % hands[i].rankCount ==
                                                        0)) {
                                            Log.d("MendicotLogs", "hello6 jjr" + j);
                                            index = j;
                                            break;
                                        }
                                    }
                                    // If the last card of the partner's suit is the 8, lead the
                                    // card before it when that card is the same suit; otherwise
                                    // try the next suit. If no later suit qualifies, index keeps
                                    // pointing at that 8.
                                    if (hands[i].ranks[index] % 13 == 8 && hands[i].rankCount >
                                            1) {
                                        if (hands[i].ranks[(index - 1) < 0 ? hands[i].rankCount - 1 :
                                                index - 1] / 13 == k) {
                                            index -= 1;
                                            Log.d("MendicotLogs", "hello7 jjr" + index);
                                        }
                                        else {
                                            continue;
                                        }
                                    }
                                    Log.d("MendicotLogs", "hello9 jjr" + index);
                                    break;
                                }
                            }
                        }
                        // Steps back off an 8, wrapping from 0 to the end of the hand. It stops
                        // after a full circle when every card is an 8.
                        if ((!firstCardPlayed || k == 4) && hands[i].rankCount > 1) {
                            int j = index;
                            while (hands[i].ranks[j] % 13 == 8) {
                                j = j - 1 < 0 ? hands[i].rankCount - 1 : j - 1;
                                if (j == index) {
                                    break;
                                }
                            }
                            index = j;
                            Log.d("MendicotLogs", "hello10 jjr" + index);
                        }
                    }
                }
            }
            leadSuit = hands[i].ranks[index] / 13;
            // Table values: a plain card is stored as its rank 0..12 and a trump as rank + 13, so
            // any trump outranks any plain card in the comparisons below. The 8 of trumps becomes
            // 21. The slot is gameState.roundNumber, and the partner test in the follow branch
            // reads that slot as this player's seat.
            teamScores[gameState.roundNumber] = hands[i].ranks[index] % 13;
        }
        else
        {
            // highest card on the table so far and whether an 8 (plain or trump) is on it
            int greaterScoreIndex = - 1;
            int greaterScore = - 1;
            boolean meldCard = false;
            for (int j = 0; j < 4; j++) {
                if (teamScores[j] == 8 || teamScores[j] == 21) {
                    meldCard = true;
                }
                if (teamScores[j] > greaterScore) {
                    greaterScoreIndex = j;
                    greaterScore = teamScores[j];
                }
            }
            // True when the highest table value sits two slots from ours, so our partner is
            // currently winning. Example: the highest in slot 3 gives 3 - 2 = 1, so with
            // roundNumber 1 this is true; slot 0 maps to 2. On a tie the earlier slot wins because
            // the scan above uses >.
            boolean singleTeammate = (( (greaterScoreIndex - 2 < 0) ? (greaterScoreIndex + 2) : (greaterScoreIndex - 2)
            ) == gameState.roundNumber);

            int finalKNeedToCheck = - 1;
            int[] myFilteredSuit = new int[13];
            int count = - 1;

            // cards of the lead suit in hand, and the position of the last of them
            for (int j = 0; j < hands[i].rankCount; j++) {
                if (leadSuit == hands[i].ranks[j] / 13) {
                    count++;
                    myFilteredSuit[count] = hands[i].ranks[j];
                    finalKNeedToCheck = j;
                }
            }
            boolean canBeat = canWinWith(greaterScore, myFilteredSuit, count);
            // True when someone after us may still follow the lead suit: we are not last, the lead
            // is not trump, and the next player has shown the suit and is not marked voided.
            boolean nextPlayedLead = (cardsPlayedInTrick != 3 && leadSuit != trumpSuit &&
                    hands[i].played[ (i + 1) % 4][leadSuit] && !hands[i].voided[ (i + 1) % 4]);

            // We hold no card of the lead suit: trump, discard, or choose trump now if it is not
            // fixed yet. finalKNeedToCheck stays -1 here, and count being -1 means canBeat came
            // from an empty run.
            if (count == -1) {
                Log.d("MendicotLogs", "jjr ai doesn't have " + leadSuit);
                int[] trumpPoints = new int[4];

                // The first player unable to follow fixes the trump suit.
                if (!firstCardPlayed) {
                    //Choose the trump suit here

                    int[] suitsCount = new int[4];
                    int highCard1 = 0, highCard2 = 0, highCard3 = 0, highCard4 = 0;
                    for (int j = 0; j < hands[i].rankCount; j++) {
                        switch (hands[i].ranks[j] / 13) {
                            case 0:
                                suitsCount[0]++;
                                highCard1 = hands[i].ranks[j] % 13;
                                trumpPoints[0] += hands[i].ranks[j] % 13;
                                break;
                            case 1:
                                suitsCount[1]++;
                                highCard2 = hands[i].ranks[j] % 13;
                                trumpPoints[1] += hands[i].ranks[j] % 13;
                                break;
                            case 2:
                                suitsCount[2]++;
                                highCard3 = hands[i].ranks[j] % 13;
                                trumpPoints[2] += hands[i].ranks[j] % 13;
                                break;
                            case 3:
                                suitsCount[3]++;
                                highCard4 = hands[i].ranks[j] % 13;
                                trumpPoints[3] += hands[i].ranks[j] % 13;
                                break;
                        }
                    }

                    trumpPoints[0] -= highCard1;
                    trumpPoints[1] -= highCard2;
                    trumpPoints[2] -= highCard3;
                    trumpPoints[3] -= highCard4;

                    // isPaused makes the sound play once per trump choice and is cleared when a
                    // later void hand follows. MediaPlayer.create returns null when it cannot
                    // create a player, hence the check before start.
                    if (!isPaused) {
                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer.create(context, IdGroupE.idLowB);
                        }
                        if (mediaPlayer != null) mediaPlayer.start();
                        isPaused = true;
                    }

                    for (int j = 0; j < 4; j++) {
                        // A suit scores (sum of ranks held - rank of its last card) * (cards held
                        // - 1). Example: ranks 12, 9, 4 give (25 - 4) * 2 = 42. A single card
                        // gives (r - r) * 0 = 0, and a suit not held gives 0 * -1 = 0.
                        trumpPoints[j] *= (suitsCount[j] - 1);
                    }
                    int ii = 0;
                    // ii reaches 4 only when no suit scored above zero, for example when every
                    // held suit is a single card. Adding the last ranks back then ranks single
                    // cards by their own rank, and unheld suits stay 0.
                    for (; ii < 4 && trumpPoints[ii] <= 0; ii++) ;
                    if (ii == 4) {
                        trumpPoints[0] += highCard1;
                        trumpPoints[1] += highCard2;
                        trumpPoints[2] += highCard3;
                        trumpPoints[3] += highCard4;
                    }

                    int max = trumpPoints[0];
                    int maxIdx = 0;
                    for (int j = 1; j < 4; j++) {
                        if (trumpPoints[j] > max) {
                            max = trumpPoints[j];
                            maxIdx = j;
                        }

                        // This also fires right after j became the max. It then compares the suit
                        // with itself and changes nothing.
                        if (trumpPoints[j] == max) {
                            // on a tie prefer the suit whose 8 is already out, else the suit with more played cards
                            if (playedCards[maxIdx * 13 + 8] ^ playedCards[j * 13 + 8]) {
                                int sum1 = 0, sum1Count = 0;
                                for (int k1 = maxIdx * 13; k1 < (maxIdx + 1) * 13; k1++) {
                                    if (playedCards[k1]) {
                                        sum1Count++;
                                        sum1 += k1;
                                    }
                                }
                                sum1 *= sum1Count;

                                int sum2 = 0, sum2Count = 0;
                                for (int k1 = j * 13; k1 < (j + 1) * 13; k1++) {
                                    if (playedCards[k1]) {
                                        sum2Count++;
                                        sum2 += k1;
                                    }
                                }
                                sum2 *= sum2Count;

                                if (sum2 > sum1) {
                                    max = trumpPoints[j];
                                    maxIdx = j;
                                }
                            }
                            else if (playedCards[j * 13 + 8]) {
                                maxIdx = j;
                                max = trumpPoints[j];
                            }
                        }
                    }

                    // From here on hands[i].current is read as the trump suit.
                    hands[i].done = true; hands[i].current = maxIdx;


                    int[] trumpSuitCards = new int[13];
                    int key = 0;
                    int trumpSuitCardsCount = - 1;
                    for (; key < hands[i].rankCount; key++) {
                        if (hands[i].ranks[key] / 13 == hands[i].current) {
                            trumpSuitCardsCount++;
                            trumpSuitCards[trumpSuitCardsCount] = hands[i].ranks[key];
                        }
                    }

                    firstCardPlayed = true;
                    trumpSuit = hands[i].current;

                    // Only hands 1 and 2 get the trump here; hand i was set above.
                    for (int j1 = 1; j1 <= 2; j1++) {
                        hands[j1].done = true; hands[j1].current = trumpSuit;
                    }
                    // index stays -1 unless the hand holds a card of the new trump suit.
                    index = finalKNeedToCheck;
                    for (int j = 0; j < hands[i].rankCount; j++) {
                        if (hands[i].ranks[j] / 13 == hands[i].current) {
                            // Take this trump if an 8 is on the table and the next player can
                            // follow, as long as it is not the 8. Or take the 8 of trumps when
                            // nobody after us can follow or canWinWith says it holds. Otherwise
                            // the loop stops at the last trump of the run.
                            if ((meldCard && nextPlayedLead &&
                                    hands[i].ranks[j] % 13 != 8) || (
                                    hands[i].ranks[j] % 13 == 8 &&
                                            (!nextPlayedLead ||
                                                    canWinWith(8, trumpSuitCards, trumpSuitCardsCount)))
                            ) {
                                index = j;
                                break;
                            }
                            // This is checked before ranks[j + 1] is read, which would run past
                            // the hand. trumpSuitCardsCount != 0 means at least two trumps, so j -
                            // 1 is still a trump.
                            if (j == hands[i].rankCount - 1) {
                                //Below condition is to avoid playing 8 of trumps when
                                // left with only 8 and any other trumps
                                if (hands[i].ranks[j] % 13 == 8 && trumpSuitCardsCount != 0) {
                                    index = j - 1;
                                }
                                else {
                                    index = j;

                                }
                                break;
                            }
                            if (hands[i].ranks[j + 1] / 13 != hands[i].current) {
                                //Below condition is to avoid playing 8 of trumps when
                                // it is the last trump card in the run
                                if (hands[i].ranks[j] % 13 == 8 && trumpSuitCardsCount != 0) {
                                    index = j - 1;
                                }
                                else {
                                    index = j;
                                }
                                break;
                            }
                        }
                    }
                    teamScores[gameState.roundNumber] = (hands[i].ranks[index] % 13) + 13;

                    // tell the handler which suit became trump
                    Message msg = Message.obtain();
                    msg.what = 5;
                    // This equals trumpSuit only because index was picked from the trump run.
                    msg.arg1 = hands[i].ranks[index] / 13;
                    handler.sendMessage(msg);
                }
                else {
                    isPaused = false;
                    // Partner is winning while we are void, so hand over an 8: either the 8 of
                    // trumps or the 8 of the plain suit we hold fewest of. On a tie the first one
                    // found is kept.
                    if (singleTeammate) {
                        // look for an 8 of trumps, or an 8 of the shortest other suit
                        int greaterRank = 1000;
                        int trumpEightIndex = -1;
                        int shortSuitEightIndex = -1;
                        for (int j = 0; j < hands[i].rankCount; j++) {
                            if (hands[i].ranks[j] % 13 == 8) {
                                if (hands[i].ranks[j] / 13 != hands[i].current) {
                                    int myRank = 0;
                                    for (int k = 0; k < hands[i].rankCount; k++) {
                                        if (hands[i].ranks[k] / 13 == hands[i].ranks[j] / 13) {
                                            myRank++;
                                        }
                                    }
                                    if (myRank < greaterRank) {
                                        shortSuitEightIndex = j;
                                        greaterRank = myRank;
                                    }
                                }
                                else {
                                    trumpEightIndex = j;
                                }
                            }
                        }
                        boolean needFallback;
                        if (trumpEightIndex != -1 || shortSuitEightIndex != -1) {
                            int[] trumpSuitCards = new int[13];
                            int trumpSuitCardsCount = - 1;
                            for (int key = 0; key < hands[i].rankCount; key++) {
                                if (hands[i].ranks[key] / 13 == hands[i].current) {
                                    trumpSuitCardsCount++;
                                    trumpSuitCards[trumpSuitCardsCount] = hands[i].ranks[key];
                                }
                            }
                            // && binds tighter than ||. The short-suit 8 goes when we are last, or
                            // when canBeat holds and nobody after can follow.
                            if (shortSuitEightIndex != -1 && (canBeat && !nextPlayedLead || cardsPlayedInTrick == 3)) {
                                finalKNeedToCheck = shortSuitEightIndex;
                                needFallback = false;
                            }
                            else if (trumpEightIndex == -1 || nextPlayedLead &&
                                    !canWinWith(8, trumpSuitCards, trumpSuitCardsCount) && cardsPlayedInTrick != 3) {
                                needFallback = true;
                            }
                            else {
                                // 21 is the 8 of trumps as a table value (8 + 13).
                                teamScores[gameState.roundNumber] = 21;
                                finalKNeedToCheck = trumpEightIndex;
                                needFallback = false;
                            }
                        }
                        else {
                            needFallback = true;
                        }
                        // We are last and have no 8 to give: throw the last card of chooseSuit's
                        // run, stored + 13 if it is a trump.
                        if (cardsPlayedInTrick == 3 && needFallback) {
                            int maxSuit = chooseSuit(i);
                            for (int j = 0; j < hands[i].rankCount; j++) {
                                if (hands[i].ranks[j] / 13 == maxSuit && (
                                        hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                                || (j + 1) % hands[i].rankCount == 0)) {
                                    finalKNeedToCheck = j;
                                    break;
                                }
                            }
                            if (hands[i].ranks[finalKNeedToCheck] / 13 == trumpSuit) {
                                teamScores[gameState.roundNumber] = hands[i].ranks[finalKNeedToCheck] % 13 + 13;
                            }
                            index = finalKNeedToCheck;
                        }
                        else if (!needFallback) {
                            index = finalKNeedToCheck;
                        }
                        else {
                            int[] trumpSuitCards = new int[13];
                            int trumpSuitCardsCount = - 1;
                            for (int key = 0; key < hands[i].rankCount; key++) {
                                if (hands[i].ranks[key] / 13 == hands[i].current) {
                                    trumpSuitCardsCount++;
                                    trumpSuitCards[trumpSuitCardsCount] = hands[i].ranks[key];
                                }
                            }
                            if (trumpSuitCardsCount == - 1) {
                                // no trumps: throw the lowest card, keeping a lone high card of an unsafe suit
                                index = 0;
                                int lowestRank = 100;
                                int prevSuit = - 1;
                                boolean firstCardOfTheSuitPeeked = false;
                                for (int j = 0; j < hands[i].rankCount; j++) {
                                    if (prevSuit != hands[i].ranks[j] / 13) {
                                        prevSuit = hands[i].ranks[j] / 13;
                                        firstCardOfTheSuitPeeked = true;
                                    }
                                    if (hands[i].ranks[j] % 13 < lowestRank &&
                                            hands[i].ranks[j] % 13 != 8) {
                                        // The skip applies only to the first card of a run, ranked
                                        // above 8, of a suit suits[] does not give this seat,
                                        // whose 8 has not been played. Equal ranks keep the
                                        // earlier card. If every card is an 8 or skipped, index
                                        // stays 0, which may itself be an 8.
                                        if (firstCardOfTheSuitPeeked && hands[i].ranks[j] % 13 > 8 &&
                                                hands[i].suits[hands[i].ranks[j] / 13] != i &&
                                                !playedCards[ (hands[i].ranks[j] / 13) * 13 + 8]) {
                                            firstCardOfTheSuitPeeked = false;
                                            continue;
                                        }
                                        index = j; lowestRank = hands[i].ranks[j] % 13;
                                    }
                                }
                            }
                            else if (!meldCard && greaterScore >= 8) {
                                int lowestRank = 100;
                                index = 0;
                                for (int j = 0; j < hands[i].rankCount; j++) {
                                    if (hands[i].ranks[j] % 13 < lowestRank &&
                                            hands[i].ranks[j] / 13 != trumpSuit &&
                                            hands[i].ranks[j] % 13 != 8) {
                                        lowestRank = hands[i].ranks[j] % 13;
                                        index = j;
                                    }
                                }
                                // This is only reached when every card is a trump or an 8. Adding
                                // trumpSuitCardsCount moves to the last trump only if index was
                                // the first card of the trump run.
                                while (hands[i].ranks[index] % 13 == 8 && hands[i].rankCount > 1) {
                                    index++;
                                    if (hands[i].rankCount == index) {
                                        index = 0;
                                        break;
                                    }
                                }
                                if (hands[i].ranks[index] / 13 == trumpSuit) {
                                    index += trumpSuitCardsCount;
                                    teamScores[gameState.roundNumber] = (hands[i].ranks[index] % 13) + 13;
                                }
                            }
                            else {
                                int position;
                                // Position 0 is the first trump of the run, used when an 8 is on
                                // the table and the next player has shown the lead suit; otherwise
                                // use the last trump.
                                if (meldCard && hands[i].played[(i + 1) % 4][leadSuit]) {
                                    position = 0;
                                }
                                else {
                                    position = trumpSuitCardsCount;
                                }
                                // A lone trump that is the 8 and cannot win is kept, and a card
                                // from chooseSuit's suit is discarded instead.
                                if (trumpSuitCards[position] % 13 == 8 && trumpSuitCardsCount == 0 &&
                                        !canWinWith(8, trumpSuitCards, trumpSuitCardsCount)) {
                                    int maxSuit = chooseSuit(i);
                                    for (int j = 0; j < hands[i].rankCount; j++) {
                                        if (hands[i].ranks[j] / 13 == maxSuit && (
                                                hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                                        || (j + 1) % hands[i].rankCount == 0)) {
                                            finalKNeedToCheck = j;
                                            break;
                                        }
                                    }
                                    if (hands[i].ranks[finalKNeedToCheck] / 13 == trumpSuit) {
                                        teamScores[gameState.roundNumber] = hands[i].ranks[finalKNeedToCheck] % 13 + 13;
                                    }
                                }
                                else {
                                    // A losing 8 of trumps is never played while another trump
                                    // exists. Stepping one place inward stays inside the run
                                    // because the count is at least 1.
                                    if (trumpSuitCards[position] % 13 == 8 && trumpSuitCardsCount > 0 &&
                                            !canWinWith(8, trumpSuitCards, trumpSuitCardsCount)) {
                                        if (position == 0) {
                                            position++;
                                        }
                                        else {
                                            position--;
                                        }
                                    }
                                    teamScores[gameState.roundNumber] = trumpSuitCards[position] % 13 + 13;
                                    for (int j = 0; j < hands[i].rankCount; j++) {
                                        if (hands[i].ranks[j] == trumpSuitCards[position]) {
                                            finalKNeedToCheck = j;
                                            break;
                                        }
                                    }
                                }
                                index = finalKNeedToCheck;
                            }
                        }
                    }
                    else {
                        boolean needMore;
                        if (cardsPlayedInTrick == 1 &&
                                hands[i].played[ (i + 2) % 4][leadSuit] &&
                                !hands[i].voided[ (i + 2) % 4] && !nextPlayedLead) {
                            int boxMendi = 0;
                            while (boxMendi <= count) {
                                if (myFilteredSuit[boxMendi] % 13 == 8) {
                                    break;
                                }
                                boxMendi++;
                            }
                            if (boxMendi <= count) {
                                index = (finalKNeedToCheck - count) + boxMendi;
                                teamScores[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
                                needMore = false;
                            }
                            else {
                                index = finalKNeedToCheck;
                                needMore = true;
                            }
                        }
                        else {
                            index = finalKNeedToCheck;
                            needMore = true;
                        }
                        if (needMore) {
                            int[] trumpSuitCards = new int[13];
                            int trumpSuitCardsCount = - 1;
                            for (int key = 0; key < hands[i].rankCount; key++) {
                                if (hands[i].ranks[key] / 13 == hands[i].current) {
                                    trumpSuitCardsCount++;
                                    trumpSuitCards[trumpSuitCardsCount] = hands[i].ranks[key];
                                }
                            }
                            if (trumpSuitCardsCount == - 1) {
                                // no trumps: throw the lowest card, keeping a lone high card of an unsafe suit
                                index = 0;
                                int lowestRank = 100;
                                int prevSuit = - 1;
                                boolean firstCardOfTheSuitPeeked = false;
                                for (int j = 0; j < hands[i].rankCount; j++) {
                                    if (prevSuit != hands[i].ranks[j] / 13) {
                                        prevSuit = hands[i].ranks[j] / 13;
                                        firstCardOfTheSuitPeeked = true;
                                    }
                                    if (hands[i].ranks[j] % 13 < lowestRank &&
                                            hands[i].ranks[j] % 13 != 8) {
                                        // Same discard rule as in the partner-winning branch: skip
                                        // the first card of a run above 8 in such a suit, keeping
                                        // earlier cards on equal ranks.
                                        if (firstCardOfTheSuitPeeked && hands[i].ranks[j] % 13 > 8 &&
                                                hands[i].suits[hands[i].ranks[j] / 13] != i &&
                                                !playedCards[ (hands[i].ranks[j] / 13) * 13 + 8]) {
                                            firstCardOfTheSuitPeeked = false;
                                            continue;
                                        }
                                        index = j; lowestRank = hands[i].ranks[j] % 13;
                                    }
                                }
                            }
                            else {
                                int chosen;
                                // Table values above 12 are trumps, so someone has already
                                // trumped.
                                if (greaterScore > 12) {
                                    // a trump is already on the table: count our trumps above it
                                    int higher;
                                    // higher is the number of leading trumps in the run whose
                                    // table value is at least the table's best. With the run
                                    // ordered high first, higher - 1 is the last trump that still
                                    // beats it.
                                    for (higher = 0; higher <= trumpSuitCardsCount &&
                                            trumpSuitCards[higher] % 13 + 13 >= greaterScore; higher++) ;
                                    if (higher != 0) {
                                        int lowestWinning = higher - 1;
                                        chosen = lowestWinning;
                                        // If that trump ranks below 8, switch to the 8 of trumps
                                        // when nobody after can follow or canWinWith says the 8
                                        // holds.
                                        if (trumpSuitCards[lowestWinning] % 13 < 8) {
                                            for (int j = 0; j <= trumpSuitCardsCount; j++) {
                                                if (trumpSuitCards[j] % 13 == 8 && (!nextPlayedLead ||
                                                        canWinWith(8, trumpSuitCards, trumpSuitCardsCount))) {
                                                    chosen = j;
                                                    break;
                                                }
                                            }
                                        }
                                        // An 8 is on the table, the next player has shown the lead
                                        // suit, and we are not last: play the first trump of the
                                        // run instead.
                                        if (meldCard && chosen == lowestWinning && cardsPlayedInTrick != 3 &&
                                                trumpSuitCards[chosen] % 13 != 8 &&
                                                hands[i].played[(i + 1) % 4][leadSuit]) {
                                            chosen = 0;
                                        }
                                        else if (higher - 2 < 0 && cardsPlayedInTrick == 3 &&
                                                hands[i].suits[leadSuit] != 10) {
                                            int prevSuit = - 1;
                                            int greaterRank = 100;
                                            index = 0;

                                            boolean firstCardOfTheSuitPeeked = false;
                                            for (int j = 0; j < hands[i].rankCount; j++) {
                                                if (prevSuit != hands[i].ranks[j] / 13) {
                                                    prevSuit = hands[i].ranks[j] / 13;
                                                    firstCardOfTheSuitPeeked = true;
                                                }
                                                if (hands[i].ranks[j] % 13 < greaterRank &&
                                                        hands[i].ranks[j] % 13 != 8 &&
                                                        hands[i].ranks[j] / 13 != hands[i].current) {
                                                    if (firstCardOfTheSuitPeeked && hands[i].ranks[j] % 13 > 8 &&
                                                            hands[i].suits[hands[i].ranks[j] / 13] != i &&
                                                            !playedCards[ (hands[i].ranks[j] / 13) * 13 + 8]) {
                                                        firstCardOfTheSuitPeeked = false;
                                                        continue;
                                                    }
                                                    index = j; greaterRank = hands[i].ranks[j] % 13;
                                                }
                                            }
                                            // step over 8s, wrapping to the start of the hand
                                            while (hands[i].ranks[index] % 13 == 8 && hands[i].rankCount > 1) {
                                                index++;
                                                if (hands[i].rankCount == index) {
                                                    index = 0;
                                                    // The wrap lands on 0; if that card is a trump, take
                                                    // 1 instead. The loop guard keeps rankCount above 1
                                                    // here.
                                                    if (hands[i].ranks[index] / 13 == trumpSuit) index = 1;
                                                    break;
                                                }
                                            }
                                            // If the discard landed in the trump run, move to the
                                            // last non-8 trump after it and store it as a trump.
                                            if (hands[i].ranks[index] / 13 == trumpSuit) {
                                                for (int j1 = index + 1; j1 < hands[i].rankCount; j1++) {
                                                    if (hands[i].ranks[j1] / 13 == trumpSuit) {
                                                        if (hands[i].ranks[j1] % 13 != 8) index = j1;
                                                    }
                                                    else {
                                                        break;
                                                    }
                                                }
                                                teamScores[gameState.roundNumber] = (hands[i].ranks[index] % 13) +
                                                        13;
                                            }
                                            chosen = -1;
                                        }
                                    }
                                    else {
                                        int greaterRank = 100;
                                        index = 0;
                                        for (int j = 0; j < hands[i].rankCount; j++) {
                                            if (hands[i].ranks[j] % 13 < greaterRank &&
                                                    hands[i].ranks[j] / 13 != hands[i].current &&
                                                    hands[i].ranks[j] % 13 != 8) {
                                                greaterRank = hands[i].ranks[j] % 13;
                                                index = j;
                                            }
                                        }
                                        // step over 8s, wrapping to the start of the hand
                                        while (hands[i].ranks[index] % 13 == 8 && hands[i].rankCount > 1) {
                                            index++;
                                            if (hands[i].rankCount == index) {
                                                index = 0;
                                                if (hands[i].ranks[index] / 13 == trumpSuit) index = 1;
                                                break;
                                            }
                                        }
                                        if (hands[i].ranks[index] / 13 == trumpSuit) {
                                            for (int j1 = index + 1; j1 < hands[i].rankCount; j1++) {
                                                if (hands[i].ranks[j1] / 13 == trumpSuit) {
                                                    if (hands[i].ranks[j1] % 13 != 8) index = j1;
                                                }
                                                else {
                                                    break;
                                                }
                                            }
                                            teamScores[gameState.roundNumber] = (hands[i].ranks[index] % 13) +
                                                    13;
                                        }
                                        chosen = -1;
                                    }
                                }
                                else {
                                    // No trump is on the table. Play the first trump when an 8 is
                                    // on the table, the next player can follow and canWinWith says
                                    // it holds. Otherwise play the last trump, stepping off an 8
                                    // when another trump exists.
                                    if (meldCard && cardsPlayedInTrick != 3 && nextPlayedLead &&
                                            canWinWith(trumpSuitCards[0] % 13, trumpSuitCards, trumpSuitCardsCount)) {
                                        chosen = 0;
                                    }
                                    else if (trumpSuitCards[trumpSuitCardsCount] % 13 == 8 && trumpSuitCardsCount > 0) {
                                        chosen = trumpSuitCardsCount - 1;
                                    }
                                    else {
                                        chosen = trumpSuitCardsCount;
                                    }
                                    // A lone losing 8 of trumps is kept, and a card from
                                    // chooseSuit's suit is discarded instead.
                                    if (trumpSuitCards[chosen] % 13 == 8 && trumpSuitCardsCount == 0 &&
                                            !canWinWith(8, trumpSuitCards, trumpSuitCardsCount)) {
                                        int maxSuit = chooseSuit(i);
                                        for (int j = 0; j < hands[i].rankCount; j++) {
                                            if (hands[i].ranks[j] / 13 == maxSuit && (
                                                    hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                                            || (j + 1) % hands[i].rankCount == 0)) {
                                                index = j;
                                                break;
                                            }
                                        }
                                        if (hands[i].ranks[index] / 13 == trumpSuit) {
                                            teamScores[gameState.roundNumber] = hands[i].ranks[index] % 13 + 13;
                                        }
                                    }
                                    else {
                                        // Prefer the 8 of trumps whenever nobody after can follow
                                        // or it is judged to win.
                                        for (int j = 0; j <= trumpSuitCardsCount; j++) {
                                            if (trumpSuitCards[j] % 13 == 8 && (!nextPlayedLead ||
                                                    canWinWith(8, trumpSuitCards, trumpSuitCardsCount))) {
                                                chosen = j;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // -1 means index is already set. Card codes are unique, so the
                                // first match is the chosen trump.
                                if (chosen != -1) {
                                    teamScores[gameState.roundNumber] = trumpSuitCards[chosen] % 13 + 13;
                                    for (int j = 0; j < hands[i].rankCount; j++) {
                                        if (hands[i].ranks[j] == trumpSuitCards[chosen]) {
                                            index = j;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (singleTeammate) {
                // Partner is winning and we can follow. This branch runs when we are not last and
                // either cannot beat the table or someone after may follow.
                if (cardsPlayedInTrick != 3 && (!canBeat || nextPlayedLead)) {
                    if (greaterScore >= 8) {
                        if (meldCard && !nextPlayedLead) {
                            index = finalKNeedToCheck - count;
                            // With an 8 on the table and nobody after, start from the first card
                            // of the run. Drop to the last card when the first is at most one rank
                            // above the table value or canBeat holds.
                            if (hands[i].ranks[index] % 13 - greaterScore <= 1 || canBeat) {
                                index = finalKNeedToCheck;
                            }
                        }
                        else {
                            // Avoid ending on the 8 when another lead-suit card exists.
                            if (hands[i].ranks[finalKNeedToCheck] % 13 == 8 && count > 0) {
                                finalKNeedToCheck -= 1;
                            }
                            index = finalKNeedToCheck;
                        }
                        teamScores[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
                    }
                    else {
                        int finalJ;
                        // finalJ counts the leading cards ranked 9 or more. Example: run 12, 10,
                        // 9, 5, 3 at hand indexes 4..8 gives finalJ 3. With nobody after us, the
                        // index is 8 - 4 + 3 - 1 = 6, the 9.
                        for (finalJ = 0; finalJ <= count && myFilteredSuit[finalJ] % 13 >= 9; finalJ++) ;
                        if (finalJ != 0) {
                            if (!nextPlayedLead) {
                                finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 1;
                            }
                            else if (hands[i].ranks[finalKNeedToCheck] % 13 == 8 && count > 0) {
                                finalKNeedToCheck -= 1;
                            }
                        }
                        index = finalKNeedToCheck;
                        teamScores[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
                    }
                }
                else {
                    // play our 8 of the lead suit if we have one, else the highest card
                    int finalJ;
                    for (finalJ = 0; finalJ <= count && myFilteredSuit[finalJ] % 13 != 8; finalJ++) ;
                    index = finalKNeedToCheck - count + (finalJ > count ? count : finalJ);
                    teamScores[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
                }
            }
            else {
                boolean firstConditionHit = true;
                // If the table value is below 8 and either we are last or we can beat it with
                // nobody after, play our 8 of the lead suit.
                if ((cardsPlayedInTrick == 3 || (canBeat && !nextPlayedLead)) && greaterScore < 8) {
                    int finalJ = 0;
                    for (; finalJ <= count && myFilteredSuit[finalJ] % 13 != 8; finalJ++) ;
                    if (finalJ <= count) {
                        //If we have 8, play it
                        finalKNeedToCheck = finalKNeedToCheck - count + finalJ;
                        teamScores[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                        firstConditionHit = false;
                    }
                }
                if (firstConditionHit) {
                    // number of lead suit cards that beat the card on the table
                    int finalJ;
                    for (finalJ = 0; finalJ <= count && myFilteredSuit[finalJ] % 13 >= greaterScore; finalJ++) ;
                    // We cannot beat the table: play the last card, or the one before it when the
                    // last is the 8.
                    if (finalJ == 0) {
                        if (hands[i].ranks[finalKNeedToCheck] % 13 == 8 && count > 0) {
                            finalKNeedToCheck -= 1;
                        }
                        teamScores[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                    }
                    else if (!meldCard && cardsPlayedInTrick != 1) {
                        int lowestWinning = myFilteredSuit[finalJ - 1];
                        if (lowestWinning % 13 != 8) {
                            if (lowestWinning % 13 < 8 && cardsPlayedInTrick != 3) {
                                // Play our 8 instead when suits[] gives us the lead suit,
                                // canWinWith says the 8 holds, and the next player cannot follow.
                                if (hands[i].suits[leadSuit] == i && canWinWith(8, myFilteredSuit, count) &&
                                        (!hands[i].played[(i + 1) % 4][leadSuit] ||
                                                hands[i].voided[(i + 1) % 4])) {
                                    for (int j = 0; j < hands[i].rankCount; j++) {
                                        if (hands[i].ranks[j] / 13 == leadSuit && hands[i].ranks[j] % 13 == 8) {
                                            finalKNeedToCheck = j;
                                        }
                                    }
                                }
                                else {
                                    // Moves up from lowestWinning to the nearest beating card
                                    // ranked above 8. Example: beating cards 12, 10, 7 (finalJ 3)
                                    // stop at j = 1, which sets finalJ to 2 and picks the 10. If
                                    // no card qualifies, finalJ is unchanged and lowestWinning is
                                    // played.
                                    for (int j = finalJ - 2; j >= 0; j--) {
                                        if (myFilteredSuit[j] % 13 > 8) {
                                            finalJ = j + 1;
                                            break;
                                        }
                                    }
                                    finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 1;
                                }
                            }
                            else {
                                // canWinNext looks at the card just after the beating ones. The
                                // finalJ <= count test keeps that read inside the run.
                                boolean canWinNext = finalJ <= count ?
                                        canWinWith(myFilteredSuit[finalJ] % 13, myFilteredSuit, count) : false;
                                int suitOwner = hands[i].suits[leadSuit];
                                // If none of these hold, finalKNeedToCheck stays at the last card
                                // of the run.
                                if (suitOwner == i || finalJ - 2 >= 0 || canWinNext || cardsPlayedInTrick != 3 ||
                                        suitOwner == 10) {
                                    finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 1;
                                }
                            }
                        }
                        else if (finalJ - 2 >= 0) {
                            finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 2;
                        }
                        teamScores[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                    }
                    else {
                        if (cardsPlayedInTrick == 1) {
                            // We are second to play, the partner cannot hold the lead suit and no
                            // 8 is on the table. Beat only if the next player may hold the suit,
                            // or has shown it and hasCommonSuit is true (&& binds before ||).
                            if (!hands[i].possible[(i + 2) % 4 ][leadSuit] && !meldCard) {
                                int nextPlayer = (i + 1) % 4;
                                if (hands[i].possible[nextPlayer][leadSuit] ||
                                        hands[i].played[nextPlayer][leadSuit] &&
                                                hasCommonSuit(i, nextPlayer)) {
                                    finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 1;
                                }
                            }
                            else {
                                // Otherwise play the first card of the run, unless it is the 8 and
                                // others exist, in which case keep the last.
                                int firstIndex = finalKNeedToCheck - count;
                                if (hands[i].ranks[firstIndex] % 13 == 8 && count > 0) {
                                    int highestRank = hands[i].ranks[finalKNeedToCheck] % 13;
                                }
                                else {
                                    finalKNeedToCheck = firstIndex;
                                }
                            }
                            Log.d("MendicotLogs", "jjr in cardsPlayed == 1");
                            // We landed on the 8 and another beating card exists above it: take
                            // that card instead.
                            if (hands[i].ranks[finalKNeedToCheck] % 13 == 8 && finalJ - 2 >= 0) {
                                Log.d("MendicotLogs", "jjr in cardsPlayed == 1 if");
                                finalKNeedToCheck -= 1;
                            }
                        }
                        if (cardsPlayedInTrick == 2) {
                            // play the lowest card unless it is the 8
                            int firstIndex = finalKNeedToCheck - count;
                            if (hands[i].ranks[firstIndex] % 13 == 8 && count > 0) {
                                int highestRank = hands[i].ranks[finalKNeedToCheck] % 13;
                            }
                            else {
                                finalKNeedToCheck = firstIndex;
                            }
                        }
                        if (cardsPlayedInTrick == 3) {
                            // We are last to play: play the last of the cards that beat the table.
                            finalKNeedToCheck = (finalKNeedToCheck - count) + finalJ - 1;
                        }
                        teamScores[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                    }
                }
                index = finalKNeedToCheck;
            }
        }
        // Only the count drops here. This method never removes the chosen card from ranks, so the
        // hand must be compacted elsewhere before the next call.
        hands[i].rankCount--;
        return index;
    }
}
