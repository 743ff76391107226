package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import resources.ResId;

public class game_screen_twoPlayer extends Activity {
    ImageView handImageOne;

    LinearLayout.LayoutParams mainLayoutparams=null;

    MediaPlayer cardSound;
    MediaPlayer cardSound2;

    Bitmap decodedHandImageBitmap;
    ImageView cardImageOne;
    ImageView cardImageTwo;
    ImageView cardImageThree;
    ImageView bottomCardView;
    ImageView cardImageFive;
    ImageView cardImageSix;
    ImageView cardImageSeven;
    ImageView cardImageEight;

    //keyguard
    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock keyguardLock;

    Context context=this;

    //layout
    ImageView playerOneCard,playerTwoCard;
    FrameLayout gameLayout=null, playedCardFrame=null,cardFrame=null;
    LinearLayout contentLayout=null;
    TranslateAnimation rightAnimation;
    MediaPlayer mediaPlayer;
    Thread aiThread;
    TextView infoText,hintText,statusText,playerThreeScore,handsValue;

    //mendis
    int[][] cardValues,cardSuits;
    /**
     * Indexed 0 to 3 by the values held in playerBids.
     */
    int[] playerScores={0,0,0,0};
    int[] playerTricks={0,0,0,0};
    int[] playerBids={0,0,0,0};
    int handsWon=0,oppHandsWon=0,pointCount=0,eightsPlayed=0,currentTrickSize=0;
    int currentMendisPaddingIndex=0,oppMendisPaddingIndex=0;

    //padding
    Float padLeft,padRight,alphaStart,alphaEnd;
            Handler handler;
    GameState[] hands;
    View dialogView;

    Pass gameState;

    int c=0;
    boolean inputEnabled = true;
    boolean canPlayCard=false;
    boolean awaitingNextHand=false;
    boolean flhamActive=false;
    int indexhighest=0,cardsPlayed=0;
    /**
     * Per-seat trick scores, reset to -1 after each completed trick.
     */
    int[] scores=new int[4];
    BitmapFactory.Options options;
    int[] cardIds = new int[52];

    public void refreshDrawer(int tempi, int temppos, int oldPos) {
        Log.d("MendicotLogs", "jjr refreshing drawer");
        // The marker frame is cleared only once the trick has at least one card.
        if (cardsPlayed > 0)
            cardFrame.removeAllViews();
        try {
            // The hand row is looked up again and emptied. A failure is logged and the redraw
            // carries on.
            contentLayout = (LinearLayout) findViewById(ResId.idY);
            contentLayout.removeAllViews();
            Log.d("MendicotLogs", "jjr removed a view in refreshscreen");
        } catch (Exception e) {
            Log.d("MendicotLogs", "jjr pj exception" + e);
        }
        Log.d("MendicotLogs","jjr pj.cards " + gameState.rankPoints[tempi]);
        try {
            boolean movePosChanged = true;
            try {
                movePosChanged = true;
                ImageView viewCard = new ImageView(this.context);
                // Decodes the played card before the hand is reshuffled below. rankPoints values
                // index the 52-entry cardIds.
                viewCard.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), cardIds[gameState.rankPoints[tempi]], this.options));

                // Padding as screen fractions centres the card low on the table. Example: width
                // 1080 and height 1920 give 256, 1119, 256, 399 px; intValue truncates.
                padLeft=gameState.screenWidth *.2375f;
                alphaStart=gameState.screenHeight *0.583f;
                padRight = gameState.screenWidth * .2375f;
                alphaEnd = gameState.screenHeight * .208f;

                viewCard.setPadding(padLeft.intValue(), alphaStart.intValue(), padRight.intValue(), alphaEnd.intValue());
                playedCardFrame.addView(viewCard);
                cardSound2.start();
                    // Mid-trick: the next player's seat is highlighted. If no teamTricks entry
                    // matches, the loop ends at 4 and that value is passed on.
                    if(cardsPlayed<3) {
                        int nextSeat;
                        for (nextSeat = 0; nextSeat < 4; nextSeat++) {
                            if (gameState.teamTricks[nextSeat] == gameState.teamScores[(gameState.roundNumber + 1) % 4]) {
                                break;
                            }
                        }
                        handImageOne.clearAnimation();
                        awaitingNextHand = false;
                        highlightSeat(nextSeat);
                    }
                    // If nothing matches, highestSeat ends at 4 and none of the four branches
                    // below adds a marker.
                    int highestSeat;
                    for (highestSeat = 0; highestSeat < 4; highestSeat++) {
                        if (gameState.teamTricks[highestSeat] == gameState.teamScores[this.indexhighest]) {
                            break;
                        }
                    }
                Log.d("MendicotLogs","jjr indexhighest in refreshscreen: "+highestSeat);
                Log.d("MendicotLogs","jjr testx: "+Integer.toString(gameState.teamTricks[0])+" "+ Integer.toString(gameState.teamTricks[1])+" "+Integer.toString(gameState.teamTricks[2])+" "+Integer.toString(gameState.teamTricks[3]));
                    // Seats 0 and 2 share playerOneCard, placed low or high through mirrored top
                    // and bottom padding. Seats 1 and 3 share playerTwoCard, pushed left or right.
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
                // Cleared on every call and set only once a trick completes, so the flham checks
                // fire only after a full trick.
                flhamActive = false;
                // Fourth card of the trick. Calls made with cardsPlayed at 0, 1 and 2 increment it
                // below. This branch resets it to 0 instead and skips the increment.
                if (cardsPlayed == 3) {

                    cardsPlayed=0;
                    flhamActive = true;
                    awaitingNextHand = true;

                        Log.d("MendicotLogs","jjr remove all views in refreshscreen");

                    // Ties keep the lower index, because the comparison is strict. scores starts
                    // at 0 and is reset to -1 after each trick, so any real score of 0 or more
                    // wins.
                    int highScore = -1;
                    int index = -1;

                    // Find the index with the highest score
                    for (int i = 0; i < 4; i++) {
                        if (scores[i] > highScore) {
                            highScore = scores[i];
                            index = i;  // Store the index of the highest score
                        }
                    }

                    if (gameState.getPlayerName().equalsIgnoreCase("host")) {
                        for (int i = 1; i < 3; i++) {
                            // Runs before roundNumber is overwritten on the next step, so the
                            // second argument is still the seat after the last player. Only seats
                            // 1 and 2 are sent to.
                            sendSeatPlay(i, (gameState.roundNumber + 1) % 4, index);
                        }
                    }

                    // The trick winner becomes the current turn. Because movePosChanged is cleared
                    // below, this value is not advanced at the end.
                    gameState.roundNumber = index;

                    int winnerSeat;
                    for (winnerSeat = 0; winnerSeat < 4; winnerSeat++) {
                            if (gameState.teamTricks[winnerSeat] == gameState.teamScores[gameState.roundNumber]) {
                                break;
                            }
                        }
                    handImageOne.clearAnimation();
                        // Partner seat, two places away: 0↔2, 1↔3. The trick counts for this side
                        // when either partner's teamScores entry equals the dealer seat.
                        int newIndex = (gameState.roundNumber - 2 >= 0) ? gameState.roundNumber - 2 : gameState.roundNumber + 2;
                        if (gameState.teamScores[gameState.roundNumber]==gameState.getDealerSeat() || gameState.teamScores[newIndex]==gameState.getDealerSeat()) {
                        	 handsWon = handsWon+1;
                        	 // playerBids[0..currentTrickSize) holds indexes into
                        	 // playerTricks/playerScores. Each one named is cleared along with its
                        	 // bid slot.
                        	 eightsPlayed=eightsPlayed-currentTrickSize;
                        	 if(currentTrickSize>0){
                        		 cardSound.start();
                        	 }
                            for (int i = 0; i < currentTrickSize; i++) {
                                playerTricks[playerBids[i]] = 0;
                                playerBids[i]=0;

                            }
                        } else {
                            oppHandsWon = oppHandsWon + 1;
                            // The opposite side takes the trick. pointCount drops by the trick's
                            // size, and the indexed playerScores entries are cleared.
                            pointCount-=currentTrickSize;
                            for (int i = 0; i < currentTrickSize; i++) {
                                playerScores[playerBids[i]] = 0;
                                playerBids[i]=0;

                            }
                        }
                        // Reset so that the next trick's bid slots start at 0.
                        currentTrickSize=0;
                        Log.d("MendicotLogs","Hands:"+Integer.toString(handsWon));
                        Log.d("MendicotLogs","Opponent Hands:"+Integer.toString(oppHandsWon));
                        Log.d("MendicotLogs","team mendis:"+Integer.toString(playerScores[0])+" "+Integer.toString(playerScores[1])+" "+Integer.toString(playerScores[2])+" "+Integer.toString(playerScores[3]));
                        Log.d("MendicotLogs","Opposite team mendis:"+Integer.toString(playerTricks[0])+" "+Integer.toString(playerTricks[1])+" "+Integer.toString(playerTricks[2])+" "+Integer.toString(playerTricks[3]));
                        highlightSeat(winnerSeat);

                    handsValue.setText(String.valueOf(handsWon));
                    playerThreeScore.setText(String.valueOf(handsWon + oppHandsWon));
                    // Shows one marker per flagged index. Padding is taken from the next
                    // cardValues/cardSuits row only the first time a marker becomes visible, so
                    // each counter advances at most once per image. Four rows of left, top, right
                    // and bottom are needed per array.
                    for(int i=0; i<4; i++){
                        if(playerScores[i]==1){
                            switch (i){
                                case 0:
                                    if(cardImageOne.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageOne.setPadding(cardValues[currentMendisPaddingIndex][0],cardValues[currentMendisPaddingIndex][1],cardValues[currentMendisPaddingIndex][2],cardValues[currentMendisPaddingIndex][3]);
                                        currentMendisPaddingIndex++;
                                    }
                                    cardImageOne.setVisibility(1);
                                    break;
                                case 1:
                                    if(cardImageTwo.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageTwo.setPadding(cardValues[currentMendisPaddingIndex][0],cardValues[currentMendisPaddingIndex][1],cardValues[currentMendisPaddingIndex][2],cardValues[currentMendisPaddingIndex][3]);
                                        currentMendisPaddingIndex++;
                                    }
                                    cardImageTwo.setVisibility(1);
                                    break;
                                case 2:
                                    if(cardImageThree.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageThree.setPadding(cardValues[currentMendisPaddingIndex][0],cardValues[currentMendisPaddingIndex][1],cardValues[currentMendisPaddingIndex][2],cardValues[currentMendisPaddingIndex][3]);
                                        currentMendisPaddingIndex++;
                                    }
                                    cardImageThree.setVisibility(1);
                                    break;
                                case 3:
                                    if(bottomCardView.getVisibility()!=ImageView.VISIBLE) {
                                        bottomCardView.setPadding(cardValues[currentMendisPaddingIndex][0],cardValues[currentMendisPaddingIndex][1],cardValues[currentMendisPaddingIndex][2],cardValues[currentMendisPaddingIndex][3]);
                                        currentMendisPaddingIndex++;
                                    }
                                    bottomCardView.setVisibility(1);
                                    break;
                            }
                        }
                        if(playerTricks[i]==1){
                            switch (i){
                                case 0:
                                    if(cardImageSix.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageSix.setPadding(cardSuits[oppMendisPaddingIndex][0],cardSuits[oppMendisPaddingIndex][1],cardSuits[oppMendisPaddingIndex][2],cardSuits[oppMendisPaddingIndex][3]);
                                        oppMendisPaddingIndex++;
                                    }
                                    cardImageSix.setVisibility(1);
                                    break;
                                case 1:
                                    if(cardImageSeven.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageSeven.setPadding(cardSuits[oppMendisPaddingIndex][0],cardSuits[oppMendisPaddingIndex][1],cardSuits[oppMendisPaddingIndex][2],cardSuits[oppMendisPaddingIndex][3]);
                                        oppMendisPaddingIndex++;
                                    }
                                    cardImageSeven.setVisibility(1);
                                    break;
                                case 2:
                                    if(cardImageFive.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageFive.setPadding(cardSuits[oppMendisPaddingIndex][0],cardSuits[oppMendisPaddingIndex][1],cardSuits[oppMendisPaddingIndex][2],cardSuits[oppMendisPaddingIndex][3]);
                                        oppMendisPaddingIndex++;
                                    }
                                    cardImageFive.setVisibility(1);
                                    break;
                                case 3:
                                    if(cardImageEight.getVisibility()!=ImageView.VISIBLE) {
                                        cardImageEight.setPadding(cardSuits[oppMendisPaddingIndex][0],cardSuits[oppMendisPaddingIndex][1],cardSuits[oppMendisPaddingIndex][2],cardSuits[oppMendisPaddingIndex][3]);
                                        oppMendisPaddingIndex++;
                                    }
                                    cardImageEight.setVisibility(1);
                                    break;
                            }
                        }
                    }

                    // Kept for the marker lookup on the next call. Values above 1 are mapped to
                    // the seat whose teamTricks matches. A value of 0 or 1 is kept as is.
                    indexhighest = gameState.teamScores[gameState.roundNumber];

                        // Check if teamTricks[i] matches indexHighest
                        if (indexhighest > 1) {
                            for (int i = 0; i < 4; i++) {
                                if (gameState.teamTricks[i] == indexhighest) {
                                    indexhighest = i;
                                    break;
                                }
                            }
                        }

                        Log.d("MendicotLogs", "jjr indexhighest in refreshscreen cardplayed==3 : " + indexhighest);

                        for (int i = 0; i < 4; i++) {
                            Log.d("MendicotLogs",scores[i]+"  jjr  ");
                            scores[i] = -1;


                        }

                    // Sleeps 2500 ms off the UI thread so the finished trick stays on screen, then
                    // reaches the UI only through handler messages.
                    Thread background = new Thread() {
                        public void run() {
                            try {
                                Log.d("MendicotLogs","jjr started sleeping in refreshscreen");

                                Thread.sleep(2500);
                               boolean flham=false;
                                // Host with a teamScores value above 1 and cards left in
                                // hands[value-1] goes to case 4 instead of case 3. Example: value
                                // 2 checks hands[1].
                                if (!(gameState.teamScores[gameState.roundNumber] > 1 && gameState.getPlayerName().equals("host") && hands[gameState.teamScores[gameState.roundNumber]-1].rankCount>0)) {
                                    Log.d("MendicotLogs","jjr values in rs: "+gameState.deckSize+" "+pointCount+" "+eightsPlayed+" "+handsWon+" "+oppHandsWon);
                                    // flham holds back case 2. It is set when
                                    // pointCount+eightsPlayed is 4 and either the two differ or a
                                    // side has 7 hands. Example: 3 and 1 sets it; 2 and 2 with
                                    // hands 6 and 6 does not.
                                    if (pointCount + eightsPlayed == 4) {
                                        if (flhamActive) {
                                            if (pointCount != eightsPlayed || handsWon >= 7 || oppHandsWon >= 7) {
                                                flham=true;
                                                Log.d("MendicotLogs","jjr flham=true in rs");
                                            }
                                        }
                                    }


                                    Message msg1 = new Message();
                                    Log.d("MendicotLogs","jjr calling case 3 from rs");
                                    msg1.what = 3;
                                    handler.sendMessage(msg1);
                                }

                                if (!flham) {
									// Client moves on when the winner's value is not the dealer
									// seat. Host moves on when it is 1.
									if ((gameState.teamScores[gameState.roundNumber]!=gameState.getDealerSeat() && gameState.getPlayerName().equals("client"))
                                            || (gameState.getPlayerName().equals("host") && gameState.teamScores[gameState.roundNumber]==1)) {
                                        Message msg1 = new Message();
                                        Log.d("MendicotLogs","jjr calling case 2 from rs");
                                        msg1.what = 2;
                                        handler.sendMessage(msg1);
									}
                                }
                                if(gameState.teamScores[gameState.roundNumber]>1 && gameState.getPlayerName().equals("host") && hands[gameState.teamScores[gameState.roundNumber]-1].rankCount>0)
                                {
                                    Message msg1 = new Message();
                                    Log.d("MendicotLogs","jjr calling case 4 from rs");
                                    msg1.what = 4;
                                    handler.sendMessage(msg1);
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Input is blocked before the thread starts, so no card can be played during
                    // the pause.
                    inputEnabled = false;
                    background.start();
                    // Stops the turn advance below. An exception thrown earlier leaves this true,
                    // so the turn still advances.
                    movePosChanged = false;
                }

                // Keeps the dialog above the card views just added.
                this.gameLayout.bringChildToFront(this.dialogView);
            } catch (Exception e) {
                Log.d("MendicotLogs", "jjr exception " + e);
            }
            if (movePosChanged) {
                // Advances the turn with wraparound: 3 becomes 0.
                gameState.roundNumber = (gameState.roundNumber + 1) % 4;
                Log.d("MendicotLogs", "jjr increasing turn in rs1: " + gameState.roundNumber);
                cardsPlayed++;
                Log.d("MendicotLogs", "jjr values in rs1: " + gameState.deckSize + " " + pointCount + " " + eightsPlayed + " " + handsWon + " " + oppHandsWon);
                boolean flham = false;
                if (pointCount + eightsPlayed == 4) {
                    if (flhamActive) {
                        if (pointCount != eightsPlayed || handsWon >= 7 || oppHandsWon >= 7) {
                            flham = true;
                            Log.d("MendicotLogs", "jjr flham=true in rs1");
                        }
                    }
                }
                // The host acts when the next seat's value is 1, and the client when it is not.
                // Otherwise the host posts case 4 for a seat above 1 that still holds cards.
                if (!flham && ((gameState.getPlayerName().equals("host") && gameState.teamScores[gameState.roundNumber]==1)
                        || (gameState.getPlayerName().equals("client") && gameState.teamScores[gameState.roundNumber]!=1))) {
                    Message msg1 = new Message();
                    msg1.what = 2;
                    Log.d("MendicotLogs", "jjr calling case 2 from rs1");
                    this.handler.sendMessage(msg1);
                } else if ((gameState.teamScores[gameState.roundNumber] > 1 && gameState.getPlayerName().equals("host")) && hands[gameState.teamScores[gameState.roundNumber] - 1].rankCount > 0) {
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
        // Shifts rankPoints left in place. This works because each read index k+1 is ahead of the
        // write index.
        for (int k =oldPos, temp = oldPos; k < gameState.deckSize; k++, temp++) {
            gameState.rankPoints[temp] = gameState.rankPoints[k + 1];
            cardViewsTemp[temp] = gameState.cardViews[k + 1];
            Log.d("MendicotLogs","jjr k: "+(k + 1)+" temp: "+temp);
        }

        // The shared params give every card except the last a 25 px right margin. mainLayoutparams
        // starts as null and must be set before this runs.
        mainLayoutparams.setMargins(0, 0, 25, 0);
        for (int x = 0; x < gameState.deckSize; x++) {
            Log.d("MendicotLogs","jjr printin x" + x);
            if (x != gameState.deckSize - 1) {
                cardViewsTemp[x].setLayoutParams(mainLayoutparams);
            }

            try {
                // A card that fails to add is logged and skipped, so the rest are still placed.
                contentLayout.addView(cardViewsTemp[x]);
            } catch (Exception e) {
                Log.d("MendicotLogs", "jjr error " + e);
            }
        }
        gameState.cardViews = null;
        // Replace the hand array before listeners are attached, so they bind to the new order.
        gameState.cardViews = cardViewsTemp;
        refreshTable();
        canPlayCard = true;
        setCardListeners(gameState.cardViews);
        Log.d("MendicotLogs","jjr finished refreshing drawer");


    }

}
