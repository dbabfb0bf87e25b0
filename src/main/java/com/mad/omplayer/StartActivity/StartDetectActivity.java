/*
 * Decides from a stored flag whether to go straight to the music categories or to show a four-page
 * welcome pager. The pager holds the welcome, colour, folder selection and music loading pages,
 * with a circle indicator whose colour follows the selected page. setPage moves the pager from
 * code.
 */
package com.mad.omplayer.StartActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.ChangeColor.ChangeColorActivity_;
import com.mad.omplayer.StartActivity.MusicFolderChange.MusicFoldersSelectionFragment_;
import com.mad.omplayer.Util.NoSwipeViewPager;
import com.mad.omplayer.Util.UIHelper;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;

@EActivity
public class StartDetectActivity extends FragmentActivity {
    @App
    public OMPlayerApp mApp;
    private WelcomePagerAdapter welcomePagerAdapter;
    private NoSwipeViewPager welcomeViewPager;
    private CirclePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // IsStartFirst defaults to true, so a fresh install with no saved flag shows the welcome
        // pages; this activity never writes the flag.
        boolean firstStart = mApp.getSharedPreferences().getBoolean("IsStartFirst", true);

        if (!firstStart) {
            // finish removes this activity, so pressing Back on the categories screen does not
            // return here.
            startActivity(new Intent(this, CategoryMusicActivity_.class));
            finish();
        } else {
            welcomeViewPager = (NoSwipeViewPager) findViewById(R.id.welcome_pager);
            welcomeViewPager.setScrollDurationFactor(3.5);
            FragmentManager fm = getSupportFragmentManager();
            welcomePagerAdapter = new WelcomePagerAdapter(fm);
            welcomeViewPager.setAdapter(welcomePagerAdapter);
            welcomeViewPager.setOnPageChangeListener(pageChangeListener);
            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setOnPageChangeListener(pageChangeListener);
            indicator.setViewPager(welcomeViewPager);
            // Converts 5 dp to pixels by screen density; at a density of 2.0 the radius is 10 px.
            indicator.setRadius(5 * getResources().getDisplayMetrics().density);
            // Matches the colour that onPageSelected gives page 0, since the pager opens on that
            // page.
            setIndicatorCircleBackgroundColor(getResources().getColor(R.color.background));
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int scrollState) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Page 0 uses the background colour resource, page 1 uses white, and pages 2 and 3 use the
        // colour from UIHelper.
        @Override
        public void onPageSelected(int page) {
            if (page == 0) {
                setIndicatorCircleBackgroundColor(getResources().getColor(R.color.background));
            } else if (page == 1) {
                setIndicatorCircleBackgroundColor(getResources().getColor(R.color.white));

            } else {
                setIndicatorCircleBackgroundColor(UIHelper.getBasedBackgroundColor(StartDetectActivity.this));
            }
        }
    };

    /**
     * Moves the pager to a page index from 0 to 3; for example, 3 shows the loading page.
     */
    public void setPage(int page) {
        welcomeViewPager.setCurrentItem(page);
    }

    /**
     * FragmentStatePagerAdapter builds pages on demand through getItem and may destroy off-screen
     * ones, so each call returns a new fragment.
     */
    class WelcomePagerAdapter extends FragmentStatePagerAdapter {

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions outside 0 to 3 give null; getCount keeps the pager from asking for them.
            switch (position) {
                case 0:
                    fragment = new WelcomeFragment_();
                    break;
                case 1:
                    fragment = new ChangeColorActivity_();
                    break;
                case 2:
                    fragment = new MusicFoldersSelectionFragment_();
                    break;
                case 3:
                    fragment = new LoadingMusicFragment_();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem.
            return 4;
        }
    }

    /**
     * Fill and stroke get the same colour, so each circle shows a single colour. indicator must
     * already be set, and onCreate sets it only on the first run.
     */
    public void setIndicatorCircleBackgroundColor(int color) {
        indicator.setFillColor(color);
        indicator.setStrokeColor(color);
    }
}
