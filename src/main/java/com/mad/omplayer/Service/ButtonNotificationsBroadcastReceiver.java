/*
 * Turns a tap on a notification button into a call on the music service that the application
 * object holds: play or pause, next, previous, stop the service, or open the player screen.
 * Nothing is done while that service is absent or reports that it is not running.
 */
package com.mad.omplayer.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.Player.OMPlayerActivity;

public class ButtonNotificationsBroadcastReceiver extends BroadcastReceiver {
    public ButtonNotificationsBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OMPlayerApp mApp = (OMPlayerApp) context.getApplicationContext();
        if (mApp.getMusicPlayerService() == null || !mApp.getMusicPlayerService().isServiceRun())
            return;

        // These are the actions put on the notification button intents; an unknown action falls
        // through and does nothing.
        switch (intent.getAction()) {

            case MusicPlayerService.PLAY_PAUSE_ACTION:
                mApp.getMusicPlayerService().playOrPauseSong();
                break;

            case MusicPlayerService.NEXT_ACTION:
                mApp.getMusicPlayerService().nextSong();
                break;

            case MusicPlayerService.PREVIOUS_ACTION:
                mApp.getMusicPlayerService().prevSong();
                break;

            case MusicPlayerService.STOP_SERVICE:
                mApp.getMusicPlayerService().stopSERVICE();
                break;

            case MusicPlayerService.LAUNCH_NOW_PLAYING_ACTION:
                // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start one from here. CLEAR_TOP removes the activities above an existing instance
                // instead of stacking a new one, and the openPlayer extra is set to true.
                context.startActivity(new Intent(context, CategoryMusicActivity_.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(OMPlayerActivity.openPlayer, true));
                break;
        }
    }
}
