/*
 * Lets an object carry an ErrorContainer, and hasErrorDetails reports whether a non-null one is
 * set.
 */
package com.cylania.model;

public interface HasDetailedErrors {
    default boolean hasErrorDetails() {
        return null != getErrorContainer();
    }
    ErrorContainer getErrorContainer();
    void setErrorContainer(final ErrorContainer errorContainer);
}
