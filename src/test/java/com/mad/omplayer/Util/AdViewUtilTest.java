/*
 * Robolectric tests of ad banner targeting and screen tracking, read back through ShadowLog: the
 * app logs tracker hits under "Tracker" and ad requests under "AdView". Each test sets a simulated
 * location on the LocationManager and builds screens. It then checks that each banner is an AdView
 * hidden after the network error and that requests carry gender, birthday and location. Once
 * is_vk_save_data is set, the VK data saved in shared preferences replaces gender 0 and the null
 * birthday.
 */
package com.mad.omplayer.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.mad.omplayer.Device;
import com.mad.omplayer.Player.CategoryMusic.CategoryMusicActivity_;
import com.mad.omplayer.Player.VkMusic.AudioVkListActivity_;
import com.mad.omplayer.R;
import com.mad.omplayer.StartActivity.StartDetectActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdViewUtilTest {

    /** Messages logged under tag since the last call, joined. */
    private static String log(String tag) {
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // One message per line, so split("\n") below gives each request in order.
            s.append(item.msg).append('\n');
        }
        return s.toString();
    }

    private static LocationManager location() {
        return (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The screen's banner: an AdView in R.id.adView, hidden after the network error. */
    private static void assertBannerHidden(Activity screen) {
        // The banner is the first child of the R.id.adView container.
        View ad = ((ViewGroup) screen.findViewById(R.id.adView)).getChildAt(0);
        assertTrue(ad instanceof AdView);
        assertEquals(View.GONE, ad.getVisibility());
    }

    /** Screens and the colour event reach the tracker; banners target last location, then saved VK data. */
    @Test
    public void bannersAndTracker() throws Exception {
        Device.service();
        // This GPS fix becomes the location the request must report, starting "Location[gps"
        // followed by its latitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.93);
        fix.setLongitude(30.33);
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location()).simulateLocation(fix);

        Activity start = Robolectric.buildActivity(StartDetectActivity_.class).setup().get();
        Device.pass(1000);
        // The first accept button found is the setup's colour accept, which sends the Select Color
        // Welcome event.
        start.findViewById(R.id.accept).performClick();
        Device.pass(1000);
        assertTrue(log("Tracker"), log("Tracker").contains("Select Color Welcome"));

        CategoryMusicActivity_ genres = Robolectric.buildActivity(CategoryMusicActivity_.class).setup().get();
        Device.pass(500);
        assertTrue(log("Tracker").contains("screen=CategoryMusicActivity"));
        assertBannerHidden(genres);
        // Without saved VK data the request has gender 0 and no birthday.
        assertTrue(log("AdView"), log("AdView").contains("gender=0 birthday=null location=Location[gps 59.93"));

        genres.findViewById(R.id.musicVk).performClick();
        // The VK button's effect is waited for through is_vk_save_data, which is set once VK data
        // is saved.
        Device.waitFor(() -> Device.app().getSharedPreferences().getBoolean("is_vk_save_data", false));
        Intent next = shadowOf(genres).getNextStartedActivity();
        Activity vk = Robolectric.buildActivity(AudioVkListActivity_.class, next).setup().get();
        Device.pass(500);
        assertTrue(log("Tracker").contains("screen=AudioVkListActivity"));
        assertBannerHidden(vk);
        // Only the last request is checked: the one the VK screen made after the data was saved,
        // with gender 1 and a 1992 birthday.
        String[] requests = log("AdView").split("\n");
        assertTrue(requests[requests.length - 1],
                requests[requests.length - 1].matches(".*gender=1 birthday=Sat Mar 14 00:00:00 .*1992 location=Location\\[gps.*"));
    }

    /** A birth date without year (VK hides it) leaves the birthday out; a provider without a fix is skipped. */
    @Test
    public void targetingWithHiddenYearAndNoFix() {
        Device.service();
        Device.app().getSharedPreferences().edit().putBoolean("is_vk_save_data", true)
                .putInt("vk_sex", 2).putString("vk_bdate", "14.3").commit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only GPS has a fix. NETWORK is enabled without one and must be skipped, not used.
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(location()).simulateLocation(fix);
        // The request is already logged when setup() returns, with no Device.pass before the
        // check.
        Robolectric.buildActivity(CategoryMusicActivity_.class).setup();
        assertTrue(log("AdView"), log("AdView").contains("gender=2 birthday=null location=Location[gps 55.75"));
    }
}
