/*
 * Null short-circuit helpers on a single-constant enum: apply never calls the function with null,
 * and orDefault swaps null for a fallback.
 */
package tasty.common.util;

import java.util.function.Function;

public enum NullSafeUtil {

    $;

    /**
     * The function's result, or null if the value is null.
     */
    public static <T, R> R apply(T value, Function<? super T, ? extends R> function) {
        return null == value ? null : function.apply(value);
    }

    public static <T> T orDefault(T value, T defaultValue) {
        return null == value ? defaultValue : value;
    }
}
