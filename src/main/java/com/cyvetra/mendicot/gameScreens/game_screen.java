/*
 * Runs one game of a four-seat trick-taking card game between devices linked by the sockets held
 * in Pass, with the host also playing a computer seat that appears as -1 in playerOrder. On the
 * host, onCreate shuffles and deals 52 cards, keeps the first 13, gives the last 13 to the
 * computer seat and sends the whole deal to each client, which keeps the block for its own seat.
 * Play then runs through messageHandler on the main thread: a tap on a card (code 1), a card from
 * another device (0), listening for the next card (2), the computer seat's play (4), the trump
 * icon (5) and, 2.5 s after each trick, clearing the table and checking for the end of the game
 * (3). Trick state lives in fields such as trickWeights, highestSlot, cardsInTrick and the mendi
 * counters, while the hand, the turn and the seating live in the shared Pass object. When a side
 * has won, the session totals go into an intent for the play-again screen and the activity
 * finishes.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;

import resources.R;

/**
 * Keeps all trick, score and display state in its own fields, so taps, handler cases and
 * refreshScreen must update them in the same order. The threads it starts are either joined before
 * their results are read (the deal and the card reader in onCreate, the pause in case 4), only
 * sleep and then post a message back to messageHandler, or, in ReadyWaitTask, only read a flag.
 */
public class game_screen extends Activity {
	/**
	 * The Application object cast to Pass; onCreate also hands it to TrickView. Through it the
	 * screen reads and writes the local hand (rankPoints, deckSize, cardViews), the seating
	 * (playerOrder by turn slot, screenOrder by screen position), whose turn it is (roundNumber),
	 * the sockets and the session totals kept across games.
	 */
	Pass gameState;
	TextView theirsLabel, yoursLabel, handsLabel, handsCountView, pointsCountView, mendisLabel, slashLabel,
			trumpLabel;
	Context context = this;
	TrickView tableView = null;
	/**
	 * Card number that case 0 of messageHandler shows and scores as another device's play; like
	 * every card here, its suit is n / 13 and its rank n % 13.
	 */
	int playedCard = 0;
	int spareValue = 0;
	int lastValue = 0;
	int tickCount = 0;
	boolean spareFlag = false;
	/**
	 * Obtained in onCreate and disabled there; onBackPressed and the end-of-game path in cases 3
	 * and 4 re-enable it before leaving the screen.
	 */
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Inflated from wait_overlay and added last to rootLayout; it starts hidden, ReadyWaitTask
	 * sets it visible, and drawArrow, refreshScreen and the handler bring it back to the front
	 * after changing the other layers.
	 */
	View waitOverlay;
	/**
	 * Mendi icons by suit index 0 to 3, one row for this player's side and one for the opponents;
	 * each is positioned when first shown, from teamMendiTRBLPs or oppMendiTRBLPs.
	 */
	ImageView teamMendiView0, teamMendiView1, teamMendiView2,teamMendiView3;
	ImageView oppMendiView0, oppMendiView1, oppMendiView2,oppMendiView3;
	/**
	 * Markers for the card currently winning the trick: the vertical one for screen positions 0
	 * and 2, the side one for 1 and 3.
	 */
	ImageView northPlayedView, sidePlayedView;
	/**
	 * overlayView covers the table and only sets voiceEnabled when tapped; seatIcon0 to seatIcon3
	 * show suit images 0 to 3 at one shared spot, and case 5 turns on the one for the trump suit.
	 */
	ImageView overlayView, seatIcon0, seatIcon1, seatIcon2,seatIcon3;
	/**
	 * Views for the cards in hand, where index i shows rankPoints[i]; fillHand recreates all of
	 * them after every local play.
	 */
	ImageView[] handViews = new ImageView[13];
	/**
	 * Card images indexed by card number 0 to 51, loaded in onCreate and shared through
	 * gameState.cardBitmaps.
	 */
	Bitmap[] cardBitmaps = new Bitmap[52];
	Bitmap arrowBitmap, sideArrowBitmap;
	ImageView bottomArrow, sideArrow;
	/**
	 * Bobbing animations for the turn arrow, created in onCreate: arrowAnimRight for bottomArrow
	 * and arrowAnimLeft for sideArrow.
	 */
	TranslateAnimation arrowAnimRight;
	TranslateAnimation arrowAnimLeft;
	MediaPlayer handWonSound;
	MediaPlayer cardSound;
	MediaPlayer trumpSound;
	MediaPlayer highCardSound;
	/**
	 * Set when the computer seat calls trump and cleared on its next play without the led suit;
	 * while set, the high-card sound for a trump is skipped in case 0 and case 4.
	 */
	boolean trumpSoundPlayed = false;
	/**
	 * handsWon and oppHands count tricks taken by each side. A mendi played to a trick is added to
	 * both teamMendis and oppMendis; when the trick ends the losing side's count drops by
	 * trickMendiCount, so the mendi stays only with the winners. Example: one mendi in a trick the
	 * opponents take lifts both counters from 0 to 1 while it lies on the table, then teamMendis
	 * falls back to 0.
	 */
	int handsWon = 0, teamMendis = 0, oppHands = 0, oppMendis = 0, trickMendiCount = 0;
	/**
	 * Per-suit flags set to 1 for a mendi that side holds; a trick's mendis are flagged for both
	 * sides when played and unflagged for the losing side at trick end. trickMendiSuits lists the
	 * suits of the current trick's mendis in play order, for trickMendiCount entries.
	 */
	int oppMendiSuits[] = {0, 0, 0, 0};
	int trickMendiSuits[] = {0, 0, 0, 0}, teamMendiSuits[] = {0, 0, 0, 0};
	/**
	 * Rows of padding values passed to setPadding as left, top, right, bottom, one row per icon
	 * slot, built in onCreate from the screen size.
	 */
	int teamMendiTRBLPs[][], oppMendiTRBLPs[][];
	/**
	 * rootLayout stacks, from bottom to top, the table view, the overlay, the labels and icons,
	 * playedCardsLayout with the trick's card images, trickLayout with the winning marker,
	 * arrowLayout, and finally waitOverlay.
	 */
	FrameLayout rootLayout = null, playedCardsLayout = null, trickLayout = null;
	FrameLayout arrowLayout = null;
	/**
	 * cardLayoutParams is replaced in fillHand with params carrying a 25 px right margin, which is
	 * the gap between cards.
	 */
	LinearLayout handLayout = null;
	LinearLayout.LayoutParams cardLayoutParams = null;
	/**
	 * The computer seat's hand on the host, dealt from Arr[39] to Arr[51] and kept in descending
	 * order; only the first aiCardsLeft entries are cards. Each play replaces the array with a
	 * shorter copy in the same order, so cards of one suit stay next to each other.
	 */
	int[] aiCards = new int[13];
	int aiCardsLeft = 13;
	/**
	 * Both are -1 until set. ledSuit is the suit of the trick's first card; trumpSuit stays fixed
	 * for the rest of the game once trumpCalled becomes true.
	 */
	int ledSuit = -1, trumpSuit = -1;
	/**
	 * canPlay is false from the end of a trick until case 3, or the start of case 4, clears the
	 * table. drawerReady is false from a tap until the hand is rebuilt, so a second tap cannot
	 * play again.
	 */
	boolean canPlay = true, drawerReady = false, handRequested = false;
	/**
	 * trickEnded is true from the fourth card of a trick until the next card is handled;
	 * roundDecided and the start of case 4 test it.
	 */
	boolean trickEnded = false, trumpCalled = false;
	/**
	 * highestSlot is the turn slot, an index into playerOrder and trickWeights, whose card is
	 * winning; cardsInTrick counts the cards already on the table before the one being handled, 0
	 * to 3.
	 */
	int highestSlot = 0, cardsInTrick = 0;
	/**
	 * Weight of each turn slot's card in the current trick: its rank 0 to 12 for the led suit, 13
	 * plus rank for a trump, and -1 for any other card or no card yet, so the highest weight wins.
	 * Example: a led rank 12 weighs 12 and loses to a trump of rank 0, which weighs 13.
	 */
	int[] trickWeights = new int[4];
	/**
	 * Next free row in teamMendiTRBLPs and oppMendiTRBLPs, advanced once each time an icon is
	 * first positioned.
	 */
	int teamMendiTRBLPIndex = 0, oppMendiTRBLPIndex = 0;
	/**
	 * Created on the main thread in onCreate and drives the game by message code: 0 another
	 * device's card, 1 a local tap, 2 start listening with a HearThread, 3 clear the table and
	 * check for the end of the game, 4 the computer seat's turn, 5 show the trump icon. Other
	 * threads post to it rather than touching views.
	 */
	Handler messageHandler;

	/**
	 * Scans the local hand, rankPoints up to deckSize, for a card of ledSuit; while ledSuit is -1
	 * it finds none.
	 */
	public boolean hasLedSuit(){
		for(int i=0;i<gameState.deckSize;i++){
			if(gameState.rankPoints[i]/13 == ledSuit) return true;
		}
		return false;
	}

	/**
	 * True once the trick just ended has decided the round: all four mendis claimed (as they are
	 * once the hand is empty), and either unequal mendis or one side on 7 tricks. Case 3 and case
	 * 4 end the round on the same condition.
	 */
	boolean roundDecided(){
		// Example: after the last trick with teamMendis 3 and oppMendis 1 the round is decided;
		// with 2 and 2 it is decided only once one side has taken 7 tricks.
		return teamMendis+oppMendis==4&&trickEnded&&(teamMendis!=oppMendis||handsWon>=7||oppHands>=7);
	}

	/**
	 * turninit is a screen position. Positions 0 (bottom), 1 (left) and 2 (top) use bottomArrow
	 * moving right, and position 3 uses sideArrow moving left. bottomArrowShown records
	 * which of the two arrows to show.
	 */
	public void drawArrow(int turninit){
		// Stops both animations and empties arrowLayout first, so at most one arrow is shown and
		// the arrow can be added again without still having a parent.
		bottomArrow.clearAnimation();
		sideArrow.clearAnimation();
		arrowLayout.removeAllViews();
		// Once the round is decided the layer is left empty, so no turn arrow shows while the
		// table waits to be cleared.
		if(roundDecided()){
			Log.d("MendicotLogs", "zed returned from draw arrow");
			return;
		}
		if(turninit==0){
			Log.d("MendicotLogs", "zed = 0");
			// Padding fractions of the screen place the arrow; on an 800 x 480 screen this gives
			// left 242, top 395, right 213 and bottom 20.
			bottomArrow.setPadding((int)(0.3025f*gameState.screenWidth), (int)(0.823f*gameState.screenHeight), (int)(0.2663*gameState.screenWidth), (int)(0.04167f*gameState.screenHeight));
			gameState.bottomArrowShown = true;
		}
		if(turninit==1){
			Log.d("MendicotLogs", "zed = 1");
			bottomArrow.setPadding((int)(0.11625f*gameState.screenWidth), (int)(0.4604f*gameState.screenHeight), (int)(0.77125*gameState.screenWidth), (int)(0.40833f*gameState.screenHeight));
			gameState.bottomArrowShown = true;
		}
		if(turninit==2){
			Log.d("MendicotLogs", "zed = 2");
			bottomArrow.setPadding(242, 19, 213, 396);
			bottomArrow.setPadding((int)(0.3025f*gameState.screenWidth), (int)(0.0396f*gameState.screenHeight), (int)(0.2663*gameState.screenWidth), (int)(0.825f*gameState.screenHeight));
			gameState.bottomArrowShown = true;
		}
		if(turninit==3){
			Log.d("MendicotLogs", "zed = 3");
			sideArrow.setPadding((int)(0.7725f*gameState.screenWidth), (int)(0.4604f*gameState.screenHeight), (int)(0.115f*gameState.screenWidth), (int)(0.4083f*gameState.screenHeight));
			gameState.bottomArrowShown = false;
		}
		// bottomArrowShown is kept from the last branch that ran; when turninit is 4, which
		// callers pass when no screen position matched, no branch runs and the previous arrow is
		// shown again.
		if(gameState.bottomArrowShown) {
			bottomArrow.startAnimation(arrowAnimRight);
			arrowLayout.addView(bottomArrow);
		} else {
			sideArrow.startAnimation(arrowAnimLeft);
			arrowLayout.addView(sideArrow);
		}
		// Keeps the wait overlay above the arrow layer that was just changed.
		rootLayout.bringChildToFront(waitOverlay);
	}

	/**
	 * Rebuilds the hand from the first deckSize entries of rankPoints, creating a new ImageView
	 * per card, and publishes the array as gameState.cardViews. Listeners are not bound here:
	 * populateDrawer and refreshScreen call setCardListeners afterwards.
	 */
	public void fillHand(){
		handLayout = (LinearLayout) findViewById(R.id.handLayout);
		handLayout.removeAllViews();
		gameState.cardViews = null;
		for (int j = 0, x = 0; j < gameState.deckSize; j++, x++) {
			handViews[x] = new ImageView(this);
			Log.d("MendicotLogs", "zed card["+gameState.rankPoints[j]+"]:");
			handViews[x].setImageBitmap(cardBitmaps[gameState.rankPoints[j]]);
			cardLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			cardLayoutParams.setMargins(0,0,25,0);
			// Only cards before the last get the 25 px right margin; the last keeps the params
			// addView gives it, so there is no gap after the hand.
			if(j!=gameState.deckSize-1) handViews[x].setLayoutParams(cardLayoutParams);
			handLayout.addView(handViews[x]);
		}
		gameState.cardViews = handViews;
	}

	/**
	 * Shows the dealt hand once at the start and, when another seat plays first, posts the message
	 * that waits for or plays that seat; the hand becomes tappable only at the end, once
	 * drawerReady is set and listeners are bound.
	 */
	public void populateDrawer(){
		fillHand();
		if(gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat()) {
			// A client listens whenever another seat is on turn, including the computer seat (-1),
			// whose card the host sends; the host listens only for a remote player, and for the
			// computer seat it posts code 4 to play for it.
			if(gameState.getPlayerName().equals("client")||(gameState.getPlayerName().equals("host")&&gameState.playerOrder[gameState.roundNumber]!=-1)) {
				try {
					Message message = new Message();
					Log.d("MendicotLogs", "zed hello");
					message.what = 2;
					messageHandler.sendMessage(message);
				} catch (Exception e){
					Log.d("MendicotLogs", "zed handler exception : "+e);
				}
			}
			if(gameState.getPlayerName().equals("host")&&gameState.playerOrder[gameState.roundNumber]==-1){
				try {
					Message message = new Message();
					Log.d("MendicotLogs", "zed hello");
					message.what = 4;
					messageHandler.sendMessage(message);
				} catch (Exception e){
					Log.d("MendicotLogs", "zed handler exception : "+e);
				}
			}
		}
		drawerReady = true;
		setCardListeners(handViews);
		Log.d("MendicotLogs", "zed finished populating drawer");
	}

	/**
	 * Handles a local play posted as code 1: j is the tapped card's index in rankPoints and d the
	 * index removed from the hand. It draws the card, moves the arrow or settles the trick,
	 * advances the turn, compacts rankPoints and cardViews, and rebuilds the hand. The caller has
	 * already decremented deckSize.
	 */
	public void refreshScreen(int j, int z, int d){
		Log.d("MendicotLogs", "zed refreshing drawer");
		// Stays true unless this card ends the trick; it decides below whether the turn moves on,
		// since at trick end roundNumber is set to the winner instead.
		boolean cardPlayedSuccesses =true;
		// The same marker views are re-added for each card, and addView fails on a view that still
		// has a parent, so the old marker is removed first.
		if(cardsInTrick>0){ trickLayout.removeAllViews(); }
		try {
			handLayout = (LinearLayout) findViewById(R.id.handLayout);
			handLayout.removeAllViews();
			Log.d("MendicotLogs", "zed removed a view in refreshscreen");
		} catch (Exception e){
			Log.d("MendicotLogs", "zed pj exception"+e);
		}
		Log.d("MendicotLogs", "zed pj.cards "+ gameState.rankPoints[j]);
		try {
			ImageView played_card = new ImageView(context);
			// rankPoints[j] has to be read here, before the compaction below shifts the hand.
			played_card.setImageBitmap(cardBitmaps[gameState.rankPoints[j]]);
			// Padding for screen position 0, the bottom, where this device's own cards are drawn.
			played_card.setPadding((int)(0.25*gameState.screenWidth), (int)(0.583f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.208f*gameState.screenHeight));
			playedCardsLayout.addView(played_card);
			cardSound.start();
			// When this is not the fourth card, the trick goes on and the arrow moves to the
			// screen position of the next turn slot.
			if(!(cardsInTrick>=3)){
				int sindex =0;
				for(sindex=0;sindex<4;sindex++){ if(gameState.screenOrder[sindex]==gameState.playerOrder[(gameState.roundNumber+1)%4]) break; }
				bottomArrow.clearAnimation();
				trickEnded = false;
				drawArrow(sindex);
			}
			int indexhighest =0;
			// Finds the screen position of the seat in highestSlot to place the winning marker;
			// the tap listener has already updated highestSlot for this card.
			for(indexhighest=0;indexhighest<4;indexhighest++){ if(gameState.screenOrder[indexhighest]==gameState.playerOrder[highestSlot]) break; }
			Log.d("MendicotLogs", "zed indexhighest in refershscreen: "+indexhighest);
			Log.d("MendicotLogs", "zed testx: "+gameState.screenOrder[0]+" "+gameState.screenOrder[1]+" "+gameState.screenOrder[2]+" "+gameState.screenOrder[3]);
			if(indexhighest ==0){
				northPlayedView.setPadding((int)(0.25*gameState.screenWidth), (int)(0.583f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.208f*gameState.screenHeight));
				trickLayout.addView(northPlayedView);
			}
			if(indexhighest ==2){
				northPlayedView.setPadding((int)(0.25*gameState.screenWidth), (int)(0.208f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.583f*gameState.screenHeight));
				trickLayout.addView(northPlayedView);
			}
			if(indexhighest ==1){
				sidePlayedView.setPadding((int)(0.2f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.593f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
				trickLayout.addView(sidePlayedView);
			}
			if(indexhighest ==3){
				sidePlayedView.setPadding((int)(0.593f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.2f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
				trickLayout.addView(sidePlayedView);
			}
			Log.d("MendicotLogs", "zed pj.turn b4 clear in refreshscreen: " +gameState.roundNumber);
			// This was the fourth card, so the trick is settled here.
			if(cardsInTrick==3){
				cardsInTrick=0;
				trickEnded = true;
				Log.d("MendicotLogs", "zed remove all views in refreshscreen");
				// The winner is the first turn slot with the largest weight, and that slot leads
				// next. Example: weights 3, -1, 15, 10 give slot 2, whose trump beats the led
				// cards.
				int max = -1, indexmax = -1;
				for(int j3=0; j3<4; ++j3){
					int temp = trickWeights[j3];
					if(temp>max){ max = temp; indexmax = j3; }
				}
				gameState.roundNumber = indexmax;
				int k;
				for(k=0;k<4;k++){
					if(gameState.screenOrder[k]==gameState.playerOrder[gameState.roundNumber]) break;
				}
				bottomArrow.clearAnimation();
				Pass pj = gameState;
				int indexdealer;
				int indexpartdealer;
				// The partner's slot is two away: 0 pairs with 2 and 1 with 3. If neither the
				// winner nor the partner is the local seat, the opponents took the trick.
				indexdealer = pj.roundNumber;
				if(indexdealer-2 >=0){ indexpartdealer= indexdealer-2; }
				else { indexpartdealer= indexdealer+2; }
				if(pj.playerOrder[indexdealer]!=(pj.getLocalSeat())&&pj.playerOrder[indexpartdealer]!=(pj.getLocalSeat())) {
					// Opponents won: this trick's mendis are taken back from the local side and
					// their suit flags cleared, leaving them counted only for the opponents.
					++oppHands;
					teamMendis -= trickMendiCount;
					for (int i = 0; i < trickMendiCount; i++) {
						teamMendiSuits[trickMendiSuits[i]] = 0;
						trickMendiSuits[i] = 0;
					}
				} else {
					// Local side won: the opponents lose this trick's mendis, and the win sound
					// plays only when the trick held one.
					++handsWon;
					oppMendis -= trickMendiCount;
					if(trickMendiCount>0) handWonSound.start();
					for (int i = 0; i < trickMendiCount; i++) {
						oppMendiSuits[trickMendiSuits[i]] = 0;
						trickMendiSuits[i] = 0;
					}
				}
				trickMendiCount = 0;
				Log.d("MendicotLogs", "Hands:"+handsWon);
				Log.d("MendicotLogs", "Opponent Hands:"+oppHands);
				Log.d("MendicotLogs", "team mendis:"+teamMendiSuits[0]+" "+teamMendiSuits[1]+" "+teamMendiSuits[2]+" "+teamMendiSuits[3]);
				Log.d("MendicotLogs", "Opposite team mendis:"+oppMendiSuits[0]+" "+oppMendiSuits[1]+" "+oppMendiSuits[2]+" "+oppMendiSuits[3]);
				// k is the winner's screen position; drawArrow shows no arrow if this trick
				// decided the round.
				drawArrow(k);
				handsCountView.setText(String.valueOf(handsWon));
				// pointsCountView shows the tricks played so far by both sides together.
				pointsCountView.setText(String.valueOf(handsWon+oppHands));
				// Shows an icon for each suit whose mendi a side holds. An icon takes the next
				// padding row only while it is not yet VISIBLE, so each suit uses one slot and
				// slots fill in the order the mendis were won.
				for (int index = 0; index < 4; index++) {
					if (teamMendiSuits[index] == 1) {
						switch(index) {
						case 0:
							if(teamMendiView0.getVisibility()!=View.VISIBLE) {
								teamMendiView0.setPadding(
										teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
								++teamMendiTRBLPIndex;
							}
							teamMendiView0.setVisibility(1); break;
						case 1:
							if(teamMendiView1.getVisibility()!=View.VISIBLE) {
								teamMendiView1.setPadding(
										teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
								++teamMendiTRBLPIndex;
							}
							teamMendiView1.setVisibility(1); break;
						case 2:
							if(teamMendiView2.getVisibility()!=View.VISIBLE) {
								teamMendiView2.setPadding(
										teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
								++teamMendiTRBLPIndex;
							}
							teamMendiView2.setVisibility(1); break;
						case 3:
							if(teamMendiView3.getVisibility()!=View.VISIBLE) {
								teamMendiView3.setPadding(
										teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
								++teamMendiTRBLPIndex;
							}
							teamMendiView3.setVisibility(1); break;
						default:break;
						}
					}
					if (oppMendiSuits[index] == 1) {
						switch(index) {
						case 0:
							if(oppMendiView0.getVisibility()!=View.VISIBLE) {
								oppMendiView0.setPadding(
										oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
								++oppMendiTRBLPIndex;
							}
							oppMendiView0.setVisibility(1); break;
						case 1:
							if(oppMendiView1.getVisibility()!=View.VISIBLE) {
								oppMendiView1.setPadding(
										oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
								++oppMendiTRBLPIndex;
							}
							oppMendiView1.setVisibility(1); break;
						case 2:
							if(oppMendiView2.getVisibility()!=View.VISIBLE) {
								oppMendiView2.setPadding(
										oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
								++oppMendiTRBLPIndex;
							}
							oppMendiView2.setVisibility(1); break;
						case 3:
							if(oppMendiView3.getVisibility()!=View.VISIBLE) {
								oppMendiView3.setPadding(
										oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
								++oppMendiTRBLPIndex;
							}
							oppMendiView3.setVisibility(1); break;
						default:break;
						}
					}
				}
				// The next trick's highestSlot starts at the leader. When the leader's seat is -1,
				// it is the first position whose screenOrder entry is -1.
				highestSlot = gameState.playerOrder[gameState.roundNumber];
				if (highestSlot ==-1) {
					for (int i=0;i<4;i++) {
						if (gameState.screenOrder[i] == -1) {
							highestSlot = i;
							break;
						}
					}
				}
				Log.d("MendicotLogs", "zed indexhighest in refreshscreen cardplayed==3 : "+highestSlot);
				for (int i = 0; i < 4; ++i) {
					Log.d("MendicotLogs", trickWeights[i]+"  zed  ");
					trickWeights[i] = -1;
				}
				// The table stays visible for 2.5 s, then case 3 clears it and checks for the end
				// of the round. This is skipped when the AI leads next on the host, because case 4
				// does that work. Who leads is taken now: after 2.5 s roundNumber may have moved on
				// (the AI's lead, or the next game's first turn once the game is over).
				final boolean aiLeads = gameState.playerOrder[gameState.roundNumber]==-1&&gameState.getPlayerName().equals("host")&&aiCardsLeft>0;
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							Log.d("MendicotLogs", "zed started sleeping in refreshscreen");
							sleep(2500);
							if(aiLeads) return;
							Message message = new Message();
							message.what = 3;
							messageHandler.sendMessage(message);
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				// Taps stay blocked until case 3, or case 4 when the computer seat leads, clears
				// the table.
				canPlay = false;
				t.start();
				// A client waits for any other leader, the computer seat included, unless the
				// round is already decided.
				if(gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat())
					if(gameState.getPlayerName().equals("client")&&!roundDecided()) {
						Message message = new Message();
						message.what = 2;
						messageHandler.sendMessage(message);
					}
				// On the host the computer seat leads: code 4 plays for it and also clears the
				// table in place of the delayed code 3.
				if(gameState.playerOrder[gameState.roundNumber]==-1&&gameState.getPlayerName().equals("host")&&aiCardsLeft>0){
					Message message = new Message();
					message.what = 4;
					messageHandler.sendMessage(message);
				}
				// On the host a remote player leads: listen for their card unless the round is
				// decided.
				if(gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat()&&gameState.getPlayerName().equals("host")&&gameState.playerOrder[gameState.roundNumber]!=-1&&!roundDecided()){
					Message message = new Message();
					message.what = 2;
					messageHandler.sendMessage(message);
				}
				// roundNumber already names the leader, so the turn must not advance below.
				cardPlayedSuccesses = false;
			}
			rootLayout.bringChildToFront(waitOverlay);
		} catch (Exception e){
			Log.d("MendicotLogs", "zed exception "+e);
		}
		try {
			// Mid-trick the turn moves to the next slot, wrapping round; for example roundNumber 3
			// becomes 0.
			if(cardPlayedSuccesses){ gameState.roundNumber=(gameState.roundNumber+1)%4; cardsInTrick++; }
			Log.d("MendicotLogs", "zed added a view(played_card) in refreshscreen");
			Log.d("MendicotLogs", "zed pj.turn in game_screen"+gameState.roundNumber);
		} catch (Exception e){
			Log.d("MendicotLogs", " zed addview exception"+e);
		}
		// Copies the hand without index d, moving rankPoints and cardViews in step. Example: five
		// cards at indexes 0 to 4 with d = 2 and deckSize already 4: the first loop copies 0 and
		// 1, the second moves 3 and 4 into 2 and 3.
		int temp = 0;
		ImageView[] newViews = new ImageView[gameState.deckSize];
		for(int x=0; x<=d-1; x++,temp++) {
			gameState.rankPoints[temp] = gameState.rankPoints[x];
			newViews[temp] = gameState.cardViews[x];
			Log.d("MendicotLogs", "zed z: " + x + " temp: " + temp);
		}
		// skip the played card by shifting the rest of the hand one place down
		for(int k=d;k<gameState.deckSize;k++,temp++) {
			gameState.rankPoints[temp] = gameState.rankPoints[k+1];
			newViews[temp] = gameState.cardViews[k+1];
			Log.d("MendicotLogs", "zed k: " + (k+1) + " temp: " + temp);
		}
		cardLayoutParams.setMargins(0,0,25,0);
		for (int x = 0; x < gameState.deckSize; x++) {
			Log.d("MendicotLogs", "zed printin x"+x);
			if(x!=gameState.deckSize-1) newViews[x].setLayoutParams(cardLayoutParams);
			try {
				handLayout.addView(newViews[x]);
			} catch (Exception e){
				Log.d("MendicotLogs", "zed error "+e);
			}
		}
		gameState.cardViews = null;
		gameState.cardViews = newViews;
		// fillHand rebuilds the views from the compacted rankPoints, and the listeners bound next
		// get positions that match it, so each listener's index names the card it shows.
		fillHand();
		drawerReady = true;
		setCardListeners(gameState.cardViews);
		Log.d("MendicotLogs", "zed finished refreshing drawer");
	}

	/**
	 * Counts the finished game into the session totals (a cot given is also a win) and puts them,
	 * with the next game's first turn, into the extras playAgain reads.
	 */
	void putSessionExtras(Intent intent){
		// Example: a loss in which the opponents took all four mendis (roundOver false,
		// waitingForInput true) adds one to meldScore, sent as gamesLost, and one to teamBScore,
		// sent as cotsTaken.
		if(gameState.roundOver) ++gameState.passCount; else ++gameState.meldScore;
		if(gameState.waitingForInput) { if(gameState.roundOver) ++gameState.teamAScore; else ++gameState.teamBScore; }
		intent.putExtra("turn",gameState.roundNumber);
		intent.putExtra("totalGames",gameState.totalGames);
		intent.putExtra("gamesWon",gameState.passCount);
		intent.putExtra("gamesLost",gameState.meldScore);
		intent.putExtra("cotsGiven",gameState.teamAScore);
		intent.putExtra("cotsTaken",gameState.teamBScore);
		intent.putExtra("startTime",gameState.lastMoveTime);
	}

	/**
	 * Binds a click listener to each of the first deckSize views; each captures its position jx,
	 * which stays correct until the hand is rebuilt and listeners are bound again.
	 */
	public void setCardListeners(ImageView[] views){
		for (int position = 0; position < gameState.deckSize; position++) {
			Log.d("MendicotLogs", "zed zedx" + position);
			final int jx = position;
			views[position].setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// A tap counts only when the local seat is on turn, the hand is ready,
							// the table is not waiting to be cleared, and aiEnabled is true, the
							// flag ReadyWaitTask also waits for.
							if(gameState.playerOrder[gameState.roundNumber]==gameState.getLocalSeat()&&drawerReady&&canPlay&&gameState.aiEnabled) {
								// Follow suit: the card must be of the led suit, or lead the
								// trick, or the hand must hold none of the led suit.
								if(gameState.rankPoints[jx]/13==ledSuit || cardsInTrick==0 || !hasLedSuit()){
								// Cleared at once so a second tap is ignored until refreshScreen
								// rebuilds the hand.
								drawerReady = false;
								// Rank 8 counts as a mendi: it is listed for this trick and added
								// to both sides until the trick is settled.
								if ((gameState.rankPoints[jx] % 13) == 8) {
									trickMendiSuits[trickMendiCount] = (gameState.rankPoints[jx] / 13);
									++trickMendiCount;
									++teamMendis;
									++oppMendis;
									teamMendiSuits[gameState.rankPoints[jx] / 13] = 1;
									oppMendiSuits[gameState.rankPoints[jx] / 13] = 1;
								}
								if (cardsInTrick == 0) {
									ledSuit = gameState.rankPoints[jx]/13;
								}
								// deckSize is decremented only below, so the hand still holds the
								// tapped card: a lead or a card of the led suit always finds the
								// led suit here, and only a player without it reaches the trump
								// branch.
								if(hasLedSuit()){
									trickWeights[gameState.roundNumber] = (gameState.rankPoints[jx]%13);
								} else {
									// The first such play calls trump: its suit becomes trumpSuit
									// for the rest of the game, the card weighs 13 plus rank, and
									// code 5 shows the suit's icon.
									if(!trumpCalled){
										trumpCalled = true;
										trumpSuit = gameState.rankPoints[jx]/13;
										trickWeights[gameState.roundNumber] = 13+gameState.rankPoints[jx]%13;
										trumpSound.start();
										Message message = new Message();
										message.what = 5;
										message.arg1 = gameState.rankPoints[jx]/13;
										messageHandler.sendMessage(message);
									} else if(gameState.rankPoints[jx]/13==trumpSuit){
										trickWeights[gameState.roundNumber] = 13+gameState.rankPoints[jx]%13;
										highCardSound.start();
									}
								}
								int max = -1;
								int indexx;
								for(indexx=0; indexx<4; indexx++) {
									if(gameState.screenOrder[indexx]==gameState.playerOrder[highestSlot]) break;
								}
								// Re-picks the winning slot with this card counted; on equal
								// weights the first slot stays.
								for(int x=0; x<4; x++) {
									if(trickWeights[x]>max) {
										highestSlot = x;
										max = trickWeights[x];
									}
								}
								Log.d("MendicotLogs", "zed indexhighest in listener: "+highestSlot);
								Log.d("MendicotLogs", ledSuit+" zed and "+gameState.rankPoints[jx]%13);
								// The hand count shrinks now; refreshScreen, run later from code
								// 1, removes the card from rankPoints.
								gameState.deckSize--;
								Log.d("MendicotLogs", jx+" --> zed rem: "+gameState.deckSize);
								Log.d("MendicotLogs", "zed zedx" + jx);
								Log.d("MendicotLogs", "zed played here " + gameState.rankPoints[jx]);
								boolean ctre = false;
								// If three cards were already down, this card ends the trick and
								// refreshScreen decides who moves next.
								if(cardsInTrick==3){ ctre = true; }
								// Code 1 is handled only after this listener returns, so
								// rankPoints[jx] below is still the played card.
								Message message = new Message();
								message.what = 1;
								message.arg1 = message.arg2 = jx;
								messageHandler.sendMessage(message);
								// OutputStream.write(int) sends one byte, the low 8 bits, which
								// holds any card number 0 to 51. The host sends to every socket, a
								// client only to the host; a failed write is logged and play goes
								// on.
								if(gameState.getPlayerName().equals("host")) {
									OutputStream[] os = new OutputStream[gameState.getSockets().length];
									for (int offset = 0; offset < gameState.getSockets().length; offset++)
										try {
											Log.d("MendicotLogs", "(setlisteners) zed host played card telling " + gameState.getSockets()[offset].getRemoteDevice().getName());
											os[offset] = gameState.getSockets()[offset].getOutputStream();
											os[offset].write(gameState.rankPoints[jx]);
											Log.d("MendicotLogs", "zed host played card told " + gameState.getSockets()[offset].getRemoteDevice().getName());
										} catch (Exception e) {
											Log.d("MendicotLogs", "zed telling " + e);
										}
								} else {
									try {
										Log.d("MendicotLogs", "zed client played card telling host");
										OutputStream os = gameState.getSocket().getOutputStream();
										os.write(gameState.rankPoints[jx]);
										Log.d("MendicotLogs", "zed client played card told host");
									} catch (Exception e) {
										Log.d("MendicotLogs", "zed telling " + e);
									}
								}
								// Mid-trick, start listening for the next player's card.
								if(!ctre){
									Message message1 = new Message();
									message1.what = 2;
									messageHandler.sendMessage(message1);
								}
								System.gc();
								return;
							}}
						}
					});
		}
	}

	/**
	 * Asks before quitting; only Yes acts, and the other choice just closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		CharSequence[] options = {"Yes", "No"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Sure you want to quit?");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface par, int ind) {
				switch (ind) {
					case 0:
						// Quitting re-enables the keyguard, turns the Bluetooth adapter off,
						// resets the shared flags and turn index, and returns to the game mode
						// screen.
						keyguardLock.reenableKeyguard();
						BluetoothAdapter.getDefaultAdapter().disable();
						gameState.voiceEnabled = true;
						gameState.aiEnabled = false;
						gameState.turnIndex = 0;
						Intent intent = new Intent("com.ttp.mendicot.GAMEMODE");
						finish();
						startActivity(intent);
						break;
				}
			}
		});
		AlertDialog alert1 = builder.create();
		alert1.show();
	}

	// waits in the background until the game is ready, then shows the wait overlay
	class ReadyWaitTask extends AsyncTask<Float, Integer, Long> {

		/**
		 * Waits off the main thread for aiEnabled, which onCreate sets to false before starting
		 * the task.
		 */
		@Override
		protected Long doInBackground(Float... point) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// Polls the flag without pausing and returns as soon as it reads true.
					while(true) {
						if (gameState.aiEnabled) {
							Log.d("MendicotLogs", "zed out now");
							return;
						}
					}
				}
			};
			t.start();

			try {
				t.join();
			}
			catch(InterruptedException e) { }
			long result = 0;
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... a) {
			Log.d("MendicotLogs", "zed inside async task");
		}

		/**
		 * Runs on the main thread once the wait ends, so the overlay view can be changed here.
		 */
		@Override
		protected void onPostExecute(Long result) {
			waitOverlay.setVisibility(1);
			Log.d("MendicotLogs", "zed outside async task");
		}
	}

	/**
	 * Builds the screen and deals or receives the cards before showing anything: the deal thread
	 * on the host and the reader on a client are joined, so rankPoints and aiCards are filled when
	 * populateDrawer runs at the end. Views, sounds and padding tables come first, then the
	 * layers, then messageHandler, and only then populateDrawer, which posts to the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pj and gameState are the same Application object.
		Pass pj = (Pass) getApplication();
		gameState = (Pass) getApplication();
		// The session's start is kept across games and sent on as "startTime".
		if (gameState.totalGames == 0 && gameState.lastMoveTime == 0)
			gameState.lastMoveTime = Calendar.getInstance().getTimeInMillis();
		handWonSound = MediaPlayer.create(this, R.raw.hand_won);
		// Window features must be requested before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
		// The keyguard stays off for the whole game and is re-enabled on quit or at its end.
		keyguardLock.disableKeyguard();
		seatIcon3 = new ImageView(context);
		seatIcon0 = new ImageView(context);
		seatIcon1 = new ImageView(context);
		seatIcon2 = new ImageView(context);
		seatIcon0.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon0));
		seatIcon3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon3));
		seatIcon2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon2));
		seatIcon1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon1));
		cardSound = MediaPlayer.create(context, R.raw.card_played);
		trumpSound = MediaPlayer.create(context, R.raw.trump_called);
		highCardSound = MediaPlayer.create(context, R.raw.high_card);
		teamMendiView0 = new ImageView(context);
		teamMendiView3 = new ImageView(context);
		teamMendiView2 = new ImageView(context);
		teamMendiView1 = new ImageView(context);
		teamMendiView0.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon0));
		teamMendiView3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon3));
		teamMendiView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon2));
		teamMendiView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon1));
		oppMendiView0 = new ImageView(context);
		oppMendiView3 = new ImageView(context);
		oppMendiView2 = new ImageView(context);
		oppMendiView1 = new ImageView(context);
		oppMendiView0.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon0));
		oppMendiView3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon3));
		oppMendiView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon2));
		oppMendiView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.suit_icon1));
		overlayView = new ImageView(context);
		northPlayedView = new ImageView(context);
		sidePlayedView = new ImageView(context);
		northPlayedView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.winner_marker_vertical));
		sidePlayedView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.winner_marker_side));
		overlayView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.overlay));
		bottomArrow = new ImageView(this);
		sideArrow = new ImageView(this);
		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		bottomArrow.setImageBitmap(arrowBitmap);
		sideArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_side);
		sideArrow.setImageBitmap(sideArrowBitmap);
		rootLayout = new FrameLayout(this);
		playedCardsLayout = new FrameLayout(this);
		trickLayout = new FrameLayout(this);
		arrowLayout = new FrameLayout(this);

		handsLabel = new TextView(context);
		mendisLabel = new TextView(context);
		handsCountView = new TextView(context);
		pointsCountView = new TextView(context);
		yoursLabel = new TextView(context);
		theirsLabel = new TextView(context);
		slashLabel = new TextView(context);
		trumpLabel = new TextView(context);
		handLayout = (LinearLayout) findViewById(R.id.handLayout);
		cardLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// cardBitmaps[n] shows card n, so any card number indexes its image directly.
		cardBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.card0);
		cardBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.card1);
		cardBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.card2);
		cardBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.card3);
		cardBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.card4);
		cardBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.card5);
		cardBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.card6);
		cardBitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.card7);
		cardBitmaps[8] = BitmapFactory.decodeResource(getResources(), R.drawable.card8);
		cardBitmaps[9] = BitmapFactory.decodeResource(getResources(), R.drawable.card9);
		cardBitmaps[10] = BitmapFactory.decodeResource(getResources(), R.drawable.card10);
		cardBitmaps[11] = BitmapFactory.decodeResource(getResources(), R.drawable.card11);
		cardBitmaps[12] = BitmapFactory.decodeResource(getResources(), R.drawable.card12);
		cardBitmaps[13] = BitmapFactory.decodeResource(getResources(), R.drawable.card13);
		cardBitmaps[14] = BitmapFactory.decodeResource(getResources(), R.drawable.card14);
		cardBitmaps[15] = BitmapFactory.decodeResource(getResources(), R.drawable.card15);
		cardBitmaps[16] = BitmapFactory.decodeResource(getResources(), R.drawable.card16);
		cardBitmaps[17] = BitmapFactory.decodeResource(getResources(), R.drawable.card17);
		cardBitmaps[18] = BitmapFactory.decodeResource(getResources(), R.drawable.card18);
		cardBitmaps[19] = BitmapFactory.decodeResource(getResources(), R.drawable.card19);
		cardBitmaps[20] = BitmapFactory.decodeResource(getResources(), R.drawable.card20);
		cardBitmaps[21] = BitmapFactory.decodeResource(getResources(), R.drawable.card21);
		cardBitmaps[22] = BitmapFactory.decodeResource(getResources(), R.drawable.card22);
		cardBitmaps[23] = BitmapFactory.decodeResource(getResources(), R.drawable.card23);
		cardBitmaps[24] = BitmapFactory.decodeResource(getResources(), R.drawable.card24);
		cardBitmaps[25] = BitmapFactory.decodeResource(getResources(), R.drawable.card25);
		cardBitmaps[26] = BitmapFactory.decodeResource(getResources(), R.drawable.card26);
		cardBitmaps[27] = BitmapFactory.decodeResource(getResources(), R.drawable.card27);
		cardBitmaps[28] = BitmapFactory.decodeResource(getResources(), R.drawable.card28);
		cardBitmaps[29] = BitmapFactory.decodeResource(getResources(), R.drawable.card29);
		cardBitmaps[30] = BitmapFactory.decodeResource(getResources(), R.drawable.card30);
		cardBitmaps[31] = BitmapFactory.decodeResource(getResources(), R.drawable.card31);
		cardBitmaps[32] = BitmapFactory.decodeResource(getResources(), R.drawable.card32);
		cardBitmaps[33] = BitmapFactory.decodeResource(getResources(), R.drawable.card33);
		cardBitmaps[34] = BitmapFactory.decodeResource(getResources(), R.drawable.card34);
		cardBitmaps[35] = BitmapFactory.decodeResource(getResources(), R.drawable.card35);
		cardBitmaps[36] = BitmapFactory.decodeResource(getResources(), R.drawable.card36);
		cardBitmaps[37] = BitmapFactory.decodeResource(getResources(), R.drawable.card37);
		cardBitmaps[38] = BitmapFactory.decodeResource(getResources(), R.drawable.card38);
		cardBitmaps[39] = BitmapFactory.decodeResource(getResources(), R.drawable.card39);
		cardBitmaps[40] = BitmapFactory.decodeResource(getResources(), R.drawable.card40);
		cardBitmaps[41] = BitmapFactory.decodeResource(getResources(), R.drawable.card41);
		cardBitmaps[42] = BitmapFactory.decodeResource(getResources(), R.drawable.card42);
		cardBitmaps[43] = BitmapFactory.decodeResource(getResources(), R.drawable.card43);
		cardBitmaps[44] = BitmapFactory.decodeResource(getResources(), R.drawable.card44);
		cardBitmaps[45] = BitmapFactory.decodeResource(getResources(), R.drawable.card45);
		cardBitmaps[46] = BitmapFactory.decodeResource(getResources(), R.drawable.card46);
		cardBitmaps[47] = BitmapFactory.decodeResource(getResources(), R.drawable.card47);
		cardBitmaps[48] = BitmapFactory.decodeResource(getResources(), R.drawable.card48);
		cardBitmaps[49] = BitmapFactory.decodeResource(getResources(), R.drawable.card49);
		cardBitmaps[50] = BitmapFactory.decodeResource(getResources(), R.drawable.card50);
		cardBitmaps[51] = BitmapFactory.decodeResource(getResources(), R.drawable.card51);
		// Padding rows for the mendi icon slots, filled below once the screen size is known.
		int temp[] = {0, 0, 0, 0},
				temp1[] = {0, 0, 0, 0},
				temp2[] = {0, 0, 0, 0},
				temp3[] = {0, 0, 0, 0},
				temp4[] = {0, 0, 0, 0},
				temp5[] = {0, 0, 0, 0},
				temp6[] = {0, 0, 0, 0},
				temp7[] = {0, 0, 0, 0};
		// The screen size in pixels is stored in gameState; every padding here and in the other
		// methods is a fraction of it.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		gameState.screenHeight = dm.heightPixels;
		gameState.screenWidth = dm.widthPixels;
		// Team slots step right along the top: on an 800 px wide screen their left paddings are
		// 433, 469, 506 and 545.
		temp7[0] = (int)(0.5413f*gameState.screenWidth); temp7[1] = (int)(0.152f*gameState.screenHeight); temp7[2] = (int)(0.273f*gameState.screenWidth); temp7[3] = (int)(0.7666f*gameState.screenHeight);
		temp6[0] = (int)(0.5863f*gameState.screenWidth); temp6[1] = (int)(0.152f*gameState.screenHeight); temp6[2] = (int)(0.2263f*gameState.screenWidth); temp6[3] = (int)(0.7666f*gameState.screenHeight);
		temp2[0] = (int)(0.6325f*gameState.screenWidth); temp2[1] = (int)(0.152f*gameState.screenHeight); temp2[2] = (int)(0.18*gameState.screenWidth); temp2[3] = (int)(0.7666f*gameState.screenHeight);
		temp1[0] = (int)(0.6813f*gameState.screenWidth); temp1[1] = (int)(0.152f*gameState.screenHeight); temp1[2] = (int)(0.1363f*gameState.screenWidth); temp1[3] = (int)(0.7666f*gameState.screenHeight);
		// Row order sets which slot the first, second, third and fourth team icon take.
		int teamMP[][] = {temp7, temp6, temp2, temp1};
		// Opponent slots continue further right; on an 800 px screen their left paddings are 652,
		// 688, 723 and 760.
		temp3[0] = (int)(0.815f*gameState.screenWidth); temp3[1] = (int)(0.152f*gameState.screenHeight); temp3[2] = (int)(0.1288f*gameState.screenWidth); temp3[3] = (int)(0.7666f*gameState.screenHeight);
		temp4[0] = (int)(0.86f*gameState.screenWidth); temp4[1] = (int)(0.152f*gameState.screenHeight); temp4[2] = (int)(0.0838f*gameState.screenWidth); temp4[3] = (int)(0.7666f*gameState.screenHeight);
		temp5[0] = (int)(0.9038f*gameState.screenWidth); temp5[1] = (int)(0.152f*gameState.screenHeight); temp5[2] = (int)(0.04f*gameState.screenWidth); temp5[3] = (int)(0.7666f*gameState.screenHeight);
		temp[0] = (int)(0.95f*gameState.screenWidth); temp[1] = (int)(0.152f*gameState.screenHeight); temp[2] = (int)(0.0f*gameState.screenWidth); temp[3] = (int)(0.7666f*gameState.screenHeight);
		int oMP[][] = {temp3, temp4, temp5, temp};
		teamMendiTRBLPs = teamMP;
		oppMendiTRBLPs = oMP;
		// Every slot starts with no card.
		for (int i = 0; i < 4; ++i) {
			trickWeights[i] = -1;
		}
		gameState.cardBitmaps = cardBitmaps;
		Log.d("MendicotLogs", "zed stored card images");
		// Deal, run only on the host: shuffles 52 cards, sorts each 13-card block, keeps block 0
		// for this device and block 3 for the computer seat, and sends the whole deal to every
		// client.
		Thread t = new Thread() {
			@Override
			public void run() {
				Random rgenerator = new Random();
				int ptr = 0, i = 0;
				int[] Arr = new int[52];
				Pass pass = gameState;
				// draw 52 distinct cards
				while (true) {
					boolean typ = false;
					int j = rgenerator.nextInt(52);
					for (int k = 0; k < ptr; ++k) {
						if (Arr[k] == j) {
							typ = true;
							break;
						}
					}
					if (!typ) {
						Arr[ptr] = j;
						++ptr;
					}
					if (ptr == 52)
						break;
				}
				// sort each hand of 13 in descending order
				for (int s = 0; s < 4; ++s)
					for (int ct = 0; ct < 13; ++ct)
						for (int c = 0; c < 12-ct; ++c)
							if(Arr[s*13+c]<Arr[s*13+c+1]){
								int tmp = Arr[s*13+c];
								Arr[s*13+c] = Arr[s*13+c+1];
								Arr[s*13+c+1] = tmp;
							}
				for(i=0;i<13;i++){
					pass.rankPoints[i] = Arr[i];
				}
				int ii = 0;
				for (int k = 39; k < 52; ++k) {
					aiCards[ii] = Arr[k];
					Log.d("MendicotLogs", "zed ai_cards: "+aiCards[ii]);
					++ii;
				}
				for(i=0;i<13;i++) {
					Log.d("MendicotLogs", pass.rankPoints[i] + " zed ");
				}
				// A fresh ObjectOutputStream per socket writes its stream header and then the
				// array; a failing client is logged and skipped.
				for(int x=0; x<pass.getSockets().length; x++)
					try {
						OutputStream os = pass.getSockets()[x].getOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(os);
						Log.d("MendicotLogs", "zed host sending cards");
						oos.writeObject(Arr);
						oos.flush();
						Log.d("MendicotLogs", "hello zed sent cards");
					} catch (Exception e) {
						Log.d("MendicotLogs", "zed thread " + e);
					}

			}
		};
		if(pj.getPlayerName().equals("host")) {
			t.start();
		}

		try {
			// On a client t was never started, and join on a thread that is not alive returns at
			// once; on the host it waits until the deal has been sent.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Client only: reads the host's deal from its socket and keeps the 13 cards of its own
		// seat, for example Arr[26] to Arr[38] for seat 2.
		Thread r = new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = gameState.getSocket().getInputStream();
					ObjectInputStream ois = new ObjectInputStream(is) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Only the descriptor of int[] is accepted; anything else raises
							// InvalidClassException, which is caught below and logged, and
							// rankPoints is then left as it was.
							if (!int[].class.getName().equals(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "unexpected class in card data");
							}
							return super.resolveClass(desc);
						}
					};
					Log.d("MendicotLogs", "zed reading cards");
					int[] Arr = (int[]) ois.readObject();
					Log.d("MendicotLogs", "zed read cards");
					int i;
					// The client's hand is block getLocalSeat(): block k is Arr[k*13 .. k*13+12].
					int k = gameState.getLocalSeat();
					for(i=0;i<13;i++) {
						gameState.rankPoints[i] = Arr[k*13+i];
					}
					for(i=0;i<13;i++) {
						Log.d("MendicotLogs", gameState.rankPoints[i] + " zed ");
					}
				} catch (Exception e){
					Log.d("MendicotLogs", "zed thread r "+e);
				}
			}
		};
		// The screen is built only after the client's cards arrive or the read fails.
		if(gameState.getPlayerName().equals("client")) {
			r.start();
			try {
				r.join();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		int h = dm.heightPixels;
		int w = dm.widthPixels;
		try {
			// Cleared here so ReadyWaitTask, and the card listeners that require it, wait until it
			// is set true again.
			pj.aiEnabled = false;
			// The table view goes in first, so it is the bottom layer under the overlay and
			// everything else.
			tableView = new TrickView(this, pj);
			rootLayout.addView(tableView);
			overlayView.setPadding(0, 0, w, h);
			rootLayout.addView(overlayView);
			overlayView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gameState.voiceEnabled = true;
				}

			});
			Log.d("MendicotLogs", "zed added a view(game_new)");
			waitOverlay = View.inflate(this, R.layout.wait_overlay, null);
			handsLabel.setText("HANDS: ");
			handsLabel.setTextColor(Color.WHITE);
			mendisLabel.setText("MENDIS: ");
			mendisLabel.setTextColor(Color.WHITE);
			handsCountView.setText("0");
			handsCountView.setTextColor(Color.WHITE);
			pointsCountView.setText("0");
			pointsCountView.setTextColor(Color.WHITE);
			yoursLabel.setText("Yours: ");
			yoursLabel.setTextColor(Color.WHITE);
			theirsLabel.setText("Theirs: ");
			theirsLabel.setTextColor(Color.WHITE);
			slashLabel.setText(" / ");
			slashLabel.setTextColor(Color.WHITE);
			trumpLabel.setText("TRUMP: ");
			trumpLabel.setTextColor(Color.WHITE);
			trumpLabel.setPadding(0, (int)(0.00416f*gameState.screenHeight), (int)(0.875f*gameState.screenWidth), (int)(0.916f*gameState.screenHeight));
			// The four trump icons share one spot; only the called suit's icon is ever turned on,
			// by case 5.
			seatIcon0.setPadding((int)(0.075f*gameState.screenWidth), (int)(0.00416f*gameState.screenHeight), (int)(0.7875f*gameState.screenWidth), (int)(0.9062f*gameState.screenHeight));
			seatIcon1.setPadding((int)(0.075f*gameState.screenWidth), (int)(0.00416f*gameState.screenHeight), (int)(0.7875f*gameState.screenWidth), (int)(0.9062f*gameState.screenHeight));
			seatIcon2.setPadding((int)(0.075f*gameState.screenWidth), (int)(0.00416f*gameState.screenHeight), (int)(0.7875f*gameState.screenWidth), (int)(0.9062f*gameState.screenHeight));
			seatIcon3.setPadding((int)(0.075f*gameState.screenWidth), (int)(0.00416f*gameState.screenHeight), (int)(0.7875f*gameState.screenWidth), (int)(0.9062f*gameState.screenHeight));
			// The score labels sit along the top edge, placed by padding fractions like the
			// arrows.
			handsLabel.setPadding((int)(0.685f*gameState.screenWidth), 0, (int)(0.0125f*gameState.screenWidth), (int)(0.916f*gameState.screenHeight));
			handsCountView.setPadding((int)(0.8312f*gameState.screenWidth), 0, (int)(0.04375f*gameState.screenWidth), (int)(0.916f*gameState.screenHeight));
			slashLabel.setPadding((int)(0.851f*gameState.screenWidth), 0, (int)(0.025f*gameState.screenWidth), (int)(0.916f*gameState.screenHeight));
			pointsCountView.setPadding((int)(0.875f*gameState.screenWidth), 0, 0, (int)(0.916f*gameState.screenHeight));
			mendisLabel.setPadding((int)(0.75f*gameState.screenWidth), (int)(0.055f*gameState.screenHeight), 0, (int)(0.8667f*gameState.screenHeight));
			yoursLabel.setPadding((int)(0.675f*gameState.screenWidth), (int)(0.1f*gameState.screenHeight), (int)(0.025f*gameState.screenWidth), (int)(0.8333f*gameState.screenHeight));
			theirsLabel.setPadding((int)(0.8625f*gameState.screenWidth), (int)(0.1f*gameState.screenHeight), (int)(0.0f*gameState.screenWidth), (int)(0.8333f*gameState.screenHeight));
			rootLayout.addView(handsLabel);
			rootLayout.addView(handsCountView);
			rootLayout.addView(slashLabel);
			rootLayout.addView(pointsCountView);
			rootLayout.addView(mendisLabel);
			rootLayout.addView(yoursLabel);
			rootLayout.addView(theirsLabel);
			rootLayout.addView(teamMendiView0);
			rootLayout.addView(teamMendiView1);
			rootLayout.addView(teamMendiView2);
			rootLayout.addView(teamMendiView3);
			rootLayout.addView(oppMendiView0);
			rootLayout.addView(oppMendiView1);
			rootLayout.addView(oppMendiView2);
			rootLayout.addView(oppMendiView3);
			rootLayout.addView(trumpLabel);
			rootLayout.addView(seatIcon0);
			rootLayout.addView(seatIcon1);
			rootLayout.addView(seatIcon2);
			rootLayout.addView(seatIcon3);
			// Mendi and trump icons start not VISIBLE until a settled trick or the trump call
			// shows them.
			teamMendiView0.setVisibility(-1);
			teamMendiView1.setVisibility(-1);
			teamMendiView2.setVisibility(-1);
			teamMendiView3.setVisibility(-1);
			oppMendiView0.setVisibility(-1);
			oppMendiView1.setVisibility(-1);
			oppMendiView3.setVisibility(-1);
			oppMendiView2.setVisibility(-1);
			seatIcon0.setVisibility(-1);
			seatIcon1.setVisibility(-1);
			seatIcon3.setVisibility(-1);
			seatIcon2.setVisibility(-1);
			// Added after the labels and icons, so played cards, the winning marker and the arrow
			// draw above them.
			rootLayout.addView(playedCardsLayout);
			rootLayout.addView(trickLayout);
			rootLayout.addView(arrowLayout);
			setContentView(rootLayout);
			sideArrow.setPadding((int)(0.7725f*gameState.screenWidth), (int)(0.4604f*gameState.screenHeight), (int)(0.115f*gameState.screenWidth), (int)(0.4083f*gameState.screenHeight));
			int indexx;
			// Screen position of the first player, for the starting arrow; position 3 uses the
			// side arrow.
			for(indexx=0;indexx<4;indexx++){ if(gameState.screenOrder[indexx]==gameState.playerOrder[gameState.roundNumber]) break; }
			if(indexx==0){
				bottomArrow.setPadding((int)(0.3025f*gameState.screenWidth), (int)(0.823f*gameState.screenHeight), (int)(0.2663*gameState.screenWidth), (int)(0.04167f*gameState.screenHeight));
			}
			if(indexx==1){
				bottomArrow.setPadding((int)(0.11625f*gameState.screenWidth), (int)(0.4604f*gameState.screenHeight), (int)(0.77125*gameState.screenWidth), (int)(0.40833f*gameState.screenHeight));
			}
			if(indexx==2){
				bottomArrow.setPadding((int)(0.3025f*gameState.screenWidth), (int)(0.0396f*gameState.screenHeight), (int)(0.2663*gameState.screenWidth), (int)(0.825f*gameState.screenHeight));
			}
			if(indexx==3){
				sideArrow.setPadding((int)(0.7725f*gameState.screenWidth), (int)(0.4604f*gameState.screenHeight), (int)(0.115f*gameState.screenWidth), (int)(0.4083f*gameState.screenHeight));
				gameState.bottomArrowShown = false;
			}
			// Both arrows bob by 3.75% of the screen width, 30 px on an 800 px screen, over 500 ms
			// each way, reversing for up to 9999 repeats.
			arrowAnimRight = new TranslateAnimation(bottomArrow.getScrollX(), bottomArrow.getScrollX()+(int)(gameState.screenWidth*0.0375f), bottomArrow.getScrollY(), bottomArrow.getScrollY());
			arrowAnimRight.setDuration(500);
			arrowAnimRight.setRepeatCount(9999);
			arrowAnimRight.setRepeatMode(Animation.REVERSE);
			arrowAnimLeft = new TranslateAnimation(sideArrow.getScrollX(), sideArrow.getScrollX()-(int)(gameState.screenWidth*0.0375f), sideArrow.getScrollY(), sideArrow.getScrollY());
			arrowAnimLeft.setDuration(500);
			arrowAnimLeft.setRepeatCount(9999);
			arrowAnimLeft.setRepeatMode(Animation.REVERSE);
			if(indexx==0||indexx==1||indexx==2) {
				bottomArrow.startAnimation(arrowAnimRight);
				arrowLayout.addView(bottomArrow);
			} else {
				sideArrow.startAnimation(arrowAnimLeft);
				arrowLayout.addView(sideArrow);
			}
			// Added last so it is the top layer, and hidden until ReadyWaitTask finishes.
			rootLayout.addView(waitOverlay);
			waitOverlay.setVisibility(-1);
			// Starts the wait for aiEnabled; when it ends the wait overlay is shown.
			new ReadyWaitTask().execute(0f);
		} catch (Exception e) { Log.d("MendicotLogs", "zed "+e); e.printStackTrace(); }
		// Created before populateDrawer below, which posts to it.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0: {
						// a card played by another player (playedCard) has arrived
						boolean cardPlayedSuccess = true;
						// Follows the same steps as refreshScreen for a local card: count a mendi,
						// weigh the card, move the marker, draw the card at the player's position,
						// then either pass the turn on or settle the trick.
						try {
							Log.d("MendicotLogs", "zed plyd:" + playedCard);
							// Example: card 34 is suit 2, rank 8, so it counts as a mendi.
							if (playedCard % 13 == 8) {
								trickMendiSuits[trickMendiCount] = (playedCard / 13);
								++trickMendiCount;
								++teamMendis;
								++oppMendis;
								teamMendiSuits[playedCard / 13] = 1;
								oppMendiSuits[playedCard / 13] = 1;
							}
							// A card of ledSuit weighs its rank and a card of trumpSuit 13 plus
							// rank; anything else keeps -1. Example: card 35 on a led suit 2
							// weighs 9.
							if ((playedCard / 13) == ledSuit) {
								trickWeights[gameState.roundNumber] = (playedCard % 13);
							} else if(trumpSuit == (playedCard/13)){
								trickWeights[gameState.roundNumber] = 13 + (playedCard % 13);
								// The high-card sound plays for a trump unless the computer seat
								// has just called trump and set trumpSoundPlayed.
								if(!trumpSoundPlayed) highCardSound.start();
							}
							Log.d("MendicotLogs", "zed removed a view in case 0");
							Log.d("MendicotLogs", "zed displaying played card");
							Log.d("MendicotLogs", "zed old indexhighest in case 0: "+highestSlot);
							int j;
							for(j=0; j<4; j++) {
								if(gameState.screenOrder[j]==gameState.playerOrder[highestSlot]) break;
							}
							Log.d("MendicotLogs", "zed removing prev. color at j = : "+j);
							if(cardsInTrick>0){ trickLayout.removeAllViews(); }
							Log.d("MendicotLogs", "zed cardweights: "+trickWeights[0]+" "+trickWeights[1]+" "+trickWeights[2]+" "+trickWeights[3]+" ");
							int max = -1;
							for(int x=0; x<4; x++) {
								if(trickWeights[x]>max) {
									highestSlot = x;
									max = trickWeights[x];
								}
							}
							int indexhighest;
							for(indexhighest=0;indexhighest<4;indexhighest++){ if(gameState.screenOrder[indexhighest]==gameState.playerOrder[highestSlot]) break; }
							Log.d("MendicotLogs", "zed indexhighest in case 0: "+indexhighest);
							Log.d("MendicotLogs", "zed j "+indexhighest);
							if(indexhighest ==0){
								northPlayedView.setPadding((int)(0.25*gameState.screenWidth), (int)(0.583f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.208f*gameState.screenHeight));
								trickLayout.addView(northPlayedView);
							}
							try {
								ImageView played_card = new ImageView(context);
								played_card.setImageBitmap(cardBitmaps[playedCard]);
								int sindex;
								// Remote cards go to screen positions 1, 2 or 3; position 0 is
								// this device's own seat.
								for(sindex=0;sindex<4;sindex++){ if(gameState.screenOrder[sindex]==gameState.playerOrder[gameState.roundNumber]) break; }
								if(sindex ==2){
									played_card.setPadding((int)(0.25*gameState.screenWidth), (int)(0.208f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.583f*gameState.screenHeight));
									playedCardsLayout.addView(played_card);
								}
								if(sindex ==1){
									played_card.setPadding((int)(0.2f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.593f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
									playedCardsLayout.addView(played_card);
								}
								if(sindex ==3){
									played_card.setPadding((int)(0.593f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.2f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
									playedCardsLayout.addView(played_card);
								}
								cardSound.start();
								// Not the fourth card: point the arrow at the next slot's screen
								// position.
								if(cardsInTrick<3){
									int sindex2 =0;
									for(sindex2=0;sindex2<4;sindex2++){ if(gameState.screenOrder[sindex2]==gameState.playerOrder[(gameState.roundNumber+1)%4]) break; }
									for(sindex=0;sindex<4;sindex++){ if(gameState.screenOrder[sindex]==gameState.playerOrder[gameState.roundNumber]) break; }
									(sindex!=3?bottomArrow:sideArrow).clearAnimation();
									trickEnded = false;
									drawArrow(sindex2);
								}
								if(indexhighest ==2){
									northPlayedView.setPadding((int)(0.25*gameState.screenWidth), (int)(0.208f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.583f*gameState.screenHeight));
									trickLayout.addView(northPlayedView);
								}
								if(indexhighest ==1){
									sidePlayedView.setPadding((int)(0.2f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.593f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
									trickLayout.addView(sidePlayedView);
								}
								if(indexhighest ==3){
									sidePlayedView.setPadding((int)(0.593f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.2f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
									trickLayout.addView(sidePlayedView);
								}
								Log.d("MendicotLogs", "zed pj.turn b4 clear in case 0: " +gameState.roundNumber);
								// Fourth card: settle the trick as refreshScreen does, with the
								// winner leading next.
								if(cardsInTrick==3){
									cardsInTrick=0;
									trickEnded = true;
									Log.d("MendicotLogs", "zed remove all views in case 0");
									int max2 = -1, indexmax = -1;
									for(int j3=0; j3<4; ++j3){
										int temp = trickWeights[j3];
										if(temp>max2){ max2 = temp; indexmax = j3; }
									}
									// k is taken from the last player before roundNumber moves to
									// the winner; it picks which arrow to stop.
									int k;
									for(k=0;k<4;k++){
										if(gameState.screenOrder[k]==gameState.playerOrder[gameState.roundNumber]) break;
									}
									gameState.roundNumber = indexmax;
									(k!=3?bottomArrow:sideArrow).clearAnimation();
									// The arrow layer is emptied here; drawArrow below shows the
									// leader's arrow unless the round is decided.
									arrowLayout.removeAllViews();
									int indexdealer;
									int indexpartdealer;
									indexdealer = gameState.roundNumber;
									if (indexdealer-2 >=0){ indexpartdealer= indexdealer-2; } else { indexpartdealer= indexdealer+2; }
									if(gameState.playerOrder[indexdealer]!=(gameState.getLocalSeat())&&gameState.playerOrder[indexpartdealer]!=(gameState.getLocalSeat())) {
										++oppHands;
										teamMendis -= trickMendiCount;
										for (int i = 0; i < trickMendiCount; i++) {
											teamMendiSuits[trickMendiSuits[i]] = 0;
											trickMendiSuits[i] = 0;
										}
									} else {
										++handsWon; oppMendis -= trickMendiCount; if(trickMendiCount>0) handWonSound.start();
										for (int i = 0; i < trickMendiCount; i++) {
											oppMendiSuits[trickMendiSuits[i]] = 0;
											trickMendiSuits[i] = 0;
										}
									}
									trickMendiCount = 0;
									Log.d("MendicotLogs", "Hands:"+handsWon);
									Log.d("MendicotLogs", "Opponent Hands:"+oppHands);
									Log.d("MendicotLogs", "team mendis:"+teamMendiSuits[0]+" "+teamMendiSuits[1]+" "+teamMendiSuits[2]+" "+teamMendiSuits[3]);
									Log.d("MendicotLogs", " Opposite team mendis:"+oppMendiSuits[0]+" "+oppMendiSuits[1]+" "+oppMendiSuits[2]+" "+oppMendiSuits[3]);
									handsCountView.setText(String.valueOf(handsWon));
									pointsCountView.setText(String.valueOf(handsWon+oppHands));
									for (int index = 0; index < 4; index++) {
										if (teamMendiSuits[index] == 1) {
											switch(index) {
												case 0:
													if(teamMendiView0.getVisibility()!=View.VISIBLE) {
														teamMendiView0.setPadding(
																teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
														++teamMendiTRBLPIndex;
													}
													teamMendiView0.setVisibility(1); break;
												case 1:
													if(teamMendiView1.getVisibility()!=View.VISIBLE) {
														teamMendiView1.setPadding(
																teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
														++teamMendiTRBLPIndex;
													}
													teamMendiView1.setVisibility(1); break;
												case 2:
													if(teamMendiView2.getVisibility()!=View.VISIBLE) {
														teamMendiView2.setPadding(
																teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
														++teamMendiTRBLPIndex;
													}
													teamMendiView2.setVisibility(1); break;
												case 3:
													if(teamMendiView3.getVisibility()!=View.VISIBLE) {
														teamMendiView3.setPadding(
																teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
														++teamMendiTRBLPIndex;
													}
													teamMendiView3.setVisibility(1); break;
											}
										}
										if (oppMendiSuits[index] == 1) {
											switch(index) {
												case 0:
													if(oppMendiView0.getVisibility()!=View.VISIBLE) {
														oppMendiView0.setPadding(
																oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
														++oppMendiTRBLPIndex;
													}
													oppMendiView0.setVisibility(1); break;
												case 1:
													if(oppMendiView1.getVisibility()!=View.VISIBLE) {
														oppMendiView1.setPadding(
																oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
														++oppMendiTRBLPIndex;
													}
													oppMendiView1.setVisibility(1); break;
												case 2:
													if(oppMendiView2.getVisibility()!=View.VISIBLE) {
														oppMendiView2.setPadding(
																oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
														++oppMendiTRBLPIndex;
													}
													oppMendiView2.setVisibility(1); break;
												case 3:
													if(oppMendiView3.getVisibility()!=View.VISIBLE) {
														oppMendiView3.setPadding(
																oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
														++oppMendiTRBLPIndex;
													}
													oppMendiView3.setVisibility(1); break;
											}
										}
									}
									highestSlot = gameState.playerOrder[gameState.roundNumber];
									if (highestSlot ==-1) {
										for (int i=0;i<4;i++) {
											if (gameState.screenOrder[i] == -1) {
												highestSlot = i;
												break;
											}
										}
									}
									Log.d("MendicotLogs", "zed indexhighest in case 0 cardplayed==3 : "+highestSlot);
									for (int i = 0; i < 4; ++i) {
										Log.d("MendicotLogs", trickWeights[i]+"  zed  ");
										trickWeights[i] = -1;
									}
									// The delayed code 3 is sent unless the computer seat leads
									// next on the host while it still holds cards; in that case
									// code 4 clears the table itself.
									final boolean clearTable = gameState.playerOrder[gameState.roundNumber]!=-1||!gameState.getPlayerName().equals("host")||aiCardsLeft<=0;
									Thread t = new Thread() {
										@Override
										public void run() {
											try {
												Log.d("MendicotLogs", "zed started sleeping in case 0");
												sleep(2500);
												if(clearTable) {
													Message result = new Message();
													result.what = 3;
													messageHandler.sendMessage(result);
												}
											} catch(Exception e) {
												Log.d("MendicotLogs", "zed exception in case 0: " + e);
											}
										}
									};
									// Taps stay blocked until the table is cleared.
									canPlay = false;
									t.start();
									int turnSeat;
									for(turnSeat=0;turnSeat<4;turnSeat++){ if(gameState.screenOrder[turnSeat]==gameState.playerOrder[gameState.roundNumber]) break; }
									drawArrow(turnSeat);
									// After a trick the next request depends on the leader: a
									// client listens for any other seat, while the host plays the
									// computer seat with code 4 or listens for a remote player. No
									// listen is posted once the round is decided, and nothing is
									// posted when this device leads.
									if(gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat()&&gameState.getPlayerName().equals("client")&&!roundDecided()){
										handRequested = true;
										Message message1 = new Message();
										message1.what = 2;
										messageHandler.sendMessage(message1);
									}
									if(gameState.playerOrder[gameState.roundNumber]==-1&&gameState.getPlayerName().equals("host")&&aiCardsLeft>0){
										handRequested = true;
										Message message = new Message();
										message.what = 4;
										messageHandler.sendMessage(message);
									}
									if(gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat()&&gameState.getPlayerName().equals("host")&&gameState.playerOrder[gameState.roundNumber]!=-1&&!roundDecided()){
										handRequested = true;
										Message message1 = new Message();
										message1.what = 2;
										messageHandler.sendMessage(message1);
									}
									cardPlayedSuccess = false;
								}
								rootLayout.bringChildToFront(waitOverlay);
							} catch (Exception e){
								Log.d("MendicotLogs", "zed exception "+e);
							}
							// Only mid-trick cards advance the turn and the card count.
							if(cardPlayedSuccess){ gameState.roundNumber=(gameState.roundNumber+1)%4; cardsInTrick++; }
							// Mid-trick hand-off, as after a local card or the AI's: unless this
							// player moves next, listen for the next card (case 2), or on the host
							// play the AI seat (case 4).
							if(cardPlayedSuccess&&gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat()){
								Message next = new Message();
								next.what = gameState.playerOrder[gameState.roundNumber]==-1&&gameState.getPlayerName().equals("host") ? 4 : 2;
								messageHandler.sendMessage(next);
							}
							Log.d("MendicotLogs", "zed added a view(played_card) in case 0");
							Log.d("MendicotLogs", "zed displayed played card");
							Log.d("MendicotLogs", "zed after played_card: " + gameState.roundNumber);
						} catch (Exception e) {
							Log.d("MendicotLogs", "zed pc error "+e);
						}
						Log.d("MendicotLogs", "zed is handled again");
						break;
					}
					case 1:
						Log.d("MendicotLogs", "zed j: "+msg.arg1+"  d: "+msg.arg2);
						// Code 1, posted by a card tap with the card's index in both arguments.
						refreshScreen(msg.arg1, gameState.deckSize, msg.arg2);
						Log.d("MendicotLogs", "zed is handled again again");
						break;
					case 2:
						Log.d("MendicotLogs", "zed started hearing");
						// Code 2 starts a HearThread for the next remote card.
						new HearThread(game_screen.this).start();
						break;
					case 3: {
						Log.d("MendicotLogs", "zed in case 3 of 1");
						// Code 3, sent 2.5 s after a trick ends: empties the table and allows taps
						// again.
						playedCardsLayout.removeAllViews();
						trickLayout.removeAllViews();
						Log.d("MendicotLogs", "zed in case 3 of 2");
						canPlay = true;
						// The game can end only once the hand is empty or all four mendis are
						// claimed; equal mendis end it only when a side has 7 tricks.
						if(gameState.deckSize==0||teamMendis+oppMendis==4) {
							if(teamMendis!=oppMendis||(teamMendis==oppMendis&&(handsWon>=7||oppHands>=7))) {
								// deckSize goes back to 13 for the next game.
								gameState.deckSize=13;
								// indexdealer is turnIndex when that slot is the local seat,
								// otherwise its partner two slots away.
								int indexdealer;
								if(gameState.playerOrder[gameState.turnIndex]==(gameState.getLocalSeat())) indexdealer = gameState.turnIndex;
								else {
									int temp = gameState.turnIndex;
									if (temp-2 >=0){ indexdealer= temp-2; } else { indexdealer= temp+2; }
								}
								// Picks the next game's first turn from the outcome and
								// indexdealer. Example: turnIndex 1 held by the local seat gives
								// indexdealer 1; a win without all four mendis then sets
								// roundNumber 1, while a loss without them sets 2.
								if(teamMendis>oppMendis||(teamMendis==oppMendis&&handsWon>=7)) {
									if(teamMendis==4) {
										// roundOver records a win and waitingForInput that one
										// side took all four mendis; both go into the intent and
										// into the session totals.
										gameState.roundOver = true;
										gameState.waitingForInput = true;
										if (gameState.playerOrder[indexdealer]!=(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex+1)%4;
										else gameState.roundNumber=(gameState.turnIndex+2)%4;
									}   else {
										gameState.roundOver = true;
										gameState.waitingForInput = false;
										if(gameState.playerOrder[indexdealer]==(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex);
										else gameState.roundNumber=(gameState.turnIndex+1)%4;
									}
								}   else {
									gameState.roundOver = false;
									if(oppMendis==4) {
										gameState.waitingForInput = true;
										if(gameState.playerOrder[indexdealer]==(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex+1)%4;
										else gameState.roundNumber=(gameState.turnIndex+2)%4;
									}   else {
										gameState.waitingForInput = false;
										if(gameState.playerOrder[indexdealer]!=(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex);
										else gameState.roundNumber=(gameState.turnIndex+1)%4;
									}
								}

								// mode, cot and win describe this game; putSessionExtras adds the
								// running totals and the next game's first turn.
								Intent intent = new Intent("com.ttp.mendicot.PLAY_AGAIN");
								intent.putExtra("mode",1);
								intent.putExtra("cot",gameState.waitingForInput);
								intent.putExtra("win",gameState.roundOver);
								putSessionExtras(intent);
								// The keyguard is re-enabled before leaving, as on quit.
								keyguardLock.reenableKeyguard();
								startActivity(intent);
								finish();
							}
						}
						break;
					}
					case 4: {
						// the AI player's turn
						if(trickEnded&&cardsInTrick==0) {
							Log.d("MendicotLogs", "zed in case 4 of 1");
							playedCardsLayout.removeAllViews();
							trickLayout.removeAllViews();
							Log.d("MendicotLogs", "zed in case 4 of 2");
							canPlay = true;
							trickEnded = false;
							// Same end-of-game test and outcome as in code 3.
							if(gameState.deckSize==0||teamMendis+oppMendis==4) {
								if(teamMendis!=oppMendis||(teamMendis==oppMendis&&(handsWon>=7||oppHands>=7))) {
									gameState.deckSize=13;
									int indexdealer;
									if(gameState.playerOrder[gameState.turnIndex]==(gameState.getLocalSeat())) indexdealer = gameState.turnIndex;
									else {
										int temp = gameState.turnIndex;
										if (temp-2 >=0){ indexdealer= temp-2; } else { indexdealer= temp+2; }
									}
									if(teamMendis>oppMendis||(teamMendis==oppMendis&&handsWon>=7)) {
										if(teamMendis==4) {
											gameState.roundOver = true;
											gameState.waitingForInput = true;
											if (gameState.playerOrder[indexdealer]!=(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex+1)%4;
											else gameState.roundNumber=(gameState.turnIndex+2)%4;
										}   else {
											gameState.roundOver = true;
											gameState.waitingForInput = false;
											if(gameState.playerOrder[indexdealer]==(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex);
											else gameState.roundNumber=(gameState.turnIndex+1)%4;
										}
									}   else {
										gameState.roundOver = false;
										if(oppMendis==4) {
											gameState.waitingForInput = true;
											if(gameState.playerOrder[indexdealer]==(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex+1)%4;
											else gameState.roundNumber=(gameState.turnIndex+2)%4;
										}   else {
											gameState.waitingForInput = false;
											if(gameState.playerOrder[indexdealer]!=(gameState.getLocalSeat())) gameState.roundNumber=(gameState.turnIndex);
											else gameState.roundNumber=(gameState.turnIndex+1)%4;
										}
									}

									Intent intent = new Intent("com.ttp.mendicot.PLAY_AGAIN");
									intent.putExtra("mode",1);
									intent.putExtra("cot",gameState.waitingForInput);
									intent.putExtra("win",gameState.roundOver);
									putSessionExtras(intent);
									keyguardLock.reenableKeyguard();
									startActivity(intent);
									finish();
									// The game is over: the AI does not play on.
									break;
								}
							}
						}
						Log.d("MendicotLogs", "zed in case 4 of 3");
						Log.d("MendicotLogs", "zed in case 4 of 4");
						// Pauses 3 s before the computer plays by joining a sleeping thread, so
						// this handler call on the main thread does not return until then.
						Thread t = new Thread() {
							@Override
							public void run() {
								try {
									Log.d("MendicotLogs", "zed started sleeping in case 4");
									sleep(3000);
								} catch(InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						t.start();
						try {
							t.join();
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
						int aiIndex;
						// Chooses the computer seat's card: aiIndex ends as its index in aiCards,
						// and trickWeights[roundNumber] is set wherever the card can win.
						if (cardsInTrick != 0) {
							// following: pick a card against the cards already on the table
							int winnerSlot = -1;
							int maxWeight = -1;
							boolean mendiOnTable = false;
							for (int x = 0; x < 4; x++) {
								int weight = trickWeights[x];
								if (weight == 8 || weight == 21) mendiOnTable = true;
								if (weight > maxWeight) {
									winnerSlot = x;
									maxWeight = weight;
								}
							}
							// partnerWinning is true when the slot two away from the winner is the
							// computer seat (-1), that is, when the computer's partner is winning.
							int partnerSlot = winnerSlot - 2;
							boolean partnerWinning;
							if (partnerSlot < 0 ? gameState.playerOrder[winnerSlot + 2] != -1 : gameState.playerOrder[partnerSlot] != -1) {
								partnerWinning = false;
							} else {
								partnerWinning = true;
							}
							// ledCards collects the computer's led-suit cards in hand order,
							// highest rank first, and pick ends on the lowest. As those cards are
							// adjacent in aiCards, ledCards[m] sits at aiCards[pick - ledLast +
							// m]. Example: aiCards 50, 47, 40, 38 with led suit 3 give ledLast 2
							// and pick 2, so ledCards[0] is aiCards[0].
							int[] ledCards = new int[13];
							int ledLast = -1;
							int pick = -1;
							for (int x = 0; x < aiCardsLeft; x++) {
								int card = aiCards[x];
								if (ledSuit == card / 13) {
									ledLast++;
									ledCards[ledLast] = card;
									pick = x;
								}
							}
							// The rank tested next in the safe-mendi check below, counting down
							// from 12.
							int expectedRank = 12;
							// Branches that settle the card in aiIndex leave with break chosen;
							// branches that only set pick, or break out of fallback, reach the
							// final aiIndex = pick.
							chosen: {
								fallback: {
									// The computer holds none of the led suit.
									if (ledLast == -1) {
										Log.d("MendicotLogs", "zed ai doesn't have " + ledSuit);
										if (!trumpCalled) {
											// call trump with the suit the AI holds most of
											int[] suitCounts = new int[4];
											for (int x = 0; x < aiCardsLeft; x++) {
												switch (aiCards[x] / 13) {
													case 0: suitCounts[0]++; break;
													case 1: suitCounts[1]++; break;
													case 2: suitCounts[2]++; break;
													case 3: suitCounts[3]++; break;
												}
											}
											if (!trumpSoundPlayed) {
												trumpSound.start();
												trumpSoundPlayed = true;
											}
											// Ties go to the lower suit index, since only a
											// strictly larger count replaces the best. Example:
											// counts 3, 3, 1, 0 call suit 0.
											int bestSuit = -1;
											int bestCount = -1;
											for (int x = 0; x < 4; x++) {
												if (suitCounts[x] > bestCount) {
													bestSuit = x;
													bestCount = suitCounts[x];
												}
											}
											trumpCalled = true;
											trumpSuit = bestSuit;
											aiIndex = 0;
											// Plays the trump mendi if held, otherwise the lowest
											// trump: cards run high to low, and the scan stops at
											// the first trump that is rank 8 or the last of its
											// run. Example: trump ranks 12, 8, 3 give rank 8;
											// ranks 12, 5 give 5.
											while (true) {
												int left = aiCardsLeft;
												if (aiIndex >= left) {
													aiIndex = pick;
													break;
												}
												int card = aiCards[aiIndex];
												if (card / 13 == trumpSuit && (card % 13 == 8 || aiIndex == left - 1 || aiCards[aiIndex + 1] / 13 != trumpSuit)) {
													break;
												}
												aiIndex++;
											}
											trickWeights[gameState.roundNumber] = aiCards[aiIndex] % 13 + 13;
											Message message1 = new Message();
											message1.what = 5;
											message1.arg1 = aiCards[aiIndex] / 13;
											messageHandler.sendMessage(message1);
											break chosen;
										}
										// Trump is already called, so the high-card sound may play
										// again.
										trumpSoundPlayed = false;
										// Opponents are winning: the computer tries to trump.
										if (!partnerWinning) {
											int[] trumpCards = new int[13];
											int trumpLast = -1;
											for (int x = 0; x < aiCardsLeft; x++) {
												int card = aiCards[x];
												if (card / 13 == trumpSuit) {
													trumpLast++;
													trumpCards[trumpLast] = card;
												}
											}
											found: {
												if (trumpLast != -1) {
													int trumpPick;
													// No trump is on the table yet, as trump weights
													// start at 13. The trump mendi is played if held;
													// otherwise the highest trump when a mendi is on the
													// table and players remain, else the lowest trump.
													if (maxWeight <= 12) {
														if (mendiOnTable && cardsInTrick != 3) {
															trumpPick = 0;
														} else {
															trumpPick = trumpLast;
														}
														for (int x = 0; x <= trumpLast; x++) {
															if (trumpCards[x] % 13 == 8) {
																trumpPick = x;
																break;
															}
														}
													} else {
														// higher counts the computer's trumps that outrank
														// the winning trump, and justAbove is the lowest of
														// them. Example: winning weight 17 (rank 4) and
														// trumps of rank 12, 8, 6 give higher 3; rank 6 is
														// below 8, so the trump mendi at index 1 is played.
														int higher;
														for (higher = 0; higher <= trumpLast && trumpCards[higher] % 13 + 13 >= maxWeight; higher++) {}
														if (higher == 0) {
															// cannot beat the trump on the table: throw the lowest other card
															pick = 0;
															// Takes the lowest-ranked card that is neither trump
															// nor mendi; pick stays 0 when none exists.
															int lowest = 100;
															for (int x = 0; x < aiCardsLeft; x++) {
																int card = aiCards[x];
																if (card % 13 < lowest && card / 13 != trumpSuit && card % 13 != 8) {
																	lowest = card % 13;
																	pick = x;
																}
															}
															// If pick is a mendi and more cards remain, step
															// forward past mendis; running off the end falls
															// back to index 1 when the first card is a trump,
															// else index 0.
															while (true) {
																if (aiCards[pick] % 13 != 8) break;
																if (aiCardsLeft <= 1) break;
																if (++pick != aiCardsLeft) continue;
																if (aiCards[0] / 13 == trumpSuit) {
																	pick = 1;
																} else {
																	pick = 0;
																}
																break;
															}
															// If that card is a trump, move to the lowest
															// non-mendi trump of its run and weigh it as a
															// trump.
															if (aiCards[pick] / 13 == trumpSuit) {
																for (int x = pick + 1; x < aiCardsLeft && aiCards[x] / 13 == trumpSuit; x++) {
																	if (aiCards[x] % 13 != 8) pick = x;
																}
																trickWeights[gameState.roundNumber] = aiCards[pick] % 13 + 13;
															}
															// -1 tells the code below that pick, not a trump
															// from trumpCards, is the card.
															trumpPick = -1;
														} else {
															int justAbove = higher - 1;
															trumpPick = justAbove;
															if (trumpCards[justAbove] % 13 < 8) {
																for (int x = 0; x <= trumpLast; x++) {
																	if (trumpCards[x] % 13 == 8) {
																		trumpPick = x;
																		break;
																	}
																}
															}
															// If the choice is still justAbove while a mendi is
															// on the table and players remain, the highest trump
															// is played instead.
															if (mendiOnTable && trumpPick == justAbove && cardsInTrick != 3) {
																trumpPick = 0;
															}
														}
													}
													// Finds the chosen trump's place in aiCards by
													// value.
													if (trumpPick != -1) {
														trickWeights[gameState.roundNumber] = trumpCards[trumpPick] % 13 + 13;
														for (aiIndex = 0; aiIndex < aiCardsLeft; aiIndex++) {
															if (aiCards[aiIndex] == trumpCards[trumpPick]) break found;
														}
													}
													break fallback;
												}
												// No trumps: throw the lowest-ranked card that is
												// not a mendi, or index 0 if every card is one.
												aiIndex = 0;
												int lowest = 100;
												for (int x = 0; x < aiCardsLeft; x++) {
													int card = aiCards[x];
													if (card % 13 < lowest && card % 13 != 8) {
														lowest = card % 13;
														aiIndex = x;
													}
												}
											}
											break chosen;
										}
										// Partner is winning, the winning weight is not 12, and
										// players remain after the computer: it may still trump.
										if (maxWeight != 12 && cardsInTrick != 3) {
											int[] trumpCards = new int[13];
											int trumpLast = -1;
											for (int x = 0; x < aiCardsLeft; x++) {
												int card = aiCards[x];
												if (card / 13 == trumpSuit) {
													trumpLast++;
													trumpCards[trumpLast] = card;
												}
											}
											// With no mendi on the table and a winning weight of 8
											// or more, the computer plays its trump mendi if it
											// has one, weighted 21; otherwise it looks for its
											// lowest card that is neither trump nor mendi.
											if (!mendiOnTable && maxWeight >= 8) {
												int mendiPos = -1;
												for (int x = 0; x <= trumpLast; x++) {
													if (trumpCards[x] % 13 == 8) {
														mendiPos = x;
														break;
													}
												}
												if (mendiPos == -1) {
													aiIndex = 0;
													int lowest = 100;
													for (int x = 0; x < aiCardsLeft; x++) {
														int card = aiCards[x];
														if (card % 13 < lowest && card / 13 != trumpSuit && card % 13 != 8) {
															lowest = card % 13;
															aiIndex = x;
														}
													}
													while (true) {
														if (aiCards[aiIndex] % 13 != 8) break;
														if (aiCardsLeft <= 1) break;
														if (++aiIndex == aiCardsLeft) {
															aiIndex = 0;
															break;
														}
													}
													if (aiCards[aiIndex] / 13 == trumpSuit) {
														aiIndex += trumpLast;
														trickWeights[gameState.roundNumber] = aiCards[aiIndex] % 13 + 13;
													}
													break chosen;
												}
												trickWeights[gameState.roundNumber] = trumpCards[mendiPos] % 13 + 13;
												int x;
												for (x = 0; x < aiCardsLeft; x++) {
													if (aiCards[x] == trumpCards[mendiPos]) break;
												}
												if (x >= aiCardsLeft) break fallback;
												pick = x;
											} else {
												// Otherwise, with no trumps, throw the lowest
												// non-mendi card.
												if (trumpLast == -1) {
													aiIndex = 0;
													int lowest = 100;
													for (int x = 0; x < aiCardsLeft; x++) {
														int card = aiCards[x];
														if (card % 13 < lowest && card % 13 != 8) {
															lowest = card % 13;
															aiIndex = x;
														}
													}
													break chosen;
												}
												// With trumps: the highest one if a mendi is on the
												// table, else the lowest; the trump mendi is
												// preferred over both when held.
												int trumpPick;
												if (mendiOnTable) {
													trumpPick = 0;
												} else {
													trumpPick = trumpLast;
												}
												for (int x = 0; x <= trumpLast; x++) {
													if (trumpCards[x] % 13 == 8) {
														trumpPick = x;
														break;
													}
												}
												trickWeights[gameState.roundNumber] = trumpCards[trumpPick] % 13 + 13;
												int x;
												for (x = 0; x < aiCardsLeft; x++) {
													if (aiCards[x] == trumpCards[trumpPick]) break;
												}
												if (x >= aiCardsLeft) break fallback;
												pick = x;
											}
										} else {
											// partner is winning safely: give away a mendi if there is one
											int x = 0;
											int left;
											while (true) {
												left = aiCardsLeft;
												if (x >= left) break;
												int card = aiCards[x];
												if (card % 13 != 8) {
													x++;
													continue;
												}
												if (card / 13 == trumpSuit) {
													trickWeights[gameState.roundNumber] = 21;
												}
												pick = x;
												break;
											}
											// No mendi: throw the lowest-ranked non-trump card;
											// aiIndex starts at the last card, the lowest in hand,
											// and stays there when every card is a trump.
											if (x == left) {
												aiIndex = left - 1;
												int lowest = 100;
												for (int k = 0; k < aiCardsLeft; k++) {
													int card = aiCards[k];
													if (card % 13 < lowest && card / 13 != trumpSuit) {
														lowest = card % 13;
														aiIndex = k;
													}
												}
												int card = aiCards[aiIndex];
												if (card / 13 == trumpSuit) {
													trickWeights[gameState.roundNumber] = card % 13 + 13;
												}
												break chosen;
											}
										}
									} else {
										// The computer holds the led suit and must follow it.
										if (partnerWinning) {
											// Partner is winning, players remain after the
											// computer, and the winning weight is not 12.
											if (cardsInTrick != 3 && maxWeight != 12) {
												// Partner's card ranks 9 or more. mendiPos is the
												// led mendi's index in ledCards, or ledLast + 1 if
												// it is not held.
												if (maxWeight >= 9) {
													int mendiPos;
													for (mendiPos = 0; mendiPos <= ledLast && ledCards[mendiPos] % 13 != 8; mendiPos++) {}
													decided: {
														notSafe: {
															if (mendiPos <= ledLast) {
																// the mendi is safe only if the AI holds every card above the winning one
																int x = 0;
																// Compares ledCards from index 0 with ranks 12 down
																// to maxWeight + 1. Example with maxWeight 10: ranks
																// 12, 11, 8, 3 match 12 and 11, so the mendi is
																// played; ranks 12, 8, 3 fail at 8 and rank 3 is
																// played; ranks 11, 8 fail at once and, as the mendi
																// is the lowest card, rank 11 just above it is
																// played.
																do {
																	if (ledCards[x] % 13 != expectedRank) {
																		if (ledCards[ledLast] % 13 == 8 && ledLast > 0) {
																			mendiPos = ledLast - 1;
																			break decided;
																		}
																		break notSafe;
																	}
																	x++;
																} while (--expectedRank != maxWeight);
																break decided;
															}
														}
														mendiPos = ledLast;
													}
													// With a mendi on the table and the lowest card
													// chosen, the highest led card is played instead,
													// unless its rank is at most 1 above the winning
													// weight. Example: winning weight 10 with a highest
													// of 12 plays 12; with 11 it plays the lowest.
													if (mendiOnTable && mendiPos == ledLast) {
														aiIndex = pick - ledLast;
														if (aiCards[aiIndex] % 13 - maxWeight <= 1) {
															aiIndex = pick;
														}
													} else {
														// Index in aiCards of ledCards[mendiPos].
														pick = pick - ledLast + mendiPos;
														aiIndex = pick;
													}
													trickWeights[gameState.roundNumber] = aiCards[aiIndex] % 13;
													break chosen;
												}
												// Partner's card ranks below 9: higher counts led
												// cards ranked 9 or more. With none, the lowest card
												// is played; otherwise the highest when a mendi is
												// on the table, else the lowest of those ranked 9 or
												// more. Example: ranks 12, 10, 4 give 10, or 12 with
												// a mendi down.
												int higher;
												for (higher = 0; higher <= ledLast && ledCards[higher] % 13 >= 9; higher++) {}
												if (higher != 0) {
													pick -= ledLast;
													if (!mendiOnTable) {
														pick = pick + higher - 1;
													}
												}
												aiIndex = pick;
												trickWeights[gameState.roundNumber] = aiCards[aiIndex] % 13;
												break chosen;
											}
											// Partner's card weighs 12 or the computer plays last:
											// give the led mendi if held, else play the lowest led
											// card.
											int mendiPos;
											for (mendiPos = 0; mendiPos <= ledLast && ledCards[mendiPos] % 13 != 8; mendiPos++) {}
											aiIndex = (mendiPos > ledLast ? ledLast : mendiPos) + (pick - ledLast);
											trickWeights[gameState.roundNumber] = aiCards[aiIndex] % 13;
											break chosen;
										}
										boolean searchBeat;
										// Opponents are winning. Playing last against a card below
										// rank 8, the led mendi wins the trick, so it is played if
										// held.
										if (cardsInTrick == 3 && maxWeight < 8) {
											int mendiPos;
											for (mendiPos = 0; mendiPos <= ledLast && ledCards[mendiPos] % 13 != 8; mendiPos++) {}
											if (mendiPos <= ledLast) {
												pick = pick - ledLast + mendiPos;
												trickWeights[gameState.roundNumber] = aiCards[pick] % 13;
												searchBeat = false;
											} else {
												searchBeat = true;
											}
										} else {
											searchBeat = true;
										}
										if (searchBeat) {
											int higher;
											// higher counts led cards that beat the winning
											// weight; a trump on the table makes it 0. Example:
											// weight 7 with ranks 12, 9, 8, 2 gives 3.
											for (higher = 0; higher <= ledLast && ledCards[higher] % 13 >= maxWeight; higher++) {}
											// Cannot beat: play the lowest led card, or the one
											// above it if the lowest is the mendi.
											if (higher == 0) {
												if (aiCards[pick] % 13 == 8 && ledLast > 0) {
													pick--;
												}
												trickWeights[gameState.roundNumber] = aiCards[pick] % 13;
											} else {
												// No mendi on the table and the computer is not
												// second to play: start from the lowest card that
												// beats.
												if (!mendiOnTable && cardsInTrick != 1) {
													int card = ledCards[higher - 1];
													if (card % 13 != 8) {
														// If that card is below rank 8 and players remain,
														// move up to the lowest card ranked above 8 when
														// there is one. Example: weight 3 with ranks 12, 10,
														// 8, 5 plays 10 instead of 5.
														if (card % 13 < 8 && cardsInTrick != 3) {
															for (int x = higher - 2; x >= 0; x--) {
																if (ledCards[x] % 13 > 8) {
																	higher = x + 1;
																	break;
																}
															}
														}
														pick = pick - ledLast + higher - 1;
													} else if (higher - 2 >= 0) {
														pick = pick - ledLast + higher - 2;
													}
													trickWeights[gameState.roundNumber] = aiCards[pick] % 13;
												} else {
													// A mendi on the table, or second to play: the
													// highest led card, or the next one down if that is
													// the mendi and others are held; playing last, the
													// lowest card that beats instead.
													int inTrick = cardsInTrick;
													pick -= ledLast;
													if (inTrick != 3) {
														if (aiCards[pick] % 13 == 8 && ledLast > 0) {
															pick++;
														}
														trickWeights[gameState.roundNumber] = aiCards[pick] % 13;
													} else {
														pick = pick + higher - 1;
														trickWeights[gameState.roundNumber] = aiCards[pick] % 13;
													}
												}
											}
										}
									}
								}
								// Paths that only set pick, and those that break out of fallback,
								// end here and play aiCards[pick].
								aiIndex = pick;
							}
						} else {
							// leading the trick
							if (!trumpCalled) {
								// Before trump is called the computer leads its highest-ranked
								// non-mendi card, from the highest suit on equal ranks; if every
								// card is a mendi it leads the first.
								aiIndex = -1;
								int highest = -1;
								for (int x = 0; x < aiCardsLeft; x++) {
									int card = aiCards[x];
									if (card % 13 > highest && card % 13 != 8) {
										highest = card % 13;
										aiIndex = x;
									}
								}
								if (aiIndex == -1) {
									aiIndex = 0;
								}
							} else {
								// Splits the hand into trumps and other cards, each kept high to
								// low.
								int[] trumpCards = new int[13];
								int[] otherCards = new int[13];
								int otherLast = -1;
								int trumpLast = -1;
								for (int x = 0; x < aiCardsLeft; x++) {
									int card = aiCards[x];
									if (card / 13 == trumpSuit) {
										trumpLast++;
										trumpCards[trumpLast] = card;
									} else {
										otherLast++;
										otherCards[otherLast] = card;
									}
								}
								leadFound: {
									leadMissing: {
										// At least as many other cards as trumps: lead an other
										// card, normally the highest-ranked non-mendi one;
										// trumpLast is reused below to hold the chosen index.
										if (otherLast >= trumpLast) {
											boolean leadOther;
											int leadPick = 0;
											// A single other card is led unless it is the mendi
											// and exactly one trump is held; then that trump
											// leads.
											if (otherLast == 0) {
												if (otherCards[0] % 13 == 8 && trumpLast == 0) {
													leadOther = false;
												} else {
													leadOther = true;
												}
											} else {
												int best = -1;
												int bestRank = -1;
												for (int x = 0; x <= otherLast; x++) {
													int card = otherCards[x];
													if (card % 13 > bestRank && card % 13 != 8) {
														bestRank = card % 13;
														best = x;
													}
												}
												// Every other card is a mendi: lead the first one if
												// no trumps are held, else the lowest trump.
												if (best == -1) {
													if (trumpLast == -1) {
														leadOther = true;
														trumpLast = 0;
													} else {
														leadOther = false;
													}
												} else {
													trumpLast = best;
													leadOther = true;
												}
												leadPick = trumpLast;
											}
											Log.d("MendicotLogs", leadOther + " inside zed xx = " + leadPick);
											if (leadOther) {
												for (aiIndex = 0; aiIndex < aiCardsLeft; aiIndex++) {
													if (aiCards[aiIndex] == otherCards[leadPick]) break leadFound;
												}
												break leadMissing;
											}
											for (aiIndex = 0; aiIndex < aiCardsLeft; aiIndex++) {
												if (aiCards[aiIndex] == trumpCards[leadPick]) break leadFound;
											}
										} else {
											// More trumps than other cards: lead the lowest trump,
											// or the one above it when the lowest is the trump
											// mendi.
											if (trumpLast == 0) {
												trumpLast = 0;
											} else if (trumpCards[trumpLast] % 13 == 8) {
												trumpLast--;
											}
											Log.d("MendicotLogs", "zed xx = " + trumpLast);
											for (aiIndex = 0; aiIndex < aiCardsLeft; aiIndex++) {
												if (aiCards[aiIndex] == trumpCards[trumpLast]) break leadFound;
											}
										}
									}
									aiIndex = -1;
								}
							}
							// The lead sets ledSuit and is weighed by rank alone, even for a trump
							// lead, as following cards of that suit are weighed by rank too.
							int card = aiCards[aiIndex];
							ledSuit = card / 13;
							trickWeights[gameState.roundNumber] = card % 13;
						}
						// Counted down before the copy below, which therefore runs to aiCardsLeft
						// + 1, the old count.
						aiCardsLeft--;
						Log.d("MendicotLogs", "zed ai played: " + aiCards[aiIndex]);
						// High-card sound for a trump on a non-trump lead, unless the computer has
						// just called trump.
						if (aiCards[aiIndex] / 13 == trumpSuit && ledSuit != trumpSuit && !trumpSoundPlayed) {
							highCardSound.start();
						}
						if (aiCards[aiIndex] % 13 == 8) {
							trickMendiSuits[trickMendiCount] = aiCards[aiIndex] / 13;
							++trickMendiCount;
							++teamMendis;
							++oppMendis;
							teamMendiSuits[aiCards[aiIndex] / 13] = 1;
							oppMendiSuits[aiCards[aiIndex] / 13] = 1;
						}
						if(cardsInTrick>0){ trickLayout.removeAllViews(); }
						// Re-picks the winning slot with the computer's card counted.
						int max = -1;
						for(int x=0; x<4; x++) {
							if(trickWeights[x]>max) {
								highestSlot = x;
								max = trickWeights[x];
							}
						}
						int indexhighest;
						for(indexhighest=0;indexhighest<4;indexhighest++){ if(gameState.screenOrder[indexhighest]==gameState.playerOrder[highestSlot]) break; }
						Log.d("MendicotLogs", "zed indexhighest in ai: "+indexhighest);
						Log.d("MendicotLogs", "zed j "+indexhighest);
						if(indexhighest ==0){
							northPlayedView.setPadding((int)(0.25*gameState.screenWidth), (int)(0.583f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.208f*gameState.screenHeight));
							trickLayout.addView(northPlayedView);
						}
						boolean cardPlayedSuccess = true;
						try {
							ImageView played_card = new ImageView(context);
							played_card.setImageBitmap(cardBitmaps[aiCards[aiIndex]]);
							int aiSeat;
							// The AI's screen position is the first one whose screenOrder entry is
							// -1.
							for (aiSeat = 0; aiSeat < 4 && gameState.screenOrder[aiSeat] != -1; aiSeat++) {}
							if(aiSeat ==2){
								played_card.setPadding((int)(0.25*gameState.screenWidth), (int)(0.208f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.583f*gameState.screenHeight));
								playedCardsLayout.addView(played_card);
							}
							if(aiSeat ==1){
								played_card.setPadding((int)(0.2f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.593f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
								playedCardsLayout.addView(played_card);
							}
							if(aiSeat ==3){
								played_card.setPadding((int)(0.593f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.2f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
								playedCardsLayout.addView(played_card);
							}
							cardSound.start();
							if(cardsInTrick<3){
								int sindex2;
								for(sindex2=0;sindex2<4;sindex2++){ if(gameState.screenOrder[sindex2]==gameState.playerOrder[(gameState.roundNumber+1)%4]) break; }
								int sindex;
								for(sindex=0;sindex<4;sindex++){ if(gameState.screenOrder[sindex]==gameState.playerOrder[gameState.roundNumber]) break; }
								(sindex!=3?bottomArrow:sideArrow).clearAnimation();
								trickEnded = false;
								drawArrow(sindex2);
							}
							if(indexhighest ==2){
								northPlayedView.setPadding((int)(0.25*gameState.screenWidth), (int)(0.208f*gameState.screenHeight), (int)(0.225f*gameState.screenWidth), (int)(0.583f*gameState.screenHeight));
								trickLayout.addView(northPlayedView);
							}
							if(indexhighest ==1){
								sidePlayedView.setPadding((int)(0.2f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.593f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
								trickLayout.addView(sidePlayedView);
							}
							if(indexhighest ==3){
								sidePlayedView.setPadding((int)(0.593f*gameState.screenWidth), (int)(0.46f*gameState.screenHeight), (int)(0.2f*gameState.screenWidth), (int)(0.323f*gameState.screenHeight));
								trickLayout.addView(sidePlayedView);
							}
							// The host sends the computer's card to every client as one byte, just
							// as for its own tapped cards.
							OutputStream[] os = new OutputStream[gameState.getSockets().length];
							for (int offset = 0; offset < gameState.getSockets().length; offset++)
								try {
									Log.d("MendicotLogs", "(ai) zed host played card telling " + gameState.getSockets()[offset].getRemoteDevice().getName());
									os[offset] = gameState.getSockets()[offset].getOutputStream();
									os[offset].write(aiCards[aiIndex]);
									Log.d("MendicotLogs", "zed host played card told " + gameState.getSockets()[offset].getRemoteDevice().getName());
								} catch (Exception e) {
									Log.d("MendicotLogs", "zed telling " + e);
								}
							// Copies the hand without aiIndex into a shorter array. Example: 40,
							// 30, 12 with aiIndex 1 become 40, 12.
							int[] remaining = new int[aiCardsLeft];
							for (int x = 0, y = 0; x < aiCardsLeft + 1; x++) {
								if (x != aiIndex) {
									remaining[y] = aiCards[x];
									y++;
								}
							}
							aiCards = remaining;
							Log.d("MendicotLogs", "zed pj.turn b4 clear in ai: " +gameState.roundNumber);
							// Fourth card: the trick is settled as in refreshScreen.
							if(cardsInTrick==3){
								cardsInTrick=0;
								trickEnded = true;
								Log.d("MendicotLogs", "zed remove all views in ai");
								int max2 = -1, indexmax = -1;
								for(int j3=0; j3<4; ++j3){
									int temp = trickWeights[j3];
									if(temp>max2){ max2 = temp; indexmax = j3; }
								}
								int k;
								for(k=0;k<4;k++){
									if(gameState.screenOrder[k]==gameState.playerOrder[gameState.roundNumber]) break;
								}
								gameState.roundNumber = indexmax;
								(k!=3?bottomArrow:sideArrow).clearAnimation();
								arrowLayout.removeAllViews();
								int indexdealer;
								int indexpartdealer;
								indexdealer = gameState.roundNumber;
								if (indexdealer-2 >=0){ indexpartdealer= indexdealer-2; } else { indexpartdealer= indexdealer+2; }
								if(gameState.playerOrder[indexdealer]!=(gameState.getLocalSeat())&&gameState.playerOrder[indexpartdealer]!=(gameState.getLocalSeat())) {
									++oppHands;
									teamMendis -= trickMendiCount;
									for (int i = 0; i < trickMendiCount; i++) {
										teamMendiSuits[trickMendiSuits[i]] = 0;
										trickMendiSuits[i] = 0;
									}
								} else {
									++handsWon;
									oppMendis -= trickMendiCount;
									if(trickMendiCount>0) handWonSound.start();
									for (int i = 0; i < trickMendiCount; i++) {
										oppMendiSuits[trickMendiSuits[i]] = 0;
										trickMendiSuits[i] = 0;
									}
								}
								trickMendiCount = 0;
								Log.d("MendicotLogs", "Hands:"+handsWon);
								Log.d("MendicotLogs", "Opponent Hands:"+oppHands);
								Log.d("MendicotLogs", "team mendis:"+teamMendiSuits[0]+" "+teamMendiSuits[1]+" "+teamMendiSuits[2]+" "+teamMendiSuits[3]);
								Log.d("MendicotLogs", " Opposite team mendis:"+oppMendiSuits[0]+" "+oppMendiSuits[1]+" "+oppMendiSuits[2]+" "+oppMendiSuits[3]);
								handsCountView.setText(String.valueOf(handsWon));
								pointsCountView.setText(String.valueOf(handsWon+oppHands));
								for (int index = 0; index < 4; index++) {
									if (teamMendiSuits[index] == 1) {
										switch(index) {
											case 0:
												if(teamMendiView0.getVisibility()!=View.VISIBLE) {
													teamMendiView0.setPadding(
															teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
													++teamMendiTRBLPIndex;
												}
												teamMendiView0.setVisibility(1); break;
											case 1:
												if(teamMendiView1.getVisibility()!=View.VISIBLE) {
													teamMendiView1.setPadding(
															teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
													++teamMendiTRBLPIndex;
												}
												teamMendiView1.setVisibility(1); break;
											case 2:
												if(teamMendiView2.getVisibility()!=View.VISIBLE) {
													teamMendiView2.setPadding(
															teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
													++teamMendiTRBLPIndex;
												}
												teamMendiView2.setVisibility(1); break;
											case 3:
												if(teamMendiView3.getVisibility()!=View.VISIBLE) {
													teamMendiView3.setPadding(
															teamMendiTRBLPs[teamMendiTRBLPIndex][0],teamMendiTRBLPs[teamMendiTRBLPIndex][1],teamMendiTRBLPs[teamMendiTRBLPIndex][2],teamMendiTRBLPs[teamMendiTRBLPIndex][3]);
													++teamMendiTRBLPIndex;
												}
												teamMendiView3.setVisibility(1); break;
										}
									}
									if (oppMendiSuits[index] == 1) {
										switch(index) {
											case 0:
												if(oppMendiView0.getVisibility()!=View.VISIBLE) {
													oppMendiView0.setPadding(
															oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
													++oppMendiTRBLPIndex;
												}
												oppMendiView0.setVisibility(1); break;
											case 1:
												if(oppMendiView1.getVisibility()!=View.VISIBLE) {
													oppMendiView1.setPadding(
															oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
													++oppMendiTRBLPIndex;
												}
												oppMendiView1.setVisibility(1); break;
											case 2:
												if(oppMendiView2.getVisibility()!=View.VISIBLE) {
													oppMendiView2.setPadding(
															oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
													++oppMendiTRBLPIndex;
												}
												oppMendiView2.setVisibility(1); break;
											case 3:
												if(oppMendiView3.getVisibility()!=View.VISIBLE) {
													oppMendiView3.setPadding(
															oppMendiTRBLPs[oppMendiTRBLPIndex][0],oppMendiTRBLPs[oppMendiTRBLPIndex][1],oppMendiTRBLPs[oppMendiTRBLPIndex][2],oppMendiTRBLPs[oppMendiTRBLPIndex][3]);
													++oppMendiTRBLPIndex;
												}
												oppMendiView3.setVisibility(1); break;
										}
									}
								}
								Log.d("MendicotLogs", "zed in ai cardsplayed == 3 pj.turn: " + gameState.roundNumber);
								highestSlot = gameState.playerOrder[gameState.roundNumber];
								if (highestSlot ==-1) {
									for (int i=0;i<4;i++) {
										if (gameState.screenOrder[i] == -1) {
											highestSlot = i;
											break;
										}
									}
								}
								Log.d("MendicotLogs", "zed indexhighest in ai cardplayed==3 : "+highestSlot);
								for (int i = 0; i < 4; ++i) {
									Log.d("MendicotLogs", trickWeights[i]+"  zed  ");
									trickWeights[i] = -1;
								}
								// The delayed code 3 is skipped when the computer seat leads again
								// with cards left, since the code 4 posted below clears the table
								// first.
								final boolean clearTable = gameState.playerOrder[gameState.roundNumber]!=-1||aiCardsLeft<=0;
								Thread t3 = new Thread() {
									@Override
									public void run() {
										try {
											Log.d("MendicotLogs", "zed started sleeping in ai");
											sleep(2500);
											if(clearTable) {
												Message message = new Message();
												message.what = 3;
												messageHandler.sendMessage(message);
											}
										} catch(Exception e) {
											Log.d("MendicotLogs", "zed exception in case 4: " + e);
										}
									}
								};
								canPlay = false;
								t3.start();
								int turnSeat;
								for(turnSeat=0;turnSeat<4;turnSeat++){ if(gameState.screenOrder[turnSeat]==gameState.playerOrder[gameState.roundNumber]) break; }
								drawArrow(turnSeat);
								if(gameState.playerOrder[gameState.roundNumber]==-1&&aiCardsLeft>0){
									Message message1 = new Message();
									message1.what = 4;
									messageHandler.sendMessage(message1);
								}
								cardPlayedSuccess = false;
							}
							rootLayout.bringChildToFront(waitOverlay);
						} catch (Exception e){
							Log.d("MendicotLogs", "zed exception "+e);
						}
						if(cardPlayedSuccess){ gameState.roundNumber=(gameState.roundNumber+1)%4; cardsInTrick++; }
						handRequested = false;
						// The next seat is a remote human, neither this player's seat nor -1, so
						// listening for its card begins, unless this card decided the round.
						if(gameState.playerOrder[gameState.roundNumber]!=gameState.getLocalSeat()&&gameState.playerOrder[gameState.roundNumber]!=-1&&!roundDecided()){
							try {
								Message message = new Message();
								Log.d("MendicotLogs", "zed hello");
								message.what = 2;
								messageHandler.sendMessage(message);
							} catch (Exception e){
								Log.d("MendicotLogs", "zed handler exception : "+e);
							}
						}
						break;
					}
					// Code 5 carries the trump suit in arg1 and turns on that suit's icon.
					case 5:
						if(msg.arg1==0) seatIcon0.setVisibility(1);
						if(msg.arg1==1) seatIcon1.setVisibility(1);
						if(msg.arg1==2) seatIcon2.setVisibility(1);
						if(msg.arg1==3) seatIcon3.setVisibility(1);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		// Run last, once messageHandler exists, since populateDrawer may post code 2 or 4.
		try {
			populateDrawer();
		} catch (Exception e){
			Log.d("MendicotLogs", "zed drawer  outside error:"+e);
		}
	}
}
