package com.cylania.filter;

import com.cylania.boule.Bouleable;

/**
 * A lazy implementation of the {@link FilterCollection}. This will defer the invalidation of the filter collection
 * until the {@link #updateIfInvalid()} method is called.
 */
public class LazyFilterCollection<T extends Bouleable> extends FilterCollection<T> {

    private boolean invalid = false;

    @Override
    protected void invalidateCollection() {
        // Only marks the collection. The parent's invalidation runs later, in updateIfInvalid.
        invalid = true;
    }

    /**
     * Returns true only when a deferred invalidation was run. The flag is cleared, so a second
     * call is a no-op.
     */
    public boolean updateIfInvalid() {
        if(false == invalid) {
            return false;
        }

        super.invalidateCollection();
        invalid = false;

        return true;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
