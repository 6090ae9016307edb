/*
 * Process-wide mutable payment settings, all starting empty and shared by every reader.
 */
package com.fenvarix.salonessence.giftcards;

public class GiftcardGlobals {
    public static String clientId = "";
    public static String paypalEmail = "";
    public static String BRITEBEX_API_KEY = "";
    public static String BRITEBEX_ACCOUNT_ID = "";
    public static String STRIPE_SECRET_KEY = "";
    public static String STRIPE_PUBLISH_KEY = "";
}
