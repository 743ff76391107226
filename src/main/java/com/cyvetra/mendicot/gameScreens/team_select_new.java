/*
 * Runs the team-choice step of a Bluetooth Mendicot game for both the host and the clients. On
 * entry, if the shared Pass object reports no connection, the host serialises its player-name
 * array to each client socket. Each client reads that array back, adopts it and works out its own
 * seat. Each team button records the local choice, and a client sends it to the host as one byte.
 * The host reads one byte from every client to fill seats 1 onward, then writes a release byte to
 * each client. Every network step runs on a worker thread that the UI thread joins at once, so the
 * screen waits for each step; once released, both sides open the TEAMS screen.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import resources.R;

public class team_select_new extends Activity {
	
	/**
	 * Compared with "host" to choose which side of each exchange this device runs; any other value
	 * acts as a client.
	 */
	String role;
	int playerCount;
	/**
	 * Host side: the socket at index i is recorded as seat i + 1 when teams are collected.
	 */
	BluetoothSocket[] sockets;
	Button teamOneButton, teamTwoButton;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.random);		
		try{
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			// A failed ad load collapses the view (8 is View.GONE), and a successful load shows it
			// (0 is View.VISIBLE). Any exception from the ad setup is printed, and the screen
			// carries on without the ad.
			mAdView.setAdListener(new AdListener(){
				public void onAdFailedToLoad(LoadAdError adError){
					mAdView.setVisibility(8);
					super.onAdFailedToLoad(adError);
					
				}
				public void onAdLoaded(){
					mAdView.setVisibility(0);
					super.onAdLoaded();
				}
			});
			mAdView.loadAd(adRequest); 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		teamOneButton = (Button) findViewById(R.id.teamOneButton);
		teamTwoButton = (Button) findViewById(R.id.teamTwoButton);
		Pass game = (Pass) getApplication();
		role = game.getPlayerName();
		playerCount = game.getPlayerCount();
		// Stays 0 when the lookup below finds no match; only the client branch stores it through
		// setLocalSeat.
		int localSeat = 0;
		// The local name is matched against the received array, and "not set" is used when no name
		// is stored.
		String playerName = getSharedPreferences("Mendicot", 0).getString("name", "not set");
		
		// Names are exchanged only when Pass reports no connection, so entering this screen while
		// connected goes straight to the buttons.
		if(!game.isConnected()) { 
			if(role.equals("host")) {
				sockets = game.getSockets();
				
				Thread thread = new Thread() {
					public void run() {
						try {
							//send player names to others
							
							for(int i = 0; i < sockets.length; i++) {
								ObjectOutputStream objectOutputStream;
								try {
									Log.d("MendicotLogs", "kvp getting objectoutpustream");
									OutputStream os = sockets[i].getOutputStream();
									Log.d("MendicotLogs", "kvp created objectoutpustream");
									// Creating the ObjectOutputStream writes the stream header,
									// and the flush sends it straight away. That lets the client's
									// ObjectInputStream constructor, which blocks on the header,
									// return before the array arrives.
									objectOutputStream = new ObjectOutputStream(os);
									Log.d("MendicotLogs", "kvp got objectoutpustream");
									objectOutputStream.flush();
									Log.d("MendicotLogs", "kvp flushed objectoutpustream");
									
									objectOutputStream.writeObject(game.getPlayerNames());
									Log.d("MendicotLogs", "kvp wrote to objectoutpustream");
									
								} catch (Exception e1) {
									
									// A failure on one socket is logged and the loop moves on to
									// the next client.
									Log.d("MendicotLogs", "kvp " + e1);
								}
							}		
						} catch (Exception e2) {
							e2.printStackTrace();
						}	
					}	
				};
				thread.start();
				try {
					// Joining right away makes the UI thread wait until every client socket has
					// been written to.
					thread.join();
				} catch (InterruptedException e2) {
					
					e2.printStackTrace();
				}
				    
			
			} else {
				final BluetoothSocket socket = game.getSocket();		
				Thread thread = new Thread() {
					public void run() {
						try {					
							InputStream is = socket.getInputStream();
							Log.d("MendicotLogs", "kvp getting objectinpustream");
							// Only the String[] class descriptor is accepted. The elements are
							// serialised as plain strings with no class descriptor, so a
							// well-formed name array resolves exactly one class,
							// [Ljava.lang.String;. Any other class, and any proxy class, throws
							// InvalidClassException; the catch below logs it and the stored names
							// stay unchanged.
							ObjectInputStream objectInputStream = new ObjectInputStream(is) {
								@Override
								protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
									if (!String[].class.getName().equals(desc.getName())) {
										throw new InvalidClassException(desc.getName(), "unexpected class in player names");
									}
									return super.resolveClass(desc);
								}
								@Override
								protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
									throw new InvalidClassException("proxy", "unexpected class in player names");
								}
							};
							Log.d("MendicotLogs", "kvp created objectinpustream");
							Log.d("MendicotLogs", "kvp read from objectinpustream");
							Object object = objectInputStream.readObject();
							game.setPlayerNames((String[]) object);
							Log.d("MendicotLogs", "kvp set names");
							
							// The player count follows the received array; for example, three
							// names give a count of 3.
							game.setPlayerCount(game.getPlayerNames().length);
						} catch (Exception e1) {

							Log.d("MendicotLogs", String.valueOf(e1.getMessage()));
						}
						
						                    }  
			
				};
			
				thread.start();	
				try {
					thread.join();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				
				// find this player's seat by name
				for (int i = 1; i < game.getPlayerNames().length; i++) {
					if(game.getPlayerNames()[i].equals(playerName)){
						localSeat = i;
					}
				}
				game.setLocalSeat(localSeat);
			} //else
		} //first if
		
		
				
		teamOneButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				// The host fills seat 0 directly, while a client records its own seat locally and
				// then reports the choice to the host.
				if(role.equals("host")){
					game.setChosenTeam(0);
					game.setSeatTeam(0, 0);
				} else {
					game.setChosenTeam(0);
					game.setSeatTeam(game.getLocalSeat(), 0);
					
					// The byte written is the team number itself, 0 for this button, and the host
					// stores it exactly as read.
					Thread thread = new Thread() {
			               public void run() {
			               	try {
			            	   //send the chosen team to host
			            	   game.getSocket().getOutputStream().write(0);
				               
			               	} catch (IOException e) {
			               		e.printStackTrace();
			               	} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 155");
							}
			               }  
			           	
				      };
			    	
					thread.start();	
			    	
				   	try {
						thread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}	
				// Both buttons are made unclickable so a second press cannot send another team
				// byte or repeat the collection.
				teamOneButton.setClickable(false);
				teamTwoButton.setClickable(false);
							
				// collect each client's chosen team
				Thread thread = new Thread() {
		               public void run() {
		            	    Log.d("MendicotLogs", "kvp collecting " + game.getSockets()[0].getRemoteDevice().getName());
		            	    for(int i = 0; i < game.getSockets().length; i++){
			               	try {
			            	   
			            	   // Blocks until client i has pressed a button, then stores the value
			            	   // for seat i + 1. A closed stream makes read return -1, which is
			            	   // then stored as that seat's team.
			            	   int team = game.getSockets()[i].getInputStream().read();
			            	   game.setSeatTeam(i + 1, team);
				               
			               	
			               	} catch (IOException e) {
			               		
			               		e.printStackTrace();
			               	} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 188");
							}
		            	    }
		               }  
		           	
			      };
				  
				
				// The collector thread is built for both roles but started only by the host; a
				// client goes straight to waiting for the release byte.
				if(role.equals("host")){
					    	
					thread.start();	
				    	
				   	try {
						thread.join();
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					 //send a signal so others know teams have been collected
					
					Thread thread2 = new Thread() {
						public void run() {
							try {
								for(int i = 0; i < game.getSockets().length; i++) {								    			        	    
								    // The release byte is written only after every team byte has
								    // been read, so no client leaves before the host has all the
								    // seats' teams.
								    game.getSockets()[i].getOutputStream().write(2);										   
							    }
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 219");
							}	
						}	
					};
					thread2.start();	
				    	try {
							thread2.join();
						
							// Navigation happens only if the join returns normally; an interrupt
							// leaves the player on this screen with both buttons disabled.
							Intent it = new Intent("com.ttp.mendicot.TEAMS");
							startActivity(it);    
							finish();	
						} catch (InterruptedException e) {
							
							e.printStackTrace();
						}
			    				    				
				} else {
					//client then waits for the host's signal that teams have been collected.
					
					Thread thread2 = new Thread() {
			               public void run() {
			               	try {
			            	   // The value is ignored: any byte, end of stream or an I/O error
			            	   // ends the wait, and the client moves on to the TEAMS screen.
			            	   game.getSocket().getInputStream().read();
				               
			               	} catch (IOException e) {
			               		e.printStackTrace();
			               	} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 247");
							}
			               }  
			           	
				      };
			    	
					thread2.start();	
			    	
				   	try {
						thread2.join();
						
						Intent it = new Intent("com.ttp.mendicot.TEAMS");
						startActivity(it);    
						finish();	
						
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} //else
			
			} //onclick
		});
		
		
		// Same flow as the team-one handler but with team 1: the same seat recording, one-byte
		// report, collection and release.
		teamTwoButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				if(role.equals("host")){
					game.setChosenTeam(1);
					game.setSeatTeam(0, 1);
				} else {
					game.setChosenTeam(1);
					game.setSeatTeam(game.getLocalSeat(), 1);
					
					// Sends team 1 as a single byte for the host's collector to store against this
					// client's seat.
					Thread thread = new Thread() {
			               public void run() {
			               	try {
			            	   //send the chosen team to host
			            	   game.getSocket().getOutputStream().write(1);
				               
			               	} catch (IOException e) {
			               		e.printStackTrace();
			               	} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 291");
							}
			               }  
			           	
				      };
			    	
					thread.start();	
			    	
				   	try {
						thread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}	
				teamOneButton.setClickable(false);
				teamTwoButton.setClickable(false);
							
				// collect each client's chosen team
				Thread thread = new Thread() {
		               public void run() {
		            	    
		            	    for(int i = 0; i < game.getSockets().length; i++){
			               	try {
			            	   
			            	   // As in the other handler, socket i fills seat i + 1, in array
			            	   // order, blocking until that client has answered.
			            	   int team = game.getSockets()[i].getInputStream().read();
			            	   game.setSeatTeam(i + 1, team);
				               
			               	
			               	} catch (IOException e) {
			               		
			               		e.printStackTrace();
			               	} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 324");
							}
		            	    }
		            	    
		               }  
		           	
			      };
				  
				
				if(role.equals("host")){
					    	
					thread.start();	
				    	
				   	try {
						thread.join();
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					 //send a signal so others know teams have been collected
					
					Thread thread2 = new Thread() {
						public void run() {
							try {
								for(int i = 0; i < game.getSockets().length; i++) {								    			        	    
								    game.getSockets()[i].getOutputStream().write(2);										   
							    }
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 355");
							}	
						}	
					};
					thread2.start();	
				    	try {
							thread2.join();
						
							Intent it = new Intent("com.ttp.mendicot.TEAMS");
							startActivity(it);    
							finish();	
						} catch (InterruptedException e) {
							
							e.printStackTrace();
						}    				    				
				} else {
					//client then waits for the host's signal that teams have been collected.
					
					Thread thread2 = new Thread() {
			               public void run() {
			               	try {
			            	   game.getSocket().getInputStream().read();
				               
			               	} catch (IOException e) {
			               		e.printStackTrace();
			               	} catch (Exception e) {
								e.printStackTrace();
								Log.d("MendicotLogs", "kvp line 383");
							}
			               }  
			               
				      };
			    	
					thread2.start();	
			    	
				   	try {
						thread2.join();
						
						Intent it = new Intent("com.ttp.mendicot.TEAMS");
						startActivity(it);    
						finish();	
						
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} //else
					
			}
		});
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fields are cleared on destroy, and System.gc below only asks the runtime to collect.
		teamOneButton = null;
		teamTwoButton = null;
		role = null;
		
		System.gc();
	}

	
}
