/*
 * FeatureFlagManager has no state or methods, only an injectable constructor that takes no
 * arguments.
 */
package com.cylania.permission;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class FeatureFlagManager {

    @Inject
    public FeatureFlagManager() {
        super();
    }
}
