/*
 * onCreate looks up the five buttons and onStart binds each to an intent action, so a tap launches
 * that action's activity and finishes the chooser. If no activity answers,
 * ActivityNotFoundException is caught, the chooser stays open and only the stack trace is printed.
 * onCreate must run before onStart, which uses the buttons without a null check.
 */
package com.cyvetra.mendicot.gameScreens;

import resources.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

/**
 * Game mode chooser opened by Menu's Play: one button per game, each started by its action.
 * The games return here by starting GAMEMODE again, so this screen closes once a game starts.
 */
public class GameMode extends Activity{
    /**
     * Set once in onCreate and read by onStart.
     */
    Button singleClassicButton, singleCardsButton, bluetoothScreensButton, bluetoothOneScreenButton, internetButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_mode);
        singleClassicButton =(Button)findViewById(R.id.single_classic_button);
        singleCardsButton =(Button)findViewById(R.id.single_cards_button);
        bluetoothScreensButton =(Button)findViewById(R.id.bluetooth_screens_button);
        bluetoothOneScreenButton =(Button)findViewById(R.id.bluetooth_one_screen_button);
        internetButton =(Button)findViewById(R.id.internet_button);
    }
    @Override
    protected void onStart() {
        // setOnClickListener replaces any earlier listener, so restarting the screen rebinds the
        // buttons rather than stacking handlers.
        super.onStart();
        startOnClick(singleClassicButton, "com.ttp.mendicot.GAME_SCREEN_SINGLE");
        startOnClick(singleCardsButton, "com.ttp.mendicot.gameScreens.SINGLEPLAYER");
        startOnClick(bluetoothScreensButton, "com.ttp.mendicot.NO_OF_PLAYERS");
        startOnClick(bluetoothOneScreenButton, "com.ttp.mendicot.MULTIPLAYERBLUETOOTH");
        startOnClick(internetButton, "com.ttp.mendicot.MULTIPLAYERINTERNETMAINSCREEN");
    }
    /**
     * The action is captured by the anonymous listener, hence final.
     */
    private void startOnClick(Button button, final String action) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The intent names only an action, so the system picks whichever activity
                    // declares it.
                    startActivity(new Intent(action));
                    finish();
                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
