/*
 * Turns typed quantity text into a whole Quantity. The text is checked against ALLOWED_QUANTITY,
 * commas are stripped, and the value is floored; only a non-zero result reaches the consumer.
 */
package com.cylania.parser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import jsinterop.annotations.JsType;

import tasty.common.Quantity;
import tasty.common.util.StringUtil;

@JsType
public enum QuantityUtil {
    $;

    /**
     * Accepts digits and commas with at most one separator, which may be a period, an apostrophe
     * or a double quote.
     */
    public static final Pattern ALLOWED_QUANTITY = Pattern.compile("^([\\d,]*[\\.'\"]?[\\d,]*)$");
    private static final Pattern COMMA = Pattern.compile(",");

    @NonNull
    public static Quantity parseFloor(@Nullable String text) {
        if (!StringUtil.isPresent(text)) {
            // Absent text defaults to ONE rather than zero.
            return Quantity.ONE;
        }
        String cleaned = cleanInput(text);
        Quantity quantity = Quantity.from(cleaned);
        return quantity.floor();
    }

    public static String cleanInput(String text) {
        return COMMA.matcher(text).replaceAll("");
    }

    public static void parseFloorAndSet(@Nullable String text, @NonNull Consumer<Quantity> quantityConsumer) {
        if (!StringUtil.isRegexMatch(ALLOWED_QUANTITY, text)) {
            return;
        }

        Quantity quantity = parseFloor(text);
        // Values below one floor to zero and are dropped. For example, "0.9" sets nothing, while
        // "1,234.7" sets 1234.
        if (quantity.isZero()) {
            return;
        }
        quantityConsumer.accept(quantity);
    }
}
