/*
 * Robolectric tests that build two screens through setup(), which runs the activity lifecycle up
 * to a resumed, visible activity, and then check what they show: the team select screen's two list
 * adapters, by size and by the entries at chosen positions, and the multiplayer game screen's row
 * of card images.
 */
package com.cyvetra.mendicot.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import cards.DeckBase;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import resources.R;

@RunWith(RobolectricTestRunner.class)
public class TestingScreensTest {

    @Test
    public void teamSelectScreenShowsItsTwoLists() {
        TeamSelectScreenTest screen = Robolectric.buildActivity(TeamSelectScreenTest.class).setup().get();
        ListAdapter teamA = ((ListView) screen.findViewById(R.id.teamAList)).getAdapter();
        ListAdapter teamB = ((ListView) screen.findViewById(R.id.teamBList)).getAdapter();
        assertEquals(36, teamA.getCount());
        assertEquals("Joey", teamA.getItem(0));
        assertEquals("Chandler BING", teamA.getItem(35));
        assertEquals(2, teamB.getCount());
        assertEquals("Rachel", teamB.getItem(1));
    }

    @Test
    public void multiplayerGameScreenShowsTheDealtHand() {
        MultiplayerGameScreen screen = Robolectric.buildActivity(MultiplayerGameScreen.class).setup().get();
        LinearLayout cards = screen.findViewById(R.id.cardLayout);
        assertEquals(13, cards.getChildCount());
        for (int i = 0; i < 13; i++) {
            // getCreatedFromResId gives the resource a drawable was loaded from, so image i must
            // come from DeckBase.cardImages looked up with card i of player 0's hand, in the same
            // order.
            assertEquals(DeckBase.cardImages[screen.playerHands[0].hand[i]],
                    shadowOf(((ImageView) cards.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }
}
