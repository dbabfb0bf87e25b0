/*
 * Picks values out of a parsed LastFM response: the last non-empty image URL of an album or of a
 * track's album, and a genre for a track.
 */
package com.mad.omplayer.Util;

import android.text.TextUtils;

import com.mad.omplayer.Model.LastFM.LastFM;

public class AlbumArtUtil {

    public static String getImageAlbum(LastFM lastFM) {
        String url_image = null;
        // Scanning from the end returns the last non-empty Text, or null when there is none.
        // Unlike getGenreTrack, a null lastFM, album or image list throws here.
        for (int i = lastFM.album.image.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(lastFM.album.image.get(i).Text)) {
                url_image = lastFM.album.image.get(i).Text;
                break;
            }
        }
        return url_image;
    }

    public static String getImageTrack(LastFM lastFM) {
        String url_image = null;
        for (int i = lastFM.track.album.image.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(lastFM.track.album.image.get(i).Text)) {
                url_image = lastFM.track.album.image.get(i).Text;
                break;
            }
        }
        return url_image;
    }

    public static String getGenreTrack(LastFM lastFM) {
        // Returns the first tag, in list order, whose name maps to a genre; tags "indie" then
        // "classic rock" give Classic. A null at any step, or no match, gives "".
        if (lastFM != null && lastFM.track != null && lastFM.track.toptags != null && lastFM.track.toptags.tag != null) {
            for (int i = 0; i < lastFM.track.toptags.tag.size(); i++) {
                if (!TextUtils.isEmpty(lastFM.track.toptags.tag.get(i).name)) {
                    String genre = Tags.Genre.getGenre(lastFM.track.toptags.tag.get(i).name);
                    if (!TextUtils.isEmpty(genre)) return genre;
                }
            }
        }
        return "";
    }

}
