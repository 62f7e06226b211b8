/*
 * An event that carries the message it was built from, alongside the source and key kept by Event.
 * It is marked deprecated and GWT-incompatible.
 */
package com.cylania.ui.net;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.mapping.SourceHelper;

import tasty.common.util.GwtIncompatible;

@Deprecated
@GwtIncompatible
public class TraderEvent extends Event {
	private final SourceHelper message;

	public TraderEvent(final Object source, final Key key, final SourceHelper message) {
		super(source, key);
		
		this.message = message;
	}
	
	public SourceHelper getMessage() {
		return message;
	}
}
