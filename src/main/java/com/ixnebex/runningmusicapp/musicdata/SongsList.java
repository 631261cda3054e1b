package com.ixnebex.runningmusicapp.musicdata;

// NowPlaying only constructs it: the songs themselves live in NowPlaying's static lists.
public class SongsList {
}
