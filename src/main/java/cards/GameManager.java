/*
 * Runs one game of tricks on a background thread and mirrors each step on screen. startGame loops
 * over rounds: for each seat in turn it waits for a card through waitForPlayedCard, fixes the lead
 * and trump suits, values and records the card, and displays it. endTrick then credits the trick
 * and any scoring cards to seats 0 and 2 or to the other seats. The game thread, the AiPlayer
 * objects (given a back reference in the constructor) and runnables posted with runOnUiThread all
 * share the fields here. When isGameOver holds, showResult, saveStats and resetGame run in that
 * order. The result screen's buttons lead to playAgain or quitGame.
 */
package cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetra.mendicot.Multiplayer.MultiplayerBluetooth;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cyvetra.mendicot.Multiplayer.MultiplayerInternetMainScreen;

import java.util.Calendar;

import resources.R;

import voicechat.MessageUtils;

public class GameManager extends DeckBase
{	
	/**
	 * Set true when the game thread enters its round loop, and false again on game over and in
	 * resetGame.
	 */
	public boolean running = false;
	
	/**
	 * Host flag for multiplayer sessions; it is read and written outside the code shown here.
	 */
	public boolean isHost;
	
	/**
	 * Cards played so far in the current trick. startGame resets it to 0 each round and increments
	 * it before displayCard runs, so 0 means the next card leads the trick.
	 */
	public int cardsInRound = 0;

	/**
	 * Indexed by seat, not by play order. trickValues holds each seat's getCardValue result and
	 * stays -1 until that seat plays.
	 */
	int[] trickCards = new int[playerCount];
	int[] trickValues = new int[playerCount];

	/**
	 * Once the first off-suit card sets trump, this stays true for the rest of the game, until
	 * resetGame clears it.
	 */
	boolean trumpSet = false;

	/**
	 * Both hold -1 for "none yet" and otherwise a suit 0..3 from getSuit. leadSuit is reset at the
	 * start of every trick; trumpSuit only in resetGame.
	 */
	int trumpSuit = -1;
	int leadSuit = -1;

	/**
	 * Seat whose turn it is. startGame advances it modulo playerCount after each card, and
	 * endTrick then overwrites it with the trick winner's seat so that seat leads next.
	 */
	public int currentPlayer = 0;

	/**
	 * Refers to players[currentPlayer] during a turn; playAiTurn acts on this object, so it must
	 * be set before waitForPlayedCard runs.
	 */
	AiPlayer activePlayer = new AiPlayer();
	
	/**
	 * Tricks won by seats 0 and 2 (ours) and by the other seats (theirs); the mendis counters
	 * count scoring cards taken by each side.
	 */
	public int ourHands = 0;
	public int theirHands = 0;
	public int ourMendis = 0;
	public int theirMendis = 0;
	
	/**
	 * Indexed by card number 0..51 and filled by recordCard.
	 */
	public boolean[] cardPlayed = new boolean[52];
	/**
	 * voidInSuit[seat][suit] turns true when a seat plays off the lead suit, showing it held no
	 * card of that suit.
	 */
	public boolean[][] voidInSuit = new boolean[playerCount][4];
	
	/**
	 * Cards in the order they were played; cardCount is the next free slot, and unused slots hold
	 * -1.
	 */
	public int[] cardHistory = new int[52];
	public int cardCount = 0;
	
	/**
	 * Seat that played each card, or -1 before the card is played.
	 */
	public int[] cardOwner = new int[52];
	
	/**
	 * Marks a seat that played off suit while trump was the lead suit.
	 */
	public boolean[] leadsTrump = new boolean[playerCount];
	
	//1 = Easy, 2 = Difficult
	int difficulty = 1;
	
	/**
	 * True from the moment trump is first set until the drum sound finishes; while it is true,
	 * displayCard skips the glass sound for trump cards.
	 */
	boolean drumPlaying = false;
		
	
	
	/**
	 * One-based round number, used as the row index into playedCards. waitForPlayedCard copies it
	 * on entry because the game thread advances it.
	 */
	int round = 0;
	/**
	 * Indexed by seat number. The constructor stores the caller's array rather than a copy.
	 */
	AiPlayer[] players;
	
	/**
	 * Wall-clock milliseconds at construction; saveStats turns the elapsed time into whole
	 * minutes.
	 */
	long startTime = 0;
	
	/**
	 * When true, the human wait loop in waitForPlayedCard stops and the game thread returns after
	 * that turn without finishing the trick.
	 */
	public boolean quit = false;
	
	
	
	
	/**
	 * Links every player back to this game, clears the per-game tables and reads the AI level. The
	 * AI preference defaults to "Difficult", so a fresh install plays at difficulty 2. Any stored
	 * value other than "Easy" or "Difficult" leaves the field initializer's 1. activity must
	 * already be usable here, since getSharedPreferences is called on it.
	 */
	public GameManager(AiPlayer[] p)
	{
		//Give each player..

		//..access to the game
		for(AiPlayer player : p)
			player.state = GameManager.this;
		
		AiPlayer[] newPlayers = new AiPlayer[p.length];

		// The game keeps the caller's array itself, so seat numbers used throughout are indexes
		// into p.
		players = p;

		//re-initialise
		for(int k = 0; k < playedCards.length; k++)
			for(int j = 0; j < playedCards[k].length; j++)
				playedCards[k][j] = -1;
		
		for(int k = 0; k < 52; k++)
		{
			cardOwner[k] = -1;

			cardHistory[k] = -1;
		}
		
		SharedPreferences sp = activity.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
		String ai = sp.getString("AI", "Difficult");
		
		if(ai.equals("Easy")) difficulty = 1;
		
		if(ai.equals("Difficult")) difficulty = 2;
		
		startTime = Calendar.getInstance().getTimeInMillis();
	}
	
	
	
	
	/**
	 * Leaves players null and the card tables at Java defaults (0 instead of -1), so startGame
	 * needs the other constructor first.
	 */
	public GameManager()
	{
		
	}
	
	
	
	
	/**
	 * Adds the finished game to persistent totals, keeping separate keys with a TP suffix for
	 * online games. Checks run in order, so a 4-0 split counts as a cot and not as a win or loss.
	 * Example: mendis 3 to 1 adds a win; mendis 2 to 2 with hands 7 to 4 adds a win; mendis 1 to 3
	 * adds a loss. totalGames rises on every call.
	 */
	private void saveStats()
	{
		SharedPreferences sp = activity.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		int totalGames = 0;
		int wins = 0;
		int losses = 0;
		int ourCots = 0;
		int theirCots = 0;
		long timePlayed = 0;
		
		if(isOnline)
		{
			totalGames = sp.getInt("totalgamesTP", 0);
			wins = sp.getInt("gameswonTP", 0);
			losses = sp.getInt("gameslostTP", 0);
			ourCots = sp.getInt("cotsgivenTP", 0);
			theirCots = sp.getInt("cotstakenTP", 0);
			timePlayed = sp.getLong("minPlayedTP", 0);
		}
		else
		{
			totalGames = sp.getInt("totalgames", 0);
			wins = sp.getInt("gameswon", 0);
			losses = sp.getInt("gameslost", 0);
			ourCots = sp.getInt("cotsgiven", 0);
			theirCots = sp.getInt("cotstaken", 0);
			timePlayed = sp.getLong("minPlayed", 0);
		}
		
		if(theirMendis == 4)
			theirCots++;
		else if(ourMendis == 4)
			ourCots++;
		else if(ourMendis > theirMendis || (ourMendis == theirMendis && ourHands > theirHands))
			wins++;
		else if(theirMendis > ourMendis || (ourMendis == theirMendis && ourHands < theirHands))
			losses++;
		
		totalGames++;
		
		// Integer division truncates at each step: 125000 ms becomes 125 s and then 2 minutes, and
		// a game under a minute adds 0.
		timePlayed = timePlayed + (((Calendar.getInstance().getTimeInMillis() - startTime) / 1000) / 60);
		
		if(isOnline)
		{
			edit.putInt("totalgamesTP", totalGames);
			edit.putInt("gameswonTP", wins);
			edit.putInt("gameslostTP", losses);
			edit.putInt("cotsgivenTP", ourCots);
			edit.putInt("cotstakenTP", theirCots);
			edit.putLong("minPlayedTP", timePlayed);
		}
		else
		{
			edit.putInt("totalgames", totalGames);
			edit.putInt("gameswon", wins);
			edit.putInt("gameslost", losses);
			edit.putInt("cotsgiven", ourCots);
			edit.putInt("cotstaken", theirCots);
			edit.putLong("minPlayed", timePlayed);
		}
		
		// commit writes synchronously on the game thread, so the totals are on disk before
		// resetGame runs.
		edit.commit();
	}
	
	
	
	
	/**
	 * Requests an interstitial ad on the UI thread and logs a failed load. The try only covers
	 * posting the runnable; exceptions thrown inside run() are not caught here.
	 */
	private void loadInterstitialAd()
	{
		if(activity != null)
		{
			try
			{
				// InterstitialAd.load is issued from the UI thread here because this method is
				// reached from a background thread in setupPlayAgainScreen.
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						AdRequest adRequest = new AdRequest.Builder().build();
						
						InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback()
								{
									@Override
									public void onAdFailedToLoad(LoadAdError ae)
									{
										Log.d("GameManager", ae.toString());
									}
									
									@Override
									public void onAdLoaded(InterstitialAd ad)
									{
										onInterstitialLoaded(ad);
									}
									
									public void onInterstitialLoaded(InterstitialAd ad) {}
								});
					}
				});
			}
			catch(Exception e)
			{
				Log.e("GameManager", "Unable to load interstitial ad", e);
			}
		}
	}
	
	
	

		
	
	/**
	 * Leaves the game. An internet match broadcasts "I QUIT" and returns to the internet lobby. A
	 * Bluetooth match sends the local adapter address with the " ~~~ " and " %%% " framing and
	 * reopens the Bluetooth screen. Every path then finishes the activity. The casts require
	 * activity to be that multiplayer screen whenever the flags say so.
	 */
	private void quitGame()
	{
		if(isOnline && !isBluetooth)
		{
			((MultiplayerInternetMainScreen)activity).sendToAllParticipants("I QUIT".getBytes());
			
			activity.startActivity(new Intent("com.ttp.mendicot.MULTIPLAYERINTERNETMAINSCREEN"));
		}
		else if(isOnline && isBluetooth)
		{
			MultiplayerBluetooth mpb = (MultiplayerBluetooth)activity;
			
			mpb.sendBytes(MessageUtils.latin1StringToBytes(mpb.bluetoothAdapter.getAddress() + " ~~~ I QUIT %%% "));
			
			activity.startActivity(new Intent("com.ttp.mendicot.MULTIPLAYERBLUETOOTH"));
		}
		
		activity.finish();
	}
	
	
	
	
	/**
	 * Starts another game. Internet play rebuilds the screens, shows team selection and broadcasts
	 * "PLAY AGAIN". Bluetooth play reinflates the views, restarts locally and sends the framed
	 * message. Single player opens a new single-player activity and finishes this one.
	 */
	private void playAgain()
	{
		if(isOnline && !isBluetooth)
		{
			Log.d("MendicotLogs", "Calling teamSelectScreen() from play again button click listener");
			
			((MultiplayerInternetMainScreen)activity).inflateScreens();
			
			((MultiplayerInternetMainScreen)activity).showTeamSelectScreen();
			
			((MultiplayerInternetMainScreen)activity).sendToAllParticipants("PLAY AGAIN".getBytes());
		}
		else if(isOnline && isBluetooth)
		{
			Log.d("MendicotLogs", "Calling teamSelectScreen() from play again button click listener");
			
			MultiplayerBluetooth mpb = (MultiplayerBluetooth)activity;
			
			mpb.inflateViews();
			
			mpb.startGame();
			
			mpb.sendBytes(MessageUtils.latin1StringToBytes(mpb.bluetoothAdapter.getAddress() + " ~~~ PLAY AGAIN %%% "));
		}
		else
		{
			activity.startActivity(new Intent("com.ttp.mendicot.gameScreens.SINGLEPLAYER"));
			
			activity.finish();
		}
	}
	
	
	
	
	/**
	 * Plays a sound, then on the UI thread puts the captured scoring card's suit icon into the
	 * first hidden slot of ourMendisLayout. The loop stops at the first child that is not visible.
	 * If all four are visible it ends on the fourth child, which is then overwritten. A suit
	 * outside 0..3 sets no bitmap but still shows the slot. A missing layout ends in the caught
	 * NullPointerException.
	 */
	public void updateOurMendis(final int suit)
	{
		Log.d("MendicotLogs","updateOurMendis: "+suit);
		
		try
		{
			// MediaPlayer.create returns null on failure, so mp.start() then throws and the catch
			// below only logs it.
			MediaPlayer mp = MediaPlayer.create(activity, R.raw.yahoo_sound);
			mp.start();
			
			// Each player releases itself on completion, so one-shot sounds do not hold native
			// resources.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});
		}
		catch(Exception e)
		{
			Log.d("MendicotLogs","Error while playing yahoo sound.");
		}
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				LinearLayout il = (LinearLayout)activity.findViewById(R.id.ourMendisLayout);
				
				ImageView iv = null;
				
				try
				{
					for(int k = 0; k<4; k++)
					{
						iv = (ImageView)il.getChildAt(k);
						
						if(iv.getVisibility() != View.VISIBLE) break;
					}
					
					Bitmap bm = null;
					
					switch(suit)
					{
						case 0:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon0);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 1:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon1);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 2:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon2);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 3:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon3);
							
							iv.setImageBitmap(bm);
							
							break;
					}
					
					iv.setVisibility(View.VISIBLE);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while updating our mendis");
					
					npe.printStackTrace();
				}
			}
		});
	}
	
	
	
	
	/**
	 * Same slot-filling as updateOurMendis, applied to theirMendisLayout, and without a sound.
	 */
	public void updateTheirMendis(final int suit)
	{
		Log.d("MendicotLogs","updateTheirMendis: "+suit);
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				LinearLayout il = (LinearLayout)activity.findViewById(R.id.theirMendisLayout);
				
				ImageView iv = null;
				
				try
				{
					for(int k = 0; k<4; k++)
					{
						iv = (ImageView)il.getChildAt(k);
						
						if(iv.getVisibility() != View.VISIBLE) break;
					}
					
					Bitmap bm = null;
					
					switch(suit)
					{
						case 0:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon0);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 1:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon1);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 2:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon2);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 3:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon3);
							
							iv.setImageBitmap(bm);
							
							break;
					}
					
					iv.setVisibility(View.VISIBLE);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while updating their mendis");
					
					npe.printStackTrace();
				}
			}
		});
	}
	
	
	
	
	/**
	 * Shows the trump suit's icon in trumpImage on the UI thread; called by startGame once, when
	 * trump is first set.
	 */
	public void showTrump(final int suit)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ImageView iv = (ImageView)activity.findViewById(R.id.trumpImage);
				
				try
				{
					Bitmap bm = null;
					
					switch(suit)
					{
						case 0:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon0);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 1:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon1);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 2:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon2);
							
							iv.setImageBitmap(bm);
							
							break;
							
						case 3:
							bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.suit_icon3);
							
							iv.setImageBitmap(bm);
							
							break;
					}
					
					iv.setVisibility(View.VISIBLE);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while updating UI to reflect new trump being set");

					npe.printStackTrace();
				}
			}
		});
	}
	
	
	
	
	/**
	 * Blocks the game thread until the active seat's card is stored, then returns
	 * playedCards[round][seat]. Seat and round are captured first because both can change while this
	 * runs. A remote seat is played by playAiTurn after a fixed 2 s pause. A local seat is polled
	 * every 100 ms until its slot is no longer -1, quit is set, or the seat stops being human, in
	 * which case the AI plays it.
	 */
	public int waitForPlayedCard()
	{
		//The current player can change while this method runs,
		//so save its value immediately on method call.
		final int playerIndex = currentPlayer;
		
		//Round can change during method execution, so
		//save the value of the current round immediately
		//on method call.
		final int roundIndex = round;
		
		// Sleeping in a helper thread and joining it blocks the game thread for the same 2 s,
		// giving a remote seat's card a visible pause before playAiTurn places it.
		if(activePlayer.remote)
		{
			Thread t = new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep(2000);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
				}
			};
			
			t.start();
			
			try 
			{
			   t.join();
			}
			catch (InterruptedException e)
			{
			   e.printStackTrace();
			}
			
			playAiTurn();
		}
		else
		{
			// A local seat, human or not, is handled by polling. A non-human seat skips the loop
			// at once and falls through to playAiTurn.
			Thread t = new Thread()
			{
				public void run()
				{
					Log.d("MendicotLogs", "Waiting for player "+playerIndex+" to play");
					
					//Wait until the human player has played a card, or the game is quit.
					while(!GameManager.this.quit && playedCards[roundIndex][playerIndex] == -1 && players[playerIndex].human)
					{
						try
						{
							Thread.sleep(100);
						}
						catch(InterruptedException e1) {}
					}
					
					// Only reached through a seat that is not human: either one that never was, or
					// one that stopped being human while waiting. After quit, or after the human
					// played, nothing more is done here.
					if(!players[playerIndex].human)
						playAiTurn();
				}
			};
			
			t.start();
			
			
			
			try 
			{
			   t.join();
			}
			catch (InterruptedException e)
			{
			   e.printStackTrace();
			}
			
			// The join returns only after the polling thread ends, so the slot read below is final
			// for this turn.
			Log.d("MendicotLogs","Human finished playing "+playedCards[roundIndex][playerIndex]);
		}
		
		// Returns -1 if quit ended the wait before a card was stored; startGame checks quit right
		// after and returns before using it.
		return playedCards[roundIndex][playerIndex];
	}
	
	
	
	
	/**
	 * Ranks a card for the current trick: trump cards get 13..25, lead-suit cards 0..12, and any
	 * other suit -1, so a trump always beats the lead suit. Example with trump 2 and lead 1: card
	 * 30 gives 30 % 13 + 13 = 17, card 20 gives 7, card 5 gives -1. When trump equals the lead
	 * suit, the first branch applies.
	 */
	public int getCardValue(int card)
	{
		if(trumpSet && getSuit(card) == trumpSuit)
			return (card % 13) + 13;
		
		// Before trump is set, trumpSuit is -1, so only the lead-suit test can match here.
		if(getSuit(card) == leadSuit || getSuit(card) == trumpSuit)
			return (card % 13);
		
		return -1;
	}
	
	
	
	
	/**
	 * Cards come in blocks of 13 per suit: card 40 is suit 3 (40 / 13), and card 52 gives 4, which
	 * is returned as -1.
	 */
	public int getSuit(int card)
	{
		int suit = card / 13;
		
		if(suit < 0 || suit > 3) return -1;
		else
			return suit;
	}
	

	
	
	/**
	 * Credits the finished trick. It finds the seat holding the winning card and gives the trick
	 * to seats 0 and 2 or else to the other side. Each scoring card in the trick goes to that
	 * side, with its icon. Then it refreshes the hands text, waits out clearPlayedCards and hands
	 * the lead to the winner. Example: trickCards {3, 47, 12, 8} with 12 winning gives seat 2 the
	 * trick, and card 8 adds one to ourMendis.
	 */
	public void endTrick()
	{
		//Determine who won the hands, add
		//to ally, and deadmen if relevant.
		int winningCard = getWinningCard();
		
		//The player who played the winning card, -1 if not found.
		int winningCardDealer = -1;
		
		//Locate this dealer.
		for(int k = 0; k<trickCards.length; k++)
		{
			// Takes the first seat whose card matches. A winningCardDealer left at -1 falls into
			// the "their" branch below.
			if(trickCards[k] == winningCard)
			{
				winningCardDealer = k;
				break;
			}
		}
		
		//The winning card determines the outcome of the hand.
		if(winningCardDealer == 0 || winningCardDealer == 2)
			ourHands++;
		else
			theirHands++;
		
		//Now find and count each deadman which was played, if any.
		for(int k = 0; k<trickCards.length; k++)
		{
			int card = trickCards[k];
			
			if(isScoringCard(card))
			{
				//A deadman was played, which team got it?
				if(winningCardDealer == 0 || winningCardDealer == 2)
				{
					updateOurMendis(getSuit(card));
					
					ourMendis++;
				}
				else
				{
					updateTheirMendis(getSuit(card));
					
					theirMendis++;
				}
			}
		}
		
		updateHandsText();
		
		clearPlayedCards();
		
		Log.d("MendicotLogs","player who won the round: "+"playerWhoPlayedThisCard: "+winningCardDealer);
		
		// Overrides the rotation startGame applied, so the winner leads the next trick.
		currentPlayer = winningCardDealer;
	}
	
	
	
	
	/**
	 * A card may be played when it leads the trick, follows the lead suit, or the hand holds no
	 * card of the lead suit. Example: with lead suit 1 and no card 13..25 in hand, every card is
	 * allowed.
	 */
	public boolean canPlayCard(AiPlayer player, int card)
	{
		Log.d("MendicotLogs","canIPlayThisCard? "+card);
		
		Log.d("MendicotLogs",cardsInRound + " || " + getSuit(card) + "==" + leadSuit + " || " + !hasSuit(player.hand));
		
		return (cardsInRound == 0 || getSuit(card) == leadSuit || !hasSuit(player.hand));
	}
	
	
	
	
	/**
	 * Clears the turn arrows, then blocks the calling thread for 2 s so the completed trick stays
	 * on screen. It then posts a runnable that hides the four played cards and win overlays; the
	 * caller does not wait for that runnable to run.
	 */
	public void clearPlayedCards()
	{
		clearArrows();
		
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
		};
		
		t.start();
		
		try 
		{
		   t.join();
		}
		catch (InterruptedException e)
		{
		   e.printStackTrace();
		}
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ImageView iv1 = (ImageView)activity.findViewById(R.id.playedCard0);
				ImageView iv2 = (ImageView)activity.findViewById(R.id.playedCard1);
				ImageView iv3 = (ImageView)activity.findViewById(R.id.playedCard2);
				ImageView iv4 = (ImageView)activity.findViewById(R.id.playedCard3);
				
				try
				{
					iv1.setVisibility(View.GONE);
					iv2.setVisibility(View.GONE);
					iv3.setVisibility(View.GONE);
					iv4.setVisibility(View.GONE);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while clearing cards on screen");
					
					npe.printStackTrace();
				}
				
				ImageView ov1 = (ImageView)activity.findViewById(R.id.winOverlay0);
				ImageView ov2 = (ImageView)activity.findViewById(R.id.winOverlay1);
				ImageView ov3 = (ImageView)activity.findViewById(R.id.winOverlay2);
				ImageView ov4 = (ImageView)activity.findViewById(R.id.winOverlay3);
				
				try
				{
					ov1.setVisibility(View.GONE);
					ov2.setVisibility(View.GONE);
					ov3.setVisibility(View.GONE);
					ov4.setVisibility(View.GONE);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while clearing overlay on cards on screen");
					
					npe.printStackTrace();
				}
			}
		});
	}
	
	
	
	
	/**
	 * Picks the seat with the highest entry in trickValues, which holds getCardValue results. The
	 * strict > keeps the lowest seat index on a tie, and seat 0 if every entry is still -1.
	 * Unplayed seats hold -1 from startGame, so they never outrank a played card.
	 */
	public int getWinningCard()
	{
		int bestValue = -1;
		int winningCardDealer = 0;
		
		for(int k = 0; k<trickValues.length; k++)
		{
			if(trickValues[k] > bestValue)
			{
				bestValue = trickValues[k];
				
				winningCardDealer = k;
			}
		}
		
		// Returns the card, not the seat; endTrick and isWinningCard map it back through
		// trickCards. Example: trickValues {5, -1, 17, 9} picks seat 2.
		return trickCards[winningCardDealer];
	}
	
	
	
	
	/**
	 * Shows a seat's card in its slot and blocks the caller until the UI thread has drawn it.
	 * Besides the click sound, an off-suit trump card adds a glass sound unless the drum is still
	 * playing. The win overlay moves to this seat when its card now leads the trick. Because it
	 * waits on the runnable, it must be called off the UI thread: there runOnUiThread would run
	 * the runnable inline, and the wait would block forever.
	 */
	public void displayCard(final int player, final int card)
	{
		Log.d("MendicotLogs", "Displaying "+player+"'s card: "+card);
		
		//Image displays must always be run on the UI thread.
		Runnable r = new Runnable()
		{
			public void run()
			{
				ImageView iv = null;
				
				// A seat outside 0..3 leaves iv null, so the setImageBitmap call below ends in the
				// caught NullPointerException.
				switch(player)
				{
					case 0:
						iv = (ImageView)activity.findViewById(R.id.playedCard0);
						break;
						
					case 1:
						iv = (ImageView)activity.findViewById(R.id.playedCard1);
						break;
						
					case 2:
						iv = (ImageView)activity.findViewById(R.id.playedCard2);
						break;
						
					case 3:
						iv = (ImageView)activity.findViewById(R.id.playedCard3);
						break;
				}
				
				try
				{
					// cardImages is indexed by card number, so card must be 0..51; a -1 from a
					// quit turn never gets here, because startGame returns first.
					Bitmap b = BitmapFactory.decodeResource(activity.getResources(), cardImages[card]);
					
					iv.setImageBitmap(b);
					
					iv.setVisibility(View.VISIBLE);
					
					try
					{
						MediaPlayer mp = MediaPlayer.create(activity, R.raw.click_sound);
						mp.start();
						
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion(MediaPlayer mp)
							{
								mp.release();
							}
						});
					}
					catch(Exception e)
					{
						Log.d("MendicotLogs","Error while playing click sound.");
					}
					
					//Is it off the leading suit of the round?
					if(cardsInRound > 0 && getSuit(card) != leadSuit)
					{
						//Is it actually trump, given that trump exists?
						if(getSuit(card) == trumpSuit && !drumPlaying)
						{
							try
							{
								MediaPlayer mp = MediaPlayer.create(activity, R.raw.glass_sound);
								mp.start();
									
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
								{
									public void onCompletion(MediaPlayer mp)
									{
										mp.release();
									}
								});
							}
							catch(Exception e)
							{
								Log.d("MendicotLogs","Error while playing glass sound");
							}
						}
					}
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while displaying card "+card+" on screen");
					
					npe.printStackTrace();
				}
				
				//Is this card the winning card? Show an overlay.
				if(isWinningCard(card))
				{
					ImageView ov1 = (ImageView)activity.findViewById(R.id.winOverlay0);
					ImageView ov2 = (ImageView)activity.findViewById(R.id.winOverlay1);
					ImageView ov3 = (ImageView)activity.findViewById(R.id.winOverlay2);
					ImageView ov4 = (ImageView)activity.findViewById(R.id.winOverlay3);
					
					try
					{
						ov1.setVisibility(View.GONE);
						ov2.setVisibility(View.GONE);
						ov3.setVisibility(View.GONE);
						ov4.setVisibility(View.GONE);
						
						switch(player)
						{
							case 0:
								ov1.setVisibility(View.VISIBLE);
								break;
								
							case 1:
								ov2.setVisibility(View.VISIBLE);
								break;
								
							case 2:
								ov3.setVisibility(View.VISIBLE);
								break;
								
							case 3:
								ov4.setVisibility(View.VISIBLE);
								break;
						}
					}
					catch(NullPointerException npe)
					{
						Log.d("MendicotLogs","Error while setting overlay on top of card "+card);
						
						npe.printStackTrace();
					}
				}
				
				
				
				//Wake the thread that is waiting for this runnable to finish.
				synchronized(this)
				{
					// The UI thread can only enter this block after the caller's wait() releases
					// r's monitor, so the notify cannot arrive before the caller is waiting.
					this.notify();
				}
			}
		};
		
		// Holding r's monitor while posting keeps the runnable's synchronized block from running
		// before r.wait() starts.
		synchronized(r)
		{
			activity.runOnUiThread(r);
			
			//Enter a "wait" state as this thread waits for runnable()
		    //to finish.
		    try
		    {
		        r.wait();
		    }
		    catch(Exception e)
		    {
		        e.printStackTrace();
		    }
		}
	}
	
	
	
	
	/**
	 * A card scores when its index within the suit is 8, so cards 8, 21, 34 and 47 are the scoring
	 * cards.
	 */
	public boolean isScoringCard(int card)
	{
		int value = card % 13;
		
		return (value == 8);
	}	
	
	
	
	
	/**
	 * Compares against the trick as it stands now, so the answer can change as later seats play.
	 */
	public boolean isWinningCard(int card)
	{
		int winningCard = getWinningCard();
		
		return (winningCard == card);
	}
	
	
	
	
	/**
	 * Records a played card in the shared tables and in the playing seat's AiPlayer data.
	 * Out-of-range cards or seats are ignored. leadSuit must already be set: startGame sets it
	 * from the first card before calling here. The leading card never takes the off-suit branch,
	 * because its suit is the lead suit.
	 */
	public void recordCard(int card, int dealer)
	{
		if(card >= 0 && card <= 51 && dealer >= 0 && dealer <= 3)
		{
			//Save this card.
			cardPlayed[card] = true;
			
			//Add to the sequence of played cards.
			cardHistory[cardCount] = card;
			// At most 52 cards are recorded per game; resetGame rewinds cardCount to 0.
			cardCount++;
			
			//Remember who played this card.
			cardOwner[card] = dealer;
			
			//What suit was this card?
			int suit = getSuit(card);
			
			//If this card was not on suit, the dealer is void in leading suit.
			if(suit != leadSuit)
			{
				// leadSuit is 0..3 here; a -1 would throw ArrayIndexOutOfBoundsException.
				voidInSuit[dealer][leadSuit] = true;
				
				//Remember the void in the dealer's player data.
				for(int k = 1; k < 4; k++)
				{
					players[dealer].voidSuits[dealer][leadSuit] = true;
				}
				
				// Seat after the dealer in play order, wrapping: dealer 3 gives 0.
				int nPos = (dealer + 1) % 4;
				
				Log.d("MendicotLogs",suit+"jjraa  "+trumpSuit+"   "+voidInSuit[nPos][leadSuit] + "   " + leadsTrump[nPos]);
				
				//A non-deadman trump, while the next player is not void in the leading
				//suit or has been marked in leadsTrump.
				if(suit == trumpSuit && card%13 != 8 && (!voidInSuit[nPos][leadSuit] || leadsTrump[nPos]))
				{
					//Remember that this dealer doesn't have trump anymore.
					for(int k = 1; k < 4; k++)
					{
						players[dealer].suitAvailable[dealer][trumpSuit] = false;
					}
				}
				
				//If trump was led and this dealer played off suit, remember it.
				if(leadSuit == trumpSuit)
				{
					leadsTrump[dealer] = true;
					
					for(int k = 1; k < 4; k++)
					{
						players[dealer].blockedSeats[dealer] = true;
					}
				}
			}
			
			//If this card was a deadman...
			if(card%13 == 8)
			{
				//..mark its suit as settled in the dealer's player data.
				for(int k = 0; k < 4; k++)
				{
					if(k == dealer) continue;
					
					players[dealer].suitOwner[suit] = 10;
					
					for(int j = 0; j < 4; j++)
					{
						players[dealer].suitAvailable[j][suit] = false;
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * True if any card in hand is of the current lead suit; an empty hand gives false, which
	 * canPlayCard treats as free to discard.
	 */
	public boolean hasSuit(int[] hand)
	{
		for(int k = 0; k<hand.length; k++)
		{
			if(getSuit(hand[k]) == leadSuit)
				return true;
		}
		
		return false;
	}
	
	
	
	
	/**
	 * Offline easy games use chooseAiCard; online or difficult games use playAiCard. With
	 * difficulty 1 or 2, exactly one of the two runs. Both act on activePlayer, not on a seat
	 * passed in.
	 */
	public void playAiTurn()
	{
		if(!isOnline && difficulty == 1) activePlayer.chooseAiCard();
		
		if(isOnline || difficulty == 2) activePlayer.playAiCard();
	}
	
	
	
	
	/**
	 * On the UI thread, hides and stops every arrow, then starts a back-and-forth slide on the
	 * given seat's arrow. Each leg lasts 500 ms and repeats up to 9999 times in REVERSE mode. A
	 * seat outside 0..3 leaves all arrows hidden.
	 */
	public void drawArrow(final int dealer)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ImageView arrow1 = (ImageView)activity.findViewById(R.id.arrow0);
				ImageView arrow2 = (ImageView)activity.findViewById(R.id.arrow1);
				ImageView arrow3 = (ImageView)activity.findViewById(R.id.arrow2);
				ImageView arrow4 = (ImageView)activity.findViewById(R.id.arrow3);
				
				try
				{
					arrow1.clearAnimation();
					arrow1.setVisibility(View.GONE);
					
					arrow2.clearAnimation();
					arrow2.setVisibility(View.GONE);
					
					arrow3.clearAnimation();
					arrow3.setVisibility(View.GONE);
					
					arrow4.clearAnimation();
					arrow4.setVisibility(View.GONE);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while drawing arrow on screen");
					
					npe.printStackTrace();
				}
				
				// Converts 25 dp to pixels for this screen; at a density of 2.0 that is 50 px.
				final int okMovement = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
				
				switch(dealer)
				{
					case 0:
					{
						try
						{
							Animation anim = new TranslateAnimation(arrow1.getScrollX(), arrow1.getScrollX() + okMovement, arrow1.getScrollY(), arrow1.getScrollY());
							anim.setDuration(500);
							anim.setRepeatCount(9999);
							anim.setRepeatMode(Animation.REVERSE);
							
							arrow1.startAnimation(anim);
							
							arrow1.setVisibility(View.VISIBLE);
						}
						catch(NullPointerException npe)
						{
							Log.d("MendicotLogs","Error while drawing new arrow on screen");
							
							npe.printStackTrace();
						}
					}
					break;
					
					case 1:
					{
						try
						{
							Animation anim = new TranslateAnimation(arrow2.getScrollX(), arrow2.getScrollX() + okMovement, arrow2.getScrollY(), arrow2.getScrollY());
							anim.setDuration(500);
							anim.setRepeatCount(9999);
							anim.setRepeatMode(Animation.REVERSE);
							
							arrow2.startAnimation(anim);
							
							arrow2.setVisibility(View.VISIBLE);
						}
						catch(NullPointerException npe)
						{
							Log.d("MendicotLogs","Error while drawing new arrow on screen");
							
							npe.printStackTrace();
						}
					}
					break;
	
					case 2:
					{
						try
						{
							Animation anim = new TranslateAnimation(arrow3.getScrollX(), arrow3.getScrollX() + okMovement, arrow3.getScrollY(), arrow3.getScrollY());
							anim.setDuration(500);
							anim.setRepeatCount(9999);
							anim.setRepeatMode(Animation.REVERSE);
							
							arrow3.startAnimation(anim);
							
							arrow3.setVisibility(View.VISIBLE);
						}
						catch(NullPointerException npe)
						{
							Log.d("MendicotLogs","Error while drawing new arrow on screen");
							
							npe.printStackTrace();
						}
					}
					break;
	
					case 3:
					{
						try
						{
							// Seat 3's arrow slides in the negative x direction, unlike the other
							// three.
							Animation anim = new TranslateAnimation(arrow4.getScrollX(), arrow4.getScrollX() - okMovement, arrow4.getScrollY(), arrow4.getScrollY());
							anim.setDuration(500);
							anim.setRepeatCount(9999);
							anim.setRepeatMode(Animation.REVERSE);
							
							arrow4.startAnimation(anim);
							
							arrow4.setVisibility(View.VISIBLE);
						}
						catch(NullPointerException npe)
						{
							Log.d("MendicotLogs","Error while drawing new arrow on screen");
							
							npe.printStackTrace();
						}
					}
					break;
				}
			}
		});
	}
	
	
	
	
	/**
	 * The game ends when all four scoring cards are taken and split 3-1 or 4-0. It also ends when
	 * they are split 2-2 and one side has taken at least 7 tricks, so 4-3 does not end it.
	 */
	public boolean isGameOver()
	{
		if((ourMendis + theirMendis == 4 && ourMendis != theirMendis)
				|| ((ourHands >= 7 || theirHands >= 7) && ourMendis == 2 && theirMendis == 2))
		{
			Log.d("MendicotLogs","GAME IS OVER");
			
			return true;
		}
		
		return false;
	}
	
	
	
	
	/**
	 * Stops and hides every turn arrow on the UI thread; called after each card and before a trick
	 * is cleared.
	 */
	public void clearArrows()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					ImageView arrow1 = (ImageView)activity.findViewById(R.id.arrow0);
					ImageView arrow2 = (ImageView)activity.findViewById(R.id.arrow1);
					ImageView arrow3 = (ImageView)activity.findViewById(R.id.arrow2);
					ImageView arrow4 = (ImageView)activity.findViewById(R.id.arrow3);
					
					arrow1.clearAnimation();
					arrow1.setVisibility(View.GONE);
					
					arrow2.clearAnimation();
					arrow2.setVisibility(View.GONE);
					
					arrow3.clearAnimation();
					arrow3.setVisibility(View.GONE);
					
					arrow4.clearAnimation();
					arrow4.setVisibility(View.GONE);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while removing arrows from screen");
					
					npe.printStackTrace();
				}
			}
		});
	}
	
	
	
	
	/**
	 * Returns game state to a fresh start after a finished game. New arrays replace the old trick
	 * and tracking tables. activePlayer becomes a blank AiPlayer, and the AI level is read again.
	 * currentPlayer, round, startTime and the players array keep their values.
	 */
	public void resetGame()
	{
		running = false;
		
		cardsInRound = 0;
		
		trickCards = new int[playerCount];
		trickValues = new int[playerCount];
		
		trumpSet = false;
		
		trumpSuit = -1;
		leadSuit = -1;
		
		activePlayer = new AiPlayer();
		
		for(int k = 0; k<playedCards.length; k++)
			for(int j = 0; j<playedCards[k].length; j++)
				playedCards[k][j] = -1;
		
		ourHands = 0;
		theirHands = 0;
		ourMendis = 0;
		theirMendis = 0;
		
		for(int k = 0; k<52; k++)
		{
			cardOwner[k] = -1;
			cardHistory[k] = -1;
		}
		
		cardCount = 0;
		cardPlayed = new boolean[52];
		voidInSuit = new boolean[playerCount][4];
		leadsTrump = new boolean[playerCount];
		
		SharedPreferences sp = activity.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
		String ai = sp.getString("AI", "Difficult");
		
		if(ai.equals("Easy")) difficulty = 1;
		
		if(ai.equals("Difficult")) difficulty = 2;
		
		quit = false;
		
		drumPlaying = false;
	}
	
	
	
	
	/**
	 * Blocks the game thread until the result screen's buttons exist, then wires them. The helper
	 * thread waits for activity, requests an ad, and keeps calling findViewById until both buttons
	 * are found. That only happens once the layout posted by showResult has been applied. Both
	 * button handlers load a fresh interstitial before acting.
	 */
	public void setupPlayAgainScreen()
	{
		//Load an interstitial ad and wait until the play again screen's buttons exist.
		Thread loadAdObjects = new Thread()
		{
			// Fields of the helper thread, so the loops below can retry until a lookup returns a
			// view.
			Button playAgainButton = null;
			Button quitButton = null;
			
			public void run()
			{
				while(activity == null);
				
				loadInterstitialAd();

				while(playAgainButton == null)
				{
					try
					{
						playAgainButton = (Button)activity.findViewById(R.id.playAgainButton);
					}
					catch(Exception e){}
				}
				
				while(quitButton == null)
				{
					try
					{
						quitButton = (Button)activity.findViewById(R.id.quitButton);
					}
					catch(Exception e){}
				}
			}
		};
		
		loadAdObjects.start();
		
		try
		{
			loadAdObjects.join();
		}
		catch(InterruptedException e1)
		{
			e1.printStackTrace();
		}
		
		Log.d("MendicotLogs","play again screen has been loaded");

		// Looked up again here because the helper's fields belong to the anonymous thread; the
		// join above ensures both now exist.
		Button playAgainButton = (Button)activity.findViewById(R.id.playAgainButton);
		Button quitButton = (Button)activity.findViewById(R.id.quitButton);
		
		try
		{
			playAgainButton.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					//Load ad object.
					AdRequest adRequest = new AdRequest.Builder().build();
					
					// Both outcomes end in playAgain; the ad passed to onInterstitialLoaded is not
					// shown on this path.
					InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback()
							{
								@Override
								public void onAdFailedToLoad(LoadAdError ae)
								{
									Log.d("GameManager", ae.toString());
									
									playAgain();
								}
								
								@Override
								public void onAdLoaded(InterstitialAd ad)
								{
									onInterstitialLoaded(ad);
								}
								
								public void onInterstitialLoaded(InterstitialAd ad)
								{
									playAgain();
								}
							});
				}
			});
			
			// If the ad fails to load, quitGame runs at once. If it loads, the ad is shown and
			// quitGame is deferred until it is dismissed.
			quitButton.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					//Load ad object.
					AdRequest adRequest = new AdRequest.Builder().build();
					
					InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback()
							{
								@Override
								public void onAdFailedToLoad(LoadAdError ae)
								{
									Log.d("GameManager", ae.toString());
									
									quitGame();
								}
								
								@Override
								public void onAdLoaded(InterstitialAd ad)
								{
									onInterstitialLoaded(ad);
								}
								
								public void onInterstitialLoaded(InterstitialAd ad)
								{
									ad.setFullScreenContentCallback(new FullScreenContentCallback()
									{
										@Override
										public void onAdDismissedFullScreenContent()
										{
											quitGame();
										}
									});
									
									ad.show(activity);
								}
							});
				}
			});
		}
		catch(NullPointerException npe)
		{
			Log.d("MendicotLogs","Error while setting up play again screen");

			npe.printStackTrace();
		}
	}
	
	

	
	/**
	 * Starts the game loop on its own thread, because waiting for a human card would otherwise
	 * freeze the UI. Each round has one turn per seat, in a fixed order of steps. The lead suit is
	 * set first, then trump may be set, then the card is valued. It is recorded before being
	 * displayed. Example: lead suit 1 and, with no trump yet, a later seat plays card 30. Trump
	 * becomes 2 and the card is valued 17.
	 */
	public void startGame()
	{
		//Game logic MUST go on another thread than UI stuff, 
		//because we will be waiting for player input!
		Thread gameLogic = new Thread()
		{
			public void run()
			{
				// Rounds per game: each seat gets 52 / playerCount cards, 13 with four seats.
				int rounds = 52 / playerCount;
				
				running = true;
				
				//Each hand;
				for(round = 1; round <= rounds; round++)
				{
					Log.d("MendicotLogs", "Round no: "+round);
					
					cardsInRound = 0;
					
					//Initialise the trick for this hand.
					for(int k = 0; k<trickCards.length; k++)
					{
						// Entries are reset to 0 and -1; getWinningCard relies on the -1 values of
						// seats that have not played yet.
						trickCards[k] = 0;
						trickValues[k] = -1;
					}
					
					leadSuit = -1;
					
					//Wait on each player to play a card on their turn.
					for(int k = 0; k<playerCount; k++)
					{
						Log.d("MendicotLogs", "Player "+" no.:"+currentPlayer);
						
						activePlayer = players[currentPlayer];

						activePlayer.clickable = true;
						
						//Draw arrow on current player's button.
						drawArrow(currentPlayer);
						
						//Wait on player to play a card.
						int card = waitForPlayedCard();
						
						// On quit the thread returns mid-trick without endTrick, result or stats.
						if(quit) return;
						
						//Save this card as played into the round.
						trickCards[currentPlayer] = card;
						
						//Remember the leading suit of this trick, by the first card played in this round.
						if(k == 0) leadSuit = getSuit(card);
						
						//Trump hasn't been set yet, and this card is off the leading suit.
						if(!trumpSet && leadSuit != getSuit(card) && k != 0)
						{
							// k != 0 in the test above keeps the leading card from ever setting
							// trump.
							trumpSet = true;
							
							//Remember trump suit, by the first card "VALIDLY PLAYED" which is not on suit.
							trumpSuit = getSuit(card);
							
							// Cleared by the drum player's completion listener, so the glass sound
							// stays muted only while the drum plays.
							drumPlaying = true;
							
							showTrump(getSuit(card));
							
							try
							{
								MediaPlayer mp = MediaPlayer.create(activity, R.raw.drum_sound);
								mp.start();
								
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
								{
									public void onCompletion(MediaPlayer mp)
									{
										drumPlaying = false;
										
										mp.release();
									}
								});
							}
							catch(Exception e)
							{
								Log.d("MendicotLogs","Error while playing drum sound");
							}
						}
						
						// Valued after any trump change above, so the card that sets trump already
						// ranks as trump.
						trickValues[currentPlayer] = getCardValue(card);
						
						//Record this played card.
						recordCard(card, currentPlayer);
						
						cardsInRound++;

						activePlayer.clickable = false;
						
						clearArrows();
						
						displayCard(currentPlayer, card);
						
						// Moves to the next seat for the next card; endTrick later replaces this
						// with the trick winner.
						currentPlayer = (currentPlayer + 1) % playerCount;
					}
					
					endTrick();
					
					//Is the game decided?
					if(isGameOver())
					{
						// showResult returns only after the play again buttons are wired, so stats
						// are saved and state is reset after that setup.
						running = false;
						
						showResult();
						saveStats();
						resetGame();
						
						return;
					}
				}
			}
		};

		gameLogic.start();
	}
	
	
	
	
	/**
	 * Chooses the result layout in the same order as saveStats: cot taken, cot given, won, lost.
	 * Losses and cots play a sound. The helper thread only posts the runnable, so its join returns
	 * once posted, not once the layout is set. setupPlayAgainScreen therefore polls for the
	 * buttons instead of assuming they exist.
	 */
	public void showResult()
	{
		//Show the result screen on the UI thread, wait for it,
		//then set up the play again screen.
		Thread showResult = new Thread()
		{
			public void run()
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Log.d("MendicotLogs","theirMendis: "+theirMendis);
						Log.d("MendicotLogs","theirHands: "+theirHands);
						Log.d("MendicotLogs","ourMendis: "+ourMendis);
						Log.d("MendicotLogs","ourHands: "+ourHands);
						if(theirMendis == 4)
						{
							Log.d("MendicotLogs","Got a cot");
							
							activity.setContentView(R.layout.cot_taken_screen);
							
							try
							{
								MediaPlayer mp = MediaPlayer.create(activity, R.raw.loser_sound);
								mp.start();
								
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
								{
									public void onCompletion(MediaPlayer mp)
									{
										mp.release();
									}
								});
							}
							catch(Exception e)
							{
								Log.d("MendicotLogs","Error while playing loser sound.");
							}
						}
						else if(ourMendis == 4)
						{
							Log.d("MendicotLogs","Gave a cot");
							
							activity.setContentView(R.layout.cot_given_screen);
							
							try
							{
								MediaPlayer mp = MediaPlayer.create(activity, R.raw.kurt_sound);
								mp.start();
								
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
								{
									public void onCompletion(MediaPlayer mp)
									{
										mp.release();
									}
								});
							}
							catch(Exception e)
							{
								Log.d("MendicotLogs","Error while playing kurt sound.");
							}
						}
						else if(ourMendis > theirMendis || (ourMendis == theirMendis && ourHands > theirHands))
						{
							Log.d("MendicotLogs","Won");
							
							activity.setContentView(R.layout.won_screen);
						}
						else if(theirMendis > ourMendis || (ourMendis == theirMendis && ourHands < theirHands))
						{
							Log.d("MendicotLogs","Lost");
							
							activity.setContentView(R.layout.lost_screen);
							
							try
							{
								MediaPlayer mp = MediaPlayer.create(activity, R.raw.loser_sound);
								mp.start();
								
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
								{
									public void onCompletion(MediaPlayer mp)
									{
										mp.release();
									}
								});
							}
							catch(Exception e)
							{
								Log.d("MendicotLogs","Error while playing loser sound.");
							}
						}
					}
				});
			}
		};
		
		showResult.start();
		
		try
		{
			showResult.join();
			
			// Called only when the join completes normally; an interrupt skips button setup.
			setupPlayAgainScreen();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Shows tricks won by seats 0 and 2 against tricks played so far; ourHands 5 and theirHands 3
	 * shows "HANDS: 5 / 8".
	 */
	public void updateHandsText()
	{
		//Image displays must always be run on the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				TextView tv = (TextView)activity.findViewById(R.id.handsText);
				
				int currentHand = ourHands + theirHands;
				
				try
				{
					tv.setText("HANDS: " + ourHands + " / " + currentHand);
				}
				catch(NullPointerException npe)
				{
					Log.d("MendicotLogs","Error while updating hands");

					npe.printStackTrace();
				}
			}
		});
	}
}
