/* Stand-in for com.vk.sdk.api.VKParameters of the old VK Android SDK (not served). */
package com.vk.sdk.api;

import java.util.HashMap;

/**
 * Named arguments of a call.
 */
public class VKParameters extends HashMap<String, Object> {
    /** Takes name, value, name, value... */
    public static VKParameters from(Object... args) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            parameters.put(String.valueOf(args[i]), args[i + 1]);
        }
        return parameters;
    }
}
