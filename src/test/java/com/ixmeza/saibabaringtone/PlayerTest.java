/*
 * Robolectric tests of the list screen and the player opened from it: the list's contents and
 * title, what opening a tone shows and plays, the pause and play toggle, and Back. Playback is
 * checked through the shadow of the fragment's MediaPlayer, which uses the media info that
 * PlayerScreen sets.
 */
package com.ixmeza.saibabaringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The list, opening a tone, pause and play, and Back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlayerScreen {

    @Test
    public void opensOnTheListOfTones() {
        ListView list = activity.findViewById(R.id.listRingtones);
        assertEquals("Sai Baba Ringtones", activity.getSupportActionBar().getTitle());
        // Two entries, in tone_names order.
        assertEquals(2, list.getCount());
        assertEquals("Sai Tone 1", list.getItemAtPosition(0));
        assertEquals("Sai Tone 2", list.getItemAtPosition(1));
    }

    @Test
    public void tappingAToneShowsAndPlaysIt() {
        PlayerFragment player = open(1);
        assertEquals("Sai Tone 2", ((TextView) activity.findViewById(R.id.txtTitlePlayer)).getText().toString());
        // While the player is shown, the action-bar title is empty.
        assertEquals("", activity.getSupportActionBar().getTitle());
        // Position 1 maps to sai_tone_2 through toneFiles.
        assertEquals(R.raw.sai_tone_2, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals(State.STARTED, shadowOf(player.mediaPlayer).getState());
    }

    @Test
    public void pauseStopsAndPlayStartsAgain() {
        PlayerFragment player = open(0);
        View pause = activity.findViewById(R.id.imgbtnpause), play = activity.findViewById(R.id.imgbtnplay);
        pause.performClick();
        // Pause leaves the player STOPPED, not PAUSED, and swaps the visible button.
        assertEquals(State.STOPPED, shadowOf(player.mediaPlayer).getState());
        assertEquals(View.GONE, pause.getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(State.STARTED, shadowOf(player.mediaPlayer).getState());
        // After restarting, the source is still the tone that was opened.
        assertEquals(R.raw.sai_tone_1, shadowOf(player.mediaPlayer).getSourceResId());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void backStopsTheToneAndShowsTheList() {
        PlayerFragment player = open(0);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // END means the player was released, and the empty fragment list shows the back-stack
        // entry was popped.
        assertEquals(State.END, shadowOf(player.mediaPlayer).getState());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
