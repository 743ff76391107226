/*
 * Runs a four-seat card game in which seat 0 is played on this device and the other three seats
 * are flagged remote. onCreate sets up a full-screen window, starts loading an interstitial ad,
 * disables the keyguard, keeps the screen on and calls startGame. startGame paints the saved
 * background and the player's picture and name, inflates the table, then shuffles, deals and
 * places the local hand in the drawer before GameManager starts. The Back key offers Restart or
 * Quit. Either choice sets the game's quit flag and, when an ad is loaded, shows it and leaves
 * only once it is closed. onDestroy sets the flag again and undoes the window and keyguard
 * changes.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import cards.AiPlayer;
import cards.DeckBase;
import cards.GameManager;
import cards.ShuffledDeck;

import resources.R;

import voicechat.MessageUtils;

public class SinglePlayer extends Activity 
{	 
	private static final String TAG = "SinglePlayer";
	int screenWidth, screenHeight;
	/**
	 * Sets both the argument passed to ShuffledDeck and the number of seats built in startGame.
	 */
	int playerCount = 4;	
	ShuffledDeck deck = null;
	AiPlayer players[] = null;
	/**
	 * Replaced by players[0] in startGame.
	 */
	AiPlayer currentPlayer = new AiPlayer();
	GameManager game;
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;
	RelativeLayout backgroundLayout;
	Context context = this;
	/**
	 * Null until a load succeeds, and reset to null when a reload fails; the back menu shows an ad
	 * only while this is set.
	 */
	private InterstitialAd interstitialAd;

	
    public void inflateTableView(final RelativeLayout layout)
    {
		// Used only as a Runnable: runOnUiThread calls run itself, and on the UI thread it does so
		// at once, so no thread is ever started.
		final Thread t = new Thread() 
    	{
        	public void run() 
        	{
        		final View v = View.inflate(context, R.layout.table_view, null);
        		layout.addView(v);
        	}
    	};
    	runOnUiThread(t);
    }
	    
	/**
	 * Returns one ImageView per card value, in hand order; each value must be a valid index into
	 * DeckBase.cardImages.
	 */
	public ArrayList createCardViews(int[] hand)
	{
		ArrayList cards = new ArrayList();
		for(int card:hand)
		{
			ImageView cardView = new ImageView(context);
			cardView.setImageResource(DeckBase.cardImages[card]);
			cards.add(cardView);
		}
		return cards;
	}
	
	public int[] getScreenSize()
	{
		final DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Width first, then height, in pixels.
	    return new int[]{dm.widthPixels, dm.heightPixels};
	}
		
	public void startGame()
	{
		// Order matters here. loadBackground assigns backgroundLayout inside its runnable, and
		// that runnable runs at once on the UI thread, so inflateTableView receives the found
		// layout.
		loadBackground();
		loadPlayerAvatar();
		inflateTableView(backgroundLayout);
		deck = new ShuffledDeck(playerCount);
		// Set before the players and the game are built. A single-player game is never online,
		// whatever game ran before it.
		DeckBase.activity = this;
		DeckBase.isOnline = false;
		players = new AiPlayer[playerCount];
		for(int i = 0; i < players.length; i++)
		{
			players[i] = new AiPlayer();
			players[i].seat = i;			
			// Only seat 0 is local; the three others are flagged remote.
			if(i == 0)
				players[i].remote = false;
			else
				players[i].remote = true;
			players[i].seat = i;
		}
		game = new GameManager(players);
		currentPlayer = players[0];
		// Dealing fills each player's hand before the local hand is turned into views.
		deck.dealTo(players);
		currentPlayer.cardViews = createCardViews(currentPlayer.hand);
		addCardsToDrawer(currentPlayer.cardViews);
		// Only the local seat is made clickable and bound to card clicks. game.startGame runs
		// last, once the drawer already holds the cards.
		currentPlayer.clickable = true;
		currentPlayer.bindCardClicks();	
		game.startGame();
	}
	
	public void addCardsToDrawer(ArrayList images)
	{
		LinearLayout playerDrawer = (LinearLayout) findViewById(R.id.playerDrawer);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Log.d("MendicotLogs", "Screen width: "+screenWidth+ " Screen height: "+screenHeight);
		int height, width;
		ImageView dummy = (ImageView) findViewById(R.id.dummyCard);
		// Each card takes the width and height that the layout gives the dummyCard view.
		height = dummy.getLayoutParams().height;
		width = dummy.getLayoutParams().width;
	
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(width,height);
		// A 25 dp right margin, converted to pixels and cut to an int: at density 2.0 that is 50
		// px. Every card shares this one params object.
		llParams.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,getResources().getDisplayMetrics()), 0);
		
		Iterator it= images.iterator();
		while(it.hasNext())
		{
			ImageView parmSet = (ImageView) it.next();
			parmSet.setLayoutParams(llParams);
			try
			{
				// If the drawer is not found, the NullPointerException is logged and the loop
				// moves on to the next card.
				playerDrawer.addView(parmSet);
			}
			catch (NullPointerException e)
			{
				Log.d("MendicotLogs", "Error while adding card "+parmSet+" to drawer");
				e.printStackTrace();
			}
		}
	}
	
	public void loadBackground()
	{
		// Mode 0 is MODE_PRIVATE, the same store that SelectBkg writes to.
		SharedPreferences prefs = getSharedPreferences("Mendicot", 0);
		
		int result [] = getScreenSize();
		screenWidth = result[0];
		screenHeight = result[1];
			
		final Thread showBackground = new Thread()
		{
					public void run()
					{
						backgroundLayout = (RelativeLayout) findViewById(R.id.gameLayout);
						int imageId = -1;
						// The default of -1 falls to the default case below, as does any index
						// outside 0 to 4, so a stored 7 also gives background0.
						int storedIndex = prefs.getInt("back", imageId);
						switch(storedIndex)
						{
						case 0: imageId = R.drawable.background0;
								break;
						case 1: imageId = R.drawable.background1;
								break;
						case 2: imageId = R.drawable.background2;	
								break;
						case 3: imageId = R.drawable.background3;
								break;
						case 4: imageId = R.drawable.background4;
								break;
						default: imageId = R.drawable.background0;
								break;
						}
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ALPHA_8;
						options.inScaled = true;
						options.inDither = true;
						options.inPurgeable = true;
						// The sample size comes from MessageUtils.calcInSampleSize, with the
						// screen size as the target.
						options.inSampleSize = MessageUtils.calcInSampleSize(options, screenWidth, screenHeight);
						
						Bitmap background = BitmapFactory.decodeResource(getResources(), imageId, options);
						try
						{
							// If gameLayout is not found, the exception is logged and the screen
							// keeps the background from its layout.
							backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),background));
						}
						catch (NullPointerException e)
						{
							Log.d("MendicotLogs", "Error while setting background image");
							e.printStackTrace();
						}
							
					}
		};
		runOnUiThread(showBackground);
	}	
	
	public void loadPlayerAvatar()
	{
		final SharedPreferences prefs = getSharedPreferences("Mendicot", 0);
		// "not set" marks that no picture path has been saved.
		final String bmpPath =  prefs.getString("pic", "not set");
		final BitmapFactory.Options options = new BitmapFactory.Options();
	
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		options.inScaled = true;
		options.inDither = true;
		options.inPurgeable = true;
		// The sample size targets 100×100, the size that every branch below scales the picture to.
		options.inSampleSize = MessageUtils.calcInSampleSize(options, 100, 100);
		
		Bitmap bmp;
		
		if(!bmpPath.equals("not set"))
		{
			try
			{
				// The user has set an image file as DP
				bmp = BitmapFactory.decodeFile(bmpPath, options);
				// A path that cannot be decoded makes decodeFile return null, and scaling null
				// throws, so a bad file also ends in the catch below.
				bmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
			}
			catch(Exception e)
			{
				// The DP file could not be decoded, fall back to the default DP
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, options);
				bmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
			}
		}
		else
		{
			// The default DP
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, options);
			bmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
		}
		
		final Bitmap avatarBitmap = bmp;
		final Thread showAvatar = new Thread()
		{
			public void run()
			{	
				ImageView myDp = (ImageView) findViewById(R.id.myDp);
				try
				{
					// Scales the 100×100 bitmap again, with filtering, to a 70 dp square: at
					// density 3.0 that is 210×210 px.
					myDp.setImageBitmap(Bitmap.createScaledBitmap(avatarBitmap, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,getResources().getDisplayMetrics()), true));
				}
				catch (NullPointerException e)
				{
					Log.d("MendicotLogs", "Error while setting my DP");
					e.printStackTrace();
				}			
				
				// The name saved under "name", or "Me" when none is stored.
				String tempName = prefs.getString("name", "Me");
				TextView myName = (TextView) findViewById(R.id.myName);
				try
				{
					myName.setText(tempName);
				}
				catch (NullPointerException e)
				{
					Log.d("MendicotLogs", "Error while setting my name");
					e.printStackTrace();
				}
			}
		};
		runOnUiThread(showAvatar);
	}
	
	
	@Override
	public void onBackPressed()
    {
    	// Index 0 is Restart and index 1 is Quit, matching the switch cases below.
    	final CharSequence[] items = {"Restart", "Quit"};
    	AlertDialog.Builder b = new AlertDialog.Builder(context);
    	b.setTitle("What do you want to do?");
    	b.setItems(items, new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int which)
    		{
    			switch(which)
    			{
    			// Quit. With an ad ready it shows the ad and returns early, so finish happens only
    			// in the dismissal callback, after a fresh ad load has been started.
    			case 1: if(game != null)
    						game.quit = true;
						
						if (interstitialAd != null) {
							interstitialAd.show(SinglePlayer.this);
							Log.d(TAG, "Interstitial ad is loaded. Waiting for ad to be closed.");
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									Log.d(TAG, "Interstitial ad closed. Reloading ad.");
									// Reload the interstitial ad
									InterstitialAd.load(context,  getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
										@Override
										public void onAdFailedToLoad(LoadAdError loadAdError) {
											Log.d(TAG, loadAdError.toString());
											interstitialAd = null;
										}

										@Override
										public void onAdLoaded(InterstitialAd ad) {
											interstitialAd = ad;
										}
									});
									finish();
								}
							});
							return;
						} else {
							Log.d(TAG, "Interstitial ad not yet loaded.");
						}
    					// With no ad, break reaches the finish after the switch.
    					break;
    			// Restart works like Quit but opens a new game by intent action before finishing.
    			// With no ad, it starts the activity here and falls through to the finish after
    			// the switch.
    			case 0: 	if(game != null)
								game.quit = true;

							if (interstitialAd != null) {
								interstitialAd.show(SinglePlayer.this);
								Log.d(TAG, "Interstitial ad is loaded. Waiting for ad to be closed.");
								interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdDismissedFullScreenContent() {
										Log.d(TAG, "Interstitial ad closed. Reloading ad.");
										// Reload the interstitial ad
										InterstitialAd.load(context,  getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
											@Override
											public void onAdFailedToLoad(LoadAdError loadAdError) {
												Log.d(TAG, loadAdError.toString());
												interstitialAd = null;
											}

											@Override
											public void onAdLoaded(InterstitialAd ad) {
												interstitialAd = ad;
											}
										});
										startActivity(new Intent("com.ttp.mendicot.gameScreens.SINGLEPLAYER"));
										finish();
									}
								});
								return;
							} else {
								Log.d(TAG, "Interstitial ad not yet loaded.");
								startActivity(new Intent("com.ttp.mendicot.gameScreens.SINGLEPLAYER"));
							}
			}
    			// Reached by both choices when no ad was shown.
    			finish();
    		}
    	});
    	AlertDialog menu = b.create();
    	menu.show();
    }
	
	protected void onCreate(Bundle savedInstanceState)
    {
		Log.d("MendicotLogs", "SinglePlayer created");
		// The title feature and the fullscreen flags are set before setContentView, which
		// requestWindowFeature requires.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.single_player);

        // A failure here is only logged. interstitialAd then stays null, and the back menu skips
        // the ad.
        try {
			AdRequest adRequest = new AdRequest.Builder().build();

			InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							Log.d(TAG, loadAdError.toString());
							interstitialAd = null;
						}

						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							// Qualified with the outer class because the parameter has the same
							// name as the field.
							SinglePlayer.this.interstitialAd = interstitialAd;
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "Unable to load interstitial ad", e);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("keyguard");
		// Disabled for the life of the activity; onDestroy re-enables it through this same lock.
		keyguardLock.disableKeyguard();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Do not sleep
	    // Called last, because startGame finds views by id and needs the content view to exist.
	    startGame();
    }
	
	protected void onStart()
    {
        super.onStart();
    }
	
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("MendicotLogs", "SinglePlayer OnDestroy called");
		if(game != null)
			game.quit = true;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The lock that onCreate disabled is re-enabled, to restore the keyguard.
		keyguardLock.reenableKeyguard();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d("MendicotLogs", "SinglePlayer OnDestroy finished");
	}
}
