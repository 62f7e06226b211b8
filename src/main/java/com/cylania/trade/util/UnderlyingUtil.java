package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;

/**
 * The single constant only serves as a namespace; every member is static.
 */
public enum UnderlyingUtil {
  $;

  /**
   * Resolves a root-only futures security to its active contract when a helper is available.
   * @param underlyingSecurity Either a root-only futures security or any other security.
   * @param futuresContractHelper Helper to look up the active contract; may be null.
   * @return The active contract's security, the given root security when no active contract is
   * found, or otherwise the underlying security of the given security.
   */
  public static Security translateToUnderlying(Security underlyingSecurity, FuturesContractHelper futuresContractHelper) {
    // A future counts as root-only when its root symbol equals its symbol, so the root symbol must
    // be non-null here.
    if (AssetType.FUTURES == underlyingSecurity.getAssetType() && underlyingSecurity.getRootSymbol().equals(
            underlyingSecurity.getSymbol()) && null != futuresContractHelper) {
      FuturesContract futuresContract = futuresContractHelper.getActiveContract(underlyingSecurity);
      return (null != futuresContract) ? futuresContract.getSecurity() : underlyingSecurity;
    } else {
      // Non-futures, non-root futures, and any security when no helper is given all resolve to the
      // given security's underlying.
      return underlyingSecurity.getUnderlyingSecurity();
    }
  }

  public static boolean isSameUnderlying(SecurityEntry left, Security underlying) {
    return isSameUnderlying(left.getSecurity(), underlying);
  }

  /**
   * Futures options are compared by the root symbol of their underlying futures; other
   * securities by their underlying security.
   */
  public static boolean isSameUnderlying(Security left, Security underlying) {
    if (null == left || null == underlying) {
      return false;
    }
    if (left.getAssetType() == AssetType.FUTURES_OPTION) {
      // Any futures option on the same root matches, whatever the contract month of its
      // underlying.
      return left.getUnderlyingSecurity().getRootSymbol().equals(underlying.getRootSymbol());
    }
    return SecurityUtil.getUnderlyingSecurity(left).equals(underlying);
  }
}
