// Stand-in for Tencent's GDT ad SDK (an ad service, not rebuilt): init does nothing.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String id) {
    }
}
