/*
 * Models one option chain for an underlying security and chain type, holding its expirations keyed
 * by date, related chains keyed by type, deliverables and shares per contract. Expirations are
 * searched by date through OptionExpirations, and contains matches a security entry on both
 * underlying and chain type. The list of available types is derived from the chain itself on first
 * read and then cached. Emptiness takes into account both the expirations and the related chains.
 */
package com.cylania.trade.model;

import com.cylania.trade.util.OptionChainTypeUtil;
import com.cylania.trade.util.UnderlyingUtil;
import com.cylania.util.NumericFindingMode;
import com.cylania.util.RequestState;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import jsinterop.annotations.JsProperty;

import tasty.common.util.CollectionUtil;

public class OptionChain extends RequestState {
    private Security underlyingSecurity;
    /**
     * Starts non-null, so findNearestExpiration can search before any setter runs; setExpirations
     * must not be given null or that search throws.
     */
    private OptionExpirations expirations = new OptionExpirations(10);
    private String rootSymbol;
    private OptionChainType optionChainType;
    private OptionChains relatedOptionChains = new OptionChains(2);
    private List<OptionChainType> availableTypes;
    private List<Deliverable> deliverables;
    private double sharesPerContract;

    public boolean contains(SecurityEntry entry) {
        // A null entry yields false rather than throwing; the chain type is then compared by
        // identity, so a matching underlying with a different chain type still yields false.
        if (null == entry) return false;
        final Security security = entry.getSecurity();
        return UnderlyingUtil.isSameUnderlying(security, underlyingSecurity)
               && security.getOptionChainType() == optionChainType;
    }

    public double getSharesPerContract() {
        return sharesPerContract;
    }

    public void setSharesPerContract(double sharesPerContract) {
        this.sharesPerContract = sharesPerContract;
    }

    public String getRootSymbol() {
        return rootSymbol;
    }

    public void setRootSymbol(String rootSymbol) {
        this.rootSymbol = rootSymbol;
    }

    @JsProperty
    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }

    public void setUnderlyingSecurity(Security underlyingSecurity) {
        this.underlyingSecurity = underlyingSecurity;
    }

    @JsProperty
    public OptionExpirations getExpirations() {
        return expirations;
    }

    public void setExpirations(OptionExpirations expirations) {
        this.expirations = expirations;
    }

    public OptionChainType getOptionChainType() {
        return optionChainType;
    }

    public void setOptionChainType(OptionChainType optionChainType) {
        this.optionChainType = optionChainType;
    }

    public OptionChains getRelatedOptionChains() {
        return relatedOptionChains;
    }

    public void setRelatedOptionChains(OptionChains relatedOptionChains) {
        this.relatedOptionChains = relatedOptionChains;
    }

    public List<OptionChainType> getAvailableTypes() {
        // Computed once from this chain's state at first read and cached; later changes to
        // expirations or related chains do not refresh it unless setAvailableTypes is called
        // again.
        if (null == availableTypes) {
            setAvailableTypes(OptionChainTypeUtil.getAvailableTypes(this));
        }
        return availableTypes;
    }

    public void setAvailableTypes(List<OptionChainType> availableTypes) {
        // Wraps the list read-only, so callers of getAvailableTypes cannot modify it; a null
        // argument throws NullPointerException.
        this.availableTypes = Collections.unmodifiableList(availableTypes);
    }

    public List<Deliverable> getDeliverables() {
        return deliverables;
    }

    public void setDeliverables(List<Deliverable> deliverables) {
        this.deliverables = deliverables;
    }

    public OptionExpiration findNearestExpiration(Date targetDate, NumericFindingMode mode) {
        return expirations.findExpiration(targetDate, mode);
    }

    @JsProperty
    public boolean isEmpty() {
        // Reports empty only when neither related chains nor expirations are present, so a chain
        // with related chains but no expirations of its own is not empty.
        return !CollectionUtil.isPresent(relatedOptionChains)
                && !CollectionUtil.isPresent(expirations);
    }

    @Override
    public String toString() {
        // Prints only the underlying and type, which keeps OptionExpiration.toString, which embeds
        // its chain, from expanding into every expiration.
        return "OptionChain{" +
                "underlyingSecurity=" + underlyingSecurity +
                ", optionChainType=" + optionChainType +
                '}';
    }
}
