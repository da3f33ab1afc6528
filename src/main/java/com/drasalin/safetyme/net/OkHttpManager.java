/*
 * Sends GET requests and form-encoded POST requests through one shared OkHttpClient, and parses
 * each answer into the caller's class with Gson. Both kinds of request pass through request(). It
 * shows the optional WaitDialog, queues the call, and on OkHttp's worker thread turns a network
 * failure, a non-2xx status, bad JSON or a null parse into an exception. post() then runs the
 * outcome on the main-looper handler and closes the dialog first. download() writes a file into
 * the download folder and reports its progress through the same handler.
 */
package com.drasalin.safetyme.net;

import android.os.Handler;
import android.os.Looper;

import com.drasalin.safetyme.MyApplication;
import com.drasalin.safetyme.net.callback.DownloadCallback;
import com.drasalin.safetyme.net.callback.ResultCallback;
import com.drasalin.safetyme.view.WaitDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests to the backend: JSON answers parsed by Gson, every callback on the main thread, and
 * the given WaitDialog shown while a request runs.
 */
public class OkHttpManager {

    /**
     * Created lazily. getInstance is synchronized, so callers on any thread share this one
     * instance.
     */
    private static OkHttpManager instance;

    /**
     * A single client is shared so that every request and download uses the same connection pool
     * and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Every result is posted to this handler, so callbacks run one at a time on the main thread,
     * in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * clazz is the type Gson creates. It may be a subclass of the type T that the callback
     * receives.
     */
    public <T> void getRequest(String url, Class<? extends T> clazz, WaitDialog dialog, ResultCallback<T> callback) {
        request(new Request.Builder().url(url).build(), clazz, dialog, callback);
    }

    public <T> void postRequest(String url, Map<String, String> params, Class<? extends T> clazz, WaitDialog dialog, ResultCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is sent as an empty field; for example, {"phone": null} is sent as the
            // body "phone=".
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        request(new Request.Builder().url(url).post(form.build()).build(), clazz, dialog, callback);
    }

    /**
     * The dialog is shown here, on the caller's thread, so callers that pass a dialog must call
     * from the main thread.
     */
    private <T> void request(Request request, final Class<? extends T> clazz, final WaitDialog dialog, final ResultCallback<T> callback) {
        if (dialog != null) {
            dialog.show();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                post(dialog, new Runnable() {
                    @Override
                    public void run() {
                        callback.OnError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // This runs on an OkHttp worker thread. Parsing is done here so that only the
                // finished result is handed to the main thread.
                T result = null;
                Exception error = null;
                // The try-with-resources block closes the body on every path, including the thrown
                // errors.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A status such as 404 becomes the error "HTTP 404" and reaches OnError
                        // like a network failure.
                        throw new IOException("HTTP " + response.code());
                    }
                    result = gson.fromJson(body.string(), clazz);
                    // Gson returns null for an empty body, which is reported as "empty answer".
                    // Malformed JSON throws instead, and the catch below collects it as well.
                    if (result == null) {
                        throw new IOException("empty answer");
                    }
                } catch (Exception e) {
                    error = e;
                }
                // The outcome is copied into final locals so that the main-thread Runnable can
                // read it.
                final T answer = result;
                final Exception failure = error;
                post(dialog, new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.OnError(failure);
                        } else {
                            callback.OnSuccess(answer);
                        }
                    }
                });
            }
        });
    }

    private void post(final WaitDialog dialog, final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before the callback runs, so a callback can show a new
                // dialog or move to another screen. The isShowing check skips a dialog that is
                // already gone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                task.run();
            }
        });
    }

    /**
     * Saves the file into the app's download folder, which the FileProvider shares.
     */
    public void download(String url, final DownloadCallback callback) {
        // ready() runs at once on the calling thread, before the address is checked.
        callback.ready();
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // An address OkHttp cannot parse is reported at once on the calling thread; it is not
            // posted to the handler.
            callback.failed(e.getMessage());
            return;
        }
        final File dir = new File(MyApplication.getInstance().getFilesDir(), "download");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                failed(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        failed(callback, "HTTP " + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sends no length. In that case start
                    // receives -1 and no loading percentages follow.
                    final long length = body.contentLength();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.start(length);
                        }
                    });
                    dir.mkdirs();
                    // The file name is the last path segment; for example, ".../apk/app.apk" gives
                    // "app.apk". An address ending in "/" has an empty last segment and is saved
                    // as "download". A file with the same name is overwritten.
                    List<String> segments = call.request().url().pathSegments();
                    String name = segments.get(segments.size() - 1);
                    final File file = new File(dir, name.isEmpty() ? "download" : name);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    // If mkdirs could not create the folder, FileOutputStream throws an
                    // IOException, and the outer catch reports it through failed.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (length > 0) {
                                // The count is multiplied in long before dividing, so large files
                                // do not overflow. For example, 8192 of 20000 bytes gives 819200 /
                                // 20000 = 40. A post is made only when the whole percentage
                                // changes, which limits loading calls to at most 101.
                                final int percent = (int) (done * 100 / length);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.loading(percent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // complete is posted only after both streams are closed, so the file is fully
                    // written when its path is reported. Because everything is posted from this
                    // one thread in order, start, loading and complete arrive in that order.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.complete(file.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    failed(callback, e.getMessage());
                }
            }
        });
    }

    /**
     * Failures found on the worker thread are posted so that failed runs on the main thread.
     */
    private void failed(final DownloadCallback callback, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.failed(message);
            }
        });
    }
}
