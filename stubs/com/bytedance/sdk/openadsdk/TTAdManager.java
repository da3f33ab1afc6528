// Stand-in for the Pangle ad SDK's manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.live.ILiveAdCustomConfig;

public class TTAdManager {
    public void register(ILiveAdCustomConfig config) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * Requests no permission here, unlike Pangle.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
