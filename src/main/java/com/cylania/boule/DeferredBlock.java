/*
 * Hands out a one-shot handle that ends an owner's grouped property changes; close() only calls
 * end(), so the handle works in try-with-resources.
 */
package com.cylania.boule;

/**
 * Returned by {@link Bouleable#beginPropertyChanges()}; ending it releases the grouped changes of
 * its owner. Ending it again does nothing. {@link #NO_OP} is handed out when there is nothing to end.
 */
public class DeferredBlock implements AutoCloseable {
    public static final DeferredBlock NO_OP = new DeferredBlock(null);

    private Bouleable owner;

    public DeferredBlock(Bouleable owner) {
        this.owner = owner;
    }

    /**
     * Releases the deferred changes of the owner, once.
     */
    public void end() {
        if (null != owner) {
            // The owner is cleared before endPropertyChanges runs, so a nested end() or close()
            // during that call finds null and returns.
            Bouleable local = owner;
            owner = null;
            local.endPropertyChanges();
        }
    }

    @Override
    public void close() {
        end();
    }
}
