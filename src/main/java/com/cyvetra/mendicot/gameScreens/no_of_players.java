/*
 * Lets the player choose a three- or four-player game. The choice is stored on the app's Pass
 * application object, and the host-or-join screen opens next. Back returns to the game-mode
 * screen.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import resources.R;

public class no_of_players extends Activity {
    @Override
    public void onBackPressed() {
        // Finishes this screen and opens game mode, so this screen is not kept on the back stack.
        Intent intent = new Intent("com.ttp.mendicot.GAMEMODE");
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.no_of_players_layout);
        Button threePlayers = (Button) findViewById(R.id.threePlayersButton);
        Button fourPlayers = (Button) findViewById(R.id.fourPlayersButton);
        // The Application instance outlives this activity, so the count set here stays available
        // to the screens that follow.
        final Pass pass = (Pass) getApplication();
        threePlayers.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The three-player button stores 2, one less than its label.
                pass.setPlayerCount(2);
                Intent intent = new Intent("com.ttp.mendicot.HOST_JOIN");
                startActivity(intent);
                finish();
            }
        });
        fourPlayers.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The four-player button stores 3, keeping the same one-less offset as the
                // three-player button.
                pass.setPlayerCount(3);
                Intent intent = new Intent("com.ttp.mendicot.HOST_JOIN");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
