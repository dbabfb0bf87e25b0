/* Stand-in for com.vk.sdk.dialogs.VKCaptchaDialog of the old VK Android SDK (not served). */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

/**
 * Shows the error over the top activity (the stand-in's service never asks for a captcha).
 */
public class VKCaptchaDialog {
    private final VKError mError;

    public VKCaptchaDialog(VKError error) {
        mError = error;
    }

    public void show() {
        new AlertDialog.Builder(VKUIHelper.getTopActivity()).setMessage(mError.toString()).show();
    }
}
