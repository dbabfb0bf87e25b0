/*
 * Runs the now-playing screen: a swipeable album-art pager, title and artist, a seek bar and one
 * context button, all driven by the music service held by the app object. A handler loop polls the
 * service every 100 ms to move the seek bar, and seek-bar drags pause that loop, seek, then
 * restart it. Pager swipes become previous/next calls on the service, while Song events from the
 * bus and onResume push the service's current song back into the views through setMusicDetail.
 * When started with a "category" extra it first loads that genre's songs from the database and
 * hands them to a running service.
 */
package com.mad.omplayer.Player;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mad.omplayer.Model.Song;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.OMPlayerApp_;
import com.mad.omplayer.Player.Helper.Helper1Fragment_;
import com.mad.omplayer.R;
import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.StartActivity.SortMusicForGenre.GenreAdapter;
import com.mad.omplayer.StartActivity.SortMusicForGenre.GridViewItem;
import com.mad.omplayer.Util.AdViewUtil;
import com.mad.omplayer.Util.Tags;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;
import com.mad.omplayer.Util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class OMPlayerActivity extends FragmentActivity {

    public static final String openPlayer = "openPlayer";

    @ViewById
    LinearLayout adView;
    @ViewById
    SeekBar progressBar;
    @ViewById
    TextView artist;
    @ViewById
    TextView title;
    @ViewById
    TextView button1;
    @ViewById
    RelativeLayout background;
    @App
    OMPlayerApp mApp;
    /**
     * Pager page matching the service's current song index; onPageScrolled compares the settled
     * page with it to decide between prevSong and nextSong, and setMusicDetail resets it from the
     * service.
     */
    int lastPage = 0;
    /**
     * True only after a touch move on the pager; setMusicDetail clears it so its own
     * setCurrentItem scroll is not read as a user swipe.
     */
    boolean userSelect = true;
    boolean isCategory;
    SlidingUpPanelLayout mLayout;
    /**
     * Either the genre list built in onCreate or the service's list; ChangeCategory indexes it
     * with the service's song index, so it must line up with the service playlist.
     */
    ArrayList<Song> songList;
    Handler mHandler = new Handler();
    private PageAdapter mAdapter;
    private ViewPager mPager;
    private AdView mAdView;
    /**
     * Polling loop that copies the service position into the seek bar while playing or paused; it
     * runs until onPause or a seek-bar touch removes it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mApp.getMusicPlayerService().getStatus() == MusicPlayerService.PLAYER_STATUS.PLAY
                    || mApp.getMusicPlayerService().getStatus() == MusicPlayerService.PLAYER_STATUS.PAUSE) {
                long totalDuration = mApp.getMusicPlayerService()
                        .getDuration();
                long currentDuration = mApp.getMusicPlayerService()
                        .getCurrentPosition();

                int progress = Util.getProgressPercentage(currentDuration,
                        totalDuration);
                progressBar.setProgress(progress);
                progressBar.setSecondaryProgress(mApp.getMusicPlayerService().getSecondaryProgress());
            }
            // Reposting outside the status check keeps the loop alive while stopped, so it resumes
            // updating as soon as playback starts.
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omplayer);

        // First-run flag: the helper screen opens once, and commit writes the false value
        // synchronously so later launches skip it.
        if (mApp.getSharedPreferences().getBoolean("IsStartFirstPlayer", true)) {
            startActivity(new Intent(this, Helper1Fragment_.class));
            mApp.getSharedPreferences().edit().putBoolean("IsStartFirstPlayer", false).commit();
        }

        Tracker t = mApp.getTracker(OMPlayerApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("OMPlayerActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        background.setBackgroundColor(UIHelper.getBasedBackgroundColor(this));

        TypefaceUtil.setTypeFace(this, artist, "Bariol_Light.ttf");
        TypefaceUtil.setTypeFace(this, title, "Bariol_Bold.ttf");
        TypefaceUtil.setTypeFace(this, button1, "Fkdn.ttf");


        // A category extra means the playlist comes from that genre; cursor columns 1 to 7 map
        // onto the Song fields and column 0 is not read.
        if (getIntent().getStringExtra("category") != null) {
            songList = new ArrayList<>();
            isCategory = true;
            Cursor cursor = mApp.getDBMusicHelper().getSortGenre(getIntent()
                    .getStringExtra("category"));
            // An empty genre ends the activity; the return stops the rest of onCreate from wiring
            // views for a finishing screen.
            if (cursor.getCount() == 0) {
                cursor.close();
                Toast.makeText(OMPlayerActivity.this, "Nothing here", Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.songId = cursor.getString(1);
                song.songTitle = cursor.getString(2);
                song.songArtist = cursor.getString(3);
                song.songAlbumId = cursor.getLong(4);
                song.songDuration = cursor.getString(5);
                song.songFilePath = cursor.getString(6);
                song.songGenre = cursor.getString(7);
                songList.add(song);
            }
            cursor.close();
            // The service playlist is replaced only if the service is running; otherwise songList
            // stays local while the pager still reads the service's list.
            if (mApp.getMusicPlayerService().isServiceRun()) {
                mApp.getMusicPlayerService().setSongsList(songList);
                mApp.getMusicPlayerService().prepareSong();
            }
        }

        if (songList == null)
            songList = mApp.getMusicPlayerService().getSongsList();

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops polling during the drag so the loop does not pull the thumb back to the
                // playing position.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                // Converts the released progress back into a position through Util, seeks the
                // service there, then restarts polling.
                int totalDuration = mApp.getMusicPlayerService().getDuration();
                int currentPosition = Util.progressToTimer(
                        seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mApp.getMusicPlayerService().setSeekTo(currentPosition);
                // update timer progress again
                updateProgressBar();
            }
        });

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Anchor is a fraction of the layout height; the panel height is 60 dp in pixels, for
        // example 120 px at density 2.0.
        mLayout.setAnchorPoint(0.37f);
        mLayout.setPanelHeight((int) (60 * getResources().getDisplayMetrics().density));
        mLayout.setShadowHeight(0);

        // Label depends on the source type; other types keep the layout's own text.
        if (mApp.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.EXT_SD) {
            button1.setText(getString(R.string.edit));
        } else if (mApp.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK) {
            if (!mApp.getMusicPlayerService().getSongItem().isVkAdd) {
                button1.setText(getString(R.string.add_vk));
            } else {
                button1.setText(getString(R.string.delete_vk));
            }
        }

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.EXT_SD) {
                    ChangeCategory();
                } else if (mApp.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK) {
                    // The button label doubles as the VK state: it is updated by the VK callbacks
                    // and setMusicDetail, and decides whether the click adds or deletes.
                    if(button1.getText().toString().equals(getString(R.string.add_vk)))
                        saveToMyAudioVk();
                    else deleteMyAudioVk();
                }
            }
        });


        mAdapter = new PageAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.container);
        mPager.setAdapter(mAdapter);
        // Starts on the service's current song; lastPage stays 0 until setMusicDetail syncs it.
        mPager.setCurrentItem(mApp.getMusicPlayerService().getSongIndex());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Only user swipes count, and only once the scroll settles at offset 0: with
                // lastPage 3 and a settled position 4, lastPage becomes 4 and nextSong is called.
                if (userSelect) {
                    if (lastPage > position && positionOffset == 0) {
                        lastPage--;
                        mApp.getMusicPlayerService().prevSong();
                    } else if (lastPage < position && positionOffset == 0) {
                        lastPage++;
                        mApp.getMusicPlayerService().nextSong();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a move marks the scroll as user-driven; returning false leaves normal
                // paging to the ViewPager.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        userSelect = true;

                }
                return false;
            }
        });

        // Ads are added only when the build is not the pro one.
        if (!Util.IS_PRO) {
            mAdView = (AdView) AdViewUtil.getGoogleAd(this);
            adView.addView(mAdView);
        }
    }

    /**
     * Shows a genre grid; picking one rewrites the current song's row in SortMusicTable with the
     * chosen genre, and cancel just closes the dialog.
     */
    private void ChangeCategory() {
        final Dialog dialog = new Dialog(OMPlayerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_change_category);
        final GridView gridView = (GridView) dialog
                .findViewById(R.id.gridView);


        // The cast needs the grid's layout background to be a GradientDrawable, otherwise it
        // throws ClassCastException.
        GradientDrawable background = (GradientDrawable) gridView.getBackground();
        background.setColor(UIHelper.getBasedBackgroundColor(this));

        GenreAdapter adapter = new GenreAdapter(OMPlayerActivity.this,
                Tags.Genre.getGenreList(getResources()));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    final View view, final int position, long id) {

                GridViewItem item = (GridViewItem) gridView.getAdapter()
                        .getItem(position);
                String genre = item.title;

                // Delete and insert run inside one transaction; setTransactionSuccessful before
                // endTransaction commits both, and without it endTransaction rolls them back.
                mApp.getDBMusicHelper().getWritableDatabase()
                        .beginTransaction();
                // The song is picked by the service's index from songList, which relies on both
                // lists holding the same order.
                Song song = songList.get(mApp.getMusicPlayerService().getSongIndex());
                mApp.getDBMusicHelper().deleteRowDatabase(
                        "SortMusicTable", "song_id", song.songId);
                ContentValues values = new ContentValues();
                values.put("song_id", song.songId);
                values.put("title", song.songTitle);
                values.put("artist", song.songArtist);
                values.put("album_id", song.songAlbumId);
                values.put("duration", song.songDuration);
                values.put("file_path", song.songFilePath);
                values.put("genre", genre);

                mApp.getDBMusicHelper().getWritableDatabase()
                        .insert("SortMusicTable", null, values);

                mApp.getDBMusicHelper().getWritableDatabase()
                        .setTransactionSuccessful();
                mApp.getDBMusicHelper().getWritableDatabase().endTransaction();
                dialog.dismiss();
            }
        });

        Button dialogButton = (Button) dialog.findViewById(R.id.cancel);
        TypefaceUtil.setTypeFace(mApp, dialogButton, "Fkdn.ttf");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends audio.add for the service's current song with its id and owner id; only on success do
     * the label flip to delete and isVkAdd turn true, and an error leaves both unchanged.
     */
    private void saveToMyAudioVk() {
        VKRequest request = new VKRequest("audio.add", VKParameters.from(
                "user_id", VKSdk.getAccessToken().userId, "audio_id",
                mApp.getMusicPlayerService().getSongItem().songId,
                "owner_id",
                Integer.valueOf(mApp.getMusicPlayerService().getSongItem().owner_id)),
                VKRequest.HttpMethod.GET, VKApiAudio.class);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                button1.setText(getString(R.string.delete_vk));
                mApp.getMusicPlayerService().getSongItem().isVkAdd = true;
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
            }
        });
    }

    /**
     * Mirror of saveToMyAudioVk using audio.delete; success restores the add label and clears
     * isVkAdd.
     */
    private void deleteMyAudioVk() {
        VKRequest request = new VKRequest("audio.delete", VKParameters.from(
                "user_id", VKSdk.getAccessToken().userId, "audio_id",
                mApp.getMusicPlayerService().getSongItem().songId,
                "owner_id",
                Integer.valueOf(mApp.getMusicPlayerService().getSongItem().owner_id)),
                VKRequest.HttpMethod.GET, VKApiAudio.class);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                button1.setText(getString(R.string.add_vk));
                mApp.getMusicPlayerService().getSongItem().isVkAdd = false;
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
            }
        });
    }


    /**
     * AndroidAnnotations binds this to the view whose id matches the method name and toggles
     * playback in the service.
     */
    @Click
    void playOrStop() {
        mApp.getMusicPlayerService().playOrPauseSong();
    }

    /**
     * Each call posts another copy of the loop, so pending copies are cleared first, as
     * onStopTrackingTouch and onPause do.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Clears userSelect, then, only while the service runs, shows the given song or the service's
     * current song when null is passed.
     */
    public void setMusicDetail(Song songItem) {
        userSelect = false;
        if (mApp.getMusicPlayerService().isServiceRun()) {
            if (songItem == null) {
                songItem = mApp.getMusicPlayerService().getSongItem();
            }
            // lastPage is synced before setCurrentItem so the scroll it causes compares equal and
            // calls neither prevSong nor nextSong.
            lastPage = mApp.getMusicPlayerService().getSongIndex();
            artist.setText(songItem.songArtist);
            title.setText(songItem.songTitle);

            if (mApp.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK) {
                if (!songItem.isVkAdd) {
                    button1.setText(getString(R.string.add_vk));
                } else {
                    button1.setText(getString(R.string.delete_vk));
                }
            }

            mPager.setCurrentItem(mApp.getMusicPlayerService().getSongIndex(), false);
            // With getItemPosition returning POSITION_NONE, this makes the pager rebuild every
            // page from the service's current list.
            mPager.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause means bus Song events reach this screen
        // only while it is in the foreground.
        OMPlayerApp_.bus.register(this);
        // Refreshes progress and details only when the service is running and has a current song,
        // which also avoids setMusicDetail receiving a null song that it would then look up again.
        if (mApp.getMusicPlayerService().isServiceRun() && mApp.getMusicPlayerService().getSongItem() != null) {
            updateProgressBar();
            setMusicDetail(mApp.getMusicPlayerService().getSongItem());
        }

        if (mAdView != null) mAdView.resume();

        super.onResume();
    }

    @Override
    public void onPause() {
        OMPlayerApp_.bus.unregister(this);
        if (mAdView != null) mAdView.pause();
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel instead of leaving; the transition
        // override runs in both branches.
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
    }

    /**
     * Otto calls this for each Song posted on the bus while registered.
     */
    @Subscribe
    public void updateInfo(Song song) {
        setMusicDetail(song);
    }

    /**
     * One page per song in the service playlist, each an art fragment built from the song's album
     * id and its index.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            return ArtImageFragment_.builder()
                    .albumId(mApp.getMusicPlayerService().getSongsList().get(i).songAlbumId)
                    .id(i).build();
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and recreate all pages on notifyDataSetChanged,
            // keeping art in step with the playlist.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Page count follows the service list, so it shrinks or grows with whatever playlist
            // the service currently holds.
            return mApp.getMusicPlayerService().getSongsList().size();
        }
    }

}
