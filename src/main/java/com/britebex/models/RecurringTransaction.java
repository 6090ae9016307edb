/*
 * Models a recurring payment schedule, both as parameters for a request and as a record read back
 * from a response. apply writes only the fields that are set, skipping null values, NO_CHANGE enum
 * values and a zero start date. read fills the fields from a response node. It converts dates
 * through Britebex.getTimestampFrom and matches enum values by their exact constant name.
 */
package com.britebex.models;

import com.android.volley.VolleyError;
import com.britebex.Britebex;
import com.britebex.json.JacksonReader;
import com.britebex.network.Mappable;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class RecurringTransaction implements Mappable, JacksonReader {
    public static final String RECURRING_TOKEN = "recurring_id";
    public static final String TOKEN_ID = "token_id";
    public static final String RECURRING_PAYMENT_AMOUNT = "recurring_payment_amount";
    public static final String RECURRING_PAYMENTS_REMAINING = "recurring_payments_remaining";
    public static final String RECURRING_SCHEDULE = "recurring_schedule";
    public static final String RECURRING_SCHEDULE_DESCRIPTION = "recurring_schedule_description";
    public static final String START_DATE = "start_date";
    public static final String STATUS = "status";
    public static final String LABEL = "label";
    public static final String NEXT_RECURRING_PAYMENT_DATE = "next_recurring_payment_date";

    private String mRecurringToken;
    private String mTransactionToken;
    private Double mRecurringAmount;
    private Integer mPaymentsRemaining;
    private RecurringSchedule mSchedule;
    /**
     * Start and next-payment dates are epoch milliseconds; a start date of 0 means unset, and
     * apply then omits it.
     */
    private long mStartDate;
    private long mNextPaymentDate;
    private String mLabel;
    private String mDescription;
    private RecurringPaymentStatus mStatus;

    public RecurringTransaction() {

    }

    /**
     * Leaves the transaction token, description and next payment date unset; they come from read
     * or the setters.
     */
    public RecurringTransaction(String recurringToken, Double recurringAmount, RecurringSchedule schedule,
                                Integer paymentsRemaining, long startDate, String label, RecurringPaymentStatus status) {
        this.mRecurringToken = recurringToken;
        this.mSchedule = schedule;
        this.mRecurringAmount = recurringAmount;
        this.mPaymentsRemaining = paymentsRemaining;
        this.mStartDate = startDate;
        this.mLabel = label;
        this.mStatus = status;
    }

    public String getRecurringToken() {
        return mRecurringToken;
    }

    public void setRecurringToken(String recurringToken) {
        this.mRecurringToken = recurringToken;
    }

    public String getTransactionToken() {
        return mTransactionToken;
    }

    public void setTransactionToken(String mTransactionToken) {
        this.mTransactionToken = mTransactionToken;
    }

    public RecurringSchedule getSchedule() {
        return mSchedule;
    }

    public void setSchedule(RecurringSchedule schedule) {
        this.mSchedule = schedule;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public Double getRecurringAmount() {
        return mRecurringAmount;
    }

    public void setRecurringAmount(Double recurringAmount) {
        this.mRecurringAmount = recurringAmount;
    }

    public Integer getPaymentsRemaining() {
        return mPaymentsRemaining;
    }

    public void setPaymentsRemaining(Integer paymentsRemaining) {
        this.mPaymentsRemaining = paymentsRemaining;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }

    public long getNextPaymentDate() {
        return mNextPaymentDate;
    }

    public void setNextPaymentDate(long mNextPaymentDate) {
        this.mNextPaymentDate = mNextPaymentDate;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public RecurringPaymentStatus getStatus() {
        return mStatus;
    }

    public void setStatus(RecurringPaymentStatus mStatus) {
        this.mStatus = mStatus;
    }

    @Override
    public void apply(Map<String, String> params) throws VolleyError {
        RequestUtils.optional(params, RECURRING_TOKEN, mRecurringToken);
        RequestUtils.optional(params, TOKEN_ID, mTransactionToken);
        RequestUtils.optional(params, RECURRING_PAYMENT_AMOUNT, mRecurringAmount);
        RequestUtils.optional(params, RECURRING_PAYMENTS_REMAINING, mPaymentsRemaining);
        // Status and schedule use the private overloads below, so NO_CHANGE, like null, adds no
        // key.
        optional(params, STATUS, mStatus);
        optional(params, RECURRING_SCHEDULE, mSchedule);
        RequestUtils.optional(params, LABEL, mLabel);
        // The start date is formatted with Britebex.SDF; any exception while formatting drops the
        // key rather than failing apply.
        try {
            if(mStartDate != 0)
                RequestUtils.optional(params, START_DATE, Britebex.SDF.format(new Date(mStartDate)));
        }
        catch (Exception e) {

        }
    }

    /**
     * Writes the enum constant's name as the value; null and NO_CHANGE add nothing, leaving any
     * existing entry for the key.
     */
    private void optional(Map<String, String> params, String key, RecurringPaymentStatus status) {
        if(status != null && status != RecurringPaymentStatus.NO_CHANGE)
            params.put(key, status.name());
    }

    /**
     * Same rule for schedules: the constant name is written unless it is null or NO_CHANGE.
     */
    private void optional(Map<String, String> params, String key, RecurringSchedule schedule) {
        if(schedule != null && schedule != RecurringSchedule.NO_CHANGE)
            params.put(key, schedule.name());
    }

    @Override
    public void read(JsonNode node) throws IOException {
        // get rather than path: a missing recurring_id or token_id makes read throw.
        mRecurringToken = node.get(RECURRING_TOKEN).asText();
        mTransactionToken = node.get(TOKEN_ID).asText();
        // A missing amount reads as 0.0 rather than null, because asDouble falls back to 0 for an
        // absent field.
        mRecurringAmount = node.path(RECURRING_PAYMENT_AMOUNT).asDouble();
        // Payments remaining is set only when the field is present and non-null; otherwise the
        // previous value is kept, which is null for a new instance.
        if(node.has(RECURRING_PAYMENTS_REMAINING) && !node.path(RECURRING_PAYMENTS_REMAINING).isNull())
            mPaymentsRemaining = node.path(RECURRING_PAYMENTS_REMAINING).asInt();
        // valueOf needs the text to equal a constant name exactly; an absent field or an unknown
        // name throws IllegalArgumentException and stops read.
        mSchedule = RecurringSchedule.valueOf(node.path(RECURRING_SCHEDULE).asText());
        mStatus = RecurringPaymentStatus.valueOf(node.path(STATUS).asText());
        mDescription = node.path(RECURRING_SCHEDULE_DESCRIPTION).asText();
        mLabel = node.path(LABEL).asText();
        mStartDate = Britebex.getTimestampFrom(node.path(START_DATE).asText());
        mNextPaymentDate = Britebex.getTimestampFrom(node.path(NEXT_RECURRING_PAYMENT_DATE).asText());
    }
}
