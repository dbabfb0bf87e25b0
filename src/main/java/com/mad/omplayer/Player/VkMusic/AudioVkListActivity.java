/*
 * Browses the signed-in user's VK audio in one of three modes, loading pages of count tracks
 * through the VK API and accumulating them in audioList, which vkAdapter mirrors. Picking a mode,
 * pulling to refresh and reaching the list end all go through loadAudio. Tapping a row hands the
 * accumulated list and the row position to the shared MusicPlayerService. A mini-player banner
 * follows the service state on resume and on each Song posted to the app bus while the activity is
 * in the foreground.
 */
package com.mad.omplayer.Player.VkMusic;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.mad.omplayer.Model.Song;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.OMPlayerApp_;
import com.mad.omplayer.Player.OMPlayerActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.Util.AdViewUtil;
import com.mad.omplayer.Util.LoadMoreListView;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;
import com.mad.omplayer.Util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the user's own, recommended or popular VK audio in pages of count items, appending each
 * page to audioList.
 */
@EActivity
public class AudioVkListActivity extends ListActivity implements SwipeRefreshLayout.OnRefreshListener{

    @App
    OMPlayerApp app;

    @ViewById
    LinearLayout adView;

    @ViewById
    ImageButton close;
    @ViewById
    ImageView art;
    @ViewById
    TextView name;
    @ViewById
    TextView title;
    @ViewById
    TextView artist;
    @ViewById
    RelativeLayout miniPlayer;
    @ViewById
    RelativeLayout background;

    /**
     * Null when Util.IS_PRO is true, hence the null checks in the lifecycle methods.
     */
    private AdView mAdView;

    @ViewById(R.id.sliding_layout)
    SlidingUpPanelLayout slidingUpPanelLayout;

    @ViewById(R.id.container)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @ViewById(R.id.recommendationsMusicVk)
    TextView recommendations;

    @ViewById(R.id.myMusicVk)
    TextView my;

    @ViewById(R.id.popularMusicVk)
    TextView popular;

    @ViewById(R.id.searchMusicVk)
    TextView search;

    AudioVkAdapter vkAdapter;
    /**
     * Holds every page loaded for the current mode; it feeds both the adapter and the player
     * queue, so row positions index into it directly.
     */
    VKList<VKApiAudio> audioList;
    /**
     * Current mode, reused by load-more and pull-to-refresh so they keep fetching the same kind of
     * list.
     */
    TypeVK typeVK = TypeVK.MY;
    /**
     * Offset of the last requested page; load-more advances it by count, giving 0, 100, 200 with
     * the default count of 100.
     */
    int offset = 0;
    int count = 100;
    /**
     * The newest page request; replies to older ones are dropped.
     */
    VKRequest lastRequest;

    enum TypeVK{
        MY, POPULAR, RECOMMENDATIONS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewById fields are read only after this call, because the
        // AndroidAnnotations-generated subclass binds them when the content view is set.
        setContentView(R.layout.activity_vk_music);

        Tracker t = app.getTracker(OMPlayerApp.TrackerName.APP_TRACKER);
        t.setScreenName("AudioVkListActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        background.setBackgroundColor(UIHelper.getBasedBackgroundColor(this));
        name.setTextColor(UIHelper.getBasedBackgroundColor(this));

        slidingUpPanelLayout.setAnchorPoint(0.85f);
        // Converts 60 dp to pixels; on a screen with density 2.0 the collapsed panel is 120 px
        // tall.
        slidingUpPanelLayout.setPanelHeight((int) (60 * getResources().getDisplayMetrics().density));
        slidingUpPanelLayout.setShadowHeight(0);

        TypefaceUtil.setTypeFace(this, name, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, title, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, artist, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, my, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, recommendations, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, popular, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, search, "Fkdn.ttf");

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(UIHelper.getBasedBackgroundColor(this));

        // Items are not passed in here; the adapter is filled only from audioList when a reply
        // arrives.
        vkAdapter = new AudioVkAdapter(getApplicationContext(), R.layout.item_vk_audio);
        audioList = new VKList<>();
        setListAdapter(vkAdapter);

        loadAudio(offset, count, typeVK);

        ((LoadMoreListView)getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances before requesting, so the first load-more asks for offset 100 and the
                // next for 200.
                offset += count;
                loadAudio(offset, count, typeVK);
            }
        });

        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AudioVkListActivity.this, OMPlayerActivity_.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miniPlayer.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                app.getMusicPlayerService().stopSERVICE();
            }
        });

        if (!Util.IS_PRO) {
            mAdView = (AdView) AdViewUtil.getGoogleAd(this);
            adView.addView(mAdView);
        }
    }

    /**
     * Restarts the list for a mode: offset returns to 0 and both the accumulated list and the
     * adapter are emptied before the request, so the reply builds a fresh list instead of
     * appending to the previous mode's tracks. A page from the old mode still in flight is
     * discarded because the new request replaces lastRequest.
     */
    void preLoadAudio(TypeVK type){
        offset = 0;

        audioList.clear();
        vkAdapter.clear();

        loadAudio(offset, count, type);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        setListAdapter(vkAdapter);
    }

    /**
     * The offset and count parameters shadow the fields of the same names, and the request uses
     * the values passed in. Any type other than MY or RECOMMENDATIONS, that is POPULAR, maps to
     * audio.getPopular.
     */
    void loadAudio(int offset, int count, TypeVK type){
        String method = "";

        if (type == TypeVK.MY){
            method = "get";
        } else if (type == TypeVK.RECOMMENDATIONS){
            method = "getRecommendations";
        } else {
            method = "getPopular";
        }

        // Reads userId from the current VK access token, so a session must already exist when this
        // runs.
        final VKRequest get = new VKRequest("audio." + method, VKParameters.from("user_id", VKSdk.getAccessToken().userId,
                "offset", offset,
                "count", count), VKRequest.HttpMethod.GET, VKApiAudio.class);
        // Recorded before execution so that the identity check in onComplete can tell this request
        // apart from any later one.
        lastRequest = get;
        get.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                if (get != lastRequest)
                    return;
                // Responses are appended to audioList and the adapter rebuilt from it, so the
                // adapter always mirrors the full accumulated list.
                audioList.addAll(new VKList(response.json, VKApiAudio.class));
                vkAdapter.clear();
                vkAdapter.addAll(audioList);
                vkAdapter.notifyDataSetChanged();

                // Stops both the pull-to-refresh spinner and the load-more footer, whichever
                // started this load.
                mSwipeRefreshLayout.setRefreshing(false);
                ((LoadMoreListView)getListView()).onLoadMoreComplete();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                mSwipeRefreshLayout.setRefreshing(false);
                ((LoadMoreListView)getListView()).onLoadMoreComplete();
            }
        });
    }

    /**
     * Bound by method name to the myMusicVk view; the header text and the mode change before the
     * list reloads.
     */
    @Click
    void myMusicVk(){
        name.setText(getString(R.string.vk_my));
        typeVK = TypeVK.MY;
        preLoadAudio(typeVK);
    }

    @Click
    void recommendationsMusicVk(){
        name.setText(getString(R.string.vk_recommendations));
        typeVK = TypeVK.RECOMMENDATIONS;
        preLoadAudio(typeVK);
    }

    @Click
    void popularMusicVk(){
        name.setText(getString(R.string.vk_popular));
        typeVK = TypeVK.POPULAR;
        preLoadAudio(typeVK);
    }

    @Click
    void searchMusicVk(){
        startActivity(new Intent(this, SearchVkMusic_.class));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position is a valid index because the adapter holds exactly audioList's items in the
        // same order.
        app.getMusicPlayerService().setSongsVkList(audioList);
        app.getMusicPlayerService().setVK();
        app.getMusicPlayerService().setSongIndex(position);
        app.getMusicPlayerService().prepareSong();
    }

    @Override
    public void onPause(){
        // Pairs with the register in onResume, so updateInfo runs only while the activity is in
        // the foreground.
        OMPlayerApp_.bus.unregister(this);
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        OMPlayerApp_.bus.register(this);
        if (mAdView != null) {
            mAdView.resume();
        }

        // Song events posted while paused are missed, so the banner is rebuilt from the service's
        // current state on every resume.
        setupMusicBanner(null);

        super.onResume();
        VKUIHelper.onResume(this);
    }

    /**
     * The banner shows only while the service runs VK audio with status PLAY or PAUSE; any other
     * status hides it and shows the title instead. A null song, as passed from onResume, falls
     * back to the service's current item.
     */
    private void setupMusicBanner(Song song){
        if(app.getMusicPlayerService().isServiceRun() &&
                (app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK)){
            if (app.getMusicPlayerService().getStatus() != MusicPlayerService.PLAYER_STATUS.PAUSE && app.getMusicPlayerService().getStatus() != MusicPlayerService.PLAYER_STATUS.PLAY) {
                miniPlayer.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
            } else {
                if (song == null){
                    song = app.getMusicPlayerService().getSongItem();
                }

                miniPlayer.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                title.setText(song.songTitle);
                artist.setText(song.songArtist);
                if (app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.EXT_SD) {
                    Picasso.with(this).load(Util.getImageArtUri(song.songAlbumId)).error(R.drawable.no_image_tab).into(art);
                } else if(app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK){
                    // An empty album art URL shows the bundled no_image_tab picture; otherwise
                    // Picasso loads the URL with that picture shown until it arrives.
                    if (TextUtils.isEmpty(app.getMusicPlayerService().getSongItem().songAlbumArt)) {
                        art.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_image_tab));
                    } else {
                        Picasso.with(app).load(song.songAlbumArt).placeholder(R.drawable.no_image_tab).into(art);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current mode from the first page; the spinner is cleared in
        // the request callbacks.
        preLoadAudio(typeVK);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel, and leaves the activity only when
        // the panel is in any other state.
        if (slidingUpPanelLayout != null && (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void updateInfo(Song song){
        setupMusicBanner(song);
    }
}
