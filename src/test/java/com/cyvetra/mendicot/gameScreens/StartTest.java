/*
 * Checks the app's entry path under Robolectric. The launcher intent must resolve to the splash,
 * whose background thread starts the menu intent and finishes the splash. Leaving the splash early
 * must stop that thread without starting anything. The menu is then checked on its own: the
 * default preferences it writes into "Mendicot", the intent each button starts, its Back
 * behaviour, and that it keeps a stored name and background style. Each test builds its own
 * activities, and the preferences are those of the Robolectric application.
 */
package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import com.cyvetra.mendicot.DeviceSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import resources.R;

/** The app's start: the launcher entry opens Splash, which opens the menu; the menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity as Android does, waits for the menu and prints its buttons. */
    @Test
    public void launcherOpensMenuAfterSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = DeviceSupport.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName())).get();
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The splash layout's root is expected to hold five children. Right after start, nothing
        // may have been launched yet.
        assertEquals(5, root.getChildCount());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Robolectric's `getNextStartedActivity` removes the intent it returns, so the first one
        // found is kept in this array and not polled away on a later check.
        Intent[] next = new Intent[1];
        // Splash's thread opens the menu, then finishes.
        DeviceSupport.waitFor(() -> (next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null) && splash.isFinishing(),
                "the menu");
        // The splash must start the menu action, and only after that finish itself.
        assertEquals("com.ttp.mendicot.MENU", next[0].getAction());
        assertTrue(splash.isFinishing());

        // The menu is started from the exact intent the splash sent, which proves that intent
        // resolves to an activity.
        Activity menu = DeviceSupport.start(next[0]).get();
        int[] buttons = {R.id.play_button, R.id.options_button, R.id.how_to_play_button, R.id.about_button};
        StringBuilder labels = new StringBuilder("Menu:");
        for (int id : buttons) {
            labels.append(" [").append(((Button) menu.findViewById(id)).getText()).append(']');
        }
        System.out.println(labels);
        // The labels come from the menu's string resources in the default locale.
        assertEquals("Menu: [Play] [Options] [How to play] [About]", labels.toString());
    }

    /** Back during the splash finishes it; its waiting thread then ends and opens no menu. */
    @Test
    public void splashLeftEarlyOpensNoMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<Splash> controller = DeviceSupport.start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName()));
        Splash splash = controller.get();
        splash.finish();
        controller.pause().stop().destroy();
        // Waits at most the shared deadline for the splash's waiting thread, then requires that it
        // has ended.
        splash.delayedExitThread.join(DeviceSupport.DEADLINE);
        assertFalse(splash.delayedExitThread.isAlive());
        // Runs any messages the ended thread may have posted, so a late menu start would be caught
        // by the check that follows.
        DeviceSupport.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Opens the menu with empty preferences and checks that it stores the default name, background
     * 0 and the display size. It also checks that each of the four buttons starts its own action,
     * and that some activity in the app's manifest resolves it.
     */
    @Test
    public void menuStoresDefaultsAndStartsEachAction() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        // Work the menu posts to the main looper runs here, before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = menu.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        assertEquals("Player", prefs.getString("name", null));
        assertEquals(0, prefs.getInt("back", -1));
        // The stored width and height must equal the display metrics Robolectric reports for the
        // configured device.
        assertEquals(menu.getResources().getDisplayMetrics().widthPixels, prefs.getInt("width", -1));
        assertEquals(menu.getResources().getDisplayMetrics().heightPixels, prefs.getInt("height", -1));

        int[] buttons = {R.id.play_button, R.id.options_button, R.id.how_to_play_button, R.id.about_button};
        String[] actions = {"GAMEMODE", "OPTIONS", "HOWTOPLAY", "ABOUT"};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each click's intent is taken off the queue here, so the next button's check sees
            // only its own intent.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals("com.ttp.mendicot." + actions[i], started.getAction());
            assertNotNull(menu.getPackageManager().resolveActivity(started, 0));
        }
    }

    /**
     * Back on the menu must move the task to the back and finish the menu in the same step.
     */
    @Test
    public void menuBackLeavesTheApp() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        menu.onBackPressed();
        assertTrue(shadowOf(menu).isTaskMovedToBack());
        assertTrue(menu.isFinishing());
    }

    /**
     * Values already stored must survive the menu's start rather than being reset to the defaults.
     */
    @Test
    public void menuKeepsStoredNameAndBackground() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Mendicot", Context.MODE_PRIVATE).edit().putString("name", "Asha").putInt("back", 3).commit();
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        SharedPreferences prefs = menu.getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        assertEquals("Asha", prefs.getString("name", null));
        assertEquals(3, prefs.getInt("back", -1));
        // The application object must hold the stored background style once the menu has started.
        assertEquals(3, ((Pass) menu.getApplication()).backStyle);
    }
}
