/*
 * Builds UiStockSnapshotService instances for Dagger from providers of its two dependencies, an
 * AsyncTaskService and the delegate QuoteSnapshotService. get resolves both providers at call time
 * and hands the results to newInstance, which calls the constructor directly.
 */
package com.cylania.service;

import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.AsyncTaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UiStockSnapshotService_Factory implements Factory<UiStockSnapshotService> {
	private final Provider<AsyncTaskService> asyncTaskServiceProvider;

	private final Provider<QuoteSnapshotService<UnderlyingQuote>> delegateProvider;

	public UiStockSnapshotService_Factory(
			Provider<AsyncTaskService> asyncTaskServiceProvider,
			Provider<QuoteSnapshotService<UnderlyingQuote>> delegateProvider) {
		this.asyncTaskServiceProvider = asyncTaskServiceProvider;
		this.delegateProvider = delegateProvider;
	}

	@Override
	public UiStockSnapshotService get() {
		// Each call asks both providers again and constructs a new service, so each result has its
		// own queues and debounce.
		return newInstance(asyncTaskServiceProvider.get(), delegateProvider.get());
	}

	public static UiStockSnapshotService_Factory create(
			Provider<AsyncTaskService> asyncTaskServiceProvider,
			Provider<QuoteSnapshotService<UnderlyingQuote>> delegateProvider) {
		return new UiStockSnapshotService_Factory(asyncTaskServiceProvider, delegateProvider);
	}

	/**
	 * Lets callers that already hold the dependencies build the service without going through
	 * providers.
	 */
	public static UiStockSnapshotService newInstance(
			AsyncTaskService asyncTaskService, QuoteSnapshotService<UnderlyingQuote> delegate) {
		return new UiStockSnapshotService(asyncTaskService, delegate);
	}
}
