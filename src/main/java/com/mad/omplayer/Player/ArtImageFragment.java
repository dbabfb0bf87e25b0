/*
 * Shows album art for the song at position id in the music service's song list. onCreateView
 * inflates the layout and calls updateImage once, and the image source depends on the service's
 * current music type. The fragment is registered on the app-wide Otto bus only between onStart and
 * onStop.
 */
package com.mad.omplayer.Player;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mad.omplayer.Model.Song;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.R;
import com.mad.omplayer.Service.MusicPlayerService;
import com.mad.omplayer.Util.Util;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class ArtImageFragment extends Fragment {

    static ImageView imageView;
    /**
     * AndroidAnnotations fills this from the fragment arguments. It indexes the service's song
     * list, so it must be in range.
     */
    @FragmentArg
    int id;
    @App
    OMPlayerApp app;
    @FragmentArg
    long albumId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_art, container, false);

        imageView = (ImageView) view.findViewById(R.id.image);

        // Throws IndexOutOfBoundsException when id is outside the current song list.
        updateImage(app.getMusicPlayerService().getSongsList().get(id));

        return view;
    }

    @Subscribe
    public void updateInfo(Song song){
    }

    /**
     * For EXT_SD the art comes from the albumId argument, not from song. Picasso shows no_image
     * while loading and on failure, and fit with centerCrop fills the view. For VK, a non-empty
     * songAlbumArt URL is loaded, and null or empty falls back to no_image. Any other type leaves
     * the view unchanged.
     */
    public void updateImage(Song song){
        if(app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.EXT_SD){
            Picasso.with(app)
                    .load(Util.getImageArtUri(albumId))
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }else if(app.getMusicPlayerService().getType() == MusicPlayerService.MUSIC_TYPE.VK){
            if(!TextUtils.isEmpty(song.songAlbumArt)){
                Picasso.with(app)
                        .load(song.songAlbumArt)
                        .into(imageView);
            }else{
                // getResources throws when the fragment is not attached, so the fallback is
                // skipped in that case.
                if (isAdded()) {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_image));
                }

            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        OMPlayerApp.bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        OMPlayerApp.bus.unregister(this);
    }
}
