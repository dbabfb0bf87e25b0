/*
 * Runs music playback as an Android service over one MediaPlayer, a current index into the active
 * song list, and a PLAY/PAUSE/STOP status. The active list is either a device list, shuffled when
 * it is set, or a list converted from VK audio. Callers set a list and an index, then call
 * prepareSong. It loads the track on a worker thread and prepares it asynchronously, and
 * onPrepared starts playback through playSong. Play, pause and successful track loads rebuild one
 * ongoing notification and refresh the RemoteControlClient metadata and audio focus; the
 * notification is built from custom RemoteViews whose buttons broadcast the action strings. Cover
 * art comes from the device album id, from a stored URL loaded with Picasso, or from Last.fm track
 * and then album lookups that post the notification again when an image arrives.
 */
package com.mad.omplayer.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.mad.omplayer.Model.LastFM.LastFM;
import com.mad.omplayer.Model.Song;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.OMPlayerApp_;
import com.mad.omplayer.R;
import com.mad.omplayer.Util.AlbumArtUtil;
import com.mad.omplayer.Util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The MediaPlayer callbacks and the audio focus callback all land on this one instance, so they
 * share its status, index and list fields with the public control methods. onBind returns null, so
 * other components reach the service through the application object instead of binding.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * The notification's buttons broadcast PREVIOUS_ACTION, PLAY_PAUSE_ACTION, NEXT_ACTION and
     * STOP_SERVICE, and tapping its content broadcasts LAUNCH_NOW_PLAYING_ACTION. Each
     * PendingIntent carries only the action, so the action string alone tells a receiver which
     * control was pressed.
     */
    public static final String PAUSE_ACTION = "com.mad.omplayer.player.PAUSE_ACTION";
    public static final String PLAY_ACTION = "com.mad.omplayer.player.PLAY_ACTION";
    public static final String STOP_ACTION = "com.mad.omplayer.player.STOP_ACTION";
    public static final String PLAY_PAUSE_ACTION = "com.mad.omplayer.player.PLAY_PAUSE_ACTION";
    public static final String LAUNCH_NOW_PLAYING_ACTION = "com.mad.omplayer.player.LAUNCH_NOW_PLAYING_ACTION";
    public static final String NEXT_ACTION = "com.mad.omplayer.player.NEXT_ACTION";
    public static final String PREVIOUS_ACTION = "com.mad.omplayer.player.PREVIOUS_ACTION";
    //Action to stop service if user pressed close button on notification.
    public static final String STOP_SERVICE = "com.mad.omplayer.player.STOP_SERVICE";
    /**
     * NOTIFICATION_ID for the notification.
     * We use the same NOTIFICATION_ID throughout a session
     * and that way always only a single notification will be displayed throughout a session.
     */
    public final static int mNotificationId = 502194;
    /**
     * Used to register the media button receiver and the remote control client, and to request or
     * abandon focus each time updateRemoteControlClients runs.
     */
    AudioManager audioManager;
    /**
     * Kept as a field because onDestroy must pass this same instance with LISTEN_NONE to stop the
     * call-state callbacks.
     */
    PhoneStateListener listener;
    /**
     * Built once in onCreate and unregistered in onDestroy. setImage, updateRemoteControlClients
     * and the Picasso targets all edit it without a null check, so they depend on onCreate having
     * run first.
     */
    RemoteControlClient remoteControlClient;
    //For creating notification
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Assigned in initMusicPlayer, not in onCreate itself, so initMusicPlayer must run before any
     * notification is posted or cancelled.
     */
    private NotificationManager notifManager;
    // Picasso holds a Target weakly: the Last.fm cover's target is kept here until it arrives.
    private Target artTarget;
    /**
     * Index into songs. nextSong and prevSong keep it in the range 0 to size minus 1 by wrapping
     * at both ends; setSongIndex stores any value unchecked.
     */
    private int songPosition = 0;
    /**
     * Set before the matching player call. The notification's play or pause icon and the audio
     * focus request both read it, so it has to change before updateNotification runs.
     */
    private PLAYER_STATUS status = PLAYER_STATUS.STOP;
    /**
     * The active list. After setVK it is the same list object as songsVk, not a copy.
     */
    private ArrayList<Song> songs;
    /**
     * Holds the converted VK list until setVK makes it the active list.
     */
    private ArrayList<Song> songsVk;
    private MediaPlayer player;
    private OMPlayerApp app;
    private boolean isServiceRun;
    private boolean isApplicationBackground;
    /**
     * Stays null until setSongsList or setVK runs. EXT_SD selects album-id art and reports no
     * buffering progress; any other value, null included, takes the URL or Last.fm art path.
     */
    private MUSIC_TYPE type;

    @Override
    public void onCreate() {
        super.onCreate();

        // Creates the player and the notification manager first, so the service handed to the
        // application at the next step already has both.
        initMusicPlayer();

        app = (OMPlayerApp) getApplicationContext();
        // With onBind returning null, this registration is how the rest of the app gets a
        // reference to the running service.
        app.setMusicPlayerService(this);
        setServiceRun(true);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook get the same handling. Playback is paused only if it is playing and
        // no call has paused it yet. isPausedInCall records that the pause came from a call, so
        // idle resumes playback only in that case. Example: the user pauses, a call comes in,
        // status is PAUSE, the flag stays false, and the music stays paused after the call.
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // When a ringing call is answered, ringing has already paused playback and
                        // set the flag, so the off-hook state that follows does nothing.
                        if (!isPausedInCall) {
                            if (getStatus() == MusicPlayerService.PLAYER_STATUS.PLAY) {
                                pauseSong();
                                isPausedInCall = true;
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (!isPausedInCall) {
                            if (getStatus() == MusicPlayerService.PLAYER_STATUS.PLAY) {
                                pauseSong();
                                isPausedInCall = true;
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle. Start playing.
                        if (isPausedInCall) {
                            isPausedInCall = false;
                            // playSong starts the player only if it is stopped, and it also
                            // rebuilds the notification with the pause icon.
                            playSong();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // LISTEN_CALL_STATE delivers only call-state changes to the listener above.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The null check builds the media button receiver and the remote control client at most
        // once per service instance.
        if (remoteControlClient == null) {
            // Hardware media button events are routed to MusicIntentReceiver in this package.
            ComponentName myEventReceiver = new ComponentName(getPackageName(), MusicIntentReceiver.class.getName());

            //Register media button.
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Once registered, media button presses are delivered to that receiver component.
            audioManager.registerMediaButtonEventReceiver(myEventReceiver);

            // Build the PendingIntent for the remote control client
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(myEventReceiver);
            // Request code 0 and no flags. The component set on the intent is what routes it to
            // the receiver.
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
            // Create and register the remote control client
            remoteControlClient = new RemoteControlClient(mediaPendingIntent);
            // These flags decide which transport buttons a remote control display shows: previous,
            // play, pause, stop and next.
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both loss cases pause only if the foreground notification has started and playback is
        // on. Gain and other changes fall to the default case, so playback does not resume when
        // focus comes back.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback because your Audio Focus was
                // temporarily stolen, but will be back soon.
                // i.e. for a phone call
                if (isForegroundStarted && status == PLAYER_STATUS.PLAY) {
                    pauseSong();
                    updateNotification(getSongItem());
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Pause playback because another app took the audio focus.
                if (isForegroundStarted && status == PLAYER_STATUS.PLAY) {
                    pauseSong();
                    updateNotification(getSongItem());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The service is not recreated after it has been killed.
     *
     * @param intent  Intent
     * @param flags   int
     * @param startId int
     * @return android.app.Service#START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read. All setup happens in onCreate, and playback is driven through
        // the public methods on the instance the application holds.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs while the player and the remote control client still exist, because it stops the
        // song and edits the client. Its own exceptions are caught inside, so the unregistering
        // below still runs.
        stopSERVICE();
        setServiceRun(false);
        audioManager.unregisterRemoteControlClient(remoteControlClient);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        // Released last, after stopSERVICE has finished using it.
        player.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    /**
     * Calling it again releases the previous player before creating a new one, so only one
     * MediaPlayer is held at a time.
     */
    public void initMusicPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        //Play the songs continuously in a loop.
        this.player = new MediaPlayer();
        this.player.setLooping(true);
        // reset puts the new player into the idle state before its wake mode, stream type and
        // listeners are set.
        this.player.reset();
        // A partial wake lock keeps the CPU running during playback while the screen is off. It
        // needs the WAKE_LOCK permission.
        this.player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The prepared, completion, error and buffering callbacks all come back to this service.
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnBufferingUpdateListener(this);
        notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * The body runs on a new thread each time. It holds the service's lock, so two quick calls
     * prepare the player one after the other. A track that can't be opened is not posted.
     */
    public synchronized void prepareSong() {
        // Each call starts a fresh thread, and handler.post later sends the notification and bus
        // work back to the thread that created the service's Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MusicPlayerService.this) {
                    try {
                        // Cleared so a new VK track does not show the buffering percent of the
                        // previous one.
                        secondaryProgress = 0;
                        // reset returns the player to the idle state, which setDataSource needs
                        // when a source was already set.
                        player.reset();
                        // The track is read under the lock, so it matches the songPosition that
                        // nextSong or prevSong left behind.
                        final Song playSong = getSongItem();
                        try {
                            player.setDataSource(playSong.songFilePath);
                            // prepareAsync returns at once, and onPrepared calls playSong when the
                            // player is ready. status is set to PLAY beforehand so the
                            // notification built next shows the pause icon.
                            player.prepareAsync();
                            status = PLAYER_STATUS.PLAY;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An IOException returns before the foreground start and the
                            // notification post, so a track that can't be opened leaves the status
                            // as the caller set it (STOP after nextSong or prevSong).
                            return;
                        }
                        // Only the first successful load enters the foreground. buildNotification
                        // is also where mNotificationBuilder is created, and the later
                        // notification builders use it, so this step must run before any
                        // updateNotification.
                        if (!isForegroundStarted) {
                            startForeground(mNotificationId, buildNotification(getSongItem()));
                            isForegroundStarted = true;
                        }
                        // RemoteViews updates and bus delivery are moved to the Handler's thread.
                        // playSong is the final copy the runnable captures, so it is the track
                        // loaded here even if the index changes meanwhile.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateNotification(playSong);
                                // The current Song is posted to the app's bus so anything
                                // listening learns which track was loaded.
                                OMPlayerApp_.bus.post(playSong);
                            }
                        });
                    } catch (Exception e) {
                        // Anything other than an IOException, such as getSongItem failing on a
                        // null list or a bad index, is only logged here, and the worker thread
                        // ends.
                        Log.e("Main", String.valueOf(e.getMessage()));
                    }
                }
            }
        }).start();
    }

    /**
     * Pause the song and update the notification.
     */
    public void pauseSong() {
        // status changes before updateNotification, so the rebuilt notification shows the play
        // icon and audio focus is abandoned.
        status = PLAYER_STATUS.PAUSE;
        this.player.pause();
        updateNotification(getSongItem());
    }

    public void stopSong() {
        // The player is stopped only while it is playing. A paused player stays paused, but status
        // still becomes STOP.
        status = PLAYER_STATUS.STOP;
        if (player.isPlaying())
            this.player.stop();
    }

    /**
     * Play the song and update the notification.
     */
    public void playSong() {
        // Starting playback again on the selected result.
        if (!this.player.isPlaying()) {
            // status and start change only when the player is not already playing. The
            // notification is rebuilt either way, which also requests audio focus while status is
            // PLAY.
            status = PLAYER_STATUS.PLAY;
            this.player.start();
        }
        updateNotification(getSongItem());
    }

    /**
     * If the song is playing pause it, otherwise play it.
     */
    public void playOrPauseSong() {
        // The choice follows the player's own isPlaying, not status, so it still works when status
        // is PLAY between prepareAsync and onPrepared.
        if (player.isPlaying())
            pauseSong();
        else
            playSong();
    }

    /**
     * Pause/stop the current song and prepare to play the next song in list.
     */
    public synchronized void nextSong() {
        // synchronized uses the same lock as the prepareSong worker, so the index change waits for
        // a load in progress to finish. Example: with 5 songs at index 4, the index becomes 5,
        // wraps to 0, and track 0 is prepared.
        status = PLAYER_STATUS.STOP;
        songPosition++;
        songPosition = getNextPosition(songPosition);
        prepareSong();
    }

    /**
     * Pause/stop the current song and prepare to play the previous song in list.
     */
    public synchronized void prevSong() {
        // Example: with 5 songs at index 0, the index becomes -1, getPrevPosition wraps it to 4,
        // and the last track is prepared.
        status = PLAYER_STATUS.STOP;
        songPosition--;
        songPosition = getPrevPosition(songPosition);
        prepareSong();
    }

    /**
     * Last buffering percent reported by the player, from 0 to 100. It is reset to 0 on every
     * prepareSong.
     */
    int secondaryProgress = 0;

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // This callback is only reported while a stream is buffering. getSecondaryProgress hides
        // the value for device files.
        secondaryProgress = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //When a song is completed playing the play the next song.
        if (mp.getCurrentPosition() > 1) {
            if (mp.getCurrentPosition() > 1 && getSongsList().size() != songPosition + 1)
                nextSong();
            else stopSong();
        }
    }

    public int getSecondaryProgress() {
        // Only VK tracks report buffering progress; device files always return 0.
        if (type == MUSIC_TYPE.VK)
            return secondaryProgress;
        else return 0;
    }

    /**
     * Caches the last duration read while playing, so callers still get a value while paused or
     * stopped.
     */
    int duration = 0;

    public int getDuration() {
        // The player is queried only while it plays. A paused player returns the cached value, for
        // example 215000 ms read during playback. A null player gives 0.
        if (player == null || player.isPlaying())
            duration = (player != null) ? player.getDuration() : 0;
        return duration;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after the error, so the position
        // check there decides between the next track and stopping.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached after the prepareAsync in prepareSong. playSong starts the player and refreshes
        // the notification and audio focus.
        playSong();
    }

    public enum PLAYER_STATUS {
        PLAY, PAUSE, STOP
    }

    public enum MUSIC_TYPE {
        EXT_SD, VK
    }

    private int getNextPosition(int pos) {
        // Only the upper bound is checked. Example: size 3, pos 3 returns 0, and pos 2 returns 2.
        return (pos >= getSongsList().size()) ? 0 : pos;
    }

    private int getPrevPosition(int pos) {
        // Only a negative index wraps. Example: size 3, pos -1 returns 2.
        return (pos < 0) ? getSongsList().size() - 1 : pos;
    }

    /**
     * Set the list of songs for the player.
     *
     * @param theSongs ArrayList
     */
    public void setSongsList(ArrayList<Song> theSongs) {
        // The list is stored without copying and then shuffled, so the caller's own list object is
        // reordered. The index restarts at 0, the first track after shuffling.
        type = MUSIC_TYPE.EXT_SD;
        songs = theSongs;
        Collections.shuffle(songs);
        setSongIndex(0);
    }

    public void setSongsVkList(VKList<VKApiAudio> theSongs) {
        // Only stores the converted list. The player keeps using the current list until setVK
        // runs.
        songsVk = Util.VKtoSONG(theSongs);
    }

    public void setVK(){
        type = MUSIC_TYPE.VK;
        // songPosition is not reset here, so the index left from the previous list applies to the
        // VK list unless setSongIndex is called afterwards.
        songs = songsVk;
    }

    public ArrayList<Song> getSongsList() {
        return songs;
    }

    /**
     * Set the index of the song to played in the  list.
     *
     * @param songIndex int
     */
    public void setSongIndex(int songIndex) {
        // No range check. A value outside the list makes getSongItem throw the next time it runs.
        this.songPosition = songIndex;
    }

    public int getSongIndex() {
        return songPosition;
    }

    public boolean isServiceRun() {
        return isServiceRun;
    }

    public void setServiceRun(boolean serviceRun) {
        isServiceRun = serviceRun;
    }

    TelephonyManager telephonyManager;

    boolean isPausedInCall;

    public Song getSongItem() {
        // Throws if songs is still null or songPosition is outside the list. Most callers catch
        // this (prepareSong and stopSERVICE) or run only after a list is set.
        return songs.get(songPosition);
    }

    public int getCurrentPosition() {
        // Milliseconds from the start of the current track.
        return player.getCurrentPosition();
    }

    public void setSeekTo(int msec) {
        // Takes milliseconds. The player must be prepared for the seek to apply.
        player.seekTo(msec);
    }

    /**
     * Created when the service object is built, so it posts to the thread that constructed the
     * service, which is the main thread for services.
     */
    Handler handler = new Handler();

    /**
     * Whether the service has already been started in the foreground
     * with its notification.
     */
    boolean isForegroundStarted;

    /**
     * The order is: stop, push the STOP state to the remote control client (which abandons audio
     * focus), cancel the notification, then leave the foreground. Any exception, such as an empty
     * list, is only logged.
     */
    public void stopSERVICE() {
        try {
            stopSong();
            // status is STOP at this point, so updateRemoteControlClients takes its paused branch.
            updateRemoteControlClients(getSongItem());
            notifManager.cancel(mNotificationId);
            // Passing true also removes the foreground notification. Resetting isForegroundStarted
            // lets the next prepareSong enter the foreground again.
            stopForeground(true);
            isForegroundStarted = false;
            // The current Song is posted again so bus listeners can update after the stop.
            OMPlayerApp_.bus.post(getSongItem());
        } catch (Exception e) {
            Log.e("Main", String.valueOf(e.getMessage()));
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Shares the service lock with prepareSong's worker, so a caller such as the phone listener
     * waits while a track is being loaded.
     */
    public synchronized PLAYER_STATUS getStatus() {
        return status;
    }

    public MUSIC_TYPE getType() {
        return type;
    }

    /**
     * Build the notification using {@link android.widget.RemoteViews}
     *
     * @return {@link android.app.Notification}
     */
    @SuppressLint("NewApi")
    private Notification buildJBNotification(final Song song) {

        /**
         * @RemoteViews Notification base layout.
         */
        final RemoteViews notificationView = new RemoteViews(
                getPackageName(), R.layout.notification_custom_layout);

        /**
         * @RemoteViews  Notification expanded layout.
         */
        final RemoteViews expNotificationView = new RemoteViews(
                getPackageName(), R.layout.notification_custom_expanded_layout);

        /* Previous song intent */
        Intent previousTrackIntent = new Intent();
        // All four PendingIntents use request code 0 and differ only by action, so each button
        // broadcasts a distinct intent that any receiver registered for that action receives.
        previousTrackIntent.setAction(PREVIOUS_ACTION);
        PendingIntent previousTrackPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, previousTrackIntent, 0);

    /* Play/pause song intent */
        Intent playPauseTrackIntent = new Intent();
        playPauseTrackIntent.setAction(PLAY_PAUSE_ACTION);
        PendingIntent playPauseTrackPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, playPauseTrackIntent, 0);

        /* Next song intent */
        Intent nextTrackIntent = new Intent();
        nextTrackIntent.setAction(NEXT_ACTION);
        PendingIntent nextTrackPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, nextTrackIntent, 0);

        /* Stop service intent */
        Intent stopServiceIntent = new Intent();
        stopServiceIntent.setAction(STOP_SERVICE);
        PendingIntent stopServicePendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, stopServiceIntent, 0);

    /*Set the play, pause icon accordingly*/
        if (status == PLAYER_STATUS.PLAY) {
            // The pause icon is shown while playing and the play icon in any other status, so the
            // single button always offers the opposite action.
            notificationView
                    .setImageViewResource(R.id.notification_base_play,
                            android.R.drawable.ic_media_pause);
            expNotificationView
                    .setImageViewResource(R.id.notification_expanded_base_play,
                            android.R.drawable.ic_media_pause);

        } else {
            notificationView
                    .setImageViewResource(R.id.notification_base_play,
                            android.R.drawable.ic_media_play);
            expNotificationView
                    .setImageViewResource(R.id.notification_expanded_base_play,
                            android.R.drawable.ic_media_play);
        }
        // The expanded and base layouts show the same title and artist lines.
        expNotificationView.setTextViewText(
                R.id.notification_expanded_base_line_one, song.songTitle);
        expNotificationView.setTextViewText(
                R.id.notification_expanded_base_line_two, song.songArtist);

        notificationView
                .setTextViewText(R.id.notification_base_line_one, song.songTitle);
        notificationView.setTextViewText(
                R.id.notification_base_line_two, song.songArtist);

        /*If there is only one song hide both next, previous buttons.*/
        if (getSongsList().size() == 1) {
            // A single-track list hides both skip buttons and gives only play/pause a click
            // intent. This branch is tested first, so a one-item list at index 0 never reaches the
            // first-track branch.
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_next, View.INVISIBLE);
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_previous, View.INVISIBLE);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_play,
                    playPauseTrackPendingIntent);

            notificationView.setViewVisibility(R.id.notification_base_next,
                    View.INVISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.INVISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);

        } else if (songPosition == 0)
        /*If First song hide previous button.*/ {
            // At index 0 of a longer list, previous is hidden and next is wired. INVISIBLE keeps
            // the button's space in the layout, so the other controls do not shift.
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_previous, View.INVISIBLE);
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_next, View.VISIBLE);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_play,
                    playPauseTrackPendingIntent);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_next,
                    nextTrackPendingIntent);

            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.INVISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_next, View.VISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_next, nextTrackPendingIntent);
        } else if (getSongsList().size() == songPosition + 1)
          /*If last song hide next button*/ {

            // Last-track case, for example index 4 of 5: next is hidden and previous is wired.
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_previous, View.VISIBLE);
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_next, View.INVISIBLE);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_play,
                    playPauseTrackPendingIntent);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_previous,
                    previousTrackPendingIntent);

            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.VISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_next, View.INVISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_previous, previousTrackPendingIntent);
        } else {

            // Any middle index shows and wires both skip buttons.
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_previous, View.VISIBLE);
            expNotificationView.setViewVisibility(
                    R.id.notification_expanded_base_next, View.VISIBLE);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_play,
                    playPauseTrackPendingIntent);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_next,
                    nextTrackPendingIntent);
            expNotificationView.setOnClickPendingIntent(
                    R.id.notification_expanded_base_previous,
                    previousTrackPendingIntent);

            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.VISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_next, View.VISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_next, nextTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_previous, previousTrackPendingIntent);
        }
        // The close button on both layouts is wired to STOP_SERVICE whatever branch ran above.
        expNotificationView.setOnClickPendingIntent(
                R.id.notification_expanded_base_collapse,
                stopServicePendingIntent);

        notificationView.setOnClickPendingIntent(R.id.notification_base_collapse,
                stopServicePendingIntent);

        /*Update Expanded notification*/
        final Notification notification = mNotificationBuilder.build();
        // The custom views replace the builder's own content, and the flags are assigned rather
        // than combined, which makes the notification ongoing, not clearable, and marked as a
        // foreground service.
        notification.contentView = notificationView;
        notification.bigContentView = expNotificationView;
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_FOREGROUND_SERVICE;

        // Device tracks get their art synchronously from the album id, so the returned
        // notification already carries the image.
        if (type == MUSIC_TYPE.EXT_SD) {

            Bitmap bitmap = Util.getBitmapArtImage(this, song.songAlbumId);

            // A null bitmap falls back to the bundled no-image drawable on both layouts.
            if (bitmap != null)
                setImage(bitmap, notificationView, expNotificationView);
            else {
                expNotificationView.setImageViewResource(R.id.notification_expanded_base_image, R.drawable.ic_notif_no_image);
                notificationView.setImageViewResource(R.id.notification_base_image, R.drawable.ic_notif_no_image);
            }
        } else if (!TextUtils.isEmpty(getSongItem().songAlbumArt)) {

            // A known art URL (set on VK songs or stored by an earlier Last.fm lookup) is loaded
            // by Picasso into each RemoteViews. Picasso itself posts the notification under
            // mNotificationId when each image arrives.
            Picasso.with(this).load(getSongItem().songAlbumArt).
                    into(notificationView, R.id.notification_base_image,
                            MusicPlayerService.mNotificationId, notification);

            Picasso.with(this).load(getSongItem().songAlbumArt).
                    into(expNotificationView, R.id.notification_expanded_base_image,
                            MusicPlayerService.mNotificationId, notification);

            // This third load is only for the remote control client, which receives a mutable copy
            // of the bitmap together with the artist and title.
            Picasso.with(this).load(getSongItem().songAlbumArt).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    remoteControlClient.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, getSongItem().songArtist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getSongItem().songArtist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, getSongItem().songTitle)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap.copy(bitmap.getConfig(), true))
                            .apply();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });

            // Posted while the images may still be loading, so bus listeners see the song before
            // its art appears.
            OMPlayerApp.bus.post(getSongItem());

        } else {

            // With no stored URL, Last.fm track info is requested with the song's artist and
            // title. The callback runs later, after this method has returned the notification
            // without art.
            app.getApiLastFM().getTrackInfo("YOUR_LASTFM_API_KEY",
                    getSongItem().songArtist, getSongItem().songTitle, new Callback<LastFM>() {
                        @Override
                        public void success(final LastFM lastFM, Response response) {
                            if (lastFM.track != null && lastFM.track.album != null
                                    && lastFM.track.album.image != null) {
                                // A response without a track, an album or an image list, or a null
                                // URL from getImageTrack, falls through to the album lookup.
                                String urlArt = AlbumArtUtil.getImageTrack(lastFM);
                                if (urlArt != null) {
                                    // Storing the URL on the song means later rebuilds for this
                                    // track take the URL branch and skip the lookup.
                                    getSongItem().songAlbumArt = urlArt;
                                    // Each lookup assigns a new target to artTarget, so a later
                                    // lookup replaces the reference an earlier one held.
                                    Picasso.with(getApplicationContext()).load(getSongItem().songAlbumArt)
                                            .into(artTarget = new Target() {
                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                    // The notification was already returned and posted,
                                                    // so it is posted again with the cover.
                                                    setImage(bitmap, notificationView, expNotificationView);
                                                    notifManager.notify(mNotificationId, notification);
                                                }

                                                @Override
                                                public void onBitmapFailed(Drawable errorDrawable) {
                                                }

                                                @Override
                                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                                }
                                            });
                                } else getAlbumInfo(notification, notificationView, expNotificationView);

                            } else getAlbumInfo(notification, notificationView, expNotificationView);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A network or parse failure also falls back to the album lookup.
                            getAlbumInfo(notification, notificationView, expNotificationView);
                        }
                    });
        }
        // Returned before any network art arrives. The callbacks above update this same object and
        // post it again when art arrives.
        return notification;
    }

    /**
     * The second lookup uses Last.fm album info with the same artist and title. An image URL is
     * handled as in the track lookup; otherwise the bundled no-image drawable is loaded through
     * Picasso, which posts the notification. expNotificationView is null when called from the
     * pre-Jelly Bean builder.
     */
    private void getAlbumInfo(final Notification notification, final RemoteViews notificationView,
                              final RemoteViews expNotificationView) {
        app.getApiLastFM().getAlbumInfo("YOUR_LASTFM_API_KEY",
                getSongItem().songArtist, getSongItem().songTitle, new Callback<LastFM>() {
                    @Override
                    public void success(final LastFM lastFM, Response response) {
                        if (lastFM.album != null && lastFM.album.image != null) {
                            String urlArt = AlbumArtUtil.getImageAlbum(lastFM);
                            if (urlArt != null) {
                                // Saved on the song so the next notification build for it goes
                                // straight to the URL branch.
                                getSongItem().songAlbumArt = urlArt;
                                Picasso.with(getApplicationContext()).load(getSongItem().songAlbumArt)
                                        .into(artTarget = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                // setImage also updates the remote control client's
                                                // artwork. The notify that follows shows the new
                                                // bitmap in the notification already posted.
                                                setImage(bitmap, notificationView, expNotificationView);
                                                notifManager.notify(mNotificationId, notification);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            }
                                        });
                            } else {
                                // No usable URL: the no-image drawable is still loaded through
                                // Picasso, so the notification is posted again with a placeholder
                                // instead of empty art.
                                Picasso.with(getApplicationContext()).load(R.drawable.ic_notif_no_image).
                                        into(notificationView, R.id.notification_base_image,
                                                MusicPlayerService.mNotificationId, notification);
                                // The expanded view exists only on the Jelly Bean path, hence the
                                // null checks around it.
                                if (expNotificationView != null) {
                                    Picasso.with(getApplicationContext()).load(R.drawable.ic_notif_no_image).
                                            into(expNotificationView, R.id.notification_expanded_base_image,
                                                    MusicPlayerService.mNotificationId, notification);
                                }
                            }
                        } else {
                            Picasso.with(getApplicationContext()).load(R.drawable.ic_notif_no_image).
                                    into(notificationView, R.id.notification_base_image,
                                            MusicPlayerService.mNotificationId, notification);
                            if (expNotificationView != null) {
                                Picasso.with(getApplicationContext()).load(R.drawable.ic_notif_no_image).
                                        into(expNotificationView, R.id.notification_expanded_base_image,
                                                MusicPlayerService.mNotificationId, notification);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed album request also ends on the placeholder image, so the lookup
                        // chain always finishes with some art.
                        Picasso.with(getApplicationContext()).load(R.drawable.ic_notif_no_image).
                                into(notificationView, R.id.notification_base_image,
                                        MusicPlayerService.mNotificationId, notification);
                        if (expNotificationView != null) {
                            Picasso.with(getApplicationContext()).load(R.drawable.ic_notif_no_image).
                                    into(expNotificationView, R.id.notification_expanded_base_image,
                                            MusicPlayerService.mNotificationId, notification);
                        }
                    }
                });
        // Posted as soon as the request is queued, before either callback has run.
        OMPlayerApp.bus.post(getSongItem());
    }

    /**
     * Same flow as buildJBNotification but with only the base layout, so null is passed wherever
     * an expanded view would go.
     */
    private Notification buildICSNotification(final Song song) {

        /**
         * @RemoteViews Notification base layout.
         */
        final RemoteViews notificationView = new RemoteViews(
                getPackageName(), R.layout.notification_custom_layout);

        /* Previous song intent */
        Intent previousTrackIntent = new Intent();
        // As in the Jelly Bean builder, the intents differ only by action and all use request code
        // 0.
        previousTrackIntent.setAction(PREVIOUS_ACTION);
        PendingIntent previousTrackPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, previousTrackIntent, 0);

    /* Play/pause song intent */
        Intent playPauseTrackIntent = new Intent();
        playPauseTrackIntent.setAction(PLAY_PAUSE_ACTION);
        PendingIntent playPauseTrackPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, playPauseTrackIntent, 0);

        /* Next song intent */
        Intent nextTrackIntent = new Intent();
        nextTrackIntent.setAction(NEXT_ACTION);
        PendingIntent nextTrackPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, nextTrackIntent, 0);

        /* Stop service intent */
        Intent stopServiceIntent = new Intent();
        stopServiceIntent.setAction(STOP_SERVICE);
        PendingIntent stopServicePendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, stopServiceIntent, 0);

    /*Set the play, pause icon accordingly*/
        if (status == PLAYER_STATUS.PLAY) {
            // The pause icon is shown while playing and the play icon otherwise.
            notificationView
                    .setImageViewResource(R.id.notification_base_play,
                            android.R.drawable.ic_media_pause);

        } else {
            notificationView
                    .setImageViewResource(R.id.notification_base_play,
                            android.R.drawable.ic_media_play);
        }
        // Title and artist go on the two lines of the only layout.
        notificationView
                .setTextViewText(R.id.notification_base_line_one, song.songTitle);
        notificationView.setTextViewText(
                R.id.notification_base_line_two, song.songArtist);

        /*If there is only one song hide both next, previous buttons.*/
        if (getSongsList().size() == 1) {

            // A single track hides both skip buttons and wires only play/pause.
            notificationView.setViewVisibility(R.id.notification_base_next,
                    View.INVISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.INVISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);

        } else if (songPosition == 0)
        /*If First song hide previous button.*/ {

            // First track of a longer list: previous is hidden and next is wired.
            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.INVISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_next, View.VISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_next, nextTrackPendingIntent);
        } else if (getSongsList().size() == songPosition + 1)
          /*If last song hide next button*/ {

            // Last track, where size equals index plus 1: next is hidden and previous is wired.
            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.VISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_next, View.INVISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_previous, previousTrackPendingIntent);
        } else {

            // Middle tracks show and wire both skip buttons.
            notificationView.setViewVisibility(
                    R.id.notification_base_previous, View.VISIBLE);
            notificationView.setViewVisibility(
                    R.id.notification_base_next, View.VISIBLE);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_play, playPauseTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_next, nextTrackPendingIntent);
            notificationView.setOnClickPendingIntent(
                    R.id.notification_base_previous, previousTrackPendingIntent);
        }
        // The close button broadcasts STOP_SERVICE in every case.
        notificationView.setOnClickPendingIntent(R.id.notification_base_collapse,
                stopServicePendingIntent);

        /*Attach the base view to the notification*/
        final Notification notification = mNotificationBuilder.build();
        // No bigContentView is set, so this notification has no expanded form.
        notification.contentView = notificationView;
        // Assigned rather than combined, like the Jelly Bean version, so the notification is
        // ongoing, not clearable and marked as a foreground service.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_FOREGROUND_SERVICE;

        // Device tracks take their art synchronously from the album id, falling back to the
        // bundled drawable when no bitmap is found.
        if (type == MUSIC_TYPE.EXT_SD) {

            Bitmap bitmap = Util.getBitmapArtImage(this, song.songAlbumId);

            if (bitmap != null)
                setImage(bitmap, notificationView, null);
            else {
                notificationView.setImageViewResource(R.id.notification_base_image, R.drawable.ic_notif_no_image);
            }
        } else if (!TextUtils.isEmpty(getSongItem().songAlbumArt)) {

            // Picasso loads the stored URL into the base view and posts the notification itself
            // when the image arrives.
            Picasso.with(this).load(getSongItem().songAlbumArt).
                    into(notificationView, R.id.notification_base_image,
                            MusicPlayerService.mNotificationId, notification);

            // A separate load delivers the bitmap to the remote control client with the artist and
            // title.
            Picasso.with(this).load(getSongItem().songAlbumArt).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    remoteControlClient.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, getSongItem().songArtist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getSongItem().songArtist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, getSongItem().songTitle)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap.copy(bitmap.getConfig(), true))
                            .apply();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });

            // Posted before the images have loaded.
            OMPlayerApp.bus.post(getSongItem());
        } else {

            // Same Last.fm track-then-album chain as the Jelly Bean builder, with null passed for
            // the expanded view.
            app.getApiLastFM().getTrackInfo("YOUR_LASTFM_API_KEY",
                    getSongItem().songArtist, getSongItem().songTitle, new Callback<LastFM>() {
                        @Override
                        public void success(final LastFM lastFM, Response response) {
                            if (lastFM.track != null && lastFM.track.album != null
                                    && lastFM.track.album.image != null) {
                                String urlArt = AlbumArtUtil.getImageTrack(lastFM);
                                if (urlArt != null) {
                                    getSongItem().songAlbumArt = urlArt;
                                    Picasso.with(getApplicationContext()).load(getSongItem().songAlbumArt)
                                            .into(artTarget = new Target() {
                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                    // The notify after setImage shows the art in the
                                                    // notification already on screen.
                                                    setImage(bitmap, notificationView, null);
                                                    notifManager.notify(mNotificationId, notification);
                                                }

                                                @Override
                                                public void onBitmapFailed(Drawable errorDrawable) {
                                                }

                                                @Override
                                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                                }
                                            });
                                } else getAlbumInfo(notification, notificationView, null);

                            } else getAlbumInfo(notification, notificationView, null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            getAlbumInfo(notification, notificationView, null);
                        }
                    });
        }
        // Returned without network art; any art arrives later through the callbacks.
        return notification;
    }

    /**
     * Writes the artist, title and a mutable copy of the bitmap to the remote control client, then
     * puts the bitmap into the views. It does not post the notification: callers either return it
     * or call notify themselves.
     */
    void setImage(Bitmap bitmap, RemoteViews notificationView, RemoteViews expNotificationView) {
        remoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, getSongItem().songArtist)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getSongItem().songArtist)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, getSongItem().songTitle)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap.copy(bitmap.getConfig(), true))
                .apply();

        // The expanded view is updated only when one exists, which is the Jelly Bean path.
        notificationView.setImageViewBitmap(R.id.notification_base_image, bitmap);
        if (expNotificationView != null)
            expNotificationView.setImageViewBitmap(R.id.notification_expanded_base_image, bitmap);

        // Each art update is posted to the bus with the current song.
        OMPlayerApp.bus.post(getSongItem());
    }

    /**
     * Notification that is displayed while the player service is in the foreground.
     *
     * @return {@link android.app.Notification}
     */
    private Notification buildNotification(Song song) {

        // A new builder is created each time the service enters the foreground. The JB and ICS
        // builders call build on this field, so it must be set before they run.
        mNotificationBuilder = new NotificationCompat.Builder(this);
        mNotificationBuilder.setOngoing(true);
        mNotificationBuilder.setAutoCancel(false);
        mNotificationBuilder.setSmallIcon(R.drawable.ic_notification);

        Intent launchNowPlayingIntent = new Intent();
        // Tapping the notification body broadcasts LAUNCH_NOW_PLAYING_ACTION rather than opening
        // an activity directly.
        launchNowPlayingIntent.setAction(LAUNCH_NOW_PLAYING_ACTION);
        PendingIntent launchNowPlayingPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, launchNowPlayingIntent, 0);
        mNotificationBuilder.setContentIntent(launchNowPlayingPendingIntent);

        // Jelly Bean and later get the expanded layout as well; older versions get the base layout
        // only.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? buildJBNotification(song)
                : buildICSNotification(song);
    }

    public void updateNotification(Song song) {
        // Playback state and audio focus are pushed before the rebuild. For device tracks,
        // setImage inside the build then sets the metadata again with artwork.
        updateRemoteControlClients(song);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notification = buildJBNotification(song);
        else
            notification = buildICSNotification(song);
        // Posting with the same id replaces the notification on screen instead of adding another
        // one.
        notifManager.notify(mNotificationId, notification);
    }

    public void updateRemoteControlClients(Song song) {
        try {
            // status alone decides between the playing and paused states, so callers must set it
            // before calling here.
            if (status == PLAYER_STATUS.PLAY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                // Focus is requested on every PLAY refresh and abandoned otherwise.
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                audioManager.abandonAudioFocus(this);
            }

            // Update the remote controls
            RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.songArtist)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.songArtist)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.songTitle)
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, getPlayer().getDuration());


            // editMetadata(true) starts from empty, so this apply clears artwork set earlier. The
            // image paths set it again when they run.
            metadataEditor.apply();
        } catch (Exception e) {
            // Any failure, such as a null client or song, is printed and ignored, so the
            // notification update that follows still goes ahead.
            e.printStackTrace();
        }
    }
}
