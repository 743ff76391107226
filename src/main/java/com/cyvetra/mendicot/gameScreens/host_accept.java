/*
 * Hosts the Bluetooth lobby. A setup thread, joined at once, asks for 300 seconds of
 * discoverability and sizes clientSockets to playerCount-1 before any listener starts. Three
 * listener threads each open an RFCOMM server on their own UUID and accept one connection. Each
 * expects the byte 7 and echoes it back, then claims the next slot under a lock on the activity. A
 * waiting thread polls connectedCount until every slot is filled, reads each client's name and
 * stores seat 0, the sockets and the names in Pass before starting team selection. onDestroy
 * interrupts the threads and closes the stored server sockets.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import resources.R;

import java.io.InputStream;
import java.util.UUID;

public class host_accept extends Activity {
	
	BluetoothAdapter bluetoothAdapter;
	
	Thread waitThread;
	/**
	 * Slots fill in handshake order, so index i is the i-th client to finish, not the listener's
	 * UUID number.
	 */
	BluetoothSocket[] clientSockets;
	/**
	 * Volatile so that the waiting thread's polling loop sees the counts written by the listener
	 * threads.
	 */
	volatile int playerCount, connectedCount;
	UUID[] uuids;
	/**
	 * One listener thread per UUID slot in uuids.
	 */
	Thread x,y,z;
	// The listeners' server sockets: a blocked accept() ends only when its socket closes.
	BluetoothServerSocket[] servers = new BluetoothServerSocket[3];

	public host_accept()
	{
		uuids = new UUID[3];
		connectedCount = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The discoverability request returns 0 (RESULT_CANCELED) when refused, and that closes
		// the lobby.
		if (resultCode == 0)
			finish();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.host_accept);

		((Pass) getApplication()).setPlayerName("host");

		try {

			AdView adView = (AdView) this.findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					adView.setVisibility(View.GONE);

					super.onAdFailedToLoad(error);
				}

			});

			adView.loadAd(adRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		uuids[0] = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a60");
		uuids[1] = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a61");
		uuids[2] = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a62");

		Thread thread = new Thread() {

			@Override
			public void run() {

				Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

				i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);

				try {
					// Starting the request from a background thread does not wait for the user's
					// answer; the result arrives later in onActivityResult.
					startActivityForResult(i, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				
				playerCount = ((Pass) getApplication()).getPlayerCount();

				Log.d("MendicotLogs", "########### jjr N="+ playerCount +" ##################");
				
				// For example, playerCount 4 gives three slots, one for each listener; playerCount
				// 2 gives one slot, and the first listener to finish the handshake takes it.
				clientSockets = new BluetoothSocket[playerCount-1];

				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				
					
			}

		};

		thread.start();

		try {
			// Joined before the listeners are created, so bluetoothAdapter, playerCount and
			// clientSockets are set when they read them.
			thread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}

		x = new Thread() {

			BluetoothServerSocket bserver;
			BluetoothSocket socket = null;

			@Override
			public void run() { /* blocking call! */

				try {
					
					try {
						// On platforms without the insecure variant, NoSuchMethodError leads to
						// the secure listener on the same UUID.
						bserver = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("Connect",uuids[0]);
					}
					catch(java.lang.NoSuchMethodError e)
					{
						Log.d("MendicotLogs", "jjr in nosuchmethod");
						bserver = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Connect",uuids[0]);
					}
					// Kept so that onDestroy can close it.
					servers[0] = bserver;

					Log.d("MendicotLogs", "***************** harami jjr created SDP entry ***************** using uuid 0");

					socket = bserver.accept(); /*
												 * blocking call! will return
												 * when connected
												 */
					if(connectedCount < playerCount-1)
					{
						
						// A connection that arrives after every slot is full skips the handshake
						// and is not stored.
						InputStream in =socket.getInputStream(); 
						
						int reply;
						try {
							// The client must send the byte 7; any other value, including -1 at
							// end of stream, leaves this socket unstored.
							reply = in.read();
						}
						catch (Exception e)
						{
							bserver.close();
							// After a failed read the server is closed and run() listens again on
							// the same UUID; setting reply to -1 afterwards keeps the failed
							// socket out of the slots.
							run();
							reply = -1;
						}
						// Listeners may finish handshakes at once: each takes a slot of its own,
						// and none past the last.
						synchronized (host_accept.this) {
						// The slot check is repeated under the lock: with one slot left, two
						// listeners can both pass the earlier check, and only the first to lock
						// takes it.
						if(reply == 7 && connectedCount < playerCount-1)
						{
							// Echoing 7 tells the client it holds a slot.
							socket.getOutputStream().write(7);
							
							clientSockets[connectedCount] = socket;
							connectedCount++;
						}
						}
					}
					Log.d("MendicotLogs", "*harami jjr accepted connection*" + (socket.getRemoteDevice()).getName());

					// Each listener takes one connection and then stops listening on its UUID.
					bserver.close(); /* stop listening for more connections */

				} catch (Exception e) {

					e.printStackTrace();
					Log.d("MendicotLogs", "jjr socket error " + e);
				}

			}
		};

		// Same steps as x, on uuids[1].
		y = new Thread() {

			BluetoothServerSocket bserver;
			BluetoothSocket socket = null;

			@Override
			public void run() { /* blocking call! */

				try {		
					
					try {
						bserver = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("Connect",uuids[1]);
					}
					catch(java.lang.NoSuchMethodError e)
					{
						Log.d("MendicotLogs", "jjr in nosuchmethod");
						bserver = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Connect",uuids[1]);
					}
					servers[1] = bserver;

					Log.d("MendicotLogs", "***************** harami jjr created SDP entry ***************** using uuid 1");

					socket = bserver.accept(); /*
												 * blocking call! will return
												 * when connected
												 */

					if(connectedCount < playerCount-1)
					{
						InputStream in =socket.getInputStream(); 
						
						int reply;
						try {
							reply = in.read();
						}
						catch (Exception e)
						{
							bserver.close();
							run();
							reply = -1;
						}
						synchronized (host_accept.this) {
						if(reply == 7 && connectedCount < playerCount-1)
						{
							socket.getOutputStream().write(7);
							
							clientSockets[connectedCount] = socket;
							connectedCount++;
						}
						}
					}
					
					Log.d("MendicotLogs", "*harami jjr accepted connection*" + (socket.getRemoteDevice()).getName());

					bserver.close(); /* stop listening for more connections */

				} catch (Exception e) {

					e.printStackTrace();
					Log.d("MendicotLogs", "jjr socket error " + e);
				}

			}
		};

		// Same steps as x, on uuids[2].
		z = new Thread() {

			BluetoothServerSocket bserver;
			BluetoothSocket socket = null;

			@Override
			public void run() { /* blocking call! */

				try {
					
					try {
						bserver = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("Connect",uuids[2]);
					}
					catch(java.lang.NoSuchMethodError e)
					{
						Log.d("MendicotLogs", "jjr in nosuchmethod");
						bserver = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Connect",uuids[2]);
					}
					servers[2] = bserver;

					Log.d("MendicotLogs", "***************** harami jjr created SDP entry ***************** using uuid 2");

					socket = bserver.accept(); /*
												 * blocking call! will return
												 * when connected
												 */

					if(connectedCount < playerCount-1)
					{

						InputStream in =socket.getInputStream(); 
						
						int reply;
						try {
							reply = in.read();
						}
						catch (Exception e)
						{
							bserver.close();
							run();
							reply = -1;
						}
						synchronized (host_accept.this) {
						if(reply == 7 && connectedCount < playerCount-1)
						{
							socket.getOutputStream().write(7);
							
							clientSockets[connectedCount] = socket;
							connectedCount++;
						}
						}
					}
					
					Log.d("MendicotLogs", "*harami jjr accepted connection*" + (socket.getRemoteDevice()).getName());

					bserver.close(); /* stop listening for more connections */

				} catch (Exception e) {

					e.printStackTrace();
					Log.d("MendicotLogs", "jjr socket error " + e);
				}

			}
		};

		x.start();
		y.start();
		z.start();

		// thread for waiting for clients to send names
		Thread a = new Thread() {

			@Override
			public void run() {
				
				// Checks every 100 ms; an interrupt from onDestroy ends the thread before it
				// touches Pass.
				while(connectedCount < playerCount-1)
				{
					// wait until all clients are connected, or until the lobby closes
					try {
						sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				
				final Pass pass = ((Pass) getApplication());
				
				// The host holds seat 0.
				pass.setLocalSeat(0);

				// Sockets are handed over in handshake order, so a client's seat is its slot index
				// plus 1.
				pass.setSockets(clientSockets);

				// Index 0 is the host's own saved name, and index i+1 is the name sent over
				// clientSockets[i].
				String[] playerNames = new String[clientSockets.length + 1];

				SharedPreferences settings = host_accept.this.getSharedPreferences("Mendicot", 0);

				playerNames[0] = settings.getString("name", "not set");

				for (int i = 0; i < clientSockets.length; i++) {

					try {

						// A single read of up to 1024 bytes is taken as the whole name; trim()
						// removes the unused zero bytes, so a 5-byte name keeps only those 5
						// characters.
						byte[] b = new byte[1024];

						Log.d("MendicotLogs", "jjr gettng inpustream");

						InputStream in = clientSockets[i].getInputStream();
						Log.d("MendicotLogs", "jjr got inpustream");

						/* read the client's name from the socket */

						in.read(b);

						String name = new String(b, "UTF-8");
						Log.d("MendicotLogs", "jjr read from inpustream");

						playerNames[i + 1] = name.trim();

						Log.d("MendicotLogs", "jjr client " + i + " " + playerNames[i + 1]);

					} catch (Exception e) {
						Log.d("MendicotLogs", "jjr in exception: " + e);
						// On failure the whole screen setup runs again, on the UI thread.
						host_accept.this.runOnUiThread(host_accept.this::recreate);
						return;
					}

				}

				// Names are stored before the next screen starts so that it can read them.
				pass.setPlayerNames(playerNames);

				Intent i = new Intent("com.ttp.mendicot.TEAM_SELECT_NEW");
				host_accept.this.startActivity(i);
				host_accept.this.finish();
			}
		};

		waitThread = a;
		a.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		
		uuids = null;
	
		try {

			bluetoothAdapter.cancelDiscovery();
			bluetoothAdapter = null;

			// Interrupting ends the waiting thread's sleep; closing each stored server socket
			// below makes a blocked accept() throw, which its listener logs.
			x.interrupt();
			y.interrupt();
			z.interrupt();
			waitThread.interrupt();
			for (BluetoothServerSocket server : servers)
				if (server != null)
					server.close();
		} catch (Exception e) {

		}

		System.gc();
	}
}
