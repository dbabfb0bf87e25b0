/*
 * Searches VK audio as the user types, sending audio.search with the current text and fetching
 * further pages of count results as the list end is reached. Replies are appended to audioList,
 * which is copied into vkAdapter, and only the newest request's reply is applied. Tapping a result
 * hands the accumulated list and position to the shared MusicPlayerService. setupMusicBanner keeps
 * the mini-player banner in step with the service on resume and on each Song posted to the app
 * bus.
 */
package com.mad.omplayer.Player.VkMusic;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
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

@EActivity
public class SearchVkMusic extends ListActivity {

    @App
    OMPlayerApp app;

    @ViewById
    EditText editText;
    @ViewById
    ImageButton close;
    @ViewById
    ImageView art;
    @ViewById
    TextView title;
    @ViewById
    TextView artist;
    @ViewById
    LinearLayout adView;
    @ViewById
    RelativeLayout miniPlayer;
    @ViewById
    LinearLayout background;

    /**
     * Null when Util.IS_PRO is true, hence the null checks in onPause and onResume.
     */
    AdView mAdView;
    AudioVkAdapter vkAdapter;
    /**
     * Accumulates every page for the current query and is the list handed to the player, so a row
     * position indexes it directly.
     */
    VKList audioList;
    int offset = 0;
    /**
     * Page size for load-more; with 50, pages start at offsets 0, 50 and 100.
     */
    int count = 50;
    /**
     * The newest search request; replies to older ones are dropped.
     */
    VKRequest lastRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewById fields are read only after this call, which is where the
        // AndroidAnnotations-generated subclass binds them.
        setContentView(R.layout.activity_vk_search_music);

        Tracker t = app.getTracker(OMPlayerApp.TrackerName.APP_TRACKER);
        t.setScreenName("SearchVkMusic");
        t.send(new HitBuilders.AppViewBuilder().build());

        background.setBackgroundColor(UIHelper.getBasedBackgroundColor(this));
        TypefaceUtil.setTypeFace(this, editText, "Roboto-Light.ttf");
        TypefaceUtil.setTypeFace(this, title, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(this, artist, "Fkdn.ttf");

        vkAdapter = new AudioVkAdapter(getApplicationContext(), R.layout.item_vk_audio);
        audioList = new VKList<>();
        setListAdapter(vkAdapter);

        ((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reads the query from the field at scroll time, so the next page continues the
                // search currently typed.
                offset += count;
                loadList(editText.getText().toString(), offset, count);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke clears results and fires a new request; replies to older queries
            // that arrive later are dropped in loadList.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                audioList.clear();
                vkAdapter.clear();
                vkAdapter.notifyDataSetChanged();

                // a new query starts paging from the beginning
                offset = 0;
                // These literal values match the field defaults, so a new query asks for offset 0
                // with 50 results.
                loadList(s.toString(), 0, 50);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchVkMusic.this, OMPlayerActivity_.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miniPlayer.setVisibility(View.GONE);
                app.getMusicPlayerService().stopSERVICE();
            }
        });

        if (!Util.IS_PRO) {
            mAdView = (AdView) AdViewUtil.getGoogleAd(this);
            adView.addView(mAdView);
        }
    }

    /**
     * Sends auto_complete as 1 alongside the query; an empty query, as after clear(), is sent like
     * any other.
     */
    void loadList(String query, int offset, int count) {
        final VKRequest get = new VKRequest("audio.search", VKParameters.from("q", query,
                "auto_complete", 1,
                "offset", offset,
                "count", count), VKRequest.HttpMethod.GET, VKApiAudio.class);
        // Assigned before the request runs, so the identity check in onComplete sees this request
        // as the current one.
        lastRequest = get;
        get.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                if (get != lastRequest)
                    return;
                // Appends the page, then rebuilds the adapter from the whole list so that rows and
                // audioList stay in the same order.
                audioList.addAll(new VKList(response.json, VKApiAudio.class));
                vkAdapter.clear();
                vkAdapter.addAll(audioList);
                vkAdapter.notifyDataSetChanged();
                ((LoadMoreListView) getListView()).onLoadMoreComplete();
            }

            @Override
            public void onError(VKError error) {
                // Errors are not filtered by lastRequest; they only stop the load-more indicator
                // and leave current results shown.
                super.onError(error);
                ((LoadMoreListView) getListView()).onLoadMoreComplete();
            }
        });
    }

    /**
     * Clearing non-empty text fires onTextChanged, so this also empties the results and sends a
     * request for an empty query.
     */
    @Click
    public void clear() {
        editText.getText().clear();
    }

    @Override
    public void onPause() {
        // Pairs with the register in onResume, so Song events reach setupMusicBanner only while
        // the activity is in the foreground.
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

        // Events posted while paused are missed, so the banner is rebuilt from the service's
        // current state on each resume.
        setupMusicBanner(null);

        super.onResume();

        VKUIHelper.onResume(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position is a valid index because the adapter holds exactly audioList's items in
        // order; the list, the VK mode and the index are all set before prepareSong.
        app.getMusicPlayerService().setSongsVkList(audioList);
        app.getMusicPlayerService().setVK();
        app.getMusicPlayerService().setSongIndex(position);
        app.getMusicPlayerService().prepareSong();
    }

    /**
     * Subscribed to Song events on the app bus and also called with null from onResume, in which
     * case the service's current item is used. The banner appears only while the service runs VK
     * audio with status PLAY or PAUSE; any other status hides it.
     */
    @Subscribe
    public void setupMusicBanner(Song song){
        if(app.getMusicPlayerService().isServiceRun() &&
                (app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK) ){
            if (app.getMusicPlayerService().getStatus() != MusicPlayerService.PLAYER_STATUS.PAUSE && app.getMusicPlayerService().getStatus() != MusicPlayerService.PLAYER_STATUS.PLAY) {
                miniPlayer.setVisibility(View.GONE);
            } else {
                if (song == null){
                    song = app.getMusicPlayerService().getSongItem();
                }

                miniPlayer.setVisibility(View.VISIBLE);
                title.setText(song.songTitle);
                artist.setText(song.songArtist);
                if (app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.EXT_SD) {
                    Picasso.with(this).load(Util.getImageArtUri(song.songAlbumId)).error(R.drawable.no_image_tab).into(art);
                } else if(app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK){
                    // An empty album art URL shows the bundled no_image_tab picture; otherwise
                    // Picasso loads the URL with that picture as placeholder.
                    if (TextUtils.isEmpty(app.getMusicPlayerService().getSongItem().songAlbumArt)) {
                        art.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_image_tab));
                    } else {
                        Picasso.with(app).load(song.songAlbumArt).placeholder(R.drawable.no_image_tab).into(art);
                    }
                }
            }
        }
    }
}
