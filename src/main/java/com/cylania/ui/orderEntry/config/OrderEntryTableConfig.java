package com.cylania.ui.orderEntry.config;

import com.cylania.ui.orderEntry.table.TableExpirationRangeState;

@Deprecated
public interface OrderEntryTableConfig {
    TableExpirationRangeState getTableExpirationRangeState();
}
