/* Stand-in for com.vk.sdk.api.model.VKApiAudio of the old VK Android SDK (not served). */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * One audio item of a VK reply.
 */
public class VKApiAudio {
    public int id;
    public int owner_id;
    public String artist;
    public String title;
    /** Seconds. */
    public int duration;
    public String url;

    public VKApiAudio(JSONObject from) {
        id = from.optInt("id");
        owner_id = from.optInt("owner_id");
        artist = from.optString("artist");
        title = from.optString("title");
        duration = from.optInt("duration");
        url = from.optString("url");
    }
}
