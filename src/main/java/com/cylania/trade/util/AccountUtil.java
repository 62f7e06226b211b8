/*
 * Checks that every entry in a collection reports the same account.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.BelongsToAccount;

import java.util.Collection;

public enum AccountUtil {
    $;

    public static <T extends BelongsToAccount> boolean allBelongToTheSameAccount(Collection<T> entries) {
        // Null, empty and one-entry collections pass; accounts compare by reference, so equal but
        // distinct Account objects count as different.
        if (null == entries || entries.size() < 2) {
            return true;
        }
        Account account = null;
        for (T entry : entries) {
            if (null == account) {
                account = entry.getAccount();
            } else if (account != entry.getAccount()) {
                return false;
            }
        }
        return true;
    }
}
