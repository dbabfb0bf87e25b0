/*
 * Shows one colour choice as a full-page background. When the user accepts, the colour is stored
 * through UIHelper, the accept button zooms out for 250 ms, and the host activity finishes once
 * the animation ends.
 */
package com.mad.omplayer.Player.ChangeColor;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;
import com.mad.omplayer.Util.UIHelper;
import com.nineoldandroids.animation.Animator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_color)
public class ColorFragment extends Fragment {

    private static final String PAGE_COLOR = "page_color";

    @ViewById
    TextView text;
    @ViewById
    TextView title;

    @ViewById
    TextView accept;

    @ViewById(R.id.background)
    RelativeLayout backgroundView;

    /**
     * The generated builder stores the colour in the fragment arguments under PAGE_COLOR, and the
     * field is read back from there before init sets the background.
     */
    @FragmentArg(PAGE_COLOR) int color;

    @AfterViews
    public void init(){
        TypefaceUtil.setTypeFace(getActivity(), title, "Bariol_Bold.ttf");
        TypefaceUtil.setTypeFace(getActivity(), text, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(getActivity(), accept, "Fkdn.ttf");

        backgroundView.setBackgroundColor(color);

    }

    @Click(R.id.accept)
    void updateColor(){
        // The colour is saved before the animation starts, so the choice is kept even if the
        // animation never completes. Because onAnimationCancel does nothing, a cancelled animation
        // leaves the activity open.
        UIHelper.setBasedBackgroundColor(getActivity(), color);
        YoYo.with(Techniques.ZoomOut).duration(250).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                getActivity().finish();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(accept);

    }

}
