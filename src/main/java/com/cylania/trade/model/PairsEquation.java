/*
 * Holds a pair of trades, each side with an action, a security and a quantity, plus a JSON DeSer
 * that reads and writes those six values under hyphenated keys. Each side is also exposed as an
 * ActionSecurityEntry view that reads the current fields on every call, so later setter calls show
 * through the same view objects. Equality and hashing ignore the actions and treat two futures
 * with the same root symbol as the same security.
 */
package com.cylania.trade.model;

import static java.util.Objects.requireNonNull;
import static tasty.common.Quantity.ZERO;

import androidx.annotation.NonNull;

import com.cylania.json.JsonObjectBuilder;
import com.cylania.mapping.SourceHelper;
import com.cylania.trade.util.TwSymbolUtil;

import java.util.Objects;

import tasty.common.Quantity;
import tasty.deser.DeSer;

public class PairsEquation {
	
	/**
	 * A null quantity makes its setter throw NullPointerException, so no equation is returned.
	 */
	public static PairsEquation create(
			Action leftAction, Security leftSecurity, Quantity leftQuantity, 
			Action rightAction, Security rightSecurity, Quantity rightQuantity){
		PairsEquation equation = new PairsEquation();
		equation.setLeftAction(leftAction);
		equation.setLeftSecurity(leftSecurity);
		equation.setLeftQuantity(leftQuantity);
		equation.setRightAction(rightAction);
		equation.setRightSecurity(rightSecurity);
		equation.setRightQuantity(rightQuantity);
		return equation;
	}
	
	public static final DeSer<PairsEquation, JsonObjectBuilder, SourceHelper> DESER = new DeSer<PairsEquation, JsonObjectBuilder, SourceHelper>() {
		@Override
		public void parse(PairsEquation target, SourceHelper helper) {
			// Symbols become Security objects through TwSymbolUtil.parse, and serialize uses
			// translate for the reverse direction, so a round trip depends on the two agreeing.
			target.setLeftAction(Action.parse(helper.getString("left-action")));
			target.setLeftQuantity(helper.getQuantity("left-quantity"));
			target.setLeftSecurity(TwSymbolUtil.INSTANCE.parse(helper.getString("left-symbol")));
			target.setRightAction(Action.parse(helper.getString("right-action")));
			target.setRightQuantity(helper.getQuantity("right-quantity"));
			target.setRightSecurity(TwSymbolUtil.INSTANCE.parse(helper.getString("right-symbol")));
		}
		@Override
		public void serialize(PairsEquation instance, JsonObjectBuilder builder) {
			// Actions are written by their enum name(), so a null action throws
			// NullPointerException here instead of writing an empty field.
			builder.put("left-action", instance.getLeftAction().name())
					.put("left-quantity", instance.getLeftQuantity())
					.put("left-symbol", TwSymbolUtil.INSTANCE.translate(instance.getLeftSecurity()))
					.put("right-action", instance.getRightAction().name())
					.put("right-quantity", instance.getRightQuantity())
					.put("right-symbol", TwSymbolUtil.INSTANCE.translate(instance.getRightSecurity()));
		}
	};
	
	/**
	 * The anonymous classes read the outer fields at call time rather than copying them, so one
	 * view object stays current after any setter runs.
	 */
	private final ActionSecurityEntry leftEntry = new ActionSecurityEntry() {
		@Override
		public Security getSecurity() {
			return leftSecurity;
		}
		@Override
		public @NonNull Quantity getQuantity() {
			return leftQuantity;
		}
		@Override
		public Action getAction() {
			return leftAction;
		}
	};
	private final ActionSecurityEntry rightEntry = new ActionSecurityEntry() {
		@Override
		public Security getSecurity() {
			return rightSecurity;
		}
		@Override
		public @NonNull Quantity getQuantity() {
			return rightQuantity;
		}
		@Override
		public Action getAction() {
			return rightAction;
		}
	};

	private Action leftAction;
	private Security leftSecurity;
	/**
	 * Quantities start at ZERO and their setters reject null, so equals and hashCode can call
	 * methods on them without a null check.
	 */
	private Quantity leftQuantity = ZERO;
	private Action rightAction;
	private Security rightSecurity;
	private Quantity rightQuantity = ZERO;

	public ActionSecurityEntry getLeftEntry(){
		return leftEntry;
	}
	
	public ActionSecurityEntry getRightEntry(){
		return rightEntry;
	}
	
	public Action getLeftAction() {
		return leftAction;
	}
	
	public void setLeftAction(Action leftAction) {
		this.leftAction = leftAction;
	}
	
	public Security getLeftSecurity() {
		return leftSecurity;
	}
	
	public void setLeftSecurity(Security leftSecurity) {
		this.leftSecurity = leftSecurity;
	}
	
	public Quantity getLeftQuantity() {
		return leftQuantity;
	}
	
	public void setLeftQuantity(Quantity leftQuantity) {
		this.leftQuantity = requireNonNull(leftQuantity);
	}
	
	public Action getRightAction() {
		return rightAction;
	}
	
	public void setRightAction(Action rightAction) {
		this.rightAction = rightAction;
	}
	
	public Security getRightSecurity() {
		return rightSecurity;
	}
	
	public void setRightSecurity(Security rightSecurity) {
		this.rightSecurity = rightSecurity;
	}
	
	public Quantity getRightQuantity() {
		return rightQuantity;
	}
	
	public void setRightQuantity(Quantity rightQuantity) {
		this.rightQuantity = requireNonNull(rightQuantity);
	}

	@Override
	public boolean equals(Object _other) {
		if(this == _other) return true;
		if(false == _other instanceof PairsEquation) return false;
		
		PairsEquation that = (PairsEquation) _other;

		// Actions are not compared, so two equations that differ only in their actions are equal.
		return leftQuantity.equals(that.leftQuantity) &&
				rightQuantity.equals(that.rightQuantity) &&
				securitiesAreCloseToEquals(leftSecurity, that.leftSecurity) &&
				securitiesAreCloseToEquals(rightSecurity, that.rightSecurity);
	}
	
	/**
	 * Two futures securities that are not equal but share a root symbol count as close; for any
	 * other pair only equals decides.
	 */
	public static boolean securitiesAreCloseToEquals(Security s1, Security s2){
		if(s1.equals(s2)){
			return true;
		}
		
		if(s1 instanceof FuturesSecurity && s2 instanceof FuturesSecurity){
			return s1.getRootSymbol().equals(s2.getRootSymbol());
		}

		return false;
	}

	@Override
	public int hashCode() {
		// hashKey follows the equality rule by hashing futures on their root symbol, so equations
		// that are equal through close futures also hash alike.
		return Objects.hash(hashKey(leftSecurity), leftQuantity, hashKey(rightSecurity), rightQuantity);
	}

	private static Object hashKey(Security security) {
		return security instanceof FuturesSecurity ? security.getRootSymbol() : security;
	}
}
