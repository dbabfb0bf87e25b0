/*
 * Applies the greeting's fonts once the views are bound, and passes the Next tap to the hosting
 * activity, which switches its pager to page 1.
 */
package com.mad.omplayer.StartActivity;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Page 0 of the setup pager: a greeting and a button that moves on to the colour page.
 */
@EFragment(R.layout.fragment_welcome)
public class WelcomeFragment extends Fragment {

    @ViewById
    TextView title;
    @ViewById
    TextView text;
    @ViewById
    Button next;

    /**
     * Runs after injection, so title, text and next are non-null here.
     */
    @AfterViews
    public void init() {
        TypefaceUtil.setTypeFace(getActivity(), title, TypefaceUtil.BARIOL_BOLD);
        TypefaceUtil.setTypeFace(getActivity(), text, TypefaceUtil.FKDN);
        TypefaceUtil.setTypeFace(getActivity(), next, TypefaceUtil.FKDN);
    }

    /**
     * The cast assumes a StartDetectActivity host; any other host throws ClassCastException.
     */
    @Click
    void next() {
        ((StartDetectActivity) getActivity()).setPage(1);
    }
}
