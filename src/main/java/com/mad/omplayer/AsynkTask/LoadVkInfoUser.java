package com.mad.omplayer.AsynkTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mad.omplayer.OMPlayerApp;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONObject;

/**
 * Asks VK for the signed-in user's sex and birth date and keeps them in the preferences
 * (vk_sex, vk_bdate, is_vk_save_data) for the ad request. The answer arrives on the main thread;
 * on an error nothing is saved, so the next VK start asks again.
 */
public class LoadVkInfoUser extends AsyncTask<Void, Void, Void> {

    private final OMPlayerApp mApp;

    public LoadVkInfoUser(Context context) {
        mApp = (OMPlayerApp) context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        VKRequest request = new VKRequest("users.get", VKParameters.from("fields", "sex,bdate"),
                VKRequest.HttpMethod.GET, null);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                JSONObject user = response.json.optJSONArray("response").optJSONObject(0);
                SharedPreferences.Editor editor = mApp.getSharedPreferences().edit();
                editor.putInt("vk_sex", user.optInt("sex", 0));
                // VK leaves bdate out when the user hides it; the ad request then uses its default.
                if (user.has("bdate")) {
                    editor.putString("vk_bdate", user.optString("bdate"));
                }
                editor.putBoolean("is_vk_save_data", true).commit();
            }
        });
        return null;
    }
}
