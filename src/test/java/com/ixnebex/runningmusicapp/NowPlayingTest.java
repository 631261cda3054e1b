/*
 * Robolectric tests that drive the NowPlaying screen through its public views and static lists.
 * Each test signs in by writing an email into shared preferences, builds the activity, waits for
 * the HTTPS song request to fill NowPlaying's three static lists, then clicks buttons or fires
 * listener callbacks and checks text, icons, toasts, player state and started intents. Before each
 * test, reset clears both singletons by reflection and empties NowPlaying's static player and
 * lists, since these outlive a single activity. The helpers build on each other: open waits for
 * the songs and registers media info, play clicks play after open, and openForResult sends the
 * index out to MusicHome or Profile and back.
 */
package com.ixnebex.runningmusicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnebex.runningmusicapp.home.MusicHome;
import com.ixnebex.runningmusicapp.home.Profile;
import com.ixnebex.runningmusicapp.sharedpreference.SharedPrefManager;
import com.ixnebex.runningmusicapp.sharedpreference.VolleySingleton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import pl.droidsonroids.gif.GifDrawable;
import stubs.SongServer;

// The song server stand-in answers from stubs/songs.json.
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    /**
     * The signed-in email whose playlist the tests expect to hold three songs, in the order Warm
     * Up, Steady Pace, Sprint.
     */
    static final String RUNNER = "runner@example.com";

    /**
     * Runs once for the class; SongServer.start returns at once if the server is already running.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @Before
    public void reset() throws Exception {
        // Nulling the private static mInstance makes the next getInstance build from this test's
        // application; otherwise a manager or queue tied to an earlier test's application would be
        // reused.
        for (Class<?> single : new Class<?>[] {SharedPrefManager.class, VolleySingleton.class}) {
            Field instance = single.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The player and lists are static on NowPlaying and survive from test to test;
        // music_position is the saved pause position the tests read back, so it returns to 0.
        NowPlaying.mediaPlayer_nowplaying.reset();
        NowPlaying.np_al_song_name.clear();
        NowPlaying.np_al_song_duration.clear();
        NowPlaying.np_al_song_url.clear();
        NowPlaying.music_position = 0;
    }

    // As sign-in would: the email stored where SharedPrefManager reads it.
    static void signIn(String email) {
        // commit writes synchronously, so the email is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefManager.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(SharedPrefManager.KEY_EMAIL, email).commit();
    }

    static void await(BooleanSupplier done) {
        // Polls for up to 10 seconds of wall-clock time; each pass runs the tasks queued on the
        // main looper, where Volley delivers responses, then yields so the network threads can
        // make progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // If the condition is still false at the deadline, the test fails with this message
        // instead of hanging.
        assertTrue("no answer in time", done.getAsBoolean());
    }

    // Opens NowPlaying for the runner and waits for the songs; the player gets media info for them.
    static NowPlaying open() {
        signIn(RUNNER);
        NowPlaying activity = Robolectric.buildActivity(NowPlaying.class).setup().get();
        // A url list of size three means the response for RUNNER has been handled.
        await(() -> NowPlaying.np_al_song_url.size() == 3);
        for (String url : NowPlaying.np_al_song_url) {
            // ShadowMediaPlayer learns a source's length only from registered media info; each
            // song gets 300,000 ms, which is five minutes, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300_000, 0));
        }
        return activity;
    }

    static NowPlaying play() {
        NowPlaying activity = open();
        activity.playButton.performClick();
        // Idling runs whatever the click queued on the main looper, such as the shadow player's
        // prepared callback, before callers check playback.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ShadowMediaPlayer player() {
        return shadowOf(NowPlaying.mediaPlayer_nowplaying);
    }

    static void assertPlays(String file) {
        // Compares against the full url, so a matching file name on another host or path still
        // fails.
        assertEquals(DataSource.toDataSource("https://audio-service.example/songs/" + file), player().getDataSource());
        assertTrue(NowPlaying.mediaPlayer_nowplaying.isPlaying());
    }

    static int icon(ImageView view) {
        // Robolectric records the resource id each drawable was created from, which is how the
        // play and pause icons are told apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openShowsFirstSongOfSignedInEmail() {
        NowPlaying activity = open();
        assertEquals("Warm Up", activity.music_name.getText().toString());
        // 3:30 is 210 seconds, so the seek bar's maximum is expected to be the song length in
        // whole seconds.
        assertEquals("3:30", activity.full_time.getText().toString());
        assertEquals(210, activity.nowplaying_seekBar.getMax());
    }

    @Test
    public void loadErrorsToast() throws Exception {
        // This email is not a key in songs.json, so the server answers with an error object that
        // has no data.
        signIn("nobody@example.com");
        Robolectric.buildActivity(NowPlaying.class).setup();
        // String.valueOf turns a missing toast into the text "null", so startsWith is never called
        // on null before the first toast appears.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("JsonException="));
        // With the server stopped the request cannot connect, and a different toast is expected.
        SongServer.stop();
        try {
            Robolectric.buildActivity(NowPlaying.class).setup();
            await(() -> "Please Check your connection..".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarting in finally keeps later tests served even if the wait above fails.
            SongServer.start();
        }
    }

    @Test
    public void reloadReplacesListsAndEmptyPlaylistToasts() {
        // Stale entries in all three lists check that a load replaces the lists rather than
        // appending to them.
        NowPlaying.np_al_song_name.add("Old");
        NowPlaying.np_al_song_duration.add("1:00");
        NowPlaying.np_al_song_url.add("https://audio-service.example/songs/old.mp3");
        signIn("new.runner@example.com");
        NowPlaying activity = Robolectric.buildActivity(NowPlaying.class).setup().get();
        await(() -> NowPlaying.np_al_song_url.isEmpty() && NowPlaying.np_al_song_name.isEmpty());
        activity.playButton.performClick();
        assertEquals("Your Playlist is Empty, please buy tracks", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion prove that forward shows the message
        // itself, rather than the toast left over from play.
        ShadowToast.reset();
        activity.forwardButton.performClick();
        assertEquals("Your Playlist is Empty, please buy tracks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playPausesAndResumesAtPosition() {
        NowPlaying activity = play();
        assertPlays("warm_up.mp3");
        assertEquals(R.drawable.pause_button__nowplaying, icon(activity.playButton));
        GifDrawable gif = (GifDrawable) activity.track_gif.getDrawable();
        assertTrue(gif.isRunning());

        // Looper time also advances the shadow player's position, giving a nonzero position to
        // pause at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        int position = NowPlaying.mediaPlayer_nowplaying.getCurrentPosition();
        activity.playButton.performClick();
        assertFalse(NowPlaying.mediaPlayer_nowplaying.isPlaying());
        // The pause is expected to save the position in the static music_position.
        assertEquals(position, NowPlaying.music_position);
        assertEquals(R.drawable.play_button_nowplaying, icon(activity.playButton));
        assertFalse(gif.isRunning());

        activity.playButton.performClick();
        // The saved position is about 2,500 ms and the bar counts whole seconds, so its progress
        // is 2.
        assertEquals(2, activity.nowplaying_seekBar.getProgress());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NowPlaying.mediaPlayer_nowplaying.isPlaying());
        // The idle restarts playback but advances no time, so the position equals the one saved at
        // pause.
        assertEquals(position, NowPlaying.mediaPlayer_nowplaying.getCurrentPosition());
        assertTrue(gif.isRunning());
    }

    @Test
    public void forwardGoesOnAndWrapsAfterLast() {
        NowPlaying activity = open();
        // Starting from Warm Up, three forwards visit index 1, index 2, then wrap from 2 back to
        // 0.
        String[] expected = {"Steady Pace", "Sprint", "Warm Up"};
        for (String name : expected) {
            activity.forwardButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, activity.music_name.getText().toString());
        }
        assertPlays("warm_up.mp3");
        // Shuffle steps count alone; forward after it still wraps to the first song.
        activity.shuffle_button.performClick();
        // Presses at least twice and keeps pressing while Warm Up is shown, so shuffle is turned
        // off while another song is showing.
        for (int i = 0; i < 2 || activity.music_name.getText().toString().equals("Warm Up"); i++) {
            activity.forwardButton.performClick();
        }
        activity.shuffle_button.performClick();
        activity.forwardButton.performClick();
        assertEquals("Warm Up", activity.music_name.getText().toString());
    }

    @Test
    public void previousGoesBackButNotBeforeFirst() {
        NowPlaying activity = open();
        activity.previousButton.performClick();
        // On the first song with shuffle off, previous only shows a toast and stays put.
        assertEquals("This is First Song", ShadowToast.getTextOfLatestToast());
        activity.forwardButton.performClick();
        activity.previousButton.performClick();
        // Forward then previous returns to index 0, and the player is expected to hold that song's
        // url.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Warm Up", activity.music_name.getText().toString());
        assertPlays("warm_up.mp3");
    }

    @Test
    public void shufflePicksRandomSongs() {
        NowPlaying activity = open();
        activity.shuffle_button.performClick();
        assertEquals("Shuffle ON", ShadowToast.getTextOfLatestToast());
        activity.previousButton.performClick();
        // With shuffle on, previous on the first song no longer shows the first-song toast.
        assertNotEquals("This is First Song", ShadowToast.getTextOfLatestToast());
        boolean outOfOrder = false;
        for (int i = 0; i < 20; i++) {
            int before = NowPlaying.np_al_song_name.indexOf(activity.music_name.getText().toString());
            activity.forwardButton.performClick();
            int after = NowPlaying.np_al_song_name.indexOf(activity.music_name.getText().toString());
            // In order, index 2 would always be followed by (2 + 1) % 3 = 0; any single step that
            // differs from this shows the order was shuffled.
            outOfOrder |= after != (before + 1) % 3;
        }
        assertTrue(outOfOrder);
        activity.shuffle_button.performClick();
        assertEquals("Shuffle Off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatReplaysElseNextStarts() {
        NowPlaying activity = play();
        activity.repeat_button.performClick();
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        // Fires the player's completion callback as if the song had ended.
        player().invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlays("warm_up.mp3");

        activity.repeat_button.performClick();
        assertEquals("Repeat off", ShadowToast.getTextOfLatestToast());
        // With repeat off, completion is expected to move to index 1 and start playing it.
        player().invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlays("steady_pace.mp3");
        assertEquals("Steady Pace", activity.music_name.getText().toString());
    }

    @Test
    public void seekBarSeeksAndFollowsPlayback() {
        NowPlaying activity = play();
        SeekBar bar = activity.nowplaying_seekBar;
        bar.setProgress(65);
        // setProgress alone only moves the bar; calling onStopTrackingTouch acts as the end of a
        // drag, so NowPlaying seeks to 65 s, which is 65,000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(NowPlaying.mediaPlayer_nowplaying.getCurrentPosition() >= 65000);
        // Unlike full_time, this label pads the minutes: 65 s shows as 01:05.
        assertEquals("01:05", activity.start_time.getText().toString());
        assertEquals(65, bar.getProgress());
    }

    @Test
    public void volumeSliderSetsMusicVolume() {
        NowPlaying activity = open();
        activity.volume_button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tempoOnlyWhilePlayingAndSetsSpeed() {
        NowPlaying activity = open();
        activity.tempo_button.performClick();
        assertEquals("You can use this when track is playing", ShadowToast.getTextOfLatestToast());
        // When nothing is playing, no dialog is built at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.tempo_button.performClick();
        SeekBar slider = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Playback speed starts at 1.0 before the slider is touched.
        assertEquals(1.0f, NowPlaying.mediaPlayer_nowplaying.getPlaybackParams().getSpeed(), 0.001);
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slider.setProgress(107);
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The slider value is the speed in hundredths, so 107 gives 1.07.
        assertEquals(1.07f, NowPlaying.mediaPlayer_nowplaying.getPlaybackParams().getSpeed(), 0.001);
        assertEquals("152 BPM", activity.bpm_count.getText().toString());
    }

    @Test
    public void playlistTapPlaysThatSong() {
        signIn(RUNNER);
        // Opened with a "count" extra before any songs are loaded; the test expects no progress
        // dialog to be showing on this screen.
        NowPlaying early = Robolectric.buildActivity(NowPlaying.class, new Intent().putExtra("count", 1)).setup().get();
        assertFalse(early.progressDialog.isShowing());
        NowPlaying activity = open();
        activity.gotoPlaylist.performClick();
        // getNextStartedActivity takes the intent NowPlaying started from the playlist button.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicHome.class.getName(), home.getComponent().getClassName());
        MusicHome musicHome = Robolectric.buildActivity(MusicHome.class, home).setup().get();
        ListView list = musicHome.findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        // Row 2 reaches TrackFragment.onListItemClick, which sends position 2 as "count".
        list.performItemClick(null, 2, 2);
        Intent chosen = shadowOf(musicHome).getNextStartedActivity();
        assertEquals(2, chosen.getIntExtra("count", -1));

        NowPlaying second = Robolectric.buildActivity(NowPlaying.class, chosen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A NowPlaying opened from that intent is expected to show and play index 2, Sprint.
        assertEquals("Sprint", second.music_name.getText().toString());
        assertPlays("sprint.mp3");
        second.previousButton.performClick();
        // From index 2, previous gives 1; the two forwards below give 2, then wrap to 0.
        assertEquals("Steady Pace", second.music_name.getText().toString());
        second.forwardButton.performClick();
        second.forwardButton.performClick();
        assertEquals("Warm Up", second.music_name.getText().toString());
    }

    // Opens the screen that the button starts for a result, and hands its result back to NowPlaying.
    static Activity openForResult(NowPlaying activity, Class<? extends Activity> screen, Runnable button) {
        // Forward moves count from 0 to 1 before the screen opens, so 1 is the index handed over.
        activity.forwardButton.performClick();
        button.run();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen runs its onCreate, which sets the result that echoes the index it
        // was given.
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        // Forward moves count on to 2, so a count of 1 after the result shows that the returned
        // index was applied, not the current one.
        activity.forwardButton.performClick();
        assertEquals(2, activity.count);
        // Delivers the screen's result intent to NowPlaying's onActivityResult for the request it
        // was started with.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(opened).getResultIntent());
        assertEquals(1, activity.count);
        return opened;
    }

    @Test
    public void backButtonGetsIndexFromMusicHome() {
        NowPlaying activity = open();
        openForResult(activity, MusicHome.class, activity.back::performClick);
    }

    @Test
    public void profileShowsEmailAndGivesIndexBack() {
        NowPlaying activity = open();
        Activity profile = openForResult(activity, Profile.class, activity.profile::performClick);
        // Profile's content view is its lone TextView, the first child of the content frame.
        TextView email = (TextView) ((android.view.ViewGroup) profile.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(RUNNER, email.getText().toString());
    }

    @Test
    public void focusLossPausesAndGainShowsPlay() {
        NowPlaying activity = play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Robolectric keeps the last audio focus request, and its listener is the one NowPlaying
        // registered.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        int position = NowPlaying.mediaPlayer_nowplaying.getCurrentPosition();
        // A transient loss is expected to pause playback and save the position, just as the pause
        // button does.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(NowPlaying.mediaPlayer_nowplaying.isPlaying());
        assertEquals(position, NowPlaying.music_position);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // On regaining focus the test checks only that the play icon is showing.
        assertEquals(R.drawable.play_button_nowplaying, icon(activity.playButton));
        activity.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        position = NowPlaying.mediaPlayer_nowplaying.getCurrentPosition();
        // A permanent loss is expected to pause and save the position in the same way.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(NowPlaying.mediaPlayer_nowplaying.isPlaying());
        assertEquals(position, NowPlaying.music_position);
    }

    @Test
    public void backKeyToastsAndStays() {
        NowPlaying activity = open();
        // A full back press, key down then key up, is expected to show a toast and leave the
        // activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Please Use HomeButton to Exit..", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
