/*
 * Runs a four-seat Bluetooth card game, from enabling the radio and linking phones, through team
 * choice and picture exchange, to dealing and relaying moves. The phones form a star: joiners hold
 * one socket to the host, the host holds one per joiner, and the host re-sends every complete
 * message it reads to the other joiners. Every message is text of the form "<sender MAC> ~~~
 * <content> %%% ", read on one thread per socket and split into parts by processMessage.
 * Start-and-finish token pairs mark multi-message streams (team order, pictures, cards), and
 * per-sender flags route the messages in between. The steps must come in this order: START GAME,
 * HUMANS, team picks, team order, pictures, cards, then moves; later steps depend on state the
 * earlier ones filled in.
 */
package com.cyvetra.mendicot.Multiplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cards.AiPlayer;
import cards.DeckBase;
import cards.GameManager;
import cards.ShuffledDeck;

import resources.R;

import voicechat.BluetoothConnection;
import voicechat.MessageUtils;

/**
 * Fields here are read and written both by the UI thread and by the socket reader threads started
 * in listenOn; only processMessage and appendToBuffer are synchronized.
 */
public class MultiplayerBluetooth extends Activity {

/**
 * This class is responsible for the Bluetooth multiplayer mode in this game.
 * It needs to cover the following operations:
 * 
 * 1. Setting up Bluetooth, connecting to other devices, and maintaining the connection(s) while the game is in progress.
 * 2. Team formation
 * 3. Dealing cards
 * 4. Handling communications about moves
 * 5. Replacing a dropped out player with AI
 */
Context c = this;

public BluetoothAdapter bluetoothAdapter = null;
/**
 * Number of seats; it sizes disconnectedFlags, players and the deck, and bounds the seat loop in
 * showPlayerImages, which therefore expects teamOrder to hold four entries.
 */
private final int maxPlayers = 4;
/**
 * Count of human players including this device. The host derives it from its open client sockets;
 * joiners take it from the HUMANS message. replaceWithAI lowers it by one per departure. Game
 * start waits until imageBytes holds at least this many pictures.
 */
int humanCount = 1;
/**
 * Decides whether sendBytes writes to every client socket or to the single socket, and whether
 * complete incoming messages are relayed.
 */
boolean isHost = false;
/**
 * Parallel lists filled by the discovery receiver: position n in the name list shown to the user
 * is the device at position n in foundDevicesAdapter.
 */
ArrayAdapter foundDevicesAdapter = null, deviceNamesAdapter = null;


/**
 * Framing is 17 MAC characters, then the 5-character separator, content, then the 5-character end
 * token, so any framed message with content is longer than 27 characters, which listenOn relies
 * on. Tokens are matched with equals or contains on the trimmed content, so team-pick and HUMANS
 * messages carry extra text after their token.
 */
public final String separatorToken = " ~~~ ", startGameToken = "START GAME", teamAToken = "TEAM-A", teamBToken = "TEAM-B",
		sendingTeamsToken = "SENDING TEAMS", finishedSendingTeamsToken = "FINISHED SENDING TEAMS",
		sendingImageToken = "SENDING IMAGE", finishedSendingImageToken = "FINISHED SENDING IMAGE",
		humansToken = "HUMANS", sendingCardsToken = "SENDING CARDS", finishedSendingCardsToken = "FINISHED SENDING CARDS",
		messageEndToken = " %%% ", playedToken = "PLAYED",playAgainToken="PLAY AGAIN",quitToken="I QUIT",leftToken="PLAYER LEFT";

/**
 * Insertion-ordered maps from MAC (or "BotN") to display name; the order players joined each team
 * decides who sits where in sendTeams.
 */
Map teamAPlayers = new LinkedHashMap(),teamBPlayers = new LinkedHashMap();
ArrayAdapter teamAAdapter = null,teamBAdapter = null;
RelativeLayout menuLayout;
Button hostButton;
Button joinButton;
ProgressDialog waitDialog;
Dialog deviceDialog,connectedDialog;
View lobbyView /*team selector screen*/,gameView/*game screen*/,menuView/*main menu*/;
RelativeLayout backgroundLayout;
View drawerView;
BluetoothConnection connection;
KeyguardManager keyguardManager;
KeyguardManager.KeyguardLock keyguardLock;
int screenWidth,screenHeight;
/**
 * sendingTeamFlags marks, per sender, that a team-order stream is open. receivedTeamList keeps the
 * order as the host sent it, with the host first, and is used to map dealt hands to seats.
 * teamOrder is the same list rotated so this device is seat 0.
 */
Map sendingTeamFlags = new HashMap(); List receivedTeamList = new ArrayList();
List teamOrder = new ArrayList();
/**
 * Maps MAC to display name; filled from team-pick messages and, for this device, in startGame.
 */
HashMap playerNames = new HashMap();
/**
 * Indexed by seat in the local teamOrder, so an index is only meaningful after team order has been
 * received; startGame replaces the array for each new deal.
 */
boolean[] disconnectedFlags = new boolean[maxPlayers];
/**
 * Loop condition of every reader thread; cleared in onDestroy so each reader stops after its
 * current read returns.
 */
boolean running = true;
String hostAddress;
/**
 * imageBytes holds the picture bytes received so far per MAC, including this device's own picture
 * stored by sendImage; receivingImageFlags marks which senders are mid-picture.
 */
Map imageBytes = new HashMap();Map receivingImageFlags = new HashMap();
/**
 * Maximum bytes taken from a socket in one read; longer transmissions arrive over several reads
 * and are rejoined through messageBuffer.
 */
private final int bufferSize = 50000;
/**
 * messageBuffer holds, per socket peer address, text read so far that does not yet end in a
 * complete message. decodeOptions is set up in sendImage and reused when decoding received
 * pictures.
 */
HashMap messageBuffer = new HashMap();BitmapFactory.Options decodeOptions;
/**
 * Indexed by local seat; stays null until initializeGame, which replaceWithAI uses to tell a
 * departure before the deal from one during play.
 */
public AiPlayer[] players = null;
public GameManager game = new GameManager();
AiPlayer localPlayer = new AiPlayer();
ShuffledDeck deck = null;
/**
 * True between the host's SENDING CARDS and FINISHED SENDING CARDS messages; while set, other
 * content is parsed as the list of card numbers.
 */
boolean receivingCards = false;

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	case 1:// Make device discoverable prompt
		// For a discoverability request Android returns the granted duration as the result code,
		// and RESULT_CANCELED when the user refuses.
		if (resultCode != RESULT_CANCELED) {
			MessageUtils.showToast(c,"Device is now discoverable");		
		} else {
			MessageUtils.showToast(c,"Device was not made discoverable");
			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			finish();	//if the user didn't want to make the device discoverable, get out of there
		}
		break;
	case 2:// Enable Bluetooth prompt
		if (resultCode != RESULT_CANCELED) {
			MessageUtils.showToast(c,"Bluetooth enabled");
			setupMenu();
		} else {
			MessageUtils.showToast(c,"Bluetooth was not enabled");
			finish();	//if the user didn't want to enable bluetooth, get out of there
		}
		break;
	default:
		break;
	}
}
@Override
public void onBackPressed(){
	AlertDialog.Builder dialog = new AlertDialog.Builder(c);
	dialog.setTitle("Are you sure you want to quit?")
		.setMessage("All game data will be lost and you'll have to leave this game room.")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});
	dialog.create().show();
}
/**
 * prompts for Bluetooth mode to be enabled if not yet enabled, and then proceeds to setupMenu
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	// The title feature must be requested before any content view is set, which is why this comes
	// before everything else.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	// The lock screen stays disabled for as long as the activity lives; onDestroy re-enables it.
	keyguardLock = keyguardManager.newKeyguardLock("keyguard");
	keyguardLock.disableKeyguard();
	
	Window window = getWindow();
	window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	// onCreate runs on the UI thread, so the runnable posted by inflateViews runs at once and the
	// views exist before setupMenu or finish can need them.
	inflateViews();

	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	// With no adapter the receiver is never registered, which is why onDestroy checks the adapter
	// before unregistering it.
	if (bluetoothAdapter == null) {
		finish();
		MessageUtils.showToast(c,"Device does not support Bluetooth");
		return;
	}
	IntentFilter intentFilter = new IntentFilter(
			BluetoothAdapter.ACTION_STATE_CHANGED);
	intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
	intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
	intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
	// One receiver handles radio state, discovery results and link drops for the whole life of the
	// activity.
	this.registerReceiver(receiver, intentFilter);
	if (!bluetoothAdapter.isEnabled()) {
		Intent enableBTIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The menu is built only once the prompt's result comes back in onActivityResult with
		// request code 2.
		startActivityForResult(enableBTIntent, 2);
	} else {
		setupMenu();
	}
}
/**
 * inflates menu view - a screen with a host game button and a join game button.
 */
private void setupMenu() {
	// Called again when the host leaves mid-game, so the listeners are rebuilt on fresh lookups
	// each time.
	setContentView(menuView);

	menuLayout = (RelativeLayout) menuView.findViewById(R.id.menuLayout);
	hostButton = (Button) menuLayout.findViewById(R.id.hostButton);
	joinButton = (Button) menuLayout.findViewById(R.id.joinButton);

	hostButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isHost = true;
			// The host records its own address so that a later link drop can be recognised as the
			// host leaving.
			hostAddress = bluetoothAdapter.getAddress();
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivityForResult(discoverableIntent, 1);
			connection = new BluetoothConnection(MultiplayerBluetooth.this,bluetoothAdapter,null);
			// Starts accepting sockets before the wait dialog appears, so phones can connect while
			// the prompt is still on screen.
			connection.acceptConnections();
			waitDialog = null;
			waitDialog = ProgressDialog.show(c,"Please Wait", "Waiting for devices to connect.");
			waitDialog.setCancelable(true);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					connection.stopListening();
				}
			});
			// Busy-waits off the UI thread: states -1 and 1 keep it spinning, 2 is logged as a
			// failed attempt, and 0 opens the connected-devices dialog on the UI thread.
			new Thread(){
				public void run(){
					int state;
					// wait until the connection attempt has a result
					while((state = connection.state) == -1 ||
							state == 1){
						//do nothing
					}
					if(state == 2){
						Log.d("MendicotLogs","Could not connect.");
					}
					// Reads the state again rather than using the local copy; the dialog opens
					// only if it is 0 at this moment.
					if(connection.state == 0){
						Log.d("MendicotLogs","Connected successfully.");
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								showConnectedDevices();
							}
						});
					}
				}
			}.start();
		}
	});
	joinButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isHost = false;
			// A new search starts from empty lists; the old adapters are cleared and then replaced
			// outright.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			if (foundDevicesAdapter != null) {
				foundDevicesAdapter.clear();
			}
			if (deviceNamesAdapter != null) {
				deviceNamesAdapter.clear();
			}
			foundDevicesAdapter = new ArrayAdapter(c,
					android.R.layout.simple_list_item_1);
			deviceNamesAdapter = new ArrayAdapter(c,
					android.R.layout.simple_list_item_1);
			// Discovery results arrive through the receiver's ACTION_FOUND branch, which fills the
			// two adapters and opens the device list.
			bluetoothAdapter.startDiscovery();
			Log.d("MendicotLogs", "Started discovery");
			waitDialog = null;
			waitDialog = ProgressDialog.show(c, "Please Wait",
					"Searching for nearby devices..");
			waitDialog.setCancelable(true);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (bluetoothAdapter.isDiscovering()) {
						bluetoothAdapter.cancelDiscovery();
					}
					Log.d("MendicotLogs", "Cancelled discovery");
				}
			});
		}

	});
}

//-----------BT
private void showConnectedDevices(){
	// Host side: lists the joined devices and starts the game from its button.
	connectedDialog = new Dialog(c);
	connectedDialog.setContentView(R.layout.connected_devices_dialog);
	connectedDialog.setTitle("Connected devices");
	ListView view = (ListView)connectedDialog.findViewById(R.id.connectedDeviceList);
	view.setAdapter(connection.deviceAdapter);
	Button button = (Button)connectedDialog.findViewById(R.id.connectedStartButton);
	button.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(connectedDialog != null && connectedDialog.isShowing()){
				connectedDialog.dismiss();
			}
			// Readers start before the first message goes out, so replies that arrive straight
			// away are not missed.
			startReading();
			String message = bluetoothAdapter.getAddress() + separatorToken +
					startGameToken + messageEndToken;
			byte[] msg = MessageUtils.latin1StringToBytes(message);
			sendBytes(msg);
			// Counts this device plus each non-null client socket; for example, two joined phones
			// give 3.
			humanCount = 1;
			for(BluetoothSocket btSocket : connection.clientSockets){
				if(btSocket != null){
					humanCount++;
				}
			}
			// START GAME goes first, so joiners open the lobby before HUMANS sets their count.
			message = bluetoothAdapter.getAddress() + separatorToken +
					humansToken + " : " + humanCount + messageEndToken;
			msg = MessageUtils.latin1StringToBytes(message);
			sendBytes(msg);
			// The host opens its own lobby only after both messages are sent.
			startGame();
		}
	});
	if(waitDialog != null && waitDialog.isShowing()){
		waitDialog.dismiss();
	}
	connectedDialog.show();
}
/**
 * One receiver for all four broadcast actions; each branch checks the action string on its own.
 */
final BroadcastReceiver receiver = new BroadcastReceiver() {
	/**
	 * Handles Bluetooth state changes, discovered devices and disconnected devices.
	 * Discovered devices are stored for the device list.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("MendicotLogs", "Bluetooth Broadcast Intent: " + action);	
		if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
			int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
			// Losing the radio ends the activity, which also closes the sockets in onDestroy.
			if(bluetoothState == BluetoothAdapter.STATE_OFF){
				finish();//exit the activity
				MessageUtils.showToast(context, "Bluetooth disabled unexpectedly");				
			}
		}
		if (action.equals(BluetoothDevice.ACTION_FOUND)) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Nameless devices are dropped, so both adapters always grow together and keep
			// matching positions.
			if (device != null && device.getName() != null) {
				Log.d("MendicotLogs", device.getName() + " was discovered");
				foundDevicesAdapter.add(device);
				deviceNamesAdapter.add(device.getName());
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// The first result opens the selection dialog; later results join the same adapter
				// and show up in the open list.
				if (foundDevicesAdapter.getCount() == 1) {
					showDeviceList();
				}
			}
		}
		if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) ||
				action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)){
			BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			MessageUtils.showToast(context, disconnectedDevice.getName() + " left");
			// Seat of the departed device in the local order; -1 before team order is known, and
			// then nothing else happens.
			int slot = teamOrder.indexOf(disconnectedDevice.getAddress());
			if(slot != -1){
				disconnectedFlags[slot] = true;
				
				// Joiners are linked only to the host, so when the host leaves they close
				// everything and go back to the menu.
				if(disconnectedDevice.getAddress().equals(hostAddress)){
					/*Host has left. Get back to menu*/
					try{
						connection.closeServerAndClientSockets();
					}catch(Exception e){
					}
					setupMenu();
					return;
				}else{
					if(isHost){
						// the other joined phones are linked only to the host, so it passes the departure on
						forwardMessage(disconnectedDevice.getAddress(), disconnectedDevice.getAddress() + separatorToken + leftToken + messageEndToken);
					}
					replaceWithAI(disconnectedDevice.getAddress());
				}
			}
		}
	}
};
/**
 * shows a dialog with the names of devices available in range.
 */
private void showDeviceList() {
	// Joiner side: picking a name starts a connection to that device and waits for the host's
	// START GAME.
	deviceDialog = new Dialog(c);
	deviceDialog.setContentView(R.layout.device_list_dialog);
	deviceDialog.setTitle("Select a device..");
	ListView listView = (ListView) deviceDialog.findViewById(R.id.deviceList);
	listView.setAdapter(deviceNamesAdapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		/**
		 * This method attempts to establish a Bluetooth connection with the BDA selected
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The clicked position indexes the device list directly, because both adapters were
			// filled in the same order.
			final BluetoothDevice device = (BluetoothDevice) foundDevicesAdapter
					.getItem(position);
			deviceDialog.dismiss();
			connection = new BluetoothConnection(MultiplayerBluetooth.this,bluetoothAdapter,
					device);
			connection.connectToDevice();
			// Same polling scheme as the host's wait: spins while the state is -1 or 1 and acts
			// only if it ends at 0.
			new Thread(){
				public void run(){
					int state;
					// wait until the connection attempt has a result
					while((state = connection.state) == -1 ||
							state == 1){
						//do nothing
					}
					if(state == 2){
						Log.d("MendicotLogs","Could not connect.");
					}
					if(connection.state == 0){
						Log.d("MendicotLogs","Connected successfully.");
						// On a joiner, the only peer is the host, so the socket's remote address
						// is the host's MAC.
						hostAddress = connection.socket.getRemoteDevice().getAddress();
						startReading();
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								if(waitDialog != null && waitDialog.isShowing()){
									waitDialog.dismiss();
								}
								waitDialog = null;
								waitDialog = ProgressDialog.show(c, "Please Wait",
										"Waiting for host to respond..");
								// Not cancelable; the START GAME branch of processMessage
								// dismisses it.
								waitDialog.setCancelable(false);
							}
						});
					}
				}
			}.start();
		}
	});
	deviceDialog.show();
}
/**
 * True while any other connected human in teamOrder still has an open picture stream. Bots and
 * this device are left out, and so are seats flagged as disconnected, so a departed player's
 * unfinished picture does not hold up the start.
 */
private boolean isReceivingImage(){
	List otherPlayers = new ArrayList();
	for(Object entry : teamOrder){
		String mac = (String)entry;
		if(!mac.contains("Bot") && !mac.equals(bluetoothAdapter.getAddress())){
			otherPlayers.add(mac);
		}
	}
	for (Object obj : otherPlayers) {
		String mac = (String)obj;
		int index = teamOrder.indexOf(mac);
		if (index != -1 && disconnectedFlags[index]) {
			continue;
		}
		if (receivingImageFlags.get(mac) != null) {
			if (((Boolean) (receivingImageFlags.get(mac))).booleanValue()) {
				return true;
			}
		}
	}
	return false;
}
/**
 * Checks if a string holds a MAC address
 * @param str string which may be a MAC address
 * @return Returns true if the string holds a MAC address, else, false.
 */
private boolean isMacAddress(String str){
	String[] segments = str.split(":");
	if(segments.length == 6){
		for(String segment : segments){
			if(segment.length() != 2){
				return false;
			}
		}
		return true;
	}
	return false;
}
/**
 * starts a thread, listening on one or more Bluetooth socket
 */
private void startReading() {
	// The host reads from every joined socket; a joiner reads only from its socket to the host.
	if(isHost){
		for(BluetoothSocket btSocket : this.connection.clientSockets){
			if(btSocket != null){
				listenOn(btSocket);
			}
		}
	}else{
		listenOn(this.connection.socket);
	}
}
/**
 * Actually does the work of reading incoming messages from Bluetooth sockets
 * @param sock instance of BT socket.
 */
private void listenOn(final BluetoothSocket sock){
	new Thread() {
		public void run() {
			final BluetoothSocket socket = sock;
			InputStream is = null;
			try {
				is = socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int bytes;
			while (running) {
				// A fresh buffer each time; only the bytes actually read are copied into msg.
				byte[] buffer = new byte[bufferSize];
				try {
					bytes = is.read(buffer);
					
					Log.d("MendicotLogs", "Read " + bytes + " bytes");
					//copy byte array from buffer since some of it may be blank data.
					byte[] msg = new byte[bytes];
					System.arraycopy(buffer, 0, msg, 0, bytes);
					final String message = MessageUtils.bytesToLatin1String(msg);
					Log.d("MendicotLogs", "READ FROM INPUSTREAM: " + message);
					// Anything 27 characters or shorter cannot hold a MAC, the separator, content
					// and the end token, so it can only be a fragment.
					if(message.length() <= 27){//too short to hold MAC address and both tokens
						appendToBuffer(socket.getRemoteDevice().getAddress(), message);
						continue;
					}
					// The first 17 characters are exactly the length of a MAC address in colon
					// form.
					final String macLabel = message.substring(0, 17).trim();
					Log.d("MendicotLogs", "First 17 characters: ->"+macLabel+"<-");
					// The last four characters of a whole message are "%%% "; trimming them leaves
					// "%%%" to compare with the trimmed end token.
					final String messageEnd = message.substring((message.length()-4), message.length()).trim();
					Log.d("MendicotLogs", "Last 3 characters: ->"+messageEnd+"<-");
					boolean startsWithMac = isMacAddress(macLabel);
					Log.d("MendicotLogs", "MAC addr. at the beginning: " + startsWithMac);
					boolean endsWithToken = messageEnd.equals(messageEndToken.trim());
					Log.d("MendicotLogs", "'%%%' at the end: " + endsWithToken);
					if(startsWithMac && endsWithToken){
						// forwarded first, so that the others have it before anything it makes the host send
						if(isHost){
							forwardMessage(macLabel,message);
						}
						// A read that starts with a MAC and ends with the token may still hold
						// several messages back to back; processMessage splits them apart.
						processMessage(message);
					}else{
						appendToBuffer(socket.getRemoteDevice().getAddress(), message);
					}
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}.start();
}
/**
 * Synchronized, so only one reader thread at a time changes the shared flags, lists and maps. Each
 * part is routed in a fixed order of priority: START GAME, HUMANS, team picks, the team stream,
 * the picture stream, the card stream, and then moves, replays, quits and departures.
 */
private synchronized void processMessage(String message){
	Log.d("MendicotLogs", "Received a message: ----->"+message+"<-----");
	// Splitting "A ~~~ X %%% B ~~~ Y %%% " on "%%%" gives "A ~~~ X ", " B ~~~ Y " and " "; the
	// last part trims to nothing and is skipped.
	for(String str : message.split(messageEndToken.trim())){
		
		null_message: {
		final String trimmedPart = str.trim();
		if(trimmedPart.length() == 0){
			break null_message;//skip processing if it's an empty message
		}
		Log.d("MendicotLogs", "Processing ----->"+trimmedPart+"<-----");
		// split treats the separator as a regular expression, and " ~~~ " has no special
		// characters, so it matches literally.
		final String senderMac = trimmedPart.split(separatorToken)[0].trim();
		Log.d("MendicotLogs", "SenderMACaddress: ----->"+senderMac+"<-----");
		final String messageActual = trimmedPart.split(separatorToken)[1].trim();
		// untrimmed: an image chunk may begin or end with bytes at or below the space character
		final byte[] messageRaw = MessageUtils.latin1StringToBytes(str.substring(str.indexOf(separatorToken) + separatorToken.length(), str.length() - 1));
		Log.d("MendicotLogs", "Actual Message: " + messageRaw.length + " bytes ----->"+messageActual+"<-----");
		final String senderName = (String)playerNames.get(senderMac);
		
		// A joiner leaves its "waiting for host" dialog here and opens the lobby.
		if(messageActual.equals(startGameToken)){
			if(waitDialog != null && waitDialog.isShowing()){
				waitDialog.dismiss();
			}
			startGame();
			break null_message;
		}else if(messageActual.contains(humansToken)){
			// "HUMANS : 3" splits on " : " to give "3".
			String sentValue = messageActual.split(" : ")[1].trim();
			this.humanCount = Integer.parseInt(sentValue);
			break null_message;
		}else{
			Runnable runnable = null;
			// Records the name carried after " ;;; ", then, on the UI thread, moves the sender out
			// of team B and into team A, in both the map and the visible list.
			if(messageActual.contains(teamAToken)){
				/* Player indicates that he is joining team A*/
				storePlayerName(senderMac,messageActual);
				runnable = new Runnable(){
					@Override
					public void run(){
						if(teamAAdapter == null){
							teamAAdapter = new ArrayAdapter(c, android.R.layout.simple_list_item_1);
						}
						if(teamBAdapter == null){
							teamBAdapter = new ArrayAdapter(c, android.R.layout.simple_list_item_1);
						}
						String name = (String)playerNames.get(senderMac);
						teamBPlayers.remove(senderMac);
						teamBAdapter.remove(name);
						teamAPlayers.put(senderMac, name);
						teamAAdapter.add(name);
					}
				};
			}else if(messageActual.contains(teamBToken)){
				/* Player indicates that he is joining team B*/
				storePlayerName(senderMac,messageActual);
				runnable = new Runnable(){
					@Override
					public void run(){
						if(teamAAdapter == null){
							teamAAdapter = new ArrayAdapter(c, android.R.layout.simple_list_item_1);
						}
						if(teamBAdapter == null){
							teamBAdapter = new ArrayAdapter(c, android.R.layout.simple_list_item_1);
						}
						String name = (String)playerNames.get(senderMac);
						teamAPlayers.remove(senderMac);
						teamAAdapter.remove(name);
						teamBPlayers.put(senderMac, name);
						teamBAdapter.add(name);
					}
				};
			}else if(messageActual.equals(sendingTeamsToken)){
				try{
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							Button TeamAButton = (Button)lobbyView.findViewById(R.id.teamAButton);
							Button TeamBButton = (Button)lobbyView.findViewById(R.id.teamBButton);
							TeamAButton.setEnabled(false);
							TeamAButton.setVisibility(View.INVISIBLE);
							TeamBButton.setEnabled(false);
							TeamBButton.setVisibility(View.INVISIBLE);
						}
					});
				}catch(NullPointerException e){
					Log.d("MendicotLogs","Error while receiving teams");
					e.printStackTrace();
				}
				
				receivedTeamList.clear();
				teamOrder.clear();
				sendingTeamFlags.put(senderMac, true);
				Log.d("MendicotLogs", "Started receiving teamList from participant " + senderName + "(" + senderMac + ")");
			}else if(messageActual.equals(finishedSendingTeamsToken)){
				sendingTeamFlags.put(senderMac, false);
				Log.d("MendicotLogs", "Finished receiving teamList from participant " + senderName + "(" + senderMac + ")");								
				for(Object o : receivedTeamList)
					teamOrder.add(o);
				
				Log.d("MendicotLogs", "Before rotating---------");
				for(Object o : teamOrder)
					Log.d("MendicotLogs", o.toString());
				Log.d("MendicotLogs", "----------------");
				
				String myAddress = bluetoothAdapter.getAddress();
				// Example: the host sends [H, X, J, Y] and this phone is J; two rotations give [Y,
				// H, X, J] and then [J, Y, H, X].
				while(!((String)teamOrder.get(0)).equals(myAddress)){
					rotateList(teamOrder);  
				}
				
				Log.d("MendicotLogs", "After rotating---------");
				for(Object o : teamOrder)
					Log.d("MendicotLogs", o.toString());
				Log.d("MendicotLogs", "----------------");
				// A joiner sends its picture only after it has the team order, which
				// isReceivingImage and showPlayerImages depend on.
				sendImage();
			}else{
				// While the sender's team stream is open, any content that is not one of the
				// tokens above counts as one entry of the team order.
				if (sendingTeamFlags.get(senderMac) != null) {
					if (((Boolean) sendingTeamFlags.get(senderMac)).booleanValue()) {
						// accumulate chunks of the team order List and store in receivedTeamList
						receivedTeamList.add(messageActual);
						break null_message;
					}
				}
				if(messageActual.equals(sendingImageToken)){
					receivingImageFlags.put(senderMac, true);
					Log.d("MendicotLogs", "Started receiving image from participant " + senderName);
				}else if(messageActual.equals(finishedSendingImageToken)){
					receivingImageFlags.put(senderMac, false);
					Log.d("MendicotLogs", "Received " + ((byte[])imageBytes.get(senderMac)).length + " bytes from participant " + senderName);
					// imageBytes includes this device's own picture, so with 3 humans the game
					// starts once the other two pictures are complete and no other stream is still
					// open.
					if(imageBytes.size() >= humanCount && !isReceivingImage()){
						Log.d("MendicotLogs", "initializing game: " + imageBytes.size() + " players");
						initializeGame();
					}else{
						Log.d("MendicotLogs", "Not enough images received yet: required: " + humanCount + 
								" available: " + imageBytes.size()+" "+imageBytes);
					}
				}else{
					if (receivingImageFlags.get(senderMac) != null) {
						if (((Boolean) receivingImageFlags.get(senderMac))
								.booleanValue()) {
							// accumulate chunks of the image and store in hash map
							Log.d("MendicotLogs", "Image Chunk from " + senderName + " "
									+ messageRaw.length + " bytes");

							// Each chunk is appended to the sender's earlier bytes by copying both
							// into a new array, old bytes first.
							byte[] totalBytes = null;
							if (imageBytes.get(senderMac) != null) {
								totalBytes = new byte[messageRaw.length
										+ ((byte[]) imageBytes.get(senderMac)).length];
								System.arraycopy(imageBytes.get(senderMac), 0, totalBytes,
										0, ((byte[]) imageBytes.get(senderMac)).length);
								System.arraycopy(messageRaw, 0, totalBytes,
										((byte[]) imageBytes.get(senderMac)).length,
										messageRaw.length);
							} else {
								totalBytes = new byte[messageRaw.length];
								System.arraycopy(messageRaw, 0, totalBytes, 0, messageRaw.length);
							}
							imageBytes.put(senderMac, totalBytes);
							break null_message;
						}
					}
					// Card stream from the host; the finished token starts the round on this
					// phone.
					if(messageActual.equals(sendingCardsToken)){
						receivingCards = true;
						Log.d("MendicotLogs", "Started receiving cards from host " + senderName + "(" + senderMac + ")");
					}else if(messageActual.equals(finishedSendingCardsToken)){
						receivingCards = false;
						Log.d("MendicotLogs", "Finished receiving cards from host " + senderName + "(" + senderMac + ")");
						beginRound();
					}else{
						if(receivingCards){
							String[] strs = messageActual.trim().split(" ");
							int[] cardNumbers = MessageUtils.stringsToIntArray(strs);
							Log.d("MendicotLogs", "\n cards received: \n--->");
							for (int i : cardNumbers) {
								Log.d("MendicotLogs", i + " ");
							}
							Log.d("MendicotLogs", "<---\n");
							// With four players each hand is 52 / 4 = 13 cards, read in order from
							// the flat list: the first 13 numbers form hand 0, the next 13 hand 1,
							// and so on.
							int[][] hands = new int[DeckBase.playerCount][52 / DeckBase.playerCount];
							int index = 0;
							for (int i = 0; i < hands.length; i++) {
								for (int j = 0; j < hands[i].length; j++) {
									Log.d("MendicotLogs", "index: " + index);
									hands[i][j] = cardNumbers[index];
									index++;
								}
							}
							for (int i = 0; i < hands.length; i++) {
								// Hand i was dealt to position i of the host-first list, so
								// looking that MAC up in the local teamOrder gives the local seat
								// that receives it.
								int seat = teamOrder.indexOf(receivedTeamList.get(i));
								players[seat].hand = hands[i];
								players[seat].sortHand();
								players[seat].updateSuitOwners();
							}
						}
					}
					
					// Content such as "PLAYED : 2 -> 17" gives row 2 and card 17; the column is
					// the sender's seat in this phone's own rotated order.
					if(messageActual.contains(playedToken)){
						String senderMove = messageActual.split(":")[1].trim();
						int row = Integer.parseInt(senderMove.split("->")[0].trim());
						int column = teamOrder.indexOf(senderMac);
						int cardPlayed = Integer.parseInt(senderMove.split("->")[1].trim());
						if(row >= 0 && row < DeckBase.playedCards.length
								&& column >= 0 && column < DeckBase.playedCards[row].length
								&& cardPlayed >= 0 && cardPlayed < DeckBase.cardImages.length){
							DeckBase.playedCards[row][column] = cardPlayed;
							// the seat's hand here loses the card too, for the computer to take it over
							players[column].removeFromHand(cardPlayed);
						}else{
							Log.d("MendicotLogs", "Ignoring move out of range from " + senderName + "(" + senderMac + ")");
						}
					}
					// A replay request from the other side reopens the lobby here and resets the
					// teams, pictures and flags.
					if(messageActual.equals(playAgainToken)){
						startGame();
						MessageUtils.showToast(c, senderName + " wants to play again!");
					}
					if(messageActual.equals(quitToken)){
						MessageUtils.showToast(c, senderName + " has quit the game!");
					}
					// The relayed departure is acted on only for a seated sender; this is how
					// joiners learn of a drop that only the host's link saw.
					if(messageActual.equals(leftToken) && teamOrder.indexOf(senderMac) != -1){
						MessageUtils.showToast(c, senderName + " left");
						disconnectedFlags[teamOrder.indexOf(senderMac)] = true;
						replaceWithAI(senderMac);
					}
				}
			}
			// Team-list changes touch adapters bound to views, so they are posted to the UI thread
			// and not run on the reader thread.
			if(runnable != null){
				runOnUiThread(runnable);		
			}
		}
	}
	}
}
/**
 * Checks the data buffered for a BDA for completed messages.
 * Messages may arrive split across several read operations, so the data is held per sender
 * until the end token arrives. Completed messages are forwarded (on the host), then processed.
 * @param mac MAC address of the sender
 */
private void processBuffer(String mac){
	// Uses the last end token, so every complete message in the buffer is handled at once.
	// Example: "M ~~~ A %%% M ~~~ B" hands "M ~~~ A %%%" on and keeps " M ~~~ B" for later reads.
	String currentTransaction = (String)messageBuffer.get(mac);
	int index = currentTransaction.lastIndexOf(messageEndToken.trim());
	if(index == -1){
		return;//message hasn't been completed.
	}
	//a complete message is found in the hashmap
	Log.d("MendicotLogs", "completed message found in hashmap.\n"+messageBuffer);
	// Moves the cut to just past "%%%"; the space written after it stays at the start of the
	// remainder, which processMessage trims.
	index += messageEndToken.trim().length();
	messageBuffer.put(mac, currentTransaction.substring(index,currentTransaction.length()));
	// Same relay order as in listenOn: the other joiners get the message before this phone handles
	// it.
	if(isHost){
		forwardMessage(mac,currentTransaction.substring(0,index));
	}
	processMessage(currentTransaction.substring(0,index));
}
/**
 * Synchronized, because the host runs one reader per joiner and they share messageBuffer. Key by
 * socket peer address: on a joiner every relayed message buffers under the host's address.
 */
private synchronized void appendToBuffer(String senderMac,String message){
	String currentTransaction = (String)messageBuffer.get(senderMac);
	if(currentTransaction == null){
		currentTransaction = "";
	}
	Log.d("MendicotLogs", "pushing ->"+message+"<- to hashmap");
	messageBuffer.put(senderMac, currentTransaction + message);
	processBuffer(senderMac);
}
private void storePlayerName(String playerMac,String message){
	// "TEAM-A ;;; Alice" gives "Alice"; a later pick from the same MAC overwrites the name.
	String playerName = message.split(" ;;; ")[1].trim();
	playerNames.put(playerMac, playerName);
}
/**
 * Also caches the screen size in pixels, which showHand logs.
 */
public void setBackground(){
	SharedPreferences settings = getSharedPreferences("Mendicot", MODE_PRIVATE);
	int [] screenSize = getScreenSize();
	screenWidth = screenSize[0]; screenHeight = screenSize[1];
	backgroundLayout = (RelativeLayout)gameView.findViewById(R.id.gameBackground);
	// Preference "back" picks backgrounds 0 to 4; an unset value (-1) or any other number falls
	// back to background 0.
	int selectedBackground = settings.getInt("back", -1);
	int bgImageFile = -1;
	switch(selectedBackground){
	case 0:bgImageFile=R.drawable.background0;break;
	case 1:bgImageFile=R.drawable.background1;break;
	case 2:bgImageFile=R.drawable.background2;break;
	case 3:bgImageFile=R.drawable.background3;break;
	case 4:bgImageFile=R.drawable.background4;break;
	default:bgImageFile=R.drawable.background0;
	}
	try{
		backgroundLayout.setBackgroundResource(bgImageFile);
	}catch(NullPointerException e){
		Log.d("MendicotLogs","Error while setting background image");
		e.printStackTrace();
	}
}
/**
 * This method builds the turn order from the MAC addresses of both teams and, on the host,
 * sends it to the other players.
 */
public void sendTeams(){
	Set teamA = teamAPlayers.keySet();
	String[] teamAArray = new String[teamA.size()];
	Set teamB = teamBPlayers.keySet();
	String teamBArray[] = new String[teamB.size()];
	//copy all BDAs of team a from set into string[]
	int a=0, b=0;
	Iterator teamAIterator = teamA.iterator();
	while(teamAIterator.hasNext()){
		teamAArray[a] = (String)teamAIterator.next();a++;
	}
	//copy all BDAs of team b from set into string[] 
	Iterator teamBIterator = teamB.iterator();
	while(teamBIterator.hasNext()){
		teamBArray[b] = (String)teamBIterator.next();b++;
	}
	List teamList = new ArrayList();
	//insert addresses into teamList in the following order: {teamA1,teamB1,teamA2,teamB2}
	for(int i=0;i<teamAArray.length;i++){
		teamList.add(teamAArray[i]);
		teamList.add(teamBArray[i]);
	}
	for(Object obj : teamList){
		Log.d("MendicotLogs", (String)obj);
	}
	Log.d("MendicotLogs", "Host MAC Address: " + hostAddress);
	receivedTeamList.clear();
	teamOrder.clear();
	if(isHost){
		String myAddress = hostAddress;
		// Example: [A1, B1, A2, B2] with the host as A2 becomes [B2, A1, B1, A2] and then [A2, B2,
		// A1, B1], keeping the cyclic order.
		while(!((String)teamList.get(0)).equals(myAddress)){
			rotateList(teamList);  
		}
		// On the host both lists hold the same host-first order, since the host is already seat 0
		// in it.
		for(Object obj : teamList){
			receivedTeamList.add(obj);
			teamOrder.add(obj);
		}
		/*
		 * The list is already rotated so that the host comes first.
		 */
		//message format = <sender's MAC> ~~~ <content> %%%
		String message = bluetoothAdapter.getAddress() + separatorToken + sendingTeamsToken + messageEndToken;
		byte[] msg = MessageUtils.latin1StringToBytes(message);
		sendBytes(msg);
		for(Object obj : teamList){
			//append sender's address to avoid broadcast loops
			message = bluetoothAdapter.getAddress() + separatorToken + obj + messageEndToken;
			msg = MessageUtils.latin1StringToBytes(message);
			sendBytes(msg);
		}
		message = bluetoothAdapter.getAddress() + separatorToken + finishedSendingTeamsToken + messageEndToken;
		msg = MessageUtils.latin1StringToBytes(message);
		sendBytes(msg);
	}
}
/**
 * Seat i in teamOrder maps to on-screen slot i, with slot 0 for this device. Seats with no
 * picture, such as bots, keep the layout's defaults.
 */
public void showPlayerImages(){
	for(int i=0;i<maxPlayers;i++){
		String playerMac = (String) teamOrder.get(i);
		byte[] dp = (byte[])imageBytes.get(playerMac);
		if(dp != null){
			String playerName = (String)playerNames.get(playerMac);
			Log.d("MendicotLogs", "Trying to set " + playerName + "'s DP: " + dp.length + " bytes");
			ImageView view = null;TextView text = null;
			switch(i){
			case 0:view=(ImageView)gameView.findViewById(R.id.seat0Image);text=(TextView)gameView.findViewById(R.id.seat0Name);break;
			case 1:view=(ImageView)gameView.findViewById(R.id.seat1Image);text=(TextView)gameView.findViewById(R.id.seat1Name);break;
			case 2:view=(ImageView)gameView.findViewById(R.id.seat2Image);text=(TextView)gameView.findViewById(R.id.seat2Name);break;
			case 3:view=(ImageView)gameView.findViewById(R.id.seat3Image);text=(TextView)gameView.findViewById(R.id.seat3Name);break;
			}
			// A picture that cannot be decoded is replaced by the bundled default picture rather
			// than leaving the slot empty.
			Bitmap bitmap = BitmapFactory.decodeByteArray(dp, 0, dp.length, decodeOptions);
			if(bitmap == null){
				Log.d("MendicotLogs", "Error decoding player's dp from byte array");
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture);
			}
			// 70 dp in pixels for this display; at a density of 2.0 this is 140 px.
			int dimen = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70,getResources().getDisplayMetrics());
			try{
				Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, dimen, dimen, true);
				view.setImageBitmap(scaleBitmap);
				text.setText(playerName);
			}catch(NullPointerException e){
				Log.d("MendicotLogs", "Error while setting player's display image and/or name");
				e.printStackTrace();
			}
		}
	}
}
/**
 * Opens the lobby and resets everything from the last deal. It runs on the UI thread for the host
 * and on a reader thread for joiners, so view changes are posted to the UI thread.
 */
public void startGame(){
	runOnUiThread(new Runnable(){
		@Override
		public void run(){
			setContentView(lobbyView);
		}
	});
	
	final Button TeamAButton = (Button)lobbyView.findViewById(R.id.teamAButton);
	final Button TeamBButton = (Button)lobbyView.findViewById(R.id.teamBButton);
	final Button StartButton = (Button)lobbyView.findViewById(R.id.startButton);
	final ListView TeamAList = (ListView)lobbyView.findViewById(R.id.teamAList);
	final ListView TeamBList = (ListView)lobbyView.findViewById(R.id.teamBList);
	final TextView waitingText = (TextView)lobbyView.findViewById(R.id.waitingText);
	runOnUiThread(new Runnable(){
					@Override
						public void run(){
							TeamAButton.setVisibility(View.VISIBLE);
							TeamAButton.setEnabled(true);
							TeamBButton.setVisibility(View.VISIBLE);
							TeamBButton.setEnabled(true);
							if(isHost){
								StartButton.setVisibility(View.VISIBLE);
								waitingText.setVisibility(View.GONE);
							}else{					
								StartButton.setVisibility(View.GONE);
								waitingText.setVisibility(View.VISIBLE);
							}
					}
				});

	if(teamAAdapter == null){
		teamAAdapter = new ArrayAdapter(c, android.R.layout.simple_list_item_1);
	}
	if(teamBAdapter == null){
		teamBAdapter = new ArrayAdapter(c, android.R.layout.simple_list_item_1);
	}
	// Clears picks, pictures and seat flags, so a replay starts the team and picture steps from
	// empty.
	teamAPlayers.clear();teamBPlayers.clear();				
	imageBytes.clear();
	disconnectedFlags = new boolean[maxPlayers];// flags go by seat, and the next deal seats anew
	// Recorded here because this device never receives its own team-pick message.
	playerNames.put(bluetoothAdapter.getAddress(), bluetoothAdapter.getName());
	runOnUiThread(new Runnable(){
		@Override
			public void run(){
				teamAAdapter.clear();
				teamBAdapter.clear();
				TeamAList.setAdapter(teamAAdapter);
				TeamBList.setAdapter(teamBAdapter);
			}
		});
	
	// Moves this device into team A, from team B if needed, and announces it; clicking a team it
	// is already in sends nothing.
	TeamAButton.setOnClickListener(new View.OnClickListener(){
	
		@Override
		public void onClick(View v) {
			String playerName=bluetoothAdapter.getName();
			String playerMac=bluetoothAdapter.getAddress();
			if(teamBPlayers.containsKey(playerMac)){
				teamBPlayers.remove(playerMac);
				teamBAdapter.remove(playerName);
			}
			if(!teamAPlayers.containsKey(playerMac)){
				teamAPlayers.put(playerMac, playerName);
				teamAAdapter.add(playerName);
				String message = bluetoothAdapter.getAddress() + separatorToken +
						teamAToken + " ;;; " + bluetoothAdapter.getName() + messageEndToken; 
				sendBytes(MessageUtils.latin1StringToBytes(message));
			}
		}
	
		
	});
	TeamBButton.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String playerName=bluetoothAdapter.getName();
			String playerMac=bluetoothAdapter.getAddress();
			if(teamAPlayers.containsKey(playerMac)){
				teamAPlayers.remove(playerMac);
				teamAAdapter.remove(playerName);
			}
			if(!teamBPlayers.containsKey(playerMac)){
				teamBPlayers.put(playerMac, playerName);
				teamBAdapter.add(playerName);
				String message = bluetoothAdapter.getAddress() + separatorToken +
						teamBToken + " ;;; " + bluetoothAdapter.getName() + messageEndToken; 
				sendBytes(MessageUtils.latin1StringToBytes(message));
			}
		}
		
	});

	StartButton.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The host checks that neither team has more than two players and that everyone has
			// picked before it seats bots.
			if(teamAPlayers.size() > 2){
				MessageUtils.showToast(c, "Team A contains extra players.");
				return;
			}
			if(teamBPlayers.size() > 2){
				MessageUtils.showToast(c, "Team B contains extra players.");
				return;
			}
			
			if( (teamAPlayers.size() + teamBPlayers.size()) < humanCount){
				MessageUtils.showToast(c, (humanCount - (teamAPlayers.size() + teamBPlayers.size())) + 
						" player(s) have not yet selected their teams.");
				return;
			}
			Button TeamAButton = (Button)lobbyView.findViewById(R.id.teamAButton);
			Button TeamBButton = (Button)lobbyView.findViewById(R.id.teamBButton);
			//disable team selector buttons
			TeamAButton.setEnabled(false);TeamAButton.setVisibility(View.INVISIBLE);
			TeamBButton.setEnabled(false);TeamBButton.setVisibility(View.INVISIBLE);
			
			// Bot numbering runs across both teams: with one human in team A and none in team B, A
			// gets Bot1 and B gets Bot2 and Bot3.
			int num = 1;
			if(teamAPlayers.size() < 2){//fill team A with AI players
				while(teamAPlayers.size() < 2){
					teamAPlayers.put("Bot"+num, "Bot"+num);num++;
				}
			}
			if(teamBPlayers.size() < 2){//fill team B with AI players
				while(teamBPlayers.size() < 2){
					teamBPlayers.put("Bot"+num, "Bot"+num);num++;
				}
			}
			// Team order goes out before the host's picture, so joiners know the seats before any
			// picture stream starts.
			sendTeams();
			sendImage();
		}
		
	});
	
	
}

/**
 * Shows this device's hand, gives the first turn to the host's seat, then lets the manager start
 * play. On the host it follows the deal; on joiners it follows the card stream.
 */
public void beginRound(){
	if(waitDialog != null && waitDialog.isShowing()){
		waitDialog.dismiss();
	}
	localPlayer.sortHand();
	localPlayer.cardViews = createCardViews(localPlayer.hand);
	showHand(localPlayer.cardViews);
	setTurn();
	localPlayer.bindCardClicks();
	game.startGame();
}
/**
 * Sends this device's picture as a start token, the chunks, then a finish token, and stores its
 * own bytes first so they count toward humanCount.
 */
public void sendImage(){
	runOnUiThread(new Runnable(){
		@Override
		public void run(){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			waitDialog = null;
			waitDialog = ProgressDialog.show(c, "Please Wait", "Transferring player images..");
			waitDialog.setCancelable(true);
		}
	});
	
	SharedPreferences settings = getSharedPreferences("Mendicot", MODE_PRIVATE);
	// Path stored under "pic"; "not set" means no picture was chosen and the bundled default is
	// used.
	String path = settings.getString("pic", "not set");
	
	decodeOptions = new BitmapFactory.Options();
	decodeOptions.inPreferredConfig=Bitmap.Config.ALPHA_8;
	decodeOptions.inScaled=true; decodeOptions.inDither=true; decodeOptions.inPurgeable=true;
	decodeOptions.inSampleSize = MessageUtils.calcInSampleSize(decodeOptions,100,100);
	Bitmap image = path.equals("not set")?
			BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, decodeOptions) :
			BitmapFactory.decodeFile(path, decodeOptions);
	// An unreadable file falls back to the bundled default picture.
	if(image == null){
		image = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, decodeOptions);
	}
		
	// Every picture is 100 × 100 before sending, whatever its source size.
	Bitmap scaledImage = Bitmap.createScaledBitmap(image, 100,
			100, false);
	
	String myMac = bluetoothAdapter.getAddress();
	//store my own player pic
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
	scaledImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
	byte[] tempImage = byteArrayOutputStream.toByteArray();
	Log.d("MendicotLogs", "Sending " + tempImage.length + " bytes - image file");
	imageBytes.put(myMac,tempImage);
	
	
	// break the bitmap to string parts and send it to network:
	ArrayList byteArrays = MessageUtils.bitmapToLargeChunks(scaledImage);
	// send header: <sender's MAC> - sendingImageToken
	String message = bluetoothAdapter.getAddress() + separatorToken + sendingImageToken + messageEndToken;
	byte[] msg = MessageUtils.latin1StringToBytes(message);
	sendBytes(msg);

	for (Object o : byteArrays) {
		// prepend sender's address to avoid broadcast loops
		byte[] imgByteEncoded = (byte[]) o;
		String imgStringEncoded = MessageUtils.bytesToLatin1String(imgByteEncoded);
		message = bluetoothAdapter.getAddress() + separatorToken + imgStringEncoded + messageEndToken;
		msg = MessageUtils.latin1StringToBytes(message);
		sendBytes(msg);
		Log.d("MendicotLogs", "Sending Image chunk " + imgByteEncoded.length + " bytes full message length: " + MessageUtils.latin1StringToBytes(message).length);
	}
	// send footer: <sender's MAC> - finishedSendingImageToken
	message = bluetoothAdapter.getAddress() + separatorToken
			+ finishedSendingImageToken + messageEndToken;
	msg = MessageUtils.latin1StringToBytes(message);
	sendBytes(msg);
}

/**
 * The first call finds no parent, so the removal step throws and is caught; later calls detach the
 * drawer from the previous layout before adding it again.
 */
public void attachDrawer(RelativeLayout parent){
	//remove from existing
	try{
		RelativeLayout rlParent = (RelativeLayout)drawerView.getParent();
		rlParent.removeView(drawerView);
	}catch(Exception e){
		e.printStackTrace();
	}
	parent.addView(drawerView);
}
/**
 * One ImageView per card number, in hand order, so a view's position matches the card's position
 * in the hand.
 */
public ArrayList createCardViews(int[] cardIndexes){
	ArrayList cardViews = new ArrayList();
	for (int index: cardIndexes){
		ImageView card = new ImageView(c);
		card.setImageResource(DeckBase.cardImages[index]);
		cardViews.add(card);
	}
	return cardViews;
}
/**
 * The player whose name is the host's MAC leads: it becomes clickable and currentPlayer gets its
 * local seat, which on the host is 0.
 */
public void setTurn(){
	for(AiPlayer player: players){
		if(player.name.equals(hostAddress)){
			Log.d("MendicotLogs", "It is " + player.name + "'s turn.");
			player.clickable=true;
			game.currentPlayer = teamOrder.indexOf(player.name);
			break;//player found, now break
		}
	}
}
/**
 * Returns {width, height} in pixels from the default display's metrics.
 */
public int[] getScreenSize(){
	Display display = getWindowManager().getDefaultDisplay(); 
	DisplayMetrics dm = new DisplayMetrics();
	display.getMetrics(dm);
 	int[] screenSize = new int[2];
	screenSize[0] = dm.widthPixels; screenSize[1] = dm.heightPixels;
 	return screenSize;
}
/**
 * Inflates the four screens once and swaps them with setContentView, so state such as adapters on
 * lobby lists lasts across screen changes.
 */
public void inflateViews(){
	runOnUiThread(new Runnable(){
		@Override
		public void run(){
			menuView = View.inflate(c, R.layout.activity_multiplayer_bluetooth, null);
			gameView = View.inflate(c, R.layout.activity_display_hand, null);
			lobbyView = View.inflate(c, R.layout.activity_multiplayer_bluetooth2, null);
			drawerView = View.inflate(c, R.layout.drawer, null);
		}
	});
	
}
/**
 * Builds the four seats from teamOrder and switches to the game screen. On the host it also deals
 * and sends the cards; joiners wait for the card stream.
 */
public void initializeGame(){
	runOnUiThread(new Runnable(){
		@Override
		public void run(){
			Window win = getWindow();
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			gameView.findViewById(R.id.hiddenPanel).setVisibility(View.GONE);
			gameView.findViewById(R.id.firstGroupView0).setVisibility(View.GONE);
			gameView.findViewById(R.id.firstGroupView1).setVisibility(View.GONE);
			gameView.findViewById(R.id.firstGroupView2).setVisibility(View.GONE);
			gameView.findViewById(R.id.firstGroupView3).setVisibility(View.GONE);
			gameView.findViewById(R.id.secondGroupView0).setVisibility(View.GONE);
			gameView.findViewById(R.id.secondGroupView1).setVisibility(View.GONE);
			gameView.findViewById(R.id.secondGroupView2).setVisibility(View.GONE);
			gameView.findViewById(R.id.secondGroupView3).setVisibility(View.GONE);
			TextView textView = (TextView)gameView.findViewById(R.id.handsText);
			textView.setText("HANDS: 0 / 0");
			setContentView(gameView);	 
			setBackground();
			showPlayerImages();
			attachDrawer(backgroundLayout);
		}
	});
	
	DeckBase.activity = this;
	players = new AiPlayer[maxPlayers];
	int i=0;
	while(i < players.length){
		players[i] = new AiPlayer();
		players[i].name = (String)teamOrder.get(i);
		players[i].seat=i;
		// Bots and seats already flagged as gone are marked remote from the start.
		players[i].remote = (((String)teamOrder.get(i)).contains("Bot") || disconnectedFlags[i]);
		i++;
	}
	game = new GameManager(players);
	game.isHost = isHost;
	DeckBase.isBluetooth = true;
	DeckBase.isOnline = true;
	// Seat 0 is always this device, because every phone rotated teamOrder to put itself first.
	localPlayer = players[0];
	// shuffle and deal:
	if(isHost){
		deck = new ShuffledDeck(maxPlayers);
		deck.dealTo(players);
		String[] shuffledOrder = MessageUtils.intArrayToStrings(deck.shuffledOrder);
		String message = bluetoothAdapter.getAddress() + separatorToken + sendingCardsToken +
				messageEndToken;
		sendBytes(MessageUtils.latin1StringToBytes(message));
		message = bluetoothAdapter.getAddress() + separatorToken;
		for(String index : shuffledOrder){
			message += index;
		}
		message += messageEndToken;
		sendBytes(MessageUtils.latin1StringToBytes(message));
		Log.d("MendicotLogs", "\nSent cards --->");
		for(int i2: MessageUtils.stringsToIntArray(shuffledOrder)){
			Log.d("MendicotLogs", i2 + " ");
		}
		Log.d("MendicotLogs", "<---\n");
		message = bluetoothAdapter.getAddress() + separatorToken + finishedSendingCardsToken +
				messageEndToken;
		sendBytes(MessageUtils.latin1StringToBytes(message));
		// The host begins at once; joiners begin when the finished token reaches processMessage.
		beginRound();
	}
}
/**
 * Marks a departed player's seat as played by the computer. Before the deal, losing a player may
 * be the last thing the picture wait needed, so the start check runs again.
 */
public void replaceWithAI(String disconnectedPlayerMac){
	humanCount--;
	final int seat = teamOrder.indexOf(disconnectedPlayerMac);
	if(players == null){
		// not dealt yet: initializeGame gives the seat to the computer, and the pictures may all be here
		if(imageBytes.size() >= humanCount && !isReceivingImage()){
			initializeGame();
		}
		return;
	}
	// The seat comes from the local teamOrder, so each phone updates the seat at its own position
	// for that player.
	AiPlayer player = players[seat];
	player.remote = true;
	player.human = false;
	runOnUiThread(new Runnable(){
		@Override
		public void run(){
			TextView textView = null;
			// Only slots 1 to 3 are renamed; seat 0 is this device, which cannot see its own
			// departure.
			switch(seat){
			case 1:textView=(TextView)gameView.findViewById(R.id.seat1Name);break;
			case 2:textView=(TextView)gameView.findViewById(R.id.seat2Name);break;
			case 3:textView=(TextView)gameView.findViewById(R.id.seat3Name);break;
			}
			try{
				textView.setText("DROID");
			}catch(NullPointerException e){
				Log.d("MendicotLogs", "Error while transferring control from human to AI");
				e.printStackTrace();
			}
		}
	});

}
/**
 * Clears the hand drawer and adds the given card views, each sized like the layout's card
 * template.
 */
public void showHand(ArrayList cardViews){
	// looked up in drawerView, which the UI thread may not have put on screen yet
	final LinearLayout drawer = (LinearLayout)drawerView.findViewById(R.id.handLayout);
	runOnUiThread(new Runnable(){
		@Override
		public void run(){drawer.removeAllViews();}
	});
	LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
	Log.d("MendicotLogs", "Screen width: " + screenWidth + " Screen height: " + screenHeight);
	ImageView dummy = (ImageView)drawerView.findViewById(R.id.cardTemplate);
	// Card size is taken from the template's layout parameters, not measured, so it works before
	// the drawer has been laid out.
	int cardHeight = dummy.getLayoutParams().height;
	int cardWidth = dummy.getLayoutParams().width;
	
	cardParams = new LinearLayout.LayoutParams(cardWidth,cardHeight);
	// A 25 dp right margin separates each card from the next.
	cardParams.setMargins(0, 0, (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 25, getResources()
					.getDisplayMetrics()), 0);
	Iterator it = cardViews.iterator();

	while (it.hasNext()) {
		final ImageView card = (ImageView) it.next();
		card.setLayoutParams(cardParams);
		try{
			// Posted after the clear posted above, so the UI thread runs the clear first and then
			// adds the cards in hand order.
			runOnUiThread(new Runnable(){
				@Override
				public void run(){drawer.addView(card);}
			});
		}catch(NullPointerException e){
			Log.d("MendicotLogs", "Error while adding card " + card + " to drawer");
			e.printStackTrace();
		}
	}	
}
/*------------Utils--------*/
public void forwardMessage(String sendingAddress,String message){
	for(BluetoothSocket btSocket : connection.clientSockets){
		if(btSocket == null){
			continue;
		}
		if(!btSocket.getRemoteDevice().getAddress().equals(sendingAddress)){
			try {
				OutputStream os = btSocket.getOutputStream();
				os.write(MessageUtils.latin1StringToBytes(message));
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
/**
 * Moves the last element to the front in place; [a, b, c, d] becomes [d, a, b, c]. Repeating it at
 * most size − 1 times visits every rotation.
 */
public void rotateList(List list){
	Object lastElement = list.get(list.size()-1);
	for(int i = (list.size()-1); i >= 1;i--){
		list.set(i, list.get(i-1));
	}
	list.set(0,lastElement);	
}
/**
 * The host writes to every joined socket; a joiner writes only to the host, which relays. A failed
 * write is logged and the remaining sockets still get the message.
 */
public void sendBytes(byte[] msg){
	if(isHost){
		for(BluetoothSocket btSocket : connection.clientSockets){
			if(btSocket == null){
				continue;
			}
			try {
				OutputStream outputStream = btSocket.getOutputStream();
				outputStream.write(msg);
				outputStream.flush();
				Log.d("MendicotLogs","Sent " + msg.length + " bytes ----->" + MessageUtils.bytesToLatin1String(msg) + "<----- to " + btSocket.getRemoteDevice().getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}else{
		try {
			OutputStream outputStream = connection.socket.getOutputStream();
			outputStream.write(msg);
			outputStream.flush();
			Log.d("MendicotLogs","Sent " + msg.length + " bytes  ----->" + MessageUtils.bytesToLatin1String(msg) + "<----- to " + connection.socket.getRemoteDevice().getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}//end of Utils
@Override
protected void onDestroy() {
	if(game != null){
		game.quit = true;
		DeckBase.isBluetooth = false;
	}
	keyguardLock.reenableKeyguard();
	Window window = getWindow();
	window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	// Readers check this flag only after a read returns; closing their sockets below is what ends
	// reads that are still blocked.
	running = false;
	// the receiver is only registered when the device has Bluetooth
	if (bluetoothAdapter != null) {
		unregisterReceiver(receiver);
	}
	try{
		connection.stopListening();
	}catch(Exception e){
		e.printStackTrace();
	}
	try{
		connection.closeSocket();
	}catch(Exception e){
		e.printStackTrace();
	}
	try{
		connection.closeServerAndClientSockets();
	}catch(Exception e){
		;
	}
	if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
		bluetoothAdapter.cancelDiscovery();
	}
	if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
		// Leaving the game also switches the Bluetooth radio off.
		bluetoothAdapter.disable();
	}
	super.onDestroy();
}
}
