// Stand-in for the Pangle ad SDK's live-ad configuration interface.
package com.bytedance.sdk.openadsdk.live;

import android.os.Bundle;

import org.json.JSONObject;

public interface ILiveAdCustomConfig {
    int openLR(String s);

    Object invoke(int i, Bundle bundle);

    void onEventV3(String s, JSONObject jsonObject);

    String convertToEnterFromMerge(int i);

    String convertToEnterMethod(int i, boolean b);
}
