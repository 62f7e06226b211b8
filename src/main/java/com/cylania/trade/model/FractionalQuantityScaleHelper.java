/*
 * Resolves the pair of increment scales that applies to a security. Implementations supply two
 * maps, one keyed by security and one by asset type. getScale looks in the security map first,
 * then in the asset type map, and finally falls back to DEFAULT with both scales at 0.
 */
package com.cylania.trade.model;

import java.util.Map;

public interface FractionalQuantityScaleHelper {

    class Entry {
        public Entry(final int maxIncrementScale, final int minIncrementScale) {
            this.maxIncrementScale = maxIncrementScale;
            this.minIncrementScale = minIncrementScale;
        }

        private final int maxIncrementScale;
        private final int minIncrementScale;

        public int getMaxIncrementScale() {
            return this.maxIncrementScale;
        }

        public int getMinIncrementScale() {
            return this.minIncrementScale;
        }
    }

    /**
     * Used when the security is null or neither map has an entry for it.
     */
    Entry DEFAULT = new Entry(0, 0);


    default Entry getScale(final Security security) {
        if(null == security) {
            return FractionalQuantityScaleHelper.DEFAULT;
        }

        Entry firstBySecurity = getAllSecurityScales().get(security);
        if(null != firstBySecurity) {
            return firstBySecurity;
        }

        // Reached only when the security has no entry of its own, so a security entry always takes
        // precedence over its asset type entry.
        Entry secondByAssetType = getAllAssetTypeScales().get(security.getAssetType());
        if(null != secondByAssetType) {
            return secondByAssetType;
        }


        return FractionalQuantityScaleHelper.DEFAULT;
    }

    Map<Security, Entry> getAllSecurityScales();
    Map<AssetType, Entry> getAllAssetTypeScales();
}
