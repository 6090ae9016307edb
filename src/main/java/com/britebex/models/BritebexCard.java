/*
 * Card tender model used both to send card details and to hold card data read back from a
 * transaction response. Setting a card number also infers the brand from its leading digits. apply
 * validates brand and expiration, then copies the non-null fields and any billing address into the
 * request map. fromNode keeps only the last four digits the response provides, which getCardNumber
 * pads back to 16 characters, and it derives the address-verification result.
 */
package com.britebex.models;

import com.android.volley.VolleyError;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class BritebexCard implements Addressable, Tender {
    public static final String CARD_CVC = "card_cvc";
    public static final String CARD_EXPIRATION = "card_expiration";
    public static final String CARD_TYPE = "card_type";
    public static final String CARD_NUMBER = "card_number";

    public static final String CARD_BRAND_VISA = "VISA";
    public static final String CARD_BRAND_MASTERCARD = "MASTERCARD";
    public static final String CARD_BRAND_AMEX = "AMERICAN EXPRESS";
    public static final String CARD_BRAND_DISCOVER = "DISCOVER";

    private String mCardBrand;
    private String mCardNumber;
    private String mCardExpiration;
    private String mCardCVC;
    private BillingAddress mAddress;
    private boolean mAddressVerified;
    private BritebexAVSVerification mAddressVerification;
    private BritebexCVCVerification mCvcVerification;

    private boolean mCvcVerified;

    /**
     * mAddressVerified is true only when avs_response maps to VERIFIED; the CVC fields are not
     * read here and keep their defaults.
     */
    static BritebexCard fromNode(JsonNode node) {
        BritebexCard result = new BritebexCard();
        result.mCardBrand = node.path("card_brand").asText();
        result.mCardNumber = node.path("last4").asText();
        result.mCardExpiration = node.path(CARD_EXPIRATION).asText();
        result.mAddress = BillingAddress.fromNode(node);
        result.mAddressVerification = BritebexAVSVerification.fromResponse(node.path("avs_response").asText());
        result.mAddressVerified = result.mAddressVerification == BritebexAVSVerification.VERIFIED;
        return result;
    }

    public BritebexCard() {

    }

    /**
     * Numbers shorter than four characters leave the brand unchanged, as do prefixes that match
     * none of the rules below. For example, "4111..." gives VISA, "5105..." gives MASTERCARD
     * (second digit 1 to 5), "3714..." gives AMEX, and "6011..." or "65..." gives DISCOVER.
     */
    private void setBrandFromCard(String cardNumber) {
        if (cardNumber == null || cardNumber.length() < 4) {
            return;
        }
        char first = cardNumber.charAt(0);
        char second = cardNumber.charAt(1);

        // visa
        if (first == '4') {
            mCardBrand = CARD_BRAND_VISA;
        }
        // master card
        else if (first == '5' && second >= '1' && second <= '5') {
            mCardBrand = CARD_BRAND_MASTERCARD;
        }
        // amex
        else if (first == '3' && (second == '4' || second == '7')) {
            mCardBrand = CARD_BRAND_AMEX;
        }
        // discover
        else if ((first == '6' && second == '5') || (cardNumber.substring(0,4).equals("6011"))) {
            mCardBrand = CARD_BRAND_DISCOVER;
        }
    }

    public String getCardBrand() {
        return mCardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.mCardBrand = cardBrand;
    }

    /**
     * Numbers shorter than 16 are left-padded with X, so a stored "1234" returns twelve X's
     * followed by 1234; null or 16 or more characters return unchanged.
     */
    public String getCardNumber() {
        if(mCardNumber != null && mCardNumber.length() < 16) {
            int c = 16 - mCardNumber.length();
            // add a bunch of x's
            return new String(new char[c]).replace("\0", "X") + mCardNumber;
        }
        return mCardNumber;
    }

    /**
     * Returns null when fewer than four characters are stored, otherwise the final four.
     */
    public String getLastFour() {
        if(mCardNumber == null || mCardNumber.length() < 4)
            return null;

        return mCardNumber.substring(mCardNumber.length()-4);
    }

    /**
     * The brand is inferred before the number is stored, so a later setCardBrand call overrides
     * the inferred value.
     */
    public void setCardNumber(String cardNumber) {
        setBrandFromCard(cardNumber);
        this.mCardNumber = cardNumber;
    }

    public String getCardExpiration() {
        return mCardExpiration;
    }

    public void setCardExpiration(String cardExpiration) {
        this.mCardExpiration = cardExpiration;
    }

    public String getCardCVC() {
        return mCardCVC;
    }

    public void setCardCVC(String cvc) {
        this.mCardCVC = cvc;
    }

    public BillingAddress getAddress() {
        return mAddress;
    }

    public void setAddress(BillingAddress address) {
        this.mAddress = address;
    }

    public boolean getAddressVerified() {
        return mAddressVerified;
    }

    public void setAddressVerified(boolean verified) {
        this.mAddressVerified = verified;
    }

    public BritebexAVSVerification getAddressVerification() {
        return mAddressVerification;
    }

    public void setAddressVerification(BritebexAVSVerification verification) {
        this.mAddressVerification = verification;
    }

    public boolean getCvcVerified() {
        return mCvcVerified;
    }

    public void setCvcVerified(boolean cvcVerified) {
        this.mCvcVerified = cvcVerified;
    }

    public BritebexCVCVerification getCvcVerification() {
        return mCvcVerification;
    }

    public void setCvcVerification(BritebexCVCVerification cvcVerification) {
        this.mCvcVerification = cvcVerification;
    }

    /**
     * Only brand and expiration are checked here; the number and CVC may be absent.
     */
    public void validate() throws VolleyError {
        RequestUtils.notNullOrEmpty(CARD_TYPE, mCardBrand);
        RequestUtils.notNullOrEmpty(CARD_EXPIRATION, mCardExpiration);
    }

    /**
     * validate runs before any put, so its failure leaves params untouched; each card field is
     * then written only through RequestUtils.optional.
     */
    public void apply(Map<String, String> params) throws VolleyError {
        validate();

        params.put(TYPE, getType());
        RequestUtils.optional(params, CARD_TYPE, mCardBrand);
        RequestUtils.optional(params, CARD_NUMBER, mCardNumber);
        RequestUtils.optional(params, CARD_CVC, mCardCVC);
        RequestUtils.optional(params, CARD_EXPIRATION, mCardExpiration);
        if(mAddress != null)
            mAddress.apply(params);
    }

    public String getType() {
        return TENDER_CARD;
    }

    public boolean wasSwiped() {
        return false;
    }
}
