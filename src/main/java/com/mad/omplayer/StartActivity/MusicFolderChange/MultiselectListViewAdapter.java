package com.mad.omplayer.StartActivity.MusicFolderChange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;

/**
 * Folder rows of the folder browser, read from the fragment's lists. The check box puts the
 * folder's path into the fragment's map or takes it out, unless the current folder is ticked; a
 * tap on the rest of the row is left to the list's item click, which opens the folder.
 */
public class MultiselectListViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final MusicFoldersSelectionFragment mFragment;
    /** The current folder is ticked itself, so every row in it shows ticked. */
    private final boolean mDirActivated;

    public MultiselectListViewAdapter(Context context, MusicFoldersSelectionFragment fragment, boolean dirActivated) {
        mContext = context;
        mFragment = fragment;
        mDirActivated = dirActivated;
    }

    @Override
    public int getCount() {
        return mFragment.getFileFolderNamesList().size();
    }

    @Override
    public String getItem(int position) {
        return mFragment.getFileFolderPathsList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.folder_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.folder_count);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.folder_check);
            TypefaceUtil.setTypeFace(mContext, viewHolder.name, TypefaceUtil.FKDN);
            TypefaceUtil.setTypeFace(mContext, viewHolder.count, TypefaceUtil.FKDN);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String path = getItem(position);
        final ImageView check = viewHolder.check;

        viewHolder.icon.setImageResource(UIHelper.getIconFolder(mContext));
        viewHolder.name.setText(mFragment.getFileFolderNamesList().get(position));
        // A folder that cannot be listed has no size entry.
        viewHolder.count.setText(position < mFragment.getFileFolderSizesList().size()
                ? mFragment.getFileFolderSizesList().get(position) : "");
        setChecked(check, isChecked(path));

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDirActivated) return;
                if (mFragment.getMusicFoldersHashMap().containsKey(path)) {
                    mFragment.getMusicFoldersHashMap().remove(path);
                } else {
                    mFragment.getMusicFoldersHashMap().put(path, true);
                }
                setChecked(check, isChecked(path));
            }
        });

        return convertView;
    }

    private boolean isChecked(String path) {
        return mDirActivated || mFragment.getMusicFoldersHashMap().containsKey(path);
    }

    private void setChecked(ImageView check, boolean checked) {
        check.setImageResource(checked ? UIHelper.getIconCheckBox(mContext)
                : android.R.drawable.checkbox_off_background);
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        ImageView check;
    }
}
