/*
 * Shows the end-of-game screen for a Mendicot hand and sends the player either into another game
 * or back to the menu. onCreate copies the running statistics from the launching intent into the
 * shared Pass application object. It then picks a layout and sound from the win and cot flags and
 * wires two buttons. In mode 1 the play-again button first runs a one-byte Bluetooth handshake:
 * the host side uses hostWaitThenTellAll and the client side uses clientSendThenListen, so each
 * device waits until all players have pressed it. The menu button adds the statistics to the
 * stored totals, switches Bluetooth off and clears round state.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.OutputStream;
import java.util.Calendar;

import resources.R;

public class playAgain extends Activity {
	
	/**
	 * Application-wide state shared with the game screens; it is assigned in onCreate before any
	 * button can be pressed, so the click handlers and both handshake methods can rely on it.
	 */
	Pass pass;
	
	/**
	 * Client half of the rematch handshake: it writes one byte to the host, then blocks on a
	 * single-byte read until the host answers. The value read is discarded, and end of stream or
	 * an I/O error also ends the wait. Errors are logged rather than thrown, so the caller still
	 * goes on to start the next game.
	 */
	public void clientSendThenListen() {
		try {
			// client
			
			OutputStream os = pass.getSocket().getOutputStream();
			os.write(43); // 43 ascii value of +
			os.flush();
			pass.getSocket().getInputStream().read();
			
		} catch (Exception e) {
			Log.d("MendicotLogs", "kvp clientSendThenListen error: " + e);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Host half of the handshake: it reads one byte from each client socket in array order,
	 * blocking on each until that client has written. Only then does it write one byte to every
	 * socket, so the clients blocked in clientSendThenListen are all released after the last one
	 * has pressed play again.
	 */
	public void hostWaitThenTellAll() {
		try {
			// server
			
			for (int j = 0; j < pass.getSockets().length; j++) {
				pass.getSockets()[j].getInputStream().read();
			}
			
			for (int j = 0; j < pass.getSockets().length; j++) {
				OutputStream os = pass.getSockets()[j].getOutputStream();
				os.write(52); // 52 ascii value of 4
				os.flush();
			}
			
		} catch (Exception e) {
			Log.d("MendicotLogs", "kvp hostWaitThenTellAll error: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Back presses are swallowed, so the two buttons are the only way off this screen.
	 */
	@Override
	public void onBackPressed(){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pass=(Pass) getApplication();
		final SharedPreferences prefs=getSharedPreferences("Mendicot", 0);
		pass.backStyle=prefs.getInt("back", 0);

		// The incoming total is raised by one to count the game just finished; for example, an
		// extra of 4 is stored as 5.
		pass.totalGames=getIntent().getExtras().getInt("totalGames");
		++pass.totalGames;
		// The won, lost, cots-given and cots-taken counts are parked in these Pass fields, and the
		// menu button reads them back to add them to the stored totals.
		pass.passCount=getIntent().getExtras().getInt("gamesWon");
		
		pass.meldScore=getIntent().getExtras().getInt("gamesLost");
		pass.teamAScore=getIntent().getExtras().getInt("cotsGiven");
		pass.teamBScore=getIntent().getExtras().getInt("cotsTaken");
		// The session start time is kept so the menu button can turn the elapsed time into whole
		// minutes.
		pass.lastMoveTime=getIntent().getExtras().getLong("startTime");
		pass.aiEnabled = false;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// Captured once here for the menu handler; it is null on a device without a Bluetooth
		// adapter, and the handler checks for that.
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		pass.turnIndex = getIntent().getExtras().getInt("turn");
		Log.d("MendicotLogs", "kvp playedfirst: " + pass.turnIndex);
		
		// The win and cot extras choose one of four layouts: win_cot with a sound, win without
		// one, lose_cot without one, and lose with a sound.
		if(getIntent().getExtras().getBoolean("win")){
			if(getIntent().getExtras().getBoolean("cot")){
				pass.mediaPlayer = MediaPlayer.create(this, R.raw.win_cot_sound);
				if(pass.mediaPlayer!=null){
					pass.mediaPlayer.start();
				}
				// Mode 1 goes back to the Bluetooth table, chosen as transferring_images does, and
				// needs the handshake; any other mode restarts the single-player screen directly.
				if(getIntent().getExtras().getInt("mode")==1){
										
					setContentView(R.layout.win_cot);
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							if(pass.mediaPlayer!=null){
								pass.mediaPlayer.stop();
							}
							
							if (pass.getPlayerName().equals("host")) {
								hostWaitThenTellAll();
							} else {
								clientSendThenListen();
							}
							
							// Exactly three players open the three-player table; any other count
							// opens the two-player one.
							Intent it=new Intent(pass.getPlayerCount()==3 ? "com.ttp.mendicot.GAME_SCREEN" : "com.ttp.mendicot.GAME_SCREEN_TWOPLAYER");
							startActivity(it);
							finish();
						}
					});
				} else {
					setContentView(R.layout.win_cot);
					
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							if(pass.mediaPlayer!=null){
								pass.mediaPlayer.stop();
							}
							Intent it=new Intent("com.ttp.mendicot.GAME_SCREEN_SINGLE");
							startActivity(it);   
							finish();
						}
					});
				}
			} else {
				if(getIntent().getExtras().getInt("mode")==1){
					setContentView(R.layout.win);
					
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							if (pass.getPlayerName().equals("host")) {
								hostWaitThenTellAll();
							} else {
								clientSendThenListen();
							}
							
							Intent it=new Intent(pass.getPlayerCount()==3 ? "com.ttp.mendicot.GAME_SCREEN" : "com.ttp.mendicot.GAME_SCREEN_TWOPLAYER");
							startActivity(it);   
							finish();
						}
					});
				} else {
					setContentView(R.layout.win);
					
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							Intent it=new Intent("com.ttp.mendicot.GAME_SCREEN_SINGLE");
							startActivity(it);    
							finish();
						}
					});
				}
			}
		} else {
			if(getIntent().getExtras().getBoolean("cot")){
				if(getIntent().getExtras().getInt("mode")==1){
					setContentView(R.layout.lose_cot);
					
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							if (pass.getPlayerName().equals("host")) {
								hostWaitThenTellAll();
							} else {
								clientSendThenListen();
							}
							
							Intent it=new Intent(pass.getPlayerCount()==3 ? "com.ttp.mendicot.GAME_SCREEN" : "com.ttp.mendicot.GAME_SCREEN_TWOPLAYER");
							startActivity(it);  
							finish();
						}
					});
				} else {
					setContentView(R.layout.lose_cot);
					
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							Intent it=new Intent("com.ttp.mendicot.GAME_SCREEN_SINGLE");
							startActivity(it);    
							finish();
						}
					});
				}
			} else {
				pass.mediaPlayer = MediaPlayer.create(this, R.raw.lose_sound);
				if(pass.mediaPlayer!=null){
					pass.mediaPlayer.start();
				}
				if(getIntent().getExtras().getInt("mode")==1){
					setContentView(R.layout.lose);
					
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							if(pass.mediaPlayer!=null){
								pass.mediaPlayer.stop();
							}
							if (pass.getPlayerName().equals("host")) {
								hostWaitThenTellAll();
							} else {
								clientSendThenListen();
							}
							
							Intent it=new Intent(pass.getPlayerCount()==3 ? "com.ttp.mendicot.GAME_SCREEN" : "com.ttp.mendicot.GAME_SCREEN_TWOPLAYER");
							startActivity(it);    
							finish();
						}
					});
				} else {
					setContentView(R.layout.lose);
					
					((Button)findViewById(R.id.playAgainButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							if(pass.mediaPlayer!=null){
								pass.mediaPlayer.stop();
							}
							Intent it=new Intent("com.ttp.mendicot.GAME_SCREEN_SINGLE");
							startActivity(it);    
							finish();
						}
					});
				}
			}
		}
		
		
		((Button)findViewById(R.id.menuButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				SharedPreferences.Editor editor;
				
				// add this session's statistics to the stored totals
				if(getIntent().getExtras().getInt("mode")==0){
					editor=prefs.edit();
					editor.putInt("totalgames", prefs.getInt("totalgames", 0)+pass.totalGames);
					editor.putInt("gameswon", prefs.getInt("gameswon", 0)+pass.passCount);
					editor.putInt("gameslost", prefs.getInt("gameslost", 0)+pass.meldScore);
					editor.putInt("cotsgiven", prefs.getInt("cotsgiven", 0)+pass.teamAScore); 
					editor.putInt("cotstaken", prefs.getInt("cotstaken", 0)+pass.teamBScore); 
					// Elapsed minutes use integer division, so a session that started 1,530,000 ms
					// ago adds 25 minutes, not 25.5.
					editor.putLong("minPlayed", prefs.getLong("minPlayed", 0)+(Calendar.getInstance().getTimeInMillis()-pass.lastMoveTime)/60000);

				} else {
					// Any mode other than 0 accumulates into the separate TP-suffixed keys, so
					// mode 0 keeps its own totals.
					editor=prefs.edit();
					editor.putInt("totalgamesTP", prefs.getInt("totalgamesTP", 0)+pass.totalGames);
					editor.putInt("gameswonTP", prefs.getInt("gameswonTP", 0)+pass.passCount);
					editor.putInt("gameslostTP", prefs.getInt("gameslostTP", 0)+pass.meldScore);
					editor.putInt("cotsgivenTP", prefs.getInt("cotsgivenTP", 0)+pass.teamAScore);
					editor.putInt("cotstakenTP", prefs.getInt("cotstakenTP", 0)+pass.teamBScore);
					editor.putLong("minPlayedTP", prefs.getLong("minPlayedTP", 0)+(Calendar.getInstance().getTimeInMillis()-pass.lastMoveTime)/60000);
				}
				// commit writes synchronously, so the totals are stored before this screen
				// finishes.
				editor.commit();
				
				// No handshake byte is sent to the other players on this path; the local adapter
				// is simply switched off if it is on.
				if(bluetoothAdapter!=null && bluetoothAdapter.isEnabled()){
					bluetoothAdapter.disable();
				}
				if(pass.mediaPlayer!=null){
					pass.mediaPlayer.stop();
				}
				// Round state and flags are cleared before the menu opens, so the next game starts
				// at turn 0 with voice on and AI off.
				pass.resetRound();
                pass.voiceEnabled = true;
                pass.aiEnabled = false;
                pass.turnIndex = 0;
				Intent it=new Intent("com.ttp.mendicot.MENU");
				startActivity(it);    
				finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This only asks the runtime to collect; it does not guarantee that any memory is freed.
		System.gc();
	}

		
	
}
