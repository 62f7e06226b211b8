/*
 * Percent-encodes and decodes URL text and assembles path and query strings. Encoding leaves ASCII
 * letters, digits and - _ * , as they are, per the URL_SAFE bit set, and writes every other code
 * point as its UTF-8 bytes in %XX form. Decoding turns runs of %XX back into UTF-8 text. Each
 * public encoder or decoder first scans for the first position needing work and returns the input
 * untouched if none is found. Otherwise it copies the unchanged prefix and continues from that
 * index. The cookie helpers wrap these with small character adjustments.
 */
package com.cylania.util;

import com.cylania.net.RequestParameters;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import tasty.common.util.CollectionUtil;
import tasty.common.util.StringUtil;

public enum URLUtil {
    $;

    /**
     * Upper-case digits, so byte 0x2f is written as %2F.
     */
    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * Indexed by char value; only the bits set in the static block pass through unencoded. Any
     * char above the set bits reads as false, so every non-ASCII char gets encoded.
     */
    private static final BitSet URL_SAFE = new BitSet(256);

    public static final String PATH_DELIMITER = "/";

    static {
        // url safe
        //  * ( %2A )
        //  - ( %2D )
        //  _ ( %5F )
        //  , ( %2C )
        //  a-z, A-Z, 0-9

        // alpha
        for (int i = 'a'; i <= 'z'; i++) {
            URL_SAFE.set(i);
        }

        for (int i = 'A'; i <= 'Z'; i++) {
            URL_SAFE.set(i);
        }

        // digit
        for (int i = '0'; i <= '9'; i++) {
            URL_SAFE.set(i);
        }

        // other characters
        URL_SAFE.set('-');
        URL_SAFE.set('_');
        URL_SAFE.set('*');
        URL_SAFE.set(',');
    }


    /**
     * Returns the index of the first char that must be encoded, or -1 if there is none. It scans
     * UTF-16 chars, so each surrogate half counts as needing encoding.
     */
    private static int isUrlSafe(String text) {
        for (int i = 0; i < text.length(); i++) {
            int codePoint = text.charAt(i);
            if (!URL_SAFE.get(codePoint)) {
                return i;
            }
        }

        return -1;
    }

    public static String encodeCookieValue(String value) {
        // Commas pass through encode, so they are escaped here afterwards. Dots, which encode
        // escapes, are turned back into literal dots; "a.b,c" becomes "a.b%2Cc".
        return encode(value).replace(",", "%2C").replace("%2E", ".");
    }

    public static String decodeCookieValue(String value) {
        // Decodes %XX sequences but keeps '+' as a literal plus.
        return decode(value, false);
    }

    /**
     * Allocates only when something must be encoded; the extra 3 of capacity fits one escape
     * before the builder grows. Example: "a b" finds index 1 and yields "a%20b".
     */
    public static String encode(String text) {
        int i = isUrlSafe(text);
        if (i > -1) {
            StringBuilder sb = new StringBuilder(text.length() + 3);
            return encode(sb, text, i).toString();
        }

        return text;
    }

    /**
     * Appends into a caller's builder, so path and query assembly can encode without creating
     * intermediate strings.
     */
    public static StringBuilder encode(StringBuilder sb, String text) {
        int i = isUrlSafe(text);
        if (i > -1) {
            return encode(sb, text, i);
        }

        return sb.append(text);
    }

    /**
     * Precondition: start is the index of the first char needing encoding. It walks by code point,
     * so a surrogate pair becomes one four-byte UTF-8 sequence. For example, é (U+00E9) becomes
     * %C3%A9.
     */
    private static StringBuilder encode(StringBuilder sb, String text, int start) {
        sb.append(text, 0, start);

        int codePoint = text.codePointAt(start);
        writeUtf8CodePoint(sb, codePoint);
        for (int i = start + Character.charCount(codePoint); i < text.length(); i += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(i);

            if (URL_SAFE.get(codePoint)) {
                // Pass-through characters are all ASCII, so the char cast loses nothing.
                sb.append((char) codePoint);
                continue;
            }

            writeUtf8CodePoint(sb, codePoint);
        }

        return sb;
    }

    /**
     * Writes %HH from the high and low nibble of the value; only its low eight bits appear.
     */
    private static void writeByte(StringBuilder sb, int value) {
        sb.append('%');

        int high = (value >> 4) & 0xf;
        sb.append(HEX_DIGITS[high]);

        int low = value & 0xf;
        sb.append(HEX_DIGITS[low]);
    }

    /**
     * Picks the UTF-8 length from the range: one byte below 0x80, two below 0x800, three below
     * 0x10000, four up to 0x10FFFF. A lone surrogate half is written as an escaped '?', i.e. %3F.
     * Larger values throw IllegalArgumentException.
     */
    private static void writeUtf8CodePoint(StringBuilder sb, int codePoint) {
        if (codePoint < 0x80) {
            writeByte(sb, codePoint);
        } else if (codePoint < 0x800) {
            writeByte(sb, (codePoint >> 6) | 0xc0);
            writeByte(sb, (codePoint & 0x3f) | 0x80);
        } else if (codePoint < 0x10000) {
            if(codePoint >= 0xD800 && codePoint <= 0xDFFF) {  //surrogate
                writeByte(sb, '?');
            } else {
                writeByte(sb, (codePoint >> 12) | 0xe0);
                writeByte(sb, ((codePoint >> 6) & 0x3f) | 0x80);
                writeByte(sb, (codePoint & 0x3f) | 0x80);
            }
        } else if (codePoint <= 0x10ffff) {
            writeByte(sb, (codePoint >> 18) | 0xf0);
            writeByte(sb, ((codePoint >> 12) & 0x3f) | 0x80);
            writeByte(sb, ((codePoint >> 6) & 0x3f) | 0x80);
            writeByte(sb, (codePoint & 0x3f) | 0x80);
        } else {
            throw new IllegalArgumentException("Unexpected code point: " + Integer.toHexString(codePoint));
        }
    }

    public static String encodeComponent(String text) {
        return encode(text);
    }

    /**
     * Strips one trailing slash from the base, then appends each part after a slash,
     * percent-encoded, so a slash inside a part becomes %2F. For example, ("/api/", "a b", "c")
     * gives "/api/a%20b/c". With no parts the base comes back unchanged, trailing slash included.
     */
    public static String appendPartsToPath(String basePath, String... parts) {
        if (parts.length == 0) {
            return basePath;
        }

        int size = basePath.length();
        for (String part : parts) {
            size += part.length();
        }

        // The capacity ignores delimiters and escapes; the builder simply grows past it.
        StringBuilder sb = new StringBuilder(size);
        if (basePath.endsWith(PATH_DELIMITER)) {
            sb.append(basePath, 0, basePath.length() - 1);
        } else {
            sb.append(basePath);
        }

        for (String part : parts) {
            sb.append(PATH_DELIMITER);
            encode(sb, part);
        }

        return sb.toString();
    }

    /**
     * Builds "url?n1=v1&n2=v2" with names and values encoded; a null value gives "name=". A null
     * or empty url gives only the query part with no '?', and null or empty params return url
     * unchanged.
     */
    public static String toQueryUrl(String url, RequestParameters params) {
        if (null == params) {
            return url;
        }

        List<RequestParameters.Pair> pairs = params.getPairs();
        if (!CollectionUtil.isPresent(pairs)) {
            return url;
        }

        int size = 0;
        if (StringUtil.isPresent(url)) {
            // url size + '?'
            size = url.length() + 1;
        }

        for (RequestParameters.Pair pair : pairs) {
            size += pair.getName().length() + 2;  // size of name, '=', and the '&' character

            if (pair.getValue() != null) {
                size += pair.getValue().length();
            }
        }

        StringBuilder sb = new StringBuilder(size);
        if (StringUtil.isPresent(url)) {
            sb.append(url).append("?");
        }

        Iterator<RequestParameters.Pair> iter = pairs.iterator();
        // The first pair is written before the loop so '&' goes only between pairs. The emptiness
        // check above guarantees next() has an element.
        RequestParameters.Pair first = iter.next();
        encode(sb, first.getName());
        sb.append("=");

        String value = first.getValue();
        if (null != value) {
            encode(sb, value);
        }

        while (iter.hasNext()) {
            RequestParameters.Pair pair = iter.next();
            sb.append("&");
            encode(sb, pair.getName());
            sb.append("=");
            String pairValue = pair.getValue();
            if (null != pairValue) {
                encode(sb, pairValue);
            }
        }

        return sb.toString();
    }

    /**
     * Returns the index of the first '%', or of the first '+' when plusSignIsSpace is set; -1
     * means no decoding is needed.
     */
    private static int isDecodeNecessary(String text, boolean plusSignIsSpace) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '%' || (ch == '+' && plusSignIsSpace)) {
                return i;
            }
        }

        return -1;
    }

    public static String decode(String text, boolean plusSignIsSpace) {
        int i = isDecodeNecessary(text, plusSignIsSpace);
        if (i > -1) {
            // Each %XX shrinks three chars to at most one, so length minus 3 serves as a starting
            // capacity.
            StringBuilder sb = new StringBuilder(Math.max(0, text.length() - 3));
            return decode(sb, text, i, plusSignIsSpace).toString();
        }
        return text;
    }

    public static StringBuilder decode(StringBuilder sb, String text, boolean plusSignIsSpace) {
        int i = isDecodeNecessary(text, plusSignIsSpace);
        if (i > -1) {
            return decode(sb, text, i, plusSignIsSpace);
        }
        return sb.append(text);
    }

    /**
     * Precondition: start is the first position needing work.
     */
    private static StringBuilder decode(StringBuilder sb, String text, int start, boolean plusSignIsSpace) {
        sb.append(text, 0, start);

        for (int i = start; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '%') {
                // A run of consecutive escapes is gathered into one byte array before conversion,
                // so multi-byte UTF-8 decodes as one character. For example, "%C3%A9" gives bytes
                // C3 A9, then "é". The remaining length divided by 3 bounds the run. A '%' without
                // two hex digits after it throws from substring or parseInt.
                byte[] bytes = new byte[(text.length() - i) / 3];
                int count = 0;
                while (i < text.length() && text.charAt(i) == '%') {
                    bytes[count++] = (byte) Integer.parseInt(text.substring(i + 1, i + 3), 16);
                    i += 3;
                }
                sb.append(new String(bytes, 0, count, UTF_8));
                // Steps back one, because the inner loop already moved i past the run and the for
                // loop increments it again.
                i--;
            } else if (ch == '+' && plusSignIsSpace) {
                sb.append(' ');
            } else {
                sb.append(ch);
            }
        }

        return sb;
    }
}
