/*
 * Runs the cut step shared by host and clients before they move together to the next screen. On
 * the host, pressing the cut button starts a thread that writes the byte 1 to every client socket.
 * The UI thread joins it, then starts the next activity and finishes. On a client the button is
 * hidden, and a background thread blocks until the host sends any byte, then starts the same
 * activity. Ad loading is wrapped so that its failure only logs.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import resources.R;

import java.io.IOException;

public class game_type extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_type);

		try {

			// Any exception while setting up the ad is printed, and the rest of onCreate still
			// runs.
			AdView adView = (AdView) this.findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			// The ad view is shown from onAdLoaded() and removed from layout from onAdFailedToLoad().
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

		// The application object carries the role and the sockets set up by the connection
		// screens.
		final Pass pass = ((Pass) getApplication());

		TextView tv = (TextView) findViewById(R.id.titleText);

		tv.setText("CUT");

		Button b = (Button) findViewById(R.id.cutButton);

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each socket has its own try, so one failed write is logged and the remaining
				// clients still receive the byte.
				Thread t = new Thread() {

					@Override
					public void run() {

						for (int i = 0; i < pass.getSockets().length; i++) {
							try {
								Log.d("MendicotLogs", "jjr getting objectoutpustream");
								pass.getSockets()[i].getOutputStream().write(1);
							} catch (Exception e) {
								Log.d("MendicotLogs", "jjr " + e);
							}
						}
					}
				};

				t.start();

				try {
					// Blocks the UI thread until every write has been tried, so the next screen
					// starts only after all clients were sent the cut byte.
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Intent i = new Intent("com.ttp.mendicot.TRANSFERRING_IMAGES");
				game_type.this.startActivity(i);
				game_type.this.finish();
			}

		});

		if (pass.getPlayerName().equals("client")) {

			b.setVisibility(View.INVISIBLE);

			Thread thread = new Thread() {

				@Override
				public void run() {
					try {

						// Any byte value moves the client on, including -1 at end of stream; only
						// an IOException stops it.
						pass.getSocket().getInputStream().read();

						Intent i = new Intent("com.ttp.mendicot.TRANSFERRING_IMAGES");
						game_type.this.startActivity(i);
						game_type.this.finish();

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			};
			thread.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
