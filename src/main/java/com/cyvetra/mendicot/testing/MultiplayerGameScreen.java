/*
 * Full-screen activity that sets up a four-hand card game and shows the first hand as card images.
 * onCreate hides the title and sets the full-screen flags. setupGame then inflates the layout,
 * applies the background chosen in shared preferences and adds a spacer. It deals a ShuffledDeck
 * built with 4 to four AiPlayer hands, sorts hand 0, turns its card values into ImageViews and
 * adds them to the card row. The screen size stored by setupBackground is shared state:
 * addPaddedSpacer and addCardsToLayout scale padding and margins from it, so setupBackground must
 * run before either.
 */
package com.cyvetra.mendicot.testing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvetra.mendicot.gameScreens.Pass;

import java.util.ArrayList;
import java.util.Iterator;

import resources.R;

import cards.AiPlayer;
import cards.DeckBase;
import cards.ShuffledDeck;

public class MultiplayerGameScreen extends Activity {
	
	int screenWidth, screenHeight;
	Context context;
	Pass app;
	
	RelativeLayout rootLayout;
	
	ShuffledDeck cardDealer;
	AiPlayer [] playerHands;
	
	public MultiplayerGameScreen() {
		// The activity serves as its own Context, so the views built in createCardImages use it.
		this.context = this;
	}
	
	public void addPaddedSpacer(RelativeLayout relLayout) {
		View spacer = View.inflate(this, R.layout.spacer, null);
		
		// Top padding is 62.5% of the screen height; on a 1920-pixel-tall screen that is 1200
		// pixels. screenHeight stays 0 until setupBackground has run.
		spacer.setPadding(0, (int) (0.625f*screenHeight), 0, 0);
		
		relLayout.addView(spacer);
	}
	
	/**
	 * Returns one ImageView per card, in the same order as the input; each card value indexes
	 * DeckBase.cardImages and must be within its bounds.
	 */
	public ArrayList createCardImages(int [] cards) {
		ArrayList cardViews = new ArrayList();
		for (int card : cards) {
			ImageView view = new ImageView(context);
			view.setImageResource(DeckBase.cardImages[card]);
			cardViews.add(view);
		}
		return cardViews;
	}
	
	public int [] getScreenSize() {
		int [] dims = {0,0};
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dims[0] = metrics.widthPixels;	
		dims[1] = metrics.heightPixels;
		return dims;
	}
	
	public void setupGame() {
		
		setContentView(R.layout.multiplayer_game_screen);
		setupBackground();
		setupExtras();
		
		addPaddedSpacer(this.rootLayout);
		
		app = (Pass) getApplication();
		// With the literal on the left, a null playerName goes to the else branch instead of
		// throwing.
		if ("host".equals(app.playerName)) {
			// no role-specific setup yet
		} else {
			// no role-specific setup yet
		}
		
		cardDealer = new ShuffledDeck(4);
		playerHands = new AiPlayer[4];
		
		// Every slot gets an AiPlayer before dealTo receives the array, so no null hand is passed
		// to it.
		for (int i=0; i<playerHands.length; i++) {
			playerHands[i] = new AiPlayer();
		}
		
		cardDealer.dealTo(playerHands);
		
		// Only hand 0 is sorted, shown and bound to clicks. It is sorted before the images are
		// built, and since createCardImages keeps input order, the cards appear in sorted order.
		playerHands[0].sortHand();
		
		// then create imageviews out of them
		playerHands[0].cardViews = createCardImages(playerHands[0].hand);
		
		// add these cards to the layout
		addCardsToLayout(playerHands[0].cardViews);
		
		playerHands[0].bindCardClicks();
		
		// log the padding of a test view
		ImageView test = (ImageView) findViewById(R.id.testImage);
		Log.d("MendicotLogs", String.valueOf(test.getPaddingLeft()));
		Log.d("MendicotLogs", String.valueOf(test.getPaddingTop()));
		Log.d("MendicotLogs", String.valueOf(test.getPaddingRight()));
		Log.d("MendicotLogs", String.valueOf(test.getPaddingBottom()));
	}
	
	public void addCardsToLayout(ArrayList cards) {
		LinearLayout cardLayout = (LinearLayout) findViewById(R.id.cardLayout);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
				);
		// All card views share this one LayoutParams object: each fills its parent and has a right
		// margin of 1/32 of the screen width. For example, 1080 * 0.03125 = 33.75, which truncates
		// to 33 pixels.
		params.setMargins(0, 0, (int) (0.03125f*screenWidth), 0);
		
		Iterator iter = cards.iterator();
		while (iter.hasNext()) {
			ImageView cardView = (ImageView) iter.next();
			cardView.setLayoutParams(params);
			cardLayout.addView(cardView);
		}
		
	}
	
	public void setupBackground() {
		SharedPreferences prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);
		
		int [] screenSize = getScreenSize();
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];
		
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		
		// A missing preference gives -1. Any value outside 0 to 4 keeps the background0 default
		// set just below.
		int back_pref = prefs.getInt("back", -1);
		
		int back_id = R.drawable.background0;
		
		if (back_pref == 0) {
			back_id = R.drawable.background0;
		} else if (back_pref == 1) {
			back_id = R.drawable.background1;
		} else if (back_pref == 2) {
			back_id = R.drawable.background2;
		} else if (back_pref == 3) {
			back_id = R.drawable.background3;
		} else if (back_pref == 4) {
			back_id = R.drawable.background4;
		}
			
		rootLayout.setBackgroundResource(back_id);
		
	}
	
	public void setupExtras() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested before setupGame calls setContentView, because Android
		// requires window features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setupGame();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

}
