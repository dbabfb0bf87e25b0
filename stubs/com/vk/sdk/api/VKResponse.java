/* Stand-in for com.vk.sdk.api.VKResponse of the old VK Android SDK (not served). */
package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * A successful answer, shaped as VK sends it: {"response": ...}.
 */
public class VKResponse {
    public final JSONObject json;

    VKResponse(JSONObject json) {
        this.json = json;
    }
}
