// Stand-in for the Pangle ad SDK's feed ad (the stand-in never delivers one).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFeedAd {
    String getTitle();

    void setActivityForDownloadApp(Activity activity);
}
