package com.cylania.preference.model;

import com.cylania.mapping.SourceHelper;
import com.cylania.util.DoughLogger;

import java.util.function.Function;

/**
 * Static helpers for building parse functions. This class cannot be instantiated.
 */
public final class Parsers {
    private Parsers() { }

    public static <T> Function<SourceHelper, T> skipAndLogOnError(
            Function<SourceHelper, T> delegate, DoughLogger logger) {
        // Uses a generic subject in the warning text.
        return skipAndLogOnError("persisted model entry", delegate, logger);
    }

    public static <T> Function<SourceHelper, T> skipAndLogOnError(String subject,
            Function<SourceHelper, T> delegate, DoughLogger logger) {
        // Only RuntimeException is caught, so an Error still propagates. On failure the result is
        // null, and callers must treat null as a skipped entry.
        return helper -> {
            try {
                return delegate.apply(helper);
            } catch (RuntimeException e) {
                logger.warn("Skipping malformed " + subject, e);
                return null;
            }
        };
    }
}
