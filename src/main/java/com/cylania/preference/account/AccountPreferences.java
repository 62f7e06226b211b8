/*
 * Holds the account namespace's preferences, with one typed field per enum key, each with its
 * default. Getters and setters delegate to those fields. The nested dashboard node and a map of
 * per-account nodes are built with this object as their parent. The beta-weighting field stores
 * text, and it is converted to and from a Security on every read and write. Several methods return
 * the field object itself rather than its value.
 */
package com.cylania.preference.account;

import com.cylania.boule.Key;
import com.cylania.pop.PopCalculationParams;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.IntegerField;
import com.cylania.preference.model.MapField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.preference.model.StringArrayField;
import com.cylania.preference.model.StringField;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

import jsinterop.annotations.JsProperty;

public class AccountPreferences extends NamespacePreferences {

	/**
	 * Its symbol text is the default for betaWeightingSymbol and the reference value for
	 * isBetaWeightSymbolSetToDefault.
	 */
	public static final Security DEFAULT_BETA_SYMBOL = PopCalculationParams.BETA_SYMBOL;


	/**
	 * The update state and the plugin go straight to the base class.
	 * AccountPreferencesPlugin.createPreferences passes its root state here.
	 */
	public AccountPreferences(PreferenceUpdateState updateState, AccountPreferencesPlugin plugin) {

		super(updateState, plugin);
	}


	/**
	 * Only the scalar fields have keys here. The dashboard node and the per-account map are keyed
	 * by "dashboard" and IndividualAccountPreferences.INDIVIDUAL_ACCOUNT.
	 */
	public enum Property implements Key {
		showWorkingOrders,
		showGainPercentages,
		showNetPositionData,
		collapseHeader,
		privacy,
		itmMinimumDaysToExpiration,
		expandGraph,
		showOptionsOnlyTable,
		obscurePublicTradeQuantities,
		showPortfolioGainColumn,
		betaWeightingSymbol,
		excludedAccounts,
		currentAccount,
		showDeltaEtfEquivalentForFutures,
		showAccountTableTotals
	}

	/**
	 * Getters in this class return primitives, while setters take boxed values that go to the
	 * field unchanged.
	 */
	private final BooleanField showWorkingOrders = new BooleanField(this, Property.showWorkingOrders, true);

	public boolean getShowWorkingOrders() { return showWorkingOrders.getValue(); }

	public void setShowWorkingOrders(Boolean flag) { showWorkingOrders.setValue(flag); }


	private final BooleanField showGainPercentages = new BooleanField(this, Property.showGainPercentages, false);

	public boolean getShowGainPercentages() { return showGainPercentages.getValue(); }

	public void setShowGainPercentages(Boolean flag) { showGainPercentages.setValue(flag); }


	private final BooleanField showNetPositionData = new BooleanField(this, Property.showNetPositionData, true);

	public boolean getShowNetPositionData() { return showNetPositionData.getValue(); }

	public void setShowNetPositionData(Boolean flag) { showNetPositionData.setValue(flag);}


	private final BooleanField collapseHeader = new BooleanField(this, Property.collapseHeader, false);

	public boolean getCollapseHeader() { return collapseHeader.getValue(); }

	public void setCollapseHeader(Boolean flag) { collapseHeader.setValue(flag); }


	private final BooleanField privacy = new BooleanField(this, Property.privacy, false);

	/**
	 * Returns the field object itself rather than its current value.
	 */
	public BooleanField privacyField() { return privacy; }

	/**
	 * jsinterop exposes this getter to JavaScript as a property.
	 */
	@JsProperty
	public boolean getPrivacy() { return privacy.getValue(); }

	public void setPrivacy(Boolean flag) { privacy.setValue(flag); }


	/**
	 * Defaults to 4 until a value is set.
	 */
	private final IntegerField itmMinimumDaysToExpiration
			= new IntegerField(this, Property.itmMinimumDaysToExpiration, 4);

	public int getItmMinimumDaysToExpiration() { return itmMinimumDaysToExpiration.getValue(); }

	public void setItmMinimumDaysToExpiration(Integer number) { itmMinimumDaysToExpiration.setValue(number); }


	private final BooleanField expandGraph = new BooleanField(this, Property.expandGraph, false);

	public boolean getExpandGraph() { return expandGraph.getValue(); }

	public void setExpandGraph(Boolean flag) { expandGraph.setValue(flag); }


	private final BooleanField showOptionsOnlyTable = new BooleanField(this, Property.showOptionsOnlyTable, false);

	public boolean getShowOptionsOnlyTable() { return showOptionsOnlyTable.getValue(); }

	public void setShowOptionsOnlyTable(Boolean flag) { showOptionsOnlyTable.setValue(flag); }


	private final BooleanField obscurePublicTradeQuantities
			= new BooleanField(this, Property.obscurePublicTradeQuantities, false);

	public boolean getObscurePublicTradeQuantities() { return obscurePublicTradeQuantities.getValue(); }

	public void setObscurePublicTradeQuantities(Boolean flag) {

		obscurePublicTradeQuantities.setValue(flag);
	}


	private final BooleanField showPortfolioGainColumn
			= new BooleanField(this, Property.showPortfolioGainColumn, true);

	public boolean getShowPortfolioGainColumn() { return showPortfolioGainColumn.getValue(); }

	public void setShowPortfolioGainColumn(Boolean flag) { showPortfolioGainColumn.setValue(flag); }


	/**
	 * Stores the symbol as text. It starts as the default beta symbol's text, not as a Security.
	 */
	private final StringField betaWeightingSymbol
			= new StringField(this, Property.betaWeightingSymbol, DEFAULT_BETA_SYMBOL.getSymbol());

	/**
	 * Compares the stored text with the default symbol's text. On a fresh instance the field was
	 * seeded with that same text, so this returns true until the setter stores a different symbol.
	 */
	public boolean isBetaWeightSymbolSetToDefault() {

		return betaWeightingSymbol.getValue().equals(DEFAULT_BETA_SYMBOL.getSymbol());
	}

	public StringField betaWeightSymbolProperty() { return betaWeightingSymbol; }

	/**
	 * Parses the stored text into a Security on each call. It must round-trip with the translate
	 * call in the setter.
	 */
	public Security getBetaWeightingSymbol() { return TwSymbolUtil.INSTANCE.parse(betaWeightingSymbol.getValue()); }

	/**
	 * Converts the Security to text with TwSymbolUtil before storing it, because the field holds
	 * only strings.
	 */
	public void setBetaWeightingSymbol(Security security) {

		betaWeightingSymbol.setValue(TwSymbolUtil.INSTANCE.translate(security));
	}


	/**
	 * Built with this object as parent, so its sort fields sit in this namespace's "dashboard"
	 * node.
	 */
	private final AccountDashboardPreference accountDashboardPreference = new AccountDashboardPreference(this);

	public AccountDashboardPreference getDashboard() { return accountDashboardPreference; }


	/**
	 * Built without a default, unlike the other fields here.
	 */
	private final StringArrayField excludedAccounts = new StringArrayField(this, Property.excludedAccounts);

	public String[] getExcludedAccounts() { return excludedAccounts.getValue(); }

	public void setExcludedAccounts(String ... exclude) { excludedAccounts.setValue(exclude); }

	public StringArrayField excludedAccountsProperty() { return excludedAccounts; }


	/**
	 * Starts with a null default, so getCurrentAccount returns whatever the field yields until
	 * setCurrentAccount is called.
	 */
	private final StringField currentAccount = new StringField(this, Property.currentAccount, null);

	public String getCurrentAccount() { return currentAccount.getValue(); }

	public void setCurrentAccount(String accountId) { currentAccount.setValue(accountId); }

	public StringField currentAccountProperty() { return currentAccount; }


	private final BooleanField showDeltaEtfEquivalentForFutures
			= new BooleanField(this, Property.showDeltaEtfEquivalentForFutures, true);

	/**
	 * Gives callers the field object for the futures display flag rather than its value.
	 */
	public BooleanField showDeltaEtfEquivalentForFuturesProperty() { return showDeltaEtfEquivalentForFutures; }

	public boolean isShowDeltaEtfEquivalentForFutures() { return showDeltaEtfEquivalentForFutures.getValue(); }

	public void setShowDeltaEtfEquivalentForFutures(Boolean flag) {
		showDeltaEtfEquivalentForFutures.setValue(flag);
	}


	private final BooleanField showAccountTableTotals
			= new BooleanField(this, Property.showAccountTableTotals, true);

	public BooleanField showAccountTableTotalsProperty() { return showAccountTableTotals; }

	public boolean isShowAccountTableTotals() { return showAccountTableTotals.getValue(); }

	public void setShowAccountTableTotals(Boolean flag) {
		showAccountTableTotals.setValue(flag);
	}

	/**
	 * One node per account, keyed by the account's external id under "individualAccount".
	 */
	private final MapField<IndividualAccountPreferences> individualAccounts
			= new MapField<>(this, IndividualAccountPreferences.INDIVIDUAL_ACCOUNT, IndividualAccountPreferences::new);

	/**
	 * Creates the account's entry if it is missing.
	 */
	public IndividualAccountPreferences getIndividualAccountPreferences(Account account) {
		// The account's external id is the map key, so Account objects with the same external id
		// share one entry.
		return individualAccounts.getOrCreate(account.getExternalId());
	}
}
