/*
 * Single callback through which a MonitorModel is handed over for deletion.
 */
package com.jalvirio.stockmonitor.util;

import com.jalvirio.stockmonitor.model.MonitorModel;

public interface StockListenerMonitor {
    public  void deleteStock(MonitorModel model);

}
