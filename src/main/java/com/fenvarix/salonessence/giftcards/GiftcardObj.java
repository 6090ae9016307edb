/*
 * Mutable holder for one gift-card rule: an amount and a percentage kept as text, plus a
 * CondtionTye value that is either EQUAL_TO or GREATER_THAN.
 */
package com.fenvarix.salonessence.giftcards;

public class GiftcardObj {

    public enum CondtionTye {
        EQUAL_TO, GREATER_THAN
    }

    /**
     * amount and percentage are plain strings with no numeric check, so any text set here comes
     * back unchanged.
     */
    String amount;
    String percentage;
    CondtionTye conditionType;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public CondtionTye getConditionType() {
        return conditionType;
    }

    public void setConditionType(CondtionTye conditionType) {
        this.conditionType = conditionType;
    }
}
