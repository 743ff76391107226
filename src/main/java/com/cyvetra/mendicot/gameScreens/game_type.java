package com.cyvetra.mendicot.gameScreens;

import a0.d_2;
import a0.g_2;
import a0.l_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;

/**
 * Cut screen. The host presses CUT to signal every client, and each client waits for that signal
 * before both sides open image transfer.
 */
public class game_type extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(res.layout.game_type);

		// Ad setup failures are only printed, so the screen works without the ad.
		try {

			AdView adView = (AdView) this.findViewById(res.id.adView);

			g_2 adRequest = new g_2.a_2().g();

			// The ad view is shown from g() and removed from layout from e().
			adView.setAdListener(new d_2() {

				@Override
				public void g() {
					adView.setVisibility(View.VISIBLE);
					super.g();
				}

				@Override
				public void e(l_2 error) {
					adView.setVisibility(View.GONE);

					super.e(error);
				}

			});

			adView.b(adRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

		final Pass pass = ((Pass) getApplication());

		TextView tv = (TextView) findViewById(res.id.titleText);

		tv.setText("CUT");

		Button b = (Button) findViewById(res.id.cutButton);

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Thread t = new Thread() {

					@Override
					public void run() {

						// A failed write on one socket is logged and the loop continues, so the
						// remaining clients still get the byte.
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

				// join makes every write finish before this screen starts the next one and
				// finishes.
				try {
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

			// Clients cannot cut. They block for one byte from the host, and any read() result,
			// including -1, moves on. Only an IOException keeps this screen open.
			b.setVisibility(View.INVISIBLE);

			Thread thread = new Thread() {

				@Override
				public void run() {
					try {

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
