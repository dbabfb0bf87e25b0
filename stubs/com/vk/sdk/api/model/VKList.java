/* Stand-in for com.vk.sdk.api.model.VKList of the old VK Android SDK (not served). */
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of items; built from a reply it holds the reply's items.
 */
public class VKList<T> extends ArrayList<T> {
    public VKList() {
    }

    /** Reads {"response":{"count":N,"items":[...]}}, each item through clazz's JSONObject constructor. */
    public VKList(JSONObject from, Class<? extends T> clazz) {
        JSONObject response = from.optJSONObject("response");
        JSONArray items = response == null ? null : response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            try {
                add(clazz.getConstructor(JSONObject.class).newInstance(items.optJSONObject(i)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz + " has no JSONObject constructor", e);
            }
        }
    }
}
