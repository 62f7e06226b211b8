/*
 * Groups futures-option product codes into families so that expirations and positions can be
 * narrowed to those sharing a family with a given security. getFilter turns a code into a Filter:
 * null and NOT_APPLICABLE give the shared match-everything filter, codes in one of the five weekly
 * sets share the SetFilter built for that set in the static block, and any other code gets a
 * SingleFilter that matches only itself. filterExpirations and allSameProductCode take the filter
 * from one security's product code and apply it to the rest. parse maps an option root symbol to a
 * code by longest name prefix.
 */
package com.cylania.trade.model;

import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import tasty.common.util.CollectionUtil;
import tasty.common.util.StringUtil;

public enum FutureOptionProductCode {
    // @formatter:off
    E1A, E2A, E3A, E4A, E5A, EW1, EW2, EW3, EW4, E1C, E2C, E3C, E4C, E5C, ES, EW, MES, EX, EX1, EX2, EX3, EX4, NQ, QNE, QN1, QN2, QN3, QN4, MNQ, MQE, MQ1, MQ2, MQ3, MQ4, RTO, RTM, R1E, R2E, R3E, R4E, NOT_APPLICABLE;
    // @formatter:on

    public interface Filter {
        default boolean matches(OptionExpiration optionExpiration) {
            return this.matches(optionExpiration.getFuturesOptionProductCode());
        }

        default boolean matches(Security security) {
            // A security that is not a FuturesOptionSecurity never matches, even under MATCH_ANY,
            // because this check runs before the abstract code comparison.
            if (!(security instanceof FuturesOptionSecurity))
                return false;
            return this.matches(((FuturesOptionSecurity)security).getProductCode());
        }

        boolean matches(FutureOptionProductCode productCode);
    }

    private static class SingleFilter implements Filter {
        private final FutureOptionProductCode single;

        private SingleFilter(FutureOptionProductCode single) {
            this.single = single;
        }

        @Override
        public boolean matches(FutureOptionProductCode productCode) {
            return productCode == single;
        }
    }

    private static class SetFilter implements Filter {
        private final Set<FutureOptionProductCode> set;

        private SetFilter(Set<FutureOptionProductCode> set) {
            this.set = set;
        }

        @Override
        public boolean matches(FutureOptionProductCode productCode) {
            return this.set.contains(productCode);
        }
    }

    /**
     * filterExpirations tests for this exact instance to skip copying, so getFilter must return it
     * rather than a new always-true filter.
     */
    private static final Filter MATCH_ANY = exp -> true;
    private static final Set<FutureOptionProductCode> ES_WEEKLY_MONDAY = EnumSet.of(E1A, E2A, E3A, E4A, E5A);
    private static final Set<FutureOptionProductCode> ES_WEEKLY = EnumSet.of(EW1, EW2, EW3, EW4);
    private static final Set<FutureOptionProductCode> ES_WEEKLY_WEDNESDAY = EnumSet.of(E1C, E2C, E3C, E4C, E5C);
    private static final Set<FutureOptionProductCode> NQ_WEEKLY = EnumSet.of(QN1, QN2, QN3, QN4);
    private static final Set<FutureOptionProductCode> RTY_WEEKLY = EnumSet.of(R1E, R2E, R3E, R4E);

    /**
     * Each code in a weekly set maps to that set's single SetFilter, so the filter for E1A also
     * accepts E3A. Codes outside the sets, such as ES, have no entry here.
     */
    private static final Map<FutureOptionProductCode, Filter> MAPPING = new EnumMap<>(FutureOptionProductCode.class);
    static {
        // put overwrites, so a code listed in two sets would keep only the later set's filter. The
        // five sets as declared share no codes.
        Consumer<Set<FutureOptionProductCode>> add = set -> {
            Filter filter = new SetFilter(set);
            for (FutureOptionProductCode code : set) {
                MAPPING.put(code, filter);
            }
        };
        add.accept(ES_WEEKLY_MONDAY);
        add.accept(ES_WEEKLY);
        add.accept(ES_WEEKLY_WEDNESDAY);
        add.accept(NQ_WEEKLY);
        add.accept(RTY_WEEKLY);
    }

    public static Filter getFilter(FutureOptionProductCode code) {
        if (null == code || code == NOT_APPLICABLE)
            return MATCH_ANY;

        Filter filter = MAPPING.get(code);
        if (null != filter) {
            return filter;
        }
        // A new instance is built on each call, so callers must not compare these filters by
        // identity.
        return new SingleFilter(code);
    }

    /**
     * Uses only the first option entry. The input list itself, not a copy, comes back when there
     * is no option entry, when that entry is not a futures option, or when its security is not a
     * FuturesOptionSecurity.
     */
    public static List<OptionExpiration> filterExpirations(Collection<? extends SecurityEntry> entries, List<OptionExpiration> expirations) {
        SecurityEntry firstOptionEntry = SecurityEntriesUtil.getFirstOptionEntry(entries);
        if (null == firstOptionEntry)
            return expirations;

        if (!firstOptionEntry.getAssetType().isFuturesOption())
            return expirations;

        Security security = firstOptionEntry.getSecurity();
        if (!(security instanceof FuturesOptionSecurity))
            return expirations;

        return FutureOptionProductCode.filterExpirations((FuturesOptionSecurity)security, expirations);
    }

    public static List<OptionExpiration> filterExpirations(FuturesOptionSecurity security, List<OptionExpiration> expirations) {
        Filter filter = FutureOptionProductCode.getFilter(security.getProductCode());
        // The caller's list is returned as is; otherwise a new list keeps matching expirations in
        // their original order. For example, a security coded EW2 keeps expirations coded EW1 to
        // EW4 and drops ES.
        if (filter == FutureOptionProductCode.MATCH_ANY)
            return expirations;

        List<OptionExpiration> result = new ArrayList<>(expirations.size());
        for (OptionExpiration expiration : expirations) {
            if (filter.matches(expiration)) {
                result.add(expiration);
            }
        }
        return result;
    }

    /**
     * The constant with the longest name that prefixes the root wins, so "EW1..." yields EW1
     * rather than EW and "EX1..." yields EX1 rather than EX. A null or empty root, or one
     * matching no name, gives NOT_APPLICABLE.
     */
    public static FutureOptionProductCode parse(String optionRootSymbol) {
        if (!StringUtil.isPresent(optionRootSymbol))
            return NOT_APPLICABLE;

        FutureOptionProductCode best = NOT_APPLICABLE;
        // Every constant is checked rather than stopping at the first hit, because EX is declared
        // before EX1 and stopping early would return EX for a root such as "EX1...".
        for (FutureOptionProductCode code : FutureOptionProductCode.values()) {
            if (optionRootSymbol.startsWith(code.name()) && (best == NOT_APPLICABLE || code.name().length() > best.name().length()))
                best = code;
        }
        return best;
    }

    public static boolean allSameProductCode(List<? extends SecurityEntry> entries) {
        // Null or empty lists and single entries count as uniform.
        if (!CollectionUtil.isPresent(entries))
            return true;

        if (entries.size() == 1)
            return true;

        Iterator<? extends SecurityEntry> iter = entries.iterator();
        SecurityEntry first = iter.next();
        Security security = first.getSecurity();
        if (!(security instanceof FuturesOptionSecurity))
            return false;

        FuturesOptionSecurity futuresOptionSecurity = (FuturesOptionSecurity)security;
        // Later entries are tested against the first entry's family, so E1A and E5A count as the
        // same. If the first code is null or NOT_APPLICABLE the filter is MATCH_ANY, which still
        // rejects entries whose security is not a futures option.
        FutureOptionProductCode.Filter filter = FutureOptionProductCode.getFilter(futuresOptionSecurity.getProductCode());
        while (iter.hasNext()) {
            SecurityEntry entry = iter.next();
            if (!filter.matches(entry.getSecurity()))
                return false;
        }
        return true;
    }
}
