package com.ixmeza.saibabaringtone;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in its host, Robolectric (README: mvn test -Dtest=Launcher), and prints what the
 * screen shows. Not part of the default test run. The host's part: media info for its player.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        RingtoneListActivity activity = Robolectric.buildActivity(RingtoneListActivity.class).setup().get();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.listRingtones);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("Tone: " + list.getItemAtPosition(i));
        }
    }
}
