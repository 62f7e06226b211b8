/*
 * String checks and joining on the single-constant enum; isEmpty is the negation of isPresent, and
 * join without a separator uses DEFAULT_SEPARATOR.
 */
package tasty.common.util;

import java.util.Collection;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public enum StringUtil {

    $;

    private static final String DEFAULT_SEPARATOR = ", ";

    /**
     * Non-null and not blank.
     */
    public static boolean isPresent(String s) {
        // Blank means only whitespace, so "  " is not present.
        return null != s && !s.isBlank();
    }

    /**
     * Null or blank.
     */
    public static boolean isEmpty(String s) {
        return !isPresent(s);
    }

    /**
     * Joins the items' toString values with ", ".
     */
    public static String join(Collection<?> items) {
        return join(items, DEFAULT_SEPARATOR);
    }

    public static String join(Collection<?> items, String separator) {
        // String.valueOf turns null items into "null"; an empty collection gives an empty string.
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    /**
     * Cuts s to at most maxLength characters. Null stays null.
     */
    public static String maxLength(String s, int maxLength) {
        if (null == s || s.length() <= maxLength) {
            return s;
        }
        // E.g. "abcdef" with 3 gives "abc"; for a non-null s, maxLength must be at least 0, or
        // substring throws.
        return s.substring(0, maxLength);
    }

    /**
     * Whether the whole of s matches the pattern. Null never matches.
     */
    public static boolean isRegexMatch(Pattern pattern, String s) {
        // matches needs the whole string, so the pattern \d+ on "12a" gives false.
        return null != s && pattern.matcher(s).matches();
    }
}
