package com.jalvirio.stockmonitor.util;

/**
 * Both outcomes deliver a single string: the response text, or the error text.
 */
public interface ResponseListener {

    void onSuccess(String data );
    void onFailed(String msg );
}
