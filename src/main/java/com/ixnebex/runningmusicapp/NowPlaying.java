/*
 * Plays a song list fetched from a server through one static MediaPlayer that every instance of
 * this screen shares, so playback goes on after the screen is closed. onCreate builds a request
 * URL from the saved email, and loadSong fills three static, index-aligned lists with URLs, names
 * and durations. changeSong picks an index, stores its URL in mediapath and updates the labels and
 * seek bar range. prepareSong then resets the player and prepares it asynchronously, so changeSong
 * must run first. The count and count1 indices, the shuffle and repeat flags and music_position
 * tie the buttons, completion handling and audio focus changes together.
 */
package com.ixnebex.runningmusicapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnebex.runningmusicapp.fragments.TrackFragment;
import com.ixnebex.runningmusicapp.home.MusicHome;
import com.ixnebex.runningmusicapp.home.Profile;
import com.ixnebex.runningmusicapp.musicdata.SongsList;
import com.ixnebex.runningmusicapp.sharedpreference.SharedPrefManager;
import com.ixnebex.runningmusicapp.sharedpreference.VolleySingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is passed as the completion, buffering and audio focus listener, and its handlers
 * read and update the playback fields below.
 */
public class NowPlaying extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener{
    //Media Player
  public static  final  MediaPlayer mediaPlayer_nowplaying = new MediaPlayer();
    /**
     * Created with the activity on the main thread, so the seek bar refreshes it posts can update
     * views directly.
     */
    final Handler handler = new Handler();

    //-----------------------------------------------------------
    // for Json array KEYS

    public static ArrayList<String> np_al_song_url =  new ArrayList<>();
    /**
     * Same index in all three lists refers to the same song, because loadSong appends to all three
     * in one loop.
     */
    public static ArrayList<String> np_al_song_name =  new ArrayList<>();
    /**
     * Each entry is "m:ss" text that changeSong splits to set the seek bar maximum in seconds.
     */
    public static ArrayList<String> np_al_song_duration =  new ArrayList<>();

    //-----------------------------------------------------------

    //xml variables

    TextView seek_bar_value, bpm_count, full_time,start_time;
    ImageView playButton,previousButton,forwardButton,shuffle_button,repeat_button;
    Button gotoPlaylist;
    SeekBar nowplaying_seekBar;
    GifImageView track_gif;

    //variables' for gif image function's
    GifDrawable gifDrawable_track;
    GifDrawable gifDrawable_runner;
    ImageButton profile,back;
    String URL;TextView music_name;
    String email;

    //Progress dialog

    ProgressDialog progressDialog;

    SongsList songsList;

    //Media Player Variable's'
    static int music_position;
    /**
     * mCurrent is the position in whole seconds at the last seek bar refresh, and onCreate uses it
     * to place the bar when it reattaches to a playing player.
     */
    int mediaFileLength,mCurrent;

    /**
     * Toggled by the shuffle and repeat buttons; shuffle makes changeSong pick a random index and
     * repeat makes the player loop or replay the same song.
     */
    boolean shuffle = false,
            repeat_songValue=false;

     AudioManager mAudioManager;

     TextView volume_button,tempo_button;
    PlaybackParams params;
    /**
     * Tempo slider progress; applyTempo divides it by 100 to get the playback speed.
     */
    float value=1.0f;

    /**
     * count is the song index sent to other screens and read back in onActivityResult; count1
     * follows it outside shuffle and lets the previous button detect the first song.
     */
    int count = 0,count1 = 0;
    /**
     * URL chosen by changeSong and read by prepareSong when it sets the data source.
     */
    String mediapath = "";

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        // requireNonNull throws if the theme supplies no action bar; the custom bar view holds the
        // profile and back buttons.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_nowplaying);
        View view=getSupportActionBar().getCustomView();
        profile = view.findViewById(R.id.action_profile_now_playing);
        back = view.findViewById(R.id.action_bar_back);
        seek_bar_value = findViewById(R.id.seek_bar_value);
        bpm_count = findViewById(R.id.bpm_count);
        full_time = findViewById(R.id.song_fullTime);
        start_time = findViewById(R.id.song_startTime);
        nowplaying_seekBar = findViewById(R.id.song_seek_bar);
        track_gif = findViewById(R.id.gif_music_track);
        playButton=findViewById(R.id.play_button);
        tempo_button = findViewById(R.id.tempo_button);
        gotoPlaylist = findViewById(R.id.goToPlayListButton);
        gotoPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NowPlaying.this,MusicHome.class));
            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_nowplaying_profile = new Intent(NowPlaying.this,Profile.class);
                // The current index goes out as "count_np", and request code 2 makes
                // onActivityResult read the reply from "count_p".
                intent_nowplaying_profile.putExtra("count_np",count);
                startActivityForResult(intent_nowplaying_profile,2);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_nowplaying_musichome = new Intent(NowPlaying.this,MusicHome.class);
                // Request code 1 makes onActivityResult read the returned index from "count_mh".
                intent_nowplaying_musichome.putExtra("count_np",count);
                startActivityForResult(intent_nowplaying_musichome,1);
            }
        });

        shuffle_button = findViewById(R.id.shuffle_song);
        shuffle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setShuffle();
            }
        });
        repeat_button = findViewById(R.id.repeat_song);
        repeat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRepeatSong();
            }
        });

        progressDialog = new ProgressDialog(this);
        music_name = findViewById(R.id.music_name);
        songsList = new SongsList();
        email = SharedPrefManager.getInstance(this).getEmailShared().getEmail();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("audio-service.example")
                .appendPath("rmaAppDashboard")
                .appendPath("backend")
                .appendPath("api")
                .appendPath("main_entry_point.php")
                .appendQueryParameter("email", email);

        // The request URL is built once and reused by every loadSong call.
        URL = builder.build().toString();
        // loadSong only queues the request, so the code below still sees whatever the static lists
        // held before, possibly from an earlier instance.
        loadSong();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            count=bundle.getInt("count");
            // A launching screen may pass a song index; when it is 0 or more both indices take it
            // and the song plays at once. On an empty list the lookup in changeSong throws, and
            // the exception is caught and printed there.
            if(count>=0){
                count1=count;
                changeSong();
                prepareSong();
            }
        }
        //song Forward

        forwardButton = findViewById(R.id.forward_button);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(np_al_song_url.isEmpty())Toast.makeText(NowPlaying.this,"Your Playlist is Empty, please buy tracks",Toast.LENGTH_SHORT).show();
                else {
                    // Outside shuffle both indices advance, and changeSong wraps past the end:
                    // with 3 songs, count 2 becomes 3 and is reset to 0.
                    if(!shuffle) {
                        count1++;
                        playButton.setImageResource(R.drawable.play_button_nowplaying);
                        count++;
                        changeSong();
                        prepareSong();
                        bpm_count.setText("150 BPM");
                    }
                    else {
                        // In shuffle only count moves, and changeSong ignores it and draws a
                        // random index anyway.
                        playButton.setImageResource(R.drawable.play_button_nowplaying);
                        count++;
                        changeSong();
                        prepareSong();
                        bpm_count.setText("150 BPM");
                    }
                }
            }
        });
        //Song Backward
        previousButton = findViewById(R.id.previous_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(np_al_song_url.isEmpty())Toast.makeText(NowPlaying.this,"Your Playlist is Empty, please buy tracks",Toast.LENGTH_SHORT).show();
                else {
                    if(!shuffle) {
                        // count1 is decremented before the check; going from 0 to -1 shows the
                        // first-song message and puts count1 back to 0 while count is left
                        // unchanged.
                        count1--;
                        if(count1>=0) {
                            playButton.setImageResource(R.drawable.play_button_nowplaying);
                            count--;
                            mediaPlayer_nowplaying.stop();
                            changeSong();
                            prepareSong();
                            bpm_count.setText("150 BPM");
                        }else {
                            Toast.makeText(NowPlaying.this,"This is First Song",Toast.LENGTH_SHORT).show();
                            count1=0;
                        }
                    } else{
                        // Shuffle has no first-song check; a negative count is reset to 0 only
                        // once shuffle is turned off, and here changeSong picks a random song
                        // regardless.
                        playButton.setImageResource(R.drawable.play_button_nowplaying);
                        count--;
                        mediaPlayer_nowplaying.stop();
                        changeSong();
                        prepareSong();
                        bpm_count.setText("150 BPM");
                    }
                }
            }
        });


        try {
            gifDrawable_track = new GifDrawable(getResources(), R.drawable.giphy);
            gifDrawable_runner = new GifDrawable(getResources(), R.drawable.runner_gif1);
            // The animation shown in track_gif follows playback: it is stopped here and started in
            // onPrepared or on resume. The cast assumes the view's drawable is a GifDrawable.
            GifDrawable gifDrawable = (GifDrawable) track_gif.getDrawable();
            gifDrawable.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //audio focuse
         mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (mAudioManager != null) {
            // Passing this registers onAudioFocusChange for later losses and gains of focus.
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

       // isMusicActive reports music from any player on the device, so this static player, kept
       // from an earlier instance, must be the one playing.
       if (mAudioManager != null && mAudioManager.isMusicActive() && mediaPlayer_nowplaying.isPlaying()) {

            // Reattaching to a song that is already playing: the refresh chain restarts, the pause
            // icon and animation are shown, and the title is taken again from count.
            updateSeekBar();
            nowplaying_seekBar.setProgress(mCurrent / 1000);
            playButton.setImageResource(R.drawable.pause_button__nowplaying);
            GifDrawable gifDrawable = (GifDrawable) track_gif.getDrawable();
            gifDrawable.start();
            changeSong();
        } else {
            Toast.makeText(NowPlaying.this, "Loading...", Toast.LENGTH_SHORT).show();
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the other static player so the two never play over each other.
                if(TrackFragment.mediaPlayer_trackList.isPlaying()){
                    TrackFragment.mediaPlayer_trackList.pause();
                }playSong();
            }
        });

        /*Seek Complete tracking*/
        mediaPlayer_nowplaying.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Log.d("mediaplayer", "onSeekComplete() current pos : " + mediaPlayer.getCurrentPosition());
                // Every completed seek waits 200 ms on the callback's thread and then starts
                // playback, so a seek from the seek bar or from playSong's resume ends with the
                // player running.
                SystemClock.sleep(200);
                mediaPlayer_nowplaying.start();
            }
        });

        // The static player keeps these listeners until a later instance sets its own; playSong
        // replaces the completion listener again.
        mediaPlayer_nowplaying.setOnBufferingUpdateListener(this);
        mediaPlayer_nowplaying.setOnCompletionListener(this);

        //Volume button
        volume_button = findViewById(R.id.volume_button);
        volume_button.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                showDialogVolume();
            }
        });
        //Tempo Button
        tempo_button.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Tempo changes are applied to the player directly, so the dialog is offered only
                // while a song plays.
                if(!mediaPlayer_nowplaying.isPlaying()){
                    Toast.makeText(NowPlaying.this,"You can use this when track is playing",Toast.LENGTH_LONG).show();
                }else {
                    bpm_count.setText("150 BPM");
                    showDialogTempo();
                }
            }
        });
        nowplaying_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int seeked_progess;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is in seconds, as set by updateSeekBar; times 1000 gives milliseconds
                // for seekTo, so progress 90 seeks to 90000 ms. Refreshes set by code also land
                // here, not only user drags.
                seeked_progess = progress;
                seeked_progess = seeked_progess*1000;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking is applied only while playing; a drag while paused leaves the saved
                // music_position as the resume point.
                if(mediaPlayer_nowplaying.isPlaying()){
                    mediaPlayer_nowplaying.seekTo(seeked_progess);
                }
            }
        });
    }

    //For play and pause
    public void playSong() {
        try {
            if(np_al_song_name.isEmpty()){
                Toast.makeText(this,"Your Playlist is Empty, please buy tracks",Toast.LENGTH_SHORT).show();
            }else {
                if (mediaPlayer_nowplaying.isPlaying()) {
                    music_position = mediaPlayer_nowplaying.getCurrentPosition();
                    mediaPlayer_nowplaying.pause();
                    playButton.setImageResource(R.drawable.play_button_nowplaying);
                    GifDrawable gifDrawable = (GifDrawable) track_gif.getDrawable();
                    gifDrawable.stop();
                } else if (!mediaPlayer_nowplaying.isPlaying()) {
                    // A position of 0 cannot be told apart from never played, so a paused song at
                    // the very start is prepared again instead of resumed.
                    if (music_position != 0) {
                        mediaPlayer_nowplaying.seekTo(music_position);
                        mediaPlayer_nowplaying.start();
                        mediaPlayer_nowplaying.setLooping(repeat_songValue);
                        playButton.setImageResource(R.drawable.pause_button__nowplaying);
                        GifDrawable gifDrawable = (GifDrawable) track_gif.getDrawable();
                        gifDrawable.start();
                    } else {
                        Toast.makeText(NowPlaying.this,"Track Loading..",Toast.LENGTH_SHORT).show();
                        changeSong();
                        prepareSong();
                        progressDialog.dismiss();
                        playButton.setImageResource(R.drawable.pause_button__nowplaying);
                    }
                    // A resume starts a one-second refresh chain here; the fresh-load path leaves
                    // the refresh to onPrepared once the player starts.
                    updateSeekBar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer_nowplaying.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.play_button_nowplaying);
                GifDrawable gifDrawable = (GifDrawable) track_gif.getDrawable();
                gifDrawable.stop();
                // reset returns the player to its idle state before another source is loaded;
                // prepareSong resets again before setDataSource.
                mediaPlayer_nowplaying.reset();
                try {
                    // With repeat on, mediapath is unchanged, so the same song is prepared again;
                    // otherwise both indices advance and changeSong wraps at the end of the list.
                    if (repeat_songValue) {
                        mediaPlayer_nowplaying.setLooping(true);
                        prepareSong();
                        bpm_count.setText("150 BPM");

                    } else {
                        mediaPlayer_nowplaying.setLooping(false);
                        count1++;
                        count++;
                        changeSong();
                        prepareSong();
                        bpm_count.setText("150 BPM");
                    }
                    playButton.setImageResource(R.drawable.pause_button__nowplaying);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
   //Change Song
    @SuppressLint("SetTextI18n")
    public void changeSong(){
        try {
            if(!shuffle){
            // Outside shuffle, the list wraps back to the first song once count1 or count (which
            // shuffle steps alone) leaves the list. Otherwise count is used as the index as it stands.
            if(count1>=np_al_song_url.size() || count>=np_al_song_url.size() || count<0){
                count1=0;
                count=0;
                mediapath = np_al_song_url.get(count);
                music_name.setText("" + np_al_song_name.get(count));
                full_time.setText(""+np_al_song_duration.get(count));
                String all_time = np_al_song_duration.get(count);
                // The duration text "m:ss" gives minutes * 60 + seconds. For example, "3:30" gives
                // a max of 210, counted in seconds like the progress set in updateSeekBar.
                String[] min_sec = all_time.split(":");
                // A duration with more than one colon uses only the first two parts; "1:02:03"
                // gives 62.
                int full_time_int = Integer.parseInt(min_sec[0])*60 + Integer.parseInt(min_sec[1]);
                nowplaying_seekBar.setMax(full_time_int);
            }
            else {
                mediapath = np_al_song_url.get(count);
                music_name.setText("" + np_al_song_name.get(count));
                full_time.setText(""+np_al_song_duration.get(count));
                String all_time = np_al_song_duration.get(count);
                String[] min_sec = all_time.split(":");
                int full_time_int = Integer.parseInt(min_sec[0])*60 + Integer.parseInt(min_sec[1]);
                nowplaying_seekBar.setMax(full_time_int);
            }
                }else{
                Random random = new Random();
                for(int i=0;i<1;i++){
                    // nextInt returns a value from 0 to size - 1, and throws on an empty list,
                    // which the catch below absorbs.
                    int ran = random.nextInt(np_al_song_name.size());
                    Log.d("random", "changeSong: "+ran);
                    mediapath = np_al_song_url.get(ran);
                    music_name.setText("" + np_al_song_name.get(ran));
                    full_time.setText(""+np_al_song_duration.get(ran));
                    String all_time = np_al_song_duration.get(ran);
                    String[] min_sec = all_time.split(":");
                    int full_time_int = Integer.parseInt(min_sec[0])*60 + Integer.parseInt(min_sec[1]);
                    nowplaying_seekBar.setMax(full_time_int);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    //Repeating song
    public void setRepeatSong(){
        if(repeat_songValue){
            repeat_songValue = false;
            Toast.makeText(this,"Repeat off",Toast.LENGTH_SHORT).show();
        }
        else {
            repeat_songValue = true;
            Toast.makeText(this,"Repeat ON",Toast.LENGTH_SHORT).show();
        }
    }
    //Shuffle playlist
    public void setShuffle(){
       if(shuffle){
           shuffle=false;
           Toast.makeText(this,"Shuffle Off",Toast.LENGTH_SHORT).show();
       }
       else {
           shuffle=true;
           Toast.makeText(this,"Shuffle ON",Toast.LENGTH_SHORT).show();
       }
    }

    /**
     * Shows a loading dialog, stops the other player and loads mediapath from the idle state,
     * since setDataSource needs it after a reset. onPrepared starts playback, the animation and
     * the seek bar refresh, then closes the dialog. A failure before preparing begins, such as an
     * unusable path, is printed and closes the dialog.
     */
    public void prepareSong(){
        try {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            if(TrackFragment.mediaPlayer_trackList.isPlaying()){
                TrackFragment.mediaPlayer_trackList.pause();
            }
            mediaPlayer_nowplaying.reset();
            mediaPlayer_nowplaying.setDataSource(mediapath);
            // The stream type has to be set before prepareAsync to take effect.
            mediaPlayer_nowplaying.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer_nowplaying.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer_nowplaying.start();
                    playButton.setImageResource(R.drawable.pause_button__nowplaying);
                    GifDrawable gifDrawable = (GifDrawable) track_gif.getDrawable();
                    gifDrawable.start();
                    updateSeekBar();
                    progressDialog.dismiss();
                }
            });
            mediaPlayer_nowplaying.prepareAsync();
        }catch (Exception e){
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void showDialogVolume() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(NowPlaying.this,R.style.alertDialog_1);
        try{
            SeekBar seekBar = new SeekBar(this);
            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // While this screen is in front, the hardware volume keys also control the music
            // stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            if(audioManager!=null) {
                seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
                mBuilder.setIcon(R.drawable.volume_nowplaying);
                mBuilder.setTitle("Select Volume");
                mBuilder.setView(seekBar);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,i,0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
            catch (Exception ignored){

            }
        mBuilder.create();
        mBuilder.show();

    }
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void showDialogTempo() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(NowPlaying.this,R.style.alertDialog_1);
            final SeekBar seekBarT = new SeekBar(this);
            mBuilder.setIcon(R.drawable.tempo_playing_nowplaying);
            mBuilder.setTitle("Select Tempo");
            mBuilder.setView(seekBarT);
        seekBarT.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              // Stored as a float so applyTempo can compare it with its fixed steps and scale it
              // to a speed.
              value = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the first touch the slider keeps SeekBar's default maximum of 100, so
                // progress 61 first shows at 61 percent of the track; after the touch the range is
                // 0 to 170.
                seekBarT.setMax(170);
                // Returning false lets the SeekBar handle the touch as well, but this listener
                // runs first, so applyTempo sees the value from the previous progress change rather
                // than the one this touch produces.
                applyTempo(v);
                return false;
            }
        });
        // The listener is already set, so this also sets value to 61 as the dialog opens.
        seekBarT.setProgress(61);
            mBuilder.create();
            mBuilder.show();
            resetPlaybackSpeed(params);

        }
    //Seek bar update
    public void updateSeekBar() {
        nowplaying_seekBar.setProgress(mediaPlayer_nowplaying.getCurrentPosition() / 1000);

        if (mediaPlayer_nowplaying.isPlaying()) {
            Runnable seekBarRefresh = new Runnable() {
                @SuppressLint("DefaultLocale")
                public void run() {
                    updateSeekBar();
                    mCurrent = mediaPlayer_nowplaying.getCurrentPosition() / 1000;
                    nowplaying_seekBar.setProgress(mCurrent);
                    long time_milli = mediaPlayer_nowplaying.getCurrentPosition();
                    // Only seconds wrap at 60; minutes are not reduced, so a time past an hour
                    // shows as minutes above 59.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(time_milli) % 60;
                    // Minutes take two digits, and seconds below 10 get a leading zero. For example,
                    // 65000 ms shows as "01:05".
                    if (seconds < 10) {
                        start_time.setText(String.format("%02d:0%d",
                                TimeUnit.MILLISECONDS.toMinutes(time_milli),
                                TimeUnit.MILLISECONDS.toSeconds(time_milli) % 60
                        ));
                    }else {
                        start_time.setText(String.format("%02d:%d",
                                TimeUnit.MILLISECONDS.toMinutes(time_milli),
                                TimeUnit.MILLISECONDS.toSeconds(time_milli) % 60
                        ));
                    }
                }
            };
            handler.postDelayed(seekBarRefresh, 1000);
        }
    }

    //Media Player On Buffering
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffering percent is scaled to the seek bar range in seconds: a maximum of 210 at 50
        // percent gives a secondary progress of 105.
        nowplaying_seekBar.setSecondaryProgress(nowplaying_seekBar.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs only until playSong installs its own completion listener, which replaces this one.
        playButton.setImageResource(R.drawable.play_button_nowplaying);
    }
    //Maps the tempo slider value to a BPM label and playback speed
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void applyTempo(View view){
        if(value==31){
            bpm_count.setText("130 BPM");
        }
        if(value==38){
            bpm_count.setText("132 BPM");
        }
        if(value==45){
            bpm_count.setText("134 BPM");
        }
        if(value==52){
            bpm_count.setText("136 BPM");
        }
        if(value==59){
            bpm_count.setText("138 BPM");
        }
        if(value==65){
            bpm_count.setText("140 BPM");
        }
        if(value==72){
            bpm_count.setText("142 BPM");
        }
        if(value==79){
            bpm_count.setText("144 BPM");
        }
        if(value==86){
            bpm_count.setText("146 BPM");
        }
        if(value==93){
            bpm_count.setText("148 BPM");
        }
        if(value==100){
            bpm_count.setText("150 BPM");
        }
        if(value==107){
            bpm_count.setText("152 BPM");
        }
        if(value==114){
            bpm_count.setText("154 BPM");
        }
        if(value==121){
            bpm_count.setText("156 BPM");
        }
        if(value==128){
            bpm_count.setText("158 BPM");
        }
        if(value==135){
            bpm_count.setText("160 BPM");
        }
        if(value==142){
            bpm_count.setText("162 BPM");
        }
        if(value==149){
            bpm_count.setText("164 BPM");
        }
        if(value==156){
            bpm_count.setText("166 BPM");
        }
        if(value==163){
            bpm_count.setText("168 BPM");
        }
        if(value==170){
            bpm_count.setText("170 BPM");
        }
        // Slider progress is divided by 100 to give the playback speed: 100 gives 1.0x, 170 gives
        // 1.7x and 61 gives 0.61x.
        // setPlaybackParams needs API 23. Speed is applied on every touch, including touches whose
        // value has no BPM label.
        mediaPlayer_nowplaying.setPlaybackParams(mediaPlayer_nowplaying.getPlaybackParams().setSpeed((float) (value*0.01)));

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void resetPlaybackSpeed(PlaybackParams playbackParams){
        playbackParams = mediaPlayer_nowplaying.getPlaybackParams().setSpeed(1.0f);
        mediaPlayer_nowplaying.setPlaybackParams(playbackParams);
    }

    /**
     * GET request through the shared Volley queue, whose callbacks run on the main thread. The
     * reply must be an object whose "data" holds "songs_list", an array of objects with
     * "song_name", "time" and "url".
     */
    public void loadSong(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    if (response != null) {
                        JSONObject main_object = jsonobject.getJSONObject("data");
                        JSONArray songList = main_object.getJSONArray("songs_list");

                        // The lists are cleared before the loop, so if a later entry lacks a key,
                        // the lists keep only the entries read before the exception.
                        np_al_song_name.clear();
                        np_al_song_duration.clear();
                        np_al_song_url.clear();
                        for (int i = 0; i < songList.length(); i++) {
                            JSONObject jsonObject = songList.getJSONObject(i);
                            np_al_song_name.add(jsonObject.getString("song_name"));
                            np_al_song_duration.add(jsonObject.getString("time"));
                            np_al_song_url.add(jsonObject.getString("url"));
                        }

                        // Each load replaces the lists' contents. The display is refreshed only
                        // when nothing is playing, so a running track's title is not replaced.
                        if(!mediaPlayer_nowplaying.isPlaying()){
                            changeSong();
                        }

                    } else {
                        Toast.makeText(NowPlaying.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NowPlaying.this, "JsonException=" + e, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the lists keep what they held before.
                Toast.makeText(NowPlaying.this, "Please Check your connection..", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is MusicHome and 2 is Profile, matching the codes used when starting
        // them; a missing extra gives index 0, and count1 keeps its old value.
        if(requestCode==1) {
            count = data.getIntExtra("count_mh",0);
            }
        else if(requestCode==2){
            count= data.getIntExtra("count_p",0);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Toast.makeText(getApplicationContext(),"Please Use HomeButton to Exit..",Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Each kind of loss during playback saves the position, so playSong resumes from the same spot.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            music_position = mediaPlayer_nowplaying.getCurrentPosition();
            mediaPlayer_nowplaying.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Only a permanent loss during playback also updates the icon and animation; the
            // transient cases above leave the pause icon showing.
            if (mediaPlayer_nowplaying.isPlaying()) {
                music_position = mediaPlayer_nowplaying.getCurrentPosition();
                mediaPlayer_nowplaying.pause();
                playButton.setImageResource(R.drawable.play_button_nowplaying);
                GifDrawable gifDrawable = (GifDrawable) track_gif.getDrawable();
                gifDrawable.stop();
                updateSeekBar();
            } else {
                // A permanent loss while not playing stops the player; prepareSong resets it
                // before the next song is loaded.
                mediaPlayer_nowplaying.stop();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            music_position = mediaPlayer_nowplaying.getCurrentPosition();
            mediaPlayer_nowplaying.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
           // Regaining focus does not resume; the play icon invites the user to press play, and
           // playSong then resumes from music_position.
           playButton.setImageResource(R.drawable.play_button_nowplaying);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The seek bar refresh posts itself again each second; a new screen starts its own.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
