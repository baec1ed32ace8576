/*
 * Lists the tone names from a string array and, on a tap, opens a PlayerFragment for that tone
 * over the list, passing the tone's display name and file name as arguments. The arrays tone_names
 * and tone_files are read side by side by position, so they need the same length and order. The
 * activity also sets its action-bar title on request and passes permission results on to its
 * attached fragments.
 */
package com.ixmeza.saibabaringtone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class RingtoneListActivity extends AppCompatActivity {

    ListView listRingtones;
    /**
     * Parallel arrays: index i of each describes the same tone, and a tap at position i reads
     * both.
     */
    String[] toneNames, toneFiles;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);

        toneNames = getResources().getStringArray(R.array.tone_names);
        toneFiles = getResources().getStringArray(R.array.tone_files);

        listRingtones = findViewById(R.id.listRingtones);
        // The adapter's positions equal the array indexes, so a click position indexes toneFiles
        // directly.
        listRingtones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, toneNames));
        listRingtones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // Arguments travel by these string keys, so the keys must stay in step with the
                // ones the fragment reads.
                args.putString("showname", toneNames[position]);
                args.putString("fname", toneFiles[position]);
                PlayerFragment playerFragment = new PlayerFragment();
                playerFragment.setArguments(args);
                // Added over the list, which the player's opaque layout hides; Back removes it.
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, playerFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }


    /**
     * Requires the theme to supply an action bar, because getSupportActionBar returns null without
     * one.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    /**
     * PlayerFragment asks for permissions through this activity, so the answer comes here and is
     * handed on to the fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment receives each result, including fragments that made no request,
        // so each fragment must check requestCode itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
