/*
 * Defines the standard order for securities and entries: futures first, then grouped by underlying
 * symbol, then stock before options, then by expiration, ascending strike, and put before call.
 * VERTICAL_PUT uses the same chain without the futures step and with strike order reversed, and
 * sort() applies it to two-put lists. The entry comparators check for null entries and then
 * delegate to the security comparators.
 */
package com.cylania.trade.model;

import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import tasty.common.util.ComparatorUtil;
import tasty.common.util.NumberUtil;

public class SecurityComparators {

    /**
     * Null securities sort first; symbols are compared with String.compareTo, which is
     * case-sensitive and lexicographic.
     */
    public static final Comparator<Security> RAW_SYMBOL = new Comparator<Security>() {
        @Override
        public int compare(Security o1, Security o2) {
            if (o1 == o2) {
                return 0;
            } else if (null == o1) {
                return -1;
            } else if (null == o2) {
                return 1;
            }

            String symbol1 = o1.getSymbol();
            String symbol2 = o2.getSymbol();
            return symbol1.compareTo(symbol2);
        }
    };

    /**
     * Reads DEFAULT only when compare runs, so DEFAULT being declared further down does not
     * matter.
     */
    public static final Comparator<SecurityEntry> SECURITY_ENTRY = new Comparator<SecurityEntry>() {
        @Override
        public int compare(SecurityEntry o1, SecurityEntry o2) {
            if (o1 == o2) {
                return 0;
            } else if (null == o1) {
                return -1;
            } else if (null == o2) {
                return 1;
            }
            return DEFAULT.compare(o1.getSecurity(), o2.getSecurity());
        }
    };

    /**
     * The unchecked cast is sound because the comparator only calls SecurityEntry methods.
     */
    @SuppressWarnings("unchecked")
    public static final <T extends SecurityEntry> Comparator<T> securityEntry() {
        return (Comparator<T>) SECURITY_ENTRY;
    }

    /**
     * Neither security may be null, since the first step reads the asset types. Example: AAPL
     * stock against an AAPL option whose underlying is AAPL ties on symbol, and stockBeforeOptions
     * puts the stock first. Two such options with the same expiration and strikes 160 and 162.5
     * sort 160 first.
     */
    public static final Comparator<Security> DEFAULT = new Comparator<Security>() {
        @Override
        public int compare(Security o1, Security o2) {
            int compare = futuresBeforeElse(o1, o2);
            if (compare != 0) {
                return compare;
            }

            compare = bySymbol(o1, o2);
            if (compare != 0) {
                return compare;
            }

            // Two STOCK securities with the same underlying symbol tie here; INDEX is not included
            // in this shortcut.
            if (bothStock(o1, o2)) {
                return 0;
            }

            compare = stockBeforeOptions(o1, o2);
            if (compare != 0) {
                return compare;
            }

            compare = pastExpirationBeforeFutureExpiration(o1, o2);
            if (compare != 0) {
                return compare;
            }

            compare = lowStrikeBeforeHighStrike(o1, o2);
            if (compare != 0) {
                return compare;
            }

            compare = putBeforeCall(o1, o2);
            if (compare != 0) {
                return compare;
            }

            //The above should have sorted things, but we need to treat the comparator as a true equal if this
            //is the case to not throw off Java's sort.
            return 0;
        }
    };

    /**
     * Compares underlying symbols, so an option sorts next to its stock. An option with no
     * underlying set sorts before any security that has one, through RAW_SYMBOL's null handling.
     */
    public static int bySymbol(Security o1, Security o2) {
        return RAW_SYMBOL.compare(o1.getUnderlyingSecurity(), o2.getUnderlyingSecurity());
    }

    private static boolean bothStock(Security o1, Security o2) {
        return o1.getAssetType() == AssetType.STOCK && o2.getAssetType() == AssetType.STOCK;
    }

    /**
     * Only OPTION counts as an option here; FUTURES_OPTION is treated like stock.
     */
    private static int stockBeforeOptions(Security o1, Security o2) {
        if (o1.getAssetType() != AssetType.OPTION && o2.getAssetType() == AssetType.OPTION) {
            //Stock always comes first
            return -1;
        } else if (o1.getAssetType() == AssetType.OPTION && o2.getAssetType() != AssetType.OPTION) {
            return 1;
        }
        return 0;
    }

    /**
     * Only FUTURES moves ahead; two futures tie here and are then ordered by symbol.
     */
    public static int futuresBeforeElse(Security o1, Security o2) {
        if (o1.getAssetType() == AssetType.FUTURES) {
            if (o2.getAssetType() == AssetType.FUTURES) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (o2.getAssetType() == AssetType.FUTURES) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private static int pastExpirationBeforeFutureExpiration(Security o1, Security o2) {
        if (o1 == o2) {
            return 0;
        }

        Date expirationDate1 = o1.getExpirationDate();
        Date expirationDate2 = o2.getExpirationDate();

        return ComparatorUtil.nullSafeCompareTo(expirationDate1, expirationDate2);
    }

    /**
     * Strikes that NumberUtil.isEqual treats as equal tie; otherwise Double.compare orders them in
     * ascending order.
     */
    private static int lowStrikeBeforeHighStrike(Security o1, Security o2) {
        if (NumberUtil.isEqual(o1.getStrikePrice(), o2.getStrikePrice())) {
            return 0;
        } else {
            return Double.compare(o1.getStrikePrice(), o2.getStrikePrice());
        }
    }

    /**
     * A missing option type sorts before any put or call.
     */
    private static int putBeforeCall(Security o1, Security o2) {
        OptionType callOrPut1 = o1.getCallOrPut();
        OptionType callOrPut2 = o2.getCallOrPut();
        if (callOrPut1 == callOrPut2) {
            return 0;
        } else if (null == callOrPut1) {
            return -1;
        } else if (null == callOrPut2) {
            return 1;
        } else if (o1.isPut() && o2.isCall()) {
            return -1;
        } else if (o1.isCall() && o2.isPut()) {
            return 1;
        }

        return 0;
    }

    // Our standard sort order.
    public static <T extends SecurityEntry> void sort(List<T> entries) {
        //For two leg vertical put spread, sort higher strike price first
        if (entries.size() == 2 && SecurityEntriesUtil.isAll(entries, OptionType.PUT)) {
            // For example, a put spread with strikes 100 and 95 sorts as 100 then 95. Lists of any
            // other size or content use DEFAULT through securityEntry().
            Collections.sort(entries, VERTICAL_PUT_SECURITY_ENTRY);
            return;
        }

        Collections.sort(entries, securityEntry());
    }

    public static final Comparator<? super SecurityEntry> VERTICAL_PUT_SECURITY_ENTRY = new Comparator<SecurityEntry>() {
        @Override
        public int compare(SecurityEntry o1, SecurityEntry o2) {
            if (o1 == o2) {
                return 0;
            } else if (null == o1) {
                return -1;
            } else if (null == o2) {
                return 1;
            }
            return VERTICAL_PUT.compare(o1.getSecurity(), o2.getSecurity());
        }
    };

    /**
     * Same chain as DEFAULT, but with no futures-first step and with the strike step negated.
     */
    public static final Comparator<Security> VERTICAL_PUT = new Comparator<Security>() {
        @Override
        public int compare(Security o1, Security o2) {
            int compare = bySymbol(o1, o2);
            if (compare != 0) {
                return compare;
            }

            if (bothStock(o1, o2)) {
                return 0;
            }

            compare = stockBeforeOptions(o1, o2);
            if (compare != 0) {
                return compare;
            }

            compare = pastExpirationBeforeFutureExpiration(o1, o2);
            if (compare != 0) {
                return compare;
            }

            // Example: strikes 100 and 95 give +1 from lowStrikeBeforeHighStrike, which is negated
            // to -1, so 100 comes first.
            compare = -1 * lowStrikeBeforeHighStrike(o1, o2);
            if (compare != 0) {
                return compare;
            }

            compare = putBeforeCall(o1, o2);
            if (compare != 0) {
                return compare;
            }

            //The above should have sorted things, but we need to treat the comparator as a true equal if this
            //is the case to not throw off Java's sort.
            return 0;
        }
    };
}
