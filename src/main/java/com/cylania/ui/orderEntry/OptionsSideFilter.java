/*
 * Enum of option-side filters, exposed to JavaScript through JsInterop, where ALL counts as
 * covering both calls and puts in the includes checks.
 */
package com.cylania.ui.orderEntry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jsinterop.annotations.JsType;

@JsType
public enum OptionsSideFilter {
    ALL,
    CALLS,
    PUTS;

    /**
     * The sets are unmodifiable EnumSets, so the membership tests in includesCalls and
     * includesPuts cannot change at runtime.
     */
    private static final Set<OptionsSideFilter> INCLUDES_CALLS =
            Collections.unmodifiableSet(EnumSet.of(ALL, CALLS));
    private static final Set<OptionsSideFilter> INCLUDES_PUTS =
            Collections.unmodifiableSet(EnumSet.of(ALL, PUTS));

    /**
     * whether this option set contains call security types
     */
    public boolean includesCalls() {
        return INCLUDES_CALLS.contains(this);
    }

    /**
     * whether this option set contains put security types
     */
    public boolean includesPuts() {
        return INCLUDES_PUTS.contains(this);
    }

    /**
     * Unlike includesCalls, this returns false for ALL; only the CALLS constant matches.
     */
    public boolean isCalls() {
        return this == CALLS;
    }

    public boolean isPuts() {
        return this == PUTS;
    }

    public boolean isAll() {
        return this == ALL;
    }
}
