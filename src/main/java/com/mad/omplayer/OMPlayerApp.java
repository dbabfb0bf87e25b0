package com.mad.omplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mad.omplayer.DataBase.DBMusicHelper;
import com.mad.omplayer.Model.LastFM.LastFM;
import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.Service.MusicPlayerService_;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.androidannotations.annotations.EApplication;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Holds what the screens, the service and the receivers share: the bus, the preferences, the
 * database, the running player service, the tracker and the Last.fm client. It starts the player
 * service, so the service exists before any screen uses it.
 */
@EApplication
public class OMPlayerApp extends Application {
    /**
     * Preference with the Last.fm endpoint; runs and tests point it at the Last.fm stand-in.
     */
    public static final String LASTFM_ENDPOINT = "lastfm_endpoint";

    /**
     * The service posts from its worker thread, so events are handed to the main thread.
     */
    public static Bus bus = new Bus(ThreadEnforcer.ANY) {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        post(event);
                    }
                });
            }
        }
    };

    public enum TrackerName {
        APP_TRACKER
    }

    private MusicPlayerService musicPlayerService;
    private DBMusicHelper dbMusicHelper;
    private Tracker tracker;
    private ApiLastFM apiLastFM;

    @Override
    public void onCreate() {
        super.onCreate();
        MusicPlayerService_.intent(this).start();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("OMPlayer", Context.MODE_PRIVATE);
    }

    public MusicPlayerService getMusicPlayerService() {
        return musicPlayerService;
    }

    public void setMusicPlayerService(MusicPlayerService musicPlayerService) {
        this.musicPlayerService = musicPlayerService;
    }

    public synchronized DBMusicHelper getDBMusicHelper() {
        if (dbMusicHelper == null) {
            dbMusicHelper = new DBMusicHelper(this);
        }
        return dbMusicHelper;
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(trackerId.name());
        }
        return tracker;
    }

    public synchronized ApiLastFM getApiLastFM() {
        if (apiLastFM == null) {
            apiLastFM = new RestAdapter.Builder()
                    .setEndpoint(getSharedPreferences().getString(LASTFM_ENDPOINT, "https://ws.audioscrobbler.com/2.0/"))
                    .build().create(ApiLastFM.class);
        }
        return apiLastFM;
    }

    /**
     * Last.fm 2.0 calls; Gson maps the JSON replies onto {@link LastFM}.
     */
    public interface ApiLastFM {
        @GET("/?method=track.getInfo&format=json")
        void getTrackInfo(@Query("api_key") String key, @Query("artist") String artist,
                          @Query("track") String track, Callback<LastFM> callback);

        @GET("/?method=track.getInfo&format=json")
        LastFM getTrackInfo(@Query("api_key") String key, @Query("artist") String artist,
                            @Query("track") String track);

        @GET("/?method=album.getInfo&format=json")
        void getAlbumInfo(@Query("api_key") String key, @Query("artist") String artist,
                          @Query("album") String album, Callback<LastFM> callback);
    }
}
