/*
 * Billing intervals for recurring payments, plus NO_CHANGE to keep the current one.
 */
package com.britebex.models;

public enum RecurringSchedule {
    DAILY,
    WEEKLY,
    BIWEEKLY,
    MONTHLY,
    QUARTERLY,
    ANNUALLY,
    NO_CHANGE
}
