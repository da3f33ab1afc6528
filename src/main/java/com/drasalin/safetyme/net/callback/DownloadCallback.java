package com.drasalin.safetyme.net.callback;

/**
 * Steps of a download, delivered on the main thread.
 */
public interface DownloadCallback {

    void ready();

    void start(long contentLength);

    void loading(int percent);

    void complete(String path);

    void failed(String errMsg);
}
