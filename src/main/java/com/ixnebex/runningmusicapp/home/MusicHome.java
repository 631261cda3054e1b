/*
 * Hosts the track list and at once sets an OK result echoing the "count_np" index it was given, or
 * 0 if there is none.
 */
package com.ixnebex.runningmusicapp.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixnebex.runningmusicapp.fragments.TrackFragment;

public class MusicHome extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the list itself, so adding it again would
        // stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TrackFragment()).commit();
        }
        // NowPlaying reads the index back under "count_mh" (request code 1).
        setResult(RESULT_OK, new Intent().putExtra("count_mh", getIntent().getIntExtra("count_np", 0)));
    }
}
