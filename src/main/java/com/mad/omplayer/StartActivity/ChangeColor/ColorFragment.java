/*
 * One page of the colour pager, filled with the colour it receives as a fragment argument. After
 * view binding, init sets fonts on the three texts and paints the background. Tapping accept
 * stores that colour through UIHelper and sends an analytics event. It then zooms the button out
 * and, once the animation ends, asks the hosting StartDetectActivity_ to show page 2. The casts in
 * updateColor require the host activity to be StartDetectActivity_ and the application to be
 * OMPlayerApp_.
 */
package com.mad.omplayer.StartActivity.ChangeColor;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.OMPlayerApp_;
import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.StartDetectActivity_;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;
import com.mad.omplayer.Util.Util;
import com.nineoldandroids.animation.Animator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_color)
public class ColorFragment extends Fragment {

    /**
     * Argument key under which the colour is stored in the fragment's arguments, so the value is
     * restored when the pager recreates the page.
     */
    private static final String PAGE_COLOR = "page_color";

    /**
     * The builder's color() call stores the value under this key.
     */
    @FragmentArg(PAGE_COLOR)
    int color;

    @ViewById
    TextView title;
    @ViewById
    TextView text;
    @ViewById
    TextView accept;
    @ViewById(R.id.background)
    RelativeLayout backgroundView;

    @AfterViews
    public void init() {
        TypefaceUtil.setTypeFace (getActivity (), title, "Bariol_Bold.ttf");
        TypefaceUtil.setTypeFace (getActivity (), text, "Fkdn.ttf");
        TypefaceUtil.setTypeFace (getActivity (), accept, "Fkdn.ttf");
        backgroundView.setBackgroundColor (color);
    }

    @Click(R.id.accept)
    void updateColor() {
        // Runs before the event is built, because the event label reads the colour name back from
        // the activity through UIHelper rather than from this field.
        UIHelper.setBasedBackgroundColor (getActivity (), color);

        //Tracker Click on Change Color in Welcome
        Tracker t = ((OMPlayerApp_) getActivity ().getApplication ()).getTracker (OMPlayerApp.TrackerName.APP_TRACKER);
        t.send (new HitBuilders.EventBuilder ()
                        .setCategory (Util.getVersionApp (getActivity ()))
                        .setAction ("Select Color Welcome")
                        .setLabel (UIHelper.getNameColor (getActivity ()))
                        .build ()
        );

        // The button zooms out over 250 ms. Navigation happens only in onAnimationEnd, so the page
        // change waits for the animation to finish.
        YoYo.with (Techniques.ZoomOut).duration (250L).withListener (
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // The cast fails if this page is hosted by any activity other than
                    // StartDetectActivity_.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((StartDetectActivity_) getActivity ()).setPage (2);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        ).playOn (accept);
    }
}
