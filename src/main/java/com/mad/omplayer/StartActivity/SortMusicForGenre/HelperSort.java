/*
 * Puts a three-page help pager over the sorting screen. Once the generated views are bound, init
 * gives the pager an adapter that builds each help fragment when it is first needed. The adapter's
 * count of three and its switch must agree: every position from 2 up falls through to the third
 * page.
 */
package com.mad.omplayer.StartActivity.SortMusicForGenre;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.SortMusicForGenre.Helper.Helper1Fragment_;
import com.mad.omplayer.StartActivity.SortMusicForGenre.Helper.Helper2Fragment_;
import com.mad.omplayer.StartActivity.SortMusicForGenre.Helper.Helper3Fragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Help shown over the sorting screen: three pages; the third page's OK finishes this activity.
 */
@EActivity(R.layout.activity_helper_sort)
public class HelperSort extends FragmentActivity {

    @ViewById(R.id.helper_pager)
    ViewPager helperPager;

    /**
     * Runs after the layout is inflated and helperPager is injected; the field is still null
     * before that point.
     */
    @AfterViews
    public void init() {
        helperPager.setAdapter(new HelperPagerAdapter(getSupportFragmentManager()));
    }

    class HelperPagerAdapter extends FragmentPagerAdapter {

        public HelperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to the first two pages, and the default covers position 2, the
            // last one that getCount allows.
            switch (position) {
                case 0:
                    return new Helper1Fragment_();
                case 1:
                    return new Helper2Fragment_();
                default:
                    return new Helper3Fragment_();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
