/*
 * Callback reporting whether a code was sent, with a model or an error message.
 */
package com.jalvirio.stockmonitor.util;

import com.jalvirio.stockmonitor.model.ResponseModel;

public interface ResendCodeListener {

    void onSucessSent(ResponseModel model);
    void onFailedSent(String result);
}
