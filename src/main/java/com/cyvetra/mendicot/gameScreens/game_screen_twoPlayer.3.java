package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import resources.IdGroupE;

public class game_screen_twoPlayer extends Activity {
    int leadSuit = -1;                      // to maintain the first lead suit which is used to compare with subsequent suit, -1 means leadSuit is not defined
    boolean isPaused = false;               // set once the trump sound has been played

    boolean firstCardPlayed = false;        // set once a trump suit has been chosen
    int trumpSuit= -1;
    int cardsPlayedInTrick = 0;
    int[] teamScores = new int[4];          // score of the card each player has put into the current trick

    Context context = this;
    GameState hands[];                      // GameState object to store the rank, ordinal values of each of the card owned by a player

    MediaPlayer mediaPlayer;                // sound played when a trump suit is chosen
    Handler handler;                        // for communicating between threads

    Pass gameState;
    TextView statusText;


    // Picks the card this AI player puts into the current trick and returns its index in the hand
    public int chooseCard2(int animatedPlayerId) {
        // Cards are ints: card / 13 is the suit and card % 13 the rank 0..12. A card recorded in
        // teamScores scores its rank, plus 13 when it is a trump. So any trump (13..25) beats
        // every non-trump (0..12): a rank-5 trump scores 18 and beats a rank-12 lead card.
        int foundId = 0;
        int dealtCardId = -1;                   // index of the card this AI plays

        if (cardsPlayedInTrick != 0) {
            int maxLoc = -1;
            int winningScore = -1;
            boolean earned8Hscore = false;      // an 8 is already in the trick

            for (int i = 0; i < 4; i++) {
                int score = teamScores[i];
                // 8 is the rank-8 card of the lead suit, 21 the rank-8 trump (8 + 13).
                if (score == 8 || score == 21)
                    earned8Hscore = true;
                // The strict comparison keeps the lower seat on a tie. A winning score of 12 is
                // the top lead rank, which only a trump beats; above 12 a trump already leads.
                if (score > winningScore) {
                    maxLoc = i;
                    winningScore = score;
                }
            }

            boolean isMyWinner;                 // the partner currently holds the trick
            // Seats 0..3 with partners two apart; gameState.roundNumber is the seat whose
            // teamScores slot this call writes. With maxLoc 3 and roundNumber 1, the partner holds
            // the trick.
            if (maxLoc - 2 < 0)
                isMyWinner = maxLoc + 2 == gameState.roundNumber;
            else
                isMyWinner = maxLoc - 2 == gameState.roundNumber;

            // cards of the lead suit in this hand
            int[] leadCards = new int[13];
            int lastLead = -1;
            int lastLeadId = -1;
            // The offsets below assume each suit's cards sit together in ranks[], highest rank
            // first. lastLeadId is then the index of the lowest lead card and lastLeadId -
            // lastLead that of the highest. The same holds for the trump run.
            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                int card = hands[animatedPlayerId].ranks[i];
                if (leadSuit == card / 13) {
                    leadCards[++lastLead] = card;
                    lastLeadId = i;
                }
            }

            chosen:
            {
                useLastLeadId:
                {
                    if (lastLead == -1) {
                        Log.d("MendicotLogs", "jjr ai doesn't have " + leadSuit);
                        if (!firstCardPlayed) {
                            // no card of the lead suit and no trump yet: the longest suit becomes trump
                            int[] suitCounts = new int[4];
                            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                int suit = hands[animatedPlayerId].ranks[i] / 13;
                                if (suit >= 0 && suit < 4)
                                    suitCounts[suit]++;
                            }
                            if (!isPaused) {
                                // The player is created once and reused. MediaPlayer.create
                                // returns null when it fails, hence the check; isPaused keeps the
                                // sound to one play.
                                if (mediaPlayer == null)
                                    mediaPlayer = MediaPlayer.create(context, IdGroupE.trumpSound);
                                if (mediaPlayer != null)
                                    mediaPlayer.start();
                                isPaused = true;
                            }
                            int newTrump = -1;
                            int maxCount = -1;
                            // The strict comparison gives ties to the lower suit index. The lead
                            // suit counts 0 here, so a suit the hand holds wins whenever the hand
                            // is not empty.
                            for (int suit = 0; suit < 4; suit++) {
                                if (suitCounts[suit] > maxCount) {
                                    newTrump = suit;
                                    maxCount = suitCounts[suit];
                                }
                            }
                            hands[animatedPlayerId].trumpChosen = true;
                            hands[animatedPlayerId].current = newTrump;
                            firstCardPlayed = true;
                            trumpSuit = newTrump;
                            // Besides this player's own entry, only hands 1 and 2 are given the
                            // trump here.
                            for (int player = 1; player <= 2; player++) {
                                hands[player].trumpChosen = true;
                                hands[player].current = trumpSuit;
                            }
                            dealtCardId = 0;
                            // Plays the rank-8 trump if it comes first in the trump run, otherwise
                            // the run's last card, which is its lowest.
                            while (true) {
                                int count = hands[animatedPlayerId].rankCount;
                                if (dealtCardId >= count) {
                                    dealtCardId = lastLeadId;
                                    break;
                                }
                                int[] ranks = hands[animatedPlayerId].ranks;
                                int card = ranks[dealtCardId];
                                int trump = hands[animatedPlayerId].current;
                                if (card / 13 == trump && (card % 13 == 8 || dealtCardId == count - 1 || ranks[dealtCardId + 1] / 13 != trump))
                                    break;
                                dealtCardId++;
                            }
                            teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13 + 13;
                            Message message = new Message();
                            // Message 5 carries the played card's suit, which is the new trump.
                            message.what = 5;
                            message.arg1 = hands[animatedPlayerId].ranks[dealtCardId] / 13;
                            handler.sendMessage(message);
                            break chosen;
                        }
                        isPaused = false;
                        if (!isMyWinner) {
                            int[] trumpCards = new int[13];
                            int lastTrump = -1;
                            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                int card = hands[animatedPlayerId].ranks[i];
                                if (card / 13 == hands[animatedPlayerId].current)
                                    trumpCards[++lastTrump] = card;
                            }
                            found:
                            {
                                if (lastTrump != -1) {
                                    int pick;
                                    // A winning score of 12 or less means no trump is in the
                                    // trick, so any trump takes it. The rank-8 trump is played if
                                    // held. Otherwise the highest trump is played when an 8 is at
                                    // stake and players remain, else the lowest.
                                    if (winningScore <= 12) {
                                        dealtCardId = 0;
                                        Log.d("MendicotLogs", "jjr 4 xx = " + -1);
                                        if (earned8Hscore && cardsPlayedInTrick != 3)
                                            pick = 0;
                                        else
                                            pick = lastTrump;
                                        for (int i = 0; i <= lastTrump; i++) {
                                            if (trumpCards[i] % 13 == 8) {
                                                pick = i;
                                                break;
                                            }
                                        }
                                    } else {
                                        int higher;
                                        // higher counts the top trumps scoring at least the
                                        // winning score; the trump at higher - 1 is the cheapest
                                        // one that still wins.
                                        for (higher = 0; higher <= lastTrump && trumpCards[higher] % 13 + 13 >= winningScore; higher++) {}
                                        if (higher == 0) {
                                            // no trump beats the table: throw the lowest other card that is not an 8
                                            lastLeadId = 0;
                                            int minVal = 100;
                                            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                                int card = hands[animatedPlayerId].ranks[i];
                                                if (card % 13 < minVal && card / 13 != hands[animatedPlayerId].current && card % 13 != 8) {
                                                    minVal = card % 13;
                                                    lastLeadId = i;
                                                }
                                            }
                                            int[] ranks;
                                            // Steps past rank-8 cards. On running off the end it
                                            // takes index 0, or 1 when index 0 is a trump.
                                            while (true) {
                                                ranks = hands[animatedPlayerId].ranks;
                                                if (ranks[lastLeadId] % 13 == 8) {
                                                    int count = hands[animatedPlayerId].rankCount;
                                                    if (count > 1) {
                                                        if (++lastLeadId == count) {
                                                            dealtCardId = 0;
                                                            lastLeadId = ranks[0] / 13 == trumpSuit ? 1 : 0;
                                                            break;
                                                        }
                                                        continue;
                                                    }
                                                }
                                                dealtCardId = 0;
                                                break;
                                            }
                                            // A trump discard is swapped for the lowest non-8
                                            // trump of its run and scored with the +13. A
                                            // non-trump discard leaves teamScores untouched.
                                            if (ranks[lastLeadId] / 13 == trumpSuit) {
                                                int next = lastLeadId + 1;
                                                while (next < hands[animatedPlayerId].rankCount && hands[animatedPlayerId].ranks[next] / 13 == trumpSuit) {
                                                    if (hands[animatedPlayerId].ranks[next] % 13 != 8)
                                                        lastLeadId = next;
                                                    next++;
                                                }
                                                teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13 + 13;
                                            }
                                            pick = -1;
                                        } else {
                                            dealtCardId = 0;
                                            int below = higher - 1;
                                            pickFound:
                                            {
                                                // When the cheapest winning trump ranks below 8, the
                                                // rank-8 trump, which then also wins, is played
                                                // instead.
                                                if (trumpCards[below] % 13 < 8) {
                                                    for (pick = 0; pick <= lastTrump; pick++) {
                                                        if (trumpCards[pick] % 13 == 8)
                                                            break pickFound;
                                                    }
                                                }
                                                pick = below;
                                            }
                                            // With an 8 in the trick and players still to come,
                                            // the highest trump is played rather than the cheapest
                                            // winner.
                                            if (earned8Hscore && pick == below && cardsPlayedInTrick != 3)
                                                pick = 0;
                                            Log.d("MendicotLogs", "jjr 3 xx = " + pick);
                                        }
                                    }
                                    Log.d("MendicotLogs", "jjr 5 xx = " + pick);
                                    // A pick of -1 means a discard was chosen; its index reaches
                                    // dealtCardId through lastLeadId.
                                    if (pick != -1) {
                                        teamScores[gameState.roundNumber] = trumpCards[pick] % 13 + 13;
                                        for (; dealtCardId < hands[animatedPlayerId].rankCount; dealtCardId++) {
                                            if (hands[animatedPlayerId].ranks[dealtCardId] == trumpCards[pick])
                                                break found;
                                        }
                                    }
                                    break useLastLeadId;
                                }
                                // no trump in hand: throw the lowest card that is not an 8
                                int minVal = 100;
                                dealtCardId = 0;
                                for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                    int card = hands[animatedPlayerId].ranks[i];
                                    if (card % 13 < minVal && card % 13 != 8) {
                                        minVal = card % 13;
                                        dealtCardId = i;
                                    }
                                }
                            }
                            break chosen;
                        }
                        // Skipped when the partner holds rank 12 of the lead suit or this is the
                        // fourth card; an 8 is then thrown onto the partner's trick instead.
                        if (winningScore != 12 && cardsPlayedInTrick != 3) {
                            int[] trumpCards = new int[13];
                            int lastTrump = -1;
                            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                int card = hands[animatedPlayerId].ranks[i];
                                if (card / 13 == hands[animatedPlayerId].current)
                                    trumpCards[++lastTrump] = card;
                            }
                            int matchId;
                            // With no 8 in the trick and the partner on rank 8 or better, the
                            // rank-8 trump goes on the trick if held. Otherwise a low non-8
                            // non-trump card is discarded.
                            if (!earned8Hscore && winningScore >= 8) {
                                int eightId = -1;
                                for (int i = 0; i <= lastTrump; i++) {
                                    if (trumpCards[i] % 13 == 8) {
                                        eightId = i;
                                        break;
                                    }
                                }
                                if (eightId == -1) {
                                    dealtCardId = 0;
                                    int minVal = 100;
                                    for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                        int card = hands[animatedPlayerId].ranks[i];
                                        if (card % 13 < minVal && card / 13 != hands[animatedPlayerId].current && card % 13 != 8) {
                                            minVal = card % 13;
                                            dealtCardId = i;
                                        }
                                    }
                                    int[] ranks;
                                    while (true) {
                                        ranks = hands[animatedPlayerId].ranks;
                                        if (ranks[dealtCardId] % 13 != 8)
                                            break;
                                        int count = hands[animatedPlayerId].rankCount;
                                        if (count <= 1)
                                            break;
                                        if (++dealtCardId == count) {
                                            dealtCardId = 0;
                                            break;
                                        }
                                    }
                                    // When the discard is the top card of the trump run, adding
                                    // lastTrump reaches the run's lowest trump.
                                    if (ranks[dealtCardId] / 13 == trumpSuit) {
                                        dealtCardId += lastTrump;
                                        teamScores[gameState.roundNumber] = ranks[dealtCardId] % 13 + 13;
                                    }
                                    break chosen;
                                }
                                teamScores[gameState.roundNumber] = trumpCards[eightId] % 13 + 13;
                                matchId = 0;
                                while (true) {
                                    if (matchId >= hands[animatedPlayerId].rankCount)
                                        break useLastLeadId;
                                    if (hands[animatedPlayerId].ranks[matchId] == trumpCards[eightId])
                                        break;
                                    matchId++;
                                }
                                lastLeadId = matchId;
                            } else {
                                if (lastTrump == -1) {
                                    int minVal = 100;
                                    dealtCardId = 0;
                                    for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                        int card = hands[animatedPlayerId].ranks[i];
                                        if (card % 13 < minVal && card % 13 != 8) {
                                            minVal = card % 13;
                                            dealtCardId = i;
                                        }
                                    }
                                    break chosen;
                                }
                                // The rank-8 trump comes first. Otherwise the highest trump is
                                // played when an 8 is in the trick, else the lowest.
                                int pick = earned8Hscore ? 0 : lastTrump;
                                for (int i = 0; i <= lastTrump; i++) {
                                    if (trumpCards[i] % 13 == 8) {
                                        pick = i;
                                        break;
                                    }
                                }
                                teamScores[gameState.roundNumber] = trumpCards[pick] % 13 + 13;
                                matchId = 0;
                                while (true) {
                                    if (matchId >= hands[animatedPlayerId].rankCount)
                                        break useLastLeadId;
                                    if (hands[animatedPlayerId].ranks[matchId] == trumpCards[pick])
                                        break;
                                    matchId++;
                                }
                                lastLeadId = matchId;
                            }
                        } else {
                            // Throws the first 8 of any suit onto the partner's trick; only a
                            // trump 8 gets the score 21.
                            int eightId = 0;
                            int count;
                            while (true) {
                                count = hands[animatedPlayerId].rankCount;
                                if (eightId >= count)
                                    break;
                                int card = hands[animatedPlayerId].ranks[eightId];
                                if (card % 13 != 8) {
                                    eightId++;
                                    continue;
                                }
                                if (card / 13 == hands[animatedPlayerId].current)
                                    teamScores[gameState.roundNumber] = 21;
                                lastLeadId = eightId;
                                break;
                            }
                            // No 8 held: the lowest non-trump card is played, or the last card
                            // when every card is a trump.
                            if (eightId == count) {
                                dealtCardId = count - 1;
                                int minVal = 100;
                                for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                    int card = hands[animatedPlayerId].ranks[i];
                                    if (card % 13 < minVal && card / 13 != hands[animatedPlayerId].current) {
                                        minVal = card % 13;
                                        dealtCardId = i;
                                    }
                                }
                                int card = hands[animatedPlayerId].ranks[dealtCardId];
                                if (card / 13 == trumpSuit)
                                    teamScores[gameState.roundNumber] = card % 13 + 13;
                                break chosen;
                            }
                        }
                    } else {
                        if (isMyWinner) {
                            if (cardsPlayedInTrick != 3 && winningScore != 12) {
                                if (winningScore >= 9) {
                                    int pick;
                                    // Looks for a rank-8 lead card to give the partner.
                                    for (pick = 0; pick <= lastLead && leadCards[pick] % 13 != 8; pick++) {}
                                    eightKept:
                                    {
                                        takeLast:
                                        {
                                            // The 8 is given only if the hand holds every lead
                                            // rank above the winning one. For a winning score of
                                            // 10, the top two lead cards must be ranks 12 and 11.
                                            if (pick <= lastLead) {
                                                int rank = 12;
                                                int i = 0;
                                                do {
                                                    if (leadCards[i] % 13 != rank) {
                                                        // Otherwise the lowest lead card is played, or the
                                                        // one above it when the lowest is the 8 and another
                                                        // lead card is held.
                                                        if (leadCards[lastLead] % 13 == 8 && lastLead > 0) {
                                                            pick = lastLead - 1;
                                                            break;
                                                        }
                                                        break takeLast;
                                                    }
                                                    i++;
                                                } while (--rank != winningScore);
                                                break eightKept;
                                            }
                                        }
                                        pick = lastLead;
                                    }
                                    // With an 8 already in the trick, the highest lead card is
                                    // played when it tops the winning score by two ranks or more,
                                    // else the lowest. A winning 9 with a top card of 12 plays the
                                    // 12.
                                    if (earned8Hscore && pick == lastLead) {
                                        int[] ranks = hands[animatedPlayerId].ranks;
                                        dealtCardId = lastLeadId - lastLead;
                                        if (ranks[dealtCardId] % 13 - winningScore <= 1)
                                            dealtCardId = lastLeadId;
                                    } else {
                                        lastLeadId = lastLeadId - lastLead + pick;
                                        dealtCardId = lastLeadId;
                                    }
                                    // Following suit records the plain rank with no +13.
                                    teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13;
                                    break chosen;
                                }
                                int high;
                                // Below a winning score of 9, the lowest card ranked 9 or more is
                                // played, or the highest lead card if an 8 is in the trick.
                                // Without such a card, the lowest lead card is played.
                                for (high = 0; high <= lastLead && leadCards[high] % 13 >= 9; high++) {}
                                if (high != 0) {
                                    lastLeadId -= lastLead;
                                    if (!earned8Hscore)
                                        lastLeadId = lastLeadId + high - 1;
                                }
                                dealtCardId = lastLeadId;
                                teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13;
                                break chosen;
                            }
                            int eightId;
                            // Partner safe or last to play: the lead-suit 8 is given if held, else
                            // the lowest lead card.
                            for (eightId = 0; eightId <= lastLead && leadCards[eightId] % 13 != 8; eightId++) {}
                            dealtCardId = lastLeadId - lastLead + (eightId > lastLead ? lastLead : eightId);
                            teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13;
                            break chosen;
                        }
                        boolean searchHigher;
                        // Last to play against a winning score under 8, the lead-suit 8 takes the
                        // trick.
                        if (cardsPlayedInTrick == 3 && winningScore < 8) {
                            int eightId;
                            for (eightId = 0; eightId <= lastLead && leadCards[eightId] % 13 != 8; eightId++) {}
                            if (eightId <= lastLead) {
                                lastLeadId = lastLeadId - lastLead + eightId;
                                teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13;
                                searchHigher = false;
                            } else {
                                searchHigher = true;
                            }
                        } else {
                            searchHigher = true;
                        }
                        if (searchHigher) {
                            int lower;
                            // lower counts the top lead cards ranked at least the winning score;
                            // lower - 1 is the cheapest winner.
                            for (lower = 0; lower <= lastLead && leadCards[lower] % 13 >= winningScore; lower++) {}
                            if (lower == 0) {
                                int[] ranks = hands[animatedPlayerId].ranks;
                                // Cannot win: the lowest lead card is played, or the next one up
                                // if the lowest is the 8 and another is held.
                                if (ranks[lastLeadId] % 13 == 8 && lastLead > 0)
                                    lastLeadId--;
                                teamScores[gameState.roundNumber] = ranks[lastLeadId] % 13;
                            } else {
                                // Not second to play and no 8 in the trick. A cheapest winner
                                // below 8 is raised to the lowest winner above 8 unless this is
                                // the last card. If the cheapest winner is the 8, the next higher
                                // card is used; without one, the lowest lead card.
                                if (!earned8Hscore && cardsPlayedInTrick != 1) {
                                    int card = leadCards[lower - 1];
                                    if (card % 13 != 8) {
                                        if (card % 13 < 8 && cardsPlayedInTrick != 3) {
                                            for (int i = lower - 2; i >= 0; i--) {
                                                if (leadCards[i] % 13 > 8) {
                                                    lower = i + 1;
                                                    break;
                                                }
                                            }
                                        }
                                        lastLeadId = lastLeadId - lastLead + lower - 1;
                                    } else if (lower - 2 >= 0) {
                                        lastLeadId = lastLeadId - lastLead + lower - 2;
                                    }
                                    teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13;
                                } else {
                                    // Otherwise the highest lead card is played, or the next lower
                                    // if it is the 8. When last to play, the cheapest winner is
                                    // enough.
                                    lastLeadId -= lastLead;
                                    if (cardsPlayedInTrick != 3) {
                                        int[] ranks = hands[animatedPlayerId].ranks;
                                        if (ranks[lastLeadId] % 13 == 8 && lastLead > 0)
                                            lastLeadId++;
                                        teamScores[gameState.roundNumber] = ranks[lastLeadId] % 13;
                                    } else {
                                        lastLeadId = lastLeadId + lower - 1;
                                        teamScores[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13;
                                    }
                                }
                            }
                        }
                    }
                }
                // Paths that leave useLastLeadId or fall through it carry their chosen index in
                // lastLeadId.
                dealtCardId = lastLeadId;
            }
        } else {
            // first card of the trick
            searched:
            {
                // Before a trump exists, the highest non-8 card is led; if every card is an 8,
                // index 0.
                if (!firstCardPlayed) {
                    int max = -1, maxId = -1;

                    for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                        if (hands[animatedPlayerId].ranks[i] % 13 > max && hands[animatedPlayerId].ranks[i] % 13 != 8) {
                            maxId = i;
                            max = hands[animatedPlayerId].ranks[i] % 13;
                        }
                    }
                    if (maxId != -1)
                        foundId = maxId;
                } else {
                    int[] cardsInConsideration = new int[13];
                    int[] cardsNotInConsideration = new int[13];
                    int cardRank;
                    int numConsidered = -1, numOtherwise = -1;

                    // "Considered" cards are trumps, the others the rest. The num counters are
                    // last indices, -1 when empty.
                    for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                        cardRank = hands[animatedPlayerId].ranks[i];
                        if ((cardRank / 13) == hands[animatedPlayerId].current) {
                            cardsInConsideration[++numConsidered] = cardRank;
                        } else
                            cardsNotInConsideration[++numOtherwise] = cardRank;
                    }
                    matched:
                    {
                        // With at least as many non-trumps as trumps, the highest non-8 non-trump
                        // is led.
                        if (numOtherwise >= numConsidered) {
                            boolean playOtherSuit;
                            int pick;
                            if (numOtherwise == 0) {
                                // A single non-trump is led unless it is an 8 and exactly one
                                // trump is held.
                                playOtherSuit = !(cardsNotInConsideration[0] % 13 == 8 && numConsidered == 0);
                                pick = 0;
                            } else {
                                int hiddenHighestId = -1;
                                int max = -1;
                                for (int i = 0; i <= numOtherwise; i++) {
                                    int newCard = cardsNotInConsideration[i];
                                    if (newCard % 13 > max && newCard % 13 != 8) {
                                        max = newCard % 13;
                                        hiddenHighestId = i;
                                    }
                                }
                                if (hiddenHighestId != -1) {
                                    pick = hiddenHighestId;
                                    playOtherSuit = true;
                                } else if (numConsidered != -1) {
                                    pick = numConsidered;
                                    playOtherSuit = false;
                                } else {
                                    playOtherSuit = true;
                                    pick = 0;
                                }
                            }
                            Log.d("MendicotLogs", playOtherSuit + " inside jjr xx = " + pick);
                            if (playOtherSuit) {
                                while (true) {
                                    if (foundId >= hands[animatedPlayerId].rankCount)
                                        break searched;
                                    if (hands[animatedPlayerId].ranks[foundId] == cardsNotInConsideration[pick])
                                        break matched;
                                    foundId++;
                                }
                            }
                            while (true) {
                                if (foundId >= hands[animatedPlayerId].rankCount)
                                    break searched;
                                if (hands[animatedPlayerId].ranks[foundId] == cardsInConsideration[pick])
                                    break;
                                foundId++;
                            }
                        } else {
                            // More trumps than others: the lowest trump is led, or the next one up
                            // if the lowest is an 8.
                            int pick = numConsidered;
                            if (pick != 0 && cardsInConsideration[pick] % 13 == 8)
                                pick--;
                            Log.d("MendicotLogs", "jjr xx = " + pick);
                            while (true) {
                                if (foundId >= hands[animatedPlayerId].rankCount)
                                    break searched;
                                if (hands[animatedPlayerId].ranks[foundId] == cardsInConsideration[pick])
                                    break;
                                foundId++;
                            }
                        }
                    }
                }
                dealtCardId = foundId;
            }
            int card = hands[animatedPlayerId].ranks[dealtCardId];
            leadSuit = card / 13;
            // The led card sets the lead suit and records its plain rank, even when it is a trump.
            teamScores[gameState.roundNumber] = card % 13;
        }

        // Only rankCount shrinks; ranks[] is not changed here, so entries at or beyond the new
        // count drop out of later scans.
        hands[animatedPlayerId].rankCount--;
        return dealtCardId;
    }

}
