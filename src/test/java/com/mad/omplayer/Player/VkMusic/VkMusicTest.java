/*
 * Robolectric tests of the VK lists and search screens, reached the way the app reaches them.
 * openVk taps the genre list's VK entry, waits for sign-in to save the user's data and builds the
 * activity that was started. setUp registers every audio URL the tests tap as playable, and
 * tearDown stops the Last.fm server after each test. The helpers read list contents through the
 * adapter and check that a tapped row plays through the shared MusicPlayerService with the VK
 * music type, that index and that URL.
 */
package com.mad.omplayer.Player.VkMusic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mad.omplayer.Device;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.Player.OMPlayerActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.Service.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import lastfm.LastFmStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VkMusicTest {
    /**
     * These are the expected comma-joined titles of the user's audio and of the recommendations,
     * in list order, in the form titles() returns.
     */
    private static final String MY = "Snow on Nevsky,Midnight Ferry,Paper Boats";
    private static final String RECOMMENDED = "Salt and Pines,Open Window,Blue Hour,Radio Apples";
    private MusicPlayerService service;
    private LastFmStandIn lastFm;

    @Before
    public void setUp() throws Exception {
        service = Device.service();
        lastFm = Device.lastFm();
        for (String id : "1/456001 1/456002 1/456003 2/457101 2/457102 2/457103 2/457104 3/458201 3/458202 3/458203 3/458204".split(" ")) {
            Device.playable("http://cs" + id.charAt(0) + ".vk.invalid/audio/" + id.substring(2) + ".mp3");
        }
    }

    @After
    public void tearDown() {
        // Stopping the server here ends it even when a test fails.
        lastFm.stop();
    }

    /** Genre list's "musicVk" signs in and opens the VK lists, as the app does. */
    private AudioVkListActivity_ openVk() throws Exception {
        CategoryMusicActivity_ genres = Robolectric.buildActivity(CategoryMusicActivity_.class).setup().get();
        genres.findViewById(R.id.musicVk).performClick();
        // The saved-data flag is polled because sign-in finishes asynchronously, and the started
        // intent is read only after the flag is set.
        Device.waitFor(() -> Device.app().getSharedPreferences().getBoolean("is_vk_save_data", false));
        Intent next = shadowOf(genres).getNextStartedActivity();
        assertEquals(AudioVkListActivity_.class.getName(), next.getComponent().getClassName());
        AudioVkListActivity_ vk = Robolectric.buildActivity(AudioVkListActivity_.class, next).setup().get();
        // The 500 ms let the first list load before the test reads it.
        Device.pass(500);
        return vk;
    }

    /**
     * Rows are built through the adapter rather than read from the visible children, so rows
     * scrolled off screen are included too.
     */
    private static String titles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.titleAudio)).getText());
        }
        return s.toString();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row brings the list's end into view, which makes the screen request
        // the next page; the 500 ms let that request finish.
        list.setSelection(list.getAdapter().getCount() - 1);
        Device.pass(500);
    }

    private void tapAndWaitPlaying(ListView list, int position, String url) throws Exception {
        // A fresh row view is inflated for the click, and waitFor blocks until the service's
        // player runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.waitFor(() -> service.getPlayer().isPlaying());
        assertEquals(MusicPlayerService.MUSIC_TYPE.VK, service.getType());
        assertEquals(position, service.getSongIndex());
        assertEquals(url, service.getSongItem().songFilePath);
    }

    /** Sign-in saves the user's data; my/recommended/popular lists, more at the end, refresh, tap plays. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void vkListsSignInPagingRefreshAndPlay() throws Exception {
        AudioVkListActivity_ vk = openVk();
        SharedPreferences prefs = Device.app().getSharedPreferences();
        // Sign-in saved the account's sex and birth date into preferences.
        assertEquals(1, prefs.getInt("vk_sex", 0));
        assertEquals("14.3.1992", prefs.getString("vk_bdate", null));
        ListView list = vk.getListView();
        assertEquals(MY, titles(list));
        vk.findViewById(R.id.popularMusicVk).performClick();
        Device.pass(500);
        assertEquals("Neon Stairs,Tidewater,Slow Lights,Paper Planes", titles(list));
        vk.findViewById(R.id.recommendationsMusicVk).performClick();
        Device.pass(500);
        assertEquals("Recommended", ((TextView) vk.findViewById(R.id.name)).getText().toString());
        assertEquals(RECOMMENDED, titles(list));

        scrollToEnd(list);
        // Reaching the end asks for the next 100 items, yet the titles stay the same, so no more
        // rows arrived.
        assertEquals(100, vk.offset);
        assertEquals(RECOMMENDED, titles(list));
        // Scrolling back to the top and down again is what triggers the next load, which moves the
        // offset to 200.
        list.setSelection(0);
        Device.pass(500);
        scrollToEnd(list);
        assertEquals(200, vk.offset);

        // A pull's spinner animation needs drawn frames; the test ends it as the layout does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the false check below shows that the refresh handler
        // ended it.
        vk.mSwipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(vk.mSwipeRefreshLayout)).onRefresh();
        Device.pass(500);
        // A refresh reloads from offset 0 and shows the same list.
        assertEquals(0, vk.offset);
        assertEquals(RECOMMENDED, titles(list));
        assertFalse(vk.mSwipeRefreshLayout.isRefreshing());

        // Row 2 of RECOMMENDED is Blue Hour, whose URL is audio 457103 on cs2.
        tapAndWaitPlaying(list, 2, "http://cs2.vk.invalid/audio/457103.mp3");
        Device.pass(500);
        // Once a song plays, the mini player appears showing its title.
        assertEquals(View.VISIBLE, vk.findViewById(R.id.miniPlayer).getVisibility());
        assertEquals("Blue Hour", ((TextView) vk.findViewById(R.id.title)).getText().toString());
    }

    /** Search shows results as typed, more at the end, a tap plays; clear empties the list and it stays so. */
    @Test
    public void vkSearchTypingPagingPlayAndClear() throws Exception {
        AudioVkListActivity_ vk = openVk();
        vk.findViewById(R.id.searchMusicVk).performClick();
        Intent next = shadowOf(vk).getNextStartedActivity();
        SearchVkMusic_ search = Robolectric.buildActivity(SearchVkMusic_.class, next).setup().get();
        ListView list = search.getListView();
        EditText text = search.findViewById(R.id.editText);
        text.setText("e"); // its results arrive after "lena" is typed
        text.setText("lena");
        Device.pass(500);
        // The late reply for "e" must not replace these results.
        assertEquals("Paper Boats,Blue Hour", titles(list));
        text.setText("e");
        Device.pass(500);
        // Typing "e" again gives 11 results; paging to the end moves the offset to 50 but adds no
        // rows.
        assertEquals(11, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(50, search.offset);
        assertEquals(11, list.getAdapter().getCount());

        // Row 10 is the last of the 11 rows, and it plays from cs3 as audio 458204.
        tapAndWaitPlaying(list, 10, "http://cs3.vk.invalid/audio/458204.mp3");
        search.findViewById(R.id.clear).performClick();
        // A full second gives any pending search reply time to arrive, and the list must still be
        // empty after it.
        Device.pass(1000);
        assertEquals("", text.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The player's button adds a VK song to my audio, then deletes it; "my audio" follows. */
    @Test
    public void vkAddThenDeleteFromMyAudio() throws Exception {
        AudioVkListActivity_ vk = openVk();
        ListView list = vk.getListView();
        vk.findViewById(R.id.recommendationsMusicVk).performClick();
        Device.pass(500);
        tapAndWaitPlaying(list, 0, "http://cs2.vk.invalid/audio/457101.mp3");
        Device.pass(500);
        // The mini player opens the full player screen for the playing VK song.
        vk.findViewById(R.id.miniPlayer).performClick();
        Intent next = shadowOf(vk).getNextStartedActivity();
        assertEquals(OMPlayerActivity_.class.getName(), next.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(OMPlayerActivity_.class, next).setup().get();
        TextView button = player.findViewById(R.id.button1);
        // For a VK song, button1 reads Add or Delete depending on whether the song is in the
        // user's audio.
        assertEquals("Add", button.getText().toString());
        button.performClick();
        Device.pass(500);
        assertEquals("Delete", button.getText().toString());
        vk.findViewById(R.id.myMusicVk).performClick();
        Device.pass(500);
        // The added song shows first in the user's audio, ahead of the three it had before.
        assertEquals("Salt and Pines," + MY, titles(list));

        button.performClick();
        Device.pass(500);
        assertEquals("Add", button.getText().toString());
        vk.findViewById(R.id.myMusicVk).performClick();
        Device.pass(500);
        // Deleting the song restores the original list.
        assertEquals(MY, titles(list));
    }
}
