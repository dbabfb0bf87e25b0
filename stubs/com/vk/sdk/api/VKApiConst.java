/* Stand-in for com.vk.sdk.api.VKApiConst of the old VK Android SDK (not served). */
package com.vk.sdk.api;

/**
 * Parameter names.
 */
public class VKApiConst {
    public static final String FIELDS = "fields";
}
