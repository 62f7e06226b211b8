package com.cylania.trade.model;

import jsinterop.annotations.JsType;

@JsType @SuppressWarnings("unused")
public enum SimplifiedAssetType {
    UNDERLYING,
    CALL, //LONG CALL / SHORT CALL
    PUT; //LONG PUT / SHORT PUT

    /**
     * CALL or PUT only for OPTION or FUTURES_OPTION with a call/put type set; anything else is
     * UNDERLYING. This runs inside the Security constructor before rootSymbol is assigned, so it
     * must not read it.
     */
    public static SimplifiedAssetType get(Security security) {
        AssetType assetType = security.getAssetType();
        OptionType optionType = security.getCallOrPut();

        if (null == optionType || (assetType != AssetType.OPTION && assetType != AssetType.FUTURES_OPTION)) {
            //Might never be this but ensure that a non-option (or unknown option) is not classified as option trade by
            //some edge case
            return SimplifiedAssetType.UNDERLYING;
        }

        //If this is non-null, then we know it's an option security.

        return security.isCall() ? SimplifiedAssetType.CALL : SimplifiedAssetType.PUT;
    }
}
