/*
 * Holds the option chains keyed by chain type. It builds on ArrayProxyMap with a key accessor that
 * reads and writes each chain's type, and uses OptionChain::new as the element factory.
 */
package com.cylania.trade.model;

import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;

public class OptionChains extends ArrayProxyMap<OptionChainType, OptionChain> {

    public static KeyAccessor<OptionChainType, OptionChain> KEY_ACCESSOR = new KeyAccessor<OptionChainType, OptionChain>() {
        @Override
        public OptionChainType get(OptionChain object) {
            return object.getOptionChainType();
        }

        @Override
        public void set(OptionChain object, OptionChainType value) {
            object.setOptionChainType(value);
        }
    };

    public OptionChains(int size) {
        super(OptionChain.class, size, KEY_ACCESSOR, OptionChain::new);
    }
}
