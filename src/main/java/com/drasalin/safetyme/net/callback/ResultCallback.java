package com.drasalin.safetyme.net.callback;

/**
 * Answer of a request, delivered on the main thread.
 */
public interface ResultCallback<T> {

    void OnError(Exception e);

    void OnSuccess(T result);
}
