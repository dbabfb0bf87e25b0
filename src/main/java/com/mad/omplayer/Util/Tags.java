/*
 * Reads embedded audio tags with jaudiotagger and defines the fixed genre names. getTagInfo
 * returns a file's Tag, or null. Genre supplies the names, the ordered GENRES list that free-text
 * genres are matched against, and the icon items the genre grid shows. The titles of those items
 * are the values stored as a song's genre.
 */
package com.mad.omplayer.Util;

import android.content.res.Resources;

import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.SortMusicForGenre.GridViewItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/*
*
* Reads the tags of an audio file
*
* */
public class Tags {

    /**
     * Any read or tag exception is printed and yields null, as does a file without a tag, so
     * callers need only a null check.
     */
    public static Tag getTagInfo(String pathToFile) {
        AudioFile f = null;
        try {
            f = AudioFileIO.read(new File(pathToFile));
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }
        if (f != null) {
            Tag tag = f.getTag();
            if (tag != null)
                return tag;
        }
        return null;
    }

    public static class Genre {
        public static final String
                CLASSIC = "Classic",
                ROCK = "Rock",
                POP = "Pop",
                RAP = "Rap",
                COUNTRY = "Country",
                JAZZ = "Jazz",
                BLUES = "Blues",
                DANCE = "Dance",
                ELECTRO = "Electro",
                LOUNGE = "Lounge",
                HOUSE = "House",
                DUBSTEP = "DubStep",
                TRANCE = "Trance",
                OTHER = "Other";

        /**
         * The match order for getGenre. OTHER is not in it, so getGenre never returns Other.
         * Earlier entries win overlaps: "pop rock" gives Rock, because Rock comes before Pop.
         */
        public static final String[] GENRES = {
                CLASSIC,
                ROCK,
                POP,
                RAP,
                COUNTRY,
                JAZZ,
                BLUES,
                DANCE,
                ELECTRO,
                LOUNGE,
                HOUSE,
                DUBSTEP,
                TRANCE};

        /**
         * Thirteen genres with icons in alphabetical order, then Other with a null icon, fourteen
         * items in all. Grid positions index this list, not GENRES.
         */
        public static ArrayList<GridViewItem> getGenreList(Resources res) {

            ArrayList<GridViewItem> items = new ArrayList<>();

            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_blues), BLUES));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_classic), CLASSIC));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_country), COUNTRY));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_dance), DANCE));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_dubstep), DUBSTEP));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_electro), ELECTRO));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_house), HOUSE));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_jazz), JAZZ));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_lounge), LOUNGE));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_pop), POP));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_rap), RAP));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_rock), ROCK));
            items.add(new GridViewItem(res.getDrawable(R.drawable.ic_genre_trance), TRANCE));
            items.add(new GridViewItem(null, OTHER));

            return items;
        }

        /**
         * Case-insensitive substring match against GENRES in array order; the first hit wins. For
         * example, "classic rock" gives Classic, because Classic comes before Rock. No match gives
         * "".
         */
        public static String getGenre(String genre) {

            String s = "";
            for (int i = 0; i < GENRES.length; i++) {
                // The names hold only letters, so they match literally. The (?i:...) group makes
                // matching case-insensitive, so "dubstep" matches DubStep but "dub step" does not.
                // A null genre makes matcher throw.
                String pat = "(?i:.*" + GENRES[i] + ".*)";
                Pattern p = Pattern.compile(pat);
                Matcher m = p.matcher(genre);
                if (m.find()) {
                    s = GENRES[i];
                    break;
                }
            }
            return s;
        }
    }
}
