/*
 * Copies each account's stored icon color from its individual preferences onto the account object.
 */
package com.cylania.preference.account;

import com.cylania.trade.model.Account;

public enum AccountPreferencesUtil {
  $;

  public static void applyAllIndividualAccountPreferences(
      Iterable<Account> accounts,
      AccountPreferences accountPreferences) {
    for (Account account : accounts) {
      IndividualAccountPreferences prefs =
          accountPreferences.getIndividualAccountPreferences(account);
      // A null stored color keeps the account's existing color instead of clearing it.
      if (null != prefs.getIconColor()) {
        account.setIconColor(prefs.getIconColor());
      }
    }
  }
}
