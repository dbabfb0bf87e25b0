/*
 * Routes system media events to the running music service. When audio is about to become noisy,
 * for example when headphones are unplugged, a song that is playing is paused. Media button key
 * presses map to play/pause, stop, next, previous, play and pause.
 */
package com.mad.omplayer.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.mad.omplayer.OMPlayerApp;

public class MusicIntentReceiver extends BroadcastReceiver {
    /**
     * Set again from the context on every broadcast.
     */
    OMPlayerApp app;

    @Override
    public void onReceive(Context mContext, Intent mIntent) {

        app = (OMPlayerApp) mContext.getApplicationContext();
        if (mIntent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Pausing only in the PLAY status leaves a paused or stopped player untouched.
            if (app.getMusicPlayerService() != null && app.getMusicPlayerService().isServiceRun() && app.getMusicPlayerService().getStatus() == MusicPlayerService.PLAYER_STATUS.PLAY)
                app.getMusicPlayerService().pauseSong();

        } else if (mIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) mIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Each button press sends a down event and an up event; acting only on the down event
            // runs the command once per press rather than twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Keys that arrive before the service runs with a list, or after it stopped, are dropped.
            if (app.getMusicPlayerService() == null || !app.getMusicPlayerService().isServiceRun()
                    || app.getMusicPlayerService().getSongsList() == null)
                return;

            // Key codes not listed here are ignored.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    app.getMusicPlayerService().playOrPauseSong();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    app.getMusicPlayerService().stopSong();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    app.getMusicPlayerService().nextSong();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    app.getMusicPlayerService().prevSong();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    app.getMusicPlayerService().playSong();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    app.getMusicPlayerService().pauseSong();
                    break;
            }
        }
    }
}
