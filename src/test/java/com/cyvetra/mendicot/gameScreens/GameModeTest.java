/*
 * Drives the launcher screens with Robolectric. Each test builds a Menu, clicks one of its
 * buttons, and starts the activity that the resulting intent resolves to. The game-mode test then
 * clicks every mode button on that screen and checks each started intent, while the other two
 * tests read the text that How to Play and About show.
 */
package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import com.cyvetra.mendicot.DeviceSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import resources.R;

/** The screens Menu opens by action: game mode, how to play, about. */
@RunWith(RobolectricTestRunner.class)
public class GameModeTest {

    /** Clicks a Menu button and starts the activity the manifest resolves for the started intent. */
    private static Activity openFromMenu(int buttonId) throws Exception {
        // setup() runs create, start and resume, so the buttons exist and have their listeners
        // before the click.
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        menu.findViewById(buttonId).performClick();
        // getNextStartedActivity hands back the intent the click started and removes it from the
        // shadow's queue; it is null if the click started nothing.
        return DeviceSupport.start(shadowOf(menu).getNextStartedActivity()).get();
    }

    @Test
    public void eachGameModeButtonStartsItsGame() throws Exception {
        // The three arrays run in parallel: buttons[i] must start actions[i], and that action must
        // resolve to an activity whose class name ends in classes[i].
        int[] buttons = {R.id.single_classic_button, R.id.single_cards_button, R.id.bluetooth_screens_button,
                R.id.bluetooth_one_screen_button, R.id.internet_button};
        String[] actions = {"com.ttp.mendicot.GAME_SCREEN_SINGLE", "com.ttp.mendicot.gameScreens.SINGLEPLAYER",
                "com.ttp.mendicot.NO_OF_PLAYERS", "com.ttp.mendicot.MULTIPLAYERBLUETOOTH",
                "com.ttp.mendicot.MULTIPLAYERINTERNETMAINSCREEN"};
        String[] classes = {"game_screen_single", "SinglePlayer", "no_of_players", "MultiplayerBluetooth",
                "MultiplayerInternetMainScreen"};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh GameMode screen is opened on every pass, because each mode click finishes
            // the screen it was made on.
            Activity gameMode = openFromMenu(R.id.play_button);
            assertTrue(gameMode instanceof GameMode);
            gameMode.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(gameMode).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            // Resolving through the package manager checks the manifest's intent filter, not just
            // the action string.
            ResolveInfo info = gameMode.getPackageManager().resolveActivity(started, 0);
            assertTrue(info.activityInfo.name.endsWith("." + classes[i]));
            assertTrue(gameMode.isFinishing());
        }
    }

    @Test
    public void howToPlayShowsTheRules() throws Exception {
        Activity howToPlay = openFromMenu(R.id.how_to_play_button);
        assertTrue(howToPlay instanceof HowToPlay);
        String rules = ((TextView) howToPlay.findViewById(R.id.how_to_play_text)).getText().toString();
        // Only fragments of the rules are matched, so edits elsewhere in the text leave this test
        // passing.
        assertTrue(rules.contains("follow the suit led"));
        assertTrue(rules.contains("cot"));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        Activity about = openFromMenu(R.id.about_button);
        assertTrue(about instanceof About);
        assertEquals("Mendicot", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
