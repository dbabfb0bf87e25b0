/* Stand-in for com.vk.sdk.api.VKRequest of the old VK Android SDK (not served): VKServer answers from catalogue.json. */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call; the answer comes on the main thread.
 */
public class VKRequest {
    public enum HttpMethod { GET }

    private final String mMethod;
    private final VKParameters mParameters;

    /**
     * httpMethod and modelClass are ignored here; the VK SDK sends the call over HTTP and parses
     * replies into modelClass.
     */
    public VKRequest(String method, VKParameters parameters, HttpMethod httpMethod, Class<?> modelClass) {
        mMethod = method;
        mParameters = parameters;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object reply;
            try {
                reply = VKServer.answer(mMethod, mParameters);
            } catch (JSONException e) {
                reply = new VKError(1, "Unknown error occurred");
            }
            if (reply instanceof VKError) {
                listener.onError((VKError) reply);
            } else {
                listener.onComplete(new VKResponse((JSONObject) reply));
            }
        });
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
