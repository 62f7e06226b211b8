package com.cylania.boule.computed;

import com.cylania.boule.Key;

/**
 * A {@link Computer} that reads the value held under {@link #getProperty()} on its source.
 */
public interface Getter<ReturnType, SourceType> extends Computer<ReturnType, SourceType> {
    /**
     * @return the key of the property this getter reads
     */
    Key getProperty();
}
