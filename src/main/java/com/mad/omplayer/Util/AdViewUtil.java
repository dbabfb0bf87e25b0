/*
 * Builds banner ad views and the requests that fill them. getGoogleAd creates a banner and
 * attaches a listener that reports load and open events to the app's analytics tracker, using the
 * app version as the category. It then loads a request from getAdRequest. That request carries a
 * gender and the device's last known location from getLastLocation, and also a birthday when saved
 * profile data exists.
 */
package com.mad.omplayer.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.OMPlayerApp_;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdViewUtil {

    private static final String AdGoogleId = "ca-app-pub-0000000000000000/0000000000";

    public static View getGoogleAd(final Context context) {

        final AdView adView = new AdView(context);
        adView.setAdUnitId(AdGoogleId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The application context is cast to OMPlayerApp_, so the cast throws under any
                // other application class.
                Tracker t = ((OMPlayerApp_)context.getApplicationContext()).getTracker(OMPlayerApp.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(Util.getVersionApp(context))
                        .setAction("AdGoogle")
                        .setLabel("Ad Loaded")
                        .build());
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                Tracker t = ((OMPlayerApp_)context.getApplicationContext()).getTracker(OMPlayerApp.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(Util.getVersionApp(context))
                        .setAction("AdGoogle")
                        .setLabel("Ad Click")
                        .build());
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Only a network error hides the banner. Any other failure leaves it visible.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    adView.setVisibility(View.GONE);
                } else {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

        adView.loadAd(getAdRequest(context));
        return adView;
    }

    public static AdRequest getAdRequest(Context mContext) {
        AdRequest adRequest;
        OMPlayerApp app = (OMPlayerApp) mContext.getApplicationContext();
        // Profile fields are used only when is_vk_save_data was stored as true; otherwise gender 0
        // is sent and no birthday.
        if (app.getSharedPreferences().getBoolean("is_vk_save_data", false)) {
            String dtStart = app.getSharedPreferences().getString("vk_bdate", "1.1.1990");
            // Pattern dd.M.yyyy reads "5.3.1990" as 5 March 1990. A parse failure is printed and
            // leaves date null, and that null is still passed to setBirthday.
            SimpleDateFormat format = new SimpleDateFormat("dd.M.yyyy");
            Date date = null;
            try {
                date = format.parse(dtStart);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            adRequest = new AdRequest.Builder()
                    .setGender(app.getSharedPreferences().getInt("vk_sex", 0))
                    .setBirthday(date)
                    .setLocation(getLastLocation(mContext))
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .setGender(0)
                    .setLocation(getLastLocation(mContext))
                    .build();
        }

        return adRequest;
    }

    /**
     * Queries the enabled providers from the last in the list to the first and returns the first
     * non-null fix. It returns null when no provider is enabled or none has a fix.
     */
    public static Location getLastLocation(Context context) {
        Location l = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);

        for (int i = providers.size() - 1; i >= 0; i--) {
            l = lm.getLastKnownLocation(providers.get(i));
            if (l != null) break;
        }
        return l;
    }
}
