/*
 * Stand-in for the PayPal Android SDK's PaymentConfirmation (com.paypal.android.sdk.payments): PaymentActivity's
 * answer for an approved payment.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final String environment;
    private final String paymentId;
    private final String state;
    private final String intent;

    PaymentConfirmation(String environment, String paymentId, String state, String intent) {
        this.environment = environment;
        this.paymentId = paymentId;
        this.state = state;
        this.intent = intent;
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            // Client holds only environment and platform and the response has no create_time,
            // whereas the SDK's confirmation JSON also carries the SDK version, product name and
            // creation time.
            json.put("client", new JSONObject().put("environment", environment).put("platform", "Android"));
            json.put("response", new JSONObject().put("id", paymentId).put("state", state).put("intent", intent));
            json.put("response_type", "payment");
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(environment);
        out.writeString(paymentId);
        out.writeString(state);
        out.writeString(intent);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
