/*
 * Static helpers over the JDK's basic Base64 encoder and decoder, plus the value of an HTTP basic
 * authentication header.
 */
package com.cylania.util;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648, with padding).
 */
public final class Base64
{
    /**
     * The private constructor leaves only the static methods.
     */
    private Base64()
    {
    }

    public static String encode(byte[] bytes)
    {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode(String text)
    {
        // The basic decoder rejects line breaks and characters outside the standard alphabet.
        return java.util.Base64.getDecoder().decode(text);
    }

    /**
     * @return the value of an HTTP basic Authorization header, "Basic " and the encoded user:password
     */
    public static String toBasicAuthHeaderValue(String username, String password)
    {
        // UTF-8 fixes the byte form of non-ASCII names. For example, user "a" and password "b"
        // encode "a:b" to "YTpi", giving "Basic YTpi".
        return "Basic " + encode((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
