package com.ixmeza.saibabaringtone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in Robolectric, with the host's part (media info for its player), and opens a
 * tone from its list as a user would. Launcher and the tests start from here.
 */
abstract class PlayerScreen {

    ActivityController<RingtoneListActivity> controller;
    RingtoneListActivity activity;

    @Before
    public void start() {
        // Every source reports a 1500 ms length and no preparation delay, so the player prepares
        // and starts without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        controller = Robolectric.buildActivity(RingtoneListActivity.class).setup();
        activity = controller.get();
    }

    PlayerFragment open(int position) {
        shadowOf((ListView) activity.findViewById(R.id.listRingtones)).performItemClick(position);
        // The tap's fragment transaction runs only when the main looper is drained, so this must
        // come before getFragments().
        idle();
        // get(0) assumes the player is the only fragment added.
        return (PlayerFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps one of the player's options and answers its dialog with that button. */
    void choose(int option, int button) {
        activity.findViewById(option).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
