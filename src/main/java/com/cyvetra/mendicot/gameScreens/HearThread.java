/*
 * Reads the one card played by the seat whose turn it is and applies it to the shared game screen.
 * On the host it reads one byte from that seat's client socket, relays it to every other client
 * socket and posts a what=0 message. On a client it reads one byte from the host socket and posts
 * the same message. Both paths fix the led suit on a trick's first card and call trump on the
 * first off-suit card, posting what=5 with the suit. The thread keeps no state of its own and
 * handles a single card per run.
 */
package com.cyvetra.mendicot.gameScreens;

import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

class HearThread extends Thread {

	/**
	 * Every value read or written by run() is a field of this screen, shared with the UI side
	 * through the messages posted below.
	 */
	final game_screen screen;

	HearThread(game_screen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {

		// Host path. playerOrder[roundNumber] holds the seat whose card is awaited, and seat k is
		// read from getSockets()[k - 1], so seat 1 uses the first client socket.
		if (screen.gameState.getPlayerName().equals("host")) {

			if (screen.gameState.playerOrder[screen.gameState.roundNumber] != screen.gameState
					.getLocalSeat()) {

				// Nothing is read when that seat equals the local seat or is -1.
				if (screen.gameState.playerOrder[screen.gameState.roundNumber] != -1) {

					try {
						// Reset before the read, so a failed read leaves 0 here rather than the
						// previous card.
						screen.playedCard = 0;

						Log.d("MendicotLogs", "jjr pj: "
								+ screen.gameState.roundNumber);
						Log.d("MendicotLogs", "jjr listening to player "
								+ screen.gameState.roundNumber + " for card");

						InputStream hear;

						// The seat number minus one picks the socket, so with three clients seat 3
						// reads getSockets()[2].
						hear = screen.gameState.getSockets()[screen.gameState.playerOrder[screen.gameState.roundNumber] - 1]
								.getInputStream();

						// Blocks until the awaited player sends a byte, which is taken as the card
						// number.
						screen.playedCard = hear.read();

						// Only the first card of a trick sets the led suit; integer division gives
						// the suit, so card 27 is suit 2.
						if (screen.cardsInTrick == 0)
							screen.ledSuit = screen.playedCard / 13;

						// Trump is called once, by the first card that does not follow the led
						// suit: with ledSuit 1, card 40 sets trumpSuit 3 and later off-suit cards
						// change nothing.
						if (screen.playedCard / 13 != screen.ledSuit
								&& !screen.trumpCalled) {

							// start the trump sound
							screen.trumpCalled = true;
							screen.trumpSuit = screen.playedCard / 13;
							screen.trumpSound.start();
							screen.trumpSoundPlayed = true;
							// The handler receives the new trump suit in arg1.
							Message aMessage = new Message();
							aMessage.what = 5;
							aMessage.arg1 = screen.playedCard / 13;
							screen.messageHandler.sendMessage(aMessage);
						} else
							screen.trumpSoundPlayed = false;

						Log.d("MendicotLogs", "jjr read " + screen.playedCard);
						Log.d("MendicotLogs", "jjr " + screen.gameState.roundNumber
								+ " played " + screen.playedCard);

						Log.d("MendicotLogs",
								"jjr telling clients about played card");

						OutputStream[] sockOut = new OutputStream[screen.gameState
								.getSockets().length];

						// The player's own socket index is skipped, so with three clients and seat
						// 2 playing, indexes 0 and 2 receive the byte.
						for (int j = 0; j < screen.gameState.getSockets().length; j++) {
							// Send the played card to every player except
							// the one who played it
							if (!(j == screen.gameState.playerOrder[screen.gameState.roundNumber] - 1)) {
								Log.d("MendicotLogs",
										"jjr sendng card to player "
												+ screen.gameState
														.getSockets()[j]
														.getRemoteDevice()
														.getName());
								sockOut[j] = screen.gameState.getSockets()[j]
										.getOutputStream();
								sockOut[j].write(screen.playedCard);
								Log.d("MendicotLogs", "jjr sent card to player "
										+ (j + 1));
							}
						}

						Log.d("MendicotLogs",
								"jjr told clients about played card");

						// Reached only when the read and every relay write succeeded; any
						// exception skips the flag reset and the what=0 message.
						screen.handRequested = false;
						Message amessage = new Message();
						amessage.what = 0;
						screen.messageHandler.sendMessage(amessage);

					} catch (Exception ex) {

						// The failure is only logged, so the screen gets no message for this card.
						Log.d("MendicotLogs", "jjr hear " + ex);
					}
				}
			}
		}

		// A client reads only from its one host socket, because the host relays every other
		// player's card; it reads nothing on its own turn.
		if (screen.gameState.getPlayerName().equals("client")) {
			if (screen.gameState.playerOrder[screen.gameState.roundNumber] != screen.gameState.getLocalSeat()) {

				try {
					Log.d("MendicotLogs", "jjr listening to host about played card");

					InputStream hear = screen.gameState.getSocket().getInputStream();

					Log.d("MendicotLogs", "jjr client Inputstream");

					// The led-suit and trump rules below match the host path, but nothing is
					// relayed.
					screen.playedCard = hear.read();

					if (screen.cardsInTrick == 0)
						screen.ledSuit = screen.playedCard / 13;

					if (screen.playedCard / 13 != screen.ledSuit
							&& !screen.trumpCalled) {

						// start the trump sound
						screen.trumpCalled = true;
						screen.trumpSuit = screen.playedCard / 13;
						screen.trumpSound.start();
						screen.trumpSoundPlayed = true;
						Message aMessage = new Message();
						aMessage.what = 5;
						aMessage.arg1 = screen.playedCard / 13;
						screen.messageHandler.sendMessage(aMessage);
					} else
						screen.trumpSoundPlayed = false;

					Log.d("MendicotLogs", "jjr " + screen.gameState.roundNumber + " played " + screen.playedCard);

					Log.d("MendicotLogs", "jjr hear from host about played card");
					screen.handRequested = false;

					Message amessage = new Message();
					amessage.what = 0;
					screen.messageHandler.sendMessage(amessage);

				} catch (Exception ex) {
					Log.d("MendicotLogs", "jjr hear " + ex);
				}
			}
		}
	}
}
