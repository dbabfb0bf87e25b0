/*
 * Drives the genre list screen under Robolectric. Each test first creates the player service
 * through Device, seeds songs, then builds CategoryMusicActivity_ and inspects its views, the
 * intents it starts and the service state. Songs, panel frames, the setup flow and the passing of
 * time come from the OMPlayerTest, SetupTest and Device helpers.
 */
package com.mad.omplayer.Player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mad.omplayer.DataBase.DBMusicHelper;
import com.mad.omplayer.Device;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.Player.ChangeColor.ChangeColorActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.Service.MusicPlayerService.PLAYER_STATUS;
import com.mad.omplayer.StartActivity.SetupTest;
import com.mad.omplayer.Util.UIHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryMusicTest {

    /**
     * setup() takes the activity through create, start and resume, so the list and the banner are
     * laid out before the test reads them.
     */
    private static ActivityController<CategoryMusicActivity_> genres(Intent intent) {
        return Robolectric.buildActivity(CategoryMusicActivity_.class, intent).setup();
    }

    /**
     * Removes the next started intent from the activity's queue, so each call consumes one launch.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Only genres holding songs are listed, their queries closed; a tap opens the player on it; back collapses the panel first. */
    @Test
    public void genreList() {
        OMPlayerTest.addSong("1", "Rock");
        OMPlayerTest.addSong("2", "Jazz");
        Device.service();
        List<Cursor> queries = new ArrayList<>();
        // Replaces the app's lazily created helper through its private field before the activity
        // asks for it, so every cursor that getSortGenre hands out is recorded and can be checked
        // for being closed afterwards.
        ReflectionHelpers.setField(Device.app(), "dbMusicHelper", new DBMusicHelper(Device.app()) {
            @Override
            public Cursor getSortGenre(String genre) {
                Cursor c = super.getSortGenre(genre);
                queries.add(c);
                return c;
            }
        });
        CategoryMusicActivity_ activity = genres(null).get();
        ListView list = activity.getListView();
        // Rock and Jazz were seeded, so exactly two rows means every empty genre was left out.
        assertEquals(2, list.getCount());
        assertFalse(queries.isEmpty());
        for (Cursor c : queries) assertTrue("genre queries are closed", c.isClosed());
        // Jazz comes first although Rock was seeded first, so the rows are not in the order in
        // which the songs were added.
        assertEquals("Jazz", ((TextView) list.getChildAt(0).findViewById(R.id.genre_title)).getText().toString());
        assertEquals("Rock", ((TextView) list.getChildAt(1).findViewById(R.id.genre_title)).getText().toString());

        // Position 1 is Rock, so the player intent must carry that genre as its category extra.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(OMPlayerActivity_.class.getName(), player.getComponent().getClassName());
        assertEquals("Rock", player.getStringExtra("category"));

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(PanelState.EXPANDED);
        OMPlayerTest.frames(panel);
        // The first back only collapses the expanded panel and keeps the activity; the second back
        // finishes it.
        activity.onBackPressed();
        OMPlayerTest.frames(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The banner shows the playing song; tap and notification open the player; close stops playback. */
    @Test
    public void miniPlayer() throws Exception {
        OMPlayerTest.addSong("1", "Rock");
        MusicPlayerService service = Device.service();
        Robolectric.buildActivity(OMPlayerActivity_.class,
                new Intent(Device.app(), OMPlayerActivity_.class).putExtra("category", "Rock")).setup().pause();
        // Waits until the service status and the media player both report playing before the
        // banner is read.
        Device.waitFor(() -> service.getStatus() == PLAYER_STATUS.PLAY && service.getPlayer().isPlaying());
        CategoryMusicActivity_ activity = genres(null).get();
        View banner = activity.findViewById(R.id.miniPlayer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Title 1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Artist 1", ((TextView) activity.findViewById(R.id.artist)).getText().toString());

        banner.performClick();
        assertEquals(OMPlayerActivity_.class.getName(), startedClass(activity));

        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MusicPlayerService.mNotificationId);
        // Sending the notification's pending intent must reopen the genre screen with openPlayer
        // set; the pass of 100 ms lets the send be delivered.
        n.contentIntent.send();
        Device.pass(100);
        Intent open = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(CategoryMusicActivity_.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("openPlayer", false));
        // A genre screen built from that intent must start OMPlayerActivity_ as its first launch.
        assertEquals(OMPlayerActivity_.class.getName(), startedClass(genres(open).get()));

        // Close must hide the banner and stop the service, and the pass of 100 ms lets posted work
        // run before the checks.
        activity.findViewById(R.id.close).performClick();
        Device.pass(100);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(PLAYER_STATUS.STOP, service.getStatus());
        assertFalse(service.getPlayer().isPlaying());
    }

    /** After the setup, changeColor opens the picker; accept saves the colour and closes; the list shows it. */
    @Test
    public void changeColour() throws Exception {
        Device.service();
        // Runs the first-start setup with the auto choice, so the genre screen opens on a sorted
        // library.
        SetupTest.songs();
        SetupTest.importAndSort(R.id.auto);
        ActivityController<CategoryMusicActivity_> controller = genres(null);
        CategoryMusicActivity_ activity = controller.get();
        activity.findViewById(R.id.changeColor).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeColorActivity_.class.getName(), pick.getComponent().getClassName());
        // The genre screen is paused and stopped, as when the picker covers it, so that the later
        // restart and resume must re-read the colour.
        controller.pause().stop();

        Activity picker = Robolectric.buildActivity(ChangeColorActivity_.class, pick).setup().get();
        ViewPager pager = (ViewPager) picker.findViewById(R.id.welcome_pager);
        // Page 1 holds the colour checked below as BLUE300; jumping there without smooth scrolling
        // avoids waiting for an animation.
        pager.setCurrentItem(1, false);
        Device.pass(100);
        pager.getChildAt(1).findViewById(R.id.accept).performClick();
        // Accept may finish the picker only after posted work runs, so the test waits instead of
        // asserting at once.
        Device.waitFor(picker::isFinishing);
        assertTrue(picker.isFinishing());
        assertEquals(UIHelper.BLUE300, UIHelper.getBasedBackgroundColor(Device.app()));

        // Restarting and resuming the same activity shows that the background is refreshed from
        // the saved colour on return, not only when the activity is created.
        controller.restart().resume();
        ColorDrawable bg = (ColorDrawable) activity.findViewById(R.id.background).getBackground();
        assertEquals(UIHelper.BLUE300, bg.getColor());
    }
}
