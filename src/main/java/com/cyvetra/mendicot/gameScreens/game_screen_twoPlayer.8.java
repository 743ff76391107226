package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Calendar;

import resources.MenuIds;

public class game_screen_twoPlayer extends Activity
{
	/**
	 * One slot per card of a 52-card deck.
	 */
	int[] cardImageIds = new int[52];
    Bitmap cardBitmap, backBitmap;
   
    Context context=this;
  
    ImageView playerOneCard;
   
    
    ImageView handImageTwo;
    ImageView cardImageOne;
   
    ImageView cardImageThree;
    ImageView bottomCardView;
    ImageView cardImageFive;
    ImageView cardImageSix;
    ImageView cardImageSeven;
    ImageView cardImageEight;
    ImageView cardImageNine;
    
    ImageView cardImageEleven;
   
   
    TextView statusText;
    TextView statusText2;
    TextView mendisLabel ;
    TextView handsValue;
    TextView playerThreeScore ;
    TextView timerText ;
    TextView hintText;
    TextView infoText ;
  
    Thread aiThread;
    TranslateAnimation rightAnimation;
    TranslateAnimation leftAnimation;
    ImageView handImageOne;

    ImageView cardImageTwo;
    ImageView cardImageTen;
    ImageView cardImageTwelve;
   
    MediaPlayer cardSound;
    MediaPlayer cardSound2;
    MediaPlayer mediaPlayer;
    MediaPlayer followSound;
	
    TrickView gameEngine=null;
    ImageView playerTwoCard;
    ImageView continueOverlay;
   
    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock keyguardLock;
    Pass gameState;
    /**
     * Thirteen slots, matching the per-hand card views.
     */
    ImageView[] cardImages = new ImageView[13];
    int[] playerScores = {0,0,0,0};
    int[] playerTricks = {0,0,0,0};
    int[] playerBids = {0,0,0,0};
    FrameLayout gameFrame = null;
    FrameLayout playedCardFrame = null;
    FrameLayout handFrame = null;
    FrameLayout arrowFrame = null;
    LinearLayout linearLayout = null;
    LinearLayout.LayoutParams linearLayoutParams = null;
    int [] teamScores = new int[4];
    boolean aiPaused = false;
    
    View dialogView;
    TextView dialogStatView1;
    TextView dialogStatView2;
    TextView dialogStatView3;
    TextView dialogStatView4;
    TextView dialogStatView5;
    TextView dialogStatView6;
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Only id 0 builds a dialog; any other id returns null.
    	switch(id) {
    	case 0:
    		return createSessionDialog();
    	}
    	return null;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();

		inflater.inflate(MenuIds.gameMenu, menu);
		
		return true;
	}
    
    
    /**
     * Super runs first. The catch swallows any exception, so if a field is already null, every
     * later release and clear in this block is skipped without notice.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		Log.d("MendicotLogs"  ,"jjr calling ondestroy");
    	aiThread = null;
    	// Animations are cancelled and cleared from the hand views before those views are dropped.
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
        // Each player is released before its reference is nulled; once nulled, it can no longer be
        // released.
        cardSound.release();
        cardSound=null;
        cardSound2.release();
        mediaPlayer.release();
        followSound.release();
        cardSound2=null;
        mediaPlayer=null;
        followSound=null;
        keyguardManager=null;
        keyguardLock=null;
        cardImageIds=null;
        context=null;
        
        // The engine is released before the reference is cleared.
        gameEngine.release();
        gameEngine = null;
        cardImages=null;
        playerOneCard = null;
        playerTwoCard = null;
        continueOverlay = null;
        playerScores=null;
        playerTricks=null;
        playerBids=null;
        gameFrame.removeAllViews();
        gameFrame.destroyDrawingCache();
        playedCardFrame.removeAllViews();
        playedCardFrame.destroyDrawingCache();
        linearLayout.removeAllViews();
        linearLayout.destroyDrawingCache();
        handFrame.removeAllViews();
        handFrame.destroyDrawingCache();
        arrowFrame.removeAllViews();
        arrowFrame.destroyDrawingCache();
        handFrame = null;
        arrowFrame = null;
        gameFrame = null;
        playedCardFrame = null;
        dialogView = null;
        linearLayout = null;
        linearLayoutParams = null;
        teamScores =null;
        // These gameState fields must be cleared before gameState itself is nulled, or this line
        // throws.
        gameState.cardBitmaps = null;
        gameState.cardViews = null;
        gameState =null;
        System.gc();
    	
        Log.d("MendicotLogs"  ,"jjr finished calling ondestroy");
    	}catch(Exception e) {}
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the same stats dialog.
		showDialog(0);
		return true;
	}
    

	@Override
	protected void onPause()
	{
		super.onPause();
		// The worker checks this flag. onRestart and onResume clear it again.
		aiPaused = true;
		// voiceEnabled is forced on only while AI is disabled, and it is not reset on resume.
		if(!gameState.aiEnabled) {
			gameState.voiceEnabled =true;
		}
	}
	
	@Override
    protected void onPrepareDialog (int id, Dialog dialog) {
		switch(id) {
    	case 0:
    		// This runs on every showing of dialog 0, so the stats are refreshed each time.
    		// startTime is overwritten with truncated whole minutes: a gap of 150000 ms gives 2.
    		Log.d("MendicotLogs" ,"Heya jjr there dialog"+gameState.trickCount+"   "+gameState.passCount+"   "+gameState.meldScore+"   "+gameState.lastMoveTime);
    		// elapsed minutes since the recorded time
    		gameState.startTime=(Calendar.getInstance().getTimeInMillis()-gameState.lastMoveTime)/60000;
			dialogStatView1.setText(" "+gameState.trickCount);
			dialogStatView2.setText(" "+gameState.passCount);
			dialogStatView3.setText(" "+gameState.meldScore);
			dialogStatView4.setText(" "+gameState.teamAScore);
			dialogStatView5.setText(" "+gameState.teamBScore);
			dialogStatView6.setText(" "+gameState.startTime);
    	 	break;
    	}
    }
	
	@Override
	protected void onRestart()
	{
		Log.d("MendicotLogs"  ,"jjr calling onrestart");
		super.onRestart();
		aiPaused = false;
		// onRestart runs only when returning from the stopped state, so sortHand is set then and
		// not on every resume.
		gameState.sortHand = true;
	}
	
	@Override
	protected void onResume()
	{
		Log.d("MendicotLogs"  ,"jjr calling onresume");
		super.onResume();
		aiPaused = false;
	}
}
