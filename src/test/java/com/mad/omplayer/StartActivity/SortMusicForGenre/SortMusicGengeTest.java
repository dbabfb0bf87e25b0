/*
 * Robolectric tests of SortMusicGengeActivity_, the screen that files songs left in
 * NotSortMusicTable under a genre picked from a grid. unsorted writes rows in the shape the
 * setup's sort page leaves them, backed by media files, and sorted reads back title|genre pairs
 * from getAllSortMusic. Each test builds the screen, which first opens HelperSort_ when songs
 * remain, then drives playback, taps and long presses. When no songs remain, the screen sets
 * IsStartFirst to false, opens CategoryMusicActivity_ and finishes.
 */
package com.mad.omplayer.StartActivity.SortMusicForGenre;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mad.omplayer.Device;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SortMusicGengeTest {
    /**
     * Grid positions of the Jazz and Rock cells: tapping position 7 files Jazz and position 11
     * files Rock in the tests below.
     */
    private static final int JAZZ = 7, ROCK = 11;
    private OMPlayerApp app;
    /**
     * media.song creates a song file and returns it; unsorted stores that file's absolute path.
     */
    private Device.Media media;

    @Before
    public void setUp() {
        app = Device.app();
        Device.service();
        media = new Device.Media();
    }

    /** Puts a song, as the sort page leaves it, in NotSortMusicTable. */
    private void unsorted(String name, String title, String artist) throws Exception {
        ContentValues v = new ContentValues();
        v.put("song_id", name);
        v.put("title", title);
        v.put("artist", artist);
        v.put("album_id", 0);
        // Every song here gets the same length, Device.SONG_MS.
        v.put("duration", Device.SONG_MS);
        // The tag genre passed is empty, matching the empty genre column; the returned file's path
        // is what the screen plays.
        v.put("file_path", media.song("Music", name, title, artist, "", true).getAbsolutePath());
        v.put("genre", "");
        app.getDBMusicHelper().getWritableDatabase().insert("NotSortMusicTable", null, v);
    }

    private String sorted() {
        StringBuilder s = new StringBuilder();
        // Columns 1 and 6 of getAllSortMusic are read as title and genre, giving for example "Late
        // Train|Jazz;".
        try (Cursor c = app.getDBMusicHelper().getAllSortMusic()) {
            while (c.moveToNext()) s.append(c.getString(1)).append('|').append(c.getString(6)).append(';');
        }
        return s.toString();
    }

    private static String text(SortMusicGengeActivity_ a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void openedGenreList(SortMusicGengeActivity_ a) {
        assertEquals(CategoryMusicActivity_.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Help first; play, pause and seek the song; a tap files one song, a long press files the rest. */
    @Test
    public void sortByHand() throws Exception {
        unsorted("a", "Late Train", "Blue Cellar Trio");
        unsorted("b", "Highway Stone", "Granite Road");
        unsorted("c", "Static", "Quiet Hours");
        SortMusicGengeActivity_ a = Robolectric.buildActivity(SortMusicGengeActivity_.class).setup().get();

        // The help screen is the first start. It is built from that intent and closed by OK on the
        // third of its three pages.
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelperSort_.class.getName(), help.getComponent().getClassName());
        HelperSort_ helper = Robolectric.buildActivity(HelperSort_.class, help).setup().get();
        ViewPager pages = helper.findViewById(R.id.helper_pager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        Device.pass(1000);
        helper.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.ok).performClick();
        assertTrue(helper.isFinishing());

        assertEquals("Late Train", text(a, R.id.title));
        assertEquals("Blue Cellar Trio", text(a, R.id.artist));
        // start and end show the position of the current song and the count of unsorted songs: "1"
        // of "3" here, then "2" after a song is filed.
        assertEquals("1", text(a, R.id.start));
        assertEquals("3", text(a, R.id.end));
        SeekBar bar = a.findViewById(R.id.progressBar);
        // Play and wait 12100 ms: the bar reads 10. Pause and wait 12000 ms more: it still reads
        // 10.
        a.findViewById(R.id.playOrStop).performClick();
        Device.pass(12100);
        assertEquals(10, bar.getProgress());
        a.findViewById(R.id.playOrStop).performClick();
        Device.pass(12000);
        assertEquals(10, bar.getProgress());
        // A seek is done as a touch: the listener's start call, a new progress, then its stop
        // call. 50 still reads 50 a second later, so the position holds.
        a.onStartTrackingTouch(bar);
        bar.setProgress(50);
        a.onStopTrackingTouch(bar);
        Device.pass(1000);
        assertEquals(50, bar.getProgress());

        GridView grid = a.findViewById(R.id.gridView);
        // A tap files the current song under the tapped genre, moves to the next song and resets
        // the bar to 0. IsStartFirst stays unset while songs remain.
        grid.performItemClick(null, JAZZ, JAZZ);
        assertEquals("Late Train|Jazz;", sorted());
        assertEquals("Highway Stone", text(a, R.id.title));
        assertEquals("2", text(a, R.id.start));
        assertEquals(0, bar.getProgress());
        assertTrue(app.getSharedPreferences().getBoolean("IsStartFirst", true));

        // A long press files all remaining songs, two here, under Rock, ends the sort and opens
        // the genre list.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, ROCK, ROCK);
        assertEquals("Late Train|Jazz;Highway Stone|Rock;Static|Rock;", sorted());
        assertFalse(app.getSharedPreferences().getBoolean("IsStartFirst", true));
        openedGenreList(a);
    }

    /** With nothing to sort it goes straight on; a tap on the last song ends the sort too and frees the player. */
    @Test
    public void sortEnds() throws Exception {
        // NotSortMusicTable is empty, so the screen opens the genre list straight away.
        SortMusicGengeActivity_ empty = Robolectric.buildActivity(SortMusicGengeActivity_.class).setup().get();
        openedGenreList(empty);
        assertFalse(app.getSharedPreferences().getBoolean("IsStartFirst", true));

        // Removing the flag brings back the first-start state, so the second screen's effect on it
        // can be seen.
        app.getSharedPreferences().edit().remove("IsStartFirst").commit();
        unsorted("a", "Late Train", "Blue Cellar Trio");
        ActivityController<SortMusicGengeActivity_> sort =
                Robolectric.buildActivity(SortMusicGengeActivity_.class).setup();
        SortMusicGengeActivity_ a = sort.get();
        // Consumes the help screen's start, so openedGenreList sees the genre list.
        shadowOf(a).getNextStartedActivity();
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, ROCK, ROCK);
        assertEquals("Late Train|Rock;", sorted());
        assertFalse(app.getSharedPreferences().getBoolean("IsStartFirst", true));
        openedGenreList(a);

        // The finished screen is destroyed: its player is released and its progress polling ends.
        sort.pause().stop().destroy();
        // mediaPlayer is a private field read by reflection; END is the state a MediaPlayer enters
        // on release.
        MediaPlayer player = ReflectionHelpers.getField(a, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Device.pass(1000);
        // After destroy and one more pass, the main looper must have no task scheduled, which
        // shows the progress polling was removed.
        assertEquals("nothing left to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
