/*
 * Draws the card table on its own thread. The constructor reads saved preferences (player name,
 * picture path, sampling size, screen size), decodes and scales the bitmaps and starts the thread.
 * run() then animates a deal of cardsLeft cards from a central pile to four seats, one card step
 * per frame. It coordinates with the rest of the game only through fields of the shared Pass
 * object: it reads dealing, paused, voiceEnabled, turnIndex, aiEnabled and sortHand, and writes
 * dealing, voiceEnabled, aiEnabled and sortHand. After the deal it switches to a loop that redraws
 * the table whenever sortHand is set, for as long as aiEnabled stays true.
 */
package com.cyvetra.mendicot.gameScreens;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

import resources.R;

public class GameView extends SurfaceView implements Runnable 
{
  SurfaceHolder holder;
  Thread gameThread = null;
  
  Canvas frameCanvas;
  
  /**
   * Shared game state; the constructor also writes the screen size into it, which drawScreen() and
   * run() read for every position.
   */
  Pass game;
  
  //  ROUND INFORMATION....
  int cardsLeft = 52;
  int totalCards = 52;
  
  //  CARDS REGARDING
  BitmapFactory.Options decodeOptions;
  /**
   * footerBitmap holds the player's picture: the saved file decoded with sampling, or the bundled
   * picture at 100x100, later rescaled in run() to a card-sized square. backgroundBitmap is
   * rebuilt lazily in drawScreen() whenever it is null.
   */
  Bitmap footerBitmap, backgroundBitmap;
  Bitmap cardBackBitmap;
  Bitmap tableBitmap;
  /**
   * Placeholders until run() sets cardWidth to a ninth of the screen width and cardHeight equal to
   * it; drawScreen() uses cardHeight to seat the picture on the bottom edge.
   */
  int cardWidth = 10;
  int cardHeight = 10;
  
  //  PILE INFO
  int pileCounts[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * curX/curY is the card in flight. baseX/baseY is the top of the drawn pile, where each new card
   * starts. startX/startY is the pile's bottom corner, fixed once run() computes the layout.
   */
  float curX = 0;
  float curY = 0;
  float baseX = 0;
  float baseY = 0;
  float startX;
  float startY;
  
  //  SPEC ROUND INFO...
  int roundsLeft = 1;
  
  //  PAINT DATA MEMBERS
  Paint bitmapPaint = new Paint();
  Paint textPaint = new Paint();
  
  //  STRINGS ETC DATA MEMBERS
  String playerName;
  
  /**
   * Static; the deal loop uses it to recreate the sound player when needed, and release() clears
   * it.
   */
  static Context appContext;
  MediaPlayer soundPlayer;
  /**
   * Fixed at 4; seatOrder gets playerCount + 1 slots, of which run() fills indices 0 to 3.
   */
  int playerCount;
  /**
   * seatOrder[k] is the seat that gets the k-th card of each round of four, counted from
   * game.turnIndex; with game.turnIndex 2 it is {2, 3, 0, 1}.
   */
  int[] seatOrder;
  /**
   * Local dealing position cycling 0 to 3, separate from game.turnIndex, which only rotates
   * seatOrder.
   */
  int turnIndex = 0;
  Random random;

  /**
   * Drops references so bitmaps and the context can be collected. Clearing game.dealing stops
   * the deal loop in run() at its next condition check.
   */
  public void release()
  {
    holder = null;
    game.dealing = false;
    appContext = null;
    playerName = null;
    pileCounts = null;
    seatOrder = null;
    footerBitmap = null;
    backgroundBitmap = null;
    tableBitmap = null;
    cardBackBitmap = null;
    random = null;
    frameCanvas = null;
    textPaint = null;
    decodeOptions = null;
    gameThread = null;
    System.gc();
  }
  
  /**
   * Paints the fixed part of a frame: the background, the player's picture, a table tile at the
   * left, top and right seats, and the seat labels. In run() it is called first on each locked
   * canvas, so cards and piles drawn afterwards appear on top.
   */
  public void drawScreen(Canvas iCanvas)
  {
      // A backStyle outside 0 to 4 leaves the background null, and the frame is then drawn without
      // one. Each branch stretches its resource to the full screen size.
      if(backgroundBitmap == null)
      {
          if(game.backStyle == 0)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background0, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 1)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background1, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 2)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background2, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 3)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background3, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 4)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background4, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
      }
      
      if(backgroundBitmap != null)
          iCanvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
      
      textPaint.setColor(Color.WHITE);
      textPaint.setAntiAlias(true);
      // Integer division: a 480 px tall screen gives 20 px text.
      textPaint.setTextSize(game.screenHeight / 24);
      textPaint.setTextAlign(Align.CENTER);
       
      // The picture sits a third of the way across; once run() has rescaled it to cardHeight, its
      // bottom lies on the screen's bottom edge.
      iCanvas.drawBitmap(footerBitmap, game.screenWidth / 3, game.screenHeight - cardHeight, null);
      // Tiles for the left, top and right seats; the side tiles share the pile's row at 11/24 of
      // the height, 220 px on a 480 px screen.
      iCanvas.drawBitmap(tableBitmap, 0, game.screenHeight * 11 / 24, null);
      iCanvas.drawBitmap(tableBitmap, game.screenWidth / 3, 0, null);
      iCanvas.drawBitmap(tableBitmap, game.screenWidth * 8 / 9, game.screenHeight * 11 / 24, null);
  
      //  Player's name
      textPaint.setTextAlign(Align.LEFT);
      // 0.010417 of the height is about 1/96, which lifts the baseline 5 px on a 480 px screen.
      iCanvas.drawText(playerName, game.screenWidth * 15 / 32, game.screenHeight - (float) 0.010417 * game.screenHeight, textPaint);
      textPaint.setColor(Color.WHITE);
      iCanvas.drawText("DROID-I", game.screenWidth * 15 / 32, game.screenHeight / 24, textPaint);

      textPaint.setTextAlign(Align.LEFT);
      textPaint.setColor(Color.BLACK);
      // The left and right labels share a baseline just above the side tiles: 240 - 20 - 1 - 5 =
      // 214 on a 480 px screen.
      iCanvas.drawText("DROID-I", 0, game.screenHeight / 2 - game.screenHeight / 24 - 1 - (float) 0.010417 * game.screenHeight, textPaint);
      
      textPaint.setTextAlign(Align.RIGHT);
      textPaint.setColor(Color.BLACK);
      iCanvas.drawText("DROID-I", game.screenWidth, game.screenHeight / 2 - game.screenHeight / 24 - 1 - (float) 0.010417 * game.screenHeight, textPaint);
  }

  /**
   * Starts the render thread, then loads preferences and bitmaps. Any exception is logged and
   * swallowed, so the view can exist with some bitmaps still null.
   */
  public GameView(Context context, Pass game) 
  {
      super(context);
      
      try 
      {
          appContext = context;
          this.game = game;
          
          soundPlayer = MediaPlayer.create(context, R.raw.id_deal_sound);
          
          holder = getHolder();
          playerCount = 4;
    	  
          // starting the game thread ...
          gameThread = new Thread(this);
          gameThread.start();

          seatOrder = new int[playerCount + 1];
    	    
          SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("Mendicot", 0); // 0 -
                                                                                                               // for
                                                                                                               // private
                                                                                                               // mode
          playerName = prefs.getString("name", "not set");
          String pic = prefs.getString("pic", "not set");
          // Sampling applies only to the saved picture: a size of 2 halves each dimension. It is
          // reset to 1 below, before the bundled images are decoded.
          int samplingSize = prefs.getInt("samplingsize", 2);

          decodeOptions = new BitmapFactory.Options();
          // ALPHA_8 is only a preference; the decoder may still pick another configuration.
          decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
          decodeOptions.inScaled = true;
          decodeOptions.inDither = true;
          decodeOptions.inPurgeable = true;
          decodeOptions.inSampleSize = samplingSize;

          // "not set" is the default returned when no picture path is saved. Otherwise the file at
          // the path is decoded. When no path is saved or the file no longer decodes, the bundled
          // picture is used at 100x100.
          if (pic.equals("not set") || (footerBitmap = BitmapFactory.decodeFile(pic, decodeOptions)) == null)
          {
        	  Bitmap footer = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, decodeOptions);
        	  
        	  int imgSize = 100;
        	  footerBitmap = Bitmap.createScaledBitmap(footer, imgSize, imgSize, false);
          }

          decodeOptions.inSampleSize = 1;
          
          // Falls back to 320x240 when no size is saved.
          game.screenWidth = prefs.getInt("width", 320);
          game.screenHeight = prefs.getInt("height", 240);

          // Width is kept as the longer side so the layout is landscape; a saved 480x800 becomes
          // width 800, height 480.
          if(game.screenWidth < game.screenHeight)
          {
           int tempV = game.screenWidth;
           game.screenWidth = game.screenHeight;
           game.screenHeight = tempV;
          }
          
          Log.d( "MendicotLogs" , "qrx height and width " + game.screenHeight + " " + game.screenWidth );
          
          // Same selection as in drawScreen(), made here so the first frame does not have to
          // decode.
          if(game.backStyle == 0)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background0, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 1)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background1, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 2)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background2, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 3)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background3, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          if(game.backStyle == 4)
          {
              Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.background4, decodeOptions);
              backgroundBitmap = Bitmap.createScaledBitmap(toScale, game.screenWidth, game.screenHeight, false);
          }
          
          Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.id_card_back, decodeOptions);
          // Intermediate size only; run() rescales it to the card-back size before the deal
          // starts.
          cardBackBitmap = Bitmap.createScaledBitmap(toScale, 100, 300, false);
          
          toScale = BitmapFactory.decodeResource(getResources(), R.drawable.id_table, decodeOptions);
          tableBitmap = Bitmap.createScaledBitmap(toScale, 100, 100, false);
      }
      catch (Exception e)
      {
          Log.d("MendicotLogs", "ham in catch block of constructor");
          e.printStackTrace();
      }
  }

  
  /**
   * Runs in three phases on the view's thread: wait for a surface and compute the layout, animate
   * the deal, then redraw on sortHand requests while aiEnabled holds.
   */
  public void run() 
  {
   // Breaking out of this labeled block from the deal's catch skips the redraw loop and goes
   // straight to the final log.
   dealing:
   {
	try
	{
	  boolean isRunning = true;
    
	  while (isRunning)
	  {
	    // Spins until the surface is valid; the layout is then computed once and the canvas is
	    // posted back unchanged.
	    if(holder.getSurface().isValid())
	    {
         frameCanvas = holder.lockCanvas();
         
         // On an 800x480 screen the pile starts at x 375 (0.46875 x 800) and y 220 (480 x 11 /
         // 24), and cards are 88 px square.
         startX = Float.valueOf(game.screenWidth * (float) 0.46875).intValue();
         startY = game.screenHeight * 11 / 24;
         curX = startX;
         curY = startY;
         baseX = startX;
         baseY = startY;
         
         cardWidth = (int) ( game.screenWidth * (1/9.0f));
         cardHeight = cardWidth;
         Log.d( "MendicotLogs" , "####### CANVAS IMG_x: " + cardWidth + " ####" );
         
         holder.unlockCanvasAndPost(frameCanvas);
         isRunning = false;
       }
     }
    
     // Both images become card-sized squares; drawScreen() relies on footerBitmap being cardHeight
     // tall.
     footerBitmap = Bitmap.createScaledBitmap(footerBitmap, cardWidth, cardHeight, true);
     tableBitmap = Bitmap.createScaledBitmap(tableBitmap, cardWidth, cardHeight, true);
         
     // Cleared before the deal, so that a true value set during the deal makes the next frame jump
     // to the end.
     game.voiceEnabled = false;
     
      // On 800x480 a card back is 43 x 65 px; these sizes also set how far a flying card travels.
      int cardBackWidth = 3 + game.screenWidth / 20;
      int cardBackHeight = game.screenHeight / 7 - 3;
      Bitmap toScale = Bitmap.createScaledBitmap(	cardBackBitmap,
												  cardBackWidth,
												  cardBackHeight,
												  false);

     // release() clearing this flag ends the loop at its next check, after the current frame.
     game.dealing = true;
     sound:while (game.dealing) 
     {
      // to skip the card distribution
      if(game.voiceEnabled == true)
      {
          cardsLeft = 0;
      }
        
      if (holder.getSurface().isValid()) 
      {

       frameCanvas = holder.lockCanvas();
      
       drawScreen(frameCanvas);

       // Defining the seats from the point of the user
       for (int ab = 0; ab < 4; ++ab)
        seatOrder[ab] = (game.turnIndex + ab) % 4;
      
       //  Card Distribution if there is /are any
       if (cardsLeft > 0)
       {
    	// Redraws the pile from its bottom each frame as cardsLeft - 1 cards, each shifted
    	// width/3200 right and height/2400 up from the last. On 800x480 with 52 cards the top ends
    	// 12.75 px right and 10.2 px up, and the next card starts there.
    	baseX = startX;
    	baseY = startY;
    	
        for (int pileLeft = cardsLeft; pileLeft > 1; --pileLeft)
        {
         //  BASE PILE
          baseX = (float) (baseX + (float) game.screenWidth / 3200.0);
  	      baseY = (float) (baseY - (float) game.screenHeight / 2400.0);
         frameCanvas.drawBitmap(toScale, baseX, baseY, null);
        }
        
        // Actually move the card
        int targetSeat = seatOrder[turnIndex];
        // Each frame either draws the card and moves it one step toward its seat or, once it has
        // passed the seat's limit, lands it. Landing plays the sound, decrements cardsLeft, resets
        // the card to the pile top, credits the seat and advances to the next seat. The landing
        // frame draws no flying card.
        switch (targetSeat) 
        {
            case 0:
                // On 800x480 the limit is 480 - 65 - 20 = 395; the card stops being drawn once it
                // moves past that line.
                if(curY <= game.screenHeight - cardBackHeight - game.screenHeight / 24  ) 
                {
                  frameCanvas.drawBitmap(toScale, curX, curY, null);
                  // Step sizes are integer-divided: height/16 vertically (480
                  // gives 30 px) and width/27 horizontally (800 gives 29 px).
                  curY = curY + game.screenHeight / 16;
                }
                else
                {
                    // The player is created again whenever it is null; if creation fails, the
                    // sound is simply skipped.
                    if (soundPlayer == null)
                        soundPlayer = MediaPlayer.create(appContext, R.raw.id_deal_sound);
                    if (soundPlayer != null)
                        soundPlayer.start();
                    
                    cardsLeft = cardsLeft - 1;
                    curX = baseX;
                    curY = baseY;
                    // seatOrder[turnIndex] is targetSeat, so the count goes to the seat just
                    // reached; a full 52-card deal gives each of the four seats 13.
                    pileCounts[seatOrder[turnIndex]]++;
                    turnIndex = (turnIndex + 1) % 4;
                }                
                break;

            case 1:
                // Left limit on 800x480: 88 + 43 = 131, with steps of 29 px.
                if(curX >= game.screenWidth/9 + cardBackWidth)
                {
                    frameCanvas.drawBitmap(toScale, curX, curY, null);
                    curX = curX - game.screenWidth / 27;
                }
                else
                {
                    if (soundPlayer == null)
                        soundPlayer = MediaPlayer.create(appContext, R.raw.id_deal_sound);
                    if (soundPlayer != null)
                        soundPlayer.start();
                    
                    cardsLeft = cardsLeft - 1;
                    curX = baseX;
                    curY = baseY;
                    pileCounts[seatOrder[turnIndex]]++;
                    turnIndex = (turnIndex + 1) % 4;
                }                
                break;
            case 2:
                // Top limit is height/24, 20 px on a 480 px screen.
                if(curY >= game.screenHeight/24)
                {                    
                    frameCanvas.drawBitmap(toScale, curX, curY, null);
                    curY = curY - game.screenHeight / 16;
                }
                else
                {
                    if (soundPlayer == null)
                        soundPlayer = MediaPlayer.create(appContext, R.raw.id_deal_sound);
                    if (soundPlayer != null)
                        soundPlayer.start();
                    
                    cardsLeft = cardsLeft - 1;
                    curX = baseX;
                    curY = baseY;
                    pileCounts[seatOrder[turnIndex]]++;
                    turnIndex = (turnIndex + 1) % 4;
                }                
                break;
            case 3:
                // Right limit on 800x480: 800 - 88 - 43 = 669.
                if(curX <= game.screenWidth-game.screenWidth/9 - cardBackWidth)
                {
                    frameCanvas.drawBitmap(toScale, curX, curY, null);
                    curX = curX + game.screenWidth / 27;
                }
                else
                {
                    if (soundPlayer == null)
                        soundPlayer = MediaPlayer.create(appContext, R.raw.id_deal_sound);
                    if (soundPlayer != null)
                        soundPlayer.start();
                    
                    cardsLeft = cardsLeft - 1;
                    curX = baseX;
                    curY = baseY;
                    pileCounts[seatOrder[turnIndex]]++;
                    turnIndex = (turnIndex + 1) % 4;
                }                
                break;
        }
       }

       // Landed piles are drawn only while cards remain, so they disappear once the deal finishes.
       // Each fans out by width/160 (5 px at 800 wide). The bottom and top piles start at startX,
       // the left pile at width/8, and the right pile fans leftward from width - cardBackWidth -
       // width/8.
       if (cardsLeft > 0) 
       {
        int cardGap = game.screenWidth / 160;
        int initialPos = (int) startX;
        int yPos = game.screenHeight - cardBackHeight - game.screenHeight / 24;
        for (int ii = 1; ii <= pileCounts[0]; ++ii) {
         frameCanvas.drawBitmap(toScale, initialPos, yPos, null);
         initialPos = initialPos + cardGap;
        }
       }

       if (cardsLeft > 0) 
       {
        int cardGap = game.screenWidth / 160;
        int iniPos = game.screenWidth / 8;
        int yPos = game.screenHeight * 11 / 24;
        for (int ii = 1; ii <= pileCounts[1]; ++ii) 
        {
         frameCanvas.drawBitmap(toScale, iniPos, yPos, null);
         iniPos = iniPos + cardGap;
        }
       }

       if (cardsLeft > 0) 
       {
        int cardGap = game.screenWidth / 160;
        int initialPos = (int) startX;
        int yPos = game.screenHeight / 24;
        for (int ii = 1; ii <= pileCounts[2]; ++ii) 
        {
         frameCanvas.drawBitmap(toScale, initialPos, yPos, null);
         initialPos = initialPos + cardGap;
        }
       }

       if (cardsLeft > 0)
       {
        int cardGap = game.screenWidth / 160;
        int iniPos = game.screenWidth - cardBackWidth - game.screenWidth / 8;
        int yPos = game.screenHeight * 11 / 24;
        for (int ii = 1; ii <= pileCounts[3]; ++ii) 
        {
         frameCanvas.drawBitmap(toScale, iniPos, yPos, null);
         iniPos = iniPos - cardGap;
        }
       }

       holder.unlockCanvasAndPost(frameCanvas);

       // roundsLeft is tested before it is decremented, so after the last card lands one more
       // table-only frame is drawn before the loop breaks.
       if (roundsLeft == 0)
        break sound;

       // After this, while game.paused is true and voiceEnabled is false, the thread spins in
       // the wait below and draws nothing.
       if (cardsLeft == 0) 
       {
        // Enables the redraw loop that follows the deal.
        game.aiEnabled = true;
        --roundsLeft;
       }

       // wait while the game is running and distribution is not skipped
       while (game.paused && !game.voiceEnabled)
       {
       }
      }
     }

     // Also reached when release() cleared dealing in the middle of the deal.
     game.dealing = false;

   }
   catch (Exception e)
   {
		Log.d("MendicotLogs", "ham in catch block of run method");
		e.printStackTrace();
		// After a failure during the deal, the redraw loop is skipped.
		break dealing;
   }
   
   	try
   	{   
	     // Spins until aiEnabled is cleared; each sortHand request produces one redraw of the
	     // fixed table and is then consumed.
	     while (game.aiEnabled)
	     {
	      if (game.sortHand)
	      {
	       Log.d("MendicotLogs", "Hi...im here qrx ");
	       
	       // lockCanvas needs a valid surface, so this waits for one first.
	       while(!holder.getSurface().isValid())
	       {
	    	 
	       }
	       
	       frameCanvas = holder.lockCanvas();
	       drawScreen(frameCanvas);
	       holder.unlockCanvasAndPost(frameCanvas);
	       
	       game.sortHand = false;
	      }
	     }
   	}
   	catch(Exception e)
   	{
   		
   	}
   }

    Log.d("MendicotLogs", "Bye bye qrx" + game.dealing);
  }  
}
