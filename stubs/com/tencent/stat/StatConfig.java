// Stand-in for Tencent's MTA analytics (not rebuilt): a no-op.
package com.tencent.stat;

public class StatConfig {
    public static void setDebugEnable(boolean enable) {
    }
}
