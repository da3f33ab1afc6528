// Stand-in for the GDT ad SDK's error: the stand-in ads answer every request with "no ad".
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** Runs the listener's answer on the main thread after the ad call returns, as the SDK does. */
    public static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static AdError noAd() {
        return new AdError(5004, "no ad: ad service stand-in");
    }
}
