/*
 * Runs the main menu. At creation it starts loading a full-screen interstitial ad and a banner ad,
 * records the display size in the shared Pass application object and in the "Mendicot"
 * preferences, and fills in a default player name and back style on first run. onStart attaches
 * the four button listeners, each of which opens a screen by intent action. The interstitialAd
 * field links the asynchronous load callbacks to the play button: null means no ad is ready, so
 * play starts the game at once; otherwise the ad is shown and the game starts only when the ad is
 * dismissed, after the next ad has been requested.
 */
package com.cyvetra.mendicot.gameScreens;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import resources.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

public class Menu extends Activity{
    Pass app;
    Button playButton, optionsButton, howToPlayButton, aboutButton;
    /**
     * Set only from the load callbacks. A failed load stores null, which the play handler treats
     * as "no ad, start the game directly".
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds this activity so that the anonymous ad callbacks, where `this` is the callback, can
     * still pass an activity context to InterstitialAd.load and getString.
     */
    private final Context context = this;
    @Override
    public void onBackPressed() {
        // Sends the whole task to the background and then finishes this activity, so pressing back
        // here leaves the app instead of returning to an earlier screen.
        Menu.this.moveTaskToBack(true);
        Menu.this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this has to come before
        // setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.center_image);
        // Create an ad request.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous. Until onAdLoaded runs, interstitialAd stays null and a tap
            // on play goes straight to the game.
            InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        setInterstitialAd(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Gets the error details
                        Log.d("Menu", loadAdError.toString());
                        setInterstitialAd(null);
                    }

                    public void setInterstitialAd(InterstitialAd interstitialAd) {
                        Menu.this.interstitialAd = interstitialAd;
                    }
                });
        } catch (Exception e) {
            // Only logs the error. The menu keeps working without an interstitial.
            Log.e("Menu", "Unable to load interstitial ad", e);
        }
        //ConfigAds
        try {
            // If the layout has no ad_view, findViewById returns null and the resulting exception
            // is caught below, so the missing banner never stops the menu.
            AdView adView = (AdView) findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch(Exception e){
            e.printStackTrace();
        }

        playButton =(Button)findViewById(R.id.play_button);
        optionsButton =(Button)findViewById(R.id.options_button);
        howToPlayButton =(Button)findViewById(R.id.how_to_play_button);
        aboutButton =(Button)findViewById(R.id.about_button);

        // The starting 0 is overwritten by the stored value before it is used.
        int back = 0;
        SharedPreferences prefs = getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The cast only succeeds if the manifest names Pass as the application class. Other
        // screens read the size and back style from this shared object.
        app =(Pass)getApplication();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The display size is written to the app object and, through the editor, to "width" and
        // "height". For example, a 1080x1920 portrait display stores 1080 and 1920.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        app.screenWidth = displaymetrics.widthPixels;
        app.screenHeight = displaymetrics.heightPixels;
        prefsEditor.putInt("width", app.screenWidth);
        prefsEditor.putInt("height", app.screenHeight);


        String pname = prefs.getString("name", "");
        // Only a missing or empty stored name is replaced with "Player". An existing name is left
        // untouched.
        if(pname.equals("")){
            prefsEditor.putString("name", "Player");
        }
        // -1 marks "never stored" and is turned into style 0, so on first run "back" is written as
        // 0. Any stored value is copied unchanged into app.backStyle.
        back = prefs.getInt("back", -1);
        if(back == -1) back = 0;
        app.backStyle = back;
        prefsEditor.putInt("back", back);
        // All pending puts (width, height, name, back) are written together and synchronously
        // here, so nothing above is persisted until this call.
        prefsEditor.commit();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached in onStart, so they are set again each time the menu becomes
        // visible. Each new listener replaces the old one.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (interstitialAd != null) {
                        interstitialAd.show(Menu.this);
                        Log.d("Menu", "Interstitial ad is loaded. Waiting for ad to be closed.");

                        // The game is started from onAdDismissedFullScreenContent, so the user
                        // only reaches the game once the ad closes. That callback also requests a
                        // replacement ad, which refreshes interstitialAd for the next tap.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Preload the next interstitial ad.
                                AdRequest adRequest = new AdRequest.Builder().build();
                                // Uses the context field because `this` here is the callback, not
                                // the activity.
                                InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit_id), adRequest,
                                    new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            setInterstitialAd(interstitialAd);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            // Gets the error details
                                            Log.d("Menu", loadAdError.toString());
                                            setInterstitialAd(null);
                                        }

                                        public void setInterstitialAd(InterstitialAd interstitialAd) {
                                            Menu.this.interstitialAd = interstitialAd;
                                        }
                                    });
                                startActivity(new Intent("com.ttp.mendicot.GAMEMODE"));
                            }
                        });
                    } else {
                        Log.d("Menu", "Interstitial ad not yet loaded.");
                        startActivity(new Intent("com.ttp.mendicot.GAMEMODE"));
                    }

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        // The options, how-to-play and about buttons each resolve an intent action and stay on the
        // menu if nothing handles it.
        optionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    startActivity(new Intent("com.ttp.mendicot.OPTIONS"));
                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                }

            }
        });
        howToPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    startActivity(new Intent("com.ttp.mendicot.HOWTOPLAY"));
                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });
        aboutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent("com.ttp.mendicot.ABOUT"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
