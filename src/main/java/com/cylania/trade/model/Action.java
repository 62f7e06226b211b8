/*
 * Enumerates trade actions, each fixed to an open or close effect, a cost side and a position
 * type, which ActionSecurityEntry reads through the getters. The opposite lookups map an action to
 * its counterpart by cost side, by position effect or by position type, and return null where no
 * counterpart exists. parse turns loose text such as broker verbs into a constant.
 */
package com.cylania.trade.model;

import java.util.EnumSet;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

@JsType
public enum Action {
	/**
	 * Position type follows the cost side rather than the held position: every debit trade action
	 * is LONG and every credit one SHORT, so SELL_TO_CLOSE is SHORT although it closes a long.
	 */
	BUY(PositionEffect.OPEN, CostEffect.DEBIT, PositionType.LONG),
	SELL(PositionEffect.CLOSE, CostEffect.CREDIT, PositionType.SHORT),
	BUY_TO_OPEN(PositionEffect.OPEN, CostEffect.DEBIT, PositionType.LONG),
	BUY_TO_CLOSE(PositionEffect.CLOSE, CostEffect.DEBIT, PositionType.LONG),
	SELL_TO_OPEN(PositionEffect.OPEN, CostEffect.CREDIT, PositionType.SHORT),
	SELL_TO_CLOSE(PositionEffect.CLOSE, CostEffect.CREDIT, PositionType.SHORT),
	/**
	 * Exercise, assignment and expiration close with no cost and no position type, while dividends
	 * change no position at all.
	 */
	EXERCISE(PositionEffect.CLOSE, CostEffect.NO_COST, PositionType.NO_POSITION),
	ASSIGNMENT(PositionEffect.CLOSE, CostEffect.NO_COST, PositionType.NO_POSITION),
	EXPIRATION(PositionEffect.CLOSE, CostEffect.NO_COST, PositionType.NO_POSITION),
	DIVIDEND(PositionEffect.NO_EFFECT, CostEffect.CREDIT, PositionType.NO_POSITION),
	DIVIDEND_SHORT(PositionEffect.NO_EFFECT, CostEffect.DEBIT, PositionType.NO_POSITION),

	// Stock-side counterparts of option assignment and exercise.
	//Being assigned on a put means that you are obligated to purchase stock.
	STOCK_ASSIGNMENT_PUT(PositionEffect.OPEN, CostEffect.DEBIT, PositionType.LONG),
	//You are being exercised into a short stock position.
	STOCK_ASSIGNMENT_CALL(PositionEffect.CLOSE, CostEffect.CREDIT, PositionType.SHORT),
	//You are exercising your option to put you into a short stock position
	STOCK_EXERCISE_PUT(PositionEffect.CLOSE, CostEffect.CREDIT, PositionType.SHORT),
	//You are exercising your option to put you into a long position
	STOCK_EXERCISE_CALL(PositionEffect.OPEN, CostEffect.DEBIT, PositionType.LONG),

	/**
	 * The allocation leg of a liquidity pool order, reported as a debit.
	 */
	ALLOCATE(PositionEffect.NO_EFFECT, CostEffect.DEBIT, PositionType.NO_POSITION),

	/**
	 * Fallback with unknown effect and unknown type.
	 */
	INVALID(PositionEffect.UNKNOWN, CostEffect.NO_COST, PositionType.UNKNOWN);

	/**
	 * Both sets include the stock-side variants, so isExercise is true for STOCK_EXERCISE_PUT as
	 * well as for EXERCISE.
	 */
	public static final EnumSet<Action> EXERCISE_ACTIONS = EnumSet.of(EXERCISE, STOCK_EXERCISE_CALL, STOCK_EXERCISE_PUT);
	public static final EnumSet<Action> ASSIGNMENT_ACTIONS = EnumSet.of(ASSIGNMENT, STOCK_ASSIGNMENT_CALL, STOCK_ASSIGNMENT_PUT);

	/**
	 * Aliases, so ASK == BUY and BID == SELL hold by identity.
	 */
	public static final Action ASK = BUY;
	public static final Action BID = SELL;

	private final PositionEffect positionEffect;
	private final CostEffect costEffect;
	private final PositionType positionType;

	private Action(PositionEffect positionEffect, CostEffect costEffect, PositionType positionType) {
		this.positionEffect = positionEffect;
		this.costEffect = costEffect;
		this.positionType = positionType;
	}

	public PositionEffect getPositionEffect() {
		return this.positionEffect;
	}

	public CostEffect getCostEffect() {
		return this.costEffect;
	}

	public boolean isOpen() {
		return this.positionEffect.isOpen();
	}

	public boolean isClose() {
		return this.positionEffect.isClose();
	}

	public boolean isDebit() {
		return this.costEffect.isDebit();
	}

	public boolean isCredit() {
		return this.costEffect.isCredit();
	}

	@JsProperty
	public boolean isLong() {
		return this.positionType.isLong();
	}

	@JsProperty
	public boolean isShort() {
		return this.positionType.isShort();
	}

	@JsProperty
	public PositionType getPositionType() {
		return positionType;
	}

	public boolean isExercise() {
		return EXERCISE_ACTIONS.contains(this);
	}

	public boolean isAssignment() {
		return ASSIGNMENT_ACTIONS.contains(this);
	}

	public Action getOpposite() {
		// Flips the cost side but keeps open or close, so BUY_TO_OPEN becomes SELL_TO_OPEN.
		// Exercise swaps with assignment, and each stock variant pairs a put with a put or a call
		// with a call across buy and sell. Expiration, dividends, ALLOCATE and INVALID give null.
		switch(this) {
			case BUY:
				return SELL;
			case SELL:
				return BUY;
			case BUY_TO_OPEN:
				return SELL_TO_OPEN;
			case BUY_TO_CLOSE:
				return SELL_TO_CLOSE;
			case SELL_TO_OPEN:
				return BUY_TO_OPEN;
			case SELL_TO_CLOSE:
				return BUY_TO_CLOSE;
			case EXERCISE:
				return ASSIGNMENT;
			case ASSIGNMENT:
				return EXERCISE;
			case STOCK_ASSIGNMENT_PUT://buy
				return STOCK_EXERCISE_PUT; //sell
			case STOCK_EXERCISE_PUT://sell
				return STOCK_ASSIGNMENT_PUT;//buy
			case STOCK_ASSIGNMENT_CALL: //sell
				return STOCK_EXERCISE_CALL;//buy
			case STOCK_EXERCISE_CALL: //buy
				return STOCK_ASSIGNMENT_CALL; //sell
			default:
				return null;
		}
	}

	public Action getOppositePositionEffect() {
		// Gives the action that unwinds this one by flipping both cost side and effect, so
		// BUY_TO_OPEN gives SELL_TO_CLOSE and BUY_TO_CLOSE gives SELL_TO_OPEN. Plain BUY and SELL
		// map to explicit close actions, and any other action falls through to null.
		switch(this) {
			case BUY:
			case BUY_TO_OPEN:
				return SELL_TO_CLOSE;
			case SELL:
			case SELL_TO_OPEN:
				return BUY_TO_CLOSE;
			case BUY_TO_CLOSE:
				return SELL_TO_OPEN;
			case SELL_TO_CLOSE:
				return BUY_TO_OPEN;
		}
		return null;
	}

	public Action getOppositePositionType() {
		// Same pairs as getOpposite for the six trade actions, but null for exercise and
		// assignment instead of swapping them.
		switch(this) {
			case BUY:
				return SELL;
			case SELL:
				return BUY;
			case BUY_TO_OPEN:
				return SELL_TO_OPEN;
			case BUY_TO_CLOSE:
				return SELL_TO_CLOSE;
			case SELL_TO_OPEN:
				return BUY_TO_OPEN;
			case SELL_TO_CLOSE:
				return BUY_TO_CLOSE;
			default:
				return null;
		}
	}

	/**
	 * Convert the input from string to an Action
	 *
	 * @param str the string to convert
	 * @return the Action represented by that string
	 */
	public static Action parse(String str) {
		// A string that StringUtil.isPresent rejects gives null before any lowercasing.
		if(!StringUtil.isPresent(str)) {
			return null;
		}
		// Matching ignores case, and aliases such as sellshort and buytocover map to the open and
		// close actions; unknown text gives null, never INVALID.
		switch(str.toLowerCase()) {
			case "buy":
				return BUY;
			case "sell":
				return SELL;
			case "buytocover":
			case "buytoclose":
			case "buy_to_close":
				return BUY_TO_CLOSE;
			case "sellshort":
			case "selltoopen":
			case "sell_to_open":
				return SELL_TO_OPEN;
			case "buytoopen":
			case "buy_to_open":
				return BUY_TO_OPEN;
			case "selltoclose":
			case "sell_to_close":
				return SELL_TO_CLOSE;
			default:
				return null;
		}
	}
}
