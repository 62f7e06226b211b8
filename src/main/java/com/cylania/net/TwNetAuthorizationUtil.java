/*
 * Holds the one-time-password header name and the two values that say which kind of code is
 * required, grouped into one set for membership checks.
 */
package com.cylania.net;

import com.cylania.util.ImmutableSet;

import java.util.Set;

public enum TwNetAuthorizationUtil {
    /**
     * The only enum constant; the members used here are all static.
     */
    $;

    /**
     * One Time Password header.
     */
    public static final String HEADER_TW_ONE_TIME_PASSWORD = "X-Tastyworks-OTP";
    public static final String SMS_OTP_REQUIRED_RESPONSE = "required; sms";
    public static final String AUTHENTICATOR_REQUIRED_RESPONSE = "required; authenticator";
    /**
     * Filled once in the static block below, so contains() tells whether a value asks for either
     * kind of code.
     */
    public static final Set<String> AUTHORIZATION_REQUIRED_RESPONSES;
    static {
        AUTHORIZATION_REQUIRED_RESPONSES = ImmutableSet.of(SMS_OTP_REQUIRED_RESPONSE,
                AUTHENTICATOR_REQUIRED_RESPONSE);
    }
}
