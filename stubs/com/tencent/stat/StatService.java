// Stand-in for Tencent's MTA analytics (not rebuilt): a no-op.
package com.tencent.stat;

import android.app.Application;

public class StatService {
    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
