/*
 * Last help page: after view injection, init sets the Fkdn font on its text view, and tapping the
 * ok button ends the whole help flow.
 */
package com.mad.omplayer.StartActivity.SortMusicForGenre.Helper;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_help_1_3)
public class Helper3Fragment extends Fragment {

    @ViewById
    TextView text;

    @AfterViews
    public void init(){
        TypefaceUtil.setTypeFace(getActivity(), text, TypefaceUtil.FKDN);
    }

    @Click(R.id.ok)
    void exit(){
        // Finishes the hosting activity rather than only this fragment.
        getActivity().finish();
    }
}
