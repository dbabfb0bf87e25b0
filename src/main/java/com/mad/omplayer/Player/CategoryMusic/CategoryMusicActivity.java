/*
 * Lists the music genres that have at least one song in the music database and opens the player
 * for the genre the user taps. It also runs a mini-player banner inside a sliding panel that
 * mirrors the music service, plus entry points to VK music and to the colour picker. init runs
 * once after the views are bound and sets up fonts, the panel, the full genre list, the click
 * handlers and the ad. Each onResume registers on the event bus, reapplies the background colour,
 * refreshes the banner and rebuilds the filtered list, and onPause unregisters. VK sign-in either
 * resumes a stored session or goes through authorize, whose outcome reaches sdkListener.
 */
package com.mad.omplayer.Player.CategoryMusic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mad.omplayer.AsynkTask.LoadVkInfoUser;
import com.mad.omplayer.Model.Song;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.OMPlayerApp_;
import com.mad.omplayer.Player.ChangeColor.ChangeColorActivity_;
import com.mad.omplayer.Player.OMPlayerActivity;
import com.mad.omplayer.Player.OMPlayerActivity_;
import com.mad.omplayer.Player.VkMusic.AudioVkListActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.StartActivity.SortMusicForGenre.GridViewItem;
import com.mad.omplayer.StartActivity.SortMusicForGenre.GenreAdapter;
import com.mad.omplayer.Util.AdViewUtil;
import com.mad.omplayer.Util.Tags;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;
import com.mad.omplayer.Util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_category_music)
public class CategoryMusicActivity extends ListActivity {

    /**
     * The same scope is requested on the first sign-in from musicVk and again when sdkListener
     * reports an expired token.
     */
    private static final String[] sMyScope = new String[] {
            "audio",
            "offline"
    };

    @App
    OMPlayerApp mApp;

    private AdView mAdView;

    Resources resources;

    /**
     * mItems holds only the genres that currently have songs and backs the list, while allGenres
     * is the full list loaded once in init and filtered into mItems on each resume.
     */
    ArrayList<GridViewItem> mItems;
    ArrayList<GridViewItem> allGenres;
    GenreAdapter genreAdapter;

    @ViewById
    TextView changeColor;

    @ViewById
    TextView musicVk;

    @ViewById
    LinearLayout adView;

    @ViewById
    ImageButton close;

    //music banner
    @ViewById
    RelativeLayout miniPlayer;

    @ViewById
    ImageView logo;
    @ViewById
    ImageView art;
    @ViewById
    TextView artist;
    @ViewById
    TextView title;

    @ViewById(R.id.sliding_layout)
    SlidingUpPanelLayout slidingUpPanelLayout;

    @ViewById
    RelativeLayout background;

    @AfterViews
    public void init(){

        // When the openPlayer extra is true, the player is launched on top right away, but this
        // activity still finishes its setup and stays below it in the back stack.
        if(getIntent().getBooleanExtra(OMPlayerActivity.openPlayer, false)) {
            Intent intent = new Intent(this, OMPlayerActivity_.class);
            startActivity(intent);
        }

        Tracker t = mApp.getTracker(OMPlayerApp.TrackerName.APP_TRACKER);
        t.setScreenName("CategoryMusicActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The VK helper is given this activity before the SDK is initialised, so SDK callbacks and
        // dialogs have an activity to attach to.
        VKUIHelper.onCreate(this);
        VKSdk.initialize(sdkListener, Util.VK_ID);

        TypefaceUtil.setTypeFace(this, musicVk, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, changeColor, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, title, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, artist, "Fkdn.ttf");

        resources = getResources();
        mItems = new ArrayList<GridViewItem>();
        slidingUpPanelLayout.setAnchorPoint(0.37f);
        // Converts 60 dp to pixels, so a density of 2.0 gives 120 px, and the cast drops any
        // fraction.
        slidingUpPanelLayout.setPanelHeight((int) (60.f * getResources().getDisplayMetrics().density));
        slidingUpPanelLayout.setShadowHeight(0);

        allGenres = Tags.Genre.getGenreList(resources);

        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryMusicActivity.this, OMPlayerActivity_.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miniPlayer.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                mApp.getMusicPlayerService().stopSERVICE();
            }
        });

        // Ads are added only when not pro, so mAdView stays null in pro builds, which is why
        // onResume and onPause check it for null.
        if(!Util.IS_PRO) {
            mAdView = (AdView) AdViewUtil.getGoogleAd(this);
            adView.addView(mAdView);
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(this, OMPlayerActivity_.class);
        // The position indexes mItems, the filtered list, and the genre title is passed to the
        // player as the "category" extra.
        intent.putExtra("category", mItems.get(position).title);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);

    }

    @Click
    void musicVk(){
        // If a stored session can be restored, VK music opens at once. Otherwise authorize starts
        // the login, whose result comes back through onActivityResult to sdkListener, which then
        // calls startMusicVk.
        if (VKSdk.wakeUpSession()) {
            startMusicVk();
        } else {
            VKSdk.authorize(sMyScope);
        }
    }

    @Click
    void changeColor(){
        startActivity(new Intent(this, ChangeColorActivity_.class));
    }

    private void startMusicVk(){
        // Loading the user info starts only while the "is_vk_save_data" flag is false. The task
        // runs asynchronously, so the VK list activity starts without waiting for it.
        if (!mApp.getSharedPreferences().getBoolean("is_vk_save_data", false)) {
            new LoadVkInfoUser(this).execute();
        }
        startActivity(new Intent(this, AudioVkListActivity_.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus registration pairs with the unregister in onPause, so updateInfo receives Song
        // events only while this screen is in the foreground.
        OMPlayerApp_.bus.register(this);
        background.setBackgroundColor(UIHelper.getBasedBackgroundColor(this));
        VKUIHelper.onResume(this);
        // Passing null makes the banner read the current song from the service, because no event
        // may have arrived while the screen was paused.
        setupMusicBanner(null);

        // The list is rebuilt on every resume, so it reflects songs added or removed elsewhere,
        // and clearing first keeps genres from being listed twice.
        mItems.clear();

        for(int i = 0; i < allGenres.size(); i++){
            Cursor cursor = mApp.getDBMusicHelper().getSortGenre(allGenres.get(i).title);
            // A genre is listed only when its query returns at least one row; for example, if 3 of
            // 10 genres have songs, only those 3 are shown and list positions index into mItems,
            // not allGenres.
            if(cursor.getCount() != 0){
                mItems.add(allGenres.get(i));
            }
            cursor.close();
        }

        genreAdapter = new GenreAdapter(this, mItems);
        setListAdapter(genreAdapter);

        if(mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {
        OMPlayerApp_.bus.unregister(this);
        if(mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    /**
     * The banner is shown only when the service exists, is running and is either playing or
     * paused, and it is hidden when the service is running in another state. When the service is
     * null or not running, the visibility is left as it was. For artwork, EXT_SD songs load from
     * the album id with a fallback image on error, and VK songs load from a URL or fall back to
     * the default image.
     */
    private void setupMusicBanner(Song song){
        if(mApp.getMusicPlayerService() != null) {
            if(mApp.getMusicPlayerService().isServiceRun()){
                if (mApp.getMusicPlayerService().getStatus() == MusicPlayerService.PLAYER_STATUS.PAUSE
                        || mApp.getMusicPlayerService().getStatus() == MusicPlayerService.PLAYER_STATUS.PLAY) {
                    if(song == null)
                        song = mApp.getMusicPlayerService().getSongItem();
                    miniPlayer.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.GONE);

                    title.setText(song.songTitle);
                    artist.setText(song.songArtist);

                    if(mApp.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.EXT_SD) {
                        Picasso.with(this).load(Util.getImageArtUri(song.songAlbumId)).error(R.drawable.no_image_tab).into(art);
                    } else if(mApp.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK) {
                        if(TextUtils.isEmpty(mApp.getMusicPlayerService().getSongItem().songAlbumArt)){
                            art.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_image_tab));
                        }
                        else
                            Picasso.with(mApp).load(song.songAlbumArt).placeholder(R.drawable.no_image_tab).into(art);
                    }

                }else {
                    miniPlayer.setVisibility(View.GONE);
                    logo.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel, and only in any other panel state
        // does it leave the activity.
        if (slidingUpPanelLayout != null &&
                (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The new-token and accepted-token callbacks both continue into startMusicVk. An expired token
     * restarts authorization with the same scope, and a denied access shows the error on whichever
     * activity is on top.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            new AlertDialog.Builder(VKUIHelper.getTopActivity())
                    .setMessage(authorizationError.toString())
                    .show();
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            startMusicVk();
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            startMusicVk();
        }
    };

    /**
     * Otto calls this for each Song posted on the bus while registered, and the banner then shows
     * that song instead of re-reading it from the service.
     */
    @Subscribe
    public void updateInfo(Song song){
        setupMusicBanner(song);
    }

}
