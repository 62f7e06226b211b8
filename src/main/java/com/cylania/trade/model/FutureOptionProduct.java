/*
 * Keeps a shared static registry of option products, keyed first by the future root they trade on
 * and then by their own root, and answers lookups by future root or by a futures security.
 * register fills the two-level map, lookupProducts returns the values of one inner map, and
 * lookupExpirationTimes merges each product's expiration times into a set, which relies on
 * ExpirationTime's equals and hashCode to drop duplicates. Products and expiration times are built
 * only through static create methods and their fields are set once. A lookup sees only products
 * registered before it runs.
 */
package com.cylania.trade.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jsinterop.annotations.JsMethod;

import tasty.common.util.StringUtil;

public class FutureOptionProduct {

    /**
     * Outer key is the future root symbol; the inner map goes from the option root symbol to the
     * product.
     */
    private static final Map<String, Map<String, FutureOptionProduct>> LOOKUP_MAP = new HashMap<>();
    /**
     * The inner map is created the first time a future root is seen. A later product with the same
     * future root and root replaces the earlier one, and an empty collection changes nothing.
     */
    public static void register(Collection<FutureOptionProduct> products) {
        for (FutureOptionProduct product : products) {
            String futureRootSymbol = product.getFutureRootSymbol();

            if (!LOOKUP_MAP.containsKey(futureRootSymbol)) {
                LOOKUP_MAP.put(futureRootSymbol, new HashMap<>());
            }

            LOOKUP_MAP.get(futureRootSymbol)
                      .put(product.getRootSymbol(), product);
        }
    }

    /**
     * Returns null, not an empty collection, for a future root that was never registered, so
     * callers must check. The result is the inner map's values view, so later register calls for
     * the same root show up in it.
     */
    public static Collection<FutureOptionProduct> lookupProducts(String futureRootSymbol) {
        if (!LOOKUP_MAP.containsKey(futureRootSymbol)) {
            return null;
        }

        return LOOKUP_MAP.get(futureRootSymbol)
                         .values();
    }
    @JsMethod
    public static Collection<FutureOptionProduct> lookupProducts(FuturesSecurity security) {
        // Uses the security's root symbol as the future root key; a null security throws
        // NullPointerException.
        return lookupProducts(security.getRootSymbol());
    }

    public static Collection<ExpirationTime> lookupExpirationTimes(String futureRootSymbol) {
        Collection<FutureOptionProduct> products = lookupProducts(futureRootSymbol);
        if (null == products) {
            return null;
        }

        // Collecting into a set removes repeats: products listing [A, B] and [B, C] yield {A, B,
        // C}. The order of the result is not defined.
        return products.stream()
                       .map(p -> p.getExpirationTimes())
                       .flatMap(Collection::stream)
                       .collect(Collectors.toSet());
    }
    public static Collection<ExpirationTime> lookupExpirationTimes(FuturesSecurity security) {
        return lookupExpirationTimes(security.getRootSymbol());
    }

    public static FutureOptionProduct create(String futureRootSymbol, String rootSymbol, boolean supported,
                                             OptionExpirationType expirationType, List<ExpirationTime> expirationTimes,
                                             boolean amSettled) {
        return new FutureOptionProduct(futureRootSymbol, rootSymbol, supported, expirationType, expirationTimes,
                                       amSettled);
    }

    private final String futureRootSymbol;
    private final String rootSymbol;
    private final boolean supported;
    private final OptionExpirationType expirationType;
    private final List<ExpirationTime> expirationTimes;
    private final boolean amSettled;

    private FutureOptionProduct(String futureRootSymbol, String rootSymbol, boolean supported,
                                OptionExpirationType expirationType, List<ExpirationTime> expirationTimes,
                                boolean amSettled) {
        this.futureRootSymbol = futureRootSymbol;
        this.rootSymbol = rootSymbol;
        this.supported = supported;
        this.expirationType = expirationType;
        this.expirationTimes = expirationTimes;
        this.amSettled = amSettled;
    }

    public String getFutureRootSymbol() { return futureRootSymbol; }
    public String getRootSymbol() { return rootSymbol; }
    public boolean isSupported() { return supported; }
    public OptionExpirationType getExpirationType() { return expirationType; }
    public List<ExpirationTime> getExpirationTimes() { return expirationTimes; }
    public boolean isAmSettled() { return amSettled; }

    public static class ExpirationTime {
        /**
         * Derives the zone by parsing rawTimezone; the overload below takes the zone as given and
         * does not check it against the raw text.
         */
        public static ExpirationTime create(OptionExpirationType expirationType, int offsetSeconds, String rawTimezone,
                                            String rawTiming) {
            return new ExpirationTime(expirationType, offsetSeconds, rawTimezone, rawTiming, Zone.parse(rawTimezone));
        }
        public static ExpirationTime create(OptionExpirationType expirationType, int offsetSeconds, String rawTimezone,
                                            String rawTiming, Zone timezone) {
            return new ExpirationTime(expirationType, offsetSeconds, rawTimezone, rawTiming, timezone);
        }

        private final OptionExpirationType expirationType;
        private final int offsetSeconds;
        private final String rawTimezone;
        private final String rawTiming;
        private final Zone timezone;

        private ExpirationTime(OptionExpirationType expirationType, int offsetSeconds, String rawTimezone,
                               String rawTiming, Zone timezone) {
            this.expirationType = expirationType;
            this.offsetSeconds = offsetSeconds;
            this.rawTimezone = rawTimezone;
            this.rawTiming = rawTiming;
            this.timezone = timezone;
        }

        public OptionExpirationType getExpirationType() { return expirationType; }
        public int getOffsetSeconds() { return offsetSeconds; }
        public String getRawTimezone() { return rawTimezone; }
        public String getRawTiming() { return rawTiming; }
        public Zone getTimezone() { return timezone; }

        /**
         * Compares only the offset and the raw timezone text, ignoring expiration type, raw timing
         * and parsed zone, so two times that differ only in raw timing count as the same.
         */
        public boolean isSameTimeAs(ExpirationTime other) {
            return getOffsetSeconds() == other.getOffsetSeconds()
                    && getRawTimezone().equals(other.getRawTimezone());
        }
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof ExpirationTime)) return false;

            ExpirationTime that = (ExpirationTime)other;
            // Zones are enum constants, so identity comparison is enough for them.
            return this.getExpirationType() == that.getExpirationType()
                    && this.getOffsetSeconds() == that.getOffsetSeconds()
                    && this.getRawTimezone().equals(that.getRawTimezone())
                    && this.getRawTiming().equals(that.getRawTiming())
                    && this.getTimezone() == that.getTimezone();
        }
        @Override
        public int hashCode() {
            // Uses the same five fields as equals, so equal values get equal hashes. Offset
            // seconds are added unweighted, for example 3600 adds 3600, and an overflowing sum
            // simply wraps.
            return 53
                    + 23*this.getExpirationType().hashCode()
                    + this.getOffsetSeconds()
                    + 31*this.getRawTimezone().hashCode()
                    + 11*this.getRawTiming().hashCode()
                    + this.getTimezone().hashCode();
        }

        public enum Zone {
            UNKNOWN("", ""),

            LONDON("London Zone", "London"),
            NEW_YORK("Market Zone", "New York");

            private final String display;
            private final String serialized;

            /**
             * The serialized text comes first and the display text second: NEW_YORK is serialized
             * as "Market Zone" but shown as "New York".
             */
            Zone(String serialized, String display) {
                this.display = display;
                this.serialized = serialized;
            }

            public String getDisplay() { return this.display; }
            public String getSerialized() { return this.serialized; }
            public boolean isUnknown() { return UNKNOWN == this; }

            /**
             * Empty input gives UNKNOWN. Other input is trimmed and must match serialized text
             * exactly, case included: " London Zone " gives LONDON, while "london zone" gives
             * UNKNOWN.
             */
            public static Zone parse(String raw) {
                if (StringUtil.isEmpty(raw)) {
                    return UNKNOWN;
                }
                return Arrays.stream(values())
                             .filter(v -> v.getSerialized().equals(raw.trim()))
                             .findFirst()
                             .orElse(UNKNOWN);
            }
        }
    }
}
