/*
 * Collects teardown targets and tears them all down once, in registration order. After the first
 * tearDown the list is null, so a second tearDown throws IllegalStateException and register throws
 * NullPointerException.
 */
package com.cylania.boule;

import java.util.ArrayList;
import java.util.List;

public class TearDownRegistry implements TearDownable {
    protected List<TearDownable> registry = new ArrayList<>();

    public void register(TearDownable target) {
        registry.add(target);
    }

    @Override
    public void tearDown() {
        if (null == registry) {
            throw new IllegalStateException("TearDown already invoked, should not be called again");
        }
        for (TearDownable target : registry) {
            target.tearDown();
        }
        registry = null;
    }
}
