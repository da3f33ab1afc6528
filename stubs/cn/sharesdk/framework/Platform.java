// Stand-in for ShareSDK's platform (sign-in service, not rebuilt): its client counts as installed
// only once ShareSDK.installClient gave it a user's profile, which showUser then hands to the
// listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private PlatformActionListener listener;
    private PlatformDb db;

    Platform() {
    }

    void install(PlatformDb profile) {
        db = profile;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean webOnly) {
    }

    public boolean isClientValid() {
        return db != null;
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (db == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("client not installed"));
                } else {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                }
            }
        });
    }
}
