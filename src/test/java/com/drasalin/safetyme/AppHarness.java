package com.drasalin.safetyme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drasalin.safetyme.util.UserPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in: one server per JVM on a free
 * loopback port, ServerUrls pointed at it, and every other address refused.
 */
public abstract class AppHarness {
    public static final BackendServer server = startServer();

    /** Starts the server before Robolectric creates MyApplication; each test starts with empty preferences. */
    @BeforeClass
    public static void pointAppAtServer() {
    }

    @Before
    public void freshPreferences() throws ReflectiveOperationException {
        Field instance = UserPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static BackendServer startServer() {
        try {
            BackendServer started = BackendServer.start(0);
            System.setProperty("safetyme.server", "http://127.0.0.1:" + started.port());
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }
                    // a closed loopback port: anything else is refused
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
            return started;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Lets time pass on the main looper, as for a user, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pass(20);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's delayed work run, as that much time passes. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates and shows the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    /** Robolectric's record of the system WebView inside an X5 WebView. */
    public static ShadowWebView web(Activity screen, int id) {
        return web(screen.getWindow().getDecorView(), id);
    }

    public static ShadowWebView web(View root, int id) {
        com.tencent.smtt.sdk.WebView x5 = root.findViewById(id);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    /** The page fails to load, as the system WebView reports it on SDK 23 and later. */
    public static void failLoad(View root, int id, String url) {
        com.tencent.smtt.sdk.WebView x5 = root.findViewById(id);
        android.webkit.WebView view = (android.webkit.WebView) x5.getView();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
    }

    /** The backend's answer to a login with this phone (the user is registered if new). */
    public static String loginAnswer(String phone) throws IOException {
        URL url = new URL(System.getProperty("safetyme.server") + "/app?method=registerOrLoginUser&phone=" + phone);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a user with the backend, as a login does, and returns the user's id. */
    public static String registerUser(String phone) throws IOException {
        Matcher id = Pattern.compile("\"USER_ID\":\"(\\d+)\"").matcher(loginAnswer(phone));
        assertTrue(id.find());
        return id.group(1);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a user sees in the view tree, joined by " | ". */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
