/*
 * Binds VKApiAudio items to row views that show title, artist and formatted duration. Recycled
 * rows are reused through a ViewHolder stored as the view's tag, so inflation, view lookups and
 * typeface setup happen only once per row view.
 */
package com.mad.omplayer.Player.VkMusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.Util;
import com.vk.sdk.api.model.VKApiAudio;

public class AudioVkAdapter extends ArrayAdapter<VKApiAudio> {
    /**
     * Field initializers run after the ArrayAdapter constructor has stored the context, so
     * getContext() is already valid here.
     */
    LayoutInflater layoutInflater = LayoutInflater.from(getContext());

    public AudioVkAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available; only then is the layout inflated
        // and its three TextViews found and styled.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_vk_audio, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.titleAudio);
            viewHolder.artist = (TextView) convertView.findViewById(R.id.artistAudio);
            viewHolder.time = (TextView) convertView.findViewById(R.id.timeAudio);

            TypefaceUtil.setTypeFace(getContext(), viewHolder.title, "Fkdn.ttf");
            TypefaceUtil.setTypeFace(getContext(), viewHolder.artist, "Fkdn.ttf");
            TypefaceUtil.setTypeFace(getContext(), viewHolder.time, "Fkdn.ttf");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are refilled on every call, since a recycled view still shows the previous item's
        // text.
        VKApiAudio audio = getItem(position);

        viewHolder.title.setText(audio.title);
        viewHolder.artist.setText(audio.artist);
        viewHolder.time.setText(Util.secToTime(audio.duration));

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView artist;
        TextView time;
    }
}
