package com.mad.omplayer.Util;

import android.content.Context;

import com.mad.omplayer.OMPlayerApp;

/**
 * The method names the class but is declared void, so it runs only when it is called explicitly.
 */
public class LastFmUtil {

    OMPlayerApp app;
    public void LastFmUtil(Context context){
        app = (OMPlayerApp) context.getApplicationContext();
    }

    public void getAutoInfo(String artist, String track){
    }

    public void getTrackInfo(String artist, String track) {

    }

    public void getAlbumInfo(String artist, String album) {

    }
}
