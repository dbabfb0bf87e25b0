/*
 * Robolectric tests that drive the player screen from start to finish. addSong writes rows into
 * SortMusicTable and marks their files as playable. play opens OMPlayerActivity_ with a genre
 * extra and blocks until the service reports PLAY and its MediaPlayer is really playing. swipe and
 * frames feed touch events and drawn frames so the pager's scroll settles. Each test then checks
 * the shared MusicPlayerService, the views and the database against that state.
 */
package com.mad.omplayer.Player;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mad.omplayer.Device;
import com.mad.omplayer.Player.Helper.Helper1Fragment_;
import com.mad.omplayer.R;
import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.Service.MusicPlayerService.PLAYER_STATUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OMPlayerTest {

    /** Files a playable song with that id in SortMusicTable under genre. */
    static void addSong(String id, String genre) {
        // The path sits under external storage and is registered with Device.playable first, so
        // the service can open it when the row plays; id "1" gives a file "1.mp3" and the title
        // "Title 1".
        String path = new File(Environment.getExternalStorageDirectory(), id + ".mp3").getPath();
        Device.playable(path);
        ContentValues v = new ContentValues();
        v.put("song_id", id);
        v.put("title", "Title " + id);
        v.put("artist", "Artist " + id);
        v.put("album_id", "0");
        // Every song lasts 120000 ms, and playGenre's seek check depends on this, since 25 % of it
        // is 30000 ms.
        v.put("duration", "120000");
        v.put("file_path", path);
        v.put("genre", genre);
        // Rows go straight into the table the genre player reads, so the tests need no media scan.
        Device.app().getDBMusicHelper().getWritableDatabase().insert("SortMusicTable", null, v);
    }

    /** Opens the player on genre as the genre list does and waits until it plays. */
    static Activity play(MusicPlayerService service, String genre) throws Exception {
        // setup() runs create, start and resume, so the screen has already asked the service to
        // play before waitFor starts polling.
        Activity player = Robolectric.buildActivity(OMPlayerActivity_.class,
                new Intent(Device.app(), OMPlayerActivity_.class).putExtra("category", genre)).setup().get();
        // Both checks are needed, because the status can read PLAY before the player has actually
        // started.
        Device.waitFor(() -> service.getStatus() == PLAYER_STATUS.PLAY && service.getPlayer().isPlaying());
        return player;
    }

    /** A finger swipe across the pager: dx < 0 goes to the next page. */
    private static void swipe(ViewPager pager, float dx) {
        // All events share one down time t, the moves are stamped 10 ms apart and the up comes at
        // t + 60, so the pager sees a quick fling rather than a slow drag.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five equal steps cover dx; with dx = -0.8 × width the finger ends 0.8 width to the
            // left, past the halfway mark, so the pager turns to the next page.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Without drawn frames the pager's scroll animation would not finish, and the page change
        // would never reach the service.
        frames(pager);
    }

    /** Lets the screen draw frames for 640 ms, as the device does, so scrolls and slides settle. */
    static void frames(View view) {
        // A 1×1 bitmap is enough because drawing only drives the animations and the pixels are
        // never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms each make up the 640 ms.
        for (int i = 0; i < 40; i++) {
            Device.pass(16);
            view.getRootView().draw(canvas);
        }
    }

    /** A genre plays shuffled; help on first open; art pages, swipes, seek bar, play/pause; title follows. */
    @Test
    public void playGenre() throws Exception {
        addSong("1", "Rock");
        addSong("2", "Rock");
        addSong("3", "Rock");
        addSong("4", "Jazz");
        MusicPlayerService service = Device.service();
        Activity player = play(service, "Rock");

        // The first open of the player starts the help screen and clears IsStartFirstPlayer, which
        // otherwise defaults to true.
        Intent help = shadowOf(player).getNextStartedActivity();
        assertEquals(Helper1Fragment_.class.getName(), help.getComponent().getClassName());
        assertFalse(Device.app().getSharedPreferences().getBoolean("IsStartFirstPlayer", true));
        Activity helper = Robolectric.buildActivity(Helper1Fragment_.class, help).setup().get();
        helper.findViewById(R.id.fabExit).performClick();
        assertTrue(helper.isFinishing());

        // Only the three Rock songs are loaded; the Jazz song must be left out.
        assertEquals(3, service.getSongsList().size());
        for (int i = 0; i < 3; i++) {
            assertEquals("Rock", service.getSongsList().get(i).songGenre);
        }
        TextView title = (TextView) player.findViewById(R.id.title);
        TextView artist = (TextView) player.findViewById(R.id.artist);
        ViewPager pager = (ViewPager) player.findViewById(R.id.container);
        // There is one art page for each song in the list.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((OMPlayerActivity_) player).getSupportFragmentManager().getFragments().get(0)
                instanceof ArtImageFragment);
        // The list is shuffled, so the test reads which song came first instead of assuming song
        // 1.
        String first = service.getSongItem().songTitle;
        assertEquals(first, title.getText().toString());

        swipe(pager, -pager.getWidth() * 0.8f);
        Device.waitFor(() -> service.getSongIndex() == 1 && service.getPlayer().isPlaying()
                && title.getText().toString().equals(service.getSongItem().songTitle));
        assertEquals(1, service.getSongIndex());
        // The title must change after the swipe, since index 1 holds a different song.
        assertNotEquals(first, title.getText().toString());
        assertEquals(service.getSongItem().songArtist, artist.getText().toString());
        swipe(pager, pager.getWidth() * 0.8f);
        Device.waitFor(() -> service.getSongIndex() == 0 && service.getPlayer().isPlaying()
                && title.getText().toString().equals(first));
        assertEquals(first, title.getText().toString());

        SeekBar seek = (SeekBar) player.findViewById(R.id.progressBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        // The listener is called around setProgress as a user's drag would call it, so the service
        // seeks on stop tracking.
        listener.onStartTrackingTouch(seek);
        seek.setProgress(25);
        listener.onStopTrackingTouch(seek);
        Device.pass(300);
        // Progress 25 of a 120000 ms song seeks to 30000 ms, and after 300 ms of playback the
        // position is still below 31000.
        assertTrue(service.getCurrentPosition() >= 30000 && service.getCurrentPosition() < 31000);
        assertEquals(25, seek.getProgress());

        // The button toggles: the first click pauses and the second resumes.
        player.findViewById(R.id.playOrStop).performClick();
        assertEquals(PLAYER_STATUS.PAUSE, service.getStatus());
        assertFalse(service.getPlayer().isPlaying());
        player.findViewById(R.id.playOrStop).performClick();
        assertTrue(service.getPlayer().isPlaying());
    }

    /** A genre with no songs toasts "Nothing here" and closes the player. */
    @Test
    public void emptyGenre() {
        addSong("1", "Rock");
        Device.service();
        // Only create() runs, because the activity finishes itself in onCreate when Blues has no
        // rows.
        Activity player = Robolectric.buildActivity(OMPlayerActivity_.class,
                new Intent(Device.app(), OMPlayerActivity_.class).putExtra("category", "Blues")).create().get();
        assertEquals("Nothing here", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /** Edit opens the genre grid; a tap moves the playing song to that genre; cancel closes it. */
    @Test
    public void changeGenre() throws Exception {
        addSong("1", "Rock");
        addSong("2", "Rock");
        // Clearing the first-run flag skips the help screen, so no extra activity is started.
        Device.app().getSharedPreferences().edit().putBoolean("IsStartFirstPlayer", false).commit();
        MusicPlayerService service = Device.service();
        Activity player = play(service, "Rock");
        // The playing song's id is kept to find that song among the new genre's rows.
        String id = service.getSongItem().songId;

        player.findViewById(R.id.button1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gridView);
        // Tapping grid item 7 picks Jazz, as the assertions below show, and the dialog then
        // closes.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        assertFalse(dialog.isShowing());
        Cursor jazz = Device.app().getDBMusicHelper().getSortGenre("Jazz");
        assertEquals(1, jazz.getCount());
        jazz.moveToFirst();
        assertEquals(id, jazz.getString(jazz.getColumnIndex("song_id")));
        assertEquals("Title " + id, jazz.getString(jazz.getColumnIndex("title")));
        // The song is moved, not copied: Rock drops from two rows to one.
        assertEquals(1, Device.app().getDBMusicHelper().getSortGenre("Rock").getCount());

        player.findViewById(R.id.button1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel leaves the genre tables unchanged.
        assertEquals(1, Device.app().getDBMusicHelper().getSortGenre("Jazz").getCount());
    }
}
