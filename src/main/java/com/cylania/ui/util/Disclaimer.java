/*
 * Holds fixed user-facing disclaimer messages, each paired with an optional external link target
 * and an optional link label. The enum is exposed to JavaScript through @JsType. Callers pass a
 * constant to the static getters, which return its text, its link target, or a label that falls
 * back to a default.
 */
package com.cylania.ui.util;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

@JsType
public enum Disclaimer {
    /**
     * One of only three constants that carry a link target. For the constants that pass null here,
     * getExternalLink returns null.
     */
    activeAccountRequired("Whoops! Looks like your account application still needs to be processed & approved. Click here to check its status.",
            "https://manage.fairmont-brokerage.example", null
    ),
    duplicateFollowTrade("Any trades you place are your trades.  The Fairmont Media follow feed is intended for informational and educational purposes.  It is not, nor is it intended to be, trading or investment advice or a recommendation that any security, futures contract, transaction or investment strategy is suitable for any person.",
            null, null),
    /**
     * The text ends with "found " and a trailing space. That leaves room for the link label from
     * getExternalLinkText, "here" by default, to finish the sentence.
     */
    tastytrade("Fairmont Media content is provided solely by Fairmont Media, Inc. (“Fairmont Media”) and is for informational and educational purposes only.  It is not, nor is it intended to be, trading or investment advice or a recommendation that any security, futures contract, transaction or investment strategy is suitable for any person.\n" +
            "\n" +
            "Fairmont Media, through its content, financial programming or otherwise, does not provide investment or financial advice or make investment recommendations.  Fairmont Media is not in the business of transacting securities trades, nor does it direct client commodity accounts or give commodity trading advice tailored to any particular client’s situation or investment objectives.\n" +
            "\n" +
            "Fairmont Media is not a licensed financial advisor, registered investment advisor, or a registered broker-dealer.\n" +
            "\n" +
            "The Fairmont Media follow feed does not take into account your objectives, financial situation or needs. Before you decide to place a trade, you should consider whether it suits your objectives, financial situation or needs.\n" +
            "\n" +
            "Please confirm you’ve read Fairmont Media's Terms & Conditions found ",
            "https://media.fairmont-media.example/website/cms/2017_Terms_and_Conditions.pdf",
            null),
    /**
     * Ends the same way as the entry above, so the link label can follow "found ".
     */
    bobTerms("Congratulations!  You’ve successfully linked your Bob subscription.  \n" +
            "Bob is provided by Fairmont Media and is for informational and educational purposes only.  \n" +
            "\n" +
            "Please confirm you’ve read Bob’s Terms & Conditions found ",
            "https://media.fairmont-media.example/website/cms/2017_Bob_End_User_License_Agreement_and_Terms_and_Conditions.pdf",
            null),
    /**
     * Text-only notice: with both link fields null, the getters give a null target and the default
     * label.
     */
    activeTraderSafetyOff("You are about to use the Active Trading interface with safety set to 'OFF'. This means orders will be sent to the market the instant you click a bid or ask price. Are you sure you want to continue?",
            null, null),
    tastytradeRedirect("You are being redirected to fairmont-media.example. Fairmont Brokerage, Inc. is not responsible for the content or services provided by Fairmont Media, Inc.",
            null, null),
    /**
     * Also text-only: a null link target and the "here" label.
     */
    capitalRequirements("Starting at 1:30PM CT, expiring long out-of-the-money options are no longer included for Risk Analysis and Portfolio Margin requirements (buying power). While no longer considered for hedging purposes, these options are still tradable until market close. This only applies to American style options.",
            null, null);

    /**
     * Message body, returned unchanged by getText.
     */
    private final String text;
    /**
     * Link target. Null means the message has no external link.
     */
    private final String linkHref;
    /**
     * Every constant passes null here, so getExternalLinkText falls back to "here" for all of
     * them.
     */
    private final String linkText;

    Disclaimer(String text, String linkHref, String linkText) {
        this.text = text;
        this.linkHref = linkHref;
        this.linkText = linkText;
    }

    /**
     * The getters are static and take the constant as an argument, so JavaScript callers pass the
     * key rather than calling a method on it.
     */
    @JsMethod
    public static String getText(Disclaimer key) {
        // A null key gives null text.
        if (null == key) return null;
        return key.text;
    }

    @JsMethod
    public static String getExternalLink(Disclaimer key) {
        return key.linkHref;
    }

    @JsMethod
    public static String getExternalLinkText(Disclaimer key) {
        // When the constant supplies no label, the default "here" is used.
        return null == key.linkText ? "here" : key.linkText;
    }
}
