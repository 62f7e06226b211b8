/*
 * Dagger child subcomponent that provides the order entry table's expiration range state.
 */
package com.cylania.ui.orderEntry.config;

import com.cylania.ui.orderEntry.table.TableExpirationRangeState;

import dagger.Subcomponent;

@Deprecated
@Subcomponent
public interface OrderEntryTableConfig {
    TableExpirationRangeState getTableExpirationRangeState();
}
