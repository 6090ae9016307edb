/*
 * Recurring payment state: enabled, disabled, or NO_CHANGE to keep the current one.
 */
package com.britebex.models;

public enum RecurringPaymentStatus {
    ENABLED,
    DISABLED,
    NO_CHANGE
}
