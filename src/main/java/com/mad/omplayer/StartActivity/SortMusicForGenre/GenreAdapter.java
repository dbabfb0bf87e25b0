package com.mad.omplayer.StartActivity.SortMusicForGenre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;

import java.util.List;

/**
 * Genre cells (icon and name) for the sorting grid, the player's change-genre grid and the genre
 * list; getItem returns the GridViewItem of the cell.
 */
public class GenreAdapter extends ArrayAdapter<GridViewItem> {

    public GenreAdapter(Context context, List<GridViewItem> items) {
        super(context, R.layout.item_genre, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_genre, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.genre_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.genre_title);
            TypefaceUtil.setTypeFace(getContext(), viewHolder.title, TypefaceUtil.FKDN);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // OTHER has no icon, so its cell shows the name only.
        GridViewItem item = getItem(position);
        viewHolder.icon.setImageDrawable(item.icon);
        viewHolder.title.setText(item.title);

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
