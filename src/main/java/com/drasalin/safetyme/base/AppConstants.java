package com.drasalin.safetyme.base;

import com.drasalin.safetyme.R;

/**
 * Ids handed to the SDKs and the tab icons.
 */
public final class AppConstants {
    public static final String qqAppId = "gdt-app";
    public static final String ttAppId = "pangle-app";
    public static final String feedCodeId = "pangle-feed";
    public static final String fullVideoCodeId = "pangle-full-video";
    public static final String bannerPosId = "gdt-banner";
    public static final String interstitialPosId = "gdt-interstitial";
    public static final String wxAppId = "wx-app";

    /** Tab icons, indexed by a tab's ORDER: 0 home, 1 模拟考试, 2 领取模拟卡, 3 我的. */
    public static final int[] tabIconNormal = {R.drawable.tab_home, R.drawable.tab_exam,
            R.drawable.tab_card, R.drawable.tab_mine};
    public static final int[] tabIconSelected = {R.drawable.tab_home_selected, R.drawable.tab_exam_selected,
            R.drawable.tab_card_selected, R.drawable.tab_mine_selected};
}
