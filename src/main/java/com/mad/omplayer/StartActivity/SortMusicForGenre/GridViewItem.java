/*
 * Immutable pair of an icon and a title for one cell of the genre grid; the icon may be null, as
 * it is for Other.
 */
package com.mad.omplayer.StartActivity.SortMusicForGenre;

import android.graphics.drawable.Drawable;

public class GridViewItem {

    public final Drawable icon;
    public final String title;

    public GridViewItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
