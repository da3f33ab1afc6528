// Stand-in for ShareSDK (sign-in service, not rebuilt): one platform object per name.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform();
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Installs the platform's client with a signed-in user's profile (a test's own call). */
    public static void installClient(String name, String userId, String userName, String userIcon) {
        getPlatform(name).install(new PlatformDb(userId, userName, userIcon));
    }
}
