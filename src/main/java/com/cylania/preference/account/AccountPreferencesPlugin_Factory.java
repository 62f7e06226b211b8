/*
 * Builds AccountPreferencesPlugin instances for Dagger injection. create wraps a provider of the
 * session supplier. Each get asks that provider for a supplier and passes it to newInstance, which
 * calls the injected constructor.
 */
package com.cylania.preference.account;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class AccountPreferencesPlugin_Factory
		implements Factory<AccountPreferencesPlugin> {

	private final Provider<Supplier<AppSession>> appSessionSupplierProvider;


	public AccountPreferencesPlugin_Factory(Provider<Supplier<AppSession>> appSessionSupplierProvider) {

		this.appSessionSupplierProvider = appSessionSupplierProvider;
	}


	@Override
	public AccountPreferencesPlugin get() {

		// The provider is queried on each get rather than once, so each plugin receives whatever
		// supplier the provider returns at that moment.
		return newInstance(appSessionSupplierProvider.get());
	}


	public static AccountPreferencesPlugin_Factory create(Provider<Supplier<AppSession>> appSessionSupplierProvider) {

		return new AccountPreferencesPlugin_Factory(appSessionSupplierProvider);
	}

	public static AccountPreferencesPlugin newInstance(Supplier<AppSession> appSessionSupplier) {

		return new AccountPreferencesPlugin(appSessionSupplier);
	}
}
