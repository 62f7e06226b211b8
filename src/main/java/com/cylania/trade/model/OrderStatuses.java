/*
 * Keeps an account's order statuses keyed by order number and records when the collection was last
 * updated; each new OrderStatus is built by createItem, which ties it to the owning account.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.util.ArrayProxyMap;

import java.util.Date;

public class OrderStatuses extends ArrayProxyMap<String, OrderStatus> implements BelongsToAccount{

	public enum Property implements Key {
		lastUpdatedAt
	}

	private final Account account;

	private Date lastUpdatedAt;

	public OrderStatuses(Account account) {
		super(OrderStatus.class, OrderStatus.KEY_ACCESSOR, ArrayProxyMap.<String, OrderStatus>noCreator());
		this.account = account;
	}

	@Override
	public OrderStatus createItem(String orderNumber) {
		return new OrderStatus(account, orderNumber);
	}

	@Override
	public Account getAccount() {
		return account;
	}

	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}
	
	/**
	 * The change event is prepared from the old and new values before the field is overwritten,
	 * and it is fired only after the assignment, so it carries both values.
	 */
	public void setLastUpdatedAt(Date lastUpdatedAt) {
		ChangeEvent event = willTrigger(Property.lastUpdatedAt, this.lastUpdatedAt, lastUpdatedAt);
		this.lastUpdatedAt = lastUpdatedAt;
		trigger(event);
	}
}
