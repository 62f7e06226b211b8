/*
 * Supplies Comparator instances for sorting quotes by symbol, prices, sizes, volume, change,
 * security or values taken from underlying quotes. The numeric columns come from forDouble,
 * forLong and forInt, which compare an extracted primitive and wrap that comparison in
 * ComparatorUtil.nullsLast. SYMBOL and the two Comparable factories do their own null handling and
 * rank nulls first. The enum has one constant and serves as a holder for the static members.
 */
package com.cylania.trade.model;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import tasty.common.util.ComparatorUtil;

public enum QuoteComparators {
    $;

    /**
     * The same reference compares 0 and a null quote ranks before any other; symbols are then
     * compared by String.compareTo, which is case-sensitive, so "SPY" sorts before "spy".
     */
    public static final Comparator<Quote> SYMBOL = (o1, o2) -> {
        if (o1 == o2) {
            return 0;
        }

        if (o1 == null) {
            return -1;
        }

        if (o2 == null) {
            return 1;
        }

        String s1 = o1.getSecurity().getSymbol();
        String s2 = o2.getSecurity().getSymbol();

        return s1.compareTo(s2);
    };

    /**
     * Double.compare ranks NaN above every number and equal to itself, so quotes whose value is
     * still NaN, such as a missing bid, come after all priced ones in ascending order; it also
     * orders -0.0 before 0.0.
     */
    public static <T extends Quote> Comparator<T> forDouble(ToDoubleFunction<T> getter) {
            return ComparatorUtil.nullsLast((o1, o2) -> Double.compare(
                    getter.applyAsDouble(o1),
                    getter.applyAsDouble(o2)
            ));
    }

    /**
     * Long.compare is used rather than subtraction, which could overflow for far-apart values.
     */
    public static <T extends Quote> Comparator<T> forLong(ToLongFunction<T> getter) {
        return ComparatorUtil.nullsLast((o1, o2) -> Long.compare(
                getter.applyAsLong(o1),
                getter.applyAsLong(o2)
        ));
    }

    public static <T extends Quote> Comparator<T> forInt(ToIntFunction<T> getter) {
        return ComparatorUtil.nullsLast((o1, o2) -> Integer.compare(
                getter.applyAsInt(o1),
                getter.applyAsInt(o2)
        ));
    }

    /**
     * Nulls rank first at two levels, first a null quote and then a null extracted value; the same
     * instance, or two identical extracted references, compare 0 before compareTo is reached.
     */
    public static <T extends Comparable<T>> Comparator<Quote> forComparable(Function<Quote, T> getter) {
        return (left, right) -> {
            if (left == right) {
                return 0;
            }

            if (null == left) {
                return -1;
            }

            if (null == right) {
                return 1;
            }

            T leftX = getter.apply(left);
            T rightX = getter.apply(right);

            if (leftX == rightX) {
                return 0;
            }

            if (null == leftX) {
                return -1;
            }

            if (null == rightX) {
                return 1;
            }

            return leftX.compareTo(rightX);
        };
    }

    /**
     * Only UnderlyingQuote instances reach the getter; any other quote ranks below them and two
     * such quotes compare equal, so a plain Quote sorts before an UnderlyingQuote in ascending
     * order.
     */
    public static <E extends Comparable<E>> Comparator<Quote> forUnderlyingComparable(Function<UnderlyingQuote, E> getter) {
        return (left, right) -> {
            if (left == right) {
                return 0;
            }

            if (null == left) {
                return -1;
            }

            if (null == right) {
                return 1;
            }

            if (!(left instanceof UnderlyingQuote)) {
                if (!(right instanceof UnderlyingQuote)) {
                    return 0;
                }

                return -1;
            }

            if (!(right instanceof UnderlyingQuote)) {
                return 1;
            }

            // Classic comparator between the underlying's values.
            E leftX = getter.apply((UnderlyingQuote) left);
            E rightX = getter.apply((UnderlyingQuote) right);

            if (leftX == rightX) {
                return 0;
            }

            if (null == leftX) {
                return -1;
            }

            if (null == rightX) {
                return 1;
            }

            return leftX.compareTo(rightX);
        };
    }

    /**
     * CHANGE_PERCENT_DECIMAL goes through forComparable, which requires Percent to be comparable
     * to itself, while MID and the other double columns rank NaN values after numbers.
     */
    public static final Comparator<Quote>
            ASK = forDouble(Quote::getAsk),
            ASK_SIZE = forLong(Quote::getAskSize),
            BID = forDouble(Quote::getBid),
            BID_SIZE = forLong(Quote::getBidSize),
            CHANGE = forDouble(Quote::getChange),
            CHANGE_PERCENT_DECIMAL = forComparable(Quote::getChangePercent),
            DAY_HIGH = forDouble(Quote::getHigh),
            DAY_LOW = forDouble(Quote::getLow),
            LAST = forDouble(Quote::getLast),
            LAST_SIZE = forLong(Quote::getLastSize),
            MID = forDouble(Quote::getMidPrice),
            OPEN = forDouble(Quote::getOpen),
            /**
             * SECURITY passes the ordering of the quotes' securities to
             * SecurityComparators.DEFAULT instead of comparing an extracted primitive.
             */
            SECURITY = ComparatorUtil.nullsLast((o1, o2) -> SecurityComparators.DEFAULT.compare(o1.getSecurity(), o2.getSecurity())),
            VOLUME = forLong(Quote::getVolume);

}
