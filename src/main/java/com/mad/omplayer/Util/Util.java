package com.mad.omplayer.Util;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mad.omplayer.Model.Song;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Build flags and small conversions shared by the player, the service and the VK screens.
 */
public class Util {

    /** False in the free build, which shows the ad banner. */
    public static final boolean IS_PRO = false;

    /** VK application id given to VKSdk.initialize; put the registered id here for a real build. */
    public static final String VK_ID = "0";

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static String getVersionApp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Played part in percent (0..100): 30000 of 120000 gives 25; 0 while the length is unknown. */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /** Percent back to ms: 25 of 120000 gives 30000. */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }

    public static Uri getImageArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /** The album's art, or null when there is none. */
    public static Bitmap getBitmapArtImage(Context context, Long albumId) {
        if (albumId == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(getImageArtUri(albumId))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** VK audio as songs; isVkAdd marks audio owned by the signed-in user. Duration stays in seconds. */
    public static ArrayList<Song> VKtoSONG(VKList<VKApiAudio> audios) {
        VKAccessToken token = VKSdk.getAccessToken();
        String userId = token == null ? null : token.userId;
        ArrayList<Song> songs = new ArrayList<>();
        for (VKApiAudio audio : audios) {
            Song song = new Song();
            song.songTitle = audio.title;
            song.songArtist = audio.artist;
            song.songDuration = String.valueOf(audio.duration);
            song.songFilePath = audio.url;
            song.songId = String.valueOf(audio.id);
            song.songAlbumId = 0L;
            song.owner_id = audio.owner_id;
            song.isVkAdd = String.valueOf(audio.owner_id).equals(userId);
            songs.add(song);
        }
        return songs;
    }

    /** Seconds as "m:ss": 185 gives "3:05". */
    public static String secToTime(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
