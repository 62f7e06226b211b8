/*
 * Direction of a numeric change, each value carrying a signed step: UP is 1, DOWN is -1 and SAME
 * is 0.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

@JsType
public enum NumericDirection {
	UP(1), DOWN(-1), SAME(0);

	private final int step;
	NumericDirection(int step) {
		this.step = step;
	}

	public int getStep() {
		return step;
	}

	public static NumericDirection opposite(NumericDirection numericDirection) {
		// A null direction gives null rather than throwing.
		if (null == numericDirection) return null;
		switch(numericDirection) {
			case UP: return DOWN;
			case DOWN: return UP;
			case SAME: return SAME;
			default: throw new IllegalStateException("Unknown numeric direction: " + numericDirection);
		}
	}
}
