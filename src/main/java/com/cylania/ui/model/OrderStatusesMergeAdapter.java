/*
 * Combines a primary and a secondary array of order statuses into one keyed array. Callers read
 * the result from getContent, which is filled by the merge adapter.
 */
package com.cylania.ui.model;

import com.cylania.boule.BouleArray;
import com.cylania.trade.model.OrderStatus;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.BouleArrayMergeAdapter;

/**
 * Merges all order statuses together and exposes a key collection.
 */
public class OrderStatusesMergeAdapter {
	/**
	 * Keyed by OrderStatus.KEY_ACCESSOR, so a status held in both sources appears once. noCreator
	 * means the map does not build statuses itself.
	 */
	private final BouleArray<OrderStatus> content = new ArrayProxyMap<String, OrderStatus>(OrderStatus.class, OrderStatus.KEY_ACCESSOR, ArrayProxyMap.noCreator());
	/**
	 * Given content as its target, so both setters feed this same array.
	 */
	private final BouleArrayMergeAdapter<OrderStatus> mergeAdapter = new BouleArrayMergeAdapter<OrderStatus>(content);
	
	public BouleArray<OrderStatus> getContent() {
		return content;
	}
	
	public void setPrimarySource(BouleArray<OrderStatus> primarySource) {
		mergeAdapter.setPrimarySource(primarySource);
	}
	
	public void setSecondarySource(BouleArray<OrderStatus> secondarySource) {
		mergeAdapter.setSecondarySource(secondarySource);
	}
}
