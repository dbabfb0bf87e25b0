/* Stand-in for com.vk.sdk.VKSdkListener of the old VK Android SDK (not served). */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Sign-in callbacks; the stand-in calls onReceiveNewToken after authorize.
 */
public abstract class VKSdkListener {
    public abstract void onCaptchaError(VKError captchaError);

    public abstract void onTokenExpired(VKAccessToken expiredToken);

    public abstract void onAccessDenied(VKError authorizationError);

    public abstract void onReceiveNewToken(VKAccessToken newToken);

    public abstract void onAcceptUserToken(VKAccessToken token);
}
