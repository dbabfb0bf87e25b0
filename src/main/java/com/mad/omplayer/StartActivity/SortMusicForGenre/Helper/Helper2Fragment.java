/*
 * Second help page: a layout fragment whose init, run after view injection, loads the Fkdn font
 * from assets and sets it on the text view.
 */
package com.mad.omplayer.StartActivity.SortMusicForGenre.Helper;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_help_1_2)
public class Helper2Fragment extends Fragment {

    @ViewById
    TextView text;

    @AfterViews
    public void init(){
        // Font loading needs the host activity's assets, so it uses getActivity rather than a
        // field.
        TypefaceUtil.setTypeFace(getActivity(), text, TypefaceUtil.FKDN);
    }
}
