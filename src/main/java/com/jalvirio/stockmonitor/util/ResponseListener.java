package com.jalvirio.stockmonitor.util;

/**
 * Both outcomes deliver a single string, named token in each case.
 */
public interface ResponseListener {

    void onSuccess(String token );
    void onFailed(String token );
}
