/*
 * Runs a four-seat internet Mendicot match: it creates or joins a room through the realtime
 * client, lets players pick teams, swaps profile pictures and the host's shuffled deck, then hands
 * play to GameManager and AiPlayer objects. Every peer message is prefixed with a per-recipient
 * sequence number, and onRealTimeMessageReceived buffers arrivals so that each sender's messages
 * are handled in order. Team lists, pictures, cards and voice each travel as a start marker, raw
 * chunks and an end marker, and per-sender flags decide where each chunk goes. Screens run menu,
 * waiting room, team select, picture wait, then board; showMainMenu wipes room state for the next
 * match.
 */
package com.cyvetra.mendicot.Multiplayer;

import realtime.RoomConfig;
import realtime.RoomListener;
import realtime.RoomStatusListener;
import realtime.SignInListener;
import realtime.Room;
import realtime.RealTimeMessage;
import realtime.RealTimeClient;

import multiplayer.Participant;

import games.Games;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import resources.R;

import cards.DeckBase;
import cards.ShuffledDeck;
import cards.GameManager;
import cards.AiPlayer;

import voicechat.MessageUtils;
import voicechat.VoiceRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import games.BaseGameActivity;

/**
 * The activity is its own room, status, sign-in and message listener, and createRoomBuilder passes
 * it as all of them, so every room callback below shares the fields of this one object.
 */
public class MultiplayerInternetMainScreen extends BaseGameActivity implements
		RoomListener, RoomStatusListener, SignInListener,
		RealTimeClient.MessageListener {

//		GLOBAL VARIABLE DECLARATIONS

	Button createRoomButton;
	Button joinRoomButton;
	Button quickMatchButton;

	RelativeLayout boardLayout;
	View gameBoardView;
	View mainScreenView;
	View teamSelectView;
	View profilePictureView;
	View menuView;

	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;

	BitmapFactory.Options bitmapOptions;

	int screenWidth;
	int screenHeight;

	private InterstitialAd interstitialAd;

	/**
	 * True on the client that decides teams and deals; the menu buttons set it, and HOST and
	 * TIMESTAMP messages can change it later.
	 */
	boolean isHost = false;

	/**
	 * Maps a participantId to a Boolean that is true between that sender's SENDING IMAGE and
	 * FINISHED SENDING IMAGE, so the chunks in between are appended to its picture.
	 */
	Map receivingPlayerImage = new HashMap();

	/**
	 * Maps a participantId to the picture bytes received so far, including this client's own
	 * picture; its size is compared with the connected count to decide when startGame runs.
	 */
	Map playerImages = new HashMap();

	public Room currentRoom = null;

	/**
	 * Linked maps keep the order in which players joined each team, and sendTeamList pairs the two
	 * teams entry by entry in that order.
	 */
	Map teamAPlayers = new LinkedHashMap();
	Map teamBPlayers = new LinkedHashMap();

	/**
	 * Maps a participantId to a Boolean marking an open team-list stream from that sender.
	 */
	Map receivingTeamList = new HashMap();

	ArrayAdapter teamAAdapter = null;
	ArrayAdapter teamBAdapter = null;

	ShuffledDeck cardDealer = null;
	public AiPlayer[] players = null;
	// The host's cards, kept until this screen's startGame has made the players
	int[] receivedCardArray = null;
	AiPlayer localPlayer = new AiPlayer();
	public GameManager gameState = new GameManager();
	/**
	 * Number of seats; team selection requires playerCount / 2 per team, so 2 each with the value
	 * 4.
	 */
	int playerCount = 4;
	boolean isRoomCreator = false;
	/**
	 * Long.MAX_VALUE means this room's creation time has not been read yet; TIMESTAMP handling
	 * reads it from currentRoom in that case.
	 */
	long roomCreationTimestamp = Long.MAX_VALUE;

	String hostParticipantId = "";
	/**
	 * teamOrder keeps the seat cycle exactly as the host sent it, while participantOrder is the
	 * same cycle rotated so this client is at index 0; seat indexes in players[] and in the
	 * played-card grid follow participantOrder.
	 */
	List teamOrder = new ArrayList();
	public List participantOrder = new ArrayList();
	/**
	 * Set between SENDING CARDS and FINISHED SENDING CARDS; unlike the picture and voice flags it
	 * is a single flag, not kept per sender.
	 */
	boolean receivingCards = false;

	// Contains the current set of messages that were received out of order
	Map pendingMessages = new LinkedHashMap();

	// Contains the messageId of the latest message received for each participant
	Map lastReceivedMessageIds = new HashMap();

	// Contains the number of messages sent to each user (so that a messageId can
	// be assigned to each)
	Map sentMessageCounts = new HashMap();

	/**
	 * Maps a participantId to its accumulated voice bytes and to its open-stream flag, mirroring
	 * the two picture maps.
	 */
	Map voiceData = new HashMap();
	Map receivingVoice = new HashMap();

	/**
	 * Set once a HOST message arrives; after that, TIMESTAMP messages no longer change who is
	 * host.
	 */
	boolean hostAnnounced = false;

	Context context = this;

	/**
	 * True from room creation or join until the room is left or lost; while it is set the menu
	 * buttons refuse to start another room.
	 */
	boolean inRoom = false;

	/**
	 * Checks whether any participant is still sending display image
	 *
	 * @return true if any participant-image is still being sent
	 */
	private boolean isAnyImageBeingReceived() {
		boolean isAnyImageBeingReceived = false;

		for (String devId : currentRoom.getParticipantIds()) {
			// Participants no longer connected are skipped, so a peer who dropped out halfway
			// through sending its picture does not keep this check returning true.
			if (!currentRoom.getParticipant(devId).isConnectedToRoom()) continue;
			if (receivingPlayerImage.get(devId) != null && (boolean) receivingPlayerImage.get(devId)) {
				isAnyImageBeingReceived = true;
				break;
			}
		}

		return isAnyImageBeingReceived;
	}

	/**
	 * Loads the banner ad; it is shown once loaded and hidden if loading fails
	 * @param view - the view to find the banner ad in
	 */

	private void setupBannerAd(View view) {
		try {
			// Any exception here, such as the view lacking an ad view, is only printed, so the
			// screen is still shown without a banner.
			final AdView adView = (AdView) view.findViewById(R.id.ad_view);
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The banner becomes visible only once an ad has loaded; on failure View.GONE
					// takes it out of the layout so no empty gap is left.
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					adView.setVisibility(View.GONE);
					super.onAdFailedToLoad(loadAdError);
				}
			});

			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a room config builder with this activity as its listeners
	 */

	private RoomConfig.Builder createRoomBuilder() {
		// Every room this screen creates or joins is built from here, so messages and status
		// updates always reach this activity; callers then add auto-match criteria, invitees or an
		// invitation id.
		return RoomConfig.builder(this)
		.setMessageListener(this)
		.setRoomStatusUpdateListener(this);
	}

	/**
	 * Resets room data and resets gameState for further reuse.
	 * For 'Play Again'
	 */

	private void resetRoomState() {
		// Erase all room data
		isHost = false;
		// Every per-room field goes back to its declared start value, including Long.MAX_VALUE for
		// the timestamp and new AiPlayer and GameManager objects, so no team, host choice or card
		// from the last room carries over.
		receivingPlayerImage.clear();
		playerImages.clear();
		currentRoom = null;
		teamAPlayers.clear();
		teamBPlayers.clear();
		receivingTeamList.clear();
		if (teamAAdapter != null) teamAAdapter.clear();
		if (teamBAdapter != null) teamBAdapter.clear();
		cardDealer = null;
		players = null;
		receivedCardArray = null;
		localPlayer = new AiPlayer();
		gameState = new GameManager();
		isRoomCreator = false;
		roomCreationTimestamp = Long.MAX_VALUE;
		hostParticipantId = "";
		teamOrder.clear();
		participantOrder.clear();
		receivingCards = false;
		pendingMessages.clear();
		// Sequence counters are cleared too, because a new room numbers each peer from 1 again,
		// and a stale count under a reused id would make new messages look out of order.
		lastReceivedMessageIds.clear();
		sentMessageCounts.clear();
		voiceData.clear();
		receivingVoice.clear();
		hostAnnounced = false;
		// Screens are inflated anew so the next match starts from fresh layouts rather than views
		// still holding the old names, pictures and cards.
		inflateScreens();
	}

	private Dialog createQuitDialog() {

		AlertDialog.Builder quitDialog = new AlertDialog.Builder(context);
		quitDialog
				.setTitle("Are you sure you want to quit?")
				.setMessage("All game data will be lost and you'll have to leave this game room.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Show interstitial ad if it is ready to be shown
						if (interstitialAd != null) {
							// With an interstitial loaded, leaving the room and returning to the
							// menu both wait until the ad is dismissed; without one, the else
							// branch does both at once.
							interstitialAd.show(MultiplayerInternetMainScreen.this);
							Log.d("MultiplayerInternet", "Interstitial ad is loaded. Waiting for ad to be closed.");
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									Log.d("MultiplayerInternet", "Interstitial ad closed. Reloading ad.");
									// Reload interstitial ad as soon as the current ad is dismissed
									AdRequest adRequest = new AdRequest.Builder().build();
									// A new interstitial is requested right away so a later quit
									// can show one; on failure the field is set to null and the
									// next quit takes the no-ad branch.
									InterstitialAd.load(context, getString(R.string.interstitial_ad_unit_id), adRequest,
											new InterstitialAdLoadCallback() {
												@Override
												public void onAdLoaded(InterstitialAd ad) {
													setInterstitialAd(ad);
												}

												@Override
												public void onAdFailedToLoad(LoadAdError loadAdError) {
													Log.d("MultiplayerInternet", loadAdError.toString());
													interstitialAd = null;
												}

												public void setInterstitialAd(InterstitialAd ad) {
													interstitialAd = ad;
												}
											});

									// leaveRoom must run before showMainMenu, because showMainMenu
									// calls resetRoomState, which sets currentRoom to null and
									// would lose the room id.
									Games.realTimeMultiplayer.leaveRoom(getGoogleClient(), MultiplayerInternetMainScreen.this, currentRoom.getRoomId());
									showMainMenu();
								}
							});
						} else {
							Log.d("MultiplayerInternet", "Interstitial ad not yet loaded.");
							Games.realTimeMultiplayer.leaveRoom(getGoogleClient(), MultiplayerInternetMainScreen.this, currentRoom.getRoomId());
							showMainMenu();
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		return quitDialog.create();
	}
	
	private Dialog createVoiceChatDialog() {

		AlertDialog.Builder voiceChatAlert = new AlertDialog.Builder(this);
		voiceChatAlert.setTitle("Voice Chat");
		// The view is inflated with the base context and its three buttons handed to a new
		// VoiceRecorder; a NullPointerException from that wiring is only logged and the dialog is
		// still returned.
		View dialogView = View.inflate(this.getBaseContext(),
				R.layout.activity_voice_chat, null);
		voiceChatAlert.setView(dialogView);

		final ToggleButton voiceChatButton = dialogView.findViewById(
				R.id.voice_chat_toggle);
		final Button teamButton = dialogView.findViewById(
				R.id.voice_team_button);
		final Button broadcastButton = dialogView.findViewById(
				R.id.voice_broadcast_button);

		final AlertDialog alertDialog = voiceChatAlert.create();
		VoiceRecorder voiceChat = new VoiceRecorder(this);

		try {
			voiceChat.setRecordToggle(voiceChatButton);
			voiceChat.setTeamButton(teamButton);
			voiceChat.setBroadcastButton(broadcastButton);
		} catch (NullPointerException e) {
			Log.d("MendicotLogs",
					"Error while creating dialog box for voice chat");
			e.printStackTrace();
		}

		return alertDialog;
	}

	private void showVoiceChat() {
		// Check if voice chat is enabled. Only if it's enabled, show the dialog box.
		final SharedPreferences prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);

		// Voice chat counts as enabled when the preference was never written, because the default
		// passed here is true.
		if (prefs.getBoolean("isVoiceChatEnabled", true)) {
			// showDialog builds the dialog through onCreateDialog the first time and reuses it
			// afterwards.
			showDialog(R.id.voice_chat);
		} else {
			AlertDialog.Builder voiceChatAlertDialog = new AlertDialog.Builder(context);
			voiceChatAlertDialog
					.setTitle("Voice Chat is disabled.")
					.setMessage("You have currently disabled Voice Chat. Enable now?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// commit writes the preference before the dialog opens, so the message
							// handlers, which read the same key, accept voice data straight away.
							SharedPreferences.Editor prefsEditor = prefs.edit();
							prefsEditor.putBoolean("isVoiceChatEnabled", true);
							prefsEditor.commit();
							showDialog(R.id.voice_chat);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Do nothing
						}
					});
			AlertDialog alert = voiceChatAlertDialog.create();
			alert.show();
		}
	}

	/**
	 * Shows the menu for creating room/leaving room and quick match. To
	 * be called after quitting a room
	 */
	private void showMainMenu() {
		// inform GameManager thread of quitting the room
		if (gameState != null) gameState.quit = true;

		// clear all room data and reset gameState
		resetRoomState();

		// Leave full-screen mode
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// menuView was just inflated again by resetRoomState, so its buttons and banner have to be
		// bound every time the menu is shown.
		setContentView(menuView);
		setupMenuButtons();
		setupBannerAd(menuView);
	}

	/**
	 * Counts the participants connected to a room.
	 * @param room - The room object to check for
	 * @return The number of connected participants
	 */

	public int countReadyParticipants(Room room) {
		// Participants still joining or already gone are not counted, so with 3 of 4 connected the
		// result is 3; the team and picture checks compare against this number.
		int size = 0;

		for (Participant p : room.getParticipants()) {
			if (p.isConnectedToRoom()) {
				size++;
			}
		}

		return size;
	}

	/**
	 * Obtains the following screen dimensions: screenWidth, screenHeight
	 */
	public int[] getScreenSize() {
		// Index 0 holds widthPixels and index 1 heightPixels of the default display;
		// applyBackground stores them in screenWidth and screenHeight.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int[] dimensions = new int[2];

		dimensions[0] = metrics.widthPixels;
		dimensions[1] = metrics.heightPixels;

		return dimensions;
	}

	/**
	 * Inflates the screens that are reused while playing.
	 */
	public void inflateScreens() {
		// The views are built detached from the window and shown later with setContentView, so
		// lookups through these fields work even before a screen is on display.
		mainScreenView = View.inflate(context, R.layout.activity_mendicot_mpi_game_screen, null);
		teamSelectView = View.inflate(context, R.layout.activity_table_mpi, null);
		profilePictureView = View.inflate(context, R.layout.activity_profile_picture_mpi, null);
		// Only the picture-wait screen gets its banner set up here; the menu's banner is set up by
		// showMainMenu.
		setupBannerAd(profilePictureView);
		menuView = View.inflate(context, R.layout.activity_mlarenote, null);
		// gameBoardView is inflated with this rather than the context field, but both refer to
		// this activity.
		gameBoardView = View.inflate(this, R.layout.table_view, null);
	}

	/**
	 * Starts the actual Mendicot for internet play
	 */

	public void startGame() {
		// Full-screen is switched on for the board only; the team select, picture and menu screens
		// clear it again.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mainScreenView);
		// applyBackground also sets boardLayout, which attachBoardView uses just after, so this
		// order must stay.
		applyBackground();
		showPlayerPictures();

		attachBoardView(boardLayout);

		// DeckBase's static activity and mode flags are set before any AiPlayer or GameManager for
		// this game is created.
		DeckBase.activity = this;

		// participantOrder must already hold playerCount ids with this client first; players[i]
		// sits at seat i, so players[0] is always the local seat.
		players = new AiPlayer[playerCount];

		for (int i = 0; i < players.length; i++) {
			// Each player's name is its participantId or a Bot name from the host's team list;
			// only Bot seats start as remote, and replaceWithAI marks a departed human remote
			// later.
			players[i] = new AiPlayer();
			// participantOrder[i] -> participantId
			// players[] -> AiPlayer

			// Assign names of players according to turn
			players[i].name = (String) participantOrder.get(i);

			// Assign seating positions according to turn
			players[i].seat = i;

			// Set only AI players as remote else set all players as 'not remote'
			players[i].remote = ((String) participantOrder.get(i)).contains("Bot");
		}

		// A new GameManager is built around this game's players, replacing the one resetRoomState
		// made, and gets the host flag as it stands now.
		gameState = new GameManager(players);
		gameState.isHost = isHost;

		DeckBase.isOnline = true;
		DeckBase.isBluetooth = false;

		// Set ai[0] as local player
		localPlayer = players[0];

		// Host always shuffles the cards and sends it to everyone
		// Host is also the dealer
		if (isHost) {
			// The host deals on its own board first and then sends the same shuffledOrder as ints,
			// so every peer can rebuild the hands from it.
			cardDealer = new ShuffledDeck(playerCount);
			cardDealer.dealTo(players);

			// Three messages go out in order: SENDING CARDS, one payload holding the whole order,
			// then FINISHED SENDING CARDS; receivers keep only the last payload seen between the
			// markers.
			byte[] shuffledDeckArray = MessageUtils.intArrayToBytes(cardDealer.shuffledOrder);

			// Send SENDING CARDS message to all participants, host doesn't send it to itself
			sendToAllParticipants("SENDING CARDS".getBytes());

			// Send the shuffled deck to the other participants
			sendToAllParticipants(
					shuffledDeckArray
			);

			// Send FINISHED SENDING CARDS message to the other participants
			sendToAllParticipants(
					"FINISHED SENDING CARDS".getBytes()
			);

			// Sort, deal and display cards on own screen
			setupCardDisplay();
		} else if (receivedCardArray != null && !receivingCards) {
			// The host's cards came before the last picture: deal them now
			dealReceivedCards();
		}
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {

		Log.d("MendicotLogs", "onLeftRoom: statusCode: " + statusCode + " roomId: "
				+ roomId);

		Toast.makeText(this.getApplicationContext(),
				"Left the room successfully.", Toast.LENGTH_LONG).show();

		// Undoes the keyguard and keep-screen-on changes made when the room was created or joined.
		keyguardLock.reenableKeyguard();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Clearing inRoom lets the menu buttons start a new room again.
		inRoom = false;

		// Show main menu and clear previous table configuration
		showMainMenu();
	}

	/**
	 * Sets the given participant's person as AI and turns remote to true
	 *
	 * @param participantId The participantId for which as to be replaced by AI
	 */
	public void replaceWithAI(String participantId) {
		// The index comes from participantOrder, so it is the seat as seen on this client, where
		// index 0 is this client itself.
		final int index = participantOrder.indexOf(participantId);

		// The seat flags change on this client only; no message goes out, and every peer runs its
		// own onPeerLeft for the same departure.
		players[index].remote = true;

		players[index].human = false;

		// Set player name as DROID instead
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView nameView = null;

				// Only seats 1 to 3 have a name view to relabel; for seat 0, nameView stays null
				// and the catch below logs the NullPointerException.
				switch (index) {
					case 0:
						break;
					case 1:
						nameView = (TextView) mainScreenView.findViewById(
								R.id.player1_name);
						break;
					case 2:
						nameView = (TextView) mainScreenView.findViewById(
								R.id.player2_name);
						break;
					case 3:
						nameView = (TextView) mainScreenView.findViewById(
								R.id.player3_name);
						break;
				}

				try {
					nameView.setText("DROID");
				} catch (NullPointerException e) {
					Log.d("MendicotLogs", "Error while transferring control from human to AI");
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Displays the given card views in the card drawer
	 */

	public void displayCardViews(final ArrayList cardViews) {

		// Looked up in the current content view, so the game screen must already be set as content
		// when this runs.
		final LinearLayout cardDrawer = findViewById(R.id.card_drawer);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cardDrawer.removeAllViews();
			}
		});

		final LinearLayout.LayoutParams cardDrawerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Log.d("MendicotLogs", "Screen width: " + screenWidth + " Screen height: " + screenHeight);

		ImageView view = findViewById(R.id.card_sample);
		// Every card takes the width and height of the sample card in the layout, so resizing the
		// sample resizes the whole hand.
		final int cardImageHeight = view.getLayoutParams().height;
		final int cardImageWidth = view.getLayoutParams().width;

		// Each card keeps the size of the sample card
		final LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(
				cardImageWidth, cardImageHeight);

		int dpOverlap = 25;
		// 25 dp converted to pixels for the right margin of each card; at a display density of 2.0
		// that is 50 pixels.
		int pixelOverlap = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpOverlap, getResources()
						.getDisplayMetrics());

		// All cards share this one LayoutParams object, so size and margin are identical for every
		// card in the drawer.
		cardViewParams.setMargins(0, 0, pixelOverlap, 0);

		Iterator it = cardViews.iterator();
		while (it.hasNext()) {
			final ImageView cardView = (ImageView) it.next();
			cardView.setLayoutParams(cardViewParams);
			try {
				cardDrawer.addView(cardView);
			} catch (NullPointerException e) {
				Log.d("MendicotLogs", "Error while adding card " + cardView + " to drawer");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rotates the list by one: the last element moves to the front
	 * and the other elements move down
	 *
	 * @param rotateThisList The ArrayList to be rotated
	 */
	public void rotateList(List rotateThisList) {
		// Each element moves one place right and the last wraps to the front, so [A, B, C, D]
		// becomes [D, A, B, C]; repeated turns keep the cyclic order, which keeps teammates two
		// seats apart. An empty list throws on this get.
		Object lastParticipant = rotateThisList.get(rotateThisList.size() - 1);

		for (int i = rotateThisList.size() - 1; i >= 1; i--) {
			rotateThisList.set(i, rotateThisList.get(i - 1));
		}

		rotateThisList.set(0, lastParticipant);

		// Logging after rotation
		Log.d("MendicotLogs", "After rotating---------");
		for (Object element : rotateThisList)
			Log.d("MendicotLogs", element.toString());
		Log.d("MendicotLogs", "----------------");

	}

	/**
	 * Sends the 'messageToSend' to all the participants in the room
	 */
	public void sendToAllParticipants(byte[] messageToSend) {
		// The sender's own participantId is skipped below, so no client ever receives its own
		// broadcast.
		String myPlayerId = Games.players.getCurrentPlayerId(
				getGoogleClient());
		String myParticipantId = currentRoom
				.getParticipantId(myPlayerId);

		for (String participantId : currentRoom.getParticipantIds()) {
			// Skip yourself
			if (myParticipantId.equals(participantId))
				continue;

			// Update and send the next messageId
			Integer lastMessageSent = (Integer) sentMessageCounts.get(participantId);
			// Each recipient has its own counter: the first message to a peer gets id 1, the next
			// 2, matching the receiver, which expects the last id plus one starting from 0.
			int currentMessageId = (lastMessageSent == null || lastMessageSent == 0) ? 1 : lastMessageSent + 1;

			// Update lastSent messageId
			sentMessageCounts.put(participantId, currentMessageId);

			byte[] messageIdBytesArray = MessageUtils.intArrayToBytes(new int[]{currentMessageId});
			// The id fills the first Integer.BYTES (4) bytes and the payload follows, so the
			// 13-byte SENDING CARDS becomes 17 bytes; the receiver strips the same 4 bytes.
			byte[] fullMessage = new byte[messageToSend.length+Integer.BYTES];
			System.arraycopy(messageIdBytesArray, 0, fullMessage, 0, messageIdBytesArray.length);
			System.arraycopy(messageToSend, 0, fullMessage, messageIdBytesArray.length, messageToSend.length);

			Log.d("MendicotLogs", "MessageId: " + currentMessageId);

			int tokenId = Games.realTimeMultiplayer.sendReliableMessage(
					getGoogleClient(),
					this,
					fullMessage,
					currentRoom.getRoomId(),
					participantId
			);

			// A token of -1 is treated as a failed send and retried up to 3 more times with the
			// same bytes, so a retried message keeps the id already counted for it.
			if (tokenId == -1) {
				int noOfAttempts = 0;
				try {

					while (tokenId == -1 && noOfAttempts < 3) {
						++noOfAttempts;

						tokenId = Games.realTimeMultiplayer.sendReliableMessage(
								getGoogleClient(),
								this,
								fullMessage,
								currentRoom.getRoomId(),
								participantId
						);
					}

					Log.d("MendicotLogs", "No. of resend attempts = " + noOfAttempts + " before being successfully sent.");
				} catch (Exception e) {
					Log.d("MendicotLogs", "ERROR WHILE SENDING MESSAGE TO "
							+ currentRoom.getParticipant(participantId)
							.getDisplayName() + " (" + participantId + ")\n\nNo. of resend attempts: " + noOfAttempts + "\n\n");
					e.printStackTrace();
				}
			}

			if (tokenId != -1) {
				Log.d("MendicotLogs", "Sent Message: " + (new String(fullMessage))
						+ " to "
						+ currentRoom.getParticipant(participantId)
						.getDisplayName() + " (" + participantId + ")");
			}
		}

		return;
	}

	/**
	 * Sends the 'messageToSend' to a specified participant in the room
	 */

	public void sendToParticipant(String participantId, byte[] messageToSend) {
		// Shares the per-recipient counters with sendToAllParticipants, so mixing both calls for
		// one peer still produces consecutive ids.
		int currentMessageId;

		// Update and send the next messageId
		Integer lastMessageSent = (Integer) sentMessageCounts.get(participantId);
		currentMessageId = (lastMessageSent == null || lastMessageSent == 0) ? 1 : lastMessageSent + 1;

		// Update lastSent messageId
		sentMessageCounts.put(participantId, currentMessageId);

		byte[] messageIdBytesArray = MessageUtils.intArrayToBytes(new int[]{currentMessageId});
		byte[] fullMessage = new byte[messageToSend.length+Integer.BYTES];
		System.arraycopy(messageIdBytesArray, 0, fullMessage, 0, messageIdBytesArray.length);
		System.arraycopy(messageToSend, 0, fullMessage, messageIdBytesArray.length, messageToSend.length);

		int tokenId = Games.realTimeMultiplayer.sendReliableMessage(
				getGoogleClient(),
				this,
				fullMessage,
				currentRoom.getRoomId(),
				participantId
		);

		if (tokenId == -1) {
			int noOfAttempts = 0;
			try {

				while (tokenId == -1 && noOfAttempts < 3) {
					++noOfAttempts;

					tokenId = Games.realTimeMultiplayer.sendReliableMessage(
							getGoogleClient(),
							this,
							fullMessage,
							currentRoom.getRoomId(),
							participantId
					);
				}

				Log.d("MendicotLogs", "No. of resend attempts = " + noOfAttempts + " before being successfully sent.");
			} catch (Exception e) {
				Log.d("MendicotLogs", "ERROR WHILE SENDING MESSAGE TO "
						+ currentRoom.getParticipant(participantId)
						.getDisplayName() + " (" + participantId + ")\n\nNo. of resend attempts: " + noOfAttempts + "\n\n");
				e.printStackTrace();
			}
		}

		if (tokenId != -1) {
			Log.d("MendicotLogs", "Sent Message: " + (new String(fullMessage))
					+ " to "
					+ currentRoom.getParticipant(participantId)
					.getDisplayName() + " (" + participantId + ")");
		}
	}

	/**
	 * Applies background to the screen
	 */
	public void applyBackground() {

		final SharedPreferences prefs = getSharedPreferences("Mendicot",
				MODE_PRIVATE);

		// Screen size is read here, at the first step of startGame; displayCardViews only logs the
		// stored values.
		int[] dimensions = getScreenSize();
		screenWidth = dimensions[0];
		screenHeight = dimensions[1];

		int backgroundPictureId = -1;

		boardLayout = mainScreenView.findViewById(R.id.board_layout);

		// Setting the background image

		switch (prefs.getInt("back", -1)) {
			case 0:
				backgroundPictureId = R.drawable.background0;
				break;
			case 1:
				backgroundPictureId = R.drawable.background1;
				break;
			case 2:
				backgroundPictureId = R.drawable.background2;
				break;
			case 3:
				backgroundPictureId = R.drawable.background3;
				break;
			case 4:
				backgroundPictureId = R.drawable.background4;
				break;
			default:
				backgroundPictureId = R.drawable.background0;
				break;

		}

		try {
			boardLayout.setBackgroundResource(backgroundPictureId);
		} catch (NullPointerException e) {
			Log.d("MendicotLogs", "Error while setting background image");
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Sends each team-list to all participants
	 */
	public void sendTeamList() {
		// Keys come out in insertion order because both team maps are LinkedHashMaps.
		Set mapAKeys = teamAPlayers.keySet();
		String[] arrayAParticipantIds = new String[mapAKeys.size()];
		Set mapBKeys = teamBPlayers.keySet();
		String[] arrayBParticipantIds = new String[mapBKeys.size()];

		int i = 0;
		for (Object participantId : mapAKeys) {
			arrayAParticipantIds[i++] = (String) participantId;
		}
		i = 0;

		for (Object participantId : mapBKeys) {
			arrayBParticipantIds[i++] = (String) participantId;
		}

		// Store the team configuration in an alternating sequence AB AB AB AB
		ArrayList participantIds = new ArrayList();

		// Entries alternate A, B, A, B, so A = [a1, a2] and B = [b1, b2] give [a1, b1, a2, b2] and
		// teammates sit two seats apart. Team B needs at least as many entries as team A; the Next
		// button fills both to exactly half.
		for (i = 0; i < arrayAParticipantIds.length; i++) {
			participantIds.add(arrayAParticipantIds[i]);
			participantIds.add(arrayBParticipantIds[i]);
		}


		// Logging teamList
		for (Iterator iter = participantIds.iterator(); iter.hasNext(); )
			Log.d("MendicotLogs", (String) iter.next());

		Log.d("MendicotLogs", "HostParticipantId: " + hostParticipantId);

//		Clear the previous team configuration

		teamOrder.clear();
		// Both orders are cleared on any client that calls this, but only the host refills them
		// below.
		participantOrder.clear();

//		Rotate the list until the first participantId matches the hostParticipantId

		// Rotate list to set host as first person

		if (isHost) {

			// Rotates until the host is first; with host b1, [a1, b1, a2, b2] becomes [b1, a2, b2,
			// a1] after three turns. hostParticipantId must be one of the entries for the loop to
			// end.
			while (!((String) participantIds.get(0)).equals(hostParticipantId)) {
				rotateList(participantIds);
			}

			Iterator it = participantIds.iterator();
			while (it.hasNext()) {
				String participantId = (String) it.next();

//				rotated list loaded into teamOrder and participantOrder

				teamOrder.add(participantId);
				// On the host both orders hold the same sequence, because the host is already at
				// index 0.
				participantOrder.add(participantId);
			}

//			start the teamList
			sendToAllParticipants("SENDING TEAMS".getBytes());

			// Each participantId goes out as its own message between the markers; receivers append
			// them to teamOrder in arrival order, which the sequence numbers keep intact.
			for (String participantId : (ArrayList<String>) participantIds) {
				sendToAllParticipants(participantId.getBytes());
			}

//			end the teamList
			sendToAllParticipants("FINISHED SENDING TEAMS".getBytes());
		}

		return;
	}

	/**
	 * Updates the player pictures and names on their Views after receiving
	 * them.
	 */
	public void showPlayerPictures() {
		// participantOrder.get(i) -> playerId
		// playerId -> playerImageArray & playerName

		for (int i = 0; i < playerCount; i++) {
			// participantOrder has this client at index 0, so picture slot i shows whoever sits at
			// seat i as seen from here.
			String participantId = (String) participantOrder.get(i);
			byte[] playerImageArray = (byte[]) playerImages
					.get(participantId);

			// Bot seats have no picture entry and are skipped, keeping the layout's own image and
			// name.
			if (playerImageArray != null) {
				// Convert image downloaded into bitmap
				String displayName = currentRoom.getParticipant(participantId).getDisplayName();

				ImageView imageView = null;
				TextView displayNameView = null;

				Log.d("MendicotLogs", "Trying to set "
						+ currentRoom.getParticipant(participantId)
						.getDisplayName() + "'s DP: "
						+ playerImageArray.length + " bytes");

				switch (i) {
					case 0:
						imageView = (ImageView) mainScreenView.findViewById(R.id.player0_image);
						displayNameView = (TextView) mainScreenView.findViewById(R.id.player0_name);
						break;
					case 1:
						imageView = (ImageView) mainScreenView.findViewById(R.id.player1_image);
						displayNameView = (TextView) mainScreenView.findViewById(R.id.player1_name);
						break;
					case 2:
						imageView = (ImageView) mainScreenView.findViewById(R.id.player2_image);
						displayNameView = (TextView) mainScreenView.findViewById(R.id.player2_name);
						break;
					case 3:
						imageView = (ImageView) mainScreenView.findViewById(R.id.player3_image);
						displayNameView = (TextView) mainScreenView.findViewById(R.id.player3_name);
						break;
				}

				// sendProfileImage sets bitmapOptions and adds this client's own picture, which
				// the start check needs, so the options are always set before this decode runs.
				Bitmap bitmapImage = BitmapFactory.decodeByteArray(
						playerImageArray, 0,
						playerImageArray.length,
						bitmapOptions);

				if (bitmapImage != null) {
					// Do nothing
				} else {
					Log.d("MendicotLogs", "Error decoding player's dp from byte array");
					// A picture that fails to decode is replaced by the default picture instead of
					// leaving the seat without one.
					bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture);
				}

				try {
					// Scaled to 70 dp square; at a display density of 3.0 that is 210 by 210
					// pixels.
					imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmapImage,
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
											.getDisplayMetrics()),
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
											.getDisplayMetrics()), true));

					displayNameView.setText(displayName);
				} catch (NullPointerException e) {
					Log.d("MendicotLogs", "Error while setting player's display image and/or name");
					e.printStackTrace();
				}
			}
		}

		return;
	}

	/**
	 * Sets up menu Button clicks
	 */

	public void setupMenuButtons() {
		// The buttons are found on menuView, which inflateScreens recreates, so these listeners
		// must be bound again after every reset.
		createRoomButton = (Button) menuView.findViewById(R.id.create_room_button);
		joinRoomButton = (Button) menuView.findViewById(R.id.join_room_button);
		quickMatchButton = (Button) menuView.findViewById(R.id.quick_match_button);

		try {
			// Add onClick listener for createRoom button
			createRoomButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click while signed out only starts sign-in; the room action itself is not
					// started by this click.
					if (!isSignedIn()) {
						signIn();
						return;
					}

					// inRoom stays true until onLeftRoom or onDisconnectedFromRoom, so a second
					// room cannot be started while the first is still being left.
					if (MultiplayerInternetMainScreen.this.inRoom) {
						Toast.makeText(getApplicationContext(),
								"Please wait while you exit from other Game Rooms.",
								Toast.LENGTH_LONG).show();

						return;
					}

					// Only this path sets isRoomCreator, which makes this client send its room
					// time from onRoomFullyConnected and compare the times others send.
					isRoomCreator = true;

					Toast.makeText(
							getApplicationContext(),
							"Invoking Google Play Game Services. Please be patient while the UI loads.",
							Toast.LENGTH_LONG).show();

					Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 3, 0);

					RoomConfig.Builder builder = createRoomBuilder()
					.setAutoMatchCriteria(autoMatchCriteria);

					RoomConfig config = builder.build();

					// This client starts as host; a TIMESTAMP showing an earlier room, or a HOST
					// message, can take that away.
					isHost = true;

					Games.realTimeMultiplayer.createRoom(getGoogleClient(),
							config);

					// The keyguard is disabled and the screen kept on for the whole room;
					// onLeftRoom, onDisconnectedFromRoom and onDestroy undo both.
					keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					keyguardLock = keyguardManager
							.newKeyguardLock(KEYGUARD_SERVICE);

					keyguardLock.disableKeyguard();

					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});

			// Add onClick listener for JoinRoom button
			joinRoomButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isSignedIn()) {
						signIn();
						return;
					}

					if (MultiplayerInternetMainScreen.this.inRoom) {
						Toast.makeText(getApplicationContext(),
								"Please wait while you exit from other Game Rooms.",
								Toast.LENGTH_LONG).show();

						return;
					}

					Toast.makeText(
							getApplicationContext(),
							"Invoking Google Play Game Services. Please be patient while the UI loads.",
							Toast.LENGTH_LONG).show();

					// This path opens the opponent picker with request code 3, and
					// onActivityResult then creates the room; with isHost true and isRoomCreator
					// false, the waiting-room result later sends HOST.
					isRoomCreator = false;
					isHost = true;

					Intent i = Games.realTimeMultiplayer
							.getSelectOpponentsIntent(getGoogleClient(), 1, 3);

					startActivityForResult(i, 3);
				}
			});

			// Add onClick listener for quickMatch button
			quickMatchButton.setOnClickListener(new View.OnClickListener()

			{

				@Override
				public void onClick(View v) {
					if (!isSignedIn()) {
						signIn();
						return;
					}

					if (MultiplayerInternetMainScreen.this.inRoom) {
						Toast.makeText(getApplicationContext(),
								"Please wait while you exit from other Game Rooms.",
								Toast.LENGTH_LONG).show();

						return;
					}

					Toast.makeText(
							getApplicationContext(),
							"Invoking Google Play Game Services. Please be patient while the UI loads.",
							Toast.LENGTH_LONG).show();

					// This path opens the invitation inbox with request code 2 and then joins the
					// chosen room as a non-host through acceptInvitation.
					isRoomCreator = false;
					isHost = false;

					// open the invitation inbox

					Intent intent = Games.invitations
							.getInvitationInboxIntent(getGoogleClient());

					startActivityForResult(intent, 2);
				}
			});
		} catch (NullPointerException e) {
			Log.d("MendicotLogs", "Error while setting up buttons for the 3-button screen");
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Sorts the localPlayer's cards and displays them
	 */

	public void setupCardDisplay() {
		// Sort cards and build cardViews for local player, then display them
		localPlayer.sortHand();
		// localPlayer.hand must already be dealt, because every card id in it is used directly as
		// an index into DeckBase.cardImages.
		localPlayer.cardViews = buildCardImageViews(localPlayer.hand);
		// The drawer is filled before the host is marked and clicks are bound, and GameManager
		// starts last, once every hand and the current player are set.
		displayCardViews(localPlayer.cardViews);

		// Mark host as current player
		markHostAsCurrentPlayer();

		// Bind onClick Listeners
		localPlayer.bindCardClicks();

		// Finally, start the game
		gameState.startGame();
	}

	/**
	 * Deals the host's cards kept in receivedCardArray to this game's players and, unless the
	 * deal is rejected, displays them and starts the game
	 */

	private void dealReceivedCards() {
		// Create a gridbuilder to store grid locations of cards in each player's
		// hand
		int[][] gridBuild = new int[DeckBase.playerCount][52 / DeckBase.playerCount];

		// Accepted only if the players exist, at least rows times columns ints arrived (52 for 4
		// players, 13 each), and teamOrder names a participant for every row.
		boolean validCards = players != null && receivedCardArray != null
				&& receivedCardArray.length >= gridBuild.length * (52 / DeckBase.playerCount)
				&& teamOrder.size() >= gridBuild.length;

		if (validCards) {
			for (int card : receivedCardArray) {
				// Every card id must index DeckBase.cardImages, since buildCardImageViews uses it
				// without checking.
				if (card < 0 || card >= DeckBase.cardImages.length) {
					validCards = false;
					break;
				}
			}
		}

		if (validCards) {
			for (int i = 0; i < gridBuild.length; i++) {
				// Each row's participant must appear in participantOrder, or its hand would have
				// no seat to go to.
				int pIndex = participantOrder.indexOf(teamOrder.get(i));
				if (pIndex < 0 || pIndex >= players.length) {
					validCards = false;
					break;
				}
			}
		}

		if (validCards) {
			// Build the grid in the form of 2D array
			int cardIndex = 0;

			// Cards are taken in order, 13 per row with 4 players: row 0 gets ints 0 to 12, row 1
			// gets 13 to 25, and so on; any ints beyond that are ignored.
			for (int i = 0; i < gridBuild.length; i++) {
				for (int j = 0; j < gridBuild[i].length; j++) {
					gridBuild[i][j] = receivedCardArray[cardIndex++];
				}
			}

			// Hand each row to the player at that place in the team order
			for (int i = 0; i < gridBuild.length; i++) {
				// Row i belongs to teamOrder[i], mapped to this client's seat index; with
				// teamOrder [H, X, Y, Z] on client Y, participantOrder is [Y, Z, H, X], so row 2
				// goes to players[0].
				int pIndex = participantOrder.indexOf(teamOrder.get(i));
				players[pIndex].hand = gridBuild[i];
				players[pIndex].sortHand();
				players[pIndex].updateSuitOwners();
			}

			// Sort and display the received cards and start the game
			setupCardDisplay();
		} else {
			Log.d("MendicotLogs", "Ignoring malformed card data");
		}

		// Cleared whether dealt or rejected, so the same data is never dealt twice and startGame's
		// deferred deal does not try it again.
		receivedCardArray = null;
	}

	/**
	 * Displays the team select view
	 */

	public void showTeamSelectScreen() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(teamSelectView);

		Button teamASelect = (Button) teamSelectView
				.findViewById(R.id.team_a_button);
		teamASelect.setVisibility(View.VISIBLE);
		teamASelect.setEnabled(true);

		Button teamBSelect = (Button) teamSelectView
				.findViewById(R.id.team_b_button);
		teamBSelect.setVisibility(View.VISIBLE);
		teamBSelect.setEnabled(true);

		Button nextButton = (Button) teamSelectView.findViewById(R.id.next_button);

		ListView teamAListView = (ListView) teamSelectView.findViewById(R.id.team_a_list);
		ListView teamBListView = (ListView) teamSelectView.findViewById(R.id.team_b_list);

		// Wait for User to make selection instead
		final TextView hostDecidingText = (TextView) teamSelectView
				.findViewById(R.id.host_deciding_text);

		try {
			// Only the host sees the Next button; other clients see the host-deciding text until
			// the team list arrives.
			if (isHost) {
				nextButton.setVisibility(View.VISIBLE);
				hostDecidingText.setVisibility(View.GONE);
			} else {
				nextButton.setVisibility(View.GONE);
				hostDecidingText.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
			Log.d("MendicotLogs", "Error while setting up team select screen");
			e.printStackTrace();
		}

		// Creating array adapters to populate respective team ListViews
		if (teamAAdapter == null) {
			// Adapters survive between games and are cleared below rather than recreated; the TEAM
			// message handlers create them the same way if a choice arrives before this screen.
			teamAAdapter = new ArrayAdapter(this,
					android.R.layout.simple_list_item_1);
		}
		if (teamBAdapter == null) {
			teamBAdapter = new ArrayAdapter(this,
					android.R.layout.simple_list_item_1);
		}

		// Teams from the last game are dropped so every player chooses again.
		teamAPlayers.clear();
		teamBPlayers.clear();

		// Pictures are sent again for each game, and startGame makes its players
		receivingPlayerImage.clear();
		playerImages.clear();
		// Setting players to null makes FINISHED SENDING CARDS keep the cards until startGame has
		// built this game's players.
		players = null;

		teamAAdapter.clear();
		teamBAdapter.clear();

		try {
			// Bind adapters to listviews
			teamAListView.setAdapter(teamAAdapter);
			teamBListView.setAdapter(teamBAdapter);
		} catch (NullPointerException e) {
			Log.d("MendicotLogs", "Error while setting up team select screen");
			e.printStackTrace();
		}

		// Add onClick listener for team select A button
		try {
			teamASelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The choice is applied locally and broadcast as TEAM-A; peers apply the same
					// move from the message, keyed by the sender's participantId.
					String playerId = Games.players.getCurrentPlayerId(
							getGoogleClient());
					String selfParticipantId = currentRoom
							.getParticipantId(playerId);
					String displayName = currentRoom.getParticipant(
							selfParticipantId)
							.getDisplayName();

					// Switch from teamBPlayers
					if (teamBPlayers.containsKey(selfParticipantId)) {
						teamBPlayers.remove(selfParticipantId);
						teamBAdapter.remove(displayName);
					}

					// Switch to teamAPlayers
					if (!teamAPlayers.containsKey(selfParticipantId)) {
						// Sent only when the team actually changes, so tapping the same team twice
						// sends nothing.
						teamAPlayers.put(selfParticipantId, displayName);
						teamAAdapter.add(displayName);
						sendToAllParticipants("TEAM-A".getBytes());
					}
				}
			});

			// Add onClick listener for team select B button
			teamBSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String playerId = Games.players.getCurrentPlayerId(
							getGoogleClient());
					String selfParticipantId = currentRoom
							.getParticipantId(playerId);
					String selfDisplayName = currentRoom.getParticipant(
							selfParticipantId)
							.getDisplayName();

					// Switch from teamAPlayers
					if (teamAPlayers.containsKey(selfParticipantId)) {
						teamAPlayers.remove(selfParticipantId);
						teamAAdapter.remove(selfDisplayName);
					}

					// Switch to teamBPlayers
					if (!teamBPlayers.containsKey(selfParticipantId)) {
						// Mirrors the team A handler: removed from A, added to B, and TEAM-B
						// broadcast only on a real change.
						teamBPlayers.put(selfParticipantId, currentRoom
								.getParticipant(selfParticipantId)
								.getDisplayName());
						teamBAdapter.add(selfDisplayName);
						sendToAllParticipants("TEAM-B".getBytes());
					}
				}
			});

			// Add onClick listener for next screen button
			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Check if isHost is true as the button is only meant for the
					// Host

					if (!isHost) {
						// On a client that is no longer host, the click just hides the button and
						// shows the waiting text.
						Button beginTheGameButton = (Button) v;
						TextView hostIsDeciding = (TextView) teamSelectView
								.findViewById(R.id.host_deciding_text);

						beginTheGameButton.setVisibility(View.GONE);
						hostIsDeciding.setVisibility(View.VISIBLE);

						return;
					}

					// With 4 seats half is 2: a team of 3 is refused, and the number who chose
					// must reach the number of connected participants.
					int half = playerCount / 2;

					// Check whether even number of players have chosen teams

					// If more than half are present in either team
					if (teamAPlayers.size() > half) {
						Toast.makeText(getApplicationContext(),
								"Team A contains extra players.",
								Toast.LENGTH_LONG).show();
						return;
					} else if (teamBPlayers.size() > half) {
						Toast.makeText(getApplicationContext(),
								"Team B contains extra players.",
								Toast.LENGTH_LONG).show();
						return;
					}

					// If some players have not yet switched teams
					if (teamAPlayers.size() + teamBPlayers.size() < countReadyParticipants(currentRoom)) {
						// With 3 connected and 2 chosen, this reports 1 player without a team.
						int playersWithoutTeam = countReadyParticipants(currentRoom) - (teamAPlayers.size() + teamBPlayers.size());

						Toast.makeText(getApplicationContext(),
								playersWithoutTeam + " player(s) have not yet selected their teams.",
								Toast.LENGTH_LONG).show();
						return;
					}

					// Disallow team swapping
					Button teamASelect = teamSelectView.findViewById(R.id.team_a_button);
					Button teamBSelect = teamSelectView.findViewById(R.id.team_b_button);

					// The host locks its own team buttons here; other clients lock theirs when
					// SENDING TEAMS arrives.
					teamASelect.setEnabled(false);
					teamASelect.setVisibility(View.INVISIBLE);
					teamBSelect.setEnabled(false);
					teamBSelect.setVisibility(View.INVISIBLE);

					// Add bots if not enough people have joined the round
					int botNumber = 1;

					if (teamAPlayers.size() < half) {
						while (teamAPlayers.size() < half) {
							// Key and display name are the same Bot string, and the counter runs
							// across both teams, so with one human per team A gets Bot1 and B gets
							// Bot2; startGame marks these names remote.
							teamAPlayers.put("Bot" + botNumber, "Bot" + botNumber++);
						}
					}

					if (teamBPlayers.size() < half) {
						while (teamBPlayers.size() < half) {
							teamBPlayers.put("Bot" + botNumber, "Bot" + botNumber++);
						}
					}

					// The team list goes out before the host's picture; each other client sends
					// its own picture only after the whole list has arrived.
					sendTeamList();

					sendProfileImage();
				}
			});
		} catch (NullPointerException e) {
			Log.d("MendicotLogs", "Error while setting up buttons for team select screen");
			e.printStackTrace();
		}

		return;

	}

	public void sendProfileImage() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(profilePictureView);

//		Get profile picture from SharedPreferences
		SharedPreferences prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);

		// 'not set' is the default when no picture path was saved; that case and a file that fails
		// to decode both fall back to the default picture.
		String picturePath = prefs.getString("pic", "not set");

		// Converting profile-image into byte-sequence that needs to be sent

		bitmapOptions = new BitmapFactory.Options();
		// These options stay in the field and are reused by showPlayerPictures to decode the
		// pictures other players send.
		bitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
		bitmapOptions.inScaled = true;
		bitmapOptions.inDither = true;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inSampleSize = MessageUtils.calcInSampleSize(
				bitmapOptions, 100, 100);

		Bitmap messageBitmap = null;

		if (picturePath.equals("not set")) {
			messageBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_picture, bitmapOptions);
		} else {
			messageBitmap = BitmapFactory.decodeFile(picturePath,
					bitmapOptions);
		}

		if (messageBitmap == null) {
			messageBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_picture, bitmapOptions);
		}

		// Every picture is sent at 100 by 100 pixels whatever the source size.
		messageBitmap = Bitmap.createScaledBitmap(messageBitmap, 100, 100, false);

		// Obtain your participantId
		String myPlayerId = Games.players.getCurrentPlayerId(
				getGoogleClient());
		String participantId = currentRoom.getParticipantId(myPlayerId);

		// Sending your own user-picture to other players
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		messageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
		// These PNG bytes are stored as this client's own picture, so the start check counts this
		// seat along with the pictures received from others.
		byte[] bitmapInBytes = byteArray.toByteArray();

		// Adding your own DP inside playerImages to be rendered correctly with other DPs
		playerImages.put(participantId, bitmapInBytes);

		// Returns messages here
		ArrayList messageArray = MessageUtils
				.bitmapToSmallChunks(messageBitmap);

		// Sending Message: SENDING IMAGE
		sendToAllParticipants("SENDING IMAGE".getBytes());

		// The chunks from bitmapToSmallChunks are sent one per message between the markers, and
		// each receiver appends them in arrival order before decoding.
		for (byte[] element : (ArrayList<byte[]>) messageArray) {
			sendToAllParticipants(element);
		}

		// Sending Message: FINISHED SENDING IMAGE
		sendToAllParticipants("FINISHED SENDING IMAGE".getBytes());

		return;
	}

	/**
	 * Accepts the invitation with the given id and joins its room
	 */
	private void acceptInvitation(String invitationId) {
		// Joins through an invitation id, with the same listeners as every other room.
		RoomConfig.Builder builder = createRoomBuilder()
		.setInvitationIdToAccept(invitationId);

		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager
				.newKeyguardLock(KEYGUARD_SERVICE);

		keyguardLock.disableKeyguard();

		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set before joinRoom so every callback from the join sees this client as a non-host; with
		// isRoomCreator false it also ignores TIMESTAMP messages.
		isHost = false;
		Games.realTimeMultiplayer
		.joinRoom(getGoogleClient(), builder.build());
	}

	@Override
	public void onSignInSucceeded() {
		Log.d("MendicotLogs",
				"SignIn Succeeded, MultiplayerInternetMainScreen.java");

		// An invitation present at sign-in is joined straight away instead of showing the menu.
		if (getInvitationId() != null) {
			Log.d("MendicotLogs", "Invitation found, joining..");
			acceptInvitation(getInvitationId());
		} else {
			Log.d("MendicotLogs", "No invitation found");
			showMainMenu();
		}
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		// A non-zero status only shows a message; a room that is still returned is used anyway.
		showStatusError(statusCode, "Error occured while joining room");

		if (room != null) {
			currentRoom = room;
			// Request code 1 is the waiting room; its result in onActivityResult leads to the HOST
			// announcement and the team select screen.
			startActivityForResult(Games.realTimeMultiplayer
			.getWaitingRoomIntent(getGoogleClient(),
					room, Integer.MAX_VALUE), 1);
			inRoom = true;

			Toast.makeText(
					getApplicationContext(),
					"Please wait while the waiting room UI loads.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRoomConnecting(Room room) {
		// These room callbacks only refresh currentRoom, so participant and name lookups see the
		// latest membership.
		currentRoom = room;
	}

	@Override
	public void onRoomConnected(Room room) {
		currentRoom = room;
		inRoom = true;
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		showStatusError(statusCode, "Error occured while creating room");

		if (room != null) {
			currentRoom = room;
			startActivityForResult(Games.realTimeMultiplayer
			.getWaitingRoomIntent(getGoogleClient(),
					room, Integer.MAX_VALUE), 1);

			inRoom = true;

			Toast.makeText(
					getApplicationContext(),
					"Please wait while the waiting room UI loads.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPeersConnected(Room room, List peerIds) {
		currentRoom = room;
	}

	@Override
	public void onPeerDeclined(String participantId) {
		return;
	}

	@Override
	public void onRoomFullyConnected(int statusCode, Room room) {
		showStatusError(statusCode, "Error occured while connecting to room");

		if (room != null) {
			currentRoom = room;
			inRoom = true;

			Log.d("MendicotLogs", "myParticipantId: "
					+ room.getParticipantId(Games.players.getCurrentPlayerId(getGoogleClient()))
					+ " roomCreatorId: " + room.getCreatorId());
			Log.d("MendicotLogs", "Room creation timestamp: " + room.getCreationTimestamp());

			// Stored before the announcement so later comparisons use this room's own time.
			roomCreationTimestamp = room.getCreationTimestamp();

			// The room creator announces its timestamp so the earliest room decides the host
			if (isRoomCreator) {
				// Sent as text such as TIMESTAMP:1000; only room creators send it, and only room
				// creators compare it.
				sendToAllParticipants(("TIMESTAMP:" + room.getCreationTimestamp()).getBytes());
			}
		}
	}

	@Override
	public void onPeersInvited(Room room, List peerIds) {
		currentRoom = room;
	}

	@Override
	public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId) {
	}

	@Override
	public void onRoomUpdated(Room room) {
		currentRoom = room;
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {

		// convert participantId to displayName

		String senderId = message.getSenderId();
		// The sender must still be found in currentRoom, since its display name is read before
		// anything else.
		String displayName = currentRoom.getParticipant(senderId)
				.getDisplayName();

		byte[] messageBuffer = message.getMessageData();

		// A message shorter than the 4-byte id is dropped without touching any sequence state.
		if (messageBuffer == null || messageBuffer.length < Integer.BYTES) {
			Log.d("MendicotLogs", "Ignoring message without messageId from " + senderId);
			return;
		}

		byte[] messageId = new byte[Integer.BYTES];
		System.arraycopy(messageBuffer, 0, messageId, 0, Integer.BYTES);

		byte[] actualMessage = new byte[messageBuffer.length - Integer.BYTES];
		System.arraycopy(messageBuffer, Integer.BYTES, actualMessage, 0, actualMessage.length);

		// The first Integer.BYTES bytes are the sender's sequence number from
		// sendToAllParticipants or sendToParticipant.
		int currentMessageId = MessageUtils.bytesToIntArray(messageId)[0];

		// Prevent replay and out-of-order packets and buffer packets if their
		// messages were sent out of order
		Map senderMessages = (Map) pendingMessages
				.get(senderId);

		if (senderMessages == null) {
			senderMessages = new HashMap();
		}

		// Every arrival is first stored under its id in that sender's buffer, whether or not it
		// can be handled now.
		senderMessages.put(
				currentMessageId,
				message
		);

		pendingMessages.put(senderId, senderMessages);

		// Rearrange the received messages into correct order
		Integer idOfLatestMessageReceived = (Integer) lastReceivedMessageIds.get(senderId);

		// A sender not heard from yet counts as 0, so its first accepted id is 1.
		if (idOfLatestMessageReceived == null) idOfLatestMessageReceived = 0;

		// Only the next id in sequence is handled. If ids 1, 3, 2 arrive, 1 is handled, 3 waits in
		// the buffer, and 2 is handled and then replays 3 from the end of this method; an id
		// already handled never equals last plus one again.
		Log.d("MendicotLogs", "currentMessageId: " + currentMessageId + " idOfLatestMessageReceived: " + idOfLatestMessageReceived);

		// If latest message received is not the correct one required, don't deliver it to the onRealTimeMessageReceived method
		// Update only when the correct message is received
		if (!(currentMessageId == idOfLatestMessageReceived + 1)) return;
		else
			lastReceivedMessageIds.put(senderId, currentMessageId);

		// Remove buffered message from storage
		senderMessages.remove(currentMessageId);

		// Removed once accepted, so the buffer only holds messages that are still waiting.
		pendingMessages.put(senderId, senderMessages);

		// Payloads are compared as text, so a raw chunk is also tested against every marker below;
		// the per-sender flags decide where it counts as data.
		String displayMessage = new String(actualMessage);

		Log.d("MendicotLogs", "Received Message: From: " + displayName + " ("
				+ senderId + ") " + "Bytes: " + actualMessage.length
				+ " Message: " + displayMessage);

		// Receive message: host and reassign host

		if (displayMessage.equals("HOST")) {
			// HOST comes from the client that picked its opponents; every receiver gives up host
			// and from then on ignores TIMESTAMP messages.
			isHost = false;
			hostParticipantId = senderId;

			hostAnnounced = true;

			// Ensure this client doesn't have host preferences set on its screen
			try {
				// The team select views exist from inflateScreens even before that screen is
				// shown; gameState here is the one from resetRoomState or the field, and startGame
				// copies isHost into the one it builds.
				Button beginTheGameButton = (Button) teamSelectView
						.findViewById(R.id.next_button);
				TextView hostIsDeciding = (TextView) teamSelectView
						.findViewById(R.id.host_deciding_text);

					beginTheGameButton.setVisibility(View.GONE);
					hostIsDeciding.setVisibility(View.VISIBLE);

					gameState.isHost = false;
			} catch (NullPointerException e) {
				Log.d("MendicotLogs", "ERROR: Team select screen not yet displayed");
				e.printStackTrace();
			}
		} else if (displayMessage.contains("TIMESTAMP")) {
			// Only room creators take part, and a HOST announcement ends the contest; this return
			// also skips every later handler for this message.
			if (!isRoomCreator || hostAnnounced) {
				return;
			}

			// Receiving TimeStamps according to the new room
			// Creation Timestamp of this client's room
			long senderRoomTimestamp = Long.parseLong(
					displayMessage.split(":")[1].trim()
			);

			// Falls back to the room's own time if onRoomFullyConnected has not stored it yet.
			if (roomCreationTimestamp == Long.MAX_VALUE) {
				roomCreationTimestamp = currentRoom.getCreationTimestamp();
			}

			// The earlier room wins: with 1000 here and 900 from the sender, the sender becomes
			// host; with 1000 or more from the sender, including a tie, this client takes host.
			if (senderRoomTimestamp < roomCreationTimestamp) {
				isHost = false;
				hostParticipantId = senderId;
				// Ensure this client doesn't have host preferences set on its screen
				try {
					Button beginTheGameButton = (Button) teamSelectView
							.findViewById(R.id.next_button);
					TextView hostIsDeciding = (TextView) teamSelectView
							.findViewById(R.id.host_deciding_text);

						beginTheGameButton.setVisibility(View.GONE);
						hostIsDeciding.setVisibility(View.VISIBLE);

						gameState.isHost = false;
				} catch (NullPointerException e) {
					Log.d("MendicotLogs", "ERROR: Team select screen not yet displayed");
					e.printStackTrace();
				}
			} else {
				String myPlayerId = Games.players.getCurrentPlayerId(
						getGoogleClient());

				String myParticipantId = currentRoom
						.getParticipantId(myPlayerId);

				// This client takes the host role for itself and shows the Next button.
				isHost = true;
				hostParticipantId = myParticipantId;
				// This client becomes the host and gets the host controls
				try {
					Button beginTheGameButton = (Button) teamSelectView
							.findViewById(R.id.next_button);
					TextView hostIsDeciding = (TextView) teamSelectView
							.findViewById(R.id.host_deciding_text);

					beginTheGameButton.setVisibility(View.VISIBLE);
					hostIsDeciding.setVisibility(View.GONE);

					gameState.isHost = true;
				} catch (NullPointerException e) {
					Log.d("MendicotLogs", "ERROR: Team select screen not yet displayed");
					e.printStackTrace();
				}
			}
		}

		// This person is now part of Team A
		if (displayMessage.equals("TEAM-A")) {
			// Creating array adapters to populate respective team ListViews
			if (teamAAdapter == null) {
				// Adapters are created here too, because a peer's choice can arrive before
				// showTeamSelectScreen has run.
				teamAAdapter = new ArrayAdapter(this,
						android.R.layout.simple_list_item_1);
			}
			if (teamBAdapter == null) {
				teamBAdapter = new ArrayAdapter(this,
						android.R.layout.simple_list_item_1);
			}

			// Removing from the other team first makes a switch move the sender rather than list
			// it on both sides.
			teamBPlayers.remove(senderId);
			teamBAdapter.remove(displayName);

			teamAPlayers.put(senderId, displayName);
			teamAAdapter.add(displayName);
		}

		// This person is now part of Team B
		else if (displayMessage.equals("TEAM-B")) {
			// Creating array adapters to populate respective team ListViews
			if (teamAAdapter == null) {
				teamAAdapter = new ArrayAdapter(this,
						android.R.layout.simple_list_item_1);
			}
			if (teamBAdapter == null) {
				teamBAdapter = new ArrayAdapter(this,
						android.R.layout.simple_list_item_1);
			}

			teamAPlayers.remove(senderId);
			teamAAdapter.remove(displayName);

			teamBPlayers.put(senderId, displayName);
			teamBAdapter.add(displayName);
		}

		if (displayMessage.equals("SENDING TEAMS")) {

			// The receiver locks its team buttons and starts a fresh team list; ids between the
			// markers reach teamOrder through the else branch below.
			Button teamASelect = (Button) teamSelectView
					.findViewById(R.id.team_a_button);
			Button teamBSelect = (Button) teamSelectView
					.findViewById(R.id.team_b_button);

			// Disallow team reshuffling
			try {
				teamASelect.setEnabled(false);
				teamASelect.setVisibility(View.INVISIBLE);
				teamBSelect.setEnabled(false);
				teamBSelect.setVisibility(View.INVISIBLE);
			} catch (NullPointerException e) {
				Log.d("MendicotLogs", "Error while receiving teams");
				e.printStackTrace();
			}

			teamOrder.clear();
			participantOrder.clear();

			receivingTeamList.put(senderId, true);

			Log.d("MendicotLogs", "Started receiving teamList from participant "
					+ displayName + "(" + senderId + ")");
		} else if (displayMessage.equals("FINISHED SENDING TEAMS")) {

			receivingTeamList.put(senderId, false);

			Log.d("MendicotLogs",
					"Finished receiving teamList from participant " + displayName
							+ "(" + senderId + ")");

			// Load teamList into participantOrder

			Iterator it = teamOrder.iterator();
			// The host's seat order is copied, then rotated until this client is first, so
			// teamOrder keeps the host's view and participantOrder this client's.
			while (it.hasNext()) {
				participantOrder.add(it.next());
			}

			// Send your profile-image only after reordering process is finished and
			// you've discovered whether you're the host or not

			// Rotate participantOrder so that you're first there
			String myPlayerId = Games.players.getCurrentPlayerId(
					getGoogleClient());

			String myParticipantId = currentRoom
					.getParticipantId(myPlayerId);

			// Ends only when this client's own participantId is in the received list.
			while (!((String) participantOrder.get(0)).equals(myParticipantId)) {
				rotateList(participantOrder);
			}

			// A non-host sends its own picture only now, after the seating is known.
			sendProfileImage();

		} else {
			// Any other payload from a sender with an open team list is taken as one
			// participantId.
			if (receivingTeamList.get(senderId) != null
					&& (boolean) receivingTeamList.get(senderId)) {
				// Loading the received teamMemberIds into the ArrayLists as they come in,
				// based upon the host's decision of team arrangements
				teamOrder.add(displayMessage);
			}
		}

		// Sending Message: SENDING IMAGE

		if (displayMessage.equals("SENDING IMAGE")) {

			// Opens this sender's picture stream so the following chunks are appended to its
			// bytes.
			receivingPlayerImage.put(senderId, true);

			Log.d("MendicotLogs", "Started receiving image from participant "
					+ senderId);

		} else if (displayMessage.equals("FINISHED SENDING IMAGE")) {

			receivingPlayerImage.put(senderId, false);

			Log.d("MendicotLogs", "Received " + ((byte[]) playerImages.get(senderId)).length + " bytes from participant " + senderId);

				// With 4 connected, the game starts when 4 pictures, this client's own included,
				// are stored and no connected sender is still mid-picture; the last picture to
				// finish triggers it.
				if (playerImages.size() >= countReadyParticipants(currentRoom) && !isAnyImageBeingReceived()) {
					Log.d("MendicotLogs", "initializing game: " + playerImages.size() + " " + countReadyParticipants(currentRoom));

					startGame();
				} else
					Log.d("MendicotLogs", "Not enough images received yet: required: " + countReadyParticipants(currentRoom) + " available: " + playerImages.size());

		} else {
			// Message: image- chunk of bytes
			// Paste all bytes received into hashmap
			if (receivingPlayerImage.get(senderId) != null
					&& (boolean) receivingPlayerImage.get(senderId)) {

				byte[] joinedByteArray;

				// Each chunk is appended after the bytes already stored for this sender, in the
				// order the sequence numbers enforce.
				if (playerImages.get(senderId) != null) {

					// Extend joinedByteArray with the newly received bytes

					joinedByteArray = new byte[((byte[]) playerImages
							.get(senderId)).length + actualMessage.length];

					System.arraycopy(playerImages.get(senderId), 0,
							joinedByteArray, 0,
							((byte[]) playerImages.get(senderId)).length);
					System
							.arraycopy(
									actualMessage,
									0,
									joinedByteArray,
									((byte[]) playerImages.get(senderId)).length,
									actualMessage.length);

				} else {

					// Create a new joinedByteArray with the newly received
					// bytes

					joinedByteArray = new byte[actualMessage.length];

					System.arraycopy(actualMessage, 0, joinedByteArray, 0,
							actualMessage.length);
				}

				playerImages.put(senderId, joinedByteArray);
			}
		}

		// SENDING CARDS
		if (displayMessage.equals("SENDING CARDS")) {
			// make sure a boolean is used to indicate that cards are going to come
			// in..
			this.receivingCards = true;
			// While this flag is set, every other payload replaces receivedCardArray, so only the
			// last one before FINISHED SENDING CARDS is kept; the host sends its whole order as
			// one payload.
			Log.d("MendicotLogs", "Started receiving cards from host "
					+ displayName + "(" + senderId + ")");
		}
		// FINISHED SENDING CARDS
		else if (displayMessage.equals("FINISHED SENDING CARDS")) {

			// All card packets have been received
			this.receivingCards = false;

			// If players is null the game has not started on this client, so the ints stay in
			// receivedCardArray and startGame deals them later.
			Log.d("MendicotLogs",
					"Finished receiving cards from host " + displayName + "("
							+ senderId + ")");

			// Deal, sort and display the received cards and start the game, once startGame has made the players
			if (players != null) dealReceivedCards();
		} else {
			// CARDS DATA
			if (receivingCards) {

				// Load the received bytes into receivedCardArray, kept until they are dealt
				receivedCardArray = MessageUtils
						.bytesToIntArray(actualMessage);
			}
		}

		// Record the card another player has played
		if (displayMessage.contains("PLAYED")) {
			try {
				// Expected text is PLAYED:<trick>-><card>, so PLAYED:3->17 records card 17 for
				// trick 3 at the sender's seat; bad numbers or a missing part are caught and
				// ignored.
				String roundAndCard = displayMessage.split(":")[1].trim();
				int trickNumber = Integer
						.parseInt(roundAndCard.split("->")[0].trim());

				// The seat index as seen on this client, the same index players[] uses.
				int logicalPosition = participantOrder.indexOf(senderId);

				int realCard = Integer
						.parseInt(roundAndCard.split("->")[1].trim());

				// Trick, seat and card are each checked against the grid and the card image table
				// before anything is written.
				if (trickNumber >= 0 && trickNumber < DeckBase.playedCards.length
						&& logicalPosition >= 0
						&& logicalPosition < DeckBase.playedCards[trickNumber].length
						&& realCard >= 0 && realCard < DeckBase.cardImages.length) {
					// Transfer the real-value of the card to the specific grid
					DeckBase.playedCards[trickNumber][logicalPosition] = realCard;

					// The seat's hand on this screen loses the card too, for the computer to
					// play on from the cards left if the player leaves
					players[logicalPosition].removeFromHand(realCard);
				} else {
					Log.d("MendicotLogs", "Ignoring out-of-range played card from " + senderId);
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				Log.d("MendicotLogs", "Ignoring malformed played card from " + senderId);
			}
		}

		/* -------------------------------------------------------------------------------------------------------- */

		// Voice chat
		if (displayMessage.equals("SENDING VOICE MESSAGE")) {
			// get the current voice chat enabled status
			final SharedPreferences prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);
			// With voice chat switched off no stream is opened, and the end marker and chunks
			// check the same preference.
			if (!prefs.getBoolean("isVoiceChatEnabled", true)) {
				return;
			}

			receivingVoice.put(senderId, true);

			// A null entry marks a new clip, so the chunk branch below starts a fresh array.
			voiceData.put(senderId, null);

			Log.d("MendicotLogs",
					"Started receiving voice from participant " + senderId);
		} else if (displayMessage.equals("FINISHED SENDING VOICE MESSAGE")) {
			// get the current voice chat enabled status
			final SharedPreferences prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);
			if (!prefs.getBoolean("isVoiceChatEnabled", true)) {
				return;
			}

			receivingVoice.put(senderId, false);

			Log.d("MendicotLogs", "Received "
					+ ((byte[]) voiceData.get(senderId)).length
					+ " bytes from participant " + senderId);

			// open new thread to play voice
			new Thread() {
				@Override
				public void run() {
					// Playback runs on its own thread and writes the clip to a path made from
					// VoiceRecorder's playbackPath and the sender's id, so every clip from one
					// sender uses the same file path.
					VoiceRecorder voiceRecord = new VoiceRecorder(MultiplayerInternetMainScreen.this);
					voiceRecord.playbackPath += "/" + senderId + ".3gp";

					// Receive voice data
					MessageUtils.writeBytesToFile((byte[]) voiceData
							.get(senderId), voiceRecord.playbackPath);

					voiceRecord.play();
				}
			}.start();
		} else {
			// Voice Chat
			if (receivingVoice.get(senderId) != null
					&& (boolean) receivingVoice.get(senderId)) {

				// get the current voice chat enabled status
				final SharedPreferences prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);
				if (!prefs.getBoolean("isVoiceChatEnabled", true)) {
					return;
				}

				byte[] joinedByteArray;

				if (voiceData.get(senderId) != null) {

					// Extend joinedByteArray with the newly received bytes

					joinedByteArray = new byte[((byte[]) voiceData
							.get(senderId)).length + actualMessage.length];

					System.arraycopy(voiceData.get(senderId), 0,
							joinedByteArray, 0,
							((byte[]) voiceData.get(senderId)).length);
					System
							.arraycopy(
									actualMessage,
									0,
									joinedByteArray,
									((byte[]) voiceData.get(senderId)).length,
									actualMessage.length);

				} else {

					// Create a new joinedByteArray with the newly received
					// bytes

					joinedByteArray = new byte[actualMessage.length];

					System.arraycopy(actualMessage, 0, joinedByteArray, 0,
							actualMessage.length);
				}

				voiceData.put(senderId, joinedByteArray);
			}
		}

		/* -------------------------------------------------------------------------------------------------------- */

		// Another player wants to play again: return to the team select screen
		if (displayMessage.equals("PLAY AGAIN")) {
			// A peer's PLAY AGAIN makes this client rebuild its screens and return to team
			// selection; new pictures and cards follow from that screen.
			inflateScreens();
			showTeamSelectScreen();
			Toast.makeText(this.getApplicationContext(), displayName + " wants to play again!", Toast.LENGTH_LONG).show();
		}

		if (displayMessage.equals("I QUIT")) {
			Toast.makeText(this.getApplicationContext(), displayName + " has quit the game!", Toast.LENGTH_LONG).show();
		}

		// If the map has multiple messages waiting, process that too
		if (senderMessages.containsKey(currentMessageId + 1)) {
			// process messages in sequence
			RealTimeMessage nextMessage = (RealTimeMessage) senderMessages
					.get(currentMessageId + 1);

			// After handling id n, a buffered id n + 1 is passed back through this method, which
			// stores, accepts and handles it and may then replay n + 2, so a run of waiting
			// messages drains by recursion.
			onRealTimeMessageReceived(nextMessage);
		}
	}

	@Override
	public void onPeersDisconnected(Room room, List peerIds) {
		currentRoom = room;
	}

	public void attachBoardView(RelativeLayout layout) {
		try{
			// The board view is reused across games and a view can have only one parent, so it is
			// detached first; on the first game there is no parent, and the resulting exception is
			// only printed.
			RelativeLayout gameBoardViewParent = (RelativeLayout) gameBoardView.getParent();
			gameBoardViewParent.removeView(gameBoardView);
		} catch(Exception e){
			// The board view may not have a parent yet
			e.printStackTrace();
		}

		layout.addView(gameBoardView);

		return;
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		currentRoom = room;
		Toast.makeText(this.getApplicationContext(),
				"You were disconnected from the room", Toast.LENGTH_LONG)
				.show();

		// Same cleanup as onLeftRoom: keyguard back on, keep-screen-on cleared, inRoom false, menu
		// shown.
		keyguardLock.reenableKeyguard();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		inRoom = false;

		showMainMenu();
	}

	public void showStatusError(int statusCode, String errormsg) {
		// 0 counts as success and does nothing; any other code clears keep-screen-on and shows
		// errormsg, with extra advice appended for codes 7000, 1 and 2.
		if (statusCode == 0) {
			// do nothing
		} else {
			// remove Screenon flag from the window if the player gets disconnected
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d("MendicotLogs", "Errormsg: " + errormsg +
					" StatusCode: " + statusCode);

			switch (statusCode) {
				case 7000:
					errormsg += " " + "Failed to connect to the network. Please try again later.";
					break;
				case 1:
					errormsg += " " + "Google Play Game Services is experiencing issues. Please try again later.";
					break;
				case 2:
					errormsg += " " + "Please Logout and Login to Google Play Game Services again.";
					break;
			}

			Toast.makeText(this.getApplicationContext(),
					errormsg, Toast.LENGTH_LONG).show();
		}
		return;
	}

	@Override
	public void onPeerJoined(Room room, List peerIds) {
		currentRoom = room;
	}

	/**
	 * Builds a list of views out of the card ids (0 - 51)
	 *
	 * @param cardListIndices An ArrayList containing int representations of cards (0 - 51)
	 * @return An ArrayList containing their corresponding ImageViews
	 */

	public ArrayList buildCardImageViews(int[] cardListIndices) {
		// One new ImageView per card id in hand order; each id indexes DeckBase.cardImages
		// directly.
		ArrayList cardImageViews = new ArrayList();

		for (int index : cardListIndices) {
			ImageView cardView = new ImageView(context);
			cardView.setImageResource(DeckBase.cardImages[index]);
			cardImageViews.add(cardView);
		}

		return cardImageViews;
	}

	@Override
	public void onPeersInvitedToRoom(Room room, List peerIds) {
		currentRoom = room;
	}

	@Override
	public void onSignInFailed() {
		Log.d("MendicotLogs", "SignIn Failed, isSignedIn() = " + isSignedIn());
	}

	@Override
	public void onPeerInvitationRemoved(String invitationId) {
	}

	@Override
	public void onPeerLeft(Room room, List peerIds) {
		currentRoom = room;
		String leftPlayersList = "";

		// This client's own id in the list is skipped.
		for (String peerId : (List<String>) peerIds) {
			// skip if yourself left the room
			if (peerId.equals(room
					.getParticipantId(Games.players.getCurrentPlayerId(getGoogleClient()))))
				continue;

			leftPlayersList = leftPlayersList + " "
					+ room.getParticipant(peerId).getDisplayName();
			// During a running game a departed human seat is handed to the computer; before the
			// game starts, any departure makes this client leave, since teams and pictures were
			// counted with that player.
			Log.d("MendicotLogs", peerId + " left");

			// If the host leaves, this client leaves the room at once, because only the host deals
			// and finishes the team setup; the return skips the toast below.
			if (peerId.equals(hostParticipantId)) {
				//				Host has disconnected

				Games.realTimeMultiplayer
				.leaveRoom(getGoogleClient(), this,
						room.getRoomId());

				return;
			}

			// Only if game is on should the game be allowed to be taken over by AI
			if (gameState.running) {
				// searching for the participantId
				replaceWithAI(peerId);
			} else {
				//				Get out of the room as the game cannot start without this player

				Games.realTimeMultiplayer
				.leaveRoom(getGoogleClient(), this,
						room.getRoomId());

				return;
			}

		}
		Toast.makeText(this.getApplicationContext(),
				"The following players left: " + leftPlayersList,
				Toast.LENGTH_LONG).show();

		Log.d("MendicotLogs", "room size: " + countReadyParticipants(room));
	}

	public void markHostAsCurrentPlayer() {
		// Finds the seat named with the host's participantId and makes it clickable and current;
		// on the host that is index 0, on others the host's rotated index. Bot names never match.
		for (AiPlayer player : players) {
			if (player.name.equals(hostParticipantId)) {
				player.clickable = true;
				gameState.currentPlayer = participantOrder.indexOf(player.name);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
	Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		// Request codes as started in this class: 1 is the waiting room, 2 the invitation inbox, 3
		// the opponent picker.
		if (requestCode == 1) {
			if (responseCode == Activity.RESULT_OK) {
				// Announce yourself as host if you invited the players

				Log.d("MendicotLogs",
						"All invited players were successfully connected to the room.");

				String myPlayerId = Games.players.getCurrentPlayerId(getGoogleClient());
				String myParticipantId = currentRoom
				.getParticipantId(myPlayerId);

				// Only the client that picked its opponents (isHost set, not an auto-match
				// creator) sends HOST; auto-match creators settle host through TIMESTAMP instead.
				if (isHost && !isRoomCreator) {
					hostParticipantId = myParticipantId;
					sendToAllParticipants("HOST".getBytes());
				}

				Log.d("MendicotLogs", "Calling teamSelectScreen() from onActivityResult() inside MultiplayerInternetMainScreen");
				// Every client moves to team select once the waiting room closes with RESULT_OK.
				showTeamSelectScreen();

			} else if (responseCode == Activity.RESULT_CANCELED) {
				Games.realTimeMultiplayer
				.leaveRoom(getGoogleClient(), this,
						currentRoom.getRoomId());
				Log.d("MendicotLogs",
						"The player pressed the Back button or the Up button on the Action Bar.");
			} else if (responseCode == 10005) {
				// This response code is logged as the Leave Room choice and leaves the room like a
				// cancel, with a NullPointerException from a missing room only logged.
				try {
					Games.realTimeMultiplayer
					.leaveRoom(getGoogleClient(), this,
							currentRoom.getRoomId());
				} catch (NullPointerException e) {
					Log.d("MendicotLogs", "Error while trying to leave room");
					e.printStackTrace();
				}

				Log.d("MendicotLogs",
						"The player selected the Leave Room option.");
			}
		} else if (requestCode == 2) {
			if (responseCode == Activity.RESULT_OK) {

				// The chosen invitation's id is read from the 'invitation' extra.
				Bundle extras = intent.getExtras();

				// join the room of the invitation that was chosen in the inbox
				acceptInvitation(extras.getString("invitation"));
			}
		} else if (requestCode == 3) {
			if (responseCode == Activity.RESULT_OK) {
				// get the invitee list

				final ArrayList<String> invitees = intent
						.getStringArrayListExtra("players");

				// get automatch criteria

				Bundle autoMatchCriteria;

				int minAutoMatchPlayers = intent.getIntExtra(
						"min_automatch_players", 0);
				int maxAutoMatchPlayers = intent.getIntExtra(
						"max_automatch_players", 0);

				// A minimum of 0 means no auto-match slots were asked for, so only the picked
				// invitees are added.
				if (minAutoMatchPlayers > 0) {
					autoMatchCriteria = RoomConfig
					.createAutoMatchCriteria(minAutoMatchPlayers,
							maxAutoMatchPlayers, 0);

				} else {
					autoMatchCriteria = null;
				}

				RoomConfig.Builder builder = createRoomBuilder()
				.addPlayersToInvite(invitees);

				if (autoMatchCriteria != null) {
					builder.setAutoMatchCriteria(autoMatchCriteria);
				}

				// creating the room

				Games.realTimeMultiplayer
				.createRoom(getGoogleClient(), builder.build());

				// disable the keyguard and keep the screen on

				keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				keyguardLock = keyguardManager
						.newKeyguardLock(KEYGUARD_SERVICE);

				keyguardLock.disableKeyguard();

				getWindow()
						.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back offers voice chat or quitting only while the room is active; otherwise it behaves
		// as the default back action.
		if (currentRoom != null && currentRoom.getStatus() == Room.STATUS_ACTIVE) {
			// Check if the user was in a room
			final CharSequence[] options = {"Talk with players", "Quit Room"};

			AlertDialog.Builder optionBuilder = new AlertDialog.Builder(context);
			optionBuilder.setTitle("What do you want to do?");

			optionBuilder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							showVoiceChat();
							break;
						case 1:
							showDialog(R.id.quit_room);
							break;
						default:
							finish();
							break;
					}
				}
			});

			AlertDialog quitAlert = optionBuilder.create();
			quitAlert.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, so it comes before
		// super.onCreate and every setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		try {
			// load interstitial ad for displaying when user quits multiplayer match
			AdRequest adRequest = new AdRequest.Builder().build();

			// The interstitial is loaded once here and reloaded after each dismissal in
			// createQuitDialog; until it arrives the field stays null and quitting skips the ad.
			InterstitialAd.load(context, getString(R.string.interstitial_ad_unit_id), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							// The interstitialAd reference will be null until the ad is loaded.
							setInterstitialAd(interstitialAd);
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							Log.d("MultiplayerInternet", loadAdError.toString());
							interstitialAd = null;
						}

						public void setInterstitialAd(InterstitialAd interstitialAd) {
							MultiplayerInternetMainScreen.this.interstitialAd = interstitialAd;
						}
					});
		} catch (Exception e) {
			Log.e("MultiplayerInternet", "Unable to load interstitial ad", e);
		}

		inflateScreens();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Only when the client is neither connected nor connecting are the menu shown and sign-in
		// started; onSignInSucceeded then shows the menu or joins an invitation.
		if (!getGoogleClient().isConnected()
				&& !getGoogleClient().isConnecting()) {
			// show the menu and sign in if not connected
			showMainMenu();
			signIn();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id by showDialog; later showDialog calls with the same id reuse the
		// dialog built here.
		if (id == R.id.voice_chat) {
			return createVoiceChatDialog();
		} else if (id == R.id.quit_room) {
			return createQuitDialog();
		}

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu mainMenu) {
		getMenuInflater().inflate(R.menu.multiplayer_internet, mainMenu);

		// Returning false keeps the options menu hidden whenever there is no active room.
		if (this.currentRoom != null && this.currentRoom.getStatus() == Room.STATUS_ACTIVE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (gameState != null) {
			// tell the game to stop when the player quits
			gameState.quit = true;
			// The static DeckBase flag outlives this activity, so it is reset here along with
			// raising quit for the running GameManager.
			DeckBase.isOnline = false;
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		return;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When voice chat is enabled both branches open the voice dialog; when disabled,
		// showVoiceChat first asks whether to enable it.
		int id = item.getItemId();

		if (id == R.id.voice_chat) {
			// get current voice chat enabled status
			final SharedPreferences prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);
			if (prefs.getBoolean("isVoiceChatEnabled", true)) {
				showDialog(R.id.voice_chat);
			} else {
				showVoiceChat();
			}
		} else if (id == R.id.quit_room) {
			showDialog(R.id.quit_room);
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		return;
	}
}
