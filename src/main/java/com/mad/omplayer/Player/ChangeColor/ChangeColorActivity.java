/*
 * Lets the user pick a background colour by swiping through pages, one page for each entry in
 * colors. Each page is a ColorFragment built with its colour as an argument, and accepting on a
 * page saves that colour and closes this activity.
 */
package com.mad.omplayer.Player.ChangeColor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.UIHelper;

import org.androidannotations.annotations.EActivity;

@EActivity
public class ChangeColorActivity extends FragmentActivity {

    ViewPager viewPager;
    /**
     * Each entry is an ARGB colour and becomes one page, so adding a value adds a page.
     */
    int[] colors = {UIHelper.RED300, UIHelper.BLUE300, UIHelper.INDIGO300, UIHelper.LIGHT_GREEN400};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_color);

        viewPager = (ViewPager) findViewById(R.id.welcome_pager);
        viewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
    }

    /**
     * The state adapter creates pages on demand and may destroy pages that are off screen, so
     * getItem builds a new fragment each time for a position from 0 to colors.length - 1.
     */
    class WelcomePagerAdapter extends FragmentStatePagerAdapter {

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ColorFragment_.builder().color(colors[position]).build();
        }

        @Override
        public int getCount() {
            return colors.length;
        }
    }
}
