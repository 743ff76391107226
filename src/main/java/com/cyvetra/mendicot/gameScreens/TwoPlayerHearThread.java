/*
 * Reads one card for the two-player screen in the same way as HearThread, with extra rules. The
 * host reads only when the awaited seat is not its own and is below 2, relays the byte to the
 * other sockets, then returns. A client reads from its host socket and returns. A read of -1
 * throws EOFException, so end of stream changes no suit, trump or message. When neither path
 * returns and the awaited seat is above 1, a what=6 message is posted instead of reading a card.
 */
package com.cyvetra.mendicot.gameScreens;

import android.os.Message;
import android.util.Log;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread reads the card played by next player and displays it
 */
class TwoPlayerHearThread extends Thread {

	/**
	 * All game state touched by run() lives on this screen; the thread holds nothing else.
	 */
	final game_screen_twoPlayer screen;

	TwoPlayerHearThread(game_screen_twoPlayer screen) {
		this.screen = screen;
	}

	@Override
	public void run() {

		if (screen.gameState.getPlayerName().equals("host")) {
			if (screen.gameState.playerOrder[screen.gameState.roundNumber] != screen.gameState.getLocalSeat()) {
				// Only seat 1 gets a socket read here; for seats of 2 or more this block is
				// skipped and the what=6 branch at the end runs.
				if (screen.gameState.playerOrder[screen.gameState.roundNumber] < 2) {
					try {

						// Reset before the read, so a failed read leaves 0 instead of the previous
						// card.
						screen.currentCard = 0;

						Log.d("MendicotLogs", "jjr pj: " + screen.gameState.roundNumber);
						Log.d("MendicotLogs", "jjr listening to player " + screen.gameState.roundNumber + " for card");

						InputStream hear;

						// Seat 1 maps to getSockets()[0].
						hear = screen.gameState.getSockets()[screen.gameState.playerOrder[screen.gameState.roundNumber] - 1].getInputStream();

						screen.currentCard = hear.read();
						// read() returns -1 at end of stream; throwing sends control to the catch,
						// so no suit, trump or message change follows.
						if (screen.currentCard == -1)
							throw new EOFException();

						// Each card heard sets voiceEnabled; nothing here ever clears it.
						if (!screen.gameState.voiceEnabled)
							screen.gameState.voiceEnabled = true;

						// Only a trick's first card fixes the lead suit: card 20 / 13 gives suit
						// 1.
						if (screen.cardsPlayedInTrick == 0)
							screen.leadSuit = screen.currentCard / 13;

						// firstCardPlayed acts as the trump-called flag: with leadSuit 0, card 20
						// sets trumpSuit 1, and later off-suit cards only clear trumpJustCalled.
						if (screen.currentCard / 13 != screen.leadSuit && !screen.firstCardPlayed) {

							// start the trump sound

							screen.firstCardPlayed = true;
							screen.trumpSuit = screen.currentCard / 13;

							// mark the trump suit on both hands
							for (int i = 1; i <= 2; i++) {
								// Writes hands[1] and hands[2], so hands needs at least three
								// entries; only the host path marks the hands.
								screen.hands[i].done = true;
								screen.hands[i].current = screen.trumpSuit;
							}

							screen.mediaPlayer.start();

							// trumpJustCalled is true only for the card that called trump and is cleared
							// for every other card.
							screen.trumpJustCalled = true;

							Message aMessage = new Message();
							aMessage.what = 5;
							aMessage.arg1 = screen.currentCard / 13;
							// The handler receives the trump suit in arg1.
							screen.handler.sendMessage(aMessage);

						} else
							screen.trumpJustCalled = false;

						Log.d("MendicotLogs", "jjr read " + screen.currentCard);

						Log.d("MendicotLogs", "jjr " + screen.gameState.roundNumber + " played " + screen.currentCard);

						Log.d("MendicotLogs", "jjr telling clients about played card");

						OutputStream[] sockOut = new OutputStream[screen.gameState.getSockets().length];

						// The socket of the seat that played is skipped, so it does not get its
						// own card back.
						for (int j = 0; j < screen.gameState.getSockets().length; j++) {
							// Send the played card to every player except
							// the one who played it
							if (!(j == screen.gameState.playerOrder[screen.gameState.roundNumber] - 1)) {
								Log.d("MendicotLogs", "jjr sendng card to player " + screen.gameState.getSockets()[j].getRemoteDevice().getName());
								sockOut[j] = screen.gameState.getSockets()[j].getOutputStream();
								sockOut[j].write(screen.currentCard);
								Log.d("MendicotLogs", "jjr sent card to player " + (j + 1));
							}
						}

						Log.d("MendicotLogs", "jjr told clients about played card");

						// Reached only after the read and every relay write succeed; an exception
						// skips the flag reset and the what=0 message.
						screen.isTrickOver = false;
						Message amessage = new Message();
						amessage.what = 0;
						screen.handler.sendMessage(amessage);

					} catch (Exception ex) {

						Log.d("MendicotLogs", "jjr hear " + ex);
					}
					// The host returns after trying to read, whether or not it succeeded, so the
					// what=6 branch never runs for seat 1.
					return;
				}
			}
		}

		// A client reads only from the host, which relays every other player's card; on its own
		// turn nothing is read.
		if (screen.gameState.getPlayerName().equals("client")) {
			if (screen.gameState.playerOrder[screen.gameState.roundNumber] != screen.gameState.getLocalSeat()) {

				try {

					Log.d("MendicotLogs", "jjr listening to host about played card");

					InputStream hear;

					hear = screen.gameState.getSocket().getInputStream();

					Log.d("MendicotLogs", "jjr client Inputstream");

					screen.currentCard = hear.read();
					if (screen.currentCard == -1)
						throw new EOFException();

					if (!screen.gameState.voiceEnabled)
						screen.gameState.voiceEnabled = true;

					if (screen.cardsPlayedInTrick == 0)
						screen.leadSuit = screen.currentCard / 13;

					if (screen.currentCard / 13 != screen.leadSuit && !screen.firstCardPlayed) {

						// start the trump sound
						screen.firstCardPlayed = true;
						screen.trumpSuit = screen.currentCard / 13;

						screen.mediaPlayer.start();

						// The client follows the same trump rule but does not mark the hands.
						screen.trumpJustCalled = true;

						Message aMessage = new Message();
						aMessage.what = 5;
						aMessage.arg1 = screen.currentCard / 13;
						screen.handler.sendMessage(aMessage);
					} else
						screen.trumpJustCalled = false;

					Log.d("MendicotLogs", "jjr " + screen.gameState.roundNumber + " played " + screen.currentCard);

					Log.d("MendicotLogs", "jjr hear from host about played card");

					screen.isTrickOver = false;
					Message amessage = new Message();
					amessage.what = 0;
					screen.handler.sendMessage(amessage);

				} catch (Exception ex) {
					Log.d("MendicotLogs", "jjr hear " + ex);
					ex.printStackTrace();
				}
				// The client returns after each attempt, so it never reaches the what=6 branch.
				return;
			}
		}

		// Reached when no path above returned, for example when the awaited seat is the local
		// seat or a seat of 2 or more on the host. Seats above 1 post what=6 instead of reading a
		// card.
		if (screen.gameState.playerOrder[screen.gameState.roundNumber] > 1) {

			// For example, on the host with seat 3 awaited, no card is read and only this message
			// is posted.
			Message amessage = new Message();
			Log.d("MendicotLogs", "jjr calling case 6 from hear thread");
			amessage.what = 6;
			screen.handler.sendMessage(amessage);

		}

	}

}
