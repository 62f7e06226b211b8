/*
 * Maps group ids to position groups that all share one account and underlying security. A lookup
 * of a new key lets the map build a group through the factory given to the superclass. Entries
 * that belong to no group sit in a separate group, held outside the map.
 */
package com.cylania.trade.model;

import com.cylania.boule.Key;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;

/**
 * The {@link PositionGroup}s of one account and underlying security, keyed by group id,
 * plus a separate group for ungrouped entries.
 */
public class PositionGroups extends ArrayProxyMap<String, PositionGroup> {
  /**
   * Keys a collection of groups by its underlying security. set always throws because the
   * underlying is final.
   */
  public static final KeyAccessor<Security, PositionGroups> KEY_ACCESSOR = new KeyAccessor<Security, PositionGroups>() {
    @Override
    public Security get(final PositionGroups object) {
      return object.getUnderlyingSecurity();
    }

    @Override
    public void set(final PositionGroups object,
                    final Security value) {
      throw new UnsupportedOperationException();
    }
  };

  private final Key name;
  private final Account account;
  private final Security underlyingSecurity;

  private final PositionGroup ungroupedEntries;

  public PositionGroups(final Key name,
                        final Account account,
                        final Security underlyingSecurity) {
    // The factory captures the constructor parameters, not the fields, because the fields are
    // assigned only after super returns.
    super(PositionGroup.class, PositionGroup.KEY_ACCESSOR, key -> new PositionGroup(key, account, underlyingSecurity));
    this.name = name;
    this.account = account;
    this.underlyingSecurity = underlyingSecurity;

    // The id joins the name key's string form with "-ungrouped". Cost starts at zero instead of
    // being left unset.
    this.ungroupedEntries = new PositionGroup(name + "-ungrouped", account, underlyingSecurity);
    this.ungroupedEntries.setCost(Cost.ZERO);
  }

  public Key getName() {
    return name;
  }

  public Account getAccount() {
    return account;
  }

  public Security getUnderlyingSecurity() {
    return underlyingSecurity;
  }

  public PositionGroup getUngroupedEntries() {
    return ungroupedEntries;
  }
}
