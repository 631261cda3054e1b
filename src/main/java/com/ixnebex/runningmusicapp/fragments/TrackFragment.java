/*
 * Shows the song names from NowPlaying's static name list as a plain list and, when a row is
 * tapped, starts NowPlaying with that row's zero-based index under "count".
 */
package com.ixnebex.runningmusicapp.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnebex.runningmusicapp.NowPlaying;

public class TrackFragment extends ListFragment {
    // NowPlaying pauses this player before it plays its own.
    public static MediaPlayer mediaPlayer_trackList = new MediaPlayer();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows follow the order of NowPlaying.np_al_song_name, so a row's position is that song's
        // index in the list.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, NowPlaying.np_al_song_name));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // NowPlaying's onCreate reads "count" and plays that song.
        Intent intent = new Intent(getActivity(), NowPlaying.class);
        intent.putExtra("count", position);
        startActivity(intent);
    }
}
