/*
 * Lets the player choose to host or join a game over Bluetooth, with an ad banner shown above the
 * choices. Each button checks the Bluetooth adapter on a new background thread. If Bluetooth is
 * on, that thread opens the host or client screen at once. Otherwise it asks the system to enable
 * Bluetooth with request code 2 for hosting or 1 for joining, and onActivityResult opens the
 * matching screen once the user agrees.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import resources.R;

public class host_join extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy; used only to attach the click listeners.
     */
    Button clientButton;

    Button hostButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK starts nothing, so a user who declines to enable
        // Bluetooth stays on this screen.
        super.onActivityResult(requestCode, resultCode, data);
        // request 1: Bluetooth was enabled before joining a game
        if (1 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent("com.ttp.mendicot.CLIENT_CONNECT");
                this.startActivity(intent);
            }
        }
        // request 2: Bluetooth was enabled before hosting a game
        if (2 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A failure to start the host screen, for example when no activity answers the
                // action, is only logged and leaves this screen showing.
                try {
                    Intent intent = new Intent(
                            "com.ttp.mendicot.HOST_ACCEPT");
                    this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.host_join_layout);
        // Captured as final so both click threads can test isEnabled() each time they run, rather
        // than using a value fixed at creation.
        final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        final AdView adView;
        try {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest=new AdRequest.Builder().build();
            // The override of onAdFailedToLoad hides the ad view and that of onAdLoaded shows it. Both then defer
            // to the superclass.
            adView.setAdListener(new AdListener() {
                public void onAdFailedToLoad(LoadAdError adError) {
                    adView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(adError);
                }
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
            // The listener is attached before loading, so whichever callback fires decides whether
            // the banner takes space.
            adView.loadAd(adRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
        hostButton = (Button) findViewById(R.id.hostButton);
        clientButton = (Button) findViewById(R.id.clientButton);
        clientButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Each click starts a new thread, so two quick taps run the check twice and can
                // open two screens or two enable prompts.
                new Thread() {
                    @Override
                    public void run() {
                        if (defaultAdapter.isEnabled() == false) {
                            Intent enableIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Request code 1 routes the result to the join branch of
                            // onActivityResult.
                            startActivityForResult(enableIntent,
                                    1);
                        } else {
                            Intent intent = new Intent(
                                    "com.ttp.mendicot.CLIENT_CONNECT");
                            startActivity(intent);
                        }
                    }
                }.start();
            }
        });
        hostButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                new Thread() {
                    @Override
                    public void run() {
                        if (defaultAdapter.isEnabled() == false) {
                            Intent enableIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Request code 2 routes the result to the host branch of
                            // onActivityResult.
                            startActivityForResult(enableIntent,
                                    2);
                        } else {
                            try {
                                Intent intent = new Intent(
                                        "com.ttp.mendicot.HOST_ACCEPT");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the button references before asking the VM to collect; System.gc() is only a hint
        // to the runtime.
        hostButton = null;
        clientButton = null;
        System.gc();
    }

    @Override
    protected void onPause() {
        // Only delegates; this screen holds no state that needs saving on pause.
        super.onPause();
    }

}
