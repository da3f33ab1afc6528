// Stand-in for MobTech's MobSDK (sign-in service, not rebuilt): init does nothing.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context ctx) {
    }
}
