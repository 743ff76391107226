package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.OutputStream;
import java.util.Calendar;

public class game_screen_twoPlayer extends Activity {

    Bitmap cardBitmap, backBitmap;
    ImageView handImageOne, handImageTwo, cardImageThree, cardImageFive, bottomCardView;
    TextView playerThreeScore, statusText;
    int cardImageIds[] = new int[52];
    Context context = this;
    int pointCount = 0, playerScores[] = {0, 0, 0, 0}, eightsPlayed = 0;
    int playerTricks[] = {0, 0, 0, 0}, currentTrickSize = 0, playerBids[] = {0, 0, 0, 0}, leadSuit = -1;
    boolean inputEnabled = true, canPlayCard = false, firstCardPlayed = false;
    int trumpSuit = -1, indexOfHighest = 0, cardsPlayedInTrick = 0, teamScores[] = new int[4];
    boolean[][] playerHands;
    boolean aiPaused = false;
    MediaPlayer mediaPlayer, followSound, cardSound;
    Thread aiThread;
    TranslateAnimation rightAnimation, leftAnimation;
    Pass gameState;
    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock keyguardLock;
    GameState hands[];
    Handler handler;

    /**
     * Card values are encoded as suit * 13 + rank, so value 21 gives suit 21 / 13 = 1 and rank 21
     * % 13 = 8. Listeners are attached only for the first deckSize views as of this call.
     */
    public void setCardListeners(final ImageView cardImageViews[]) {
        for (int i = 0; i < gameState.deckSize; i++) {
            Log.d("MendicotLogs", "jjr jjrx" + i);
            // The anonymous listener can only capture an effectively final copy of the loop index.
            final int finalI = i;
            cardImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // a card off the lead suit may only be played when the hand holds none of it
                    if (gameState.teamScores[gameState.roundNumber] == gameState.getDealerSeat() && canPlayCard && inputEnabled && gameState.aiEnabled && (gameState.rankPoints[finalI]/13 == leadSuit || cardsPlayedInTrick == 0 || !hasLeadSuitCard())) {
                        // Cleared before anything else so a second tap is ignored until play is
                        // handed back.
                        canPlayCard = false;
                        Log.d("MendicotLogs", "jjr in setlisteners: " + gameState.roundNumber + " " + gameState.rankPoints[finalI] + " " + gameState.teamScores[gameState.roundNumber] + " " + leadSuit);
                        if (cardsPlayedInTrick == 0) {
                            // The first card of a trick fixes the suit everyone else must follow.
                            leadSuit = gameState.rankPoints[finalI] / 13;
                        }
                        if (gameState.getPlayerName().equalsIgnoreCase("host")) {
                            Log.d("MendicotLogs", "jjr calling knowledgebase from setlisteners");
                            updateKnowledgeBase(gameState.rankPoints[finalI], gameState.teamScores[gameState.roundNumber]);
                        }

                        // Cards of rank index 8 are counted separately and their suit is recorded
                        // in several tables.
                        if ((gameState.rankPoints[finalI]) % 13 == 8) {
                            playerBids[currentTrickSize] = gameState.rankPoints[finalI] / 13;
                            currentTrickSize++;
                            pointCount++;
                            eightsPlayed++;
                            playerScores[gameState.rankPoints[finalI] / 13] = 1;
                            playerTricks[gameState.rankPoints[finalI] / 13] = 1;
                        }

                        // Following suit stores the plain rank as this seat's value for the trick.
                        if (hasLeadSuitCard()) {
                            teamScores[gameState.roundNumber] = (gameState.rankPoints[finalI] % 13);
                        } else {
                            // Marks seat 0 as holding none of the lead suit.
                            playerHands[0][leadSuit] = true;


                            // The first off-suit card of the game declares its suit as trump. The
                            // host also copies it into hands 1 and 2.
                            if (!firstCardPlayed) {
                                firstCardPlayed = true;
                                trumpSuit = gameState.rankPoints[finalI] / 13;
                                if (gameState.getPlayerName().equalsIgnoreCase("host")) {
                                    for (int i = 1; i <= 2; i++) {
                                        hands[i].done = true;
                                        hands[i].current = trumpSuit;
                                    }
                                }
                                // Adding 13 lifts a trump's rank above every non-trump rank (0 to
                                // 12), so a trump 2 scores 15 and beats a lead-suit ace at 12.
                                teamScores[gameState.roundNumber] = gameState.rankPoints[finalI] % 13 + 13;
                                mediaPlayer.start();
                                Message message = new Message();
                                // Message 5 carries the new trump suit to the handler.
                                message.what = 5;
                                message.arg1 = gameState.rankPoints[finalI] / 13;
                                handler.sendMessage(message);
                            } else if (gameState.rankPoints[finalI] / 13 == trumpSuit) {
                                teamScores[gameState.roundNumber] = gameState.rankPoints[finalI] % 13 + 13;
                                followSound.start();
                            }
                        }

                        int indexhighest = -1;
                        for (int k = 0; k < 4; k++) {
                            if (gameState.teamTricks[k] == gameState.teamScores[indexOfHighest]) break;
                        }
                        indexhighest = -1;
                        // Starting at -1 lets a value of 0 win. The strict comparison keeps the
                        // lower seat on a tie.
                        for (int k = 0; k < 4; k++) {
                            if (teamScores[k] > indexhighest) {
                                indexOfHighest = k;
                                indexhighest = teamScores[k];
                            }
                        }

                        Log.d("MendicotLogs", "jjr indexhighest in listener: " + indexOfHighest);

                        // One fewer card remains in this hand.
                        gameState.deckSize--;

                        Log.d("MendicotLogs", leadSuit + " jjr and " + gameState.rankPoints[finalI] % 13);

                        Log.d("MendicotLogs", finalI + " --> jjr rem: " + gameState.deckSize);

                        Log.d("MendicotLogs", "jjr jjrx" + finalI);

                        Log.d("MendicotLogs", "jjr played here " + gameState.rankPoints[finalI]);

                        // Message 1 passes the played card's index to the handler.
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = finalI;
                        message.arg2 = finalI;
                        handler.sendMessage(message);

                        // The host sends the card to every connected socket. A failing socket is
                        // logged and the rest still receive it. A client sends only to the host.
                        if(gameState.getPlayerName().equals("host")) {
                            OutputStream out[] = new OutputStream[gameState.getSockets().length];
                            for (int j = 0; j < gameState.getSockets().length; j++) {
                                try {
                                    Log.d("MendicotLogs", "(setlisteners) jjr host played card telling " + gameState.getSockets()[j].getRemoteDevice().getName());
                                    out[j] = gameState.getSockets()[j].getOutputStream();
                                    // OutputStream.write(int) sends only the low byte, which holds
                                    // every card value from 0 to 51.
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
        // Pauses the AI while the quit dialog is open. It resumes on "No" or when the dialog is
        // cancelled.
        aiPaused = true;
        final CharSequence[] items = {"Yes", "No"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Sure you want to quit?");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                        keyguardLock = keyguardManager.newKeyguardLock("keyguard");
                        keyguardLock.reenableKeyguard();
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        bluetoothAdapter.disable();
                        SharedPreferences mendicotStats = getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
                        SharedPreferences.Editor statsEditor = mendicotStats.edit();
                        // Each stat is added to its stored total, starting from 0 when the key is
                        // absent.
                        statsEditor.putInt("totalgamesTP", mendicotStats.getInt("totalgamesTP", 0) + gameState.trickCount);
                        statsEditor.putInt("gameswonTP", mendicotStats.getInt("gameswonTP", 0) + gameState.passCount);
                        statsEditor.putInt("gameslostTP", mendicotStats.getInt("gameslostTP", 0) + gameState.meldScore);
                        statsEditor.putInt("cotsgivenTP", mendicotStats.getInt("cotsgivenTP", 0) + gameState.teamAScore);
                        statsEditor.putInt("cotstakenTP", mendicotStats.getInt("cotstakenTP", 0) + gameState.teamBScore);

                        // Integer division truncates to whole minutes, so 150000 ms adds 2.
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
        // A cancelled dialog picks no item, so the AI has to be resumed here as well.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                aiPaused = false;
            }
        });
    }
}
