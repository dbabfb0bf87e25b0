/*
 * Fragment that inflates a layout holding a pager and fills the pager with one ColorFragment per
 * entry of colors. Each page is built through the generated ColorFragment_ builder, with its entry
 * passed as the page's colour argument.
 */
package com.mad.omplayer.StartActivity.ChangeColor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.UIHelper;

import org.androidannotations.annotations.EFragment;

/**
 * Shows a pager with one page per selectable primary color.
 */
@EFragment
public class ChangeColorActivity extends Fragment {

    ViewPager viewPager;

    /**
     * ARGB colours. The array order is the page order, and its length sets the page count.
     */
    int[] colors = {UIHelper.RED300, UIHelper.BLUE300, UIHelper.INDIGO300, UIHelper.LIGHT_GREEN400};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate (R.layout.activity_change_color, null);
        // The pages are fragments nested inside this fragment, so the adapter is given the child
        // fragment manager rather than the activity's.
        viewPager = (ViewPager) view.findViewById (R.id.welcome_pager);
        viewPager.setAdapter (new WelcomePagerAdapter (getChildFragmentManager ()));
        return view;
    }

    class WelcomePagerAdapter extends FragmentStatePagerAdapter {
        public WelcomePagerAdapter(FragmentManager fm) {
            super (fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position runs from 0 to colors.length - 1 because getCount returns the array
            // length, so position 1 yields the BLUE300 page.
            return ColorFragment_.builder ()
                    .color (colors[position])
                    .build ();
        }

        @Override
        public int getCount() {
            return colors.length;
        }
    }
}
