/*
 * Shows a choice between manual and auto, styled with custom fonts and a colour from UIHelper.
 * Choosing manual zooms the label and the content away, slides the title, and after a delay
 * reveals the folders panel. Choosing auto only zooms its own label out. Views are injected before
 * init runs, and onStart reuses the context that init saves.
 */
package com.mad.omplayer.StartActivity;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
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
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EFragment(R.layout.fragment_change_detect)
public class ChangeDetectFragment extends Fragment {

    @ViewById
    TextView title;
    @ViewById
    TextView text;
    @ViewById
    TextView manual;
    @ViewById
    TextView auto;
    @ViewById
    LinearLayout content;
    @ViewById
    RelativeLayout folders;
    @AnimationRes(R.anim.translate)
    Animation up;
    Context context;
    /**
     * Created with the fragment, so its posts run on the looper of the thread that built it.
     */
    Handler handler = new Handler();

    @AfterViews
    public void init() {
        context = getActivity();
        TypefaceUtil.setTypeFace(getActivity(), title, "Bariol_Bold.ttf");
        TypefaceUtil.setTypeFace(getActivity(), text, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(getActivity(), manual, "Fkdn.ttf");
        TypefaceUtil.setTypeFace(getActivity(), auto, "Fkdn.ttf");
        title.setTextColor(UIHelper.getBasedBackgroundColor(getActivity()));
        manual.setTextColor(UIHelper.getBasedBackgroundColor(getActivity()));
        auto.setTextColor(UIHelper.getBasedBackgroundColor(getActivity()));
    }

    /**
     * Colours are fetched again on each start, so a colour value that changed after init is
     * applied when the fragment returns. The context must already have been set by init.
     */
    @Override
    public void onStart() {
        title.setTextColor(UIHelper.getBasedBackgroundColor(context));
        manual.setTextColor(UIHelper.getBasedBackgroundColor(context));
        auto.setTextColor(UIHelper.getBasedBackgroundColor(context));
        super.onStart();
    }

    @Click(R.id.manual)
    void setManual() {
        // The 200 ms label zoom-out and the 900 ms content zoom-out start together; only the end
        // of the label's animation drives the next steps.
        YoYo.with(Techniques.ZoomOut)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Timing example: the title starts its slide about 200 ms after the tap,
                        // and the folders panel appears and zooms in over 450 ms starting about
                        // 1000 ms after the tap.
                        title.startAnimation(up);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Visibility is set first so that the zoom-in plays on a view that
                                // is shown.
                                folders.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.ZoomIn)
                                        .duration(450)
                                        .playOn(folders);
                            }
                        }, 800);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(manual);
        YoYo.with(Techniques.ZoomOutUp)
                .duration(900)
                .playOn(content);
    }

    @Click(R.id.auto)
    void setAuto() {
        // Only the label zooms out here; every listener callback is empty, so nothing follows the
        // animation.
        YoYo.with(Techniques.ZoomOut)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(auto);
    }
}
