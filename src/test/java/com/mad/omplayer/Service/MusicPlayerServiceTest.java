package com.mad.omplayer.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mad.omplayer.Device;
import com.mad.omplayer.Model.Song;
import com.mad.omplayer.R;
import com.mad.omplayer.Util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.StatsSnapshot;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import lastfm.LastFmStandIn;

import static com.mad.omplayer.Service.MusicPlayerService.PLAYER_STATUS.PAUSE;
import static com.mad.omplayer.Service.MusicPlayerService.PLAYER_STATUS.PLAY;
import static com.mad.omplayer.Service.MusicPlayerService.PLAYER_STATUS.STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicPlayerServiceTest.DevicePlayer.class, MusicPlayerServiceTest.DeviceNotifications.class})
public class MusicPlayerServiceTest {

    /**
     * The device's MediaPlayer: reset() clears looping, as on Android (ShadowMediaPlayer keeps it); opening a file
     * takes openMs, and a player that is not idle refuses a new one.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        static long openMs;

        @Implementation
        @Override
        protected void _reset() {
            super._reset();
            setLooping(false);
        }

        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            try {
                Thread.sleep(openMs);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (getState() != State.IDLE) throw new IllegalStateException("setDataSource in " + getState());
            super.setDataSource(path);
        }
    }

    /** The system's notifications: it shows a copy of what is posted, so changed views show only when posted again. */
    @Implements(NotificationManager.class)
    public static class DeviceNotifications extends ShadowNotificationManager {
        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            super.notify(tag, id, notification.clone());
        }
    }

    /** Playable local songs name0..; song i has album i's art, a 4 x (10 + i) image. */
    static ArrayList<Song> songs(String name, int count) throws Exception {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Song song = new Song();
            song.songTitle = name + " title " + i;
            song.songArtist = name + " artist " + i;
            song.songAlbumId = (long) i;
            song.songFilePath = new File(Environment.getExternalStorageDirectory(), name + i + ".mp3").getPath();
            Device.playable(song.songFilePath);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 10 + i, BufferedImage.TYPE_INT_RGB), "png", png);
            shadowOf(Device.app().getContentResolver()).registerInputStreamSupplier(Util.getImageArtUri(i),
                    () -> new ByteArrayInputStream(png.toByteArray()));
            songs.add(song);
        }
        return songs;
    }

    /** Hands the list to the service as the player screen does and waits until its first song plays. */
    static MusicPlayerService start(ArrayList<Song> list) throws Exception {
        MusicPlayerService s = Device.app().getMusicPlayerService();
        s.setSongsList(list);
        s.prepareSong();
        playing(s, 0);
        return s;
    }

    /** Waits until song index of the list is prepared and playing, the service in the foreground. */
    static void playing(MusicPlayerService s, int index) throws InterruptedException {
        BooleanSupplier plays = () -> s.isForegroundStarted && s.getSongIndex() == index && s.getStatus() == PLAY
                && s.getPlayer().isPlaying() && DataSource.toDataSource(s.getSongItem().songFilePath)
                .equals(shadowOf(s.getPlayer()).getDataSource());
        Device.waitFor(plays);
        assertTrue("song " + index + " plays", plays.getAsBoolean());
        Device.pass(100);
    }

    /** The shown notification's collapsed or expanded view, as the status bar inflates it. */
    static View notification(boolean expanded) {
        Notification n = shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MusicPlayerService.mNotificationId);
        return (expanded ? n.bigContentView : n.contentView).apply(Device.app(), new FrameLayout(Device.app()));
    }

    /** Height of the art in the shown notification, the same in its collapsed and expanded views. */
    static int shownArt() {
        int height = ((BitmapDrawable) ((ImageView) notification(false).findViewById(R.id.notification_base_image))
                .getDrawable()).getBitmap().getHeight();
        assertEquals(height, ((BitmapDrawable) ((ImageView) notification(true)
                .findViewById(R.id.notification_expanded_base_image)).getDrawable()).getBitmap().getHeight());
        return height;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void assertButtons(int previous, int next) {
        View n = notification(false);
        assertEquals(previous, n.findViewById(R.id.notification_base_previous).getVisibility());
        assertEquals(next, n.findViewById(R.id.notification_base_next).getVisibility());
    }

    /** Plays the list, pause/resume, seek, a finished song plays the next, the last stops; notification. */
    @Test
    public void playsTheListWithItsNotification() throws Exception {
        MusicPlayerService s = Device.service();
        start(songs("a", 3));
        Song first = s.getSongItem();
        View n = notification(false);
        assertEquals(first.songTitle, text(n, R.id.notification_base_line_one));
        assertEquals(first.songArtist, text(n, R.id.notification_base_line_two));
        assertEquals(10 + first.songAlbumId, shownArt());
        assertEquals(first.songTitle, text(notification(true), R.id.notification_expanded_base_line_one));
        assertButtons(View.INVISIBLE, View.VISIBLE);

        s.pauseSong();
        assertEquals(PAUSE, s.getStatus());
        assertFalse(s.getPlayer().isPlaying());
        s.setSeekTo(30000);
        Device.pass(100);
        assertEquals(30000, s.getCurrentPosition());
        s.playSong();
        assertTrue(s.getPlayer().isPlaying());

        Device.pass(Device.SONG_MS - 30000 + 1000);
        playing(s, 1);
        assertButtons(View.VISIBLE, View.VISIBLE);
        s.nextSong();
        playing(s, 2);
        assertButtons(View.VISIBLE, View.INVISIBLE);
        Device.pass(Device.SONG_MS + 1000);
        assertEquals(STOP, s.getStatus());
        assertEquals(2, s.getSongIndex());
        assertFalse(s.getPlayer().isPlaying());
    }

    /** Previous from the first wraps to the last, next from the last to the first, two quick nexts play
     * the second; one song: no buttons. */
    @Test
    public void listEndsWrapAround() throws Exception {
        MusicPlayerService s = Device.service();
        start(songs("a", 3));
        s.prevSong();
        playing(s, 2);
        s.nextSong();
        playing(s, 0);
        // Two quick presses: the second comes while the first song's file still opens.
        DevicePlayer.openMs = 300;
        try {
            s.nextSong();
            Thread.sleep(100);
            s.nextSong();
            playing(s, 2);
        } finally {
            DevicePlayer.openMs = 0;
        }
        start(songs("b", 1));
        assertButtons(View.INVISIBLE, View.INVISIBLE);
    }

    /** A call pauses and resumes only what it paused, while the service lives; losing audio focus pauses. */
    @Test
    public void callsAndFocusLossPausePlayback() throws Exception {
        MusicPlayerService s = Device.service();
        start(songs("a", 2));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) s.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(PAUSE, s.getStatus());
        assertFalse(s.getPlayer().isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(s.getPlayer().isPlaying());

        s.pauseSong();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(s.getPlayer().isPlaying());

        s.playSong();
        AudioManager audio = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PAUSE, s.getStatus());
        assertFalse(s.getPlayer().isPlaying());

        // A call that ends after the service is destroyed resumes nothing.
        s.playSong();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        s.onDestroy();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(STOP, s.getStatus());
    }

    /** The signed-in user's VK audio (stand-in catalogue), tapped at position, as the VK list does. */
    static MusicPlayerService playVk(int position) throws Exception {
        String[][] audio = {{"456001", "Northern Tram", "Snow on Nevsky"}, {"456002", "Polar Foxes", "Midnight Ferry"},
                {"456003", "Lena Veter", "Paper Boats"}};
        VKList<VKApiAudio> list = new VKList<>();
        for (String[] a : audio) {
            String url = "http://cs1.vk.invalid/audio/" + a[0] + ".mp3";
            Device.playable(url);
            list.add(new VKApiAudio(new JSONObject().put("id", Integer.parseInt(a[0])).put("owner_id", 100001)
                    .put("artist", a[1]).put("title", a[2]).put("duration", 200).put("url", url)));
        }
        MusicPlayerService s = Device.service();
        s.setSongsVkList(list);
        s.setVK();
        s.setSongIndex(position);
        s.prepareSong();
        playing(s, position);
        return s;
    }

    /** Images Picasso has looked up so far (the placeholder is the only one while no art is found). */
    static long imageLoads() {
        StatsSnapshot stats = Picasso.with(Device.app()).getSnapshot();
        return stats.cacheHits + stats.cacheMisses;
    }

    /** Waits until the playing song takes Last.fm's cover image and the shown notification carries it. */
    static void assertCoverShown(MusicPlayerService s, LastFmStandIn lastFm, String image) throws Exception {
        Device.waitFor(() -> s.getSongItem().songAlbumArt != null);
        assertEquals(lastFm.endpoint().replace("2.0/", "img/" + image + "_extralarge.png"),
                s.getSongItem().songAlbumArt);
        System.gc(); // as the device may, while the cover loads
        Device.waitFor(() -> shownArt() == 300);
        assertEquals(300, shownArt());
    }

    /** A VK song without art shows Last.fm's track image in the notification; without one, the placeholder. */
    @Test
    public void vkSongArtComesFromLastFm() throws Exception {
        LastFmStandIn lastFm = Device.lastFm();
        try {
            long placeholders = imageLoads();
            MusicPlayerService s = playVk(1);
            Device.waitFor(() -> imageLoads() > placeholders);
            assertTrue("placeholder loaded into the notification", imageLoads() > placeholders);
            assertNull(s.getSongItem().songAlbumArt);

            s.prevSong();
            playing(s, 0);
            assertCoverShown(s, lastFm, "neon_streets");
        } finally {
            lastFm.stop();
        }
    }

    /** With no track image, the album's image from album.getInfo. */
    @Test
    public void vkSongArtFallsBackToAlbumImage() throws Exception {
        LastFmStandIn lastFm = Device.lastFm();
        try {
            MusicPlayerService s = playVk(2);
            assertCoverShown(s, lastFm, "paper_boats");
        } finally {
            lastFm.stop();
        }
    }
}
