/*
 * Callback reporting either a ResponseModel on success or a failure message.
 */
package com.jalvirio.stockmonitor.util;

import com.jalvirio.stockmonitor.model.ResponseModel;

public interface ApiResponseListener {
    void onSucess(ResponseModel model);
    void onFailed(String result);
}
