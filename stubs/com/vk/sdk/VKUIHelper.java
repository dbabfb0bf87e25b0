/* Stand-in for com.vk.sdk.VKUIHelper of the old VK Android SDK (not served). */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Keeps the activity in front for the SDK's dialogs.
 */
public class VKUIHelper {
    private static Activity sTopActivity;

    public static void onCreate(Activity activity) {
        VKSdk.attach(activity);
        sTopActivity = activity;
    }

    public static void onResume(Activity activity) {
        VKSdk.attach(activity);
        sTopActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (sTopActivity == activity) {
            sTopActivity = null;
        }
    }

    /** Sign-in opens no activity under the stand-in, so there is no result to take. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static Activity getTopActivity() {
        return sTopActivity;
    }
}
