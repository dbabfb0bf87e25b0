/*
 * Robolectric tests that drive a running MusicPlayerService only through broadcasts, the way
 * notification buttons, hardware media keys and unplugged headphones reach it. Every broadcast
 * goes through send, which hands the intent to the app and calls Device.pass before any assertion;
 * key builds the media-button intent that carries a KeyEvent. One test walks a started queue
 * through pause, resume, next, previous, keys, noisy audio, the now-playing launch and stop. The
 * other sends the same signals before the service exists and checks that they leave it stopped.
 */
package com.mad.omplayer.Service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.app.NotificationManager;
import android.view.KeyEvent;

import com.mad.omplayer.Device;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mad.omplayer.Service.MusicPlayerService.PLAYER_STATUS.PAUSE;
import static com.mad.omplayer.Service.MusicPlayerService.PLAYER_STATUS.STOP;
import static com.mad.omplayer.Service.MusicPlayerServiceTest.playing;
import static com.mad.omplayer.Service.MusicPlayerServiceTest.songs;
import static com.mad.omplayer.Service.MusicPlayerServiceTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /** Sends a broadcast as the system does; the manifest's receivers get it. */
    static void send(Intent intent) {
        Device.app().sendBroadcast(intent);
        // Called after every broadcast so the receivers' work is done before the caller asserts on
        // the service.
        Device.pass(100);
    }

    /**
     * Builds the intent a headset button press gives: ACTION_MEDIA_BUTTON with the KeyEvent in
     * EXTRA_KEY_EVENT. Here action is KeyEvent.ACTION_DOWN or ACTION_UP, and code is a key code
     * such as KEYCODE_MEDIA_NEXT.
     */
    static Intent key(int action, int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    /** Notification buttons, media keys and unplugged headphones control the playing service. */
    @Test
    public void controlsFromOutside() throws Exception {
        // s is taken before the queue starts, and every later assertion reads this same reference.
        MusicPlayerService s = Device.service();
        // Starts a three-song queue from the name "a". The later playing(s, n) checks expect index
        // 1 after NEXT and index 0 after PREVIOUS.
        start(songs("a", 3));
        // The same PLAY_PAUSE_ACTION toggles: the first send pauses and the second resumes.
        send(new Intent(MusicPlayerService.PLAY_PAUSE_ACTION));
        assertEquals(PAUSE, s.getStatus());
        assertFalse(s.getPlayer().isPlaying());
        send(new Intent(MusicPlayerService.PLAY_PAUSE_ACTION));
        assertTrue(s.getPlayer().isPlaying());
        send(new Intent(MusicPlayerService.NEXT_ACTION));
        playing(s, 1);
        send(new Intent(MusicPlayerService.PREVIOUS_ACTION));
        playing(s, 0);

        // The press is sent as DOWN then UP, and the queue moves from index 0 to exactly 1, so one
        // press moves one track.
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        send(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        playing(s, 1);
        // Only ACTION_DOWN is sent here and for PLAY below, yet each takes effect, so DOWN alone
        // is enough for these keys.
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(s.getPlayer().isPlaying());
        // PLAY, not PLAY_PAUSE, resumes from the pause just made.
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(s.getPlayer().isPlaying());

        // Noisy audio sent during playback must leave the service in PAUSE, not STOP.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(PAUSE, s.getStatus());
        assertFalse(s.getPlayer().isPlaying());

        send(new Intent(MusicPlayerService.LAUNCH_NOW_PLAYING_ACTION));
        // getNextStartedActivity consumes the recorded start, so this reads the activity the
        // now-playing action opened.
        Intent opened = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(CategoryMusicActivity_.class.getName(), opened.getComponent().getClassName());
        // false is the default when the extra is absent, so a missing openPlayer extra fails this
        // check.
        assertTrue(opened.getBooleanExtra("openPlayer", false));

        send(new Intent(MusicPlayerService.STOP_SERVICE));
        assertEquals(STOP, s.getStatus());
        NotificationManager notifications = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // After STOP_SERVICE the notification with mNotificationId must be gone and the service
        // must have left the foreground.
        assertNull(shadowOf(notifications).getNotification(MusicPlayerService.mNotificationId));
        assertTrue(shadowOf(s).isForegroundStopped());
    }

    /** Before the service runs the buttons and keys do nothing; unplugging pauses only playback. */
    @Test
    public void outsideControlsWithNothingPlaying() throws Exception {
        // These three are sent before Device.service() is called below; the test only needs them
        // to raise nothing.
        send(new Intent(MusicPlayerService.NEXT_ACTION));
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        MusicPlayerService s = Device.service();
        // With the service up but nothing started, neither the play/pause key nor noisy audio may
        // move it out of STOP.
        send(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(STOP, s.getStatus());
    }
}
