/*
 * Base for a single filter predicate that carries an enabled flag, the item keys whose changes can
 * alter its verdict, and optional readable descriptions of its state. State changes are announced
 * through the inherited trigger. FilterCollection listens for it, then rewires item observers and
 * rebuilds. Within this class only setEnabled fires it, and only when the value actually changes.
 */
package com.cylania.filter;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.ui.manager.BaseChangedEventer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public abstract class Filter<T> extends BaseChangedEventer<Event> {
	
	/**
	 * Concatenates every filter's description list in the collection's iteration order, using the
	 * simplified or the full form for all of them.
	 */
	public static <T> List<String> generateFilterStateDescriptions(Collection<Filter<T>> filters, boolean simpleDescription) {
		Function<Filter<T>, Stream<String>> flatMapper;
		
		if(simpleDescription) {
			flatMapper = filter -> filter.toDescriptionSimplified().stream();
		}else{
			flatMapper = filter -> filter.toDescription().stream();
		}
		
		return filters.stream()
				.flatMap(flatMapper)
				.collect(Collectors.toList());
	}

	private final List<Key> bouleKeys;

	protected Filter(Key ... bouleKeys) {
		// A null or empty varargs array gives an empty key list.
		if (null == bouleKeys || bouleKeys.length == 0) {
			this.bouleKeys = Collections.emptyList();
		} else {
			this.bouleKeys = Collections.unmodifiableList(Arrays.asList(bouleKeys));
		}
	}

	@Override
	protected Event createEvent() {
		return new Event(this, null);
	}

	public abstract boolean isAcceptable(T item);

	private boolean enabled = false;

	@JsProperty
	public boolean isEnabled() {
		return this.enabled;
	}

	@JsProperty
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;

		this.enabled = enabled;
		trigger();
	}

	public List<Key> getBouleKeys() {
		return bouleKeys;
	}


	public abstract void reset();

	@JsMethod
	public List<String> toDescription() {
		return Collections.emptyList();
	}

	public List<String> toDescriptionSimplified(){
		return Collections.emptyList();
	}

}
