package com.cylania.trade.position;

import com.cylania.boule.Bouleable;
import com.cylania.trade.model.BelongsToAccount;

/**
 * Observable account statistics that can be written and know the account they belong to.
 */
public interface MutableBouleableAccountStatistics extends MutableAccountStatistics, Bouleable, BelongsToAccount {
}
