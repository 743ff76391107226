/*
 * Displays the how_to_play layout in a window without a title bar; it keeps no state and handles
 * no input itself.
 */
package com.cyvetra.mendicot.gameScreens;

import resources.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/** Rules screen opened by Menu's How to play; Back returns to the menu. */
public class HowToPlay extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.how_to_play);
    }
}
