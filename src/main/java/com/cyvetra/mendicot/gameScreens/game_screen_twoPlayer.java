package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import resources.R;
import callbacks.Callback;

/**
 * Game screen for a four-seat trick game between a host and a client device. The host deals, sends
 * the deal, and plays two AI hands.
 * Two-player game screen; hands[1] and hands[2] each keep their own record of which seats may
 * still hold or have run out of each suit.
 */
public class game_screen_twoPlayer extends Activity {
	TextView statusText1;
	TextView statusText2;
	TextView statusText3;
	TextView statusText4;
	TextView statusText5;
	TextView statusText6;
	TextView statusText7;
	MediaPlayer soundPlayer1;
	GameState[] playerSlots;
	MediaPlayer soundPlayer2;
	BitmapFactory.Options bitmapOptions;
	MediaPlayer soundPlayer3;
	boolean[] cardFlags;
	MediaPlayer soundPlayer4;
	boolean[][] cardFlagGrid;
	KeyguardManager keyguardManager;
	boolean[] seatFlags;
	KeyguardManager.KeyguardLock keyguardLock;
	int[] cardIndexes;
	int[] cardOrder;
	int currentIndex;
	Pass pass;
	int[][] handMatrix;
	Float startX;
	int[][] trickMatrix;
	Float startY;
	Float endX;
	Float endY;
	TextView sessionStatText1;
	boolean animationRunning;
	TextView sessionStatText2;
	TextView sessionStatText3;
	TextView sessionStatText4;
	TextView sessionStatText5;
	TextView sessionStatText6;
	ImageView tableCardView1;
	ImageView tableCardView2;
	Thread gameThread;
	ImageView tableCardView3;
	TranslateAnimation moveAnimation;
	TranslateAnimation returnAnimation;
	ImageView topCardView;
	ImageView bottomCardView;
	Bitmap cardBitmap;
	Bitmap backBitmap;
	ImageView cardImage1;
	ImageView cardImage2;
	ImageView cardImage3;
	ImageView cardImage4;
	ImageView cardImage5;
	View mainView;
	ImageView cardImage6;
	ImageView cardImage7;
	ImageView cardImage8;
	Handler handler;
	ImageView cardImage9;
	ImageView cardImage10;
	ImageView cardImage11;
	ImageView cardImage12;
	TextView messageText;
	boolean gamePaused = false;
	boolean gameOver = false;
	int[] deck = new int[52];
	Context context = this;
	TrickView gameTask = null;
	int tally1 = 0;
	int tally2 = 0;
	int tally3 = 0;
	int tally4 = 0;
	ImageView[] handCardViews = new ImageView[13];
	int points1 = 0;
	int points2 = 0;
	int[] seatValues1 = { 0, 0, 0, 0 };
	int position1 = 0;
	int position2 = 0;
	int[] seatValues2 = { 0, 0, 0, 0 };
	int position3 = 0;
	int[] seatValues3 = { 0, 0, 0, 0 };
	FrameLayout seatFrame1 = null;
	FrameLayout seatFrame2 = null;
	FrameLayout seatFrame3 = null;
	FrameLayout seatFrame4 = null;
	LinearLayout cardRow = null;
	LinearLayout.LayoutParams cardRowParams = null;
	int selectedIndex = -1;
	boolean isFirstDeal = true;
	boolean stateFlag1 = false;
	boolean stateFlag2 = false;
	boolean stateFlag3 = false;
	boolean stateFlag4 = false;
	int chosenSuit = -1;
	int moveCount = 0;
	int dealCount = 0;
	int[] seatCounts = new int[4];
	boolean stateFlag5 = false;
	boolean stateFlag6 = false;
	boolean stateFlag7 = false;
	int sessionValue1 = 0;
	int sessionValue2 = 0;
	int sessionValue3 = 0;

	/**
	 * Prepare the session stats dialog view and bind its labels.
	 */
	private Dialog createSessionDialog() {
		// Built once for dialog id 0 by onCreateDialog. The six stat labels are kept in fields
		// because onPrepareDialog rewrites their text each time the dialog is shown, while the
		// built dialog itself is reused.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("THIS SESSION");
		View dialogView = View.inflate(getBaseContext(), R.layout.session_stats, null);
		builder.setView(dialogView);

		sessionStatText1 = dialogView.findViewById(R.id.sessionStat1);
		sessionStatText2 = dialogView.findViewById(R.id.sessionStat2);
		sessionStatText3 = dialogView.findViewById(R.id.sessionStat3);
		sessionStatText4 = dialogView.findViewById(R.id.sessionStat4);
		sessionStatText5 = dialogView.findViewById(R.id.sessionStat5);
		sessionStatText6 = dialogView.findViewById(R.id.sessionStat6);

		// The listener has nothing to do, because an AlertDialog button dismisses its dialog after
		// the listener returns.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing additional: dismissing handled by dialog
			}
		});
		return builder.create();
	}

    /**
     * gameState is the Application object cast to Pass and is assigned in onCreate. It carries the
     * local hand (rankPoints, deckSize, cardViews), the seat tables playerOrder and screenOrder,
     * the screen size, the sockets and the session counters that the handler, the tap listener and
     * the AI routines all read and write.
     */
    Pass gameState; boolean gameFinished = false;

    /**
     * Indexed by seat 0..3. Inside a hand, lacksSuit[p][s] and possible[p][s] are per seat and suit,
     * and lacksTrump[p] is per seat.
     */
    GameState[] hands;
    /**
     * handImageOne is the turn arrow for on-screen slots 0 to 2 and handImageTwo the reversed
     * arrow for slot 3. drawArrow empties arrowLayout before adding one of them, so a single arrow
     * is shown at a time.
     */
    ImageView handImageOne;
    /**
     * leadSuit is the suit of the card that opened the current trick, and -1 before the first
     * lead. The AI pickers and the tap listener set it when they lead. Trick end does not reset
     * it, so the next lead overwrites it.
     */
    int leadSuit = - 1;
    /**
     * firstCardPlayed turns true once a trump suit has been fixed, either by an AI picker or by
     * the local player's first card played while void. Every assignment of trumpSuit is guarded by
     * !firstCardPlayed, so trump is fixed once per activity.
     */
    boolean firstCardPlayed = false, trumpJustCalled = false;
    /**
     * One flag per card value 0..51, set by recordCard on the host. canRunTo, canPlaySuit and the
     * AI tie-breaks read it to learn which ranks of a suit are gone.
     */
    boolean[] playedCards;
    /**
     * trumpSuit stays -1 until the first time a player cannot follow the lead suit. The suit
     * chosen at that moment becomes trump for the rest of the game.
     */
    int trumpSuit = - 1;
    /**
     * cardsPlayedInTrick 0 means we are leading and 3 means we are last. trickValues holds one
     * table value per slot.
     */
    int cardsPlayedInTrick = 0; int[] trickValues = new int[4];
    /**
     * Plays the trump-call sound. onCreate creates it, and chooseCard and chooseCard2 recreate it
     * only when it is null, because MediaPlayer.create can return null.
     */
    MediaPlayer mediaPlayer;
    /**
     * passedFlags[seat] is set by recordCard when that seat fails to follow a trump lead.
     * chooseCard reads it for the seat before the AI.
     */
    boolean[] passedFlags;

    /**
     * Picks the card seat i plays and returns its index in hands[i].ranks. A card is an int whose
     * suit is card / 13 and rank is card % 13. The scans below assume the hand is grouped by suit
     * and that each suit's run lists higher ranks first. Seats go round as (i + 1) % 4 for next,
     * (i + 2) % 4 for partner and (i + 3) % 4 for previous. Besides returning, it writes the
     * card's table value into trickValues, may fix the trump suit, and lowers rankCount.
     */
    public int chooseCard(int i) {
        // Every branch below has to leave index on a live position in hands[i].ranks. The AI
        // callback reads the card at that position, plays it and then removes it from the hand.
        int index;
        // Leading: the trick has no card yet, so this seat picks the suit.
        if (cardsPlayedInTrick == 0) // leading the trick
        {
            index = -1;

            // Logs the hand. Only the first rankCount entries of ranks are live cards.
            for (int j = 0; j < hands[i].rankCount; j++) {
                Log.d("MendicotLogs", " jjr " + hands[i].ranks[j]);
            }
            // countedLeadSuits holds the suit of the run being examined. The block below therefore
            // runs once per suit, at the suit's first card in hand order, which is its highest.
            int countedLeadSuits = -1;
            Log.d("MendicotLogs", "hello1 jjr-1 "+hands[i].rankCount+" "+hands[i].ranks.length+" "+i);
            for (int j = 0; j < hands[i].rankCount; j++) {
                if (countedLeadSuits != hands[i].ranks[j] / 13) {
                    countedLeadSuits = hands[i].ranks[j] / 13;
                    // true when the suit is trump or an opponent may still answer it
                    boolean lastSafe = true;
                    // For a non-trump suit the next seat is a threat when lacksSuit marks it void
                    // while lacksTrump does not mark it out of trump. The previous seat is a
                    // threat when it is void and its passedFlags entry is clear. Either one makes
                    // lastSafe true, and a true lastSafe blocks the lead below.
                    if (hands[i].ranks[j] / 13 != trumpSuit) {
                        boolean nextPlayedLead =
                                hands[i].lacksSuit[ (i + 1) % 4][countedLeadSuits] &&
                                        !hands[i].lacksTrump[ (i + 1) % 4];
                        lastSafe = nextPlayedLead ||
                                (hands[i].lacksSuit[(i + 3) % 4][countedLeadSuits] &&
                                        !passedFlags[(i + 3) % 4]);
                    }

                    // Copies this suit's run into myFilteredSuit. count ends on the last index
                    // used, so a run of three cards leaves count at 2.
                    int[] myFilteredSuit = new int[13];
                    int count = -1;
                    for (int k = j; k < hands[i].rankCount && hands[i].ranks[j] / 13 ==
                            hands[i].ranks[k] / 13; k++) {
                        count++;
                        myFilteredSuit[count] = hands[i].ranks[k];
                    }
                    // The suit is led from its top card only if four things hold. canRunTo must
                    // find every higher rank already played, so the top card is the best left. No
                    // threat was found. This seat is not recorded in suits as the holder for the
                    // suit. The partner, two seats on, still has a true possible entry for it.
                    if (canRunTo(hands[i].ranks[j] % 13, myFilteredSuit, count) &&
                            !lastSafe
                            && (hands[i].suits[ hands[i].ranks[j] / 13] != i && hands[i]
                            .possible[(i + 2) % 4 ][hands[i].ranks[j] / 13])) {
                        Log.d("MendicotLogs", "hello2 jjr" + j);
                        index = j;
                        break;
                    }
                }
            }
            // No winning lead was found, so the AI falls back to the suit countLeast returns and
            // to that suit's last, lowest card. The test takes the position whose next card,
            // wrapping to 0, belongs to another suit, or the final position. Example: suits
            // 3,3,1,1,0 in hand order with suit 1 chosen give position 3.
            if (index == -1) {
                int maxSuit = countLeast(i);
                Log.d("MendicotLogs", "hello22 jjr" + maxSuit);
                for (int j = 0; j < hands[i].rankCount; j++) {
                    if (hands[i].ranks[j] / 13 == maxSuit && (
                            hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                    || (j + 1) % hands[i].rankCount == 0)) {
                        Log.d("MendicotLogs", "hello3 jjr" + j);
                        index = j;
                        break;
                    }
                }
                // If the chosen suit's rank-8 card (value suit*13+8) has not been played, leading
                // low in that suit is avoided. The AI then looks for the lowest playable non-trump
                // card elsewhere in the hand.
                if (!playedCards[hands[i].ranks[index] / 13 * 13 + 8]) {
                    Log.d("MendicotLogs", "hello2 jjr bye" + index);
                    int minimumValue = -1;
                    int minimumRank = 100;
                    // Scans the whole hand for the lowest non-trump rank that passes the tests
                    // below. The strict < keeps the first of equal ranks, and minimumValue stays
                    // -1 if no card passes.
                    for (int j = 0; j < hands[i].rankCount; j++) {
                        if (hands[i].ranks[j] % 13 < minimumRank && hands[i].ranks[j] / 13 != trumpSuit) {
                            // the suit is ours without its 8, or its 8 is already out
                            if (((hands[i].ranks[j] % 13 != 8 && hands[i].suits[ hands[i].ranks[j] / 13] == i)) ||
                                    playedCards[hands[i].ranks[j] / 13 * 13 + 8]) {
                                // canPlaySuit weighs this hand's cards in the suit against the
                                // suit's four top ranks still out. A suits value of 10 marks a
                                // suit whose rank-8 card recordCard has already seen played.
                                if (canPlaySuit(i, hands[i].ranks[j] / 13) ||
                                        hands[i].suits[hands[i].ranks[j] / 13] == 10) {
                                    //Condition to check if an opponent has shown this suit already
                                    boolean nextPlayedLead = hands[i].lacksSuit[ (i + 1) % 4][
                                            hands[i].ranks[j] / 13] ||
                                            hands[i].lacksSuit[(i + 3) % 4][hands[i].ranks[j] / 13];

                                    // Before trump is fixed, a suit that either opponent is known
                                    // to lack is skipped. After trump is fixed it may be led
                                    // anyway.
                                    if (!nextPlayedLead || firstCardPlayed) {
                                        minimumRank = hands[i].ranks[j] % 13;
                                        minimumValue = j;
                                        Log.d("MendicotLogs", "jjr is here " + hands[i].ranks[j]);
                                    }
                                }
                            }
                        }
                    }
                    // A card passed the tests, so it replaces the countLeast choice.
                    if (minimumValue != - 1) {
                        index = minimumValue;
                        Log.d("MendicotLogs", "hello4 jjr" + index);
                    }
                    else {
                        // No card passed. Once trump is fixed, the AI looks for a non-trump suit
                        // that the partner lacks but may still trump, and that this hand can lead.
                        // k ends at 4 when no suit fits.
                        int k = -1;
                        if (firstCardPlayed) {
                            for (k = 0; k < 4; k++) {
                                // seatHasSuit receives i, the hands index, so it checks this AI's
                                // own cards for suit k.
                                if (k != trumpSuit && hands[i].lacksSuit[(i + 2) % 4][k] &&
                                        !hands[i].lacksTrump[(i + 2) % 4] && seatHasSuit(i, k)) {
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
                                    // When the suit's lowest card is its rank-8 card, the AI steps
                                    // to the card just above it if the previous position,
                                    // wrapping, is the same suit. Otherwise continue tries the
                                    // next suit, and index stays on the 8 for the step-back loop
                                    // below.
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
                        // Steps backwards while the card is rank 8, wrapping from 0 to
                        // rankCount-1, and stops on returning to the start. Example: index 5 holds
                        // a rank-8 card and index 4 a rank-11 card, so index becomes 4. A one-card
                        // hand is not moved.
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
            // The leader's slot gets the plain rank even for a trump lead. Followers of the lead
            // suit also score plain ranks, so their values compare on the same scale.
            leadSuit = hands[i].ranks[index] / 13;
            trickValues[gameState.roundNumber] = hands[i].ranks[index] % 13;
        }
        else
        {
            // highest card on the table so far and whether an 8 (plain or trump) is on it
            int greaterScoreIndex = - 1;
            int greaterScore = - 1;
            boolean meldCard = false;
            // Slots not yet played this trick hold -1, set at trick end and in onCreate, so only
            // played cards can win this scan. A value of 8 or 21 is a plain or trump rank-8 card,
            // and either sets meldCard.
            for (int j = 0; j < 4; j++) {
                if (trickValues[j] == 8 || trickValues[j] == 21) {
                    meldCard = true;
                }
                if (trickValues[j] > greaterScore) {
                    greaterScoreIndex = j;
                    greaterScore = trickValues[j];
                }
            }
            // The slot two away from the winning slot belongs to the winner's partner.
            // singleTeammate is true when that slot is this AI's, gameState.roundNumber. Example:
            // a winner in slot 3 gives slot 1.
            boolean singleTeammate = (( (greaterScoreIndex - 2 < 0) ? (greaterScoreIndex + 2) : (greaterScoreIndex - 2)
            ) == gameState.roundNumber);

            // finalKNeedToCheck ends on the hand position of the last lead-suit card and stays -1
            // when the hand has none.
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
            // canBeat is true when every rank above the winning value is either in this hand or
            // already played. A trump on the table gives a value above 12.
            boolean canBeat = canRunTo(greaterScore, myFilteredSuit, count);
            // True when someone after us may still follow the lead suit: we are not last, the lead
            // is not trump, and the next player lacks the suit and is not marked lacksTrump.
            boolean nextPlayedLead = (cardsPlayedInTrick != 3 && leadSuit != trumpSuit &&
                    hands[i].lacksSuit[ (i + 1) % 4][leadSuit] && !hands[i].lacksTrump[ (i + 1) % 4]);

            // The hand has no card of the lead suit, so the AI either calls trump or plays a trump
            // or discards.
            if (count == -1) {
                Log.d("MendicotLogs", "jjr ai doesn't have " + leadSuit);
                int[] trumpPoints = new int[4];

                // Trump is not fixed yet, so this seat chooses the trump suit now.
                if (!firstCardPlayed) {
                    //Choose the trump suit here

                    int[] suitsCount = new int[4];
                    // For each suit this records the card count, the rank sum and the rank of the
                    // suit's last card in hand order. Runs are sorted high-first, so that last
                    // card is the suit's lowest.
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

                    // Removes each suit's lowest rank from its sum. Example: a suit of ranks 12, 9
                    // and 4 sums to 25 and keeps 21.
                    trumpPoints[0] -= highCard1;
                    trumpPoints[1] -= highCard2;
                    trumpPoints[2] -= highCard3;
                    trumpPoints[3] -= highCard4;

                    // trumpJustCalled makes the sound play once per trump choice and is cleared when a
                    // later void hand follows. MediaPlayer.create returns null when it cannot
                    // create a player, hence the check before start.
                    if (!trumpJustCalled) {
                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer.create(context, R.raw.id_low_b);
                        }
                        if (mediaPlayer != null) mediaPlayer.start();
                        trumpJustCalled = true;
                    }

                    // Multiplying by count minus one zeroes singleton suits and favours long ones,
                    // so the 21 above becomes 42.
                    for (int j = 0; j < 4; j++) {
                        trumpPoints[j] *= (suitsCount[j] - 1);
                    }
                    int ii = 0;
                    // If no suit scored above zero, for example when every suit is a singleton,
                    // the removed ranks are added back so the suits compete on raw rank.
                    for (; ii < 4 && trumpPoints[ii] <= 0; ii++) ;
                    if (ii == 4) {
                        trumpPoints[0] += highCard1;
                        trumpPoints[1] += highCard2;
                        trumpPoints[2] += highCard3;
                        trumpPoints[3] += highCard4;
                    }

                    // The strict > keeps the earlier suit as the maximum, and each equal later
                    // suit goes through the tie-break. Right after j sets a new maximum, the ==
                    // test compares j with itself, both sums come out equal and nothing changes.
                    int max = trumpPoints[0];
                    int maxIdx = 0;
                    for (int j = 1; j < 4; j++) {
                        if (trumpPoints[j] > max) {
                            max = trumpPoints[j];
                            maxIdx = j;
                        }

                        if (trumpPoints[j] == max) {
                            // on a tie prefer the suit whose 8 is already out, else the suit with more played cards
                            if (!(playedCards[maxIdx * 13 + 8] ^ playedCards[j * 13 + 8])) {
                                // The tie-break score is the sum of the played card values in a
                                // suit times how many of them are played, and the larger score
                                // wins. Example: played values 3 and 7 in suit 0 score (3+7)*2 =
                                // 20.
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

                    // done and current record the trump suit in this AI's state, and the loop
                    // below copies it into both AI hands.
                    hands[i].done = true; hands[i].current = maxIdx;

                    // trumpSuitCards lists this hand's trumps high-first for canRunTo, and
                    // trumpSuitCardsCount ends on the last index.
                    int[] trumpSuitCards = new int[13];
                    int key = 0;
                    int trumpSuitCardsCount = - 1;
                    for (; key < hands[i].rankCount; key++) {
                        if (hands[i].ranks[key] / 13 == hands[i].current) {
                            trumpSuitCardsCount++;
                            trumpSuitCards[trumpSuitCardsCount] = hands[i].ranks[key];
                        }
                    }

                    // Fixes trump for the whole game, so later void plays take the else branch
                    // below.
                    firstCardPlayed = true;
                    trumpSuit = hands[i].current;

                    for (int j1 = 1; j1 <= 2; j1++) {
                        hands[j1].done = true; hands[j1].current = trumpSuit;
                    }
                    // finalKNeedToCheck is -1 here because the hand has no lead-suit card, so the
                    // loop below is what sets index.
                    index = finalKNeedToCheck;
                    // Walks the trumps from the highest. A trump is taken at once in two cases: it
                    // is not the 8 while a rank-8 card is on the table and the next seat
                    // threatens, or it is the trump 8 and either no one threatens or canRunTo
                    // shows no higher trump outstanding. Otherwise the run's last trump is taken,
                    // or the one above it when the last is the 8 and other trumps exist.
                    for (int j = 0; j < hands[i].rankCount; j++) {
                        if (hands[i].ranks[j] / 13 == hands[i].current) {
                            if ((meldCard && nextPlayedLead &&
                                    hands[i].ranks[j] % 13 != 8) || (
                                    hands[i].ranks[j] % 13 == 8 &&
                                            (!nextPlayedLead ||
                                                    canRunTo(8, trumpSuitCards, trumpSuitCardsCount)))
                            ) {
                                index = j;
                                break;
                            }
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
                    // A trump scores rank plus 13, so any trump outranks every plain card on the
                    // table.
                    trickValues[gameState.roundNumber] = (hands[i].ranks[index] % 13) + 13;

                    // tell the handler which suit became trump
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.arg1 = hands[i].ranks[index] / 13;
                    handler.sendMessage(msg);
                }
                else {
                    // Trump is already fixed. Case 0 and the AI callback skip the trump-follow
                    // sound while trumpJustCalled is set, so clearing it lets later trumps sound.
                    trumpJustCalled = false;
                    if (singleTeammate) {
                        // look for an 8 of trumps, or an 8 of the shortest other suit
                        int greaterRank = 1000;
                        int trumpEightIndex = -1;
                        int shortSuitEightIndex = -1;
                        // Looks for rank-8 cards. trumpEightIndex gets the trump one.
                        // shortSuitEightIndex gets the one whose suit has the fewest cards in
                        // hand, the first on ties; greaterRank starts at 1000 so the first one
                        // found qualifies.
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
                        // needFallback ends true when no 8 will be played to the partner's winning
                        // trick.
                        if (trumpEightIndex != -1 || shortSuitEightIndex != -1) {
                            int[] trumpSuitCards = new int[13];
                            int trumpSuitCardsCount = - 1;
                            for (int key = 0; key < hands[i].rankCount; key++) {
                                if (hands[i].ranks[key] / 13 == hands[i].current) {
                                    trumpSuitCardsCount++;
                                    trumpSuitCards[trumpSuitCardsCount] = hands[i].ranks[key];
                                }
                            }
                            // The short-suit 8 goes to the partner when this AI is last, or when
                            // canBeat holds and the next seat does not threaten.
                            if (shortSuitEightIndex != -1 && (canBeat && !nextPlayedLead || cardsPlayedInTrick == 3)) {
                                finalKNeedToCheck = shortSuitEightIndex;
                                needFallback = false;
                            }
                            else if (trumpEightIndex == -1 || nextPlayedLead &&
                                    !canRunTo(8, trumpSuitCards, trumpSuitCardsCount) && cardsPlayedInTrick != 3) {
                                needFallback = true;
                            }
                            else {
                                // The trump 8 scores 8 + 13 = 21.
                                trickValues[gameState.roundNumber] = 21;
                                finalKNeedToCheck = trumpEightIndex;
                                needFallback = false;
                            }
                        }
                        else {
                            needFallback = true;
                        }
                        // Last to play with no 8 to give: the AI discards the lowest card of the
                        // countLeast suit. Only a trump discard writes a score, rank plus 13.
                        if (cardsPlayedInTrick == 3 && needFallback) {
                            int maxSuit = countLeast(i);
                            for (int j = 0; j < hands[i].rankCount; j++) {
                                if (hands[i].ranks[j] / 13 == maxSuit && (
                                        hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                                || (j + 1) % hands[i].rankCount == 0)) {
                                    finalKNeedToCheck = j;
                                    break;
                                }
                            }
                            if (hands[i].ranks[finalKNeedToCheck] / 13 == trumpSuit) {
                                trickValues[gameState.roundNumber] = hands[i].ranks[finalKNeedToCheck] % 13 + 13;
                            }
                            index = finalKNeedToCheck;
                        }
                        else if (!needFallback) {
                            // A plain 8 of another suit leaves its slot at -1, so it cannot take
                            // the trick away from the partner.
                            index = finalKNeedToCheck;
                        }
                        else {
                            // Not last and no 8 to give. Collecting the trumps decides between
                            // discarding and ruffing.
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
                                // firstCardOfTheSuitPeeked is set at the start of each suit and
                                // cleared when a card is skipped, so at most one card per suit is
                                // skipped. A skipped card ranks above 8, and its suit's rank-8
                                // card is neither recorded as this AI's nor played. Example: ranks
                                // 11 then 5 of such a suit give the 5.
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
                                // No rank-8 card is on the table, but the partner's card is 8 or
                                // higher, which every trump value is. The AI discards the lowest
                                // non-trump card that is not an 8.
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
                                // If no card passed the scan, index is still 0 and may be an 8 or
                                // a trump. The loop steps forward over 8s and wraps once to 0.
                                while (hands[i].ranks[index] % 13 == 8 && hands[i].rankCount > 1) {
                                    index++;
                                    if (hands[i].rankCount == index) {
                                        index = 0;
                                        break;
                                    }
                                }
                                // Landing on a trump moves index forward by the trump count less
                                // one, to the end of a run that starts there, and scores that card
                                // plus 13.
                                if (hands[i].ranks[index] / 13 == trumpSuit) {
                                    index += trumpSuitCardsCount;
                                    trickValues[gameState.roundNumber] = (hands[i].ranks[index] % 13) + 13;
                                }
                            }
                            else {
                                // Ruffing choice: the top trump when a rank-8 card is on the table
                                // and the next seat lacks the lead suit, otherwise the lowest
                                // trump.
                                int position;
                                if (meldCard && hands[i].lacksSuit[(i + 1) % 4][leadSuit]) {
                                    position = 0;
                                }
                                else {
                                    position = trumpSuitCardsCount;
                                }
                                // If the only trump is the 8 and higher trumps are still out, the
                                // AI keeps it and discards the countLeast suit's lowest card
                                // instead.
                                if (trumpSuitCards[position] % 13 == 8 && trumpSuitCardsCount == 0 &&
                                        !canRunTo(8, trumpSuitCards, trumpSuitCardsCount)) {
                                    int maxSuit = countLeast(i);
                                    for (int j = 0; j < hands[i].rankCount; j++) {
                                        if (hands[i].ranks[j] / 13 == maxSuit && (
                                                hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                                        || (j + 1) % hands[i].rankCount == 0)) {
                                            finalKNeedToCheck = j;
                                            break;
                                        }
                                    }
                                    if (hands[i].ranks[finalKNeedToCheck] / 13 == trumpSuit) {
                                        trickValues[gameState.roundNumber] = hands[i].ranks[finalKNeedToCheck] % 13 + 13;
                                    }
                                }
                                else {
                                    // With more than one trump, an exposed 8 is swapped for its
                                    // neighbour: one down when the pick was the top trump, one up
                                    // when it was the bottom.
                                    if (trumpSuitCards[position] % 13 == 8 && trumpSuitCardsCount > 0 &&
                                            !canRunTo(8, trumpSuitCards, trumpSuitCardsCount)) {
                                        if (position == 0) {
                                            position++;
                                        }
                                        else {
                                            position--;
                                        }
                                    }
                                    trickValues[gameState.roundNumber] = trumpSuitCards[position] % 13 + 13;
                                    // Maps the chosen trump back to its position in the hand.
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
                        // The partner is not winning. This first test covers the second player
                        // when the partner lacks the lead suit but may still trump and the next
                        // seat is no threat.
                        if (cardsPlayedInTrick == 1 &&
                                hands[i].lacksSuit[ (i + 2) % 4][leadSuit] &&
                                !hands[i].lacksTrump[ (i + 2) % 4] && !nextPlayedLead) {
                            int boxMendi = 0;
                            while (boxMendi <= count) {
                                if (myFilteredSuit[boxMendi] % 13 == 8) {
                                    break;
                                }
                                boxMendi++;
                            }
                            if (boxMendi <= count) {
                                index = (finalKNeedToCheck - count) + boxMendi;
                                trickValues[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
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
                        // needMore: the AI decides between discarding, overruffing and ruffing.
                        if (needMore) {
                            int[] trumpSuitCards = new int[13];
                            int trumpSuitCardsCount = - 1;
                            for (int key = 0; key < hands[i].rankCount; key++) {
                                if (hands[i].ranks[key] / 13 == hands[i].current) {
                                    trumpSuitCardsCount++;
                                    trumpSuitCards[trumpSuitCardsCount] = hands[i].ranks[key];
                                }
                            }
                            // With no trumps, the AI discards the lowest non-8 card, using the
                            // same one-skip-per-suit rule as the partner branch.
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
                                // A value above 12 means a trump is winning. higher counts this
                                // hand's trumps, from the top, whose value reaches it. Example:
                                // trumps of rank 11, 7 and 2 against a rank-5 trump (value 18)
                                // score 24, 20 and 15, so higher is 2 and lowestWinning is 1.
                                if (greaterScore > 12) {
                                    // a trump is already on the table: count our trumps above it
                                    int higher;
                                    for (higher = 0; higher <= trumpSuitCardsCount &&
                                            trumpSuitCards[higher] % 13 + 13 >= greaterScore; higher++) ;
                                    if (higher != 0) {
                                        int lowestWinning = higher - 1;
                                        chosen = lowestWinning;
                                        // When the cheapest winning trump ranks below 8, the AI
                                        // uses the trump 8 instead if no one threatens or no
                                        // higher trump is out.
                                        if (trumpSuitCards[lowestWinning] % 13 < 8) {
                                            for (int j = 0; j <= trumpSuitCardsCount; j++) {
                                                if (trumpSuitCards[j] % 13 == 8 && (!nextPlayedLead ||
                                                        canRunTo(8, trumpSuitCards, trumpSuitCardsCount))) {
                                                    chosen = j;
                                                    break;
                                                }
                                            }
                                        }
                                        // A rank-8 card is on the table, the AI is not last, and
                                        // the next seat lacks the lead suit: the top trump is
                                        // played instead of the cheapest winner.
                                        if (meldCard && chosen == lowestWinning && cardsPlayedInTrick != 3 &&
                                                trumpSuitCards[chosen] % 13 != 8 &&
                                                hands[i].lacksSuit[(i + 1) % 4][leadSuit]) {
                                            chosen = 0;
                                        }
                                        else if (higher - 2 < 0 && cardsPlayedInTrick == 3 &&
                                                hands[i].suits[leadSuit] != 10) {
                                            // Exactly one trump wins (higher is 1), the AI is
                                            // last, and the lead suit's rank-8 card is not
                                            // recorded as played: the AI discards rather than
                                            // overruffs. chosen = -1 tells the code below that
                                            // index is already set.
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
                                                trickValues[gameState.roundNumber] = (hands[i].ranks[index] % 13) +
                                                        13;
                                            }
                                            chosen = -1;
                                        }
                                    }
                                    else {
                                        // No trump beats the table. The AI discards the lowest
                                        // non-trump card that is not an 8; if only trumps remain,
                                        // it takes the lowest non-8 trump of the run reached and
                                        // scores it plus 13.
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
                                            trickValues[gameState.roundNumber] = (hands[i].ranks[index] % 13) +
                                                    13;
                                        }
                                        chosen = -1;
                                    }
                                }
                                else {
                                    // The winning card is plain, so any trump wins. The top trump
                                    // is used when a rank-8 card is on the table, the AI is not
                                    // last, the next seat threatens, and canRunTo shows the top
                                    // trump cannot be overtaken.
                                    if (meldCard && cardsPlayedInTrick != 3 && nextPlayedLead &&
                                            canRunTo(trumpSuitCards[0] % 13, trumpSuitCards, trumpSuitCardsCount)) {
                                        chosen = 0;
                                    }
                                    else if (trumpSuitCards[trumpSuitCardsCount] % 13 == 8 && trumpSuitCardsCount > 0) {
                                        // Otherwise the lowest trump is used, or the one above it
                                        // when the lowest is the 8 and others exist.
                                        chosen = trumpSuitCardsCount - 1;
                                    }
                                    else {
                                        chosen = trumpSuitCardsCount;
                                    }
                                    // A lone trump 8 that can be overtaken is kept, and a
                                    // countLeast discard is chosen instead.
                                    if (trumpSuitCards[chosen] % 13 == 8 && trumpSuitCardsCount == 0 &&
                                            !canRunTo(8, trumpSuitCards, trumpSuitCardsCount)) {
                                        int maxSuit = countLeast(i);
                                        for (int j = 0; j < hands[i].rankCount; j++) {
                                            if (hands[i].ranks[j] / 13 == maxSuit && (
                                                    hands[i].ranks[(j + 1) % hands[i].rankCount] / 13 != maxSuit
                                                            || (j + 1) % hands[i].rankCount == 0)) {
                                                index = j;
                                                break;
                                            }
                                        }
                                        if (hands[i].ranks[index] / 13 == trumpSuit) {
                                            trickValues[gameState.roundNumber] = hands[i].ranks[index] % 13 + 13;
                                        }
                                    }
                                    else {
                                        // Otherwise the trump 8 replaces the choice when no one
                                        // threatens or no higher trump is out.
                                        for (int j = 0; j <= trumpSuitCardsCount; j++) {
                                            if (trumpSuitCards[j] % 13 == 8 && (!nextPlayedLead ||
                                                    canRunTo(8, trumpSuitCards, trumpSuitCardsCount))) {
                                                chosen = j;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // chosen is an index into trumpSuitCards. Here it is turned into a
                                // hand position and scored plus 13.
                                if (chosen != -1) {
                                    trickValues[gameState.roundNumber] = trumpSuitCards[chosen] % 13 + 13;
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
                // Following suit while the partner is winning. This branch covers the AI not being
                // last and either unable to beat the table or facing a threat from the next seat.
                if (cardsPlayedInTrick != 3 && (!canBeat || nextPlayedLead)) {
                    if (greaterScore >= 8) {
                        // With a rank-8 card on the table and no threat, the AI starts from its
                        // highest lead-suit card. It plays the lowest instead when that highest
                        // card is at most one rank above the winner (for example 10 over 9), or
                        // when canBeat holds.
                        if (meldCard && !nextPlayedLead) {
                            index = finalKNeedToCheck - count;
                            if (hands[i].ranks[index] % 13 - greaterScore <= 1 || canBeat) {
                                index = finalKNeedToCheck;
                            }
                        }
                        else {
                            // Otherwise it plays the lowest lead-suit card, moved one up when that
                            // card is the 8 and others exist.
                            if (hands[i].ranks[finalKNeedToCheck] % 13 == 8 && count > 0) {
                                finalKNeedToCheck -= 1;
                            }
                            index = finalKNeedToCheck;
                        }
                        trickValues[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
                    }
                    else {
                        int finalJ;
                        // The partner's card is below 8. finalJ counts the leading lead-suit cards
                        // of rank 9 or more. Example: a run of 12, 10, 5, 3 gives finalJ 2, and
                        // with no threat index moves to the run's second card, the 10.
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
                        trickValues[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
                    }
                }
                else {
                    // play our 8 of the lead suit if we have one, else the highest card
                    int finalJ;
                    for (finalJ = 0; finalJ <= count && myFilteredSuit[finalJ] % 13 != 8; finalJ++) ;
                    // Without an 8, finalJ runs past count and the offset becomes count. That
                    // lands on finalKNeedToCheck, the last lead-suit card in hand order.
                    index = finalKNeedToCheck - count + (finalJ > count ? count : finalJ);
                    trickValues[ gameState.roundNumber] = hands[ i].ranks[index] % 13;
                }
            }
            else {
                boolean firstConditionHit = true;
                // Following suit while an opponent is winning. When the AI is last, or can win
                // with no threat, against a card below 8, its own rank-8 card of the lead suit
                // beats that card.
                if ((cardsPlayedInTrick == 3 || (canBeat && !nextPlayedLead)) && greaterScore < 8) {
                    int finalJ = 0;
                    for (; finalJ <= count && myFilteredSuit[finalJ] % 13 != 8; finalJ++) ;
                    if (finalJ <= count) {
                        //If we have 8, play it
                        finalKNeedToCheck = finalKNeedToCheck - count + finalJ;
                        trickValues[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                        firstConditionHit = false;
                    }
                }
                if (firstConditionHit) {
                    // number of lead suit cards that beat the card on the table
                    int finalJ;
                    for (finalJ = 0; finalJ <= count && myFilteredSuit[finalJ] % 13 >= greaterScore; finalJ++) ;
                    // No lead-suit card beats the table, so the AI plays the lowest one, moved up
                    // off the 8 when possible.
                    if (finalJ == 0) {
                        if (hands[i].ranks[finalKNeedToCheck] % 13 == 8 && count > 0) {
                            finalKNeedToCheck -= 1;
                        }
                        trickValues[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                    }
                    else if (!meldCard && cardsPlayedInTrick != 1) {
                        // Third or fourth to play with no rank-8 card on the table. The candidate
                        // is the cheapest winner, myFilteredSuit[finalJ - 1].
                        int lowestWinning = myFilteredSuit[finalJ - 1];
                        if (lowestWinning % 13 != 8) {
                            // The cheapest winner ranks below 8 and someone still plays after this
                            // AI.
                            if (lowestWinning % 13 < 8 && cardsPlayedInTrick != 3) {
                                // The AI plays its own 8 of the lead suit instead when suits marks
                                // it as this AI's, canRunTo(8) finds no higher card out, and the
                                // next seat may still follow or is marked lacksTrump.
                                if (hands[i].suits[leadSuit] == i && canRunTo(8, myFilteredSuit, count) &&
                                        (!hands[i].lacksSuit[(i + 1) % 4][leadSuit] ||
                                                hands[i].lacksTrump[(i + 1) % 4])) {
                                    for (int j = 0; j < hands[i].rankCount; j++) {
                                        if (hands[i].ranks[j] / 13 == leadSuit && hands[i].ranks[j] % 13 == 8) {
                                            finalKNeedToCheck = j;
                                        }
                                    }
                                }
                                else {
                                    // Otherwise the AI moves up to the lowest winner above 8,
                                    // scanning upward from the second-cheapest winner. Example:
                                    // winners 12, 9, 5 give finalJ 3; position 1 (rank 9) is above
                                    // 8, so finalJ becomes 2 and the 9 is played.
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
                                // The cheapest winner is above 8, or the AI is last. canWinNext
                                // checks the highest card that does not beat the table.
                                boolean canWinNext = finalJ <= count ?
                                        canRunTo(myFilteredSuit[finalJ] % 13, myFilteredSuit, count) : false;
                                int suitOwner = hands[i].suits[leadSuit];
                                // The cheapest winner is played unless all of these hold: the
                                // suit's record names neither this AI nor 10, there is a single
                                // winner, canWinNext is false, and the AI is last. In that case
                                // the lowest card stays selected.
                                if (suitOwner == i || finalJ - 2 >= 0 || canWinNext || cardsPlayedInTrick != 3 ||
                                        suitOwner == 10) {
                                    finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 1;
                                }
                            }
                        }
                        else if (finalJ - 2 >= 0) {
                            // The cheapest winner is the 8. The AI plays the winner just above it
                            // if there is one; otherwise the lowest card stays.
                            finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 2;
                        }
                        trickValues[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                    }
                    else {
                        // Second to play, or a rank-8 card is already on the table.
                        if (cardsPlayedInTrick == 1) {
                            // The partner's possible entry for the lead suit is false and no
                            // rank-8 card is on the table. The AI plays its cheapest winner if the
                            // next seat's entry is true, or if that seat lacks the suit while
                            // hasPossibleSuit finds any true entry for it.
                            if (!hands[i].possible[(i + 2) % 4 ][leadSuit] && !meldCard) {
                                int nextPlayer = (i + 1) % 4;
                                if (hands[i].possible[nextPlayer][leadSuit] ||
                                        hands[i].lacksSuit[nextPlayer][leadSuit] &&
                                                hasPossibleSuit(i, nextPlayer)) {
                                    finalKNeedToCheck = finalKNeedToCheck - count + finalJ - 1;
                                }
                            }
                            else {
                                // Otherwise firstIndex is the run's first and highest card. It is
                                // played unless it is the 8 with other cards, in which case the
                                // lowest card stays.
                                int firstIndex = finalKNeedToCheck - count;
                                if (hands[i].ranks[firstIndex] % 13 == 8 && count > 0) {
                                    int highestRank = hands[i].ranks[finalKNeedToCheck] % 13;
                                }
                                else {
                                    finalKNeedToCheck = firstIndex;
                                }
                            }
                            Log.d("MendicotLogs", "jjr in cardsPlayed == 1");
                            // The AI steps off an 8 to the card above it when at least two cards
                            // win.
                            if (hands[i].ranks[finalKNeedToCheck] % 13 == 8 && finalJ - 2 >= 0) {
                                Log.d("MendicotLogs", "jjr in cardsPlayed == 1 if");
                                finalKNeedToCheck -= 1;
                            }
                        }
                        if (cardsPlayedInTrick == 2) {
                            // play the lowest card unless it is the 8
                            int firstIndex = finalKNeedToCheck - count;
                            // firstIndex is the first lead-suit position in the hand, the run's
                            // highest card. With the run at positions 4 to 6, count 2 and
                            // finalKNeedToCheck 6 give firstIndex 4.
                            if (hands[i].ranks[firstIndex] % 13 == 8 && count > 0) {
                                int highestRank = hands[i].ranks[finalKNeedToCheck] % 13;
                            }
                            else {
                                finalKNeedToCheck = firstIndex;
                            }
                        }
                        // Last to play: the cheapest winner.
                        if (cardsPlayedInTrick == 3) {
                            finalKNeedToCheck = (finalKNeedToCheck - count) + finalJ - 1;
                        }
                        trickValues[ gameState.roundNumber] = hands[ i].ranks[finalKNeedToCheck] % 13;
                    }
                }
                index = finalKNeedToCheck;
            }
        }
        // rankCount drops here, but the ranks array is rebuilt only later by the AI callback.
        // Until then the chosen card still sits at ranks[index], and the callback copies rankCount
        // + 1 entries.
        hands[i].rankCount--;
        return index;
    }

    TextView statusText;

    // Picks the card this AI player puts into the current trick and returns its index in the hand
    public int chooseCard2(int animatedPlayerId) {
        // Cards are ints: card / 13 is the suit and card % 13 the rank 0..12. A card recorded in
        // trickValues scores its rank, plus 13 when it is a trump. So any trump (13..25) beats
        // every non-trump (0..12): a rank-5 trump scores 18 and beats a rank-12 lead card.
        int foundId = 0;
        int dealtCardId = -1;                   // index of the card this AI plays

        // Following: the AI finds the winning slot and whether any rank-8 card is on the table.
        // Empty slots hold -1.
        if (cardsPlayedInTrick != 0) {
            int maxLoc = -1;
            int winningScore = -1;
            boolean earned8Hscore = false;      // an 8 is already in the trick

            for (int i = 0; i < 4; i++) {
                int score = trickValues[i];
                if (score == 8 || score == 21)
                    earned8Hscore = true;
                if (score > winningScore) {
                    maxLoc = i;
                    winningScore = score;
                }
            }

            boolean isMyWinner;                 // the partner currently holds the trick
            // Seats 0..3 with partners two apart; gameState.roundNumber is the seat whose
            // trickValues slot this call writes. With maxLoc 3 and roundNumber 1, the partner holds
            // the trick.
            if (maxLoc - 2 < 0)
                isMyWinner = maxLoc + 2 == gameState.roundNumber;
            else
                isMyWinner = maxLoc - 2 == gameState.roundNumber;

            // cards of the lead suit in this hand
            int[] leadCards = new int[13];
            // leadCards keeps this hand's lead-suit cards, highest first. lastLead ends on the
            // last index (-1 if none), and lastLeadId ends on the hand position of the lowest one.
            int lastLead = -1;
            int lastLeadId = -1;
            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                int card = hands[animatedPlayerId].ranks[i];
                if (leadSuit == card / 13) {
                    leadCards[++lastLead] = card;
                    lastLeadId = i;
                }
            }

            // Breaking out of block chosen leaves with dealtCardId already set. Breaking out of
            // useLastLeadId instead reaches the line that copies lastLeadId into dealtCardId.
            chosen:
            {
                useLastLeadId:
                {
                    if (lastLead == -1) {
                        Log.d("MendicotLogs", "jjr ai doesn't have " + leadSuit);
                        if (!firstCardPlayed) {
                            // no card of the lead suit and no trump yet: the longest suit becomes trump
                            int[] suitCounts = new int[4];
                            // Counts each suit. The first suit with the strictly highest count
                            // wins, so ties go to the lower suit number.
                            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                int suit = hands[animatedPlayerId].ranks[i] / 13;
                                if (suit >= 0 && suit < 4)
                                    suitCounts[suit]++;
                            }
                            if (!trumpJustCalled) {
                                // The player is created once and reused. MediaPlayer.create
                                // returns null when it fails, hence the check; trumpJustCalled keeps the
                                // sound to one play.
                                if (mediaPlayer == null)
                                    mediaPlayer = MediaPlayer.create(context, R.raw.trump_sound);
                                if (mediaPlayer != null)
                                    mediaPlayer.start();
                                trumpJustCalled = true;
                            }
                            int newTrump = -1;
                            int maxCount = -1;
                            for (int suit = 0; suit < 4; suit++) {
                                if (suitCounts[suit] > maxCount) {
                                    newTrump = suit;
                                    maxCount = suitCounts[suit];
                                }
                            }
                            hands[animatedPlayerId].done = true;
                            hands[animatedPlayerId].current = newTrump;
                            firstCardPlayed = true;
                            trumpSuit = newTrump;
                            for (int player = 1; player <= 2; player++) {
                                hands[player].done = true;
                                hands[player].current = trumpSuit;
                            }
                            // Plays the trump 8 if the hand holds it, otherwise the last card of
                            // the first trump run, which is the lowest trump. Example: trumps 12,
                            // 8, 3 give the 8; trumps 12, 7, 3 give the 3.
                            dealtCardId = 0;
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
                            // The called trump scores rank plus 13, and message 5 shows its suit
                            // icon.
                            trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13 + 13;
                            Message message = new Message();
                            message.what = 5;
                            message.arg1 = hands[animatedPlayerId].ranks[dealtCardId] / 13;
                            handler.sendMessage(message);
                            break chosen;
                        }
                        // Trump is already fixed from here on.
                        trumpJustCalled = false;
                        if (!isMyWinner) {
                            // The partner is not winning, so the AI collects its trumps, highest
                            // first.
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
                                    // No trump is on the table yet, so any trump wins. The AI
                                    // picks the trump 8 whenever it holds one. Otherwise it takes
                                    // the top trump when a rank-8 card is on the table and it is
                                    // not last, and the lowest trump in other cases.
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
                                        // A trump is winning. higher counts this hand's trumps
                                        // whose value reaches it.
                                        int higher;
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
                                            // This loop matters only when the chosen card is an 8,
                                            // which happens when no card passed the scan and
                                            // lastLeadId stayed 0. It steps forward; on passing
                                            // the end it restarts at 0, or at 1 when position 0 is
                                            // a trump.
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
                                            // non-trump discard leaves trickValues untouched.
                                            if (ranks[lastLeadId] / 13 == trumpSuit) {
                                                int next = lastLeadId + 1;
                                                while (next < hands[animatedPlayerId].rankCount && hands[animatedPlayerId].ranks[next] / 13 == trumpSuit) {
                                                    if (hands[animatedPlayerId].ranks[next] % 13 != 8)
                                                        lastLeadId = next;
                                                    next++;
                                                }
                                                trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13 + 13;
                                            }
                                            // pick -1 skips the trump write below, and the exit
                                            // through useLastLeadId plays lastLeadId.
                                            pick = -1;
                                        } else {
                                            // Overruff: below is the cheapest winning trump. If it
                                            // ranks under 8, the first trump 8 found replaces it.
                                            // If a rank-8 card is on the table, the AI is not last
                                            // and the pick is still the cheapest winner, the top
                                            // trump is used instead.
                                            dealtCardId = 0;
                                            int below = higher - 1;
                                            pickFound:
                                            {
                                                if (trumpCards[below] % 13 < 8) {
                                                    for (pick = 0; pick <= lastTrump; pick++) {
                                                        if (trumpCards[pick] % 13 == 8)
                                                            break pickFound;
                                                    }
                                                }
                                                pick = below;
                                            }
                                            if (earned8Hscore && pick == below && cardsPlayedInTrick != 3)
                                                pick = 0;
                                            Log.d("MendicotLogs", "jjr 3 xx = " + pick);
                                        }
                                    }
                                    Log.d("MendicotLogs", "jjr 5 xx = " + pick);
                                    // Finds the picked trump in the hand. break found then reaches
                                    // break chosen with dealtCardId set.
                                    if (pick != -1) {
                                        trickValues[gameState.roundNumber] = trumpCards[pick] % 13 + 13;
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
                        // The partner is winning and this hand cannot follow. Unless the partner's
                        // card is a plain 12 or the AI is last, it may give a trump or the trump
                        // 8; otherwise it drops any rank-8 card.
                        if (winningScore != 12 && cardsPlayedInTrick != 3) {
                            int[] trumpCards = new int[13];
                            int lastTrump = -1;
                            for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                                int card = hands[animatedPlayerId].ranks[i];
                                if (card / 13 == hands[animatedPlayerId].current)
                                    trumpCards[++lastTrump] = card;
                            }
                            int matchId;
                            // No rank-8 card is on the table and the partner's card is 8 or above,
                            // which every trump value is. The AI gives its trump 8 if it holds
                            // one.
                            if (!earned8Hscore && winningScore >= 8) {
                                int eightId = -1;
                                for (int i = 0; i <= lastTrump; i++) {
                                    if (trumpCards[i] % 13 == 8) {
                                        eightId = i;
                                        break;
                                    }
                                }
                                // No trump 8: the AI discards the lowest non-trump card that is
                                // not an 8, stepping off an 8 if the scan found nothing. A trump
                                // reached that way is moved forward by lastTrump places and scored
                                // plus 13.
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
                                    if (ranks[dealtCardId] / 13 == trumpSuit) {
                                        dealtCardId += lastTrump;
                                        trickValues[gameState.roundNumber] = ranks[dealtCardId] % 13 + 13;
                                    }
                                    break chosen;
                                }
                                // The trump 8 scores 21. matchId finds it in the hand and becomes
                                // lastLeadId.
                                trickValues[gameState.roundNumber] = trumpCards[eightId] % 13 + 13;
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
                                // The partner's card is below 8, or a rank-8 card is on the table.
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
                                // The AI takes the top trump if a rank-8 card is on the table,
                                // otherwise the lowest; a held trump 8 overrides both.
                                int pick = earned8Hscore ? 0 : lastTrump;
                                for (int i = 0; i <= lastTrump; i++) {
                                    if (trumpCards[i] % 13 == 8) {
                                        pick = i;
                                        break;
                                    }
                                }
                                trickValues[gameState.roundNumber] = trumpCards[pick] % 13 + 13;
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
                            // The partner holds a plain 12, or the AI is last. It drops the first
                            // rank-8 card in the hand, of any suit. Only a trump 8 scores, as 21;
                            // a plain one leaves its slot at -1.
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
                                    trickValues[gameState.roundNumber] = 21;
                                lastLeadId = eightId;
                                break;
                            }
                            // No 8 in hand: the AI discards the lowest non-trump card. With only
                            // trumps left, the last card is used and scored plus 13.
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
                                    trickValues[gameState.roundNumber] = card % 13 + 13;
                                break chosen;
                            }
                        }
                    } else {
                        // Following suit while the partner is winning.
                        if (isMyWinner) {
                            if (cardsPlayedInTrick != 3 && winningScore != 12) {
                                // The partner's card is 9 or higher. pick starts on this hand's
                                // lead-suit 8, or past lastLead when it has none.
                                if (winningScore >= 9) {
                                    int pick;
                                    for (pick = 0; pick <= lastLead && leadCards[pick] % 13 != 8; pick++) {}
                                    eightKept:
                                    {
                                        takeLast:
                                        {
                                            if (pick <= lastLead) {
                                                int rank = 12;
                                                int i = 0;
                                                // Checks that the lead cards begin with ranks 12,
                                                // 11, and so on down to one above the partner's
                                                // value. If they do, the 8 stays as pick. If not,
                                                // pick falls to the lowest card, or to the one above
                                                // it when the lowest is the 8 and others exist.
                                                // Example: a partner's 9 with cards 12, 11, 10, 8
                                                // keeps the 8.
                                                do {
                                                    if (leadCards[i] % 13 != rank) {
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
                                    // With a rank-8 card on the table and the lowest card picked,
                                    // dealtCardId first goes to the highest lead card. It reverts
                                    // to the lowest when that highest card is at most one rank
                                    // above the partner's.
                                    if (earned8Hscore && pick == lastLead) {
                                        int[] ranks = hands[animatedPlayerId].ranks;
                                        dealtCardId = lastLeadId - lastLead;
                                        if (ranks[dealtCardId] % 13 - winningScore <= 1)
                                            dealtCardId = lastLeadId;
                                    } else {
                                        lastLeadId = lastLeadId - lastLead + pick;
                                        dealtCardId = lastLeadId;
                                    }
                                    trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13;
                                    break chosen;
                                }
                                // The partner's card is below 9, and high counts the leading cards
                                // of rank 9 or more. If there are some, the AI moves to the first
                                // lead card and, when no 8 is on the table, on to the lowest of
                                // those high cards.
                                int high;
                                for (high = 0; high <= lastLead && leadCards[high] % 13 >= 9; high++) {}
                                if (high != 0) {
                                    lastLeadId -= lastLead;
                                    if (!earned8Hscore)
                                        lastLeadId = lastLeadId + high - 1;
                                }
                                dealtCardId = lastLeadId;
                                trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13;
                                break chosen;
                            }
                            // Last, or the partner's card is a plain 12: the AI plays its
                            // lead-suit 8 if held, otherwise its lowest lead card.
                            int eightId;
                            for (eightId = 0; eightId <= lastLead && leadCards[eightId] % 13 != 8; eightId++) {}
                            dealtCardId = lastLeadId - lastLead + (eightId > lastLead ? lastLead : eightId);
                            trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[dealtCardId] % 13;
                            break chosen;
                        }
                        boolean searchHigher;
                        // An opponent is winning. If the AI is last against a card below 8, its
                        // lead-suit 8 wins.
                        if (cardsPlayedInTrick == 3 && winningScore < 8) {
                            int eightId;
                            for (eightId = 0; eightId <= lastLead && leadCards[eightId] % 13 != 8; eightId++) {}
                            if (eightId <= lastLead) {
                                lastLeadId = lastLeadId - lastLead + eightId;
                                trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13;
                                searchHigher = false;
                            } else {
                                searchHigher = true;
                            }
                        } else {
                            searchHigher = true;
                        }
                        if (searchHigher) {
                            int lower;
                            // lower counts the lead cards that reach the winning value.
                            for (lower = 0; lower <= lastLead && leadCards[lower] % 13 >= winningScore; lower++) {}
                            // None do: the AI plays its lowest card, or the one above when the
                            // lowest is the 8.
                            if (lower == 0) {
                                int[] ranks = hands[animatedPlayerId].ranks;
                                if (ranks[lastLeadId] % 13 == 8 && lastLead > 0)
                                    lastLeadId--;
                                trickValues[gameState.roundNumber] = ranks[lastLeadId] % 13;
                            } else {
                                // Third or fourth to play with no 8 on the table, using the same
                                // rules as chooseCard. The cheapest winner is raised to the lowest
                                // winner above 8 when it ranks under 8 and someone plays later.
                                // When the cheapest winner is the 8, the card above it is used if
                                // there is one.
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
                                    trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13;
                                } else {
                                    // Second to play, or an 8 is on the table. If not last, the AI
                                    // plays its highest lead card, one lower when that card is the
                                    // 8; if last, it plays the cheapest winner.
                                    lastLeadId -= lastLead;
                                    if (cardsPlayedInTrick != 3) {
                                        int[] ranks = hands[animatedPlayerId].ranks;
                                        if (ranks[lastLeadId] % 13 == 8 && lastLead > 0)
                                            lastLeadId++;
                                        trickValues[gameState.roundNumber] = ranks[lastLeadId] % 13;
                                    } else {
                                        lastLeadId = lastLeadId + lower - 1;
                                        trickValues[gameState.roundNumber] = hands[animatedPlayerId].ranks[lastLeadId] % 13;
                                    }
                                }
                            }
                        }
                    }
                }
                // Exit point for the useLastLeadId branches.
                dealtCardId = lastLeadId;
            }
        } else {
            // first card of the trick
            searched:
            {
                // Leading before trump: the highest non-8 rank anywhere in the hand, the first in
                // hand order on ties. If every card is an 8, foundId stays 0.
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
                    // After trump: the hand splits into trumps and the rest, and each count ends
                    // on its last index.
                    int[] cardsInConsideration = new int[13];
                    int[] cardsNotInConsideration = new int[13];
                    int cardRank;
                    int numConsidered = -1, numOtherwise = -1;

                    for (int i = 0; i < hands[animatedPlayerId].rankCount; i++) {
                        cardRank = hands[animatedPlayerId].ranks[i];
                        if ((cardRank / 13) == hands[animatedPlayerId].current) {
                            cardsInConsideration[++numConsidered] = cardRank;
                        } else
                            cardsNotInConsideration[++numOtherwise] = cardRank;
                    }
                    matched:
                    {
                        // The hand has at least as many non-trumps as trumps.
                        if (numOtherwise >= numConsidered) {
                            boolean playOtherSuit;
                            int pick;
                            // One non-trump: the AI plays it, unless it is an 8 and exactly one
                            // trump is left, in which case it plays that trump.
                            if (numOtherwise == 0) {
                                playOtherSuit = !(cardsNotInConsideration[0] % 13 == 8 && numConsidered == 0);
                                pick = 0;
                            } else {
                                // Several non-trumps: the highest non-8 one. If all of them are
                                // 8s, the lowest trump; with no trump either, the first non-trump.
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
                            // Finds the picked non-trump. Running off the end leaves through
                            // searched without setting dealtCardId.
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
                            // More trumps than other cards: the lowest trump, or the one above it
                            // when that is the 8.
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
            // A lead scores its plain rank.
            int card = hands[animatedPlayerId].ranks[dealtCardId];
            leadSuit = card / 13;
            trickValues[gameState.roundNumber] = card % 13;
        }

        hands[animatedPlayerId].rankCount--;
        return dealtCardId;
    }

	/**
	 * Repeating sways for the two turn arrows, built in onCreate.
	 */
	TranslateAnimation leftAnimation,rightAnimation;
	ImageView handImageTwo, cardImageOne, cardImageThree;

	/**
	 * cardTrickIndex logs card values in play order and is appended by recordCard. cardPlayedBy
	 * maps a card value to the seat value that played it. onCreate fills both with -1.
	 */
	int[] cardTrickIndex,cardPlayedBy;
	int[] cardImageIds=new int[52];

	/**
	 * playedCount is the number of entries in cardTrickIndex, and predictHoldings reads the last
	 * four.
	 */
	int playedCount;
	/**
	 * Tricks taken and rank-8 counts for the local side and for the other side. The game is
	 * decided when the two counts total 4 and differ, or when a side reaches 7 tricks.
	 */
	int handsWon=0,pointCount=0;
	int oppHandsWon=0,oppPointCount=0;
	Thread aiThread;
	/**
	 * playerHands[seat][suit] is set once that seat has failed to follow the suit.
	 */
	boolean[][] playerHands;

	/**
	 * True when hands[seat] still holds a card of the suit. seat is an index into hands.
	 */
	public boolean seatHasSuit(int seat,int suit){
		for(int k=0; k<hands[seat].rankCount; k++){
			if(hands[seat].ranks[k]/13==suit)
				return true;
		}
		return false;
	}
	/**
	 * Scores the suit's cards in this hand: 2 for each rank above 8, 1 for each lower rank, and
	 * nothing for the 8. It then subtracts 1 for each of the four top ranks still unplayed,
	 * including ones the hand holds. Example: ranks 12, 10 and 3 with no top card played score 5 -
	 * 4 = 1, so the result is true.
	 */
	public boolean canPlaySuit(int seat,int suit){
		int n=0;

		for(int k=0; k<hands[seat].rankCount; k++){
			if(hands[seat].ranks[k]/13==suit){
				if(hands[seat].ranks[k]%13==8)
					continue;
				if(hands[seat].ranks[k]%13>8)
					n=n+2;
				else
					n++;
			}
		}
		// the four highest cards of the suit still out count against the hand
		for(int k=0; k<4; k++){
			if(!playedCards[(suit+1)*13-1-k])
				n--;
		}

		Log.d("MendicotLogs", suit+" jjr canplay n = "+ n);
		return (n>0);
	}

	/**
	 * Reports whether the local hand, the first deckSize entries of gameState.rankPoints, still
	 * holds a lead-suit card. The tap listener calls it before deckSize is lowered, so the tapped
	 * card itself still counts.
	 */
	public boolean deckHasLeadSuit(){
		for(int k=0;k<gameState.deckSize;k++){
			if(gameState.rankPoints[k]/13==leadSuit)
				return true;
		}
		return false;
	}

	boolean isSoundOn=false;

	/**
	 * Walks ranks from 12 down to just above firstRank. Each rank must be either the next card of
	 * ourSuitCards (sorted high to low) or already played. The listed cards must not run out
	 * before that walk ends unless the next rank is firstRank. The suit is taken from
	 * ourSuitCards[j]. Example: firstRank 9 with our cards 12 and 10 is true if rank 11 is played.
	 */
	public boolean canRunTo(int firstRank,int[] ourSuitCards,int lastIndex){
		int j=0;
		for(int k=12;k!=firstRank;k--){
			if(ourSuitCards[j]%13==k){
				j++;
			}
			else{
				if(!playedCards[(ourSuitCards[j]/13)*13+k])
					return false;
			}

			if(j>lastIndex && k-1!=firstRank)
				return false;
		}
		return true;
	}

	/**
	 * Counts this seat's cards per suit and returns the shortest eligible suit, or the longest
	 * when none is eligible. A suit is eligible for the minimum when the hand holds it and suits
	 * does not name this seat. Example: counts 3, 1, 0, 4 with no trump, no known voids and no
	 * suits records return suit 1.
	 */
	public int countLeast(int index){
		int[] n=new int[4];
		for(int k=0;k<hands[index].rankCount;k++){
			switch(hands[index].ranks[k]/13){
			case 0: n[0]++;
			break;
			case 1: n[1]++;
			break;
			case 2: n[2]++;
			break;
			case 3: n[3]++;
			break;
			}
		}
		Log.d("MendicotLogs", "jjr in countLeast: "+n[0]+" "+n[1]+" "+n[2]+" "+n[3]);
		// minm starts at 100 and maxm at 0, so these sentinels show whether either pick found
		// anything.
		int minm=100,minmIndex=-1,maxm=0,maxmIndex=-1;

		// Once the first card is played, trump is skipped here and only weighed for the maximum
		// below; before that, suits marked lacksSuit for either neighbour are skipped.
		for(int k=0;k<4;k++){
			if(firstCardPlayed && k==trumpSuit)
				continue;
			if(!firstCardPlayed && (hands[index].lacksSuit[(index+1)%4][k] || hands[index].lacksSuit[(index+3)%4][k]))
				continue;
			// A suit becomes the new minimum when it is held, shorter than any so far, and this
			// seat is not its recorded holder. Other suits can become the maximum, except a
			// singleton recorded as this seat's.
			if(n[k]>0 && n[k]<minm && hands[index].suits[k]!=index){
				Log.d("MendicotLogs", "jjr in countLeast new MIN,MININDEX: "+n[k]+" "+k);
				minm=n[k];
				minmIndex=k;
			}
			else if(n[k]!=1 || hands[index].suits[k]!=index){
				if(n[k]>maxm){
					Log.d("MendicotLogs", "jjr in countLeast new MAX,MAXINDEX: "+n[k]+" "+k);
					maxm=n[k];
					maxmIndex=k;
				}
			}
		}
		// After trump is fixed, trump can still be the longest suit.
		if(firstCardPlayed && n[trumpSuit]>maxm){
			Log.d("MendicotLogs", "jjr in countLeast new MAX,MAXINDEX: "+n[trumpSuit]+" "+trumpSuit);
			maxm=n[trumpSuit];
			maxmIndex=trumpSuit;
		}
		Log.d("MendicotLogs", "jjr in countLeast final MIN,MININDEX: "+minm+" "+minmIndex);
		Log.d("MendicotLogs", "jjr in countLeast final MAX,MAXINDEX: "+maxm+" "+maxmIndex);
		// With no candidate at all, the suit of the hand's last card is used.
		if(minm==100 && maxm==0)
			maxmIndex=hands[index].ranks[hands[index].rankCount-1]/13;
		return ((minm==100)?maxmIndex:minmIndex);
	}

	/**
	 * Moves the turn arrow to on-screen slot direction. Slots 0 to 2 reuse handImageOne with new
	 * padding and the swaying left animation; slot 3 uses handImageTwo. bottomArrowShown records
	 * which arrow is shown. Any other value keeps the previous padding and arrow choice.
	 */
	public void drawArrow(int direction){
		handImageOne.clearAnimation();
		handImageTwo.clearAnimation();
		arrowLayout.removeAllViews();
		// No arrow once pointCount and oppPointCount total 4 while awaiting the next hand, unless
		// pointCount equals oppPointCount and neither side has 7 hands.
		if((pointCount+oppPointCount==4) && awaitingNextHand && ((pointCount!=oppPointCount) || (handsWon>=7) || (oppHandsWon>=7))){
			Log.d("MendicotLogs", "jjr returned from draw arrow");
			return;
		}
		// The paddings are fractions of screen size that place the arrow beside each seat.
		if(direction==0){
			Log.d("MendicotLogs", "jjr = 0");
			handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.823f),(int)(gameState.screenWidth*0.2663),(int)(gameState.screenHeight*0.04167f));
			gameState.bottomArrowShown=true;
		}
		if(direction==1){
			Log.d("MendicotLogs", "jjr = 1");
			handImageOne.setPadding((int)(gameState.screenWidth*0.11625f),(int)(gameState.screenHeight*0.4604f),(int)(gameState.screenWidth*0.77125),(int)(gameState.screenHeight*0.40833f));
			gameState.bottomArrowShown=true;
		}
		if(direction==2){
			Log.d("MendicotLogs", "jjr = 2");
			handImageOne.setPadding(242,19,213,396);
			handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.0396f),(int)(gameState.screenWidth*0.2663),(int)(gameState.screenHeight*0.825f));
			gameState.bottomArrowShown=true;
		}
		if(direction==3){
			Log.d("MendicotLogs", "jjr = 3");
			handImageTwo.setPadding((int)(gameState.screenWidth*0.7725f),(int)(gameState.screenHeight*0.4604f),(int)(gameState.screenWidth*0.115f),(int)(gameState.screenHeight*0.4083f));
			gameState.bottomArrowShown=false;
		}
		// bottomArrowShown decides which arrow is re-added to the emptied arrowLayout.
		if(gameState.bottomArrowShown){
			handImageOne.startAnimation(leftAnimation);
			arrowLayout.addView(handImageOne);
		}
		else{
			handImageTwo.startAnimation(rightAnimation);
			arrowLayout.addView(handImageTwo);
		}

		// Keeps the score counter in front of the re-added arrow.
		gameLayout.bringChildToFront(dialogView);
	}
	/**
	 * True when any suit still has a true possible entry for seat j in hands[index].
	 */
	public boolean hasPossibleSuit(int index,int j){
		for(int k=0;k<4;k++){
			if(hands[index].possible[j][k])
				return true;
		}
		return false;
	}

	// records a played card and what it reveals about the player's remaining suits
	public void recordCard(int index,int trickIndex){
		// recordCard takes the card value and the seat value (a playerOrder entry) of whoever
		// played it.
		playedCards[index]=true;
		// playedCount advances here, so after a trick the last four entries of cardTrickIndex are
		// its cards in play order.
		cardTrickIndex[playedCount++]=index;
		Log.d("MendicotLogs", "jjr in knowledgeBase: "+playedCount);
		cardPlayedBy[index]=trickIndex;
		// A card off the lead suit makes both AI hands mark the seat as lacking the lead suit.
		int suit=index/13,tempTrump;
		if(suit!=leadSuit){
			playerHands[trickIndex][leadSuit]=true;
			for(int k=1;k<3;k++)
				hands[k].lacksSuit[trickIndex][leadSuit]=true;
			tempTrump=trumpSuit;
			Log.d("MendicotLogs", suit+"jjraa  "+tempTrump+"   "+playerHands[(trickIndex+1)%4][leadSuit]+"   "+passedFlags[(trickIndex+1)%4]);
			// A non-8 trump played on a plain lead clears the seat's possible entry for trump in
			// both AI hands. This happens when the following seat has not shown out of the lead
			// suit or has passedFlags set.
			if(suit==trumpSuit && index%13!=8&&(!playerHands[(trickIndex+1)%4][leadSuit] || passedFlags[(trickIndex+1)%4])){
				for(int k=1;k<3;k++)
					hands[k].possible[trickIndex][trumpSuit]=false;
			}
			// Failing to follow a trump lead sets passedFlags and lacksTrump for the seat.
			if(leadSuit==trumpSuit){
				passedFlags[trickIndex]=true;
				for(int k=1;k<3;k++)
					hands[k].lacksTrump[trickIndex]=true;
			}
		}
		// When a rank-8 card is played, both AI hands set suits to 10 for its suit and clear every
		// seat's possible entry for it. j starts past 0 because hands[0] is never created.
		if(index%13==8){
			for(int j=0;j<3;j++){
				if(j==0)
					continue;
				hands[j].suits[suit]=10;
				for(int k=0;k<4;k++)
					hands[j].possible[k][suit]=false;
			}	
		}
	}

	/**
	 * Recreates one ImageView per local card from gameState.rankPoints[0..deckSize). Every card
	 * but the last gets a right margin of 3.125% of screen width, and the new views become
	 * gameState.cardViews. Tap listeners are attached separately by setCardListeners.
	 */
	public void buildHandViews(){
		contentLayout=(LinearLayout) findViewById(R.id.layout_holder);
		contentLayout.removeAllViews();

		gameState.cardViews=null;
		int j=0;	
		for(int k=0;k<gameState.deckSize;k++){
			cardImages[j]=new ImageView(this);
			Log.d("MendicotLogs", "jjr card["+gameState.rankPoints[k]+"]:");
			cardImages[j].setImageBitmap(BitmapFactory.decodeResource(this.getResources(), cardImageIds[gameState.rankPoints[k]],bitmapOptions));
			contentParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			contentParams.setMargins(0,0,Float.valueOf(0.03125f*gameState.screenWidth).intValue(), 0);
			if(k!=gameState.deckSize-1)
				cardImages[j].setLayoutParams(contentParams);
			contentLayout.addView(cardImages[j]);
			j++;
		}
		gameState.cardViews=cardImages;

	}

	boolean awaitingNextHand=false, canPlayCard=false;
	LinearLayout contentLayout = null;
	LinearLayout.LayoutParams contentParams = null;
	FrameLayout gameLayout=null,arrowLayout=null;
	ImageView[] cardImages=new ImageView[13];
	View dialogView;

	/**
	 * Builds the hand, then starts the next step when the seat to play is not the local one.
	 * Listeners come last, so taps work only once the views exist.
	 */
	public void openDrawer(){
		buildHandViews();
		// The client always posts 2 to listen for the other device. The host posts 2 for seat
		// values below 2 and 4 to run an AI for larger values.
		if(gameState.playerOrder[gameState.turnIndex] != gameState.getLocalSeat()){
			if(gameState.getPlayerName().equals("client") ||
					(gameState.getPlayerName().equals("host") && (gameState.playerOrder[gameState.turnIndex]<2))){
				try{
					Message msg = new Message();
					Log.d("MendicotLogs","jjr hello in pd");
					Log.d("MendicotLogs","jjr calling case 2 from pd");
					msg.what=2;
					handler.sendMessage(msg);
				}
				catch(Exception e){
					Log.d("MendicotLogs","jjr handler exception : "+e);
				}
			}
			if(gameState.getPlayerName().equals("host") && gameState.playerOrder[gameState.turnIndex]>1){
				try{
					Message msg = new Message();
					Log.d("MendicotLogs","jjr calling case 4 from pd");
					msg.what=4;
					handler.sendMessage(msg);
				}
				catch(Exception e){
					Log.d("MendicotLogs","jjr handler exception : "+e);
				}
			}
		}
		// canPlayCard is set true here and in refreshDrawer, both after the hand has been drawn.
		canPlayCard=true;
		setCardListeners(cardImages);
		Log.d("MendicotLogs", "jjr finished populating drawer");
	}
	// infers from the last trick which seats may still hold the lead suit or the trump
	public void predictHoldings(int index,int trickIndex,int i){
		// isSoundOn turns true once all four rank-8 cards are counted between the two sides.
		if(pointCount+oppPointCount==4){
			isSoundOn=true;
		}
		// index is the AI hands index (1 or 2), trickIndex the slot that led, and i the winning
		// slot. The last four entries of cardTrickIndex are the trick's cards starting from the
		// leader.
		Log.d("MendicotLogs", i+"jjr in predict: "+trickIndex);
		// index9 is the winner's partner slot, and temp walks the slots from the leader.
		int index9=(i+2)%4;
		int temp=trickIndex;
		// While this AI records no single holder for the lead suit, any seat that did not follow
		// loses its possible entry for the lead suit.
		if(hands[index].suits[leadSuit]==-1){
			for(int j=0;temp!=trickIndex || j==0;j++,temp++,temp%=4){
				Log.d("MendicotLogs", "jjr in predict1 : "+playedCount+" "+j);
				// cardTrickIndex[playedCount-4+j] is the j-th card of the last trick, so playedCount
				// must be at least 4 and the trick's four recordCard calls must come first.
				if(cardTrickIndex[playedCount-4+j]/13!=leadSuit){
					Log.d("MendicotLogs", "jjr in opp: "+temp);
					hands[index].possible[gameState.playerOrder[temp]][leadSuit]=false;
				}
			}
			// If the winner led or played second, and the winner's partner is not this AI, the
			// partner's card is examined. A card that is not an 8 and off the lead suit clears all
			// of that seat's possible entries. One of the lead suit clears only the lead suit's
			// entry.
			if((trickIndex==i || (trickIndex+1)%4==i) && gameState.playerOrder[(i+2)%4]-1!=index){
				Log.d("MendicotLogs", "jjr in predict2 : "+playedCount+" "+index9);
				if(cardTrickIndex[playedCount-4+(index9-trickIndex+4)%4]%13!=8){
					if(cardTrickIndex[playedCount-4+(index9-trickIndex+4)%4]/13!=leadSuit)
						for(int j=0;j<4;j++)
							hands[index].possible[gameState.playerOrder[index9]][j]=false;
					else
						hands[index].possible[gameState.playerOrder[index9]][leadSuit]=false;
				}
			}
			Log.d("MendicotLogs", "jjr in predict "+index);
			for(int j=0;j<4;j++){
				for(int k=0;k<4;k++){
					Log.d("MendicotLogs", hands[index].possible[j][k]+"  ");
				}
				Log.d("MendicotLogs", "");
			}
		}
		// Any suit left with exactly one true possible entry gets that seat in suits. Example: if
		// only possible[2][s] remains true, suits[s] becomes 2.
		int n,temp3;
		for(int j=0;j<4;j++){
			n=0;
			temp3=0;
			for(int k=0;k<4;k++){
				if(hands[index].possible[k][j]){
					n++;
					temp3=k;
				}
			}
			if(n==1){
				hands[index].suits[j]=temp3;
			}
		}
		// For the second to fourth cards, a player who played the lead suit's 8 is marked
		// lacksSuit for it. The exception is the winner's partner when the winner was not the last
		// to play.
		for(int j=(trickIndex+1)%4,temp2=1;j!=trickIndex;j++,j%=4,temp2++,temp2%=4){
			Log.d("MendicotLogs", playedCount+"   jjr again in predict "+temp2);
			if(cardTrickIndex[playedCount-4+temp2]%13==8)
				if(cardTrickIndex[(playedCount-4)+temp2]/13==leadSuit)
					if((j+2)%4!=i || (i+1)%4==trickIndex){
						hands[index].lacksSuit[gameState.playerOrder[j]][leadSuit]=true;
					}
		}
		// ourSuitCards holds this AI's lead-suit cards, and runnerIndex ends on the last index.
		int runnerIndex=-1;
		int[] ourSuitCards=new int[hands[index].rankCount];
		for(int j=0;j<hands[index].rankCount;j++){
			if(hands[index].ranks[j]/13==leadSuit){
				ourSuitCards[++runnerIndex]=hands[index].ranks[j];
			}
		}
		if(runnerIndex!=-1){
			// Walks from the leader to the winner to find the winner's offset, then visits each
			// later player. Such a player is marked lacksSuit when canRunTo finds every rank above
			// their card held here or played and their possible entry for the lead suit is false.
			int j=trickIndex,temp2=0;
			while(j!=i){
				j++;
				j%=4;
				temp2++;
				temp2%=4;
			}
			for(j=(j+1)%4;j!=trickIndex;j=(j+1)%4){
				temp2++;
				temp2%=4;
				if(canRunTo(cardTrickIndex[playedCount-4+temp2]%13,ourSuitCards,runnerIndex) && !hands[index].possible[gameState.playerOrder[j]][leadSuit])
					hands[index].lacksSuit[gameState.playerOrder[j]][leadSuit]=true;
			}
		}
		// If the lead-suit cards played plus this AI's own total 13, no other seat has any left,
		// so every seat but this AI is marked. Example: 9 played and 4 held.
		int temp4;
		temp3=leadSuit*13;
		temp4=0;
		for(;temp3<(leadSuit+1)*13;temp3++){
			if(playedCards[temp3])
				temp4++;
		}
		if(temp4+runnerIndex+1==13){
			for(int j=0;j<4;j++){
				if(gameState.playerOrder[j]-1==index)
					continue;
				hands[index].lacksSuit[gameState.playerOrder[j]][leadSuit]=true;
			}
		}
		Log.d("MendicotLogs", "**************************************jjr predict cutting "+index);
		for(int j=0;j<4;j++){
			for(int k=0;k<4;k++)
				Log.d("MendicotLogs", hands[index].lacksSuit[j][k]+" ");
			Log.d("MendicotLogs", "");
		}
		// Finds the trick's first rank-8 card, starting from the leader. Without one, the scan
		// wraps back to the leader and the next loop does not run.
		int temp2=0;
		for(temp=trickIndex;cardTrickIndex[playedCount-4+temp2]%13!=8;){
			temp2++;
			temp2%=4;
			temp++;
			temp%=4;
			if(temp==trickIndex)
				break;
		}
		// For each later player who played neither the lead suit nor trump, lacksTrump is set in
		// two cases. Either they played second or third and their possible entry for trump is
		// false, or they played fourth and are not the winner's partner.
		for( ;!((cardTrickIndex[playedCount-4+temp2]%13!=8 && temp==trickIndex) || (temp2==3));){
			temp2++;
			temp2%=4;
			temp++;
			temp%=4;
			if(cardTrickIndex[playedCount-4+temp2]/13!=leadSuit)
				if(cardTrickIndex[playedCount-4+temp2]/13!=trumpSuit && (((temp2==1 || temp2==2)&&!hands[index].possible[gameState.playerOrder[temp]][trumpSuit])||
						(temp2==3 && i!=(temp+2)%4))){
					hands[index].lacksTrump[gameState.playerOrder[temp]]=true;
				}
		}
		Log.d("MendicotLogs", "#########################################jjr predict notrump "+index);
		for(int j=0;j<4;j++)
			Log.d("MendicotLogs", hands[index].lacksTrump[j]+" ");
	}

    LinearLayout.LayoutParams mainLayoutparams=null;

    MediaPlayer cardSound;
    MediaPlayer cardSound2;

    Bitmap decodedHandImageBitmap;
    ImageView cardImageTwo;
    ImageView cardImageFive;
    ImageView cardImageSix;
    ImageView cardImageSeven;
    ImageView cardImageEight;

    //layout
    ImageView playerOneCard,playerTwoCard;
    /**
     * playedCardFrame holds the cards on the table, and cardFrame holds the winner marker.
     */
    FrameLayout playedCardFrame=null, cardFrame=null;
    TextView infoText, hintText, playerThreeScore, handsValue;

    //mendis
    int[][] mendiPadding,oppMendiPadding;
    /**
     * playerScores[s] and playerTricks[s] are 1 while the rank-8 card of suit s counts for the
     * local side and for the other side. playerBids lists the suits of this trick's rank-8 cards,
     * and trickMendiCount is the length of that list.
     */
    int[] playerScores={0,0,0,0};
    int[] playerTricks={0,0,0,0};
    int[] playerBids={0,0,0,0};
    int trickMendiCount=0;
    int currentMendisPaddingIndex=0,oppMendisPaddingIndex=0;

    //padding
    Float padLeft,padRight,alphaStart,alphaEnd;

    int c=0;
    boolean inputEnabled = true;
    /**
     * trickCompleted is true only right after a fourth card, and the game-end checks require it.
     */
    boolean trickCompleted=false;
    int indexhighest=0,cardsPlayed=0;
    int[] scores=new int[4];
    BitmapFactory.Options options;
    int[] cardIds = new int[52];

    /**
     * Runs for message 1 after a local tap. It draws the tapped card, moves the arrow and winner
     * marker, and scores the trick when this is its fourth card. It then removes position oldPos
     * from the local hand and rebuilds the hand views.
     */
    public void refreshDrawer(int playedIndex, int deckSize, int oldPos) {
        Log.d("MendicotLogs", "jjr refreshing drawer");
        // Removes the previous winner marker before the new one is drawn.
        if (cardsPlayedInTrick > 0)
            cardFrame.removeAllViews();
        try {
            contentLayout = findViewById(R.id.layout_holder);
            contentLayout.removeAllViews();
            Log.d("MendicotLogs", "jjr removed a view in refreshscreen");
        } catch (Exception e) {
            Log.d("MendicotLogs", "jjr pj exception" + e);
        }
        Log.d("MendicotLogs","jjr pj.cards " + gameState.rankPoints[playedIndex]);
        try {
            // movePosChanged stays true for a mid-trick card, so the block near the end advances
            // roundNumber and cardsPlayedInTrick. Trick completion sets it false so the winner
            // keeps the lead.
            boolean movePosChanged = true;
            try {
                movePosChanged = true;
                ImageView viewCard = new ImageView(this.context);
                viewCard.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), cardImageIds[gameState.rankPoints[playedIndex]], this.bitmapOptions));

                // The local card always appears at the bottom position. Paddings are fractions of
                // screen size.
                padLeft=gameState.screenWidth *.2375f;
                alphaStart=gameState.screenHeight *0.583f;
                padRight = gameState.screenWidth * .2375f;
                alphaEnd = gameState.screenHeight * .208f;

                viewCard.setPadding(padLeft.intValue(), alphaStart.intValue(), padRight.intValue(), alphaEnd.intValue());
                playedCardFrame.addView(viewCard);
                cardSound2.start();
                    // Mid-trick: the next player's seat is highlighted. If no screenOrder entry
                    // matches, the loop ends at 4 and that value is passed on.
                    if(cardsPlayedInTrick<3) {
                        // Finds the on-screen position of the next seat for the arrow.
                        int nextSeat;
                        for (nextSeat = 0; nextSeat < 4; nextSeat++) {
                            if (gameState.screenOrder[nextSeat] == gameState.playerOrder[(gameState.roundNumber + 1) % 4]) {
                                break;
                            }
                        }
                        handImageOne.clearAnimation();
                        awaitingNextHand = false;
                        drawArrow(nextSeat);
                    }
                    // highestSlot, set by the tap listener to the slot with the best value, is
                    // turned into an on-screen position for the winner marker.
                    int highestSeat;
                    for (highestSeat = 0; highestSeat < 4; highestSeat++) {
                        if (gameState.screenOrder[highestSeat] == gameState.playerOrder[this.highestSlot]) {
                            break;
                        }
                    }
                Log.d("MendicotLogs","jjr indexhighest in refreshscreen: "+highestSeat);
                Log.d("MendicotLogs","jjr testx: "+Integer.toString(gameState.screenOrder[0])+" "+ Integer.toString(gameState.screenOrder[1])+" "+Integer.toString(gameState.screenOrder[2])+" "+Integer.toString(gameState.screenOrder[3]));
                    // Positions 0 and 2 use the vertical marker; 1 and 3 use the horizontal one.
                    if (highestSeat == 0) {
                        padLeft=gameState.screenWidth*.2375f;
                        alphaStart=gameState.screenHeight*0.583f;
                        padRight = gameState.screenWidth * .2375f;
                        alphaEnd = gameState.screenHeight * .208f;
                        playerOneCard.setPadding(padLeft.intValue(), alphaStart.intValue(), padRight.intValue(), alphaEnd.intValue());
                        cardFrame.addView(playerOneCard);

                    }
                    if (highestSeat == 2) {
                        padLeft=gameState.screenWidth*.2375f;
                        alphaStart=gameState.screenHeight*.208f;
                        padRight = gameState.screenWidth * .2375f;
                        alphaEnd = gameState.screenHeight * 0.583f;
                        playerOneCard.setPadding(padLeft.intValue(), alphaStart.intValue(), padRight.intValue(), alphaEnd.intValue());
                        cardFrame.addView(playerOneCard);
                    }
                    if (highestSeat == 1) {
                        padLeft=gameState.screenWidth*0.2f;
                        alphaStart=gameState.screenHeight*0.392f;
                        padRight = gameState.screenWidth * .593f;
                        alphaEnd = gameState.screenHeight * .3875f;
                        playerTwoCard.setPadding(padLeft.intValue(), alphaStart.intValue(), padRight.intValue(), alphaEnd.intValue());
                        cardFrame.addView(playerTwoCard);
                    }
                    if (highestSeat == 3) {
                        padLeft=gameState.screenWidth*.593f;
                        alphaStart=gameState.screenHeight*.392f;
                        padRight = gameState.screenWidth * .2f;
                        alphaEnd = gameState.screenHeight * .3875f;
                        playerTwoCard.setPadding(padLeft.intValue(), alphaStart.intValue(), padRight.intValue(), alphaEnd.intValue());
                        cardFrame.addView(playerTwoCard);
                    }

                Log.d("MendicotLogs", "jjr pj.turn b4 clear in refreshscreen: " + gameState.roundNumber);
                // Cleared on every call and set only once a trick completes, so the gameDecided checks
                // fire only after a full trick.
                trickCompleted = false;
                if (cardsPlayedInTrick == 3) {

                    cardsPlayedInTrick=0;
                    trickCompleted = true;
                    awaitingNextHand = true;

                        Log.d("MendicotLogs","jjr remove all views in refreshscreen");

                    // index becomes the winning slot of the finished trick.
                    int highScore = -1;
                    int index = -1;

                    // Find the index with the highest score
                    for (int i = 0; i < 4; i++) {
                        if (trickValues[i] > highScore) {
                            highScore = trickValues[i];
                            index = i;  // Store the index of the highest score
                        }
                    }

                    // This must run before roundNumber becomes the winner, because the leader is
                    // passed as roundNumber + 1, the slot after the last player.
                    if (gameState.getPlayerName().equalsIgnoreCase("host")) {
                        for (int i = 1; i < 3; i++) {
                            predictHoldings(i, (gameState.roundNumber + 1) % 4, index);
                        }
                    }

                    // The winner leads the next trick.
                    gameState.roundNumber = index;

                    int winnerSeat;
                    for (winnerSeat = 0; winnerSeat < 4; winnerSeat++) {
                            if (gameState.screenOrder[winnerSeat] == gameState.playerOrder[gameState.roundNumber]) {
                                break;
                            }
                        }
                    handImageOne.clearAnimation();
                        // Partner seat, two places away: 0↔2, 1↔3. The trick counts for this side
                        // when either partner's playerOrder entry equals the local seat.
                        int newIndex = (gameState.roundNumber - 2 >= 0) ? gameState.roundNumber - 2 : gameState.roundNumber + 2;
                        // handsWon grows for the local side; the other branch grows oppHandsWon.
                        if (gameState.playerOrder[gameState.roundNumber]==gameState.getLocalSeat() || gameState.playerOrder[newIndex]==gameState.getLocalSeat()) {
                        	 handsWon = handsWon+1;
                        	 // playerBids[0..trickMendiCount) holds indexes into
                        	 // playerTricks/playerScores. Each one named is cleared along with its
                        	 // bid slot.
                        	 oppPointCount=oppPointCount-trickMendiCount;
                        	 if(trickMendiCount>0){
                        		 cardSound.start();
                        	 }
                            for (int i = 0; i < trickMendiCount; i++) {
                                playerTricks[playerBids[i]] = 0;
                                playerBids[i]=0;

                            }
                        } else {
                            oppHandsWon = oppHandsWon + 1;
                            // The opposite side takes the trick. pointCount drops by the trick's Tens,
                            // and the indexed playerScores entries are cleared.
                            pointCount-=trickMendiCount;
                            for (int i = 0; i < trickMendiCount; i++) {
                                playerScores[playerBids[i]] = 0;
                                playerBids[i]=0;

                            }
                        }
                        trickMendiCount=0;
                        Log.d("MendicotLogs","Hands:"+Integer.toString(handsWon));
                        Log.d("MendicotLogs","Opponent Hands:"+Integer.toString(oppHandsWon));
                        Log.d("MendicotLogs","team mendis:"+Integer.toString(playerScores[0])+" "+Integer.toString(playerScores[1])+" "+Integer.toString(playerScores[2])+" "+Integer.toString(playerScores[3]));
                        Log.d("MendicotLogs","Opposite team mendis:"+Integer.toString(playerTricks[0])+" "+Integer.toString(playerTricks[1])+" "+Integer.toString(playerTricks[2])+" "+Integer.toString(playerTricks[3]));
                        drawArrow(winnerSeat);

                    // handsValue shows the local side's tricks, and playerThreeScore the total
                    // tricks played.
                    handsValue.setText(String.valueOf(handsWon));
                    playerThreeScore.setText(String.valueOf(handsWon + oppHandsWon));
                    // Shows one marker per flagged index. Padding is taken from the next
                    // mendiPadding/oppMendiPadding row only the first time a marker becomes visible, so
                    // each counter advances at most once per image. Four rows of left, top, right
                    // and bottom are needed per array.
                    for(int i=0; i<4; i++){
                        if(playerScores[i]==1){
                            switch (i){
                                case 0:
                                    if(cardImageTwo.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageTwo.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
                                        mendiPaddingIndex++;
                                    }
                                    cardImageOne.setVisibility(1);
                                    break;
                                case 1:
                                    if(cardImageThree.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageThree.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
                                        mendiPaddingIndex++;
                                    }
                                    cardImageThree.setVisibility(1);
                                    break;
                                case 2:
                                    if(cardImageOne.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageOne.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
                                        mendiPaddingIndex++;
                                    }
                                    cardImageOne.setVisibility(1);
                                    break;
                                case 3:
                                    if(bottomCardView.getVisibility()!=ImageView.VISIBLE) {
                                        bottomCardView.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
                                        mendiPaddingIndex++;
                                    }
                                    bottomCardView.setVisibility(1);
                                    break;
                            }
                        }
                        if(playerTricks[i]==1){
                            switch (i){
                                case 0:
                                    if(cardImageSix.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageSix.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
                                        oppMendiPaddingIndex++;
                                    }
                                    cardImageSix.setVisibility(1);
                                    break;
                                case 1:
                                    if(cardImageSeven.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageSeven.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
                                        oppMendiPaddingIndex++;
                                    }
                                    cardImageSeven.setVisibility(1);
                                    break;
                                case 2:
                                    if(cardImageFive.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageFive.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
                                        oppMendiPaddingIndex++;
                                    }
                                    cardImageFive.setVisibility(1);
                                    break;
                                case 3:
                                    if(cardImageEight.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageEight.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
                                        oppMendiPaddingIndex++;
                                    }
                                    cardImageEight.setVisibility(1);
                                    break;
                            }
                        }
                    }

                    // Kept for the marker lookup on the next call. Values above 1 are mapped to
                    // the seat whose screenOrder matches. A value of 0 or 1 is kept as is.
                    highestSlot = gameState.playerOrder[gameState.roundNumber];

                        // Check if screenOrder[i] matches indexHighest
                        if (highestSlot > 1) {
                            for (int i = 0; i < 4; i++) {
                                if (gameState.screenOrder[i] == highestSlot) {
                                    highestSlot = i;
                                    break;
                                }
                            }
                        }

                        Log.d("MendicotLogs", "jjr indexhighest in refreshscreen cardplayed==3 : " + highestSlot);

                        // Empty slots must hold -1 for the next trick's comparisons.
                        for (int i = 0; i < 4; i++) {
                            Log.d("MendicotLogs",trickValues[i]+"  jjr  ");
                            trickValues[i] = -1;

                        }

                    // Delayed so the finished trick stays on screen for 2.5 seconds. Message 3
                    // clears the table and checks for game end; it is skipped when the host's next
                    // leader is an AI with cards, which gets 4 instead. Message 2 listens for the
                    // other device when the game is not decided.
                    Thread background = new Thread() {
                        public void run() {
                            try {
                                Log.d("MendicotLogs","jjr started sleeping in refreshscreen");

                                Thread.sleep(2500);
                               boolean gameDecided=false;
                                // Host with a playerOrder value above 1 and cards left in
                                // hands[value-1] goes to case 4 instead of case 3. Example: value
                                // 2 checks hands[1].
                                if (!(gameState.playerOrder[gameState.roundNumber] > 1 && gameState.getPlayerName().equals("host") && hands[gameState.playerOrder[gameState.roundNumber]-1].rankCount>0)) {
                                    Log.d("MendicotLogs","jjr values in rs: "+gameState.deckSize+" "+pointCount+" "+oppPointCount+" "+handsWon+" "+oppHandsWon);
                                    // gameDecided holds back case 2. It is set when
                                    // pointCount+oppPointCount is 4 and either the two differ or a
                                    // side has 7 hands. Example: 3 and 1 sets it; 2 and 2 with
                                    // hands 6 and 6 does not.
                                    if (pointCount + oppPointCount == 4) {
                                        if (trickCompleted) {
                                            if (pointCount != oppPointCount || handsWon >= 7 || oppHandsWon >= 7) {
                                                gameDecided=true;
                                                Log.d("MendicotLogs","jjr flham=true in rs");
                                            }
                                        }
                                    }

                                    Message msg1 = new Message();
                                    Log.d("MendicotLogs","jjr calling case 3 from rs");
                                    msg1.what = 3;
                                    handler.sendMessage(msg1);
                                }

                                if (!gameDecided) {
									// Client moves on when the winner's value is not the local
									// seat. Host moves on when it is 1.
									if ((gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat() && gameState.getPlayerName().equals("client"))
                                            || (gameState.getPlayerName().equals("host") && gameState.playerOrder[gameState.roundNumber]==1)) {
                                        Message msg1 = new Message();
                                        Log.d("MendicotLogs","jjr calling case 2 from rs");
                                        msg1.what = 2;
                                        handler.sendMessage(msg1);
									}
                                }
                                if(gameState.playerOrder[gameState.roundNumber]>1 && gameState.getPlayerName().equals("host") && hands[gameState.playerOrder[gameState.roundNumber]-1].rankCount>0)
                                {
                                    Message msg1 = new Message();
                                    Log.d("MendicotLogs","jjr calling case 4 from rs");
                                    msg1.what = 4;
                                    handler.sendMessage(msg1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Taps stay blocked until message 3 or 4 clears the table.
                    inputEnabled = false;
                    background.start();
                    movePosChanged = false;
                }

                this.gameLayout.bringChildToFront(this.dialogView);
            } catch (Exception e) {
                Log.d("MendicotLogs", "jjr exception " + e);
            }
            // Mid-trick: the next slot plays.
            if (movePosChanged) {
                gameState.roundNumber = (gameState.roundNumber + 1) % 4;
                Log.d("MendicotLogs", "jjr increasing turn in rs1: " + gameState.roundNumber);
                cardsPlayedInTrick++;
                Log.d("MendicotLogs", "jjr values in rs1: " + gameState.deckSize + " " + pointCount + " " + oppPointCount + " " + handsWon + " " + oppHandsWon);
                boolean gameDecided = false;
                if (pointCount + oppPointCount == 4) {
                    if (trickCompleted) {
                        if (pointCount != oppPointCount || handsWon >= 7 || oppHandsWon >= 7) {
                            gameDecided = true;
                            Log.d("MendicotLogs", "jjr flham=true in rs1");
                        }
                    }
                }
                // The host listens when the next seat value is 1, and the client listens for any
                // value but 1. A host AI seat with cards gets 4 instead.
                if (!gameDecided && ((gameState.getPlayerName().equals("host") && gameState.playerOrder[gameState.roundNumber]==1)
                        || (gameState.getPlayerName().equals("client") && gameState.playerOrder[gameState.roundNumber]!=1))) {
                    Message msg1 = new Message();
                    msg1.what = 2;
                    Log.d("MendicotLogs", "jjr calling case 2 from rs1");
                    this.handler.sendMessage(msg1);
                } else if ((gameState.playerOrder[gameState.roundNumber] > 1 && gameState.getPlayerName().equals("host")) && hands[gameState.playerOrder[gameState.roundNumber] - 1].rankCount > 0) {
                    Message msg1 = new Message();
                    Log.d("MendicotLogs","jjr calling case 4 from rs1");
                    msg1.what = 4;
                    this.handler.sendMessage(msg1);
                }
            }
            Log.d("MendicotLogs","jjr added a view(played_card) in refreshscreen");
            Log.d("MendicotLogs","jjr pj.turn in game_screen" + gameState.roundNumber);

        } catch (Exception e) {
            Log.d("MendicotLogs", " jjr addview exception" + e);
        }
        //refreshes the drawed card view
        ImageView[] cardViewsTemp = new ImageView[gameState.deckSize];
        for (int z = 0, temp = 0; z <= oldPos-1; z++, temp++) {
            gameState.rankPoints[temp] =gameState.rankPoints[z];
            cardViewsTemp[temp] = gameState.cardViews[z];
            Log.d("MendicotLogs","jjr z: "+z+" temp: "+temp);
        }
        for (int k =oldPos, temp = oldPos; k < gameState.deckSize; k++, temp++) {
            gameState.rankPoints[temp] = gameState.rankPoints[k + 1];
            cardViewsTemp[temp] = gameState.cardViews[k + 1];
            Log.d("MendicotLogs","jjr k: "+(k + 1)+" temp: "+temp);
        }

        // buildHandViews, called below, clears this layout again and rebuilds it from rankPoints.
        // The views it creates are the ones that get listeners.
        contentParams.setMargins(0, 0, 25, 0);
        for (int x = 0; x < gameState.deckSize; x++) {
            Log.d("MendicotLogs","jjr printin x" + x);
            if (x != gameState.deckSize - 1) {
                cardViewsTemp[x].setLayoutParams(contentParams);
            }

            try {
                contentLayout.addView(cardViewsTemp[x]);
            } catch (Exception e) {
                Log.d("MendicotLogs", "jjr error " + e);
            }
        }
        gameState.cardViews = null;
        gameState.cardViews = cardViewsTemp;
        buildHandViews();
        canPlayCard = true;
        setCardListeners(gameState.cardViews);
        Log.d("MendicotLogs","jjr finished refreshing drawer");

    }

    int indexOfHighest = 0;
    boolean aiPaused = false;
    MediaPlayer followSound;

    /**
     * Attaches one listener per live card. finalI is the card's position in gameState.rankPoints
     * when attached, and it stays valid until the next rebuild.
     */
    public void setCardListeners(final ImageView cardImageViews[]) {
        for (int i = 0; i < gameState.deckSize; i++) {
            Log.d("MendicotLogs", "jjr jjrx" + i);
            final int finalI = i;
            cardImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // a card off the lead suit may only be played when the hand holds none of it
                    if (gameState.playerOrder[gameState.roundNumber] == gameState.getLocalSeat() && canPlayCard && inputEnabled && gameState.aiEnabled && (gameState.rankPoints[finalI]/13 == leadSuit || cardsPlayedInTrick == 0 || !deckHasLeadSuit())) {
                        // Blocks a second tap until refreshDrawer rebuilds the hand.
                        canPlayCard = false;
                        Log.d("MendicotLogs", "jjr in setlisteners: " + gameState.roundNumber + " " + gameState.rankPoints[finalI] + " " + gameState.playerOrder[gameState.roundNumber] + " " + leadSuit);
                        if (cardsPlayedInTrick == 0) {
                            leadSuit = gameState.rankPoints[finalI] / 13;
                        }
                        // Only the host tracks knowledge for its AI hands.
                        if (gameState.getPlayerName().equalsIgnoreCase("host")) {
                            Log.d("MendicotLogs", "jjr calling knowledgebase from setlisteners");
                            recordCard(gameState.rankPoints[finalI], gameState.playerOrder[gameState.roundNumber]);
                        }

                        // For a rank-8 card, its suit joins playerBids for this trick, both side
                        // counts rise by one, and both marker flags are set. Trick end takes them
                        // back from the side that lost it.
                        if ((gameState.rankPoints[finalI]) % 13 == 8) {
                            playerBids[trickMendiCount] = gameState.rankPoints[finalI] / 13;
                            trickMendiCount++;
                            pointCount++;
                            oppPointCount++;
                            playerScores[gameState.rankPoints[finalI] / 13] = 1;
                            playerTricks[gameState.rankPoints[finalI] / 13] = 1;
                        }

                        // Still holding the lead suit means this card follows or leads, so it
                        // scores its plain rank. Otherwise the player is void.
                        if (deckHasLeadSuit()) {
                            trickValues[gameState.roundNumber] = (gameState.rankPoints[finalI] % 13);
                        } else {
                            playerHands[0][leadSuit] = true;

                            // The first void play calls trump with the tapped card's suit and
                            // scores it plus 13.
                            if (!firstCardPlayed) {
                                firstCardPlayed = true;
                                trumpSuit = gameState.rankPoints[finalI] / 13;
                                if (gameState.getPlayerName().equalsIgnoreCase("host")) {
                                    for (int i = 1; i <= 2; i++) {
                                        hands[i].done = true;
                                        hands[i].current = trumpSuit;
                                    }
                                }
                                trickValues[gameState.roundNumber] = gameState.rankPoints[finalI] % 13 + 13;
                                mediaPlayer.start();
                                Message message = new Message();
                                message.what = 5;
                                message.arg1 = gameState.rankPoints[finalI] / 13;
                                handler.sendMessage(message);
                            } else if (gameState.rankPoints[finalI] / 13 == trumpSuit) {
                                // A trump on a plain lead scores plus 13. Any other discard leaves
                                // the slot at -1.
                                trickValues[gameState.roundNumber] = gameState.rankPoints[finalI] % 13 + 13;
                                followSound.start();
                            }
                        }

                        int indexhighest = -1;
                        for (int k = 0; k < 4; k++) {
                            if (gameState.screenOrder[k] == gameState.playerOrder[highestSlot]) break;
                        }
                        // highestSlot becomes the slot with the best value so far, and
                        // refreshDrawer draws the winner marker there.
                        indexhighest = -1;
                        for (int k = 0; k < 4; k++) {
                            if (trickValues[k] > indexhighest) {
                                highestSlot = k;
                                indexhighest = trickValues[k];
                            }
                        }

                        Log.d("MendicotLogs", "jjr indexhighest in listener: " + highestSlot);

                        // deckSize is lowered before message 1, so refreshDrawer shifts the hand
                        // using the new size.
                        gameState.deckSize--;

                        Log.d("MendicotLogs", leadSuit + " jjr and " + gameState.rankPoints[finalI] % 13);

                        Log.d("MendicotLogs", finalI + " --> jjr rem: " + gameState.deckSize);

                        Log.d("MendicotLogs", "jjr jjrx" + finalI);

                        Log.d("MendicotLogs", "jjr played here " + gameState.rankPoints[finalI]);

                        // Message 1 carries the tapped position in both arg1 and arg2.
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = finalI;
                        message.arg2 = finalI;
                        handler.sendMessage(message);

                        // Each card goes out as one byte through OutputStream.write(int), which
                        // keeps the low 8 bits, so values 0 to 51 fit. The host tells every socket
                        // and the client its single socket; failures are only logged.
                        if(gameState.getPlayerName().equals("host")) {
                            OutputStream out[] = new OutputStream[gameState.getSockets().length];
                            for (int j = 0; j < gameState.getSockets().length; j++) {
                                try {
                                    Log.d("MendicotLogs", "(setlisteners) jjr host played card telling " + gameState.getSockets()[j].getRemoteDevice().getName());
                                    out[j] = gameState.getSockets()[j].getOutputStream();
                                    out[j].write(gameState.rankPoints[finalI]);
                                    Log.d("MendicotLogs", "jjr host played card told " + gameState.getSockets()[j].getRemoteDevice().getName());
                                } catch (Exception ex) {
                                    Log.d("MendicotLogs", "jjr telling " + ex);
                                }
                            }
                        }else{
                            OutputStream out;
                            try {
                                Log.d("MendicotLogs", "jjr client played card telling host");
                                out=gameState.getSocket().getOutputStream();
                                out.write(gameState.rankPoints[finalI]);
                                Log.d("MendicotLogs", "jjr client played card told host");
                            } catch (Exception ex) {
                                Log.d("MendicotLogs", "jjr telling " + ex);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Holds any waiting AI thread in its spin loop while the dialog is open.
        aiPaused = true;
        final CharSequence[] items = {"Yes", "No"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Sure you want to quit?");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // "Yes" ends the session. It restores the keyguard, turns Bluetooth off,
                        // adds this session's counters and minutes played to the stored totals,
                        // resets the round, and opens the game-mode screen.
                        keyguardLock.reenableKeyguard();
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        bluetoothAdapter.disable();
                        SharedPreferences mendicotStats = getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
                        SharedPreferences.Editor statsEditor = mendicotStats.edit();
                        statsEditor.putInt("totalgamesTP", mendicotStats.getInt("totalgamesTP", 0) + gameState.totalGames);
                        statsEditor.putInt("gameswonTP", mendicotStats.getInt("gameswonTP", 0) + gameState.passCount);
                        statsEditor.putInt("gameslostTP", mendicotStats.getInt("gameslostTP", 0) + gameState.meldScore);
                        statsEditor.putInt("cotsgivenTP", mendicotStats.getInt("cotsgivenTP", 0) + gameState.teamAScore);
                        statsEditor.putInt("cotstakenTP", mendicotStats.getInt("cotstakenTP", 0) + gameState.teamBScore);

                        // Minutes since gameState.lastMoveTime, by integer division, so 150000 ms
                        // gives 2.
                        statsEditor.putLong("minPlayedTP", mendicotStats.getLong("minPlayedTP", 0) + (Calendar.getInstance().getTimeInMillis() - (gameState.lastMoveTime)) / 60000);
                        statsEditor.commit();
                        gameState.resetRound();

                        gameState.voiceEnabled = true;
                        gameState.aiEnabled = false;
                        gameState.turnIndex=0;
                        Intent gameMode = new Intent("com.ttp.mendicot.GAMEMODE");
                        finish();
                        startActivity(gameMode);

                        break;
                    case 1:
                        aiPaused = false;
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Dismissing the dialog without choosing also resumes the AI.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                aiPaused = false;
            }
        });
    }

	TrickView trickView = null;
	int currentCard = 0;
	int trickCount = 0; 
	int roundCount = 0;
	boolean isTrickOver=false;
	ImageView continueOverlay, cardImageEleven, cardImageNine, cardImageTwelve, cardImageTen;
	int highestSlot=0;
	int[] cardWeights=new int[4];
	/**
	 * aiTurnPending lets each posting of message 7 act at most once.
	 */
	boolean aiTurnPending;
	/**
	 * chosenCardIndex carries the AI's pick from its thread to the UI callback.
	 */
	int chosenCardIndex;
	TextView mendisLabel, timerText;
	/**
	 * Next free padding row for each side's rank-8 markers.
	 */
	int mendiPaddingIndex=0,oppMendiPaddingIndex=0;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("MendicotLogs","jjr calling oncreate");
		super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Knowledge state is fresh for each game. cardPlayedBy and cardTrickIndex use -1 for none.
		playedCards= new boolean[52];
		cardPlayedBy= new int[52];
		playerHands=new boolean[4][4];
		passedFlags=new boolean[4];
		cardTrickIndex= new int[52];
		for(int i=0;i<52;i++) { cardPlayedBy[i]=-1; cardTrickIndex[i]=-1; }
		gameState= (Pass) getApplication();
		gameState= (Pass) getApplication();

		// The session start time is set only on the first game, when nothing has been recorded
		// yet, so later games keep it for the stats.
		if (gameState.totalGames == 0 && gameState.lastMoveTime == 0L){
			gameState.lastMoveTime = Calendar.getInstance().getTimeInMillis();
		}

		cardSound=MediaPlayer.create( this, R.raw.mendi_won);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		// The keyguard is disabled while this screen runs; onBackPressed and onDestroy re-enable
		// it.
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("keyguard");

		keyguardLock.disableKeyguard();

		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        bitmapOptions.inScaled = true;
        bitmapOptions.inDither = true;
        bitmapOptions.inSampleSize=1;
        bitmapOptions.inPurgeable=true;

		// Trump icons: message 5 shows cardImageTen for suit 0, cardImageEleven for 1,
		// cardImageNine for 2 and cardImageTwelve for 3, matching the images loaded here.
		cardImageNine=new ImageView(context);
		cardImageTen=new ImageView(context);
		cardImageEleven=new ImageView(context);
		cardImageTwelve=new ImageView(context);
		cardImageTen.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit0_icon));
		cardImageNine.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit2_icon));
		cardImageTwelve.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit3_icon));
		cardImageEleven.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit1_icon));
		cardSound2=MediaPlayer.create(context, R.raw.card_played);
		mediaPlayer=MediaPlayer.create(context, R.raw.extra_effect);
		followSound=MediaPlayer.create(context, R.raw.trump_played);
		// Markers for the local side's rank-8 cards by suit: cardImageTwo for suit 0,
		// cardImageThree for 1, cardImageOne for 2 and bottomCardView for 3. The handler's
		// playerScores switch uses the same mapping.
		cardImageTwo=new ImageView(context);
		cardImageOne=new ImageView(context);
		bottomCardView=new ImageView(context);
		cardImageThree=new ImageView(context);
		cardImageTwo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit0_icon));
		cardImageOne.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit2_icon));
		bottomCardView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit3_icon));
		cardImageThree.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit1_icon));	
		// The other side's markers: cardImageSix for suit 0, cardImageSeven for 1, cardImageFive
		// for 2 and cardImageEight for 3, matching the playerTricks switch.
		cardImageSix=new ImageView(context);
		cardImageFive=new ImageView(context);
		cardImageEight=new ImageView(context);
		cardImageSeven=new ImageView(context);		
		cardImageSix.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit0_icon));
		cardImageFive.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit2_icon));
		cardImageEight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit3_icon));
		cardImageSeven.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit1_icon));

		continueOverlay=new ImageView(context);
		// Winner markers: the vertical one for the top and bottom positions, the horizontal one
		// for the side positions.
		playerOneCard=new ImageView(context);
		playerTwoCard=new ImageView(context);
		playerOneCard.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.winner_marker_vertical));	
		playerTwoCard.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.winner_marker_horizontal));
		continueOverlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.table_overlay));
		handImageOne  = new ImageView(this);		
		handImageTwo  = new ImageView(this);
		cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.turn_arrow);
		handImageOne.setImageBitmap(cardBitmap);
		backBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.turn_arrow_reversed);
		handImageTwo.setImageBitmap(backBitmap);
		gameLayout = new FrameLayout(this);
		playedCardFrame=new FrameLayout(this);
		cardFrame=new FrameLayout(this);
		arrowLayout=new FrameLayout(this);
		statusText2=new TextView(context);
		mendisLabel=new TextView(context);
		handsValue=new TextView(context);
		playerThreeScore=new TextView(context);
		hintText=new TextView(context);
		infoText=new TextView(context);
		statusText=new TextView(context);
		timerText=new TextView(context);
		contentLayout = findViewById(R.id.layout_holder);
		contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// The drawable for each card value. The index must match the card numbering used
		// everywhere, suit times 13 plus rank.
		cardImageIds[0]=R.drawable.card0;
		cardImageIds[1]=R.drawable.card1;
		cardImageIds[2]=R.drawable.card2;
		cardImageIds[3]=R.drawable.card3;
		cardImageIds[4]=R.drawable.card4;
		cardImageIds[5]=R.drawable.card5;
		cardImageIds[6]=R.drawable.card6;
		cardImageIds[7]=R.drawable.card7;
		cardImageIds[8]=R.drawable.card8;
		cardImageIds[9]=R.drawable.card9;
		cardImageIds[10]=R.drawable.card10;
		cardImageIds[11]=R.drawable.card11;
		cardImageIds[12]=R.drawable.card12;
		cardImageIds[13]=R.drawable.card13;
		cardImageIds[14]=R.drawable.card14;
		cardImageIds[15]=R.drawable.card15;		
		cardImageIds[16]=R.drawable.card16;
		cardImageIds[17]=R.drawable.card17;
		cardImageIds[18]=R.drawable.card18;
		cardImageIds[19]=R.drawable.card19;
		cardImageIds[20]=R.drawable.card20;
		cardImageIds[21]=R.drawable.card21;
		cardImageIds[22]=R.drawable.card22;
		cardImageIds[23]=R.drawable.card23;
		cardImageIds[24]=R.drawable.card24;
		cardImageIds[25]=R.drawable.card25;
		cardImageIds[26]=R.drawable.card26;
		cardImageIds[27]=R.drawable.card27;
		cardImageIds[28]=R.drawable.card28;
		cardImageIds[29]=R.drawable.card29;
		cardImageIds[30]=R.drawable.card30;
		cardImageIds[31]=R.drawable.card31;
		cardImageIds[32]=R.drawable.card32;
		cardImageIds[33]=R.drawable.card33;
		cardImageIds[34]=R.drawable.card34;
		cardImageIds[35]=R.drawable.card35;
		cardImageIds[36]=R.drawable.card36;
		cardImageIds[37]=R.drawable.card37;
		cardImageIds[38]=R.drawable.card38;
		cardImageIds[39]=R.drawable.card39;
		cardImageIds[40]=R.drawable.card40;
		cardImageIds[41]=R.drawable.card41;
		cardImageIds[42]=R.drawable.card42;
		cardImageIds[43]=R.drawable.card43;
		cardImageIds[44]=R.drawable.card44;
		cardImageIds[45]=R.drawable.card45;
		cardImageIds[46]=R.drawable.card46;
		cardImageIds[47]=R.drawable.card47;
		cardImageIds[48]=R.drawable.card48;
		cardImageIds[49]=R.drawable.card49;
		cardImageIds[50]=R.drawable.card50;
		cardImageIds[51]=R.drawable.card51;
		// Padding rows for up to four markers per side, in left, top, right, bottom order. Each
		// row moves the marker further right: the left padding runs from 54% to 68% of width for
		// the local side and from 81.5% to 95% for the other side.
		int[] team_pos_one = new int[4]; int[] team_pos_two = new int[4]; int[] team_pos_three = new int[4]; int[] team_pos_four = new int[4]; 
		int[] opp_pos_one = new int[4]; int[] opp_pos_two = new int[4]; int[] opp_pos_three = new int[4]; int[] opp_pos_four = new int[4];
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gameState.screenHeight=metrics.heightPixels;
		gameState.screenWidth=metrics.widthPixels;
		team_pos_one[0]=(int) (metrics.widthPixels*0.5413f); team_pos_one[1]=(int) (metrics.heightPixels*0.152f); team_pos_one[2]=(int) (metrics.widthPixels*0.273f); team_pos_one[3]=(int) (metrics.heightPixels*0.7666f);
		team_pos_two[0]=(int) (metrics.widthPixels*0.5863f); team_pos_two[1]=(int) (metrics.heightPixels*0.152f); team_pos_two[2]=(int) (metrics.widthPixels*0.2263f); team_pos_two[3]=(int) (metrics.heightPixels*0.7666f);
		team_pos_three[0]=(int) (metrics.widthPixels*0.6325f); team_pos_three[1]=(int) (metrics.heightPixels*0.152f); team_pos_three[2]=(int) ((float) metrics.widthPixels*0.18); team_pos_three[3]=(int) (metrics.heightPixels*0.7666f);
		team_pos_four[0]=(int) (metrics.widthPixels*0.6813f); team_pos_four[1]=(int) (metrics.heightPixels*0.152f); team_pos_four[2]=(int) (metrics.widthPixels*0.1363f); team_pos_four[3]=(int) (metrics.heightPixels*0.7666f);
		int[][] team_pos={team_pos_one,team_pos_two,team_pos_three,team_pos_four};
		opp_pos_one[0]=(int) (metrics.widthPixels*0.815f); opp_pos_one[1]=(int) (metrics.heightPixels*0.152f); opp_pos_one[2]=(int) (metrics.widthPixels*0.1288f); opp_pos_one[3]=(int) (metrics.heightPixels*0.7666f);
		opp_pos_two[0]=(int) (metrics.widthPixels*0.86f); opp_pos_two[1]=(int) (metrics.heightPixels*0.152f); opp_pos_two[2]=(int) (metrics.widthPixels*0.0838f); opp_pos_two[3]=(int) (metrics.heightPixels*0.7666f);
		opp_pos_three[0]=(int) (metrics.widthPixels*0.9038f); opp_pos_three[1]=(int) (metrics.heightPixels*0.152f); opp_pos_three[2]=(int) (metrics.widthPixels*0.04f); opp_pos_three[3]=(int) (metrics.heightPixels*0.7666f);
		opp_pos_four[0]=(int) (metrics.widthPixels*0.95f); opp_pos_four[1]=(int) (metrics.heightPixels*0.152f); opp_pos_four[2]=(int) (metrics.widthPixels*0.0f); opp_pos_four[3]=(int) (metrics.heightPixels*0.7666f);
		int[][] opp_pos={opp_pos_one,opp_pos_two,opp_pos_three,opp_pos_four};
		// mendiPadding and oppMendiPadding hold these padding rows.
		mendiPadding=team_pos;
		oppMendiPadding=opp_pos;
		// All slots start empty at -1.
		for(int j=0;j<4;j++){trickValues[j]=-1;}
		Log.d("MendicotLogs","jjr stored card images");
		// Host-only deal. It draws 52 distinct random values by rejecting repeats, sorts each
		// 13-card block, builds the two AI hands, and sends the full array.
		Thread t1 = new Thread() {
			@Override
			public void run() {
				Random rand= new Random();				
				int i=0, j=0,k=0,a=0,c=0;
				int[] dealt_cards = new int[52];
				// draw 52 distinct cards, redrawing on duplicates
				nextCard:
				while(i<52){
					a= rand.nextInt(52);
					for(j=0;j<i;j++){
						if(dealt_cards[j] == a) continue nextCard;
					}
					dealt_cards[i] = a;
					i++;
				}
				// Bubble-sorts each 13-card block in descending order. Because a card is suit*13 +
				// rank, this groups each hand by suit, higher suits first, with ranks high to low
				// inside a suit, which the AI scans rely on. Example: 40, 12, 38 become 40, 38,
				// 12.
				for(i=0;i<4;i++){
					for(j=0;j<13;j++){
						for(k=0;k<(12-j);k++){
							if(dealt_cards[(i*13)+k] < dealt_cards[(i*13)+k+1]){
								c = dealt_cards[(i*13)+k+1];
								dealt_cards[i*13+k+1]= dealt_cards[(i*13)+k];
								dealt_cards[i*13+k]= c;
							}
						}
					}
				}
				// Block 0 is the host's hand, blocks 1 and 2 are the AI hands, and block 3 goes to
				// the client.
				for(int h=0;h<13;h++){
					gameState.rankPoints[h]= dealt_cards[h];
				}
				// Index 0 is unused. AI hands are looked up as hands[playerOrder[seat]-1], so entry
				// values 2 and 3 map to hands[1] and hands[2]. This array is built only on the
				// host; on the client hands stays null.
				hands = new GameState[3];
				for(int j1=1;j1<=2;j1++){
					a= 0;
					hands[j1]= new GameState();
					for(int n=0;n<4;n++){
						hands[j1].suits[n]= -1;
					}
					for(int k1=0;k1<13;k1++){
						hands[j1].ranks[a]= dealt_cards[k1+ (13*j1)];

						// For a suit whose rank-8 card this AI holds, the other seats' possible
						// entries are cleared and suits records this AI.
						if((hands[j1].ranks[a] % 13) == 8){
							for(int j2=0;j2<4;j2++){
								if(j2!=j1){
									hands[j1].possible[j2][hands[j1].ranks[a]/13]= false;}
							}					
							hands[j1].suits[hands[j1].ranks[a]/ 13] = j1;
						}
						Log.d("MendicotLogs", "jjr ai_cards: " + hands[j1].ranks[a]);
						a++;
					}

					// For every suit whose rank-8 card this AI does not hold, its own possible
					// entry is cleared.
					for(int l=0;l<4;l++){
						if(hands[j1].suits[l] != j1){
							hands[j1].possible[j1][l]= false;
						}
					}
				}
				// The whole 52-card array goes to the first socket; the client keeps block 3.
				// Exceptions are only logged.
				try {
						OutputStream outputStream = gameState.getSockets()[0].getOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(outputStream);
					    Log.d("MendicotLogs", "jjr host sending cards");
					    oos.writeObject(dealt_cards);
					    oos.flush();
					    Log.d("MendicotLogs", "hello jjr sent cards to " + gameState.getSockets()[0].getRemoteDevice().getName());
				} catch (Exception e) {
					Log.d("MendicotLogs", "jjr thread " + e);
				}
			}
		};
		// The host deals on a thread but joins it, so onCreate continues only after the deal has
		// been sent.
		if(((Pass)getApplication()).getPlayerName().equals("host")){
		t1.start();
		try {
			t1.join();
		} catch (InterruptedException e) { 
		}
		}
		// Client-only: reads the dealt array and copies entries 39 to 51 into its hand.
		Thread t2 = new Thread() {
			@Override
			public void run() {
				try {
					Log.d("MendicotLogs", "jjr reading from " + gameState.getSocket().getRemoteDevice().getName());
					InputStream inputStream = gameState.getSocket().getInputStream();
					ObjectInputStream inputStreamReader = new ObjectInputStream(inputStream) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Only int[] may be deserialized; any other class named in the stream
							// throws InvalidClassException.
							if (!int[].class.getName().equals(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "unexpected type");
							}
							return super.resolveClass(desc);
						}
					};
				    Log.d("MendicotLogs", "jjr reading cards");
				    int[] dealt_cards_client = (int[]) inputStreamReader.readObject();
				    Log.d("MendicotLogs", "jjr read cards");
					for (int i = 0; i < 13; i++) {
						gameState.rankPoints[i] = dealt_cards_client[i + 39];
					}
					int h=0;
					while(h<13){
						Log.d("MendicotLogs", gameState.rankPoints[h] + " jjr ");
						h++;
					}
				} catch (Exception e) {
				    Log.d("MendicotLogs", "jjr thread r " + e);
				    e.printStackTrace();
				}
			}
		};
		// The client waits here until its hand has been read.
		if(gameState.getPlayerName().equals("client")){
		t2.start();
		try {
			t2.join();
		} catch (Exception e) { 
		}
		}
		try {			
			// aiEnabled starts false, and the spin thread further down waits for it to turn true.
			gameState.aiEnabled=false;
			trickView = new TrickView(this,gameState);
			gameLayout.addView(trickView);
			// continueOverlay is added after trickView, so it draws above it and receives taps
			// there first.
			continueOverlay.setPadding(0, 0, gameState.screenWidth, gameState.screenHeight);
			gameLayout.addView(continueOverlay);
			// Tapping the overlay sets gameState.voiceEnabled.
			continueOverlay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					gameState.voiceEnabled=true;
				}
			});
			Log.d("MendicotLogs", "jjr added a view(game_new)" );
			// Score counter panel, pushed down to 62.5% of the screen height. drawArrow and the
			// handlers bring it to the front after each change.
			dialogView = View.inflate(this, R.layout.score_counter, null);
			Float topPadding = gameState.screenHeight*0.625f;
			dialogView.setPadding(0,topPadding.intValue(), 0, 0);
			statusText2.setText("HANDS: ");
			statusText2.setTextColor(Color.WHITE);
			mendisLabel.setText("MENDIS: ");
			mendisLabel.setTextColor(Color.WHITE);
			handsValue.setText("0");
			handsValue.setTextColor(Color.WHITE);
			playerThreeScore.setText("0");
			playerThreeScore.setTextColor(Color.WHITE);
			hintText.setText("Yours: ");
			hintText.setTextColor(Color.WHITE);
			infoText.setText("Theirs: ");
			infoText.setTextColor(Color.WHITE);
			statusText.setText(" / ");
			statusText.setTextColor(Color.WHITE);
			timerText.setText("TRUMP: ");
			timerText.setTextColor(Color.WHITE);
			timerText.setPadding(0, (int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.8750f), (int)(gameState.screenHeight*0.9160f));
			cardImageTen.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			cardImageEleven.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			cardImageTwelve.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			cardImageNine.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			statusText2.setPadding((int)(gameState.screenWidth*0.6850f), 0, (int)(gameState.screenWidth*0.0125f), (int)(gameState.screenHeight*0.9160f));
			handsValue.setPadding((int)(gameState.screenWidth*0.83120f), 0, (int)(gameState.screenWidth*0.043750f), (int)(gameState.screenHeight*0.9160f));
			statusText.setPadding((int)(gameState.screenWidth*0.8510f), 0, (int)(gameState.screenWidth*0.025f), (int)(gameState.screenHeight*0.9160f));
			playerThreeScore.setPadding((int)(gameState.screenWidth*0.8750f), 0, 0, (int)(gameState.screenHeight*0.9160f));
			mendisLabel.setPadding((int)(gameState.screenWidth*0.7500f), (int)(gameState.screenHeight*0.0550f), 0, (int)(gameState.screenHeight*0.8667f));
			hintText.setPadding((int)(gameState.screenWidth*0.6750f), (int)(gameState.screenHeight*0.100f), (int)(gameState.screenWidth*0.025f), (int)(gameState.screenHeight*0.8333f));
			infoText.setPadding((int)(gameState.screenWidth*0.8625f), (int)(gameState.screenHeight*0.100f), (int)(gameState.screenWidth*0.0f), (int)(gameState.screenHeight*0.8333f));
			gameLayout.addView(statusText2);
			gameLayout.addView(handsValue);
			gameLayout.addView(statusText);
			gameLayout.addView(playerThreeScore);
			gameLayout.addView(mendisLabel);
			gameLayout.addView(hintText);
			gameLayout.addView(infoText);
			gameLayout.addView(cardImageTwo);
			gameLayout.addView(cardImageThree);
			gameLayout.addView(bottomCardView);
			gameLayout.addView(cardImageOne);
			gameLayout.addView(cardImageSix);
			gameLayout.addView(cardImageSeven);
			gameLayout.addView(cardImageEight);
			gameLayout.addView(cardImageFive);
			gameLayout.addView(timerText);
			gameLayout.addView(cardImageTen);
			gameLayout.addView(cardImageEleven);
			gameLayout.addView(cardImageTwelve);
			gameLayout.addView(cardImageNine);
			cardImageTwo.setVisibility(-1);
			cardImageThree.setVisibility(-1);
			bottomCardView.setVisibility(-1);
			cardImageOne.setVisibility(-1);
			cardImageSix.setVisibility(-1);
			cardImageSeven.setVisibility(-1);
			cardImageFive.setVisibility(-1);
			cardImageEight.setVisibility(-1);
			cardImageTen.setVisibility(-1);
			cardImageEleven.setVisibility(-1);
			cardImageNine.setVisibility(-1);
			cardImageTwelve.setVisibility(-1);			
			gameLayout.addView(playedCardFrame);
			gameLayout.addView(cardFrame);
			gameLayout.addView(arrowLayout);
			setContentView(gameLayout);
			handImageTwo.setPadding((int)(gameState.screenWidth*0.77250f),(int)(gameState.screenHeight*0.4604f), (int)(gameState.screenWidth*0.1150f), (int)(gameState.screenHeight*0.40830f));
			// p is the on-screen position of the seat to play. Positions 0 to 2 get the left arrow
			// and position 3 the right arrow. When nothing matches, p is 4 and the right arrow is
			// used with the padding set just above.
			int p=0;
			while(p<4){					
				if(gameState.screenOrder[p] == gameState.playerOrder[gameState.roundNumber]){
					break;
				}
				p++;
			}			
			if(p==0	){
				handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.8230f), (int)((float) gameState.screenWidth*0.2663), (int)(gameState.screenHeight*0.041670f));
			}
			if(p==1){
				handImageOne.setPadding((int)(gameState.screenWidth*0.116250f),(int)(gameState.screenHeight*0.4604f), (int)((float) gameState.screenWidth*0.77125), (int)(gameState.screenHeight*0.408330f));
			}
			if(p==2){
				handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.0396f),(int)((float) gameState.screenWidth*0.2663), (int)(gameState.screenHeight*0.8250f));
			}
			if(p==3){
				handImageTwo.setPadding((int)(gameState.screenWidth*0.77250f),(int)(gameState.screenHeight*0.4604f), (int)(gameState.screenWidth*0.115f), (int)(gameState.screenHeight*0.4083f));
				gameState.bottomArrowShown=false;
			}
			// Both arrows sway by 3.75% of screen width and back every 500 ms, repeating 9999
			// times.
			leftAnimation = new TranslateAnimation( handImageOne.getScrollX(), (handImageOne.getScrollX() + (int) (gameState.screenWidth * 0.0375f)),
					handImageOne.getScrollY(), handImageOne.getScrollY());
			leftAnimation.setDuration(500);
			leftAnimation.setRepeatCount(9999);
			leftAnimation.setRepeatMode(Animation.REVERSE);
			rightAnimation = new TranslateAnimation(handImageTwo.getScrollX(), (handImageTwo.getScrollX() - (int)(gameState.screenWidth*0.0375f)),handImageTwo.getScrollY(), handImageTwo.getScrollY());
			rightAnimation.setDuration(500);
			rightAnimation.setRepeatCount(9999);
			rightAnimation.setRepeatMode(Animation.REVERSE);
			if((p==0) || (p==1) || (p==2)){
				handImageOne.startAnimation(leftAnimation);
				arrowLayout.addView(handImageOne);
			}
			else{
				handImageTwo.startAnimation(rightAnimation);
				arrowLayout.addView(handImageTwo);
			}
			try{
			ImageButton counterButton = dialogView.findViewById(R.id.counterButton);
			Float leftPadding = (gameState.screenWidth)*(0.78125f);
			Log.d("MendicotLogs","Ham is here " + leftPadding.intValue());
			counterButton.setPadding(leftPadding.intValue(), 0, 0, 0);
			}
			catch(Exception e){e.printStackTrace();}
			gameLayout.addView(dialogView);
			dialogView.setVisibility(-1);
			// Spins until gameState.aiEnabled turns true, then posts message 12 to show the score
			// counter.
			new Thread(){
				@Override
				public void run(){
					while(!gameState.aiEnabled){
					}
					Message message = Message.obtain();
					message.what = 12;
					handler.sendMessage(message);
					Log.d("MendicotLogs","jjr out now");
				}
			}.start();
		} catch(Exception e){
			Log.d("MendicotLogs","jjr " + e);
			e.printStackTrace();
		}
		// All game events are drawn and scored through this handler on the UI thread. The codes
		// are: 0 remote card, 1 local card, 2 listen, 3 clear the table and check for game end, 4
		// AI turn, 5 trump icon, 6 and 7 AI chaining, 12 show the counter.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				boolean updatePieces = false;
				ImageView temp =null;
				switch (message.what) {

				// A card from the other device has been stored in currentCard.
				case 0:
					try {
							Log.d("MendicotLogs", "jjr plyd:" + currentCard);
							if(gameState.getPlayerName().equalsIgnoreCase("host")){
								Log.d("MendicotLogs", "jjr calling knowledgebase from case 0");
								recordCard(currentCard,gameState.playerOrder[gameState.roundNumber]);
							}

							// Card values encode suit as card/13 and rank as card%13; by the
							// cardImageIds table, rank 8 is the Ten. For example, card 34 is suit
							// 2, rank 8, which is suit2Ten. Each Ten played stores its suit in
							// playerBids and raises both pointCount and oppPointCount; at trick end
							// the losing side's count is taken back.
							if(currentCard % 13 ==8 ){
								playerBids[trickMendiCount]=(currentCard / 13);
								trickMendiCount++;
								pointCount++;
								oppPointCount++;
								playerScores[(currentCard / 13)]=1;
								playerTricks[(currentCard / 13)]=1;
							}
							// A lead-suit card scores its plain rank and a trump on another lead
							// scores plus 13; any other discard leaves the slot at -1.
							if((currentCard / 13) == leadSuit)
							{
								trickValues[gameState.roundNumber]= currentCard % 13;
							}
							else if(trumpSuit == (currentCard / 13)){
								trickValues[gameState.roundNumber]= (currentCard % 13) + 13;
								if(!trumpJustCalled)
									followSound.start();
							}
							Log.d("MendicotLogs", "jjr removed a view in case 0");
							Log.d("MendicotLogs", "jjr displaying played card");
							Log.d("MendicotLogs","jjr old indexhighest in case 0: " + highestSlot);
							int j=0;
							// This finds the slot 0–3 whose screenOrder entry equals the seat's
							// playerOrder value. It ends at 4 when nothing matches, and then no
							// marker is drawn.
							while(j<4){
								if(gameState.screenOrder[j] == gameState.playerOrder[highestSlot]){
									break;}		
								j++;
							}
							Log.d("MendicotLogs", "jjr removing prev. color at j = : " + j);

							// Removes the previous winner marker before drawing the new one for
							// the updated best slot.
							if(cardsPlayedInTrick > 0)
								cardFrame.removeAllViews();
							Log.d("MendicotLogs", "jjr cardweights: " +trickValues[0] + " " +trickValues[1] + " " +trickValues[2] +" " + trickValues[3] + " ");	
									// The seat with the highest weight leads the trick. Because
									// the test is strict, when every weight is still -1, highestSlot
									// keeps its old value.
									int max=-1;
									for(int i=0;i<4;i++)
										if(trickValues[i]>max){
											highestSlot=i;
											max=trickValues[i];
										}
									j=0;
									while(j<4){
										if(gameState.screenOrder[j] == gameState.playerOrder[highestSlot]){
											break;}		
										j++;
									}
									Log.d("MendicotLogs","jjr indexhighest in case 0: " + j);

							Log.d("MendicotLogs", "jjr j " +  j);
							if(j==0){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.5830f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.2080f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							try {
							updatePieces = true;
							temp=new ImageView(context);
							temp.setImageBitmap(BitmapFactory.decodeResource(getResources(), cardImageIds[currentCard],bitmapOptions));
							// i is the on-screen position of the player. Position 0 has no branch
							// here; refreshDrawer draws the local card at that same bottom
							// placement.
							int i=0;
							while(i<4){					
								if(gameState.screenOrder[i] == gameState.playerOrder[gameState.roundNumber]){
									break;
								}
								i++;
							}
							if(i==2){
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								temp.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(temp);
							}
							if(i==1){
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								temp.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(temp);
							}
							if(i==3){
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								temp.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(temp);
							}
							cardSound2.start();
							// Mid-trick, the arrow moves to the next player after the current
							// arrow's animation is cleared.
							if (cardsPlayedInTrick < 3) {
								int m = 0;
								while (m < 4) {
									if (gameState.screenOrder[m] == gameState.playerOrder[(gameState.roundNumber+ 1) % 4]) {
										break;
									}
									m++;
								}
								int p = 0;
								while (p < 4) {
									if (gameState.screenOrder[p] == gameState.playerOrder[gameState.roundNumber]) {
										break;
									}
									p++;
								}
								if (p != 3)
									handImageOne.clearAnimation();
								else
									handImageTwo.clearAnimation();
								awaitingNextHand=false;
								drawArrow(m);
							}
							if(j==2){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							if(j==1){ 
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
							if(j==3){ 
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
							Log.d("MendicotLogs", "jjr pj.turn b4 clear in case 0: " + gameState.roundNumber);
							trickCompleted=false;
							if (cardsPlayedInTrick == 3) {
								cardsPlayedInTrick = 0;
								trickCompleted=true;
								awaitingNextHand=true;
								Log.d("MendicotLogs", "jjr remove all views in case 0");
								// j becomes the winning slot.
								int max1=-1; j=-1;
								for(i=0;i<4;i++)
									if(trickValues[i]>max1){
										j=i;
										max1=trickValues[i];
									}
								i=0;
								while(i<4){					
									if(gameState.screenOrder[i] == gameState.playerOrder[gameState.roundNumber]){
										break;
									}
									i++;
								}
								// Runs before roundNumber becomes the winner, because the leader
								// is passed as roundNumber + 1.
								if(gameState.getPlayerName().equalsIgnoreCase("host")){
								for (int p = 1; p <= 2; p++) {
									predictHoldings(p, (gameState.roundNumber + 1) % 4,j);
								}
								}
								gameState.roundNumber = j;
								if(i!=3)
									handImageOne.clearAnimation();
								else
									handImageTwo.clearAnimation();					
								arrowLayout.removeAllViews();
								int L=gameState.roundNumber-2;
								if(L<0) L=gameState.roundNumber+2;
								// The trick goes to the local side when the winner's or the
								// partner's playerOrder entry equals getLocalSeat(). The winning
								// side keeps its Tens; the other count drops by the Tens in this
								// trick and their flags are cleared. Afterwards pointCount holds
								// the Tens taken by the local side and oppPointCount those taken by
								// the other side. For example, one Ten in a trick won locally
								// leaves pointCount 1 and oppPointCount 0.
								if((gameState.playerOrder[gameState.roundNumber] == gameState.getLocalSeat()) || (gameState.playerOrder[L] == gameState.getLocalSeat())){
									handsWon++;
									oppPointCount-=trickMendiCount;
									if(trickMendiCount>0)
										cardSound.start();
									for(int ind=0;ind<trickMendiCount;ind++){
										playerTricks[playerBids[ind]]=0;
										playerBids[ind]=0;

										}
								}
								else{
									oppHandsWon++;
									pointCount-=trickMendiCount;
									for(int ind1=0;ind1<trickMendiCount;ind1++){
										playerScores[playerBids[ind1]]=0;
										playerBids[ind1]=0;
										}
								}

								trickMendiCount=0;
								Log.d("MendicotLogs","Hands:" + handsWon);
								Log.d("MendicotLogs","Opponent Hands:" + oppHandsWon);
								Log.d("MendicotLogs","team mendis:" + playerScores[0] + " " + playerScores[1]  + " "+ playerScores[2]  + " " + playerScores[3]);
								Log.d("MendicotLogs"," Opposite team mendis:" + playerTricks[0] + " " + playerTricks[1]  + " "+ playerTricks[2]  + " " + playerTricks[3]);

								handsValue.setText(String.valueOf(handsWon));
								playerThreeScore.setText(String.valueOf(handsWon+oppHandsWon));
								for (i=0;i<4;i++){
									if(playerScores[i]==1){
										switch (i) {
										case 0:
											if (cardImageTwo.getVisibility() != View.VISIBLE) {
												// Each newly shown marker takes the next padding row
												// and advances mendiPaddingIndex. There are four rows,
												// one per Ten, and markers already visible keep
												// their place.
												cardImageTwo.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
												mendiPaddingIndex++;
											}
											cardImageTwo.setVisibility(1);
											break;
										case 1:
											if (cardImageThree.getVisibility() != View.VISIBLE) {
												cardImageThree.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
												mendiPaddingIndex++;
											}
											cardImageThree.setVisibility(1);
											break;
										case 2:
											if (cardImageOne.getVisibility() != View.VISIBLE) {
												cardImageOne.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
												mendiPaddingIndex++;
											}
											cardImageOne.setVisibility(1);
											break;
										case 3:
											if (bottomCardView.getVisibility() != View.VISIBLE) {
												bottomCardView.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
												mendiPaddingIndex++;
											}
										    bottomCardView.setVisibility(1);
										    break;
										}						
										}
									if(playerTricks[i]==1){
										switch (i) {
										case 0:
											if (cardImageSix.getVisibility() != View.VISIBLE) {
												// The other side's markers step through oppMendiPadding
												// rows the same way, using oppMendiPaddingIndex.
												cardImageSix.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
											cardImageSix.setVisibility(1);
											break;
										case 1:
											if (cardImageSeven.getVisibility() != View.VISIBLE) {
												cardImageSeven.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
											cardImageSeven.setVisibility(1);
											break;
										case 2:
											if (cardImageFive.getVisibility() != View.VISIBLE) {
												cardImageFive.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
											cardImageFive.setVisibility(1);
											break;
										case 3:
											if (cardImageEight.getVisibility() != View.VISIBLE) {
												cardImageEight.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
										    cardImageEight.setVisibility(1);
											break;
										}						
										}
								}
								// Entry values of 1 or less are kept as they are. Larger values
								// are replaced by the slot whose screenOrder entry matches them.
								highestSlot=(gameState.playerOrder[gameState.roundNumber]);
						if(highestSlot > 1) {
							for(i=0;i<4;i++){
								if(gameState.screenOrder[i] == highestSlot){
									highestSlot=i;
									break;
								}
								}
							}
								Log.d("MendicotLogs","jjr indexhighest in case 0 cardplayed==3 : " + highestSlot);
								for(i=0;i<4;i++){
									Log.d("MendicotLogs", trickValues[i] + "  jjr  ");
									trickValues[i]=-1;
									}
								// Same delayed hand-off as in refreshDrawer: wait 2.5 seconds,
								// then post 3, 2 or 4 depending on who leads next and whether the
								// game is decided.
								Thread k = new Thread() {
									@Override
									public void run() {		
										try {
												Log.d("MendicotLogs", "jjr started sleeping in case 0");
												Thread.sleep(2500);
												boolean gameDecided=false;
												if(!((gameState.playerOrder[gameState.roundNumber] > 1) && gameState.getPlayerName().equals("host") && (hands[gameState.playerOrder[gameState.roundNumber]-1].rankCount > 0))){
												Log.d("MendicotLogs", "jjr values in case 0: " + gameState.deckSize + " " + pointCount + " " + oppPointCount + " " + handsWon + " " + oppHandsWon);
												if(((pointCount+oppPointCount) == 4) && (trickCompleted == true)) { 
													if((pointCount != oppPointCount)||(handsWon >= 7 || oppHandsWon >= 7)){
														Log.d("MendicotLogs", "jjr flham=true in case 0");
														gameDecided=true;}
												}
												Message message1 = new Message();
												Log.d("MendicotLogs", "jjr calling case 3 from case 0");
												message1.what = 3;
												handler.sendMessage(message1);
												}
												if(!gameDecided){
												if((gameState.playerOrder[gameState.roundNumber] != gameState.getLocalSeat()) && gameState.getPlayerName().equals("client")) {
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 2 from case 0");
													message1.what = 2;
													handler.sendMessage(message1);
												} else if(gameState.getPlayerName().equals("host") && gameState.playerOrder[gameState.roundNumber] == 1){	
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 2 from case 0");
													message1.what = 2;
													handler.sendMessage(message1);
												}
												}
												if((gameState.playerOrder[gameState.roundNumber] > 1) && gameState.getPlayerName().equals("host")){
												if(hands[gameState.playerOrder[gameState.roundNumber]-1].rankCount > 0) { 
														Message message1 = new Message();
														Log.d("MendicotLogs", "jjr calling case 4 from case 0");
														message1.what = 4;
														handler.sendMessage(message1);
													}
												}
											} catch (Exception e) {
										Log.d("MendicotLogs", "jjr exception in case 0: " + e);
									}

								}
								};
								// Taps stay blocked until message 3 or 4 clears the table.
								inputEnabled=false;
								k.start();
								int g1=0;
								while(g1<4){					
									if(gameState.screenOrder[g1] == gameState.playerOrder[gameState.roundNumber]){
										break;
									}
									g1++;
								}
								drawArrow(g1);
								// isTrickOver is set when the delayed thread will start the next
								// step: on the client when the winner is not local, and on the
								// host when the winner's value is 1 or an AI with cards. Once set,
								// it suppresses the immediate hand-off below; the only code that
								// clears it is the AI's trick-end thread.
								if((gameState.playerOrder[gameState.roundNumber] == gameState.getLocalSeat())||(!gameState.getPlayerName().equals("client"))){
										if(gameState.getPlayerName().equals("host") && gameState.playerOrder[gameState.roundNumber] == 1)
											isTrickOver=true;
									}
									else{
										isTrickOver=true;
								}
								if((gameState.playerOrder[gameState.roundNumber] > 1) && gameState.getPlayerName().equals("host")){
									if(hands[gameState.playerOrder[gameState.roundNumber]-1].rankCount > 0) {
										isTrickOver=true;
									}			
								}
								// The turn is not advanced because the winner leads.
								updatePieces = false;
								}
								gameLayout.bringChildToFront(dialogView);
							} catch (Exception e) {
								Log.d("MendicotLogs", "jjr exception " + e);
								e.printStackTrace();
							}
							// Mid-trick: the next slot plays.
							if(updatePieces) { 
								gameState.roundNumber=(gameState.roundNumber+1)%4;
								Log.d("MendicotLogs","jjr increasing turn in case 0: " + gameState.roundNumber);
								cardsPlayedInTrick++;
							}
							Log.d("MendicotLogs", "jjr added a view(played_card) in case 0");
							Log.d("MendicotLogs", "jjr displayed played card");
							Log.d("MendicotLogs","jjr after played_card: " + gameState.roundNumber);
						} catch (Exception e) {
							Log.d("MendicotLogs","jjr pc error "+ e);
							e.printStackTrace();
						} 
						// Mid-trick hand-off when the next seat is not getLocalSeat(). The client
						// always listens; the host listens for entry values below 2 and runs the
						// AI for larger ones; neither once the game is decided.
						if((!isTrickOver) && (gameState.playerOrder[gameState.roundNumber] != gameState.getLocalSeat())){
							Log.d("MendicotLogs", "jjr values in case 0: " + gameState.deckSize + " " + pointCount + " " + oppPointCount + " " + handsWon + " " + oppHandsWon);
							boolean gameDecided=false;
							if(((pointCount+oppPointCount) == 4) && (trickCompleted == true)) { 
								if((pointCount != oppPointCount)||(handsWon >= 7 || oppHandsWon >= 7)){
									Log.d("MendicotLogs", "jjr flham=true in case 0");
									gameDecided=true;}
							}
							if(!gameDecided){

							if((gameState.getPlayerName().equals("client")) || ((gameState.getPlayerName().equals("host")) && (gameState.playerOrder[gameState.roundNumber] < 2))) { 
							try {
								Message message1 = new Message();
								Log.d("MendicotLogs", "jjr hello in pd");
								Log.d("MendicotLogs", "jjr calling case 2 from 0");
								message1.what = 2;
								handler.sendMessage(message1);
							} catch(Exception e){	
								Log.d("MendicotLogs", "jjr handler exception : " + e);
							}
							}
							}
							if(!gameDecided && gameState.getPlayerName().equals("host") && (gameState.playerOrder[gameState.roundNumber] > 1)){
								  try {
								        Message message1 = new Message();
									    Log.d("MendicotLogs", "jjr calling case 4 from 0");
								        message1.what = 4;
								        handler.sendMessage(message1);
								    } catch(Exception e){	
								    	Log.d("MendicotLogs", "jjr handler exception : " + e);
								    }
							}
						}
						Log.d("MendicotLogs", "jjr is handled again");	

					break;

				// AI turn: a background task picks the card, and the callback plays it on the UI
				// thread.
				case 4: {
					// A trick has just ended and the table holds no new card yet. The table is
					// cleared and the game-end check runs before the AI leads.
					if(awaitingNextHand && cardsPlayedInTrick==0){
					Log.d("MendicotLogs","jjr in case 4 of 1");
					playedCardFrame.removeAllViews();
					cardFrame.removeAllViews();
					Log.d("MendicotLogs","jjr in case 4 of 2");
					inputEnabled=true;
					awaitingNextHand=false;
					if (pointCount + oppPointCount == 4) {
						Log.d("MendicotLogs","jjr in case 4 of 34");
						if ((pointCount != oppPointCount) || handsWon >= 7 || oppHandsWon >= 7) {
							Log.d("MendicotLogs", "jjr in case 4 of 35");
							Intent intent;
							// The next game starts with a fresh 13-card hand.
							gameState.deckSize = 13;
							int L2;
							// L2 is turnIndex when that seat's entry equals getLocalSeat(),
							// otherwise the seat opposite it. The starting seat of the next game
							// is derived from it.
							if(gameState.playerOrder[gameState.turnIndex] == gameState.getLocalSeat()){
					    		  L2=gameState.turnIndex;}
					    		  else{
					    			  L2=gameState.turnIndex-2;
					    			  if(L2<0) L2=gameState.turnIndex+2;
					    		  }
							// The local side loses unless it has more rank-8 cards, or ties at 2
							// with 7 or more tricks. Example: 1 against 3 loses, while 2 against 2
							// with 7 local tricks wins.
							if (pointCount <= oppPointCount && (pointCount != oppPointCount || handsWon < 7)) {
								gameState.roundOver=false;
								gameState.meldScore += 1;
								// Losing all four rank-8 cards adds to teamBScore and sets
								// waitingForInput; on the winning side, taking all four adds to
								// teamAScore.
								if (oppPointCount != 4) {
									gameState.waitingForInput = false;
									if(gameState.playerOrder[L2] == gameState.getLocalSeat()) {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									} else {
										gameState.roundNumber = gameState.turnIndex;
									}
								} else {
									gameState.teamBScore += 1;
									gameState.waitingForInput = true;
									if(gameState.playerOrder[L2] == gameState.getLocalSeat()) {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									} else {
										gameState.roundNumber = (gameState.turnIndex + 2) % 4;
									}
								}
							} else {
								gameState.roundOver=true;
								gameState.passCount += 1;
								if (pointCount != 4) {
									gameState.waitingForInput = false;
									if(gameState.playerOrder[L2] == gameState.getLocalSeat()){
										gameState.roundNumber = gameState.turnIndex;
									} else {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									}
								} else {
									gameState.teamAScore += 1;
									gameState.waitingForInput = true;
									if(gameState.playerOrder[L2] == gameState.getLocalSeat()){
										gameState.roundNumber = (gameState.turnIndex + 2) % 4;
									} else {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									}
								}
							}
							Log.d("MendicotLogs", "jjr in case 4 of 33");
							// PLAY_AGAIN receives the session counters and the seat that starts
							// the next game.
							intent = new Intent("com.ttp.mendicot.PLAY_AGAIN");
							intent.putExtra("mode",1);
							intent.putExtra("totalGames", gameState.totalGames);
							intent.putExtra("gamesWon", gameState.passCount);
							intent.putExtra("gamesLost", gameState.meldScore);
							intent.putExtra("cotsGiven", gameState.teamAScore);
							intent.putExtra("cotsTaken", gameState.teamBScore);
							intent.putExtra("startTime", gameState.lastMoveTime);
							intent.putExtra("cot", gameState.waitingForInput);
							intent.putExtra("win", gameState.roundOver);
							intent.putExtra("turn", gameState.roundNumber);
							startActivity(intent);
							finish();
							gameState.aiEnabled=false;
							// break leaves the switch, so no AI move starts once the game has
							// ended.
							break;
						}
					}
					}
					Log.d("MendicotLogs", "jjr in case 4 of 3");
					Log.d("MendicotLogs", "jjr in case 4 of 4");
					// AsyncTask whose background step starts aiThread and joins it. onPostExecute
					// then runs the callback on the UI thread.
					class AiMoveTask extends AsyncTask<Integer, Void, Integer> {
						callbacks.Callback callback;
						AiMoveTask(callbacks.Callback callback) { this.callback = callback; }
						protected Integer computeAiMove(Integer... params) {
							// Off the UI thread: wait 2.5 seconds, spin while the game is off or
							// paused, then pick the card.
							aiThread = new Thread() {
								@Override
								public void run() {
									Log.d("MendicotLogs", "jjr started sleeping in case 4");
									try {
										Thread.sleep(2500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								// wait until the game is running and not paused
								while(gameState != null && (!gameState.aiEnabled || aiPaused)){
								}
								// onDestroy sets aiThread to null, so a thread released after that
								// skips the pick. The stored "AI" preference selects chooseCard2
								// only for "Easy".
								if(aiThread != null){
									// "Easy" selects chooseCard2; any other value, including the
									// default "Difficult", selects chooseCard. The argument is the
									// hands index playerOrder[seat]-1.
									if(context.getApplicationContext().getSharedPreferences("Mendicot", 0).
											  getString("AI", "Difficult").equalsIgnoreCase("Easy")){
									chosenCardIndex=chooseCard2((gameState.playerOrder[gameState.roundNumber])-1);}
									else{
									chosenCardIndex=chooseCard((gameState.playerOrder[gameState.roundNumber])-1);}
								}
							}
							};
							aiThread.start();
							try {
								// doInBackground blocks on this join, so the callback runs only
								// after the pick is done or skipped.
								aiThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}
						protected void finishAiTurn(Integer result){
							Log.d("MendicotLogs", "jjr in postexecute");
							callback.run();
						}
						@Override
						protected Integer doInBackground(Integer... params) {
							return computeAiMove(params);
						}
						@Override
						protected void onPostExecute(Integer result){
							finishAiTurn(result);
						}
					}
					new AiMoveTask(new callbacks.Callback(){
						@Override
						public void run(){
							// Returns early when a null hands array or hand makes this lookup
							// throw NullPointerException.
							try {
								Log.d("MendicotLogs","jjr ai played: " + hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex]);
							}
							catch(NullPointerException e){
								return;
							}
							if(gameState.getPlayerName().equalsIgnoreCase("host")){
								Log.d("MendicotLogs", "jjr calling knowledgebase from ai"); 
								recordCard(hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex],gameState.playerOrder[gameState.roundNumber]);
							}
							// The trump sound plays only for a trump card on a non-trump lead, and
							// not for the card that called trump.
							if(hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex]/13 == trumpSuit) 
										if(!(leadSuit==trumpSuit))
											if(!trumpJustCalled)
												followSound.start();
							// A rank-8 card from the AI is counted the same way as a tapped one.
							if(hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex] % 13 ==8 ){
								playerBids[trickMendiCount]=(hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex] / 13);
								trickMendiCount++;
								pointCount++;
								oppPointCount++;
								playerScores[(hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex] / 13)]=1;
								playerTricks[(hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex] / 13)]=1;
							}
							if(cardsPlayedInTrick > 0)
								cardFrame.removeAllViews();
									// highestSlot becomes the slot with the best value, and j its
									// on-screen position for the winner marker.
									int max=-1;
									for(int i=0;i<4;i++)
										if(trickValues[i]>max){
											highestSlot=i;
											max=trickValues[i];
										}
									int j=0;
									while(j<4){
										if(gameState.screenOrder[j] == gameState.playerOrder[highestSlot]){
											break;}		
										j++;
									}
									Log.d("MendicotLogs","jjr indexhighest in ai: " + j);
							Log.d("MendicotLogs", "jjr j " +  j);
							if(j==0){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.5830f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.2080f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							try {
							// Draws the AI card at its seat's on-screen position.
							ImageView aiCardView=new ImageView(context);
							aiCardView.setImageBitmap(BitmapFactory.decodeResource(getResources(), cardImageIds[hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex]],bitmapOptions));	
							int i=0;
							while(i<4){					
								if(gameState.screenOrder[i] == gameState.playerOrder[gameState.roundNumber]){
									break;
								}
								i++;
							}
							if(i==2){
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								aiCardView.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(aiCardView);
							}
							if(i==1){
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								aiCardView.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(aiCardView);
							}
							if(i==3){
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								aiCardView.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(aiCardView);
							}
							cardSound2.start();
							if(cardsPlayedInTrick < 3)
							{
								int m=0;
								while(m<4){					
									if(gameState.screenOrder[m] == gameState.playerOrder[(gameState.roundNumber+1)%4]){
										break;
									}
									m++;
								}
								int p=0;
								while(p<4){					
									if(gameState.screenOrder[p] == gameState.playerOrder[gameState.roundNumber]){
										break;
									}
									p++;
								}
								if(p!=3)handImageOne.clearAnimation();
								else handImageTwo.clearAnimation();
								awaitingNextHand=false;
								drawArrow(m);
							}
							if(j==2){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							if(j==1){ 
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
							if(j==3){ 
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
								// The AI's card goes to every connected device as one byte.
								OutputStream[] outputStreams=new OutputStream[gameState.getSockets().length];
								for(int m=0;m<gameState.getSockets().length;m++){
									try{
										Log.d("MendicotLogs", "(ai) jjr host played card telling " + gameState.getSockets()[m].getRemoteDevice().getName());
										outputStreams[m]=gameState.getSockets()[m].getOutputStream();
										outputStreams[m].write(hands[gameState.playerOrder[gameState.roundNumber]-1].ranks[chosenCardIndex]);
										Log.d("MendicotLogs", "jjr host played card told " + gameState.getSockets()[m].getRemoteDevice().getName());
									}catch(Exception e){
										Log.d("MendicotLogs","jjr telling " + e);
									}
								}
							// Rebuilds the AI's ranks without the chosen card. The picker has
							// already lowered rankCount, so the copy loop runs over the old size,
							// rankCount + 1.
							int new_cards[] = new int[hands[(gameState.playerOrder[gameState.roundNumber]-1)].rankCount]; 
							int n=0;
							for(int k=0;k<(hands[(gameState.playerOrder[gameState.roundNumber]-1)].rankCount)+1;k++){
								if(k!=chosenCardIndex) new_cards[n++]=hands[(gameState.playerOrder[gameState.roundNumber]-1)].ranks[k];
							}
							hands[(gameState.playerOrder[gameState.roundNumber]-1)].ranks= new_cards;
								Log.d("MendicotLogs","jjr pj.turn b4 clear in ai: " + gameState.roundNumber);
								trickCompleted=false;
								// Fourth card: the trick is scored as in case 0.
								if (cardsPlayedInTrick == 3) {
									cardsPlayedInTrick = 0;
									awaitingNextHand=true;
									Log.d("MendicotLogs", "jjr remove all views in ai");
									trickCompleted=true;
									int max1=-1; j=-1;
									for(i=0;i<4;i++)
										if(trickValues[i]>max1){
											j=i;
											max1=trickValues[i];
										}
									i=0;
									while(i<4){					
										if(gameState.screenOrder[i] == gameState.playerOrder[gameState.roundNumber]){
											break;
										}
										i++;
									}
									if(gameState.getPlayerName().equalsIgnoreCase("host")){
									for(int z=1;z<=2;z++){	
									predictHoldings(z,(gameState.roundNumber+1)%4,j);
									}
									}
										gameState.roundNumber=j;
									if(i!=3)handImageOne.clearAnimation();
									else handImageTwo.clearAnimation();
									arrowLayout.removeAllViews();
									int L=gameState.roundNumber-2;
									if(L<0) L=gameState.roundNumber+2;
									if((gameState.playerOrder[gameState.roundNumber] == gameState.getLocalSeat()) || (gameState.playerOrder[L] == gameState.getLocalSeat())){
										handsWon++;
										oppPointCount-=trickMendiCount;
										if(trickMendiCount>0)
											cardSound.start();
										for(int ind=0;ind<trickMendiCount;ind++){
											playerTricks[playerBids[ind]]=0;
											playerBids[ind]=0;

											}
									}
									else{
										oppHandsWon++;
										pointCount-=trickMendiCount;
										for(int ind1=0;ind1<trickMendiCount;ind1++){
											playerScores[playerBids[ind1]]=0;
											playerBids[ind1]=0;
											}
									}

									trickMendiCount=0;
									Log.d("MendicotLogs","Hands:" + handsWon);
									Log.d("MendicotLogs","Opponent Hands:" + oppHandsWon);
									Log.d("MendicotLogs","team mendis:" + playerScores[0] + " " + playerScores[1]  + " "+ playerScores[2]  + " " + playerScores[3]);
									Log.d("MendicotLogs"," Opposite team mendis:" + playerTricks[0] + " " + playerTricks[1]  + " "+ playerTricks[2]  + " " + playerTricks[3]);

									handsValue.setText(String.valueOf(handsWon));
									playerThreeScore.setText(String.valueOf(handsWon+oppHandsWon));
									for (i=0;i<4;i++){								
										if(playerScores[i]==1){
											switch (i) {
											case 0:
												if (cardImageTwo.getVisibility() != View.VISIBLE) {
													cardImageTwo.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
													mendiPaddingIndex++;
												}
												cardImageTwo.setVisibility(1);
												break;
											case 1:
												if (cardImageThree.getVisibility() != View.VISIBLE) {
													cardImageThree.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
													mendiPaddingIndex++;
												}
												cardImageThree.setVisibility(1);
												break;
											case 2:
												if (cardImageOne.getVisibility() != View.VISIBLE) {
													cardImageOne.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
													mendiPaddingIndex++;
												}
												cardImageOne.setVisibility(1);
												break;
											case 3:
												if (bottomCardView.getVisibility() != View.VISIBLE) {
													bottomCardView.setPadding(mendiPadding[mendiPaddingIndex][0],mendiPadding[mendiPaddingIndex][1],mendiPadding[mendiPaddingIndex][2],mendiPadding[mendiPaddingIndex][3]);
													mendiPaddingIndex++;
												}
											    bottomCardView.setVisibility(1);
											    break;
											}						
											}
										if(playerTricks[i]==1){
											switch (i) {
											case 0:
												if (cardImageSix.getVisibility() != View.VISIBLE) {
													cardImageSix.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
												cardImageSix.setVisibility(1);
												break;
											case 1:
												if (cardImageSeven.getVisibility() != View.VISIBLE) {
													cardImageSeven.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
												cardImageSeven.setVisibility(1);
												break;
											case 2:
												if (cardImageFive.getVisibility() != View.VISIBLE) {
													cardImageFive.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
												cardImageFive.setVisibility(1);
												break;
											case 3:
												if (cardImageEight.getVisibility() != View.VISIBLE) {
													cardImageEight.setPadding(oppMendiPadding[oppMendiPaddingIndex][0],oppMendiPadding[oppMendiPaddingIndex][1],oppMendiPadding[oppMendiPaddingIndex][2],oppMendiPadding[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
											    cardImageEight.setVisibility(1);
												break;
											}						
											}
									}
									Log.d("MendicotLogs","jjr in ai cardsplayed == 3 pj.turn: " + gameState.roundNumber);
									highestSlot=(gameState.playerOrder[gameState.roundNumber]);
									if(highestSlot > 1) {
										for(i=0;i<4;i++){
											if(gameState.screenOrder[i] == highestSlot){
												highestSlot=i;
												break;
											}
											}
										}									
									Log.d("MendicotLogs","jjr indexhighest in ai cardplayed==3 : " + highestSlot);
									for(i=0;i<4;i++){
										Log.d("MendicotLogs", trickValues[i] + "  jjr  ");
										trickValues[i]=-1;
										}

									// Waits 3 seconds and posts 3 or 4 like the other trick-end
									// threads. It then clears isTrickOver and posts 7 with
									// aiTurnPending set.
									Thread k = new Thread() {
										@Override
										public void run() {
											try {
												Log.d("MendicotLogs", "jjr started sleeping in ai");
												Thread.sleep(3000);	
												if(!((gameState.playerOrder[gameState.roundNumber] > 1) && (hands[gameState.playerOrder[gameState.roundNumber]-1].rankCount > 0))){
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 3 from ai");
													message1.what = 3;
													handler.sendMessage(message1);
												}
												if((gameState.playerOrder[gameState.roundNumber] > 1) && (hands[gameState.playerOrder[gameState.roundNumber]-1].rankCount > 0)) { 
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 4 from ai");
													message1.what = 4;
													handler.sendMessage(message1);
												}
												isTrickOver=false;
												Message message1 = new Message();
												Log.d("MendicotLogs", "jjr calling case 7 from ai");
												aiTurnPending = true;
												message1.what = 7;
												handler.sendMessage(message1);											
											} catch (Exception e) {
												Log.d("MendicotLogs", "jjr exception in case 4: " + e);
												e.printStackTrace();
											}
										}
									};
									inputEnabled=false;
									k.start();
									int g=0;
									while(g<4){					
										if(gameState.screenOrder[g] == gameState.playerOrder[gameState.roundNumber]){
											break;
										}
										g++;
									}
									drawArrow(g);
								 } else{
									// Mid-trick: advance to the next slot and let case 7 decide
									// who acts.
									gameState.roundNumber=(gameState.roundNumber+1)%4;
									Log.d("MendicotLogs","jjr increasing turn in case 4: " + gameState.roundNumber);
									cardsPlayedInTrick++;	
									Log.d("MendicotLogs","jjr hello again");
									Message message1 = new Message();
									Log.d("MendicotLogs", "jjr calling case 7 from ai1");
									aiTurnPending = true;
									message1.what = 7;
									handler.sendMessage(message1);
								}
								gameLayout.bringChildToFront(dialogView);
							} catch (Exception e) {
								Log.d("MendicotLogs", "jjr exception " + e);
								e.printStackTrace();
							}

						}
					}).execute(0);
					break;
				}
				case 1: 
					// Local tap: arg1 and arg2 are the tapped hand position.
					Log.d("MendicotLogs","jjr j: "+ message.arg1 + "  d: " + message.arg2);
					refreshDrawer(message.arg1,gameState.deckSize,message.arg2);
					Log.d("MendicotLogs", "jjr is handled again again");
					break;

				// Posts 4 for the AI and falls into case 7. There aiTurnPending has already been
				// cleared by the case 7 pass that posted 6, unless it was set again since, so it
				// stops.
				case 6: {
					Message message1 = new Message();
					message1.what = 4;
					Log.d("MendicotLogs", "jjr calling case 4 from case 6");
					handler.sendMessage(message1);
				}
				// falls through to case 7
				case 7: {
					// aiTurnPending makes each posting of 7 act at most once.
					if(!aiTurnPending)
						break;
					aiTurnPending=false;
					Log.d("MendicotLogs", "jjr values in case 7: " + gameState.deckSize + " " + pointCount + " " + oppPointCount + " " + handsWon + " " + oppHandsWon);
					// Game decided: nothing more is posted.
					if(((pointCount+oppPointCount) == 4) && (trickCompleted == true) && ((pointCount != oppPointCount)||(handsWon >= 7 || oppHandsWon >= 7))) { 
						Log.d("MendicotLogs", "jjr flham=true in case 7");
					}
					else if(!((gameState.playerOrder[gameState.roundNumber] == gameState.getLocalSeat()) ||
							(gameState.playerOrder[gameState.roundNumber] > 1))) { 
					// The next seat is neither local nor above 1, so the handler listens for the
					// other device.
					try {
						Message message1 = new Message();
						Log.d("MendicotLogs", "jjr hello");
						Log.d("MendicotLogs", "jjr calling case 2 from case 7");
						message1.what = 2;
						handler.sendMessage(message1);
						break;
					} catch(Exception e){	
						Log.d("MendicotLogs", "jjr handler exception : " + e);
						break;
					}
					}
					// The next seat is an AI in mid-trick, so message 6 posts 4. At a trick start
					// the trick-end thread has already posted 4.
					if((gameState.playerOrder[gameState.roundNumber] > 1) && (cardsPlayedInTrick!=0)) {
						        Message message1 = new Message();
							    Log.d("MendicotLogs", "jjr hello");
						        message1.what = 6;
							    Log.d("MendicotLogs", "jjr calling case 6 from case 7");
						        handler.sendMessage(message1);
					}
					break;
				}

				case 2:
					// Each message 2 starts a new listener thread for the other device.
					Log.d("MendicotLogs", "jjr started hearing");
					TwoPlayerHearThread hearThread = new TwoPlayerHearThread(game_screen_twoPlayer.this);
				    hearThread.start();
					break;
				// Shows the trump icon for the suit in arg1.
				case 5:
					if(message.arg1==0)
						cardImageTen.setVisibility(1);
					if(message.arg1==1)
						cardImageEleven.setVisibility(1);
					if(message.arg1==3)
						cardImageTwelve.setVisibility(1);
					if(message.arg1==2)
						cardImageNine.setVisibility(1);
					break;

				case 3: {
					// Trick-end pause is over: clear the table and re-enable taps.
					Log.d("MendicotLogs","jjr in case 3 of 1");
					playedCardFrame.removeAllViews();
					cardFrame.removeAllViews();
					Log.d("MendicotLogs","jjr in case 3 of 2");
					inputEnabled=true;
					// The game is not decided yet, so only the table is cleared.
					if(((pointCount+oppPointCount) != 4) || ((pointCount == oppPointCount) && (handsWon < 7 && oppHandsWon < 7))) {
					break;}
					gameState.deckSize = 13;
					int L1;
					// L1 is turnIndex when that seat is local, otherwise the seat opposite it.
					if(gameState.playerOrder[gameState.turnIndex] == gameState.getLocalSeat()){
			    		  L1=gameState.turnIndex;}
			    		  else{
			    			  L1=gameState.turnIndex-2;
			    			  if(L1<0) L1=gameState.turnIndex+2;
			    		  }
					// Same outcome rules as case 4. Here turnIndex is also set to the next game's
					// start seat.
					if (pointCount <= oppPointCount && (pointCount != oppPointCount || handsWon < 7)) {
						gameState.meldScore += 1;
						gameState.roundOver=false;
						if (oppPointCount != 4) {
							gameState.waitingForInput = false;
							if(gameState.playerOrder[L1] != gameState.getLocalSeat()) {
								gameState.roundNumber = gameState.turnIndex;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							}
						} else {
							gameState.teamBScore += 1;
							gameState.waitingForInput = true;
							if(gameState.playerOrder[L1] == gameState.getLocalSeat()) {
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 2) % 4;
							}
						}
					} else {
						gameState.passCount += 1;
						gameState.roundOver=true;
						if (pointCount != 4) {
							gameState.waitingForInput = false;
							if(gameState.playerOrder[L1] == gameState.getLocalSeat()){
								gameState.roundNumber = gameState.turnIndex;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							}
						} else {
							gameState.teamAScore += 1;
							gameState.waitingForInput = true;
							if(gameState.playerOrder[L1] != gameState.getLocalSeat()){
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 2) % 4;
							}
						}
					}
					gameState.turnIndex=gameState.roundNumber;
					Intent intent = new Intent("com.ttp.mendicot.PLAY_AGAIN");
					intent.putExtra("mode",1);
					intent.putExtra("totalGames", gameState.totalGames);
					intent.putExtra("gamesWon", gameState.passCount);
					intent.putExtra("gamesLost", gameState.meldScore);
					intent.putExtra("cotsGiven", gameState.teamAScore);
					intent.putExtra("cotsTaken", gameState.teamBScore);
					intent.putExtra("startTime", gameState.lastMoveTime);
					intent.putExtra("cot", gameState.waitingForInput);
					intent.putExtra("win", gameState.roundOver);
					intent.putExtra("turn", gameState.roundNumber);
					startActivity(intent);
					finish();
					gameState.aiEnabled=false;
					break;
				}

				// Shows the score counter once the game is enabled.
				case 12:
					dialogView.setVisibility(1);
					break;

				}
				super.handleMessage(message);
			}
		};
		// Runs after the handler exists, because openDrawer may post 2 or 4.
		try{
			openDrawer();
		} catch(Exception e1){
			Log.d("MendicotLogs","jjr" + " drawer  outside error:" + e1);
			e1.printStackTrace();
	} 
}

    FrameLayout gameFrame = null;
    FrameLayout handFrame = null;
    FrameLayout arrowFrame = null;
    LinearLayout linearLayout = null;
    LinearLayout.LayoutParams linearLayoutParams = null;

    TextView dialogStatView1;
    TextView dialogStatView2;
    TextView dialogStatView3;
    TextView dialogStatView4;
    TextView dialogStatView5;
    TextView dialogStatView6;

    /**
     * Id 0 is the session stats dialog; any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch(id) {
    	case 0:
    		return createSessionDialog();
    	}
    	return null;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.game_menu, menu);

		return true;
	}

    /**
     * Releases sounds and views, re-enables the keyguard and nulls aiThread. Any exception is
     * swallowed, which stops the rest of the cleanup without a report.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		Log.d("MendicotLogs"  ,"jjr calling ondestroy");
    	// A waiting AI thread sees null and skips its pick.
    	aiThread = null;
    	leftAnimation.cancel();
    	rightAnimation.cancel();
    	leftAnimation = null;
    	rightAnimation = null;
    	handImageOne.clearAnimation();
    	handImageOne.destroyDrawingCache();

    	handImageTwo.clearAnimation();
    	handImageTwo.destroyDrawingCache();
    	handImageOne = null;
        handImageTwo = null;
        cardBitmap=null;
        backBitmap=null;
        cardImageOne=null;
        cardImageTwo=null;
        cardImageThree=null;
        bottomCardView=null;
        cardImageFive=null;
        cardImageSix=null;
        cardImageSeven=null;
        cardImageEight=null;
        cardImageNine=null;
        cardImageTen=null;
        cardImageEleven=null;
        cardImageTwelve=null;
        statusText2=null;
        mendisLabel=null;
        handsValue=null;
        playerThreeScore=null;
        hintText=null;
        infoText=null;
        statusText=null;
        timerText = null;
        // Each MediaPlayer is released before its field is nulled.
        cardSound.release();
        cardSound=null;
        cardSound2.release();
        mediaPlayer.release();
        followSound.release();
        cardSound2=null;
        mediaPlayer=null;
        followSound=null;
        keyguardLock.reenableKeyguard();
        keyguardManager=null;
        keyguardLock=null;
        cardImageIds=null;
        context=null;

        trickView.release();
        trickView = null;
        cardImages=null;
        playerOneCard = null;
        playerTwoCard = null;
        continueOverlay = null;
        playerScores=null;
        playerTricks=null;
        playerBids=null;
        gameLayout.removeAllViews();
        gameLayout.destroyDrawingCache();
        playedCardFrame.removeAllViews();
        playedCardFrame.destroyDrawingCache();
        contentLayout.removeAllViews();
        contentLayout.destroyDrawingCache();
        cardFrame.removeAllViews();
        cardFrame.destroyDrawingCache();
        arrowLayout.removeAllViews();
        arrowLayout.destroyDrawingCache();
        cardFrame = null;
        arrowLayout = null;
        gameLayout = null;
        playedCardFrame = null;
        dialogView = null;
        contentLayout = null;
        contentParams = null;
        trickValues =null;
        gameState.cardBitmaps = null;
        gameState.cardViews = null;
        gameState =null;
        System.gc();

        Log.d("MendicotLogs"  ,"jjr finished calling ondestroy");
    	}catch(Exception e) {}
    }

    /**
     * Any menu item opens the session dialog, id 0.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showDialog(0);
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// aiPaused holds waiting AI threads until onRestart or onResume clears it.
		aiPaused = true;
		if(!gameState.aiEnabled) {
			gameState.voiceEnabled =true;
		}
	}

	@Override
    protected void onPrepareDialog (int id, Dialog dialog) {
		switch(id) {
    	case 0:
    		Log.d("MendicotLogs" ,"Heya jjr there dialog"+gameState.totalGames+"   "+gameState.passCount+"   "+gameState.meldScore+"   "+gameState.lastMoveTime);
    		// elapsed minutes since the recorded time
    		gameState.startTime=(Calendar.getInstance().getTimeInMillis()-gameState.lastMoveTime)/60000;
			// startTime now holds the elapsed minutes; for example, 150000 ms gives 2.
			sessionStatText1.setText(" "+gameState.totalGames);
			sessionStatText2.setText(" "+gameState.passCount);
			sessionStatText3.setText(" "+gameState.meldScore);
			sessionStatText4.setText(" "+gameState.teamAScore);
			sessionStatText5.setText(" "+gameState.teamBScore);
			sessionStatText6.setText(" "+gameState.startTime);
    	 	break;
    	}
    }

	@Override
	protected void onRestart()
	{
		Log.d("MendicotLogs"  ,"jjr calling onrestart");
		super.onRestart();
		// Lets a waiting AI thread go on after the activity returns.
		aiPaused = false;
		gameState.sortHand = true;
	}

	@Override
	protected void onResume()
	{
		Log.d("MendicotLogs"  ,"jjr calling onresume");
		super.onResume();
		// Clears the pause set by onPause or onBackPressed.
		aiPaused = false;
	}
}
