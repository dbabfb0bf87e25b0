/* Stand-in for com.vk.sdk.api.VKError of the old VK Android SDK (not served). */
package com.vk.sdk.api;

/**
 * A failed call, with VK's error code and message.
 */
public class VKError {
    public final int errorCode;
    public final String errorMessage;

    VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + ": " + errorMessage;
    }
}
