/*
 * Animates the dealing of 52 items on a SurfaceView, then keeps the table scene drawn. The
 * constructor reads the saved name, picture, sampling size and screen size, maps seats to four
 * screen slots, loads the bitmaps and starts a drawing thread that runs run(). run() sizes the
 * avatars from the screen width, then moves one item per frame from a central pile to the slot
 * whose turn it is, playing the drop sound and counting it there. Once the pile is empty it sets
 * the shared aiEnabled flag and afterwards redraws only when sortHand is set. The view and the
 * thread share the game object, the bitmaps and the position fields without locking.
 */
package com.cyvetra.mendicot.gameScreens;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Random;

import resources.R;

/**
 * Runnable supplies the drawing thread's body, and the click handler only logs.
 */
public  class TrickView   extends SurfaceView  implements Runnable ,View.OnClickListener{
    Random random;
	Canvas lockedCanvas;
	Context context;
    float startX;
    float startY;
    Thread thread = null;
    SurfaceHolder   holder;
    /**
     * Every loop in run() checks this flag, and release() clears it before joining, so it is
     * volatile for the drawing thread to see the change.
     */
    volatile boolean running = true;
    String playerName;
    Bitmap avatar;
	Bitmap background;
    Bitmap dropImage;
    Bitmap player1Image,player2Image,player3Image;
    Paint bitmapPaint = new Paint();
    Paint textPaint = new Paint();
    int playerCount;
    Pass pass;
    /**
     * Items still to animate from the pile. Each arrival at a seat subtracts one, and 0 ends the
     * deal. Setting voiceEnabled on the shared object zeroes it and skips the rest of the
     * animation.
     */
    int pendingDrops = 52;
    int cellSize = 52;
    /**
     * Position in the turn order, 0 to 3, of the seat the moving item heads for. It advances
     * modulo 4 after each arrival, so items go round the table one seat at a time.
     */
    int slotIndex = 0;
    /**
     * The deal loop breaks when this reaches 0. It is decremented once, on the frame where the
     * last item arrives.
     */
    int roundsLeft = 1;
    /**
     * Avatar side length in pixels. The value 10 holds only until run() sets both to a ninth of
     * the screen width.
     */
    int imageWidth = 10;
    int imageHeight = 10;
    /**
     * Items counted at each screen slot. Only indexes 0 to 3 are written, one per slot.
     */
    int [] columnCounts = {0,0,0,0,0,0,0,0,0};
    /**
     * Refilled every deal frame with the screen slots in turn order, starting at pass.turnIndex.
     * Only indexes 0 to 3 are used.
     */
    int [] slotToSameSeat;
    int sampleSize;
    BitmapFactory.Options options;
    /**
     * itemX and itemY hold the moving item's position. lastX and lastY hold the top of the drawn
     * pile, where each new item starts.
     */
    float itemX = 0;
    float itemY = 0;
    float lastX = 0;
    float lastY = 0;
    /**
     * Maps each screen slot to a seat number, with -1 for an empty slot. As drawScene places the
     * avatars, slot 0 is the bottom, 1 the left, 2 the top and 3 the right. The constructor
     * replaces this array with a rotated copy.
     */
    int[] playerOrder = new int[4];

    /**
     * Drop sound, played as each item arrives and freed by release().
     */
    MediaPlayer player;

    /**
     * This clears the running flag so the drawing thread's loops stop, waits for that thread to
     * end, and then drops what it drew with and frees the sound player.
     */
    public void release(){
        // This is cleared before join() so that each loop in run() exits and the join can return.
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
        // The fields are dropped only after join(), so the drawing thread does not read them as
        // they become null.
        holder = null;
        context = null;
        playerName = null;
        columnCounts = null;
        slotToSameSeat = null;
        avatar = null;
        background = null;
        player1Image = null;
        dropImage = null;
        random = null;
        player.release();
        player = null;
        options = null;
        cleanup();
        thread = null;
        System.gc();
    }
	/**
	 * Draws the background, the four avatars and the names for slots 1 to 3. run() calls it on
	 * every deal frame and for each sortHand redraw. It reads the rotated playerOrder, so slot k
	 * shows seat playerOrder[k].
	 */
	public void drawScene(Canvas canvas){
        // The background is reloaded only when it is null. A backStyle outside 0 to 4 leaves it
        // null, and the scene is then drawn without one.
        if (background == null) {
            if (pass.backStyle == 0) {
                background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background0, options);
                background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
            }
            if (pass.backStyle == 1) {
                background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background1, options);
                background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
            }
            if (pass.backStyle == 2) {
                background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background2, options);
                background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
            }
            if (pass.backStyle == 3) {
                background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background3, options);
                background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
            }
            if (pass.backStyle == 4) {
                background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background4, options);
                background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
            }
        }
        if (background!= null)
    	    canvas.drawBitmap(background,0,0, bitmapPaint);

        textPaint.setColor(Color.WHITE);    
        textPaint.setAntiAlias(true);
        // For example, a 480-pixel-high screen gives 20-pixel text.
        textPaint.setTextSize(pass.screenHeight/24);
        textPaint.setTextAlign(Paint.Align.CENTER);

		// The local avatar sits a third of the way across, with its bottom on the screen edge,
		// because imageHeight is the avatar size set in run(). The other three slot images go at
		// the left, top and right, with the side ones 11/24 of the way down.
		canvas.drawBitmap(avatar,pass.screenWidth/3,pass.screenHeight-imageHeight,null);
        canvas.drawBitmap(player1Image,0,pass.screenHeight*11/24,null);
        canvas.drawBitmap(player2Image,pass.screenWidth/3,0,null);
        canvas.drawBitmap(player3Image,pass.screenWidth*8/9,pass.screenHeight*11/24,null);

		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(playerName,pass.screenWidth*15/32,pass.screenHeight-pass.screenHeight*(float)0.010417, textPaint);
    	
        textPaint.setColor(Color.WHITE);
        // Empty seats and the filler seats of a two-player game are shown as the computer player.
        String capName;
        // A real seat number is used as an index into getPlayerNames(), so it must lie within that
        // array.
        if (playerOrder[2]==-1)
            capName = "DROID-I";
        else if (playerOrder[2]>1 && pass.getPlayerCount()==2)
            capName = "DROID-I";
        else
            capName = pass.getPlayerNames()[playerOrder[2]];
        // The top name keeps the left alignment set above and starts at 15/32 of the width like
        // the local name. Its baseline is one text height from the top.
        canvas.drawText(capName,pass.screenWidth*15/32,pass.screenHeight/24, textPaint);
		textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        if (playerOrder[1]==-1)
            capName = "DROID-I";
        else if (playerOrder[1]>1 && pass.getPlayerCount()==2)
            capName = "DROID-I";
        else
            capName = pass.getPlayerNames()[playerOrder[1]];
		// For example, on a 480-pixel-high screen the baseline is 240 - 20 - 1 - 5, about 214,
		// just above the left avatar that starts at 220.
		canvas.drawText(capName,0,pass.screenHeight/2 -pass.screenHeight/24-1-pass.screenHeight*(float)0.010417, textPaint);
		textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.BLACK);
        if (playerOrder[3]==-1)
            capName = "DROID-I";
        else if (playerOrder[3]>1 && pass.getPlayerCount()==2)
            capName = "DROID-I";
        else
            capName = pass.getPlayerNames()[playerOrder[3]];
		// With right alignment at the screen width, the right-hand name ends at the edge, level
		// with the left-hand one.
		canvas.drawText(capName,pass.screenWidth,pass.screenHeight/2 -pass.screenHeight/24-1-pass.screenHeight*(float)0.010417, textPaint);
    }
	/**
	 * Has no body, yet release() still calls it before dropping the thread.
	 */
	public void cleanup (){
		
	}
    /**
     * Reads saved settings, orders the seats onto screen slots and loads the bitmaps. p must
     * already hold the player count, teams, local seat, names and pictures, because each of them
     * is read here.
     */
    public TrickView(Context mycontext,Pass p) {
      super(mycontext);
      this.context = mycontext;
      player = MediaPlayer.create(context,R.raw.id_drop_sound);
      holder = getHolder();
      playerCount =4;
      thread = new Thread(this);
      thread.start();
      pass = p;
      // Five entries, though the deal loop writes only 0 to 3.
      slotToSameSeat = new int[playerCount+1];
      SharedPreferences settings  = mycontext.getApplicationContext().getSharedPreferences("Mendicot", 0);
      playerName = settings.getString("name", "not set");
      String playerPicture = settings.getString("pic", "not set");
      // Defaults to 2. It applies only to the avatar decode below, because inSampleSize is set
      // back to 1 right after.
      sampleSize = settings.getInt("samplingsize",2);
      options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ALPHA_8;
      options.inScaled = true;
      options.inDither = true;
      options.inPurgeable = true;
      options.inSampleSize = sampleSize;
      // Without a saved picture path, the bundled default is decoded and scaled to 100x100. A
      // saved path is decoded at its own size and resized in run().
      if (playerPicture.equals("not set"))
        avatar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_picture, options), 100, 100, false);
      else
        avatar = BitmapFactory.decodeFile(playerPicture,options);

      // Every later decode with these options loads at full resolution: backgrounds, drop image
      // and computer avatar.
      options.inSampleSize = 1;

      // Uses the saved size, or 320x240 when none is stored. It is written into p so that run()
      // and drawScene use the same numbers.
      p.screenWidth = settings.getInt("width", 320);
    
      p.screenHeight  = settings.getInt("height",240);
        // -1 marks a slot that no seat has filled.
        for ( int i =0; i < 4; i++)
            playerOrder[i] = -1;
        int temp;
        // Always lay the screen out in landscape.
        if (pass.screenWidth<pass.screenHeight) {
            temp = pass.screenWidth;
            pass.screenWidth = pass.screenHeight;
            pass.screenHeight = temp;
        }
        Log.d("MendicotLogs","jjr height and width " + pass.screenHeight + " " + pass.screenWidth);
        int next = 0;
        int nextTeammate = 0;
        int nextOpponent = 1;
        playerOrder[0] = nextTeammate%4;
        Log.d("MendicotLogs","jjr no" + playerOrder[0] );
        // Teammates of seat 0 take the even slots, opponents the odd ones.
        for ( int i =0; i < pass.getPlayerCount(); i++) {
        // next runs 1, 2 and so on up to count-1, then wraps to 0, where the loop stops, so each
        // other seat is placed once. Four slots leave room for one teammate and two opponents. For
        // example, seats 1 and 3 on the other team and seat 2 on the same team give [0, 1, 2, 3].
        next = (next +1) % pass.getPlayerCount();
            if (next==0)
                break;
            if (pass.getSeatTeam(next) == pass.getSeatTeam(0)) {
                nextTeammate = nextTeammate+2;
                playerOrder[nextTeammate] = next;
            }
            else {
                playerOrder[nextOpponent] = next;
                nextOpponent=nextOpponent+2;
            }
        }

        // With two players, the empty slots are numbered 2 and 3 in slot order. Every check below
        // treats an index above 1 in a two-player game as a computer seat, so these numbers never
        // reach getPlayerNames() or pictureBytes.
        if (pass.getPlayerCount()==2){
            // For example, seats 0 and 1 give [0, 1, -1, -1], which becomes [0, 1, 2, 3].
            int test = 2;
            for (int i =0; i < 4; i++)
            {
                if (playerOrder[i]==-1)
                {
                    playerOrder[i] = test;
                    test++;
                }
            }

        }

        // This stores a reference to the unrotated array. The rotation below builds a new array,
        // so playerOrder keeps the seat order before rotation while screenOrder gets the rotated
        // one.
        pass.playerOrder = playerOrder;
        // Rotate the seat order so that the local player comes first.
        int[] tempOrder = new int[4];
        // first stops at the slot holding the local seat, so that seat has to be among the four
        // slots. The do-while copies from there round the four slots and stops on returning to it.
        // For example, [0, 1, 2, 3] with local seat 2 gives [2, 3, 0, 1], which puts the local
        // player at the bottom and the teammate, seat 0, at the top.
        int next2 = 0;
        int first;
        for (first =0; first < 4; first++)
         if (playerOrder[first] == pass.getLocalSeat())
         {
            next2 = first;
            break;
         }
        next = 0;
        do {
             Log.d("MendicotLogs",next2 + " jjr: " + playerOrder[next2]);
            tempOrder[next] = playerOrder[next2];
            next2 = (next2 + 1) % 4;
            next = next+1;
        }
        while (next2!=first);

        // From here on, playerOrder is the rotated array, and both drawScene and run() read it.
        playerOrder = tempOrder;
        pass.screenOrder = playerOrder;
        Log.d("MendicotLogs","jjr no" + playerOrder[0] + "  " + playerOrder[1] + "  " + playerOrder[2] + " " + playerOrder[3]);
        // Loading the background here means the first frame has it. drawScene repeats this choice
        // only while the background is still null.
        if (pass.backStyle==0) {
            background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background0, options);
            background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
        }
        if (pass.backStyle==1) {
            background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background1, options);
            background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
        }
        if (pass.backStyle==2) {
            background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background2, options);
            background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
        }
        if (pass.backStyle==3) {
            background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background3, options);
            background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
        }
        if (pass.backStyle==4) {
            background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background4, options);
            background = Bitmap.createScaledBitmap(background, pass.screenWidth, pass.screenHeight, false);
        }
        for (int i =0; i < playerOrder.length; i++)
            Log.d("MendicotLogs","jjr testx value: " + playerOrder[i]);

        Log.d("MendicotLogs","jjr p.getn: " + pass.getPlayerCount() + " " + Pass.pictures.length);
        try {
            // A decode failure below is logged and leaves the later images unset. run() decodes
            // all three slot images again before it draws.
            dropImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_drop, options);
            // Fixed at 100x300 here, and run() rescales it to the deal size.
            dropImage = Bitmap.createScaledBitmap(dropImage, 100, 300, false);

                if (playerOrder[1] == -1)
                    player1Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
                else if (playerOrder[1] > 1 && pass.getPlayerCount() ==2)
                    player1Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
                else {
                    // A seat's picture is the encoded byte array at its seat number in
                    // pictureBytes.
                    byte [] buffer = pass.pictureBytes[playerOrder[1]];
                    player1Image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                }
               player1Image = Bitmap.createScaledBitmap(player1Image,100,100,false);
            if (playerOrder[2] == -1)
                player2Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else if (playerOrder[2] > 1 && pass.getPlayerCount() ==2)
                player2Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else {
                byte [] buffer = pass.pictureBytes[playerOrder[2]];
                player2Image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
            player2Image = Bitmap.createScaledBitmap(player2Image,100,100,false);
            if (playerOrder[3]==-1)
                player3Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else if (playerOrder[3] > 1 &&pass.getPlayerCount() ==2)
                player3Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else {
                byte [] buffer = pass.pictureBytes[playerOrder[3]];
                player3Image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }

            player3Image = Bitmap.createScaledBitmap(player3Image,100,100,false);
        }
        catch (Exception e) {
            Log.d("MendicotLogs", "jjr image error: " +   e);
            e.printStackTrace();
        }
    }

    /**
     * Only logs, so a click does not change the view.
     */
    @Override
	public void onClick(View view) {
    	Log.d("MendicotLogs","jjr was here");
    }

    /**
     * The thread body has three phases: one pass that sizes things from the screen, the deal
     * animation, then redraws on demand. Each loop checks running.
     */
    @Override
    public void run() {
    	boolean found = true;
        
   	   // Runs at most once, because found is cleared at the end of the first pass that gets a
   	   // valid surface. Until then the loop spins on continue.
   	   while (found && running) {
   		   
            if (!holder.getSurface().isValid()) {
                continue;
            }
            lockedCanvas = holder.lockCanvas();
            // For example, a screen 800 wide and 480 high puts the pile at 375, 220 and makes the
            // avatars 88 pixels square.
            startX = Float.valueOf(pass.screenWidth*(float)0.46875).intValue();
            startY = pass.screenHeight*11/24;
            itemX = startX;
            itemY = startY;
            lastX = startX;
            lastY = startY;
            imageWidth =  pass.screenWidth;
            imageHeight = pass.screenHeight;
            pass.screenWidth = imageWidth;
            pass.screenHeight = imageHeight;

            imageHeight = imageWidth  = (int) (pass.screenWidth * (float)0.11111111);
            Log.d("MendicotLogs","####### CANVAS IMG_x: " + imageWidth + " ####");
            
            holder.unlockCanvasAndPost(lockedCanvas);
           
    		found = false;
    		
        }
        // The three slot images are decoded again with the same rules as in the constructor, then
        // scaled to avatar size below.
        try {
            if (playerOrder[1] == -1)
                player1Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else if (playerOrder[1] > 1 && pass.getPlayerCount() ==2)
                player1Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else {
                byte [] buffer = pass.pictureBytes[playerOrder[1]];
                player1Image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }

            player1Image = Bitmap.createScaledBitmap(player1Image,100,100,false);
            if (playerOrder[2] == -1)
                player2Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else if (playerOrder[2] > 1 && pass.getPlayerCount() ==2)
                player2Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else {
                byte [] buffer = pass.pictureBytes[playerOrder[2]];
                player2Image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
            player2Image = Bitmap.createScaledBitmap(player2Image,100,100,false);
            if (playerOrder[3]==-1)
                player3Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else if (playerOrder[3] > 1 &&pass.getPlayerCount() ==2)
                player3Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            else {
                byte [] buffer = pass.pictureBytes[playerOrder[3]];
                player3Image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }

            player3Image = Bitmap.createScaledBitmap(player3Image,100,100,false);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
        // Each image is scaled to the size found in the first pass. If scaling throws, for example
        // on a null image, the computer avatar is loaded and scaled instead.
        try {
            avatar = Bitmap.createScaledBitmap(avatar, imageWidth, imageHeight, true);
        }
        catch (Exception e)
        {
            Log.d("MendicotLogs", "jjr image error1:" +   e);
            e.printStackTrace();

            avatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            avatar = Bitmap.createScaledBitmap(avatar, imageWidth, imageHeight, true);
        }
        try {
            player1Image = Bitmap.createScaledBitmap(player1Image, imageWidth, imageHeight, true);
        }
        catch (Exception e)
        {Log.d("MendicotLogs", "jjr image error2:" +   e);
            e.printStackTrace();

            player1Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            player1Image = Bitmap.createScaledBitmap(player1Image, imageWidth, imageHeight, true);
        }
        try {
            player2Image = Bitmap.createScaledBitmap(player2Image, imageWidth, imageHeight, true);
        }
        catch (Exception e)
        {Log.d("MendicotLogs", "jjr image error3:" +   e);
            e.printStackTrace();

            player2Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            player2Image = Bitmap.createScaledBitmap(player2Image, imageWidth, imageHeight, true);
        }
        try {
            player3Image = Bitmap.createScaledBitmap(player3Image, imageWidth, imageHeight, true);
        }
        catch (Exception e)
        {Log.d("MendicotLogs", "jjr image error4:" +   e);
            e.printStackTrace();

            player3Image = BitmapFactory.decodeResource(this.getResources(), R.drawable.id_droid_avatar, options);
            player3Image = Bitmap.createScaledBitmap(player3Image, imageWidth, imageHeight, true);
        }

        // Cleared so that the deal animates. Setting it again while the loop runs zeroes
        // pendingDrops and ends the deal early.
        pass.voiceEnabled = false;
        // For example, 800x480 gives an item 43 wide and 65 high.
        int leftx = pass.screenWidth/20 + 3;
        int lefty = pass.screenHeight/7 - 3;
        Bitmap drop = Bitmap.createScaledBitmap(dropImage, leftx, lefty, false);
    	while (running) {
           if (pass.voiceEnabled)
               pendingDrops = 0;

            // An invalid surface skips the frame without drawing, and the loop polls until the
            // surface becomes valid.
            if (!holder.getSurface().isValid()) {
                continue;
            }
            lockedCanvas = holder.lockCanvas();
            drawScene(lockedCanvas);
            int temp;
            // For example, turnIndex 1 gives [1, 2, 3, 0], so the first item goes to the left slot
            // and the next three follow round the table.
            temp = pass.turnIndex;
            for ( int i =0; i < 4; i++)
            {
                slotToSameSeat[i] = (temp + i) % 4;
            }
            int testslot = pendingDrops;
        	
        	if (pendingDrops > 0){
        		lastX = startX;
        		lastY = startY;
        		// Draw the remaining pile as a slightly offset stack.
        		while (testslot > 1){
      		   		testslot--;
      		   		// For example, on 800x480 each of the 51 lower items in a full pile sits 0.2
      		   		// pixels higher and 0.25 further right than the one below. lastX and lastY end
      		   		// at the top of the pile, where the next moving item starts.
      		   		lastY = (float) (lastY  - pass.screenHeight / 2400.0);
      		   		lastX = (float) (lastX + pass.screenWidth / 3200.0);
      		   		lockedCanvas.drawBitmap(drop, lastX, lastY, null);
        		}
        		// Move the top item towards the seat whose turn it is; once it arrives, count it there.
	            if (slotToSameSeat[slotIndex] == 0 ) {
	            	if (itemY  > pass.screenHeight - lefty-pass.screenHeight/24)
	            	{
	            	    // The sound player is recreated if it is null, and the sound is skipped if
	            	    // creation fails too.
	            	    if (player == null)
	            	        player = MediaPlayer.create(context,R.raw.id_drop_sound);
                        if (player !=null)
                            player.start();
	            		// On arrival there is one fewer item pending, the next item starts from
	            		// the top of the pile, the slot's count rises and the turn passes to the
	            		// next slot.
	            		pendingDrops--;
	            		itemX = lastX;
	            		itemY = lastY;
	            		columnCounts[slotToSameSeat[slotIndex]]++;
	            		slotIndex = (slotIndex+1)%4;
	            	}else
	            	{
	            		lockedCanvas.drawBitmap(drop, itemX, itemY, null);
	            		itemY = itemY + pass.screenHeight/16 ;
	            	}
	            }else if (slotToSameSeat[slotIndex] == 3 ) {
	            	// Slot 3 is the right side. The item moves right a twenty-seventh of the width
	            	// per frame, 29 pixels on an 800-wide screen, and counts once past 800 - 88 -
	            	// 43 = 669.
	            	if ((itemX  > pass.screenWidth-pass.screenWidth/9 - leftx))
	            	{
	            	    if (player == null)
	            	        player = MediaPlayer.create(context, R.raw.id_drop_sound);
                        if (player !=null)
                            player.start();
	            		pendingDrops--;
	            		itemX = lastX;
	            		itemY = lastY;
	            		columnCounts[slotToSameSeat[slotIndex]]++;
	            		slotIndex = (slotIndex+1)%4;
	            	}else
	            	{
	            		lockedCanvas.drawBitmap(drop, itemX, itemY, null);
	            		itemX = itemX + pass.screenWidth / 27;
	            	}
	            	
	            }else if (slotToSameSeat[slotIndex] == 1 ) {
	            	// Slot 1 mirrors the right side. The item moves left by the same step and
	            	// counts once below width/9 + leftx, which is 131 on an 800-wide screen.
	            	if (itemX < pass.screenWidth/9 + leftx)
	            	{
	            	    if (player == null)
	            	        player = MediaPlayer.create(context,R.raw.id_drop_sound);
                        if (player !=null)
                            player.start();
	            		pendingDrops--;
	            		itemX = lastX;
	            		itemY = lastY;
	            		columnCounts[slotToSameSeat[slotIndex]]++;
	            		slotIndex = (slotIndex +1)%4;
	            	}else
	            	{
	            		lockedCanvas.drawBitmap(drop, itemX, itemY, null);
	            		itemX = itemX - pass.screenWidth/27;
	            	}
	            }else if (slotToSameSeat[slotIndex] == 2 ) {
	            	// Slot 2 is the top, so the branches are reversed. The item is drawn and moved
	            	// up while its y is at least height/24, and it counts once it rises above
	            	// that.
	            	if (itemY >= pass.screenHeight/24)
	            	{
	            		lockedCanvas.drawBitmap(drop, itemX, itemY, null);
	            		itemY = itemY - pass.screenHeight/16;
	            	}else
	            	{
                        if (player == null)
                            player = MediaPlayer.create(context,R.raw.id_drop_sound);
                        if (player !=null)
                            player.start();
	            		pendingDrops--;
	            		itemX = lastX;
	            		itemY = lastY;
	            		columnCounts[slotToSameSeat[slotIndex]]++;
	            		slotIndex = (slotIndex+1)%4;
	            	}
	            }
        	}
            
            // Draw the items collected so far in front of each seat.
            if ( pendingDrops > 0) {
                int x1 = Float.valueOf(startX).intValue(); 
                // This is the same line the bottom item must pass to count.
                int y1 = pass.screenHeight - lefty-pass.screenHeight/24;
                int chopper1 = 1;
	            // Each collected item shifts x by width/160, 5 pixels on an 800-wide screen, so
	            // each seat's row grows sideways. The rows are drawn only while items remain, so
	            // the frame that empties the pile shows neither the pile nor the rows.
	            while ((chopper1) <=columnCounts[0])	{
	            	lockedCanvas.drawBitmap(drop,x1,y1, null);
	            	x1 = x1 + pass.screenWidth/160;
	            	++chopper1;
                }
            }

            if ( pendingDrops > 0) {
                int x1 = pass.screenWidth/8;
                int y1 = pass.screenHeight*11/24;
                int chopper1 = 1;
	            while ((chopper1) <=columnCounts[1])	{
	            	lockedCanvas.drawBitmap(drop,x1,y1, null);
	            	x1 = x1 + pass.screenWidth/160;
	            	++chopper1;
                }
            }

            if ( pendingDrops > 0) {
                int x1 = Float.valueOf(startX).intValue(); 
                int y1 = pass.screenHeight/24;
                int chopper1 = 1;
	            while ((chopper1) <=columnCounts[2])	{
	            	lockedCanvas.drawBitmap(drop, x1, y1, null);
	            	x1 = x1 + pass.screenWidth / 160;
	            	++chopper1;
                }
            }

            if ( pendingDrops > 0) {
                // The right-hand row starts one item width plus an eighth of the screen in from
                // the right edge and grows towards the center.
                int x1 =  pass.screenWidth  - leftx-pass.screenWidth/8 ;
                int y1 = pass.screenHeight*11/24;
                int chopper1 = 1;
	            while ((chopper1) <=columnCounts[3])	{
	            	lockedCanvas.drawBitmap(drop,x1,y1, null);
	            	x1 = x1 - pass.screenWidth/160;
	            	++chopper1;
                }
            }
        	holder.unlockCanvasAndPost(lockedCanvas);
           	// After the frame where the last item arrives, the loop runs once more, drawing the
           	// bare scene, and then breaks here.
           	if (roundsLeft ==0)
            	break;
           	if (pendingDrops==0) {
                // aiEnabled is set once all items are out, and the redraw loop below runs only
                // while it stays set.
                pass.aiEnabled = true;
                roundsLeft--;
            }
    	}
        try {
            // After the deal, the scene is only redrawn when sortHand is set. The flag is cleared
            // after each redraw, and the loop runs until aiEnabled is cleared or release() clears
            // running.
            while (running && pass.aiEnabled) {
                if (pass.sortHand) {

                    Log.d("MendicotLogs", "Hi...im here jjr ");
                    // Spins until the surface is valid, and checks running so that release() can
                    // still end the wait.
                    while (running && !holder.getSurface().isValid()) {
                    }
                    lockedCanvas = holder.lockCanvas();
                    drawScene(lockedCanvas);
                    holder.unlockCanvasAndPost(lockedCanvas);

                    pass.sortHand = false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    	Log.d("MendicotLogs","Bye bye jjr");
    }
}
