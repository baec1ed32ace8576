package com.ixmeza.saibabaringtone;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric (README: mvn test -Dtest=Launcher), and prints what the
 * screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends PlayerScreen {

    /**
     * It prints and asserts nothing, so it passes whatever the list holds; the tones come from the
     * tone_names array.
     */
    @Test
    public void show() {
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.listRingtones);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("Tone: " + list.getItemAtPosition(i));
        }
    }
}
