// Stand-in for ImmersionBar's bar choice (the served 3.2.2 needs AndroidX).
package com.gyf.immersionbar;

public enum BarHide {
    FLAG_HIDE_STATUS_BAR, FLAG_HIDE_NAVIGATION_BAR, FLAG_HIDE_BAR, FLAG_SHOW_BAR
}
