/*
 * Single callback through which a StockAlarmModel is handed over for deletion.
 */
package com.jalvirio.stockmonitor.util;

import com.jalvirio.stockmonitor.model.StockAlarmModel;

public interface StockListener {
    public  void deleteStock(StockAlarmModel stockAlarmModel);

}
