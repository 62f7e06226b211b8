package com.cylania.trade.model;

import jsinterop.annotations.JsProperty;

/**
 * Implemented by model objects able to report the account that owns them.
 */
public interface BelongsToAccount {
	/**
	 * Get the account that owns this object
	 *
	 * @return the account
	 */
	@JsProperty
	Account getAccount();
}
