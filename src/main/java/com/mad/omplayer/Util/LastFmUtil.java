/*
 * Holds the OMPlayerApp instance that init takes from a context's application context; init must
 * run before app is read.
 */
package com.mad.omplayer.Util;

import android.content.Context;

import com.mad.omplayer.OMPlayerApp;

public class LastFmUtil {

    OMPlayerApp app;
    public void init(Context context){
        app = (OMPlayerApp) context.getApplicationContext();
    }

    public void getAutoInfo(String artist, String track){
    }

    public void getTrackInfo(String artist, String track) {

    }

    public void getAlbumInfo(String artist, String album) {

    }
}
