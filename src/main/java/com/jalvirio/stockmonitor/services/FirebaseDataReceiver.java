/*
 * Receives broadcasts as a wakeful receiver, but onReceive has an empty body, so incoming intents
 * cause no action.
 */
package com.jalvirio.stockmonitor.services;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    private final String TAG = "FirebaseDataReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
