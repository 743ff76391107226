/*
 * Plays a game of Mendicot with the user at seat 0 and three bots at seats 1 to 3, with seats 0
 * and 2 forming the user's team. Cards are numbers 0 to 51 whose suit is card / 13 and rank card %
 * 13, and rank 8 is the mendi. The trump stays hidden until the first seat that cannot follow
 * suit. A card click, or a worker thread's bot choice, reaches handleGameMessage through
 * eventHandler as a numbered message; that method records the card, draws it, settles a full trick
 * and schedules the next seat, and short sleeper threads pace each step. Bots choose from per-bot
 * guesses that recordPlayedCard and updateCardPredictions refresh after every card and trick, and
 * the session totals kept in the application object go to the next screen when the game ends.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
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

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Random;

import resources.R;

/**
 * Game state lives in this activity's fields. It is shared between the main thread, which handles
 * the messages, and the worker threads started for delays and bot choices, so a change to a field
 * can affect both sides.
 */
public class game_screen_single extends Activity {

	/**
	 * Set by WeakHandler to the activity each time a message is delivered, or to null if the
	 * activity has already been collected by then.
	 */
	static game_screen_single currentInstance;
	ImageView opponentMendiView3;
	ImageView suitIcon2;
	ImageView suitIcon0;
	ImageView suitIcon1;
	Bitmap suitBitmap0;
	ImageView suitIcon3;
	Bitmap suitBitmap1;
	TextView handsLabel;
	Bitmap suitBitmap2;
	TextView mendisLabel;
	Bitmap suitBitmap3;
	TextView handsCount;
	TextView totalCount;
	TextView yoursLabel;
	TextView theirsLabel;
	/**
	 * Index 0 stays null because seat 0 is the user. Seats 1 to 3 each get a GameState holding
	 * that bot's hand (ranks, rankCount) and its own tables of guesses about the other seats.
	 */
	GameState[] botStates;
	TextView separatorLabel;
	TextView trumpLabel;
	/**
	 * The application object cast to Pass. It carries the flags the worker threads wait on
	 * (aiEnabled, paused) and the running session totals that are passed to the next screen.
	 */
	Pass sessionState;
	MediaPlayer handSound;
	/**
	 * One flag per card number, set by recordPlayedCard when the card reaches the table. Bots read
	 * it to tell which higher cards are already gone.
	 */
	boolean[] cardPlayed;
	MediaPlayer cardSound;
	/**
	 * playerLacksSuit[seat][suit] is set once a seat fails to follow that suit. This table is
	 * shared by all seats, unlike each bot's own lacksSuit.
	 */
	boolean[][] playerLacksSuit;
	/**
	 * Set for a seat that fails to follow when trumps were led, meaning it holds no trumps.
	 */
	boolean[] playerLacksTrump;
	MediaPlayer mendiSound;
	MediaPlayer cotSound;
	/**
	 * Seat whose card is expected next. It moves on after each card and is set to the trick winner
	 * when a trick ends.
	 */
	int turnSeat;
	/**
	 * For each card number, the seat that played it, or -1 until it is played.
	 */
	int[] cardsPlayer;
	/**
	 * Every card played, in play order, with trickCardCount as the next free slot. When a trick
	 * ends, its last four entries hold that trick starting from the leader.
	 */
	int[] trickCards;
	KeyguardManager myKM;
	/**
	 * Four padding sets for the team's mendi icons, used in turn through teamMen as icons are
	 * first shown. opponentMendiMargins does the same for the other team through oppToMen.
	 */
	int[][] teamMendiMargins;
	KeyguardManager.KeyguardLock KGL;
	int[][] opponentMendiMargins;
	TextView statGames;
	TextView statWins;
	TextView statLosses;
	ImageView highestTopView;
	TextView statCotsGiven;
	ImageView highestSideView;
	TextView statCotsTaken;
	/**
	 * The latest bot worker. onDestroy sets it to null, and the worker checks that before it
	 * plays.
	 */
	Thread aiThread;
	ImageView continueOverlay;
	TextView statMinutes;
	Float padLeft;
	BitmapFactory.Options decodeOptions;
	Float padRight;
	Float padTop;
	Float padBottom;
	SharedPreferences prefs;
	/**
	 * Set when a bot turn is scheduled. Case 2 moves to the next seat only if this is still true
	 * after the card is handled; a finished trick clears it first, so turnSeat stays on the
	 * winner.
	 */
	boolean pendingAdvance;
	TranslateAnimation leftAnim;
	TranslateAnimation rightAnim;
	/**
	 * Index into the current bot's ranks of the card the worker chose; message 2 reads it.
	 */
	int playedCardIndex;
	ImageView seatView;
	ImageView seatViewRight;
	Bitmap seatBitmap;
	Bitmap seatBitmapRight;
	View drawer;
	ImageView teamMendiView2;
	ImageView teamMendiView0;
	int screenWidth;
	ImageView teamMendiView1;
	int screenHeight;
	ImageView teamMendiView3;
	ImageView opponentMendiView2;
	ImageView opponentMendiView0;
	ImageView opponentMendiView1;
	/**
	 * Set when a bot's trump reveal plays the mendi sound. While it is set, case 2 skips the cot
	 * sound, and the next bot that cannot follow once trumps are known clears it.
	 */
	boolean mendiSoundPlayed = false;
	boolean lacksRound2 = false;
	/**
	 * The user's cards in descending card-number order; only the first handSize entries are
	 * current.
	 */
	int[] myCards = new int[13];
	int handSize = 13;
	/**
	 * cardResIds[n] is the drawable resource for card number n.
	 */
	int[] cardResIds = new int[52];
	Context context = this;
	ImageButton drawerButton = null;
	GameView gameTable = null;
	/**
	 * One view per card in the user's hand, kept in the same order as myCards.
	 */
	ImageView[] handImages = new ImageView[13];
	/**
	 * Tells drawTurnArrow which arrow view to animate: seatView for seats 0 to 2, and
	 * seatViewRight for seat 3.
	 */
	boolean seatArrowGoingLeft = true;
	/**
	 * Tricks won by the user's team; otherHandsWon counts the tricks won by the other team.
	 */
	int handsWon = 0;
	/**
	 * mendis and mendisOfOtherTeam both rise for every mendi put on the table. When the trick
	 * ends, the losing team's count drops by cNo, so only the winners keep those mendis. Example:
	 * a mendi in a trick the user's team wins takes both counts from 0 to 1, then
	 * mendisOfOtherTeam falls back to 0.
	 */
	int mendis = 0;
	/**
	 * teamTrk[suit] and oppTrk[suit] are 1 while that suit's mendi counts for the team. Both are
	 * set when a mendi is played, and the losing team's entries are cleared when the trick ends.
	 */
	int[] teamTrk = {0, 0, 0, 0};
	int otherHandsWon = 0;
	int mendisOfOtherTeam = 0;
	int[] oppTrk = {0, 0, 0, 0};
	/**
	 * Number of mendis on the table in the current trick; their suits are in
	 * mendisSuits[0..cNo-1].
	 */
	int cNo = 0;
	int[] mendisSuits = {0, 0, 0, 0};
	FrameLayout rootLayout = null;
	FrameLayout playArea = null;
	FrameLayout spareLayout = null;
	LinearLayout handLayout = null;
	LinearLayout.LayoutParams cardPlayParams = null;
	/**
	 * Suit of the trick's first card. It must be set before recordPlayedCard records the leading
	 * card, because that method compares each card against it.
	 */
	int leadSuit = -1;
	/**
	 * Cleared while a finished trick is shown, and restored when case 3 or 4 clears the table.
	 */
	boolean canClick = true;
	/**
	 * Cleared by a click and set again after the hand is redrawn, so one card cannot be played
	 * twice before its message is handled.
	 */
	boolean myTurn = false;
	boolean arrowShown = false;
	/**
	 * Stays false until the first seat cannot follow suit. That seat's card then fixes trumpSuit
	 * for everyone.
	 */
	boolean trumpRevealed = false;
	int trumpSuit = -1;
	/**
	 * Seat currently winning the trick. prevIndexHighest keeps the previous winner so refreshTrick
	 * can remove its marker.
	 */
	int indexHighest = 0;
	int prevIndexHighest = 0;
	/**
	 * How many cards the trick held before the card now being chosen or played, from 0 to 3.
	 */
	int trickPosition = 0;
	/**
	 * Per seat, the strength of that seat's card in this trick: the rank for a lead-suit card,
	 * rank + 13 for a trump, and -1 for a discard. Example: the trump mendi scores 8 + 13 = 21,
	 * which is above any lead-suit card.
	 */
	int[] trickValues = new int[4];
	boolean allMendisDone = false;
	int trickCardCount = 0;
	/**
	 * Next free row of teamMendiMargins; oppToMen plays the same role for opponentMendiMargins.
	 */
	int teamMen = 0;
	int oppToMen = 0;
	/**
	 * Created with the activity, so it runs on the main thread's looper. Worker threads post to it
	 * to get each step back onto the UI thread.
	 */
	WeakHandler eventHandler = new WeakHandler(this);

	/**
	 * Builds the stats dialog and keeps its text views in the stat fields, which onPrepareDialog
	 * fills each time the dialog is shown. The OK handler does nothing beyond the dialog's own
	 * dismiss.
	 */
	private Dialog createStatActivityDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("THIS SESSION");

		View textEntryView = View.inflate(getBaseContext(), R.layout.stats_dialog, null);
		builder.setView(textEntryView);

		statGames=(TextView)textEntryView.findViewById(R.id.statGames);
		statWins=(TextView)textEntryView.findViewById(R.id.statWins);
		statLosses=(TextView)textEntryView.findViewById(R.id.statLosses);
		statCotsGiven=(TextView)textEntryView.findViewById(R.id.statCotsGiven);
		statCotsTaken=(TextView)textEntryView.findViewById(R.id.statCotsTaken);
		statMinutes=(TextView)textEntryView.findViewById(R.id.statMinutes);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}

		});

		return builder.create();
	}

	/**
	 * Picks a card for a bot seat and returns its index in that bot's ranks. It uses the bot's
	 * inferences (lacksSuit, lacksTrump, possible, suits) and the shared cardPlayed table. rankCount is
	 * decremented here, but the card stays in ranks until message 2 rebuilds the array, so the
	 * hand must not be reread in between.
	 */
	public int chooseDifficultCard(int seat)
	{
		// Every path ends with indexPlayed as an index into bot.ranks. That array is sorted in
		// descending card order: suits from 3 down to 0, and within each suit the highest rank
		// first.
		int indexPlayed = -1;
		GameState bot = botStates[seat];
		// Leading a new trick.
		if (trickPosition == 0)
		{
			for (int i = 0; i < bot.rankCount; i++)
			{
				Log.d("MendicotLogs", " jjr " + bot.ranks[i]);
			}
			Log.d("MendicotLogs", "hello1 jjr-1 " + bot.rankCount + " " + bot.ranks.length + " " + seat);

			// look for a suit in which every higher card is held or already played
			int oldSuit = -1;
			indexPlayed = 0;
			// Walks the hand once. Each time a new suit starts, indexPlayed is that suit's highest
			// card, and the whole run of that suit is copied into myTemp.
			while (true)
			{
				int card = bot.ranks[indexPlayed];
				if (oldSuit != card / 13)
				{
					oldSuit = card / 13;
					boolean canTrump;
					// canTrump is true when the next or previous opponent is known to be out of
					// this suit and is not marked trumpless. For the trump suit it is set to true,
					// so this loop never leads a trump.
					if (card / 13 != trumpSuit)
					{
						int next = (seat + 1) % 4;
						int prev = (seat + 3) % 4;
						canTrump = bot.lacksSuit[next][oldSuit] && !bot.lacksTrump[next]
								|| bot.lacksSuit[prev][oldSuit] && !playerLacksTrump[prev];
					}
					else
					{
						canTrump = true;
					}
					int[] myTemp = new int[13];
					int tempInd = -1;
					int j = indexPlayed;
					while (oldSuit == bot.ranks[j] / 13)
					{
						tempInd++;
						myTemp[tempInd] = bot.ranks[j];
						j++;
						if (j == bot.rankCount)
							break;
					}
					// The suit's top card is led only if every rank above it is already played, no
					// opponent can trump it, the bot does not hold that suit's mendi, and the
					// partner may hold it. Example: holding the 11 when the 12 is gone passes the
					// first test.
					if (holdsAllAbove(bot.ranks[indexPlayed] % 13, myTemp, tempInd) && !canTrump
							&& bot.suits[oldSuit] != seat && bot.possible[(seat + 2) % 4][oldSuit])
					{
						Log.d("MendicotLogs", "hello2 jjr" + indexPlayed);
						break;
					}
				}
				indexPlayed++;
				if (indexPlayed >= bot.rankCount)
				{
					indexPlayed = -1;
					break;
				}
			}
			// Fallback: take the lowest card of the suit that pickLeastSuit returns. That card is
			// the last entry of the suit's run, found where the next entry (wrapping to 0) has a
			// different suit. Example: ranks 50, 45, 20, 14, 3 with suit 1 give index 3.
			if (indexPlayed == -1)
			{
				int lacksSuit = pickLeastSuit(seat);
				Log.d("MendicotLogs", "hello22 jjr" + lacksSuit);
				for (int j = 0; j < bot.rankCount; j++)
				{
					int wrapped = (j + 1) % bot.rankCount;
					if (bot.ranks[j] / 13 == lacksSuit && (bot.ranks[wrapped] / 13 != lacksSuit || wrapped == 0))
					{
						Log.d("MendicotLogs", "hello3 jjr" + j);
						indexPlayed = j;
						break;
					}
				}
				// If that suit's mendi is still out, look for another lead. It must be the
				// lowest-ranked non-trump card in a suit whose mendi is played or is the bot's own
				// (the mendi itself excluded), that hasPlayableSuit accepts or whose mendi is
				// gone, and that neither opponent is known to lack unless trumps are known.
				if (!cardPlayed[bot.ranks[indexPlayed] / 13 * 13 + 8])
				{
					Log.d("MendicotLogs", "hello2 jjr bye" + indexPlayed);
					int maxSpecInd = -1;
					int maxSpecRank = 100;
					for (int j = 0; j < bot.rankCount; j++)
					{
						int value = bot.ranks[j];
						if (value % 13 < maxSpecRank && value / 13 != trumpSuit
								&& (value % 13 != 8 && bot.suits[value / 13] == seat || cardPlayed[value / 13 * 13 + 8])
								&& (hasPlayableSuit(seat, value / 13) || bot.suits[value / 13] == 10)
								&& (!bot.lacksSuit[(seat + 1) % 4][value / 13] && !bot.lacksSuit[(seat + 3) % 4][value / 13] || bot.done))
						{
							Log.d("MendicotLogs", "jjr is here " + bot.ranks[j]);
							maxSpecRank = bot.ranks[j] % 13;
							maxSpecInd = j;
						}
					}
					if (maxSpecInd != -1)
					{
						Log.d("MendicotLogs", "hello4 jjr" + maxSpecInd);
						indexPlayed = maxSpecInd;
					}
					else
					{
						// No such card. If trumps are known, look for a suit the partner is out of
						// while not marked trumpless and that the bot holds, and lead the bot's
						// lowest card of that suit.
						int suitTry = -1;
						if (bot.done)
						{
							for (suitTry = 0; suitTry < 4; suitTry++)
							{
								int partner = (seat + 2) % 4;
								if (suitTry != trumpSuit && bot.lacksSuit[partner][suitTry] && !bot.lacksTrump[partner]
										&& hasCardOfSuit(seat, suitTry))
								{
									Log.d("MendicotLogs", "hello5444 jjr" + suitTry);
									for (int k = 0; k < bot.rankCount; k++)
									{
										int wrapped = (k + 1) % bot.rankCount;
										if (bot.ranks[k] / 13 == suitTry && (bot.ranks[wrapped] / 13 != suitTry || wrapped == 0))
										{
											Log.d("MendicotLogs", "hello6 jjr" + k);
											indexPlayed = k;
											break;
										}
									}
									// If that lowest card is the mendi, step to the entry before
									// it, which is the next higher card, when it is the same suit.
									// Otherwise move on to the next suit.
									if (bot.ranks[indexPlayed] % 13 == 8 && bot.rankCount > 1)
									{
										int before = indexPlayed - 1;
										if (before < 0)
											before = bot.rankCount - 1;
										if (bot.ranks[before] / 13 != suitTry)
											continue;
										indexPlayed = before;
										Log.d("MendicotLogs", "hello7 jjr" + indexPlayed);
									}
									Log.d("MendicotLogs", "hello9 jjr" + indexPlayed);
									break;
								}
							}
						}
						// Reached when trumps are unknown or when no suit passed (suitTry ran to
						// 4). With more than one card, step backwards from the chosen card past
						// any mendis, wrapping from 0 to the end, and stop at the first non-mendi.
						if ((!bot.done || suitTry == 4) && bot.rankCount > 1)
						{
							// step back past mendis to the previous card
							int temp1 = indexPlayed;
							do
							{
								if (bot.ranks[temp1] % 13 != 8)
									break;
								if (--temp1 < 0)
									temp1 = bot.rankCount - 1;
							}
							while (temp1 != indexPlayed);
							indexPlayed = temp1;
							Log.d("MendicotLogs", "hello10 jjr" + indexPlayed);
						}
					}
				}
			}
			// A led card counts by its plain rank, even a trump. Followers of a trump lead also
			// store plain ranks, so all of them compare on the same scale.
			int card = bot.ranks[indexPlayed];
			leadSuit = card / 13;
			trickValues[turnSeat] = card % 13;
		}
		else
		{
			// Following: maxDiff is the best value on the table and maxi is its seat. hasSpecial
			// marks a counted card of value 8, a mendi of the lead suit, or 21, the trump mendi.
			int maxi = -1;
			int maxDiff = -1;
			boolean hasSpecial = false;
			for (int i = 0; i < 4; i++)
			{
				if (trickValues[i] == 8 || trickValues[i] == 21)
					hasSpecial = true;

				if (trickValues[i] > maxDiff)
				{
					maxi = i;
					maxDiff = trickValues[i];
				}
			}
			// True when the seat two away from maxi is this bot, meaning the bot's partner is
			// currently winning.
			boolean partnerLead = (maxi - 2 < 0 ? maxi + 2 : maxi - 2) == turnSeat;

			// myTemp gets the bot's lead-suit cards from highest to lowest, with leadTop as the
			// last index. pick ends as the ranks index of the lowest of them, so pick - leadTop +
			// t addresses myTemp[t]. Example: ranks 40, 38, 25, 22, 10 with lead suit 1 give pick
			// 3, leadTop 1, and index 2 for myTemp[0].
			int[] myTemp = new int[13];
			int leadTop = -1;
			int pick = -1;
			for (int i = 0; i < bot.rankCount; i++)
			{
				if (leadSuit == bot.ranks[i] / 13)
				{
					leadTop++;
					myTemp[leadTop] = bot.ranks[i];
					pick = i;
				}
			}
			// True when every lead-suit rank above the current best is either in this hand or
			// already played.
			boolean holdsTop = holdsAllAbove(maxDiff, myTemp, leadTop);

			// whether the next player is known to be out of the lead suit and still holds trumps
			boolean nextCanCut;
			// The last seat has nobody after it, and a trump lead cannot be cut.
			if (trickPosition != 3 && leadSuit != trumpSuit)
			{
				int next = (seat + 1) % 4;
				nextCanCut = bot.lacksSuit[next][leadSuit] && !bot.lacksTrump[next];
			}
			else
			{
				nextCanCut = false;
			}

			// Paths that set indexPlayed themselves leave through break follow. break chooser
			// instead lands on indexPlayed = chosen.
			follow:
			{
				// The bot holds no card of the lead suit.
				if (leadTop == -1)
				{
					Log.d("MendicotLogs", "jjr ai doesn't have " + leadSuit);
					if (!bot.done)
					{
						// this bot reveals the trump: pick the suit with the best weighted points
						int[] sumPoints = new int[4];
						int[] numCards = new int[4];
						int p1 = 0, p2 = 0, p3 = 0, p4 = 0;
						// Per suit, count the cards and add up their ranks. Because the hand is in
						// descending order, p1 to p4 end as the rank of each suit's lowest card.
						for (int i = 0; i < bot.rankCount; i++)
						{
							switch (bot.ranks[i] / 13)
							{
							case 0 :
								numCards[0]++;
								p1 = bot.ranks[i] % 13;
								sumPoints[0] += bot.ranks[i] % 13;
								break;
							case 1 :
								numCards[1]++;
								p2 = bot.ranks[i] % 13;
								sumPoints[1] += bot.ranks[i] % 13;
								break;
							case 2 :
								numCards[2]++;
								p3 = bot.ranks[i] % 13;
								sumPoints[2] += bot.ranks[i] % 13;
								break;
							case 3 :
								numCards[3]++;
								p4 = bot.ranks[i] % 13;
								sumPoints[3] += bot.ranks[i] % 13;
								break;
							}
						}

						// Take each suit's lowest card out of its total before weighting.
						sumPoints[0] -= p1;
						sumPoints[1] -= p2;
						sumPoints[2] -= p3;
						sumPoints[3] -= p4;

						// The mendi sound marks the reveal. The flag also keeps case 2 from adding
						// the cot sound for this same card.
						if (!mendiSoundPlayed)
						{
							if (mendiSound == null)
								mendiSound = MediaPlayer.create(context, R.raw.mendi);

							if (mendiSound != null)
								mendiSound.start();

							mendiSoundPlayed = true;
						}

						// Weight each total by the number of cards left after the lowest. Example:
						// ranks 10, 6 and 2 give (18 - 2) x 2 = 32, while 12 and 4 give (16 - 4) x
						// 1 = 12, so the first suit becomes trump.
						for (int i = 0; i < 4; i++)
						{
							sumPoints[i] *= numCards[i] - 1;
						}

						int j;
						// If no suit scored above zero, add the lowest ranks back so single-card
						// suits can still compete.
						for (j = 0; j < 4 && sumPoints[j] <= 0; j++) {}
						if (j == 4)
						{
							sumPoints[0] += p1;
							sumPoints[1] += p2;
							sumPoints[2] += p3;
							sumPoints[3] += p4;
						}

						int maxPoints = sumPoints[0];
						int maxSuit = 0;
						// Keep the highest score. On a tie where exactly one of the two suits has
						// lost its mendi, the suit whose played card numbers give the larger sum x
						// count wins; when both mendis are gone, the later suit takes over.
						for (int k = 1; k < 4; k++)
						{
							int points = sumPoints[k];
							if (points > maxPoints)
							{
								maxSuit = k;
								maxPoints = points;
							}
							if (points == maxPoints)
							{
								boolean maxMendiPlayed = cardPlayed[maxSuit * 13 + 8];
								boolean kMendiPlayed = cardPlayed[k * 13 + 8];
								if (maxMendiPlayed ^ kMendiPlayed)
								{
									int suma = 0, count = 0;
									for (int i = maxSuit * 13; i < (maxSuit + 1) * 13; i++)
									{
										if (cardPlayed[i])
										{
											count++;
											suma += i;
										}
									}
									int max = suma * count;
									int suma2 = 0, count2 = 0;
									for (int i = k * 13; i < (k + 1) * 13; i++)
									{
										if (cardPlayed[i])
										{
											count2++;
											suma2 += i;
										}
									}
									if (suma2 * count2 > max)
									{
										maxPoints = sumPoints[k];
										maxSuit = k;
									}
								}
								else if (kMendiPlayed)
								{
									maxSuit = k;
									maxPoints = points;
								}
							}
						}
						// Every bot is told the trump, not only this one, so all of their later
						// choices use it.
						bot.done = true;
						bot.current = maxSuit;
						// This bot's trump cards, highest first, with trumpTop as the last index.
						int[] trumps = new int[13];
						int trumpTop = -1;
						for (int i = 0; i < bot.rankCount; i++)
						{
							if (bot.ranks[i] / 13 == bot.current)
							{
								trumpTop++;
								trumps[trumpTop] = bot.ranks[i];
							}
						}
						trumpRevealed = true;
						trumpSuit = bot.current;
						for (int i = 1; i <= 3; i++)
						{
							botStates[i].done = true;
							botStates[i].current = trumpSuit;
						}

						// Play the first trump, scanning from the highest, that is either a
						// non-mendi when a mendi is at stake and the next seat can cut, or the
						// mendi when the next seat cannot cut or no higher trump is out. Otherwise
						// play the lowest trump, stepping up one if that lowest card is the mendi
						// and other trumps exist.
						indexPlayed = 0;
						while (true)
						{
							if (indexPlayed >= bot.rankCount)
							{
								indexPlayed = pick;
								break;
							}
							int value = bot.ranks[indexPlayed];
							if (value / 13 == bot.current)
							{
								if (hasSpecial && nextCanCut && value % 13 != 8
										|| value % 13 == 8 && (!nextCanCut || holdsAllAbove(8, trumps, trumpTop)))
								{
									break;
								}
								if (indexPlayed == bot.rankCount - 1 || bot.ranks[indexPlayed + 1] / 13 != bot.current)
								{
									if (bot.ranks[indexPlayed] % 13 == 8 && trumpTop != 0)
										indexPlayed--;
									break;
								}
							}
							indexPlayed++;
						}
						// A trump scores rank + 13 so it beats any lead-suit card.
						trickValues[turnSeat] = bot.ranks[indexPlayed] % 13 + 13;

						// Message 5 shows the trump suit's icon from the main thread.
						Message moth = Message.obtain();
						moth.what = 5;
						moth.arg1 = bot.ranks[indexPlayed] / 13;
						eventHandler.sendMessage(moth);
					}
					else
					{
						// Trumps are already known, so reset the flag; case 2 may then play the
						// cot sound for this card.
						mendiSoundPlayed = false;
						int chosen = 0;
						chooser:
						{
							// The partner is winning, so look for a mendi to give. otherMendi is
							// the non-trump mendi from the suit with the fewest cards, and
							// trumpMendi is the trump mendi.
							if (partnerLead)
							{
								int leastDiff = 1000;
								int trumpMendi = -1;
								int otherMendi = -1;
								for (int i = 0; i < bot.rankCount; i++)
								{
									if (bot.ranks[i] % 13 == 8)
									{
										if (bot.ranks[i] / 13 != bot.current)
										{
											int count1p = 0;
											for (int j = 0; j < bot.rankCount; j++)
											{
												if (bot.ranks[j] / 13 == bot.ranks[i] / 13)
													count1p++;
											}
											if (count1p < leastDiff)
											{
												otherMendi = i;
												leastDiff = count1p;
											}
										}
										else
										{
											trumpMendi = i;
										}
									}
								}

								boolean noMendi;
								if (trumpMendi != -1 || otherMendi != -1)
								{
									int[] trumps = new int[13];
									int trumpTop = -1;
									for (int k = 0; k < bot.rankCount; k++)
									{
										if (bot.ranks[k] / 13 == bot.current)
										{
											trumpTop++;
											trumps[trumpTop] = bot.ranks[k];
										}
									}
									// A non-trump mendi is discarded if no higher lead-suit card
									// is out and the next seat cannot cut, or if the bot is last.
									// The trump mendi is played at value 21 unless the next seat
									// can cut while a higher trump is out and the bot is not last.
									if (otherMendi != -1 && (holdsTop && !nextCanCut || trickPosition == 3))
									{
										pick = otherMendi;
										noMendi = false;
									}
									else if (trumpMendi == -1 || nextCanCut && !holdsAllAbove(8, trumps, trumpTop) && trickPosition != 3)
									{
										noMendi = true;
									}
									else
									{
										trickValues[turnSeat] = 21;
										pick = trumpMendi;
										noMendi = false;
									}
								}
								else
								{
									noMendi = true;
								}

								// Last to play with nothing to give: discard the lowest card of
								// pickLeastSuit's suit, and score it as a trump if it is one.
								if (trickPosition == 3 && noMendi)
								{
									// dump a card
									int lack = pickLeastSuit(seat);
									for (int j = 0; j < bot.rankCount; j++)
									{
										int wrapped = (j + 1) % bot.rankCount;
										if (bot.ranks[j] / 13 == lack && (bot.ranks[wrapped] / 13 != lack || wrapped == 0))
										{
											pick = j;
											break;
										}
									}
									if (bot.ranks[pick] / 13 == trumpSuit)
										trickValues[turnSeat] = bot.ranks[pick] % 13 + 13;
									indexPlayed = pick;
								}
								else
								{
									dump:
									{
										// No mendi to give and the bot is not last.
										if (noMendi)
										{
											int[] trumps = new int[13];
											int trumpTop = -1;
											for (int k = 0; k < bot.rankCount; k++)
											{
												if (bot.ranks[k] / 13 == bot.current)
												{
													trumpTop++;
													trumps[trumpTop] = bot.ranks[k];
												}
											}

											// Without trumps, discard the lowest non-mendi card.
											// In each suit, the first candidate ranked above 8 is
											// passed over once while that suit's mendi is out and
											// is not the bot's own.
											if (trumpTop == -1)
											{
												indexPlayed = 0;
												int maxRank = 100;
												boolean noLead = false;
												int tempSuit = -1;
												for (int i = 0; i < bot.rankCount; i++)
												{
													int value = bot.ranks[i];
													if (tempSuit != value / 13)
													{
														tempSuit = value / 13;
														noLead = true;
													}
													if (value % 13 < maxRank && value % 13 != 8)
													{
														if (noLead && value % 13 > 8 && bot.suits[value / 13] != seat
																&& !cardPlayed[value / 13 * 13 + 8])
														{
															noLead = false;
														}
														else
														{
															maxRank = value % 13;
															indexPlayed = i;
														}
													}
												}
												break dump;
											}

											// No mendi on the table and the partner holds an 8 or
											// better: discard the lowest non-trump non-mendi card.
											// If there is none, chosen stays 0; when that entry is
											// a trump, the trumps fill indices 0 to trumpTop, so
											// adding trumpTop reaches the lowest trump.
											if (!hasSpecial && maxDiff >= 8)
											{
												int lowest = 100;
												chosen = 0;
												for (int i = 0; i < bot.rankCount; i++)
												{
													int value = bot.ranks[i];
													if (value % 13 < lowest && value / 13 != trumpSuit && value % 13 != 8)
													{
														lowest = value % 13;
														chosen = i;
													}
												}
												int[] ranks = bot.ranks;
												while (ranks[chosen] % 13 == 8 && bot.rankCount > 1)
												{
													if (++chosen == bot.rankCount)
													{
														chosen = 0;
														break;
													}
												}
												if (ranks[chosen] / 13 == trumpSuit)
												{
													chosen += trumpTop;
													trickValues[turnSeat] = ranks[chosen] % 13 + 13;
												}
												break chooser;
											}

											// Start from the highest trump when a mendi is at
											// stake and the next seat is out of the lead suit;
											// otherwise start from the lowest trump.
											int start;
											if (hasSpecial && bot.lacksSuit[(seat + 1) % 4][leadSuit])
												start = 0;
											else
												start = trumpTop;

											// If the starting card is the bot's only trump, is the
											// mendi, and a higher trump is out, discard from
											// pickLeastSuit's suit instead. If it is the mendi
											// among several trumps, move one step inward.
											if (trumps[start] % 13 == 8 && trumpTop == 0 && !holdsAllAbove(8, trumps, trumpTop))
											{
												int lack = pickLeastSuit(seat);
												for (int j = 0; j < bot.rankCount; j++)
												{
													int wrapped = (j + 1) % bot.rankCount;
													if (bot.ranks[j] / 13 == lack && (bot.ranks[wrapped] / 13 != lack || wrapped == 0))
													{
														pick = j;
														break;
													}
												}
												if (bot.ranks[pick] / 13 == trumpSuit)
													trickValues[turnSeat] = bot.ranks[pick] % 13 + 13;
											}
											else
											{
												if (trumps[start] % 13 == 8 && trumpTop > 0 && !holdsAllAbove(8, trumps, trumpTop))
												{
													if (start == 0)
														start++;
													else
														start--;
												}
												trickValues[turnSeat] = trumps[start] % 13 + 13;
												for (int i = 0; i < bot.rankCount; i++)
												{
													if (bot.ranks[i] == trumps[start])
													{
														pick = i;
														break;
													}
												}
											}
										}
										indexPlayed = pick;
									}
								}
							}
							else
							{
								// The opponent is winning, so the bot tries to trump.
								boolean needTrump;
								if (trickPosition == 1)
								{
									int partner = (seat + 2) % 4;
									if (bot.lacksSuit[partner][leadSuit] && !bot.lacksTrump[partner] && !nextCanCut)
									{
										int m;
										for (m = 0; m <= leadTop && myTemp[m] % 13 != 8; m++) {}
										if (m <= leadTop)
										{
											indexPlayed = pick - leadTop + m;
											trickValues[turnSeat] = bot.ranks[indexPlayed] % 13;
											needTrump = false;
										}
										else
										{
											indexPlayed = pick;
											needTrump = true;
										}
									}
									else
									{
										indexPlayed = pick;
										needTrump = true;
									}
								}
								else
								{
									indexPlayed = pick;
									needTrump = true;
								}

								if (needTrump)
								{
									int[] trumps = new int[13];
									int trumpTop = -1;
									for (int i = 0; i < bot.rankCount; i++)
									{
										if (bot.ranks[i] / 13 == bot.current)
										{
											trumpTop++;
											trumps[trumpTop] = bot.ranks[i];
										}
									}

									// No trumps: discard by the same rule as in the partner case
									// above.
									if (trumpTop == -1)
									{
										indexPlayed = 0;
										int maxRank = 100;
										boolean noLead = false;
										int tempSuit = -1;
										for (int i = 0; i < bot.rankCount; i++)
										{
											int value = bot.ranks[i];
											if (tempSuit != value / 13)
											{
												tempSuit = value / 13;
												noLead = true;
											}
											if (value % 13 < maxRank && value % 13 != 8)
											{
												if (noLead && value % 13 > 8 && bot.suits[value / 13] != seat
														&& !cardPlayed[value / 13 * 13 + 8])
												{
													noLead = false;
												}
												else
												{
													maxRank = value % 13;
													indexPlayed = i;
												}
											}
										}
									}
									else
									{
										int choice;
										// Trick already trumped: t counts our trumps that beat the
										// top trump, and trumps[t - 1] is the cheapest of them.
										if (maxDiff > 12)
										{
											int t;
											for (t = 0; t <= trumpTop && trumps[t] % 13 + 13 >= maxDiff; t++) {}
											if (t != 0)
											{
												int below = t - 1;
												found:
												{
													// If the cheapest winning trump ranks below 8, play
													// the trump mendi instead when the next seat cannot
													// cut or no higher trump is out.
													if (trumps[below] % 13 < 8)
													{
														for (choice = 0; choice <= trumpTop; choice++)
														{
															if (trumps[choice] % 13 == 8 && (!nextCanCut || holdsAllAbove(8, trumps, trumpTop)))
																break found;
														}
													}
													choice = below;
												}
												// With a mendi at stake, more seats to come and the
												// next seat out of the lead suit, use the highest
												// trump instead.
												if (hasSpecial && choice == below && trickPosition != 3 && trumps[choice] % 13 != 8
														&& bot.lacksSuit[(seat + 1) % 4][leadSuit])
												{
													choice = 0;
												}
												else if (t - 2 < 0 && trickPosition == 3 && bot.suits[leadSuit] != 10)
												{
													// Only one trump wins, the bot is last, and the lead
													// suit's mendi has not been played: discard the
													// lowest non-trump non-mendi card instead of
													// trumping, with the same pass-over rule for high
													// cards.
													int tempSuit = -1;
													int lowest = 100;
													indexPlayed = 0;
													boolean noLead = false;
													for (int i = 0; i < bot.rankCount; i++)
													{
														int value = bot.ranks[i];
														if (tempSuit != value / 13)
														{
															tempSuit = value / 13;
															noLead = true;
														}
														if (value % 13 < lowest && value % 13 != 8 && value / 13 != bot.current)
														{
															if (noLead && value % 13 > 8 && bot.suits[value / 13] != seat
																	&& !cardPlayed[value / 13 * 13 + 8])
															{
																noLead = false;
															}
															else
															{
																lowest = value % 13;
																indexPlayed = i;
															}
														}
													}
													// Step over mendis. If that runs off the end,
													// restart at 1 when ranks[0] is a trump, otherwise
													// at 0. A trump result is moved to the last
													// non-mendi card of the trump run, its lowest, and
													// scored as a trump.
													int[] ranks = bot.ranks;
													while (ranks[indexPlayed] % 13 == 8 && bot.rankCount > 1)
													{
														if (++indexPlayed == bot.rankCount)
														{
															indexPlayed = ranks[0] / 13 == trumpSuit ? 1 : 0;
															break;
														}
													}
													if (ranks[indexPlayed] / 13 == trumpSuit)
													{
														for (int j = indexPlayed + 1; j < bot.rankCount; j++)
														{
															int value = bot.ranks[j];
															if (value / 13 != trumpSuit)
																break;
															if (value % 13 != 8)
																indexPlayed = j;
														}
														trickValues[turnSeat] = bot.ranks[indexPlayed] % 13 + 13;
													}
													choice = -1;
												}
											}
											else
											{
												// No trump of the bot's beats the one on the table:
												// discard the lowest non-trump non-mendi card using
												// the same steps.
												int lowest = 100;
												indexPlayed = 0;
												for (int i = 0; i < bot.rankCount; i++)
												{
													int value = bot.ranks[i];
													if (value % 13 < lowest && value / 13 != bot.current && value % 13 != 8)
													{
														lowest = value % 13;
														indexPlayed = i;
													}
												}
												int[] ranks = bot.ranks;
												while (ranks[indexPlayed] % 13 == 8 && bot.rankCount > 1)
												{
													if (++indexPlayed == bot.rankCount)
													{
														indexPlayed = ranks[0] / 13 == trumpSuit ? 1 : 0;
														break;
													}
												}
												if (ranks[indexPlayed] / 13 == trumpSuit)
												{
													for (int j = indexPlayed + 1; j < bot.rankCount; j++)
													{
														int value = bot.ranks[j];
														if (value / 13 != trumpSuit)
															break;
														if (value % 13 != 8)
															indexPlayed = j;
													}
													trickValues[turnSeat] = bot.ranks[indexPlayed] % 13 + 13;
												}
												choice = -1;
											}
										}
										else
										{
											// The trick is not yet trumped. Use the highest trump
											// when a mendi is at stake, others still follow, the
											// next seat can cut, and the bot's top trump is the
											// best one left. Otherwise use the lowest trump, or
											// the one above it if the lowest is the mendi.
											if (hasSpecial && trickPosition != 3 && nextCanCut && holdsAllAbove(trumps[0] % 13, trumps, trumpTop))
												choice = 0;
											else if (trumps[trumpTop] % 13 == 8 && trumpTop > 0)
												choice = trumpTop - 1;
											else
												choice = trumpTop;

											// A lone trump that is the mendi, with a higher trump
											// still out, is kept; the bot discards from
											// pickLeastSuit's suit instead.
											if (trumps[choice] % 13 == 8 && trumpTop == 0 && !holdsAllAbove(8, trumps, trumpTop))
											{
												int lack = pickLeastSuit(seat);
												for (int j = 0; j < bot.rankCount; j++)
												{
													int wrapped = (j + 1) % bot.rankCount;
													if (bot.ranks[j] / 13 == lack && (bot.ranks[wrapped] / 13 != lack || wrapped == 0))
													{
														indexPlayed = j;
														break;
													}
												}
												if (bot.ranks[indexPlayed] / 13 == trumpSuit)
													trickValues[turnSeat] = bot.ranks[indexPlayed] % 13 + 13;
												choice = -1;
											}
											else
											{
												// Otherwise the trump mendi replaces the choice when
												// the next seat cannot cut or no higher trump is
												// out.
												for (int i = 0; i <= trumpTop; i++)
												{
													if (trumps[i] % 13 == 8 && (!nextCanCut || holdsAllAbove(8, trumps, trumpTop)))
													{
														choice = i;
														break;
													}
												}
											}
										}
										// Score the chosen trump, find its index in ranks, and
										// leave through break chooser so indexPlayed is taken from
										// chosen.
										if (choice != -1)
										{
											trickValues[turnSeat] = trumps[choice] % 13 + 13;
											for (chosen = 0; chosen < bot.rankCount; chosen++)
											{
												if (bot.ranks[chosen] == trumps[choice])
													break chooser;
											}
										}
									}
								}
							}
							break follow;
						}
						indexPlayed = chosen;
					}
				}
				else if (partnerLead)
				{
					// The partner is winning, but a later seat could still take the trick with a
					// higher lead-suit card or a cut.
					if (trickPosition != 3 && (!holdsTop || nextCanCut))
					{
						// The partner's card is 8 or higher. With a mendi at stake and no cut to
						// fear, play the highest lead card, unless it beats the partner by at most
						// one rank or the top is secure; in those cases play the lowest. Example:
						// the partner's 8 against the bot's 9 gives 9 - 8 = 1, so the lowest is
						// played.
						if (maxDiff >= 8)
						{
							if (hasSpecial && !nextCanCut)
							{
								indexPlayed = pick - leadTop;
								if (bot.ranks[indexPlayed] % 13 - maxDiff <= 1 || holdsTop)
									indexPlayed = pick;
							}
							else
							{
								// Otherwise play the lowest lead card, or the card above it if the
								// lowest is the mendi and more cards exist.
								if (bot.ranks[pick] % 13 == 8 && leadTop > 0)
									pick--;
								indexPlayed = pick;
							}
							trickValues[turnSeat] = bot.ranks[indexPlayed] % 13;
						}
						else
						{
							// The partner is below 8. t counts the bot's lead cards of rank 9 or
							// more; if there are any and no cut is feared, play the lowest of
							// them, myTemp[t - 1].
							int t;
							for (t = 0; t <= leadTop && myTemp[t] % 13 >= 9; t++) {}
							if (t != 0)
							{
								if (!nextCanCut)
									pick = pick - leadTop + t - 1;
								else if (bot.ranks[pick] % 13 == 8 && leadTop > 0)
									pick--;
							}
							indexPlayed = pick;
							trickValues[turnSeat] = bot.ranks[indexPlayed] % 13;
						}
					}
					else
					{
						// The partner's trick is safe or the bot is last: give the lead-suit mendi
						// if held, otherwise the lowest lead card. Example: ranks 11, 8, 3 give t
						// = 1 and play the 8; ranks 11, 3 give t = 2 > leadTop and play the 3.
						int t;
						for (t = 0; t <= leadTop && myTemp[t] % 13 != 8; t++) {}
						indexPlayed = pick - leadTop + (t > leadTop ? leadTop : t);
						trickValues[turnSeat] = bot.ranks[indexPlayed] % 13;
					}
				}
				else
				{
					boolean noMendiPlay;
					// mendiCheck plays the lead-suit mendi when the bot is last, or when no later
					// higher card or cut can take the trick and the best card is below 8. It also
					// plays it at position 1 when the partner is out of the suit and not marked
					// trumpless, and the next seat cannot cut.
					mendiCheck:
					{
						if (trickPosition != 3 && (!holdsTop || nextCanCut) || maxDiff >= 8)
						{
							if (trickPosition != 1)
							{
								noMendiPlay = true;
								break mendiCheck;
							}
							int partner = (seat + 2) % 4;
							if (!bot.lacksSuit[partner][leadSuit] || bot.lacksTrump[partner] || nextCanCut)
							{
								noMendiPlay = true;
								break mendiCheck;
							}
						}
						int t;
						for (t = 0; t <= leadTop && myTemp[t] % 13 != 8; t++) {}
						if (t <= leadTop)
						{
							pick = pick - leadTop + t;
							trickValues[turnSeat] = bot.ranks[pick] % 13;
							noMendiPlay = false;
						}
						else
						{
							noMendiPlay = true;
						}
					}
					if (noMendiPlay)
					{
						// t counts the lead cards ranked at or above the best value, so myTemp[t -
						// 1] is the cheapest card that can win; t of 0 means no lead card can win.
						int t;
						for (t = 0; t <= leadTop && myTemp[t] % 13 >= maxDiff; t++) {}
						// The bot cannot win: play the lowest card, or the card above it if the
						// lowest is the mendi.
						if (t == 0)
						{
							if (bot.ranks[pick] % 13 == 8 && leadTop > 0)
								pick--;
							trickValues[turnSeat] = bot.ranks[pick] % 13;
						}
						else if (!hasSpecial && trickPosition != 1)
						{
							// No mendi on the table and the bot is not second to play: win as
							// cheaply as the checks allow.
							Log.d("MendicotLogs", "jjr has card222 ");
							int below = t - 1;
							decide:
							{
								// If the cheapest winner is below 8 and seats remain, either play
								// the lead mendi when the bot holds it, it is the highest card
								// left and the next seat cannot cut, or climb to the lowest card
								// above 8 among the winners. Example: ranks 12, 10, 5, 2 against a
								// 4 give t = 3; the 5 is below 8, so the scan from t - 2 finds the
								// 10 and t becomes 2.
								if (myTemp[below] % 13 != 8)
								{
									Log.d("MendicotLogs", "jjr has card22222 ");
									if (myTemp[below] % 13 < 8 && trickPosition != 3)
									{
										if (bot.suits[leadSuit] == seat && holdsAllAbove(8, myTemp, leadTop))
										{
											int next = (seat + 1) % 4;
											if (!bot.lacksSuit[next][leadSuit] || bot.lacksTrump[next])
											{
												for (int i = 0; i < bot.rankCount; i++)
												{
													int value = bot.ranks[i];
													if (value / 13 == leadSuit && value % 13 == 8)
														pick = i;
												}
												break decide;
											}
										}
										for (int k = t - 2; k >= 0; k--)
										{
											if (myTemp[k] % 13 > 8)
											{
												t = k + 1;
												Log.d("MendicotLogs", "jjr has card1 " + myTemp[t] % 13);
												break;
											}
										}
										Log.d("MendicotLogs", "jjr has card2 " + myTemp[t - 1] % 13);
										pick = pick - leadTop + t - 1;
										Log.d("MendicotLogs", "jjr has card3 " + bot.ranks[pick] % 13);
									}
									else
									{
										// The cheapest winner is 8 or more, or the bot is last:
										// play that winner, unless the bot is last with a single
										// winner, the lead mendi is out and not its own, and holds
										// is false. In that case pick keeps the lowest card.
										Log.d("MendicotLogs", "jjr has card2wqedq ");
										boolean holds = t <= leadTop ? holdsAllAbove(myTemp[t] % 13, myTemp, leadTop) : false;
										int owner = bot.suits[leadSuit];
										if (owner == seat || t - 2 >= 0 || holds || trickPosition != 3 || owner == 10)
											pick = pick - leadTop + t - 1;
									}
								}
								else if (t - 2 >= 0)
								{
									// The cheapest winner is the mendi: play the next higher card
									// if one exists, otherwise keep the lowest.
									pick = pick - leadTop + t - 2;
								}
							}
							trickValues[turnSeat] = bot.ranks[pick] % 13;
						}
						else
						{
							// A mendi is on the table, or the bot is second to play.
							if (trickPosition == 1)
							{
								// If the partner cannot hold the lead mendi and none is on the
								// table, win with the cheapest winner when the next seat may hold
								// that mendi, or is out of the suit and isKnownVoid reports it may
								// hold any mendi; otherwise keep the lowest. In the remaining
								// cases play the highest lead card, unless it is the mendi among
								// others.
								if (!bot.possible[(seat + 2) % 4][leadSuit] && !hasSpecial)
								{
									int next = (seat + 1) % 4;
									if (bot.possible[next][leadSuit] || bot.lacksSuit[next][leadSuit] && isKnownVoid(seat, next))
										pick = pick - leadTop + t - 1;
								}
								else
								{
									int lowest = pick - leadTop;
									if (bot.ranks[lowest] % 13 != 8 || leadTop <= 0)
										pick = lowest;
								}
								Log.d("MendicotLogs", "jjr in cardsPlayed == 1");
								// The mendi is not played here while a higher winner exists; step
								// to the card above it.
								if (bot.ranks[pick] % 13 == 8 && t - 2 >= 0)
								{
									Log.d("MendicotLogs", "jjr in cardsPlayed == 1 if");
									pick--;
								}
							}
							int position = trickPosition;
							// Third to play: the highest lead card, unless it is the mendi among
							// others. Last to play: the cheapest winner.
							if (position == 2)
							{
								int lowest = pick - leadTop;
								if (bot.ranks[lowest] % 13 != 8 || leadTop <= 0)
									pick = lowest;
							}
							if (position == 3)
								pick = pick - leadTop + t - 1;
							trickValues[turnSeat] = bot.ranks[pick] % 13;
						}
					}
					indexPlayed = pick;
				}
			}
		}

		// Only the count drops here. Message 2 later removes the card from ranks, so
		// playedCardIndex must still index the old array at that point.
		botStates[seat].rankCount--;

		return indexPlayed;
	}

	/**
	 * Simpler bot choice with the same contract as chooseDifficultCard: it returns an index into
	 * bot.ranks, sets leadSuit when leading and trickValues for the bot's seat, and lowers
	 * rankCount. It looks only at the table and the bot's own hand, not at the guess tables.
	 */
	public int chooseEasyCard(int seat)
	{
		int chosen = 0;
		int indexPlayed = -1;
		GameState bot = botStates[seat];
		if (trickPosition != 0)
		{
			// The same trick summary as the hard bot: the best value and its seat, whether a mendi
			// counts, whether the partner is winning, and the lead cards in myTemp with pick at
			// the lowest.
			int maxi = -1;
			int maxDiff = -1;
			boolean hasSpecial = false;
			for (int i = 0; i < 4; i++)
			{
				if (trickValues[i] == 8 || trickValues[i] == 21)
					hasSpecial = true;

				if (trickValues[i] > maxDiff)
				{
					maxi = i;
					maxDiff = trickValues[i];
				}
			}
			boolean partnerLead = (maxi - 2 < 0 ? maxi + 2 : maxi - 2) == turnSeat;

			int[] myTemp = new int[13];
			int leadTop = -1;
			int pick = -1;
			for (int i = 0; i < bot.rankCount; i++)
			{
				if (leadSuit == bot.ranks[i] / 13)
				{
					leadTop++;
					myTemp[leadTop] = bot.ranks[i];
					pick = i;
				}
			}

			// Paths that set indexPlayed themselves leave through break done. usePick paths fall
			// through to indexPlayed = pick.
			done:
			{
				usePick:
				{
					if (leadTop == -1)
					{
						Log.d("MendicotLogs", "jjr ai doesn't have " + leadSuit);
						if (!bot.done)
						{
							// this bot reveals the trump: the suit it holds most of
							int[] numCards = new int[4];
							for (int i = 0; i < bot.rankCount; i++)
							{
								switch (bot.ranks[i] / 13)
								{
								case 0 :
									numCards[0]++;
									break;
								case 1 :
									numCards[1]++;
									break;
								case 2 :
									numCards[2]++;
									break;
								case 3 :
									numCards[3]++;
									break;
								}
							}
							if (!mendiSoundPlayed)
							{
								if (mendiSound == null)
									mendiSound = MediaPlayer.create(context, R.raw.mendi);

								if (mendiSound != null)
									mendiSound.start();

								mendiSoundPlayed = true;
							}
							// Ties go to the lower suit number, because only a strictly larger
							// count replaces the best. indexPlayed briefly holds the suit here.
							int most = -1;
							for (int i = 0; i < 4; i++)
							{
								if (numCards[i] > most)
								{
									indexPlayed = i;
									most = numCards[i];
								}
							}
							bot.done = true;
							bot.current = indexPlayed;
							trumpRevealed = true;
							trumpSuit = indexPlayed;
							for (int i = 1; i <= 3; i++)
							{
								botStates[i].done = true;
								botStates[i].current = trumpSuit;
							}
							// Play the trump mendi if it comes up first, otherwise the last card
							// of the trump run, which is its lowest. pick is used only if no trump
							// is found.
							indexPlayed = 0;
							while (true)
							{
								int count = bot.rankCount;
								if (indexPlayed >= count)
								{
									indexPlayed = pick;
									break;
								}
								int value = bot.ranks[indexPlayed];
								if (value / 13 == bot.current && (value % 13 == 8 || indexPlayed == count - 1
										|| bot.ranks[indexPlayed + 1] / 13 != bot.current))
								{
									break;
								}
								indexPlayed++;
							}
							trickValues[turnSeat] = bot.ranks[indexPlayed] % 13 + 13;
							Message message = new Message();
							message.what = 5;
							message.arg1 = bot.ranks[indexPlayed] / 13;
							eventHandler.sendMessage(message);
							break done;
						}
						mendiSoundPlayed = false;
						int lowest = 100;
						// The opponent is winning.
						if (!partnerLead)
						{
							int[] trumps = new int[13];
							int trumpTop = -1;
							for (int i = 0; i < bot.rankCount; i++)
							{
								if (bot.ranks[i] / 13 == bot.current)
								{
									trumpTop++;
									trumps[trumpTop] = bot.ranks[i];
								}
							}
							noTrumps:
							{
								if (trumpTop != -1)
								{
									int choice;
									chosenTrump:
									{
										int k;
										// The trick is not trumped: use the highest trump when a
										// mendi is at stake and seats remain, otherwise the
										// lowest, but switch to the trump mendi whenever it is
										// held.
										if (maxDiff <= 12)
										{
											indexPlayed = 0;
											if (hasSpecial && trickPosition != 3)
												choice = 0;
											else
												choice = trumpTop;
											k = 0;
											while (true)
											{
												if (k > trumpTop)
													break chosenTrump;
												if (trumps[k] % 13 == 8)
													break;
												k++;
											}
											choice = k;
										}
										else
										{
											// The trick is trumped, and t counts the trumps that
											// beat it. With none, discard the lowest non-trump
											// non-mendi card into pick. With some, take the
											// cheapest winner, or the trump mendi if the cheapest
											// is below 8, or the highest trump when a mendi is at
											// stake and seats remain.
											int t;
											for (t = 0; t <= trumpTop && trumps[t] % 13 + 13 >= maxDiff; t++) {}
											if (t == 0)
											{
												pick = 0;
												for (int i = 0; i < bot.rankCount; i++)
												{
													int value = bot.ranks[i];
													if (value % 13 < lowest && value / 13 != bot.current && value % 13 != 8)
													{
														lowest = value % 13;
														pick = i;
													}
												}
												int[] ranks = bot.ranks;
												while (ranks[pick] % 13 == 8 && bot.rankCount > 1)
												{
													if (++pick == bot.rankCount)
													{
														pick = ranks[0] / 13 == trumpSuit ? 1 : 0;
														break;
													}
												}
												indexPlayed = 0;
												if (ranks[pick] / 13 == trumpSuit)
												{
													for (int j = pick + 1; j < bot.rankCount; j++)
													{
														int value = bot.ranks[j];
														if (value / 13 != trumpSuit)
															break;
														if (value % 13 != 8)
															pick = j;
													}
													trickValues[turnSeat] = bot.ranks[pick] % 13 + 13;
												}
												choice = -1;
											}
											else
											{
												indexPlayed = 0;
												int below = t - 1;
												found:
												{
													if (trumps[below] % 13 < 8)
													{
														for (k = 0; k <= trumpTop; k++)
														{
															if (trumps[k] % 13 == 8)
																break found;
														}
													}
													k = below;
												}
												if (hasSpecial && k == below && trickPosition != 3)
													choice = 0;
												else
													choice = k;
											}
										}
									}
									// Find the chosen trump in ranks and leave through break
									// noTrumps, which ends at break done.
									if (choice != -1)
									{
										trickValues[turnSeat] = trumps[choice] % 13 + 13;
										while (indexPlayed < bot.rankCount)
										{
											if (bot.ranks[indexPlayed] == trumps[choice])
												break noTrumps;
											indexPlayed++;
										}
									}
									break usePick;
								}
								// No trumps: play the lowest non-mendi card of any suit.
								indexPlayed = 0;
								for (int i = 0; i < bot.rankCount; i++)
								{
									int value = bot.ranks[i];
									if (value % 13 < lowest && value % 13 != 8)
									{
										lowest = value % 13;
										indexPlayed = i;
									}
								}
							}
							break done;
						}
						// The partner is winning with something other than a lead-suit 12, and
						// seats remain after this one.
						if (maxDiff != 12 && trickPosition != 3)
						{
							int[] trumps = new int[13];
							int trumpTop = -1;
							for (int i = 0; i < bot.rankCount; i++)
							{
								if (bot.ranks[i] / 13 == bot.current)
								{
									trumpTop++;
									trumps[trumpTop] = bot.ranks[i];
								}
							}
							int found;
							// No mendi on the table and the partner holds 8 or more: play the
							// trump mendi if held. Otherwise discard the lowest non-trump
							// non-mendi card, falling back to the lowest trump as in the hard bot.
							if (!hasSpecial && maxDiff >= 8)
							{
								int k = 0;
								while (true)
								{
									if (k > trumpTop)
									{
										k = -1;
										break;
									}
									if (trumps[k] % 13 == 8)
										break;
									k++;
								}
								if (k == -1)
								{
									indexPlayed = 0;
									for (int i = 0; i < bot.rankCount; i++)
									{
										int value = bot.ranks[i];
										if (value % 13 < lowest && value / 13 != bot.current && value % 13 != 8)
										{
											lowest = value % 13;
											indexPlayed = i;
										}
									}
									int[] ranks = bot.ranks;
									while (ranks[indexPlayed] % 13 == 8 && bot.rankCount > 1)
									{
										if (++indexPlayed == bot.rankCount)
										{
											indexPlayed = 0;
											break;
										}
									}
									if (ranks[indexPlayed] / 13 == trumpSuit)
									{
										indexPlayed += trumpTop;
										trickValues[turnSeat] = ranks[indexPlayed] % 13 + 13;
									}
									break done;
								}
								trickValues[turnSeat] = trumps[k] % 13 + 13;
								found = 0;
								while (true)
								{
									if (found >= bot.rankCount)
										break usePick;
									if (bot.ranks[found] == trumps[k])
										break;
									found++;
								}
								pick = found;
							}
							else
							{
								// Otherwise, with no trumps, discard the lowest non-mendi card.
								// With trumps, play the trump mendi if held, else the highest
								// trump when a mendi is at stake or the lowest trump when none is.
								if (trumpTop == -1)
								{
									indexPlayed = 0;
									for (int i = 0; i < bot.rankCount; i++)
									{
										int value = bot.ranks[i];
										if (value % 13 < lowest && value % 13 != 8)
										{
											lowest = value % 13;
											indexPlayed = i;
										}
									}
									break done;
								}
								int k = hasSpecial ? 0 : trumpTop;
								for (int i = 0; i <= trumpTop; i++)
								{
									if (trumps[i] % 13 == 8)
									{
										k = i;
										break;
									}
								}
								trickValues[turnSeat] = trumps[k] % 13 + 13;
								found = 0;
								while (true)
								{
									if (found >= bot.rankCount)
										break usePick;
									if (bot.ranks[found] == trumps[k])
										break;
									found++;
								}
								pick = found;
							}
						}
						else
						{
							// The partner holds a 12, or the bot is last: give the first mendi in
							// the hand, scored 21 if it is the trump mendi. With no mendi, play
							// the lowest non-trump card, starting from the hand's last card.
							int i = 0;
							int count;
							while (true)
							{
								count = bot.rankCount;
								if (i >= count)
									break;
								int value = bot.ranks[i];
								if (value % 13 != 8)
								{
									i++;
									continue;
								}
								if (value / 13 == bot.current)
									trickValues[turnSeat] = 21;
								pick = i;
								break;
							}
							if (i == count)
							{
								indexPlayed = count - 1;
								for (int j = 0; j < bot.rankCount; j++)
								{
									int value = bot.ranks[j];
									if (value % 13 < lowest && value / 13 != bot.current)
									{
										lowest = value % 13;
										indexPlayed = j;
									}
								}
								if (bot.ranks[indexPlayed] / 13 == trumpSuit)
									trickValues[turnSeat] = bot.ranks[indexPlayed] % 13 + 13;
								break done;
							}
						}
					}
					else
					{
						// The bot can follow suit.
						if (partnerLead)
						{
							if (trickPosition != 3 && maxDiff != 12)
							{
								// The partner holds 9 or better, and t finds the lead mendi. The
								// do-while checks that myTemp starts with every rank from 12 down
								// to one above the partner's card; if so the mendi is given,
								// otherwise the lowest card is played, or the one above it when
								// the lowest is the mendi. Example: the partner's 10 with ranks
								// 12, 11, 8 gives the 8.
								if (maxDiff >= 9)
								{
									int t;
									for (t = 0; t <= leadTop && myTemp[t] % 13 != 8; t++) {}
									highCheck:
									{
										notAll:
										{
											if (t <= leadTop)
											{
												int rank = 12;
												int k = 0;
												do
												{
													if (myTemp[k] % 13 != rank)
													{
														if (myTemp[leadTop] % 13 == 8 && leadTop > 0)
														{
															t = leadTop - 1;
															break;
														}
														break notAll;
													}
													k++;
												}
												while (--rank != maxDiff);
												break highCheck;
											}
										}
										t = leadTop;
									}
									// With a mendi at stake and t at the lowest card, play the
									// highest card unless it beats the partner by at most one
									// rank.
									if (hasSpecial && t == leadTop)
									{
										indexPlayed = pick - leadTop;
										if (bot.ranks[indexPlayed] % 13 - maxDiff <= 1)
											indexPlayed = pick;
									}
									else
									{
										pick = pick - leadTop + t;
										indexPlayed = pick;
									}
									trickValues[turnSeat] = bot.ranks[indexPlayed] % 13;
									break done;
								}
								// The partner is below 9. With cards ranked 9 or more, play the
								// highest when a mendi is at stake, otherwise the lowest of those
								// high cards; without any, play the lowest card.
								int t;
								for (t = 0; t <= leadTop && myTemp[t] % 13 >= 9; t++) {}
								if (t != 0)
								{
									pick -= leadTop;
									if (!hasSpecial)
										pick = pick + t - 1;
								}
								indexPlayed = pick;
								trickValues[turnSeat] = bot.ranks[indexPlayed] % 13;
								break done;
							}
							// The partner's card is a 12, or the bot is last: give the lead mendi
							// if held, otherwise the lowest card.
							int t;
							for (t = 0; t <= leadTop && myTemp[t] % 13 != 8; t++) {}
							indexPlayed = pick - leadTop + (t > leadTop ? leadTop : t);
							trickValues[turnSeat] = bot.ranks[indexPlayed] % 13;
							break done;
						}
						boolean noMendiPlay;
						// The opponent is winning. When the bot is last and the best card is below
						// 8, the lead mendi is given, and it then wins the trick.
						if (trickPosition == 3 && maxDiff < 8)
						{
							int t;
							for (t = 0; t <= leadTop && myTemp[t] % 13 != 8; t++) {}
							if (t <= leadTop)
							{
								pick = pick - leadTop + t;
								trickValues[turnSeat] = bot.ranks[pick] % 13;
								noMendiPlay = false;
							}
							else
							{
								noMendiPlay = true;
							}
						}
						else
						{
							noMendiPlay = true;
						}
						if (noMendiPlay)
						{
							// Otherwise use the same cheapest-winner search as the hard bot,
							// without its extra mendi checks.
							int t;
							for (t = 0; t <= leadTop && myTemp[t] % 13 >= maxDiff; t++) {}
							if (t == 0)
							{
								if (bot.ranks[pick] % 13 == 8 && leadTop > 0)
									pick--;
								trickValues[turnSeat] = bot.ranks[pick] % 13;
							}
							else if (!hasSpecial && trickPosition != 1)
							{
								int below = myTemp[t - 1];
								if (below % 13 != 8)
								{
									if (below % 13 < 8 && trickPosition != 3)
									{
										for (int k = t - 2; k >= 0; k--)
										{
											if (myTemp[k] % 13 > 8)
											{
												t = k + 1;
												break;
											}
										}
									}
									pick = pick - leadTop + t - 1;
								}
								else if (t - 2 >= 0)
								{
									pick = pick - leadTop + t - 2;
								}
								trickValues[turnSeat] = bot.ranks[pick] % 13;
							}
							else
							{
								// A mendi is on the table, or the bot is second to play. Before
								// the last seat, play the highest card, or the next lower one if
								// the highest is the mendi; when last, play the cheapest winner.
								pick -= leadTop;
								if (trickPosition != 3)
								{
									if (bot.ranks[pick] % 13 == 8 && leadTop > 0)
										pick++;
									trickValues[turnSeat] = bot.ranks[pick] % 13;
								}
								else
								{
									pick = pick + t - 1;
									trickValues[turnSeat] = bot.ranks[pick] % 13;
								}
							}
						}
					}
				}
				indexPlayed = pick;
			}
		}
		else
		{
			pickCard:
			{
				// Leading before trumps are known: play the highest-ranked non-mendi card of any
				// suit, taking the first one in hand order on ties. If every card is a mendi,
				// chosen stays 0.
				if (!bot.done)
				{
					int best = -1;
					int bestRank = -1;
					for (int i = 0; i < bot.rankCount; i++)
					{
						int value = bot.ranks[i];
						if (value % 13 > bestRank && value % 13 != 8)
						{
							bestRank = value % 13;
							best = i;
						}
					}
					if (best != -1)
						chosen = best;
				}
				else
				{
					// Trumps are known: split the hand into trumps (suit, last index c1) and the
					// rest (otherSuit, last index c2), both highest first.
					int[] suit = new int[13], otherSuit = new int[13];
					int c1 = -1, c2 = -1;

					for (int i = 0; i < bot.rankCount; i++)
					{
						if (bot.ranks[i] / 13 == bot.current)
						{
							c1++;
							suit[c1] = bot.ranks[i];
						}
						else
						{
							c2++;
							otherSuit[c2] = bot.ranks[i];
						}
					}

					located:
					{
						// At least as many other cards as trumps. Lead the highest non-mendi other
						// card; if every other card is a mendi, lead the lowest trump, or
						// otherSuit[0] when there are no trumps. With exactly one other card, it
						// is led unless it is a mendi and there is exactly one trump.
						if (c2 >= c1)
						{
							boolean isSuit;
							if (c2 == 0)
							{
								isSuit = !(otherSuit[0] % 13 == 8 && c1 == 0);
								c1 = 0;
							}
							else
							{
								int max = -1;
								int maxRank = -1;
								for (int i = 0; i <= c2; i++)
								{
									if (otherSuit[i] % 13 > maxRank && otherSuit[i] % 13 != 8)
									{
										maxRank = otherSuit[i] % 13;
										max = i;
									}
								}

								if (max != -1)
								{
									c1 = max;
									isSuit = true;
								}
								else if (c1 != -1)
								{
									isSuit = false;
								}
								else
								{
									isSuit = true;
									c1 = 0;
								}
							}

							Log.d("MendicotLogs", isSuit + " inside jjr xx = " + c1);
							// Find the card in ranks; isSuit decides whether c1 indexes otherSuit
							// or suit.
							if (isSuit)
							{
								while (true)
								{
									if (chosen >= bot.rankCount)
										break pickCard;
									if (bot.ranks[chosen] == otherSuit[c1])
										break located;
									chosen++;
								}
							}
							while (true)
							{
								if (chosen >= bot.rankCount)
									break pickCard;
								if (bot.ranks[chosen] == suit[c1])
									break;
								chosen++;
							}
						}
						else
						{
							// More trumps than other cards: lead the lowest trump, or the one
							// above it if the lowest is the mendi.
							if (c1 != 0 && suit[c1] % 13 == 8)
								c1--;

							Log.d("MendicotLogs", "jjr xx = " + c1);
							while (true)
							{
								if (chosen >= bot.rankCount)
									break pickCard;
								if (bot.ranks[chosen] == suit[c1])
									break;
								chosen++;
							}
						}
					}
				}
				indexPlayed = chosen;
			}
			// As in the hard bot, a led card counts by its plain rank.
			int card = bot.ranks[indexPlayed];
			leadSuit = card / 13;
			trickValues[turnSeat] = card % 13;
		}
		botStates[seat].rankCount--;
		return indexPlayed;
	}

	/**
	 * True if the bot at that seat still holds any card of the suit, reading only the first
	 * rankCount entries of ranks.
	 */
	public boolean hasCardOfSuit(int player, int suit)
	{
		boolean played = false;

		for (int k =0 ; k < botStates[player].rankCount ; k++)
		{
			if (botStates[player].ranks[k] / 13 == suit)
			{played = true; break;}
		}

		return played;
	}

	/** Weighs the bot's cards of a suit against the top four cards of that suit not yet played. */
	public boolean hasPlayableSuit(int player, int suit)
	{

		// d gains 2 for each held non-mendi card ranked above 8 and 1 for each lower one, then
		// loses 1 for each of ranks 12, 11, 10 and 9 not yet played. Example: holding the 12 and
		// the 5 with nothing played gives 2 + 1 - 4 = -1, so the result is false.
		int d = 0;

		for (int k =0 ; k < botStates[player].rankCount ; k++)
		{
			if (botStates[player].ranks[k] / 13 == suit && botStates[player].ranks[k] % 13 != 8)
			{
				if ( botStates[player].ranks[k] % 13 > 8)
					d++;
				d++;      
			}
		}

		for (int l = 0; l < 4; l++)
		{
			if (cardPlayed[(suit + 1)*13 - 1 - l] == false)
				d--;
		}

		Log.d("MendicotLogs",suit + " jjr canplay n = " + d);
		return (d > 0);
	}

	public boolean hasLeadSuit() //returns true if you have lead suit
	{
		boolean played = false;
		// Reads only the first handSize cards. The click listener calls this before lowering
		// handSize, while the clicked card is still counted.
		for (int k =0 ; k < handSize ; k++)
		{
			if (myCards[k] / 13 == leadSuit)
			{played = true; break;}
		}
		return played;
	}

	/**
	 * Checks ranks from 12 down to one above myCard. Each must be either the next entry of
	 * myCards, which must be one suit in descending order with itemnum as the last index, or
	 * already marked in cardPlayed. passed counts the entries used; once it passes itemnum the
	 * result is false, so a true result needs an entry at or below myCard. Example: myCard 8,
	 * entries 12 and 8, with 11, 10 and 9 played, gives true.
	 */
	public boolean holdsAllAbove(int myCard, int[] myCards, int itemnum)
	{
			int passed = 0;

			for (int z = 12; z!=myCard; z--) /* check every card above myCard, ie. (12, myCard) */
			{
				if (myCards[passed]%13 != z)  /* if I don't have card z */
				{
					if (cardPlayed[myCards[passed]/13*13 + z] == false)
					return false;
				}

				if (myCards[passed]%13 == z)
				{
					passed++;
				}

				if (passed > itemnum)
					return false;
			}
			return true;
	}

	public int pickLeastSuit(int turnSeat2) /* Compute the suit from which the given player has least cards */
	{
		int countmy[] = new int[4], maxSuit = 0;
		int maxCor = -1, minCor = -1, minValue = 100;

		for (int k = 0;	k < botStates[turnSeat2].rankCount ; k++)
		{
			switch (botStates[turnSeat2].ranks[k] / 13) {
			case 0:
				countmy[0]++;
				break;
			case 1:
				countmy[1]++;
				break;
			case 2:
				countmy[2]++;
				break;
			case 3:
				countmy[3]++;
				break;
			}
		}

		Log.d("MendicotLogs","jjr in countLeast: " + countmy[0] + " " + countmy[1] + " "+ countmy[2]  + " " +  countmy[3]);
		// A suit competes if it is not the known trump and, before trumps are known, neither
		// opponent is known to lack it. The smallest non-empty count wins as long as the bot does
		// not hold that suit's mendi. Other suits, except a single card in a suit whose mendi the
		// bot holds, compete for the largest count.
		for (int i = 0; i < 4; i++)
		{
			if (trumpRevealed == false || i != trumpSuit)
			{
				if (trumpRevealed == true || !(botStates[turnSeat2].lacksSuit[(turnSeat2 + 1) % 4][i] || botStates[turnSeat2].lacksSuit[(turnSeat2 + 3) % 4][i]))
				{

					if ((countmy[i] > 0) && (countmy[i] < minValue)  && (botStates[turnSeat2].suits[i] != turnSeat2))
					{
						Log.d("MendicotLogs","jjr in countLeast new MIN,MININDEX: " + countmy[i] + " " + i);
						minValue = countmy[i];
						minCor = i;
					}

					else
						if (!(countmy[i] == 1 &&(botStates[turnSeat2].suits[i] == turnSeat2)))
						{
							if (countmy[i] > maxSuit)
							{	
								Log.d("MendicotLogs","jjr in countLeast new MAX,MAXINDEX: " + countmy[i] + " " + i);
								maxSuit = countmy[i];
								maxCor = i;
							}
						}
				}
			}
		}

		// Once trumps are known, the trump suit can win only as the largest count.
		if (trumpRevealed == true)
		{
			if (countmy[trumpSuit] > maxSuit)
			{
				Log.d("MendicotLogs","jjr in countLeast new MAX,MAXINDEX: " + countmy[trumpSuit] + " " + trumpSuit);
				maxSuit = countmy[trumpSuit];
				maxCor = trumpSuit;
			}
		}
		Log.d("MendicotLogs","jjr in countLeast final MIN,MININDEX: " + minValue+ " " + minCor);
		Log.d("MendicotLogs","jjr in countLeast final MAX,MAXINDEX: " + maxSuit + " " + maxCor);
		// With no candidate at all, use the suit of the hand's last card, which is its lowest.
		// Example: counts 3, 1, 0, 4 with nothing known return suit 1; the largest count matters
		// only when no smallest was found.
		if (minValue == 100 && maxSuit == 0)
			maxCor = botStates[turnSeat2].ranks[botStates[turnSeat2].rankCount - 1] / 13;

		return minValue == 100 ? maxCor : minCor;
	}

	/**
	 * Shows the blinking turn arrow next to the given seat.
	 *
	 * @param turn_seat_text seat index 0-3
	 */
	public void drawTurnArrow(int turn_seat_text)
	{
		// no arrow once the game has been decided
		if (mendis + mendisOfOtherTeam == 4 && arrowShown)
            if ((mendis != mendisOfOtherTeam) || handsWon >= 7 || otherHandsWon >= 7)
			{
				Log.d("MendicotLogs", "jjr returned from draw arrow");
				return;
			}

		// Each seat gets padding as fractions of the screen so the arrow sits beside it. Seats 0
		// to 2 reuse seatView, and seat 3 uses seatViewRight.
		if (turn_seat_text == 0)
		{Log.d("MendicotLogs", "jjr = 0");seatView.setPadding ((int)(0.3025f*screenWidth), (int)(0.823f*screenHeight), (int)(0.2663*screenWidth), (int)(0.04167f*screenHeight));
		seatArrowGoingLeft = true;}		
		if (turn_seat_text == 1)
		{Log.d("MendicotLogs","jjr = 1");seatView.setPadding ((int)(0.11625f*screenWidth), (int)(0.4604f*screenHeight), (int)(0.77125*screenWidth), (int)(0.40833f*screenHeight));
		seatArrowGoingLeft = true;}
		if (turn_seat_text == 2)
		{
			Log.d("MendicotLogs","jjr = 2");
			seatView.setPadding(242,19,213,396);
			seatView.setPadding ((int)(0.3025f*screenWidth), (int)(0.0396f*screenHeight), (int)(0.2663*screenWidth), (int)(0.825f*screenHeight));
			seatArrowGoingLeft = true;
		}
		if (turn_seat_text == 3)
		{Log.d("MendicotLogs","jjr = 3");	seatViewRight.setPadding ((int)(0.7725f*screenWidth), (int)(0.4604f*screenHeight), (int)(0.115f*screenWidth), (int)(0.4083f*screenHeight));
		seatArrowGoingLeft = false;}

		// The view is added to rootLayout here, so callers remove the previous arrow first. The
		// drawer is then raised back above it.
		if (seatArrowGoingLeft)
		{
			seatView.startAnimation(leftAnim);
			rootLayout.addView(seatView);
		}
		else
		{
			seatViewRight.startAnimation(rightAnim);
			rootLayout.addView(seatViewRight);
		}
		rootLayout.bringChildToFront(drawer);
	}

	/** Handles every message posted to {@link #eventHandler}. */
	public void handleGameMessage(Message msg) { switch(msg.what){
	// 1: the user's card, already recorded by the click listener. arg1 and arg2 both carry the
	// clicked index, and refreshTrick draws the card and moves play on.
	case 1://click listener
		Log.d("MendicotLogs", "Case 1 of handleMessage() started");
		Log.d("MendicotLogs", "msg.arg1: " + msg.arg1 + "  msg.arg2: " + msg.arg2);
		refreshTrick(msg.arg1,handSize,msg.arg2);
		Log.d("MendicotLogs", "Case 1 of handleMessage() completed");
		break;
	// 2: the worker's bot choice. playedCardIndex still points into the old ranks array, which is
	// rebuilt below.
	case 2://play AI cards
		Log.d("MendicotLogs", "Case 2 of handleMessage() started");
		Log.d("MendicotLogs", "jjr ai played: " + botStates[turnSeat].ranks[playedCardIndex]);
		recordPlayedCard(botStates[turnSeat].ranks[playedCardIndex],turnSeat);	
		// Play the cot sound for a trump on a non-trump lead, unless this card itself revealed
		// trumps and already played the mendi sound.
		if (
				((botStates[turnSeat].ranks[playedCardIndex] / 13) == trumpSuit) &&
				((leadSuit) != trumpSuit) &&
				!mendiSoundPlayed)
		{
			if (cotSound == null)
				cotSound = MediaPlayer.create(context, R.raw.cot);

			if (cotSound != null)
				cotSound.start();  
		}
		// A mendi counts for both teams until the trick is settled.
		if (botStates[turnSeat].ranks[playedCardIndex] %13 ==8){
			mendisSuits[cNo] = botStates[turnSeat].ranks[playedCardIndex]/13;
			cNo++;
			mendis++;
			mendisOfOtherTeam++;
			teamTrk[botStates[turnSeat].ranks[playedCardIndex]/13] = 1;
			oppTrk[botStates[turnSeat].ranks[playedCardIndex]/13] = 1;
		}
		// Remove the marker of the previous winner before drawing the new one. On a fresh trick
		// the table has already been cleared.
		int lead = indexHighest;
		if (trickPosition > 0) {
			playArea.removeView(lead !=0 && lead !=2?highestSideView:highestTopView);
		}
		// findHighestPlayer reads trickValues, which the chooser has already set for this seat.
		int highest = findHighestPlayer(trickValues);
		indexHighest = highest;
		Log.d("MendicotLogs", "Player who has the highest card uptil now: "+highest);
		try{

			ImageView playedCardView = new ImageView(context);

			playedCardView.setImageBitmap(BitmapFactory.decodeResource(getResources(), cardResIds[(botStates[turnSeat].ranks[playedCardIndex])], decodeOptions));


			// Seats 1 to 3 have table positions here; the user's card is drawn by refreshTrick.
			if (turnSeat==2) {
				padLeft = 0.2375f*screenWidth; padTop = 0.208f* screenHeight; padRight = 0.2375f* screenWidth; padBottom = 0.583f* screenHeight;
				playedCardView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				playArea.addView(playedCardView);
			}

			if (turnSeat==1) {
				padLeft = 0.2f*screenWidth; padTop = 0.392f* screenHeight; padRight = 0.593f* screenWidth; padBottom = 0.3875f* screenHeight; 
				playedCardView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				// Left Card  
				playArea.addView(playedCardView);   
			}

			if (turnSeat==3) {
				padLeft = 0.593f*screenWidth; padTop= 0.392f* screenHeight; padRight = 0.2f* screenWidth; padBottom = 0.3875f* screenHeight; 
				playedCardView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				// Right Card  
				playArea.addView(playedCardView);	
			}

			if (highest == 0)
			{
				padLeft = 0.2375f*screenWidth; padTop = 0.583f* screenHeight; padRight = 0.2375f* screenWidth; padBottom = 0.208f* screenHeight; 
				highestTopView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				playArea.addView(highestTopView);
			}

			if (highest == 2)
			{
				padLeft = 0.2375f*screenWidth; padTop = 0.208f* screenHeight; padRight = 0.2375f* screenWidth; padBottom = 0.583f* screenHeight; 
				highestTopView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				playArea.addView(highestTopView);
			}

			if (highest == 1)
			{
				padLeft = 0.2f*screenWidth; padTop = 0.392f* screenHeight; padRight = 0.593f* screenWidth; padBottom = 0.3875f* screenHeight;
				highestSideView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				playArea.addView(highestSideView);
			}

			if (highest == 3)
			{
				padLeft = 0.593f*screenWidth; padTop = 0.392f* screenHeight; padRight = 0.2f* screenWidth; padBottom = 0.3875f* screenHeight;
				highestSideView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				playArea.addView(highestSideView);
			}

			if (cardSound == null) 
				cardSound = MediaPlayer.create(context, R.raw.card_play);

			if (cardSound != null)
				cardSound.start();

			// Before the trick is full, move the arrow from this seat to the next.
			if (trickPosition < 3) {
				if (turnSeat != 3) {
					seatView.clearAnimation();
					rootLayout.removeView(seatView);
				} else {
					seatViewRight.clearAnimation();
					rootLayout.removeView(seatViewRight);
				}
				arrowShown = false;
				drawTurnArrow((turnSeat + 1) % 4);
			}
			// Rebuild ranks without the played card. rankCount was already lowered, so the old
			// array holds rankCount + 1 live entries.
			int temp1[] = new int[(botStates[turnSeat].rankCount)];
			int temp1ptr = 0;

			for (int i = 0; i < (botStates[turnSeat].rankCount + 1); i++)
			{
				if (i != playedCardIndex)
				{
					temp1[temp1ptr++] = botStates[turnSeat].ranks[i];
				}
			}
			botStates[turnSeat].ranks = temp1;
			Log.d("MendicotLogs", "jjr turn b4 clear in ai: " + turnSeat);
			// Fourth card: settle the trick, make the winner the next to lead, and schedule the
			// table to be cleared.
			if (trickPosition == 3)  
			{  
				trickPosition = 0;
				arrowShown = true;
				Log.d("MendicotLogs", "jjr remove all views in ai");
				// olel is the seat that played the fourth card, so olel + 1 is the leader passed
				// to updateCardPredictions.
				int olel = turnSeat;
				turnSeat = findHighestPlayer(trickValues);
				if (olel != 3) {
					seatView.clearAnimation();
					rootLayout.removeView(seatView);
				} else {
					seatViewRight.clearAnimation();
					rootLayout.removeView(seatViewRight);
				}
				// Determine trick winner's team
				int partner = turnSeat != 0
						? (turnSeat - 2 < 0 ? turnSeat + 2 : turnSeat - 2) : 0;
				// The user's team wins if the winner is seat 0 or seat 2, whose partner is 0.
				boolean ourTeamWon = turnSeat == 0 || partner == 0;
				if (!ourTeamWon)
				{
					// Opposite team wins — reset our team's mendis
					otherHandsWon++;
					mendis -= cNo;
					for (int a6=0; a6<cNo;a6++) { teamTrk[mendisSuits[a6]] = 0; mendisSuits[a6] = 0;} 
				}
				else
				{
					// Our team wins — reset opposite team's mendis
					handsWon++;
					mendisOfOtherTeam -= cNo;
					if (cNo > 0) 
					{
						if (handSound == null)
							handSound = MediaPlayer.create(context, R.raw.hand);

						if (handSound != null)
							handSound.start();
					}
					for (int a6=0; a6<cNo;a6++) { oppTrk[mendisSuits[a6]] = 0; mendisSuits[a6] = 0;}
				}
				cNo = 0;
				Log.d("MendicotLogs", "Hands:" + handsWon);
				Log.d("MendicotLogs", "Opponent Hands:" + otherHandsWon);
				Log.d("MendicotLogs", "team mendis:" + teamTrk[0]+" "+teamTrk[1]+" "+teamTrk[2]+" "+teamTrk[3]);
				Log.d("MendicotLogs", " Opposite team mendis:" + oppTrk[0]+" "+oppTrk[1]+" "+oppTrk[2]+" "+oppTrk[3]);
				// Each bot updates its guesses from the trick just finished.
				for (int i1 = 1; i1 <= 3 ; i1++)
				{
					updateCardPredictions(i1, (olel + 1) % 4, turnSeat);
				}
				handsCount.setText(String.valueOf(handsWon));
				totalCount.setText(String.valueOf(handsWon + otherHandsWon));
				// Show newly won mendis. A view that is not yet VISIBLE (0) takes the next free
				// margin slot before it is shown, so the icons fill slots in the order they are
				// won.
				for (int a5 = 0; a5 < 4; a5++)
				{   //My Team
					if (teamTrk[a5] == 1)
					{
						switch (a5)
						{
						case 0 :
							if (teamMendiView0.getVisibility() !=0) {
								teamMendiView0.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
								teamMen++;	
							}
							teamMendiView0.setVisibility(View.VISIBLE);
							break;
						case 1 :
							if (teamMendiView1.getVisibility() !=0) {
								teamMendiView1.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
								teamMen++;	
							}

							teamMendiView1.setVisibility(View.VISIBLE);
							break;
						case 2 :
							if (teamMendiView2.getVisibility() !=0) {
								teamMendiView2.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
								teamMen++;
							}
							teamMendiView2.setVisibility(View.VISIBLE);
							break;
						case 3 :
							if (teamMendiView3.getVisibility() !=0) {
								teamMendiView3.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
								teamMen++;	
							}
							teamMendiView3.setVisibility(View.VISIBLE);
						}
					}
					//Opposite Team
					if (oppTrk [a5] == 1){
						switch (a5)
						{
						case 0 :
							if (opponentMendiView0.getVisibility() !=0) {
								opponentMendiView0.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
								oppToMen++;
							}
							opponentMendiView0.setVisibility(View.VISIBLE);		
							break;
						case 1 : 							
							if (opponentMendiView1.getVisibility() !=0) {
								opponentMendiView1.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
								oppToMen++;		
							}
							opponentMendiView1.setVisibility(View.VISIBLE);		
							break;
						case 2 :
							if (opponentMendiView2.getVisibility() !=0) {
								opponentMendiView2.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
								oppToMen++;		
							}
							opponentMendiView2.setVisibility(View.VISIBLE);		
							break;
						case 3 :
							if (opponentMendiView3.getVisibility() !=0) {
								opponentMendiView3.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
								oppToMen++;		
							}
							opponentMendiView3.setVisibility(View.VISIBLE);		
						}
					}
				}
				Log.d("MendicotLogs", "jjr in ai cardsplayed == 3 turn: " + turnSeat);

				// Winner leads the next trick
				indexHighest = turnSeat;
				Log.d("MendicotLogs", "jjr indexhighest in ai cardplayed==3 : " + indexHighest);
				// Reset the values so that, in the next trick, every seat starts at -1 for
				// findHighestPlayer.
				for (int i = 0; i < 4 ; i++)
				{
					Log.d("MendicotLogs",trickValues[i] + "  jjr  ");
					trickValues[i] = -1;
				}
				// Pause before clearing the table: case 3 when it is the user's lead, case 4 otherwise
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							Log.d("MendicotLogs", "jjr started sleeping in ai");
							Thread.sleep(2500);
							Message a2;
							if (turnSeat == 0)
							{
								a2 = Message.obtain();
								a2.what = 3;
								eventHandler.sendMessage(a2);
							}
							else
							{
								a2 = Message.obtain();
								a2.what = 4;
								eventHandler.sendMessage(a2);
							}
						} catch (Exception ex)
						{
							Log.d("MendicotLogs", "jjr exception in case 4: " + ex);
							ex.printStackTrace();
						}
					}
				};
				// Clicks stay blocked until case 3 or 4 clears the table. Clearing pendingAdvance
				// keeps the step below from moving past the winner.
				canClick = false;
				t.start();
				drawTurnArrow(turnSeat);
				pendingAdvance = false;
			} 
			rootLayout.bringChildToFront(drawer);

		}
		catch (Exception ex)
		{
			Log.d("MendicotLogs","jjr exception " +ex);

		}
		// When the trick has just ended, the flag was cleared above, so it is only set back.
		// Otherwise move to the next seat and schedule it if it is a bot.
		if (!pendingAdvance) {
			pendingAdvance = true;
		} else {
			// advance to the next seat; AI seats are played through case 4
			turnSeat = (turnSeat + 1) % 4;
			trickPosition++;
			if (turnSeat != 0) {
				Message msgg = Message.obtain();
				msgg.what = 4;
				eventHandler.sendMessage(msgg);
			}
		}
		Log.d("MendicotLogs", "Case 2 of handleMessage() completed");
		break;
	// 3: follows a trick that seat 0 won. It clears the table and ends the game if the mendis
	// decide it.
	case 3 ://progression
		Log.d("MendicotLogs", "Case 3 of handleMessage() started");
		Log.d("MendicotLogs", "jjr in case 3 of 1");
		playArea.removeAllViews();
		Log.d("MendicotLogs", "jjr in case 3 of 2");
		canClick = true;
		// Check for game over
		if (mendis + mendisOfOtherTeam == 4)
		{
            // The game ends once all four mendis have been won, unless they split two each and
            // neither team has 7 tricks yet. After 13 tricks one team always has at least 7.
            if ((mendis != mendisOfOtherTeam) || handsWon >= 7 || otherHandsWon >= 7)
			{
				handSize = 13;
				// savedTurn is the turn index kept in the session. dealerPartner is 0 exactly when
				// savedTurn is 0 or 2, the user's team.
				int savedTurn = sessionState.turnIndex;
				int nowof = savedTurn;
				int dealerPartner;
				if (savedTurn == 0)
					dealerPartner = savedTurn;
				else
					dealerPartner = (savedTurn - 2 >= 0) ? savedTurn - 2 : savedTurn + 2;

				// The user's team loses with fewer mendis, or with two each and fewer than 7
				// tricks. Example: two mendis each and 6 tricks to 7 is a loss.
				if (mendis <= mendisOfOtherTeam && (mendis != mendisOfOtherTeam || handsWon < 7))
				{
					sessionState.meldScore++;
					sessionState.roundOver = false;
					// A loss where the other team did not take all four mendis moves the turn on
					// by one only if savedTurn is on the user's team. A loss with all four
					// (counted in teamBScore and sent as cot) moves it one or two seats.
					if (mendisOfOtherTeam != 4)
					{
						sessionState.waitingForInput = false;
						if (dealerPartner == 0)
							nowof = (savedTurn + 1) % 4;
					}
					else
					{
						sessionState.teamBScore++;
						sessionState.waitingForInput = true;
						nowof = (dealerPartner == 0 ? savedTurn + 1 : savedTurn + 2) % 4;
					}
				}
				else
				{
					// A win mirrors the loss, counting passCount, and teamAScore when the user's
					// team took all four mendis.
					sessionState.passCount++;
					sessionState.roundOver = true;
					if (mendis != 4)
					{
						sessionState.waitingForInput = false;
						if (dealerPartner != 0)
							nowof = (savedTurn + 1) % 4;
					}
					else
					{
						sessionState.teamAScore++;
						sessionState.waitingForInput = true;
						nowof = (dealerPartner != 0 ? savedTurn + 1 : savedTurn + 2) % 4;
					}
				}

				turnSeat = nowof;
				sessionState.turnIndex = turnSeat;

				Log.d("MendicotLogs", "Heya jjr there" + sessionState.passCount + "   " + sessionState.meldScore + "   " + sessionState.lastMoveTime);
				Log.d("MendicotLogs", "Heya jjr " +  sessionState.turnIndex);
				// aiEnabled false holds any bot worker in its wait loop. The next screen receives
				// the session totals through the intent extras.
				sessionState.aiEnabled = false;
				Intent completionScreenHorizontal = new Intent("com.ttp.mendicot.PLAY_AGAIN");
				completionScreenHorizontal.putExtra("turn",turnSeat);
				completionScreenHorizontal.putExtra("win",sessionState.roundOver);
				completionScreenHorizontal.putExtra("cot",sessionState.waitingForInput);
				completionScreenHorizontal.putExtra("mode",0);
				completionScreenHorizontal.putExtra("totalGames",sessionState.totalGames);
				completionScreenHorizontal.putExtra("gamesWon",sessionState.passCount);
				completionScreenHorizontal.putExtra("gamesLost",sessionState.meldScore);
				completionScreenHorizontal.putExtra("cotsGiven",sessionState.teamAScore);
				completionScreenHorizontal.putExtra("cotsTaken",sessionState.teamBScore);
				completionScreenHorizontal.putExtra("startTime",sessionState.lastMoveTime);
				startActivity(completionScreenHorizontal);
				finish();	
			}
		}
		Log.d("MendicotLogs", "Case 3 of handleMessage() completed"); 
		break;
	// 4: clears a finished trick when a bot won it, then starts a worker to play for the bot at
	// turnSeat.
	case 4://delay
		Log.d("MendicotLogs", "Case 4 of handleMessage() started");
		// a finished trick is cleared here when the winner is an AI seat
		if (arrowShown && trickPosition == 0)
		{
			Log.d("MendicotLogs", "jjr in case 4 of 1");
			playArea.removeAllViews();
			Log.d("MendicotLogs", "jjr in case 4 of 2");
			canClick = true;
			arrowShown = false;
			// The same game-over test and session update as in case 3.
			if (mendis + mendisOfOtherTeam == 4
					&& (mendis != mendisOfOtherTeam || handsWon >= 7 || otherHandsWon >= 7))
			{
				handSize = 13;
				int savedTurn2 = sessionState.turnIndex;
				int nowof = savedTurn2;
				int dealerPartner;
				if (savedTurn2 == 0)
					dealerPartner = savedTurn2;
				else
					dealerPartner = (savedTurn2 - 2 >= 0) ? (savedTurn2 - 2) : (savedTurn2 + 2);

				if (mendis <= mendisOfOtherTeam && (mendis != mendisOfOtherTeam || handsWon < 7))
				{
					sessionState.roundOver = false;
					sessionState.meldScore++;
					if (mendisOfOtherTeam != 4)
					{
						sessionState.waitingForInput = false;
						if (dealerPartner == 0)
							nowof = (savedTurn2 + 1) % 4;
					}
					else
					{
						sessionState.teamBScore++;
						sessionState.waitingForInput = true;
						nowof = (dealerPartner == 0 ? (savedTurn2 + 1) : (savedTurn2 + 2)) % 4;
					}
				}
				else
				{
					sessionState.roundOver = true;
					sessionState.passCount++;
					if (mendis != 4)
					{
						sessionState.waitingForInput = false;
						if (dealerPartner != 0)
							nowof = (savedTurn2 + 1) % 4;
					}
					else
					{
						sessionState.teamAScore++;
						sessionState.waitingForInput = true;
						nowof = (dealerPartner != 0 ? (savedTurn2 + 1) : (savedTurn2 + 2)) % 4;
					}
				}
				turnSeat = nowof;
				sessionState.turnIndex = turnSeat;
				Log.d("MendicotLogs", "Heya jjr there" + sessionState.passCount + "   " + sessionState.meldScore + "   " + sessionState.lastMoveTime);
				Log.d("MendicotLogs", "Heya jjr " + sessionState.turnIndex);
				sessionState.aiEnabled = false;
				Intent completionScreenHorizontal = new Intent("com.ttp.mendicot.PLAY_AGAIN");
				completionScreenHorizontal.putExtra("turn", turnSeat);
				completionScreenHorizontal.putExtra("win", sessionState.roundOver);
				completionScreenHorizontal.putExtra("cot", sessionState.waitingForInput);
				completionScreenHorizontal.putExtra("mode", 0);
				completionScreenHorizontal.putExtra("totalGames", sessionState.totalGames);
				completionScreenHorizontal.putExtra("gamesWon", sessionState.passCount);
				completionScreenHorizontal.putExtra("gamesLost", sessionState.meldScore);
				completionScreenHorizontal.putExtra("cotsGiven", sessionState.teamAScore);
				completionScreenHorizontal.putExtra("cotsTaken", sessionState.teamBScore);
				completionScreenHorizontal.putExtra("startTime", sessionState.lastMoveTime);
				startActivity(completionScreenHorizontal);
				finish();
			}
		}
		Log.d("MendicotLogs", "jjr in case 4 of 3");
		Log.d("MendicotLogs", "jjr in case 4 of 4");

		// Lets the case 2 that follows this bot's card advance the turn.
		pendingAdvance = true;
		aiThread = new Thread(){
			@Override
			public void run() {
				try {
					Log.d("MendicotLogs","jjr started sleeping in case 4");
					// Fixed delay before a bot plays. The worker then spins while aiEnabled is
					// false or paused is true; paused is set on pause and while the back
					// dialog is open.
					Thread.sleep(3000);

					// wait while the game is not ready or is paused
					while (!sessionState.aiEnabled||sessionState.paused) {

					}

					// onDestroy sets aiThread to null, so a worker that outlives the activity does
					// not play.
					if (aiThread != null) {
						Log.d("MendicotLogs","jjr turn b4 calling ai: " + turnSeat + " " + (aiThread == null));
						Log.d("MendicotLogs", "jjr calling " + prefs.getString("AI", "Difficult") + " ai");
						// Difficulty comes from the AI preference, with Difficult as the default;
						// only the value Easy, in any letter case, selects the simple bot.
						if (prefs.getString("AI","Difficult").equalsIgnoreCase("Easy")) {
							playedCardIndex = chooseEasyCard(turnSeat);
						} else {
							playedCardIndex = chooseDifficultCard(turnSeat);
						}
						Message msggg = Message.obtain();
						msggg.what = 2;
						eventHandler.sendMessage(msggg);
					}          
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		aiThread.start();
		Log.d("MendicotLogs", "Case 4 of handleMessage() completed");
		break;

	// 5: show the trump suit's icon; arg1 is the suit.
	case 5:	
		Log.d("MendicotLogs", "Case 5 of handleMessage() started");
		if (msg.arg1 == 0) {
			suitIcon0.setVisibility(View.VISIBLE);
		}
		if (msg.arg1 == 1) {
			suitIcon1.setVisibility(View.VISIBLE);
		}
		if (msg.arg1 == 2) {
			suitIcon2.setVisibility(View.VISIBLE);
		}
		if (msg.arg1 == 3) {
			suitIcon3.setVisibility(View.VISIBLE);
		}
		Log.d("MendicotLogs", "Case 5 of handleMessage() completed");
		break;

	// 6: show the drawer once the drawer thread started in onCreate sees aiEnabled.
	case 6://drawer
		Log.d("MendicotLogs", "Case 6 of handleMessage() started");
		drawer.setVisibility(View.VISIBLE);
		Log.d("MendicotLogs", "Case 6 of handleMessage() completed");
		break;

	}
	}

	/** Returns true if the player is thought to possibly hold a card of any suit that matters for aOtherPlayer. */
	public boolean isKnownVoid(int player, int aOtherPlayer)
	{
		// Reads the calling bot's possible table. It returns true as soon as aOtherPlayer may
		// still hold any suit's mendi, and false only when all four entries are false.
		boolean isVoid= false;
		for (int kl = 0; kl < 4;kl++)
		{
			if (botStates[player].possible[aOtherPlayer][kl] == true)
			{
				isVoid = true;
				break;
			}
		}
		return isVoid;
	}

	public void updateCardPredictions(int player, int index1, int index2)
	{
		/* index1 - the seat that led the trick
		   index2 - the seat that won the trick */
		if (mendis + mendisOfOtherTeam == 4)
			allMendisDone = true;
		// Each bot runs this after a trick. The trick's cards are trickCards[trickCardCount - 4 +
		// offset], with offset counted from the leader, so seat (index1 + offset) % 4 played each
		// card; index3 is the winner's partner.
		int index3 = (index2 + 2) % 4;
		// Runs only while this bot does not know who holds the lead suit's mendi.
		if (botStates[player].suits[leadSuit] == -1)
		{
			int i = index1;
			int ij = 0;
			// A seat that did not follow suit cannot be holding that suit's mendi.
			do
			{
				if (trickCards[trickCardCount - 4 + ij] / 13 != leadSuit)
				{
					botStates[player].possible[i][leadSuit] = false;
					Log.d("MendicotLogs", "jjr in opp: "+i);
				}
				i++; i = i % 4; ij++; ij = ij % 4;
			}
			while (i!= index1);

			// If the winner led or played second, its partner played after it. A partner that then
			// gave no mendi is ruled out for the lead mendi, or for every mendi if it did not
			// follow suit.
			if ((index1 == index2 || ((index1 + 1) % 4 == index2)) && (index3 != player))
			{
				Log.d("MendicotLogs", index3 + " jjr " + trickCards[trickCardCount - 4 + (index3 + 4 - index1) % 4]);
				if (trickCards[trickCardCount - 4 + (index3 + 4 - index1) % 4] % 13 != 8)
				{
					if (trickCards[trickCardCount - 4 + (index3 + 4 - index1) % 4] / 13 != leadSuit)
						for (int k = 0; k < 4; k++)
						{
							botStates[player].possible[index3][k] = false;
						}
					else
						botStates[player].possible[index3][leadSuit] = false;
				}
			}
			Log.d("MendicotLogs","jjr in predict "+player);
			for (int i11 = 0; i11<4; i11++)
			{
				for (int i12 =0; i12<4;i12++) Log.d("MendicotLogs",botStates[player].possible[i11][i12] + "  ");
				Log.d("MendicotLogs", "");
			}
		}

		for (int p = 0; p < 4; p ++) // a mendi that only one seat can hold belongs to that seat
		{
			int countV = 0, owner = 0;
			for (int g = 0; g< 4; g++)
			{
				if (botStates[player].possible[g][p]== true)
				{
					countV++;
					owner = g;
				}
			}
			if (countV ==1)
				botStates[player].suits[p] = owner;
		}

		// A seat that put the lead suit's mendi on a trick its partner was not winning is marked
		// in lacksSuit for the lead suit. The same applies when the seat just before the leader won.
		int i1 = (index1 + 1) % 4;
		int ij = 1;
		while (i1 != index1)
		{
			if (trickCards[trickCardCount - 4 + ij] % 13 == 8)
			{
				if (trickCards[trickCardCount - 4 + ij] / 13 == leadSuit && ((i1 + 2) % 4 != index2 || (index2 + 1) % 4 == index1)) {
					botStates[player].lacksSuit[i1][leadSuit] = true;
				}
			}
			i1++; i1 = i1 % 4; ij++; ij = ij % 4;
		}

		// This bot's lead-suit cards, highest first, with rCounter as the last index.
		int[] oth = new int[botStates[player].rankCount];
		int rCounter = -1;
		for(int ur = 0; ur<botStates[player].rankCount; ur++)
		{
			if (botStates[player].ranks[ur]/13 == leadSuit) 
			{
				rCounter++;
				oth[rCounter] = botStates[player].ranks[ur]; 
			}
		}

		// players after the winner whose card this bot can beat with every higher card accounted for
		if (rCounter != -1) 
		{
			// xx first moves to the winner while yy tracks its offset in the trick; the second
			// loop then visits the seats after the winner up to the leader.
			int xx = index1, yy = 0;

			while (xx != index2) 
			{xx++;xx%=4;yy++;yy%=4;}

			while (true)
			{
				xx = (xx + 1) % 4;
				if (xx == index1)
					break;
				yy = (yy + 1) % 4;
				if (holdsAllAbove(trickCards[trickCardCount - 4 + yy] % 13, oth, rCounter) && !botStates[player].possible[xx][leadSuit])
				{ 
					botStates[player].lacksSuit[xx][leadSuit] = true;
				}
			}
		}

		// If the cards already played plus this bot's own make up all 13 of the suit, no one else
		// has any. Example: 10 played and 3 held.
		int playedOfSuit = 0;
		for (int c = leadSuit * 13; c < (leadSuit + 1) * 13; c++)
		{
			if (cardPlayed[c])
				playedOfSuit++;
		}
		if (playedOfSuit + rCounter + 1 == 13)
		{                    
			for (int inn = 0; inn < 4; inn++)
				if (inn != player)
					botStates[player].lacksSuit[inn][leadSuit] = true;
		}

		Log.d("MendicotLogs", "**************************************jjr predict cutting "+player);
		for (int i11 = 0; i11< 4; i11++)
		{
			for (int i12 = 0; i12<4;i12++) Log.d("MendicotLogs", botStates[player].lacksSuit[i11][i12] + " ");
			Log.d("MendicotLogs", "");
		}

		// Find the first mendi in the trick: index6 is its offset and index5 its seat. If there is
		// none, the search wraps back to the leader.
		int index5   = index1;
		int index6 = 0;

		while (trickCards[trickCardCount - 4 + index6] % 13 != 8) {
			index6++;
			index6 %=4;
			index5++;
			index5 %=4;
			if (index5 == index1)
				break;
		}

		// Seats after the mendi that neither followed nor trumped are marked lacksTrump, that is,
		// treated as holding no trumps. At positions 1 and 2 this applies only if the seat cannot
		// hold the trump mendi; at the last position, only if the seat is not the winner's
		// partner.
		while (true) {
			// Stops when no mendi was found, or after the trick's last card.
			if (trickCards[trickCardCount - 4 + index6] % 13 != 8 && index5 == index1 || index6 == 3)
			{
				Log.d("MendicotLogs","#########################################jjr predict notrump " + player);
				for (int i11 = 0; i11<4; i11++) Log.d("MendicotLogs", botStates[player].lacksTrump[i11] + " ");
				return;
			}
			index6++; 
			index6 %= 4;
			index5++;
			index5 %= 4;
			int suit = trickCards[trickCardCount - 4 + index6] / 13;
			if (suit != leadSuit && suit != trumpSuit &&
					((index6 == 1 || index6 == 2) && !botStates[player].possible[index5][trumpSuit] ||
					index6 == 3 && index2 != (index5 + 2) % 4))
			{
				botStates[player].lacksTrump[index5] = true;
			}
		}
	}

	/**
	 * Returns the first seat holding the largest value; if every value is -1, it returns seat 0.
	 */
	public int findHighestPlayer(int[] values) {
		int best = -1, player = 0;
		for (int idx = 0; idx < 4; idx++) {
			if (values[idx] > best) {
				best = values[idx];
				player = idx;
			}
		}
		return player;
	}

	/**
	 * Draws the hand, starts the first bot turn through message 4 when a bot leads, and enables
	 * the user's cards.
	 */
	public void beginHand()
	{
		renderHand();

		if (turnSeat != 0)
		{
			try {
				Message msggg = Message.obtain();
				Log.d("MendicotLogs", "jjr hello");
				msggg.what = 4;
				eventHandler.sendMessage(msggg);
			}
			catch(Exception e)
			{
				Log.d("MendicotLogs", "jjr handler exception : "+e);
			}
		}

		myTurn = true;
		attachCardListeners(handImages);
		Log.d("MendicotLogs","jjr finished populating drawer");
	}

	/**
	 * Called for every card, the user's and the bots', before it is drawn. leadSuit must already
	 * hold the trick's suit, including for the leading card.
	 */
	public void recordPlayedCard(int cardIndex, int cardOwner)
	{    	
		cardPlayed[cardIndex] = true;
		trickCards[trickCardCount] = cardIndex;
		trickCardCount++;
		cardsPlayer[cardIndex] = cardOwner;

		// A card off the lead suit shows that its owner is out of that suit, in the shared table
		// and in every bot's table.
		if (cardIndex/13 != leadSuit)
		{
			playerLacksSuit[cardOwner][leadSuit] = true;

			for (int k = 1; k < 4; k++)
			{
				botStates[k].lacksSuit[cardOwner][leadSuit] = true;
			}                  
			Log.d("MendicotLogs",cardIndex/13 + "jjraa  " + trumpSuit + "   " + playerLacksSuit[(cardOwner + 1) %4][leadSuit] + "   " + playerLacksTrump[(cardOwner + 1) %4]);
			// A non-mendi trump, played while the next seat is not known to be out of the lead
			// suit or is known to be trumpless, makes every bot rule the owner out for the trump
			// mendi.
			if ((cardIndex/13 == trumpSuit) && (cardIndex%13 != 8) && (playerLacksSuit[(cardOwner+1)%4][leadSuit] == false || playerLacksTrump[(cardOwner + 1) % 4] == true)) 
			{
				for (int k = 1; k < 4; k++)
				{
					botStates[k].possible[cardOwner][trumpSuit] = false;
				}
			} 

			// Failing to follow a trump lead means holding no trumps at all.
			if (leadSuit == trumpSuit)
			{
				playerLacksTrump[cardOwner] = true;
				for (int k = 1; k < 4; k++)
				{
					botStates[k].lacksTrump[cardOwner] = true;
				}
			}
		}

		if (cardIndex % 13 == 8) /* the played card is a MENDI */
		{
			// Seat 0 has no GameState, so it is skipped.
			for (int i = 0; i < 4; i++)
			{
				if (i != 0)
				{
					botStates[i].suits[(cardIndex/13)] = 10; /* mendi already played -> 10 */
					for (int j = 0; j < 4; j++)
					{
						botStates[i].possible[j][(cardIndex/13)] = false;
					}
				}            
			}
		}
	}

	/**
	 * Rebuilds the hand row from myCards, decoding a bitmap for each card. Every card but the last
	 * gets a right margin of 3.125% of the session's screen width.
	 */
	public void renderHand(){
		handLayout = ((LinearLayout)findViewById(R.id.handLayout));
		handLayout.removeAllViews();

		int j = 0;
		for (int i = 0; i < handSize ; i++)
		{
			Log.d("MendicotLogs", "jjr card[" + myCards[i] + "]:");
			Log.d("MendicotLogs", "jjr margin: " + (int)(sessionState.screenWidth*0.03125f));
			handImages[j].setImageBitmap(BitmapFactory.decodeResource(getResources(), cardResIds[myCards[i]]));
			cardPlayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			Float margin = sessionState.screenWidth*0.03125f;
			cardPlayParams.setMargins(0, 0, margin.intValue(), 0);
			handImages[j].setPadding(0, 0, 0, 0);
			if (i != handSize-1)
				handImages[j].setLayoutParams(cardPlayParams);
			handLayout.addView(handImages[j++]);		            
		}
	}

	/**
	 * Handles the user's card after the click listener has recorded it. It draws the card at seat
	 * 0, moves the arrow, shows the winner's marker, settles a full trick, and closes the gap in
	 * the hand.
	 */
	public void refreshTrick(int indexClicked1, int size, int indexClicked2){
		Log.d("MendicotLogs", "jjr refreshing drawer");
		// The marker at prevIndexHighest, saved by the listener, is removed before indexHighest's
		// marker is drawn.
		playArea.removeView(prevIndexHighest !=0 && prevIndexHighest !=2?highestSideView:highestTopView);

		try{
			handLayout = ((LinearLayout)findViewById(R.id.handLayout));
			handLayout.removeAllViews();
			Log.d("MendicotLogs", "jjr removed a view in refreshscreen");
		}catch(Exception ex)
		{Log.d("MendicotLogs", "jjr p exception"+ex); ex.printStackTrace();}
		Log.d("MendicotLogs","jjr myCards "+ myCards[indexClicked1]);

		boolean played =  true;

		try
		{
			try
			{
				ImageView playedCardView = new ImageView(context);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), cardResIds[myCards[indexClicked1]], decodeOptions);
				bmp.setDensity(240);
				playedCardView.setImageBitmap(bmp);
				padLeft = 0.2375f*screenWidth; padTop = 0.583f* screenHeight; padRight = 0.2375f* screenWidth; padBottom = 0.208f* screenHeight; 
				playedCardView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
				Log.d("MendicotLogs", "jjr card dimensions: " + playedCardView.getMeasuredHeight() + " " + playedCardView.getMeasuredWidth() + " " + playedCardView.getHeight() + " " + playedCardView.getWidth());
				playArea.addView(playedCardView);

				if (cardSound == null) 
					cardSound = MediaPlayer.create(context, R.raw.card_play);

				if (cardSound != null)
					cardSound.start();
				// Before the trick is full, pass the arrow from seat 0 to the next seat.
				if (trickPosition < 3) {
					int next = (turnSeat + 1) % 4;
					seatView.clearAnimation();
					rootLayout.removeView(seatView);
					arrowShown = false;
					drawTurnArrow(next);
				}
				// indexHighest was already computed by the click listener.
				int highest = indexHighest;
				Log.d("MendicotLogs", "jjr indexhighest in refershscreen: " + highest);
				if (highest == 0)
				{
					padLeft = 0.2375f*screenWidth; padTop = 0.583f* screenHeight; padRight = 0.2375f* screenWidth; padBottom = 0.208f* screenHeight; 
					highestTopView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
					playArea.addView(highestTopView);
				}

				if (highest == 2)
				{
					padLeft = 0.2375f*screenWidth; padTop = 0.208f* screenHeight; padRight = 0.2375f* screenWidth; padBottom = 0.583f* screenHeight; 
					highestTopView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
					playArea.addView(highestTopView);
				}

				if (highest == 1)
				{
					padLeft = 0.2f*screenWidth; padTop = 0.392f* screenHeight; padRight = 0.593f* screenWidth; padBottom = 0.3875f* screenHeight; 
					highestSideView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
					playArea.addView(highestSideView);
				}

				if (highest == 3)
				{
					padLeft = 0.593f*screenWidth; padTop = 0.392f* screenHeight; padRight = 0.2f* screenWidth; padBottom = 0.3875f* screenHeight; 
					highestSideView.setPadding(padLeft.intValue(), padTop.intValue(), padRight.intValue(), padBottom.intValue());
					playArea.addView(highestSideView);
				}

				Log.d("MendicotLogs", "jjr turn b4 clear in refreshscreen: " + turnSeat);
				// Fourth card: the same settlement as in case 2, with the winner found here from
				// trickValues.
				if (trickPosition == 3)
				{
					trickPosition = 0;
					arrowShown = true;
					Log.d("MendicotLogs", "jjr remove all views in refreshscreen");
					int index1 = -1, maxDiff = -1;
					for (int i = 0; i < 4; i++)
					{
						if (trickValues[i] > maxDiff)
						{
							maxDiff = trickValues[i];
							index1 = i;
						}
					}
					// old_li is seat 0 here, so old_li + 1 is the leader passed to
					// updateCardPredictions.
					int old_li = turnSeat;
					turnSeat = index1;
					seatView.clearAnimation();
					rootLayout.removeView(seatView);
					// Determine trick winner's team
					int partner = turnSeat != 0
							? (turnSeat - 2 < 0 ? turnSeat + 2 : turnSeat - 2) : 0;
					boolean ourTeamWon = turnSeat == 0 || partner == 0;
					if (!ourTeamWon)
					{
						// Opposite team wins — reset our team's mendis
						otherHandsWon++;
						mendis -= cNo;
						for (int q=0; q<cNo;q++) { teamTrk[mendisSuits[q]] = 0; mendisSuits[q] = 0;} 
					}
					else
					{
						// Our team wins — reset opposite team's mendis
						handsWon++;
						mendisOfOtherTeam -= cNo;
						if (cNo > 0) 
						{
							if (handSound == null)
								handSound = MediaPlayer.create(context, R.raw.hand);

							if (handSound != null)
								handSound.start();
						}
						for (int q=0; q<cNo;q++) { oppTrk[mendisSuits[q]] = 0; mendisSuits[q] = 0;}
					}
					cNo = 0;
					Log.d("MendicotLogs", "Hands:" + handsWon);
					Log.d("MendicotLogs", "Opponent Hands:" + otherHandsWon);
					Log.d("MendicotLogs", "team mendis:" + teamTrk[0]+" "+teamTrk[1]+" "+teamTrk[2]+" "+teamTrk[3]);
					Log.d("MendicotLogs", "Opposite team mendis:" + oppTrk[0]+" "+oppTrk[1]+" "+oppTrk[2]+" "+oppTrk[3]);
					for (int i = 1; i <= 3 ; i++)
					{
						updateCardPredictions(i, (old_li + 1) % 4, index1);
					}
					// The arrow moves to the trick winner, who leads next.
					drawTurnArrow(index1);
					handsCount.setText(String.valueOf(handsWon));
					totalCount.setText(String.valueOf(handsWon+otherHandsWon));
					for (int a5 = 0; a5 < 4; a5++)
					{   //My Team
						if (teamTrk[a5] == 1)
						{
							switch (a5)
							{
							case 0 :
								if (teamMendiView0.getVisibility() !=0) {
									teamMendiView0.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
									teamMen++;
								}
								teamMendiView0.setVisibility(View.VISIBLE);
								break;
							case 1 :
								if (teamMendiView1.getVisibility() !=0) {
									teamMendiView1.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
									teamMen++;	
								}
								teamMendiView1.setVisibility(View.VISIBLE);	
								break;
							case 2 :
								if (teamMendiView2.getVisibility() !=0) {
									teamMendiView2.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
									teamMen++;
								}
								teamMendiView2.setVisibility(View.VISIBLE);		
								break;
							case 3 :
								if (teamMendiView3.getVisibility() !=0) {
									teamMendiView3.setPadding(teamMendiMargins[teamMen][0],teamMendiMargins[teamMen][1],teamMendiMargins[teamMen][2],teamMendiMargins[teamMen][3]);
									teamMen++;	
								}
								teamMendiView3.setVisibility(View.VISIBLE);
								break;	
							}
						}
						if (oppTrk[a5] == 1){
							//Opp Team
							switch (a5)
							{
							case 0 :
								if (opponentMendiView0.getVisibility() !=0) {
									opponentMendiView0.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
									oppToMen++;
								}
								opponentMendiView0.setVisibility(View.VISIBLE);		
								break;
							case 1 :
								if (opponentMendiView1.getVisibility() !=0) {
									opponentMendiView1.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
									oppToMen++;
								}
								opponentMendiView1.setVisibility(View.VISIBLE);								
								break;
							case 2 :
								if (opponentMendiView2.getVisibility() !=0) {
									opponentMendiView2.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
									oppToMen++;
								}
								opponentMendiView2.setVisibility(View.VISIBLE);													
								break;
							case 3 :
								if (opponentMendiView3.getVisibility() !=0) {
									opponentMendiView3.setPadding(opponentMendiMargins[oppToMen][0],opponentMendiMargins[oppToMen][1],opponentMendiMargins[oppToMen][2],opponentMendiMargins[oppToMen][3]);
									oppToMen++;
								}
								opponentMendiView3.setVisibility(View.VISIBLE);								
							}
						}
					}
					indexHighest = turnSeat;
					Log.d("MendicotLogs", "jjr indexhighest in refreshscreen cardplayed==3 : " + indexHighest);


					for (int i = 0; i < 4 ; i++)
					{
						Log.d("MendicotLogs", trickValues[i] + "  jjr  ");
						trickValues[i] = -1;
					}
					Thread t = new Thread() {
						@Override
						public void run() {
							try {
								Log.d("MendicotLogs", "jjr started sleeping in refreshscreen");
								Thread.sleep(2500);
								Message a3;
								if (turnSeat == 0)
								{
									a3 = Message.obtain();
									a3.what = 3;
									eventHandler.sendMessage(a3);
								}
								else
								{
									a3 = Message.obtain();
									a3.what = 4;
									eventHandler.sendMessage(a3);
								}
							} catch (InterruptedException e) {e.printStackTrace();}
						}};

					canClick = false;
					t.start();
					// played false keeps turnSeat on the winner; the sleeper thread then sends 3
					// or 4.
					played = false;
				}
				else
				{
					played = true;
				}
				rootLayout.bringChildToFront(drawer);
			} catch (Exception ex)
			{
				Log.d("MendicotLogs","jjr exception " + ex);
			}

			// Otherwise hand the turn from seat 0 to seat 1 and schedule its bot.
			if (played) {
				turnSeat = (turnSeat + 1) % 4;
				trickPosition++;
				Message msggg = Message.obtain();
				msggg.what = 4;
				eventHandler.sendMessage(msggg);
			}
			Log.d("MendicotLogs", "jjr added a view(played_card) in refreshscreen");	
			Log.d("MendicotLogs", "jjr turn in game_screen" + turnSeat);
		} catch (Exception ex)
		{Log.d("MendicotLogs", " jjr addview exception" + ex);}
		// Close the gap: copy the cards before the clicked one, then shift the later ones down by
		// one, using the already lowered handSize. Example: with 5 cards and index 2 clicked,
		// entries 0 and 1 stay, and entries 3 and 4 move to 2 and 3.
		ImageView tempIm[] = new ImageView[handSize];

		int c = 0;
		for (int z = 0; z<=indexClicked1-1; z++)
		{
			myCards[c] = myCards[z];
			tempIm[c] = handImages[z];
			Log.d("MendicotLogs", "jjr z: " + z + " temp: " + c);
			c++;
		}
		int k = indexClicked2;
		while (k < handSize)
		{
			k++;
			myCards[c] = myCards[k];
			tempIm[c] = handImages[k];
			Log.d("MendicotLogs", "jjr k: " + k + " temp: " + c);
			c++;
		}

		cardPlayParams.setMargins(0, 0, 25, 0);
		for (int x = 0; x<handSize; x++)
		{
			Log.d("MendicotLogs", "jjr printin x" + x);   		
			if (x != handSize-1)
				tempIm[x].setLayoutParams(cardPlayParams);
			try {
				handLayout.addView(tempIm[x]);
			} catch (Exception ex)
			{
				Log.d("MendicotLogs", "jjr error " + ex);
			}
		}
		// renderHand redraws from myCards, and the listeners are attached again so each view's
		// captured index matches its new position.
		handImages = tempIm;
		renderHand();
		myTurn = true;
		attachCardListeners(handImages);
		Log.d("MendicotLogs","jjr finished refreshing drawer");
	}        

	/**
	 * Attach click handlers to the user's card ImageViews.
	 *
	 * @param thisPointer the card ImageView array of the current hand
	 */
	public void attachCardListeners(ImageView[] thisPointer)
	{
		for (int i = 0; i < handSize; i++)
		{ 
			Log.d("MendicotLogs", "jjr jjrx" + i);
			// y is the card's position when the listener is attached; refreshTrick reattaches the
			// listeners after every play so y stays correct.
			final int y = i;
			thisPointer[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("MendicotLogs","jjr " + turnSeat + " " + canClick);

					// A click is accepted only on the user's turn, with clicks open and the game
					// running, and only if the card follows suit, leads the trick, or the user
					// holds none of the lead suit.
					if ((turnSeat == 0 && myTurn == true && canClick == true &&
                        sessionState.aiEnabled)
							&&
								(
									(myCards[y] / 13 == leadSuit)
									||
									(trickPosition == 0)
									||
									hasLeadSuit() == false
										)
							)
					{
						// Block further clicks until refreshTrick redraws the hand.
						myTurn = false;

						if (trickPosition == 0) 
							leadSuit = (myCards[y]/13);

						if (myCards[y] % 13 == 8)
						{
							mendisSuits[cNo] = myCards[y]/13;
							cNo++;
							mendis++;
							mendisOfOtherTeam++;
							teamTrk[myCards[y]/13] = 1;
							oppTrk[myCards[y]/13] = 1;
						}
						// Checked while the clicked card is still in the hand, so a card that
						// follows suit counts.
						if (hasLeadSuit())
							trickValues[turnSeat] = myCards[y] % 13; /* if player has current suit, set his stored rank to trickValues */
						else
						{
							playerLacksSuit[0][leadSuit] = true;

							// Failing to follow before trumps are known reveals them: the card's
							// suit becomes trump for everyone, and message 5 shows its icon.
							if (trumpRevealed == false)
							{
								trumpRevealed = true;
								trumpSuit = myCards[y] / 13;

								for (int k = 1; k <= 3; k++)
								{
									botStates[k].done = true;
									botStates[k].current = trumpSuit;
								}
								trickValues[turnSeat] = myCards[y] % 13 + 13;

								if (mendiSound == null)
									mendiSound = MediaPlayer.create(context, R.raw.mendi);

								if (mendiSound != null)
									mendiSound.start();

								Message moth1 = Message.obtain();
								moth1.what = 5;
								moth1.arg1 = myCards[y] / 13;
								eventHandler.sendMessage(moth1);
							}
							else
							{
								// A non-trump discard leaves this seat's value at -1, so it cannot
								// win the trick.
								if (((myCards[y] / 13) == trumpSuit))
								{
									trickValues[turnSeat] = myCards[y] % 13 + 13; /* trickValues of a trump are incremented by 13 so that they're always above a normal (non-trump) card */
									if (cotSound == null)
										cotSound = MediaPlayer.create(context, R.raw.cot);

									if (cotSound != null)
										cotSound.start();                                      
								}
							}
						}

						// Record the card before deciding the winner; message 1 then redraws the
						// table and hand.
						recordPlayedCard(myCards[y],turnSeat);

                            // Save the old winner so refreshTrick can remove its marker.
                            prevIndexHighest = indexHighest;
                            int best = -1;

                            for (int i1 = 0 ; i1 < 4;i1++)
                            {
                                if (trickValues[i1] > best)
                                {
                                    indexHighest = i1;
                                    best = trickValues[i1];
                                }
                            }

                            Log.d("MendicotLogs", "jjr indexhighest in listener: " + indexHighest);
                            Log.d("MendicotLogs", leadSuit + " jjr and " + (myCards[y]%13));
                            // Lowered only after hasLeadSuit has run; refreshTrick uses the new
                            // size to compact the hand.
                            handSize--;

							Log.d("MendicotLogs",y+ " --> jjr rem: " + handSize);
							Log.d("MendicotLogs", "jjr jjrx" + y);
							Log.d("MendicotLogs", "jjr played here " + myCards[y]);

                            // Both arguments carry the clicked index.
                            Message msg2 = Message.obtain();
                            msg2.what = 1;
                            msg2.arg2 = msg2.arg1 = y;
                            eventHandler.sendMessage(msg2);
						}	    	                 
					}
			});
		}
	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep a finished
	 * activity alive. A message that arrives after the activity is collected is dropped.
	 */
	static class WeakHandler extends Handler {
		private final WeakReference activityRef;
		WeakHandler(game_screen_single activity) {
			this.activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			game_screen_single activity = (game_screen_single) activityRef.get();
			game_screen_single.currentInstance = activity;
			if (activity != null) {
				activity.handleGameMessage(msg);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Setting paused pauses the bot worker while the dialog is up; Resume and cancel
		// clear it.
		sessionState.paused = true;
		CharSequence[] items = { "Resume", "Restart", "Quit"};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Game Paused...");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0://resume
					sessionState.paused = false;	
					break;
				case 1: //restart
				{
					// Restart: reset the session flags, tear the screen down, and launch a fresh
					// game screen.
					sessionState.voiceEnabled = true;
					sessionState.dealing = false;
					sessionState.aiEnabled = false;
					sessionState.sortHand = false;
					onDestroy();
					Log.d("MendicotLogs","jjr starting new game");
					Intent result = new Intent("com.ttp.mendicot.GAME_SCREEN_SINGLE");
					finish();
					startActivity(result);	
					Log.d("MendicotLogs","jjr finished starting new game");	
					break;
				}
				case 2://quit
				{
					// Quit: add this session's totals to the stored lifetime counts, including the
					// whole minutes since lastMoveTime. Example: 150000 ms gives 2 minutes by
					// integer division.
					KGL.reenableKeyguard(); 
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("totalgames", prefs.getInt("totalgames", 0) + sessionState.totalGames);
					editor.putInt("gameswon", prefs.getInt("gameswon",0)+sessionState.passCount);
					editor.putInt("gameslost", prefs.getInt("gameslost",0) + sessionState.meldScore);
					editor.putInt("cotsgiven", prefs.getInt("cotsgiven",0) + sessionState.teamAScore);
					editor.putInt("cotstaken", prefs.getInt("cotstaken",0)+sessionState.teamBScore);							
					editor.putLong("minPlayed", prefs.getLong("minPlayed",0)+(((Calendar.getInstance().getTimeInMillis()-sessionState.lastMoveTime)/(1000*60))));

					editor.commit();
					// Reset the session fields before returning to the mode screen.
					sessionState.resetRound();
					sessionState.voiceEnabled = true;
					sessionState.dealing = false;
					sessionState.aiEnabled = false;
					sessionState.turnIndex = 0;
					Intent gameMode = new Intent("com.ttp.mendicot.GAMEMODE");		        	    
					finish();
					startActivity(gameMode);													
					break;
				}
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// Dismissing the dialog without choosing an item also resumes the game.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sessionState.paused = false;
			}});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game_menu, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d("MendicotLogs", "jjr calling oncreate");
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try{
			// Game tables are created for each new activity; cardsPlayer and trickCards use -1 to
			// mean no card yet.
			cardPlayed = new boolean[52];
			cardsPlayer = new int[52];
			trickCards = new int[52];
			playerLacksSuit = new boolean[4][4];
			playerLacksTrump = new boolean[4];

			prefs = getApplicationContext().getSharedPreferences("Mendicot",Context.MODE_PRIVATE);

			botStates = new GameState[4]; // seats 1-3 are bots, seat 0 is the user

			for (int i = 1; i <= 3; i++)
			{
				Log.d("MendicotLogs","jjr initializing bot");
				botStates[i] = new GameState();
			}

			for (int k = 0; k < 52; k++)
			{
				cardsPlayer[k] = -1;
				trickCards[k] = -1;
			}

			// The application object holds state that outlives this activity.
			sessionState = (Pass)getApplication();
			sessionState.paused = false;
			Log.d("MendicotLogs","Heya jjr there start before"+sessionState.passCount+"   "+sessionState.meldScore+"   "+sessionState.lastMoveTime);
			// lastMoveTime is set only when both it and totalGames are 0, so it keeps the
			// session's start across games.
			if (sessionState.totalGames ==0  && sessionState.lastMoveTime == 0)
				sessionState.lastMoveTime = Calendar.getInstance().getTimeInMillis();
			Log.d("MendicotLogs","Heya jjr there start"+sessionState.passCount+"   "+sessionState.meldScore+"   "+sessionState.lastMoveTime);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			for (int i = 0; i < 13; i++){handImages[i] = new ImageView(context);}

			// The keyguard is disabled during play and re-enabled on quit and in onDestroy.
			myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

			KGL = myKM.newKeyguardLock("keyguard");
			KGL.disableKeyguard();

			// Shared decode options for card and icon bitmaps, decoded without density scaling.
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
			decodeOptions.inScaled = false;
			decodeOptions.inDither=false;
			decodeOptions.inSampleSize = 1;
			decodeOptions.inPurgeable=true;

			suitIcon2 = new ImageView(context);
			suitIcon0 = new ImageView(context);
			suitIcon1 = new ImageView(context);
			suitIcon3 = new ImageView(context);
			// The seat that starts comes from the session, which the previous game's result set.
			turnSeat = sessionState.turnIndex;
			Log.d("MendicotLogs", "Heya jjr turn " + turnSeat);
			// The bitmap field numbers differ from the suit numbers, but icon N and mendi views N
			// always get R.drawable.suitN.
			suitBitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.suit0, decodeOptions);
			suitBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.suit2, decodeOptions);
			suitBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.suit3, decodeOptions);
			suitBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.suit1, decodeOptions);
			suitIcon0.setImageBitmap(suitBitmap0); suitIcon2.setImageBitmap(suitBitmap1);suitIcon3.setImageBitmap(suitBitmap2);suitIcon1.setImageBitmap(suitBitmap3); 
			handSound = MediaPlayer.create(this, R.raw.hand);
			cardSound = MediaPlayer.create(context, R.raw.card_play);
			mendiSound = MediaPlayer.create(context, R.raw.mendi);
			cotSound = MediaPlayer.create(context, R.raw.cot);
			teamMendiView0 = new ImageView(context);
			teamMendiView2 = new ImageView(context);
			teamMendiView3 = new ImageView(context);
			teamMendiView1 = new ImageView(context);
			teamMendiView0.setImageBitmap(suitBitmap0); teamMendiView2.setImageBitmap(suitBitmap1); teamMendiView3.setImageBitmap(suitBitmap2); teamMendiView1.setImageBitmap(suitBitmap3);

			opponentMendiView0 = new ImageView(context);
			opponentMendiView2 = new ImageView(context);
			opponentMendiView3 = new ImageView(context);
			opponentMendiView1 = new ImageView(context);
			opponentMendiView0.setImageBitmap(suitBitmap0); opponentMendiView2.setImageBitmap(suitBitmap1); opponentMendiView3.setImageBitmap(suitBitmap2); opponentMendiView1.setImageBitmap(suitBitmap3);
			highestTopView = new ImageView(context);
			highestSideView = new ImageView(context);
			continueOverlay = new ImageView(context);
			highestTopView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.highest_top,decodeOptions)); 	highestSideView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.highest_side,decodeOptions));
			continueOverlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.overlay,decodeOptions));
			this.seatView = new ImageView(this);
			this.seatViewRight = new ImageView(this);
			seatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seat_arrow, decodeOptions);
			seatView.setImageBitmap(seatBitmap);
			seatBitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.seat_arrow_right, decodeOptions);
			seatViewRight.setImageBitmap(seatBitmapRight);

			this.rootLayout = new FrameLayout(this);
			this.playArea = new FrameLayout(this);

			handsLabel = new TextView(context); mendisLabel = new TextView(context); handsCount = new TextView(context);
			totalCount = new TextView(context); yoursLabel = new TextView(context); theirsLabel = new TextView(context); 
			separatorLabel = new TextView(context); trumpLabel = new TextView(context);

			handLayout = ((LinearLayout)findViewById(R.id.handLayout));
			cardPlayParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			// cardResIds[n] is the drawable for card number n.
			cardResIds[0] = R.drawable.card0;
			cardResIds[1] = R.drawable.card1;
			cardResIds[2] = R.drawable.card2;
			cardResIds[3] = R.drawable.card3;
			cardResIds[4] = R.drawable.card4;
			cardResIds[5] = R.drawable.card5;
			cardResIds[6] = R.drawable.card6;
			cardResIds[7] = R.drawable.card7;
			cardResIds[8] = R.drawable.card8;
			cardResIds[9] = R.drawable.card9;
			cardResIds[10] = R.drawable.card10;
			cardResIds[11] = R.drawable.card11;
			cardResIds[12] = R.drawable.card12;

			cardResIds[13] = R.drawable.card13;
			cardResIds[14] = R.drawable.card14;
			cardResIds[15] = R.drawable.card15;
			cardResIds[16] = R.drawable.card16;
			cardResIds[17] = R.drawable.card17;
			cardResIds[18] = R.drawable.card18;
			cardResIds[19] = R.drawable.card19;
			cardResIds[20] = R.drawable.card20;
			cardResIds[21] = R.drawable.card21;
			cardResIds[22] = R.drawable.card22;
			cardResIds[23] = R.drawable.card23;
			cardResIds[24] = R.drawable.card24;
			cardResIds[25] = R.drawable.card25;

			cardResIds[26] = R.drawable.card26;
			cardResIds[27] = R.drawable.card27;
			cardResIds[28] = R.drawable.card28;
			cardResIds[29] = R.drawable.card29;
			cardResIds[30] = R.drawable.card30;
			cardResIds[31] = R.drawable.card31;
			cardResIds[32] = R.drawable.card32;
			cardResIds[33] = R.drawable.card33;
			cardResIds[34] = R.drawable.card34;
			cardResIds[35] = R.drawable.card35;
			cardResIds[36] = R.drawable.card36;
			cardResIds[37] = R.drawable.card37;
			cardResIds[38] = R.drawable.card38;

			cardResIds[39] = R.drawable.card39;
			cardResIds[40] = R.drawable.card40;
			cardResIds[41] = R.drawable.card41;
			cardResIds[42] = R.drawable.card42;
			cardResIds[43] = R.drawable.card43;
			cardResIds[44] = R.drawable.card44;
			cardResIds[45] = R.drawable.card45;
			cardResIds[46] = R.drawable.card46;
			cardResIds[47] = R.drawable.card47;
			cardResIds[48] = R.drawable.card48;
			cardResIds[49] = R.drawable.card49;
			cardResIds[50] = R.drawable.card50;
			cardResIds[51] = R.drawable.card51;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;

			//Initiating margins
			int[][] a = {{(int)(0.5413f*screenWidth), (int)(0.152f*screenHeight), (int)(0.273f*screenWidth), (int)(0.7666f*screenHeight)},
					{(int)(0.5863f*screenWidth), (int)(0.152f*screenHeight), (int)(0.2263f*screenWidth), (int)(0.7666f*screenHeight)},
					{(int)(0.6325f*screenWidth), (int)(0.152f*screenHeight), (int)((float)screenWidth*0.18), (int)(0.7666f*screenHeight)},
					{(int)(0.6813f*screenWidth), (int)(0.152f*screenHeight), (int)(0.1363f*screenWidth), (int)(0.7666f*screenHeight)}};

			int[][] b = {{(int)(0.815f*screenWidth), (int)(0.152f*screenHeight), (int)(0.1288f*screenWidth), (int)(0.7666f*screenHeight)},
					{(int)(0.86f*screenWidth), (int)(0.152f*screenHeight), (int)(0.0838f*screenWidth), (int)(0.7666f*screenHeight)},
					{(int)(0.9038f*screenWidth), (int)(0.152f*screenHeight), (int)(0.04f*screenWidth), (int)(0.7666f*screenHeight)},
					{(int)(0.95f*screenWidth), (int)(0.152f*screenHeight), (int)(0f*screenWidth), (int)(0.7666f*screenHeight)}};

			// Four margin slots for the team's mendi icons (a) and four for the opponents' (b),
			// from left to right, as fractions of the screen.
			teamMendiMargins = a;
			opponentMendiMargins = b;
			// -1 marks that the seat has no card in the trick yet.
			for (int k = 0; k < 4; k++) 
				trickValues[k] = -1;

			Log.d("MendicotLogs","jjr stored card images");	
			// shuffle and deal the deck
			Thread q = new Thread(){
				@Override
				public void run() {
					// Draws random numbers and retries on any repeat until all 52 distinct cards
					// are placed.
					Random generator = new Random();
					int temp[] = new int[52];
					int k1 = 0;
					mm:
						while (k1 < 52)
						{
							int check = generator.nextInt(52);
							for(int s1 = 0; s1 < k1; s1++)
							{
								if(temp[s1] == check)
									continue mm;
							}
							temp[k1] = check;
							k1++;
						}

					// sort each hand in descending order
					for (int a1 = 0; a1 < 4; a1++)
					{
						for (int b1 = 0; b1 < 13; b1++)
						{
							for (int b2 = 0; b2 < 12 - b1; b2++)
							{
								int i = a1*13+b2;
								if (temp[i] < temp[i+1])
								{
									int baak = temp[i];
									temp[i] = temp[i + 1];
									temp[i + 1] = baak;
								}
							}        
						}
					}

					// Cards 0 to 12 of the shuffle go to the user, and cards 13a to 13a + 12 go to
					// bot a.
					for (int i = 0; i < 13; i++)
					{
						myCards[i] = temp[i];
					}
					
					// suits starts at -1, meaning unknown. A bot dealt a mendi records itself as
					// that mendi's owner and rules every other seat out for it.
					for (int a = 1; a<=3;a++)
					 {
						 for (int a45 = 0; a45 < 4; a45++)
						 {
							 botStates[a].suits[a45] = -1;
						 }
						 int decided = 0;
						 for (int b = 0; b<13;b++)
						 {
							 botStates[a].ranks[decided] = temp[b + (13*a)];

							 if (botStates[a].ranks[decided] % 13 == 8)
							 {
								 for (int bk = 0; bk < 4; bk++)
								 {
									 if (bk != a)
										 botStates[a].possible[bk][botStates[a].ranks[decided]/13] = false;
								 }
								 botStates[a].suits[botStates[a].ranks[decided]/13] = a;
							 }
							 Log.d("MendicotLogs","jjr ai_cards: " + botStates[a].ranks[decided]);
							 decided++;
						 }

						 // The bot also rules itself out for every mendi it was not dealt.
						 for (int bk = 0; bk < 4; bk++)
						 {
							 if (botStates[a].suits[bk] != a)
								 botStates[a].possible[a][bk] = false;
						 }
					 }
				}
			};
			q.start();
			// The thread is joined immediately, so the deal is complete before anything reads the
			// hands.
			try {
				q.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			for (int ln = 1 ;ln<4;ln++) Log.d("MendicotLogs",botStates[ln].suits[0]+"  "+botStates[ln].suits[1]+"  "+botStates[ln].suits[2]+"  "+botStates[ln].suits[3]+"  jjr mendis for "+ln);

			try {
				// aiEnabled starts false; the bot workers and the drawer thread wait until it
				// becomes true.
				sessionState.aiEnabled = false;
				gameTable = new GameView (this, sessionState);
				rootLayout.addView(gameTable);
				continueOverlay.setPadding(0,0,screenWidth,screenHeight);
				// The overlay is added above gameTable, and a tap on it only sets voiceEnabled.
				rootLayout.addView(continueOverlay);
				continueOverlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sessionState.voiceEnabled = true;
					}
				});
				Log.d("MendicotLogs"," jjr added a view(game_new)");


				drawer = View.inflate (getBaseContext(),R.layout.drawer,null);
				Float drawerTop = 0.625f* screenHeight; drawer.setPadding (0,drawerTop.intValue(),0,0);


				handsLabel.setText("HANDS: "); handsLabel.setTextColor(Color.WHITE);
				mendisLabel.setText("MENDIS: "); mendisLabel.setTextColor(Color.WHITE);
				handsCount.setText("0"); handsCount.setTextColor(Color.WHITE);
				totalCount.setText("0"); totalCount.setTextColor(Color.WHITE);
				yoursLabel.setText("Yours: "); yoursLabel.setTextColor(Color.WHITE);
				theirsLabel.setText("Theirs: "); theirsLabel.setTextColor(Color.WHITE);
				separatorLabel.setText(" / "); separatorLabel.setTextColor(Color.WHITE);
				trumpLabel.setText("TRUMP: "); trumpLabel.setTextColor(Color.WHITE);
				trumpLabel.setPadding(0, (int)(0.00416f*screenHeight), (int)(0.875f*screenWidth), (int)(0.916f*screenHeight));
				suitIcon0.setPadding((int)(0.100f*screenWidth), (int)(0.00416f*screenHeight), (int)(0.800f*screenWidth), (int)(0.9062f*screenHeight));
				suitIcon1.setPadding((int)(0.100f*screenWidth), (int)(0.00416f*screenHeight), (int)(0.800f*screenWidth), (int)(0.9062f*screenHeight));
				suitIcon3.setPadding((int)(0.100f*screenWidth), (int)(0.00416f*screenHeight), (int)(0.800f*screenWidth), (int)(0.9062f*screenHeight));
				suitIcon2.setPadding((int)(0.100f*screenWidth), (int)(0.00416f*screenHeight), (int)(0.800f*screenWidth), (int)(0.9062f*screenHeight));
				handsLabel.setPadding((int)(0.685f*screenWidth), (int)(0f*screenHeight), (int)(0.0125f*screenWidth), (int)(0.916f*screenHeight));
				handsCount.setPadding((int)(0.8312f*screenWidth), (int)(0f*screenHeight), (int)(0.04375f*screenWidth), (int)(0.916f*screenHeight));
				separatorLabel.setPadding((int)(0.851f*screenWidth), (int)(0f*screenHeight), (int)(0.025f*screenWidth), (int)(0.916f*screenHeight));
				totalCount.setPadding((int)(0.875f*screenWidth), (int)(0f*screenHeight), (int)(0f*screenWidth), (int)(0.916f*screenHeight));
				mendisLabel.setPadding((int)(0.75f*screenWidth), (int)(0.055f*screenHeight), (int)(0f*screenWidth), (int)(0.8667f*screenHeight));
				yoursLabel.setPadding((int)(0.675f*screenWidth), (int)(0.100f*screenHeight), (int)(0.025f*screenWidth), (int)(0.8333f*screenHeight));
				theirsLabel.setPadding((int)(0.8625f*screenWidth), (int)(0.100f*screenHeight), (int)(0f*screenWidth), (int)(0.8333f*screenHeight));				
				rootLayout.addView(handsLabel);
				rootLayout.addView(handsCount);
				rootLayout.addView(separatorLabel);
				rootLayout.addView(totalCount);
				rootLayout.addView(mendisLabel);
				rootLayout.addView(yoursLabel);
				rootLayout.addView(theirsLabel);
				rootLayout.addView(teamMendiView0); rootLayout.addView(teamMendiView1); rootLayout.addView(teamMendiView3); rootLayout.addView(teamMendiView2);
				rootLayout.addView(opponentMendiView0);rootLayout.addView(opponentMendiView1);rootLayout.addView(opponentMendiView3);rootLayout.addView(opponentMendiView2);
				rootLayout.addView(trumpLabel);rootLayout.addView(suitIcon0);rootLayout.addView(suitIcon1);rootLayout.addView(suitIcon3);rootLayout.addView(suitIcon2);
				// The mendi and suit icons start with a visibility other than VISIBLE (0). The
				// trick-end code assigns a margin slot when it first finds one that is not
				// VISIBLE.
				teamMendiView0.setVisibility(-1);teamMendiView1.setVisibility(-1);teamMendiView3.setVisibility(-1);teamMendiView2.setVisibility(-1);
				opponentMendiView0.setVisibility(-1);opponentMendiView1.setVisibility(-1);opponentMendiView2.setVisibility(-1);opponentMendiView3.setVisibility(-1);
				suitIcon0.setVisibility(-1);suitIcon1.setVisibility(-1);suitIcon2.setVisibility(-1);suitIcon3.setVisibility(-1);
				rootLayout.addView(playArea);
				setContentView(rootLayout);
				seatViewRight.setPadding((int)(0.7725f*screenWidth), (int)(0.4604f*screenHeight), (int)(0.115f*screenWidth), (int)(0.4083f*screenHeight));
				if (turnSeat == 0) { seatView.setPadding ((int)(0.3025f*screenWidth), (int)(0.823f*screenHeight), (int)(0.2663*screenWidth), (int)(0.04167f*screenHeight));}
				if (turnSeat == 1) { seatView.setPadding ((int)(0.11625f*screenWidth), (int)(0.4604f*screenHeight), (int)(0.77125*screenWidth), (int)(0.40833f*screenHeight));}
				if (turnSeat == 2) { seatView.setPadding ((int)(0.3025f*screenWidth), (int)(0.0396f*screenHeight), (int)(0.2663*screenWidth), (int)(0.825f*screenHeight)); }
				if (turnSeat == 3) { seatViewRight.setPadding ((int)(0.7725f*screenWidth), (int)(0.4604f*screenHeight), (int)(0.115f*screenWidth), (int)(0.4083f*screenHeight)); seatArrowGoingLeft = false;}

				// Blinking animations for the left and right turn arrows.
				leftAnim = new TranslateAnimation(seatView.getScrollX(), seatView.getScrollX() + (int)(screenWidth * 0.0375f), seatView.getScrollY(), seatView.getScrollY());
				// Each arrow slides by 3.75% of the screen width over 500 ms and back, repeating.
				leftAnim.setDuration(500); leftAnim.setRepeatCount(9999); leftAnim.setRepeatMode(Animation.REVERSE);
				rightAnim = new TranslateAnimation(seatViewRight.getScrollX(), seatViewRight.getScrollX() - (int)(screenWidth * 0.0375f), seatViewRight.getScrollY(), seatViewRight.getScrollY());
				rightAnim.setDuration(500); rightAnim.setRepeatCount(9999); rightAnim.setRepeatMode(Animation.REVERSE);
				boolean startLeft = (turnSeat == 0 || turnSeat == 1 || turnSeat == 2);
				if (startLeft)
				{seatView.startAnimation(leftAnim);  rootLayout.addView(seatView);}
				else
				{seatViewRight.startAnimation(rightAnim); rootLayout.addView(seatViewRight);}
				try {
					drawerButton = (ImageButton) drawer.findViewById(R.id.drawerButton); 
					Float buttonLeft = 0.78125f * screenWidth;
					Log.d("MendicotLogs", "Ham is here "+buttonLeft.intValue());
					drawerButton.setPadding(buttonLeft.intValue(), 0, 0, 0);
				} catch (Exception e) {e.printStackTrace();}
				rootLayout.addView(drawer);
				drawer.setVisibility(-1);
				// Waits until aiEnabled is true, then sends message 6 so the drawer is shown from
				// the main thread.
				new Thread () 
				{
					@Override
					public void run () 
					{
						while (!sessionState.aiEnabled) {};
						Message moth = Message.obtain ();
						moth.what = 6;
						eventHandler.sendMessage (moth);
						Log.d("MendicotLogs","jjr out now");
					}
				}. start ();
			} catch (Exception e) {Log.d("MendicotLogs","jjr "+ e); e.printStackTrace();}
			try {
				// Start play; a bot lead is scheduled through message 4.
				beginHand ();
			} catch (Exception e) {Log.d("MendicotLogs","jjr drawer  outside error:"+e);}
			Log.d("MendicotLogs","jjr finally out");
		}
		catch (Exception a)
		{
			Log.d("MendicotLogs","ham in outermost catch block");
			a.printStackTrace();
		}
	}

	@Override
	protected void onPrepareDialog (int id, Dialog dialog){
		switch(id){
		case 0:
			Log.d("MendicotLogs","Heya jjr there dialog"+sessionState.totalGames+"   "+sessionState.passCount+"   "+sessionState.meldScore+"   "+sessionState.lastMoveTime);
			// startTime is overwritten with the whole minutes since lastMoveTime before the stats
			// are shown.
			sessionState.startTime = (((Calendar.getInstance().getTimeInMillis()-sessionState.lastMoveTime)/(1000*60)));
			statGames.setText(" " + sessionState.totalGames);
			statWins.setText(" " + sessionState.passCount);
			statLosses.setText(" " + sessionState.meldScore);
			statCotsGiven.setText(" " + sessionState.teamAScore);
			statCotsTaken.setText(" " + sessionState.teamBScore);
			statMinutes.setText(" " + sessionState.startTime);
			break;
			default:
		}

	}

	@Override
	protected Dialog onCreateDialog (int id) {
		Dialog dialog;
		switch(id) {
		// Only id 0, the stats dialog, is built.
		case 0:
			dialog = createStatActivityDialog();
			break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the stats dialog.
		showDialog(0);
		return true;
	}

	@Override
	protected void onDestroy () {
		super.onDestroy ();
		try {
			Log.d("MendicotLogs","jjr calling ondestroy");

			// A null aiThread tells a waiting bot worker not to play.
			aiThread = null;
			leftAnim = null; rightAnim = null;
			seatView = null;
			seatViewRight = null;
			seatBitmap = null;
			seatBitmapRight = null;

			teamMendiView2 = null;
			teamMendiView0 = null;
			teamMendiView1 = null;
			teamMendiView3 = null;
			opponentMendiView2 = null;
			opponentMendiView0 = null;
			opponentMendiView1 = null;
			opponentMendiView3 = null;
			suitIcon2 = null;
			suitIcon0 = null;
			suitIcon1 = null;
			suitIcon3 = null;
			handsLabel = null;
			mendisLabel = null;
			handsCount = null;
			totalCount = null;
			yoursLabel = null;
			theirsLabel = null;
			separatorLabel = null;
			trumpLabel = null;
			handSound = null;
			cardSound = null;
			mendiSound = null;
			cotSound = null;

			KGL.reenableKeyguard();

			// gameTable is released only when sessionState.dealing is false.
			if (!sessionState.dealing)
				gameTable.release();
			rootLayout.removeAllViews();
			rootLayout.destroyDrawingCache();
			playArea.removeAllViews();
			playArea.destroyDrawingCache();
			handLayout.removeAllViews();
			handLayout.destroyDrawingCache();
			// Drop queued messages of every code used by handleGameMessage.
			eventHandler.removeMessages(1);
			eventHandler.removeMessages(2);
			eventHandler.removeMessages(3);
			eventHandler.removeMessages(4);
			eventHandler.removeMessages(5);
			eventHandler.removeMessages(6);
			System.gc();
			Log.d("MendicotLogs","jjr finished calling ondestroy");
		} catch (Exception a) { a.printStackTrace(); Log.d("MendicotLogs","jjr ondestroy: "+a);}
	}
	@Override
	protected void onPause() {
		Log.d("MendicotLogs", "jjr calling onpause");
		super.onPause();
		// The bot worker waits while paused is true; onResume clears it.
		sessionState.paused = true;
	}

	@Override
	protected void onResume() {
		Log.d("MendicotLogs", "jjr calling onresume");
		super.onResume();
		sessionState.paused = false;
	}

	@Override
	protected void onRestart() {
		Log.d("MendicotLogs", "jjr calling onrestart");
		super.onRestart();
		sessionState.paused = false;
		sessionState.sortHand = true;
	}
}
