/*
 * Tracks one numeric quote property and its direction, firing both as change events on the quote.
 * setCurrent fires the value event, compares the new value with the previous one, sets and fires
 * the direction, then stores the value as the new previous.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.TearDownable;

public class NumericDirectionTracker implements TearDownable {
	protected Quote quote;
	private final Quote.Property property;
	private final Quote.Property directionProperty;
	private double current = Double.NaN;
	private double previous = Double.NaN;
	private NumericDirection direction = NumericDirection.SAME;

	public NumericDirectionTracker(final Quote quote, final Quote.Property property, final Quote.Property directionProperty) {
		this.quote = quote;
		this.property = property;
		this.directionProperty = directionProperty;

		quote.registerForTearDown(this);
	}

	@Override
	public void tearDown() {
		quote = null;
	}

	/**
	 * Example: previous 10 and current 12 give UP. A NaN previous makes both comparisons false, so
	 * the result falls back to the stored direction.
	 */
	public NumericDirection determineDirection() {
		NumericDirection direction = NumericDirection.SAME;
		if (Double.isNaN(previous)) direction = NumericDirection.SAME;
		if (current > previous) direction = NumericDirection.UP;
		if (current < previous) direction = NumericDirection.DOWN;

		// an unchanged value keeps the last known direction
		if (direction == NumericDirection.SAME) {
			return getDirection();
		} else {
			return direction;
		}
	}

	public double getCurrent() {
		return current;
	}

	public void setCurrent(double current) {
		// NaN never equals itself, so setting NaN always counts as a change and fires.
		if(current != getCurrent()) {
			ChangeEvent lastChangeEvent = quote.willTrigger(property, this.current, current);

			this.current = current;

			quote.trigger(lastChangeEvent);

			NumericDirection direction = determineDirection();
			handleDirectionChanged(direction);
			// The new value becomes the baseline for the next comparison; calling setLast directly
			// moves that baseline.
			setLast(current);
		}
	}

	public double getLast() {
		return previous;
	}

	public void setLast(double last) {
		previous = last;
	}

	public NumericDirection getDirection() {
		return direction;
	}

	/**
	 * Subclasses can override this to react to or filter a direction before it is stored.
	 */
	protected void handleDirectionChanged(NumericDirection direction) {
		setDirection(direction);
	}

	protected void setDirection(NumericDirection direction) {
		ChangeEvent lastChangeEvent = quote.willTrigger(directionProperty, this.direction, direction);

		this.direction = direction;

		quote.trigger(lastChangeEvent);
	}
}
