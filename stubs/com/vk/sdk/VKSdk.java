/* Stand-in for com.vk.sdk.VKSdk of the old VK Android SDK (not served): sign-in is local, to catalogue.json's user. */
package com.vk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKServer;

/**
 * Holds the session in memory; a new application (process) starts signed out.
 */
public class VKSdk {
    private static VKSdkListener sListener;
    private static VKAccessToken sToken;
    private static Object sApplication;

    public static void initialize(VKSdkListener listener, String appId) {
        sListener = listener;
    }

    /** True while a session exists. */
    public static boolean wakeUpSession() {
        return sToken != null;
    }

    /** Signs the catalogue's user in at once (no web page) and tells the listener on the main thread. */
    public static void authorize(String... scope) {
        final VKAccessToken token = new VKAccessToken(VKServer.userId());
        final VKSdkListener listener = sListener;
        sToken = token;
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveNewToken(token));
    }

    public static VKAccessToken getAccessToken() {
        return sToken;
    }

    static void attach(Activity activity) {
        if (activity.getApplication() != sApplication) {
            sApplication = activity.getApplication();
            sToken = null;
        }
    }
}
