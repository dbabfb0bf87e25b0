/*
 * Robolectric tests of the first-start setup in StartDetectActivity_: a four-page ViewPager of
 * welcome, colour choice, music folder selection and a loading/sort page, and the genre sort
 * screen it then opens. The static helpers find each page by fragment type in the activity's
 * fragment manager and read texts and database rows. songs fills the device media with three
 * songs. toSortPage and importAndSort walk the pages in a user's order, clicking and then waiting
 * with Device.pass or Device.waitFor before each assertion. importAndSort is public and static,
 * and setUp gets the app and its service before every test.
 */
package com.mad.omplayer.StartActivity;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mad.omplayer.Device;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.ChangeColor.ChangeColorActivity_;
import com.mad.omplayer.StartActivity.MusicFolderChange.MusicFoldersSelectionFragment_;
import com.mad.omplayer.StartActivity.SortMusicForGenre.SortMusicGengeActivity_;
import com.mad.omplayer.Util.UIHelper;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import lastfm.LastFmStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Set anew in setUp. rows reads its music database, and several tests read its shared
     * preferences.
     */
    private OMPlayerApp app;

    @Before
    public void setUp() {
        app = Device.app();
        // Called for its effect only; the returned service is not kept.
        Device.service();
    }

    private StartDetectActivity_ start() {
        // setup() drives create, start and resume, so the pager and its first page exist when this
        // returns.
        return Robolectric.buildActivity(StartDetectActivity_.class).setup().get();
    }

    private static ViewPager pager(StartDetectActivity_ a) {
        // getCurrentItem on this pager gives the setup page index, 0 to 3, that the tests move
        // through.
        return a.findViewById(R.id.welcome_pager);
    }

    /** The setup's page of the given colour on the colour page. */
    private static View colourPage(StartDetectActivity_ a, int colour) {
        // The colour page is itself a fragment with one child fragment per colour. Each child's
        // "page_color" argument names its colour, and the first match is returned.
        Fragment colours = fragment(a.getSupportFragmentManager(), ChangeColorActivity_.class);
        for (Fragment c : colours.getChildFragmentManager().getFragments()) {
            if (c.getArguments().getInt("page_color") == colour) return c.getView();
        }
        // Throws AssertionError instead of returning null, so a missing colour fails the test here
        // rather than as a later NullPointerException.
        throw new AssertionError("colour not shown");
    }

    private static Fragment fragment(FragmentManager fm, Class<?> type) {
        // Returns the first fragment that is an instance of type, so a subclass matches too.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static View page(StartDetectActivity_ a, Class<?> type) {
        return fragment(a.getSupportFragmentManager(), type).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads title, artist and genre of every row in table, ordered by title, as
     * title|artist|genre; for each row. For example, two rows give "A|x|g;B|y|h;", and an empty
     * table gives "".
     */
    private String rows(String table) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = app.getDBMusicHelper().getReadableDatabase().query(table,
                new String[]{"title", "artist", "genre"}, null, null, null, null, "title")) {
            while (c.moveToNext()) s.append(c.getString(0)).append('|').append(c.getString(1)).append('|')
                    .append(c.getString(2)).append(';');
        }
        return s.toString();
    }

    /** Three untagged-in-MediaStore songs: a tagged genre, a genre Last.fm knows, and neither. */
    public static void songs() throws Exception {
        // Two songs sit under Music, one of them in Music/Rock, and one sits under Podcasts. That
        // is why the Music folder counts "2 items" and ticking it imports two songs.
        Device.Media media = new Device.Media();
        // Its tag "Classic Rock" is filed as Classic by both the auto sort and the Last.fm sort.
        media.song("Music", "a", "Highway Stone", "Granite Road", "Classic Rock", false);
        media.song("Music/Rock", "b", "Snow on Nevsky", "Northern Tram", "Speech", false);
        // It stays unsorted with an empty genre under both automatic sorts; manual keeps its
        // "Speech" tag.
        media.song("Podcasts", "c", "Static", "Quiet Hours", "Speech", true);
    }

    /**
     * A first start as a user walks it: start, accept the first colour, page 2 "auto" imports all music, then page 3's
     * sort button opens the sort screen; the finished setup is then destroyed, as the device does.
     */
    public static void importAndSort(int sortButton) throws Exception {
        // toSortPage has already asserted that all three songs were imported and that page 3 shows
        // them.
        ActivityController<StartDetectActivity_> setup = toSortPage();
        StartDetectActivity_ a = setup.get();
        // sortButton is R.id.auto, R.id.autoLastFm or R.id.manual on the loading page. The sort
        // runs as a background task, so the start of the sort screen is waited for rather than
        // expected at once.
        page(a, LoadingMusicFragment_.class).findViewById(sortButton).performClick();
        // peek leaves the start recorded, so the next line can still consume and check it.
        Device.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SortMusicGengeActivity_.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The setup is taken through the full lifecycle. sortAutoAndManual calls this method
        // twice, and each call builds its own activity in toSortPage.
        setup.pause().stop().destroy();
    }

    /** The first start walked to page 3, the sort page, after "auto" imported all music. */
    private static ActivityController<StartDetectActivity_> toSortPage() throws Exception {
        // Unlike start(), this returns the controller, so callers can later pause, stop and
        // destroy the activity.
        ActivityController<StartDetectActivity_> setup = Robolectric.buildActivity(StartDetectActivity_.class).setup();
        StartDetectActivity_ a = setup.get();
        page(a, WelcomeFragment_.class).findViewById(R.id.next).performClick();
        // The next page is looked up only after Device.pass, because the page change follows the
        // click rather than happening inside it.
        Device.pass(2000);
        // RED300 is accepted without swiping, as the first colour shown.
        colourPage(a, UIHelper.RED300).findViewById(R.id.accept).performClick();
        Device.pass(2000);
        // auto imports every song with no folder choice, and the import moves the pager to page 3,
        // so the wait is on the page index, not a fixed time.
        page(a, MusicFoldersSelectionFragment_.class).findViewById(R.id.auto).performClick();
        Device.waitFor(() -> pager(a).getCurrentItem() == 3);
        // AllMusicFileSize holds the number of imported songs; 3 is all of songs().
        assertEquals(3, Device.app().getSharedPreferences().getInt("AllMusicFileSize", 0));
        View loading = page(a, LoadingMusicFragment_.class);
        // The count text is checked only after a further pass.
        Device.pass(500);
        assertEquals("Songs found: 3", text(loading, R.id.sizeFile));
        return setup;
    }

    /** A first start shows the four-page setup with its indicator; a later start opens the genre list. */
    @Test
    public void startFirstThenLater() {
        StartDetectActivity_ first = start();
        // IsStartFirst is not set here, so this is a first start, and four pages with page 0
        // showing are expected.
        assertEquals(4, pager(first).getAdapter().getCount());
        assertEquals(0, pager(first).getCurrentItem());
        assertTrue(first.findViewById(R.id.indicator).isShown());
        page(first, WelcomeFragment_.class);
        // With IsStartFirst false, the second activity skips the setup, starts
        // CategoryMusicActivity_ and finishes itself.
        app.getSharedPreferences().edit().putBoolean("IsStartFirst", false).commit();
        StartDetectActivity_ later = start();
        assertEquals(CategoryMusicActivity_.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    /** The welcome page's button moves the pager to the colour page. */
    @Test
    public void welcomeNext() {
        StartDetectActivity_ a = start();
        View welcome = page(a, WelcomeFragment_.class);
        // Checks only that the welcome text is non-empty, not its wording.
        assertTrue(text(welcome, R.id.text).length() > 0);
        welcome.findViewById(R.id.next).performClick();
        Device.pass(2000);
        assertEquals(1, pager(a).getCurrentItem());
    }

    /** Accept on the blue page saves it, sends the event, moves to page 2, which turns blue. */
    @Test
    public void setupColour() {
        StartDetectActivity_ a = start();
        // setPage(1) jumps straight to the colour page. The colour pager inside it is then moved
        // to its second colour, which the test takes as BLUE300.
        a.setPage(1);
        Device.pass(2000);
        ((ViewPager) fragment(a.getSupportFragmentManager(), ChangeColorActivity_.class).getView()).setCurrentItem(1);
        Device.pass(1000);
        // Clearing the log first makes the Tracker entry at index 0 the one this accept produced.
        ShadowLog.clear();
        colourPage(a, UIHelper.BLUE300).findViewById(R.id.accept).performClick();
        Device.pass(1000);
        // base_color_background stores the chosen colour; 0 is only the default when nothing is
        // stored.
        assertEquals(UIHelper.BLUE300, app.getSharedPreferences().getInt("base_color_background", 0));
        String hit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(hit, hit.contains("action=Select Color Welcome") && hit.contains("label=BLUE300"));
        assertEquals(2, pager(a).getCurrentItem());
        View folders = page(a, MusicFoldersSelectionFragment_.class);
        // Page 2 takes the colour at once: the title text, the folder-up arrow drawable and the
        // indicator's fill all turn blue.
        assertEquals(UIHelper.BLUE300, ((TextView) folders.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(R.drawable.arrow_blue, shadowOf(((ImageView) folders.findViewById(R.id.folders_up_icon))
                .getDrawable()).getCreatedFromResId());
        assertEquals(UIHelper.BLUE300, ((CirclePageIndicator) a.findViewById(R.id.indicator)).getFillColor());
    }

    /**
     * Browse, go up, cancel with nothing ticked, tick a folder (a tick inside it changes nothing), next imports
     * its songs once with tag data.
     */
    @Test
    public void musicFolders() throws Exception {
        songs();
        StartDetectActivity_ a = start();
        a.setPage(2);
        Device.pass(2000);
        View page = page(a, MusicFoldersSelectionFragment_.class);
        // root is the starting directory, whatever path the device uses; later paths are checked
        // relative to it.
        String root = text(page, R.id.folders_current_directory_text);
        ListView list = page.findViewById(R.id.folders_list_view);
        // manual shows the folder browser. Its back button reads Cancel while nothing is ticked
        // and returns to the content view.
        page.findViewById(R.id.manual).performClick();
        Device.pass(3000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.folders).getVisibility());
        assertEquals("Cancel", text(page, R.id.back));
        page.findViewById(R.id.back).performClick();
        Device.pass(2000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.folders).getVisibility());
        page.findViewById(R.id.manual).performClick();
        Device.pass(3000);
        // The root lists the two folders songs() made, with Music as the first row, since opening
        // row 0 gives root/Music.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(root + "/Music", text(page, R.id.folders_current_directory_text));
        // Music shows one entry, its Rock subfolder.
        assertEquals(1, list.getCount());
        page.findViewById(R.id.folders_up_layout).performClick();
        assertEquals(root, text(page, R.id.folders_current_directory_text));
        // Rows are built with getView so their widgets can be read and clicked directly. "2 items"
        // counts both songs under Music, including the one in Rock.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Music", text(row, R.id.folder_name));
        assertEquals("2 items", text(row, R.id.folder_count));
        // Music is ticked and then opened. Its Rock row still shows the checked icon after its own
        // box is clicked, so a tick inside a ticked folder changes nothing.
        row.findViewById(R.id.folder_check).performClick();
        list.performItemClick(null, 0, 0);
        View rock = list.getAdapter().getView(0, null, list);
        assertEquals("Rock", text(rock, R.id.folder_name));
        rock.findViewById(R.id.folder_check).performClick();
        assertEquals(UIHelper.getIconCheckBox(app), shadowOf(((ImageView) rock.findViewById(R.id.folder_check))
                .getDrawable()).getCreatedFromResId());
        Device.pass(2000);
        // With a folder ticked, the same button reads Next and starts the import.
        assertEquals("Next", text(page, R.id.back));
        page.findViewById(R.id.back).performClick();
        Device.waitFor(() -> pager(a).getCurrentItem() == 3);
        // Only Music's two songs are imported, each once even though Rock sits inside Music, with
        // their tag genres; the Podcasts song is absent.
        assertEquals("Highway Stone|Granite Road|Classic Rock;Snow on Nevsky|Northern Tram|Speech;",
                rows("MusicLibraryTable"));
        assertEquals(2, app.getSharedPreferences().getInt("AllMusicFileSize", 0));
    }

    /** Choosing "auto" imports all; Last.fm sort files tagged songs, asks Last.fm for the rest, opens the sort screen. */
    @Test
    public void sortWithLastFm() throws Exception {
        songs();
        LastFmStandIn lastFm = Device.lastFm();
        try {
            importAndSort(R.id.autoLastFm);
        } finally {
            lastFm.stop();
        }
        assertEquals("Highway Stone|Granite Road|Classic;Snow on Nevsky|Northern Tram|Electro;",
                rows("SortMusicTable"));
        assertEquals("Static|Quiet Hours|;", rows("NotSortMusicTable"));
    }

    /** Sorting by "auto" files only songs whose tag names a genre; "manual" leaves all unsorted with their tag. */
    @Test
    public void sortAutoAndManual() throws Exception {
        songs();
        LastFmStandIn lastFm = Device.lastFm();
        try {
            importAndSort(R.id.auto);
            // Without a Last.fm answer only the tagged genre is filed; the other two go unsorted
            // with an empty genre.
            assertEquals("Highway Stone|Granite Road|Classic;", rows("SortMusicTable"));
            assertEquals("Snow on Nevsky|Northern Tram|;Static|Quiet Hours|;", rows("NotSortMusicTable"));
            // A second full setup with manual. The sort table then ends empty, so the auto run's
            // rows are not kept, and every song is unsorted with its original tag.
            importAndSort(R.id.manual);
        } finally {
            lastFm.stop();
        }
        assertEquals("", rows("SortMusicTable"));
        assertEquals("Highway Stone|Granite Road|Classic Rock;Snow on Nevsky|Northern Tram|Speech;"
                + "Static|Quiet Hours|Speech;", rows("NotSortMusicTable"));
    }

    /** The sort goes on when the setup is left meanwhile, and then opens nothing. */
    @Test
    public void sortOutlivesTheSetup() throws Exception {
        songs();
        ActivityController<StartDetectActivity_> setup = toSortPage();
        List<Runnable> sorts = new ArrayList<>();
        // From here on, AsyncTasks are added to sorts instead of run, so the sort starts only when
        // the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(sorts::add);
        page(setup.get(), LoadingMusicFragment_.class).findViewById(R.id.manual).performClick();
        // Waits until the manual sort's task has been queued.
        Device.waitFor(() -> !sorts.isEmpty());
        // The setup is destroyed before the queued sort runs.
        setup.pause().stop().destroy();
        sorts.get(0).run();
        Device.pass(500);
        // The sort's result still reaches the database, with tags kept as for manual.
        assertEquals("Highway Stone|Granite Road|Classic Rock;Snow on Nevsky|Northern Tram|Speech;"
                + "Static|Quiet Hours|Speech;", rows("NotSortMusicTable"));
        // No screen is started once the setup is gone.
        assertNull(shadowOf(setup.get()).getNextStartedActivity());
    }
}
