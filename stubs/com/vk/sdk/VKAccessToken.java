/* Stand-in for com.vk.sdk.VKAccessToken of the old VK Android SDK (not served). */
package com.vk.sdk;

/**
 * The session of the signed-in user.
 */
public class VKAccessToken {
    public final String userId;

    VKAccessToken(String userId) {
        this.userId = userId;
    }
}
