package com.mad.omplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.Service.MusicPlayerService_;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import lastfm.LastFmStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in tests: the player service that the app starts, the media scanner's provider
 * over tagged audio files written under external storage, the media player's decoder, the clock,
 * and the Last.fm stand-in.
 */
public class Device {
    public static final int SONG_MS = 120000;
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    public static OMPlayerApp app() {
        return (OMPlayerApp) RuntimeEnvironment.getApplication();
    }

    /** Creates the player service the app started, as the device does. */
    public static MusicPlayerService service() {
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(MusicPlayerService_.class, started).create();
        }
        return app().getMusicPlayerService();
    }

    /** Lets the media player "decode" a path or URL: it then prepares and plays for SONG_MS. */
    public static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
    }

    /** Runs the main looper, letting time pass, until done holds (or 60 s of device time). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the Last.fm stand-in on a free port and points the app at it. */
    public static LastFmStandIn lastFm() throws Exception {
        LastFmStandIn server = LastFmStandIn.start(0);
        app().getSharedPreferences().edit().putString(OMPlayerApp.LASTFM_ENDPOINT, server.endpoint()).commit();
        return server;
    }

    /** The media scanner's audio table, served for authority "media". */
    public static class Media extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        public Media() {
            db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                    + " album_id INTEGER, duration INTEGER, is_music INTEGER)");
            ShadowContentResolver.registerProviderInternal("media", this);
        }

        /**
         * Writes a WAV file tagged with title, artist and genre at folder/name under external
         * storage and lists it; MediaStore's own title and artist are left empty when scanned is
         * false, so the app reads them from the tags.
         */
        public File song(String folder, String name, String title, String artist, String genre, boolean scanned)
                throws Exception {
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            dir.mkdirs();
            File file = new File(dir, name + ".wav");
            writeWav(file);
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.GENRE, genre);
            audio.commit();
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", scanned ? title : "");
            values.put("artist", scanned ? artist : "");
            values.put("album_id", 0);
            values.put("duration", SONG_MS);
            values.put("is_music", 1);
            db.insert("audio", null, values);
            playable(file.getAbsolutePath());
            return file;
        }

        private static void writeWav(File file) throws Exception {
            int samples = 800;
            ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(b.array());
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
