// Stand-in for Tencent's GDT ad SDK (an ad service, not rebuilt): init only records the app id.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }
}
