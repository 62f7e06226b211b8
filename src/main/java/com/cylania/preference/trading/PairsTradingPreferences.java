/*
 * Holds the pairs-trading settings: a list of pair equations, a chart period, two symbols and a
 * notional flag. Each setting lives in a field object built with this instance and a Property key,
 * and the getters and setters delegate to those fields. Securities are kept as symbol text and
 * converted through TwSymbolUtil on each get and set. Instances come from
 * PairsTradingPreferencesPlugin.createPreferences, which supplies the JSON helpers the equation
 * list needs.
 */
package com.cylania.preference.trading;

import com.cylania.boule.Key;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.net.JsonResponseConverter;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.JsonDeSerArrayField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.preference.model.StringField;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.PairsEquation;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.ui.model.PriceHistoryChartPeriod;
import com.cylania.util.BiMap;

import java.util.Arrays;
import java.util.List;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;

public class PairsTradingPreferences extends NamespacePreferences {

  public enum Property implements Key
  {
    equations,
    chartPeriod,
    leftSymbol,
    rightSymbol,
    includeNotional,
  }

  private final JsonDeSerArrayField<PairsEquation> equations;

  /**
   * Defaults to YEAR, and the BiMap pairs only MONTH, YEAR and DAY with a string, such as MONTH
   * with "month".
   */
  private final EnumField<PriceHistoryChartPeriod> chartPeriod = new EnumField<PriceHistoryChartPeriod>(
          this, Property.chartPeriod, PriceHistoryChartPeriod.YEAR, BiMap
          .enums(PriceHistoryChartPeriod.class)
          .map(PriceHistoryChartPeriod.MONTH, "month")
          .map(PriceHistoryChartPeriod.YEAR, "year")
          .map(PriceHistoryChartPeriod.DAY, "day")
          .done()
  );

  private final StringField leftSymbol = new StringField(this, Property.leftSymbol, "SPY");
  private final StringField rightSymbol = new StringField(this, Property.rightSymbol, "QQQ");
  private final BooleanField includeNotional = new BooleanField(this, Property.includeNotional, true);

  public PairsTradingPreferences(
          PreferenceUpdateState updateState,
          PairsTradingPreferencesPlugin plugin,
          JsonResponseConverter jsonResponseConverter,
          JsonBuilderFactory jsonBuilderFactory)
  {
    super(updateState, plugin);
    // Built here rather than at its declaration because it needs the converter and builder factory
    // passed to the constructor. The default is one equation that buys one unit of the stock the
    // left symbol defaults to and sells one unit of the right one.
    this.equations = new JsonDeSerArrayField<PairsEquation>(
            this,
            Property.equations,
            PairsEquation.class,
            jsonResponseConverter,
            jsonBuilderFactory,
            new PairsEquation[]{ PairsEquation.create(Action.BUY, Security.stock("SPY"), Quantity.ONE, Action.SELL, Security.stock("QQQ"), Quantity.ONE) },
            PairsEquation::new,
            PairsEquation.DESER
    );
  }

  @Deprecated // Use getEquationList()
  public PairsEquation[] getEquations() {
    // Copies the list into a fresh array on each call, so writing to the returned array leaves the
    // stored list as it was.
    return equations.getValue().toArray(new PairsEquation[0]);
  }

  @Deprecated // Use setEquationList()
  public void setEquations(PairsEquation[] equations) {
    // Arrays.asList wraps the caller's array as a fixed-size view rather than a copy, and a null
    // array throws NullPointerException.
    this.equations.setValue(Arrays.asList(equations));
  }

  public List<PairsEquation> getEquationList() {
    return equations.getValue();
  }

  public void setEquationList(List<PairsEquation> pairsEquations) {
    this.equations.setValue(pairsEquations);
  }


  public PriceHistoryChartPeriod getChartPeriod() {
    return chartPeriod.getValue();
  }

  public void setChartPeriod(PriceHistoryChartPeriod value) {
    this.chartPeriod.setValue(value);
  }


  public Security getLeftSecurity() {
    // Parses the stored symbol text on every call, since no Security is kept here.
    return TwSymbolUtil.INSTANCE.parse(leftSymbol.getValue());
  }

  public void setLeftSecurity(Security value) {
    // Stores the security as the symbol text TwSymbolUtil translates it to, which is the form
    // getLeftSecurity parses back.
    this.leftSymbol.setValue(TwSymbolUtil.INSTANCE.translate(value));
  }

  public Security getRightSecurity() {
    return TwSymbolUtil.INSTANCE.parse(rightSymbol.getValue());
  }

  public void setRightSecurity(Security value) {
    this.rightSymbol.setValue(TwSymbolUtil.INSTANCE.translate(value));
  }


  public boolean isIncludeNotional() {
    return this.includeNotional.getValue();
  }

  public void setIncludeNotional(Boolean value) {
    this.includeNotional.setValue(value);
  }

  /**
   * Exposes the field object itself to JavaScript, so callers there can read and write the flag
   * through it.
   */
  @JsMethod
  public BooleanField includeNotionalField() {
    return this.includeNotional;
  }
}
