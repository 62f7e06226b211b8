/*
 * Holds the security selected in the UI as an observable property and derives four read-only
 * properties from it: the underlying security, the underlying's quote, the selected security's own
 * quote and a translated symbol. Setting selectedSecurity fires an observer that unsubscribes the
 * previous quotes, looks up new ones through QuoteService and updates the derived values. It is
 * linked to OrderEntryLoadingState both ways: underlying-security changes there become the
 * selected security, and a newly derived underlying that is not an indicator is pushed back there.
 */
package com.cylania.ui.manager;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;

import dagger.Reusable;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.Tuple;

@Reusable
public class SelectedSecurityManager extends BouleObject {
 
 @JsType
 public enum Property implements Key {
  selectedUnderlyingSecurity,
  selectedSecurity,
  selectedUnderlyingQuote,
  selectedQuote,
  selectedSymbol;
 }
 
 /**
  * The read-only wrappers change only through this class's private setters; callers receive
  * read-only views.
  */
 private final BouleReadOnlyWrapperProperty<Security> selectedUnderlyingSecurity = new BouleReadOnlyWrapperProperty<>(this, Property.selectedUnderlyingSecurity);
 private final BouleReadOnlyWrapperProperty<UnderlyingQuote> selectedUnderlyingQuote = new BouleReadOnlyWrapperProperty<>(this, Property.selectedUnderlyingQuote);
 private final BouleReadOnlyWrapperProperty<Quote> selectedQuote = new BouleReadOnlyWrapperProperty<>(this, Property.selectedQuote);
 private final BouleReadOnlyWrapperProperty<String> selectedSymbol = new BouleReadOnlyWrapperProperty<>(this, Property.selectedSymbol);
 
 /**
  * The only property callers can write; a null value passes validation and clears every derived
  * value.
  */
 private final BouleProperty<Security> selectedSecurity = new BouleProperty<Security>(this, Property.selectedSecurity) {
  @Override
  protected Security validate(Security value) {
   // a selected bond is ignored and the current value is kept
   return value != null && value.getAssetType().isBond() ? get() : value;
  }
 };
 
 private final OrderEntryLoadingState orderEntryLoadingState;
 /**
  * A strong reference to a handler that is registered only through a WeakObserver, so it lives as
  * long as this manager.
  */
 private final Observer<ChangeEvent> handleOrderEntrySecurityChanged;
 /**
  * The registered weak wrapper is stored so that tear-down can remove exactly that instance.
  */
 private final Observer<ChangeEvent> weakHandleOrderEntrySecurityChanged;
 
 @Inject
 public SelectedSecurityManager(OrderEntryLoadingState orderEntryLoadingState, QuoteService quoteService) {
  // keeps the selected security and the order entry underlying security in sync
  this.orderEntryLoadingState = orderEntryLoadingState;
  // Any underlying-security change event from the order entry sets that security as selected,
  // including one caused by the push in the selection observer below.
  handleOrderEntrySecurityChanged = event -> setSelectedSecurity(orderEntryLoadingState.getUnderlyingSecurity());
  weakHandleOrderEntrySecurityChanged = orderEntryLoadingState.addObserver(OrderEntryLoadingState.Property.underlyingSecurity,
          new WeakObserver<>(handleOrderEntrySecurityChanged));
  registerForTearDown(() -> {
   orderEntryLoadingState.removeObserver(OrderEntryLoadingState.Property.underlyingSecurity, weakHandleOrderEntrySecurityChanged);
  });
  
  // Runs after each accepted change of selectedSecurity and reads the old quotes before
  // overwriting them so they can be unsubscribed.
  addObserver(Property.selectedSecurity, event -> {
   // unsubscribe the previously selected quotes
   UnderlyingQuote selectedUnderlyingQuote = getSelectedUnderlyingQuote();
   if (null != selectedUnderlyingQuote) {
    quoteService.unsubscribeQuote(selectedUnderlyingQuote);
   }
   Quote selectedQuote = getSelectedQuote();
   if (null != selectedQuote) {
    quoteService.unsubscribeQuote(selectedQuote);
   }
   Security newValue = getSelectedSecurity();
   if (null != newValue) {
    // An asset type with no mapping gives a null tuple, which leaves the underlying quote,
    // underlying security and symbol null while the security's own quote is still fetched.
    Tuple<UnderlyingQuote, Security> underlyingTuple = getUnderlyingQuote(quoteService, newValue);
    Security underlyingSecurity = null != underlyingTuple ? underlyingTuple.getSecond() : null;
    setSelectedUnderlyingQuote(null != underlyingTuple ? underlyingTuple.getFirst() : null);
    setSelectedUnderlyingSecurity(underlyingSecurity);
    setSelectedQuote(quoteService.getQuote(newValue));
    // The symbol is derived from the underlying rather than from the selected security, so an
    // option gets its underlying's symbol.
    setSelectedSymbol(TwSymbolUtil.INSTANCE.translate(underlyingSecurity));
    
    // Indicator underlyings are not pushed to the order entry.
    if (null != underlyingSecurity && underlyingSecurity.getAssetType() != AssetType.INDICATOR) {
     orderEntryLoadingState.setUnderlyingSecurity(underlyingSecurity);
    }
   } else {
    // Clearing the selection clears every derived value but leaves the order entry's underlying as
    // it was.
    setSelectedUnderlyingQuote(null);
    setSelectedUnderlyingSecurity(null);
    setSelectedQuote(null);
    setSelectedSymbol(null);
   }
  });
 }
 
 @JsMethod
 public BouleReadOnlyProperty<Security> selectedUnderlyingSecurityProperty() {
  return selectedUnderlyingSecurity.getReadOnlyProperty();
 }
 
 @JsProperty
 public Security getSelectedUnderlyingSecurity() {
  return selectedUnderlyingSecurity.get();
 }
 
 private void setSelectedUnderlyingSecurity(Security selectedUnderlyingSecurity) {
  this.selectedUnderlyingSecurity.set(selectedUnderlyingSecurity);
 }
 
 @JsMethod
 public BouleProperty<Security> selectedSecurityProperty() {
  return selectedSecurity;
 }
 
 @JsProperty
 public Security getSelectedSecurity() {
  return selectedSecurity.get();
 }
 
 @JsProperty
 public void setSelectedSecurity(Security selectedSecurity) {
  this.selectedSecurity.set(selectedSecurity);
 }

 @JsMethod
 public BouleReadOnlyProperty<UnderlyingQuote> selectedUnderlyingQuoteProperty() {
  return selectedUnderlyingQuote.getReadOnlyProperty();
 }
 
 @JsProperty
 public UnderlyingQuote getSelectedUnderlyingQuote() {
  return selectedUnderlyingQuote.get();
 }
 
 private void setSelectedUnderlyingQuote(UnderlyingQuote selectedUnderlyingQuote) {
  this.selectedUnderlyingQuote.set(selectedUnderlyingQuote);
 }
 
 @JsMethod
 public BouleReadOnlyProperty<Quote> selectedQuoteProperty() {
  return selectedQuote.getReadOnlyProperty();
 }
 
 @JsProperty
 public Quote getSelectedQuote() {
  return selectedQuote.get();
 }
 
 private void setSelectedQuote(Quote selectedQuote) {
  this.selectedQuote.set(selectedQuote);
 }
 
 @JsMethod
 public BouleReadOnlyProperty<String> selectedSymbolProperty() {
  return selectedSymbol.getReadOnlyProperty();
 }
 
 @JsProperty
 public String getSelectedSymbol() {
  return selectedSymbol.get();
 }
 
 private void setSelectedSymbol(String selectedSymbol) {
  this.selectedSymbol.set(selectedSymbol);
 }
 
 /**
  * Maps a security to the quote to follow and the security that quote belongs to. Stocks, indexes,
  * warrants, futures, indicators and crypto map to themselves, while options and futures options
  * map to their underlying; an option on a stock yields the stock's quote paired with the stock.
  * Null input and any other asset type return null.
  */
 public static Tuple<UnderlyingQuote, Security> getUnderlyingQuote(QuoteService quoteService, Security security) {
  if (null == security) {
   return null;
  }
  
  switch(security.getAssetType()) {
   case STOCK:
   case INDEX:
   case WARRANT:
    return Tuple.of(quoteService.getStockQuote(security), security);
   case OPTION:
    return Tuple.of(quoteService.getStockQuote(security.getUnderlyingSecurity()), security.getUnderlyingSecurity());
   case FUTURES:
    return Tuple.of(quoteService.getFuturesQuote(security), security);
   case FUTURES_OPTION:
    return Tuple.of(quoteService.getFuturesQuote(security.getUnderlyingSecurity()), security.getUnderlyingSecurity());
   case INDICATOR:
    return Tuple.of(quoteService.getIndicatorQuote(security), security);
   case CRYPTO:
    return Tuple.of(quoteService.getCryptoQuote(security), security);
   default:
    return null;
  }
  
 }
}
