/*
 * Callback reporting a profile ResponseModel, or a failure message string.
 */
package com.jalvirio.stockmonitor.util;

import com.jalvirio.stockmonitor.model.ResponseModel;

public interface DetailsResponseListener {
    void onProfile(ResponseModel model);
    void onFailedProfile(String result);
}
