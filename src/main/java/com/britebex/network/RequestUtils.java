package com.britebex.network;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.britebex.Britebex;

import java.util.Map;

public class RequestUtils {
    /** Helper to apply a set of autoheaders to a params map **/
    public static void apply(Map<String, String> params, final Britebex instance) {
        // Overwrites any account or key values already in the map.
        params.put(BritebexRequest.ACCOUNT, instance.getAccountId());
        params.put(BritebexRequest.API_KEY, instance.getApiKey());
    }

    /** Validate a field not null or empty or throw **/
    public static void notNullOrEmpty(String key, String value) throws VolleyError {
        // TextUtils.isEmpty treats null and "" alike, so both throw; whitespace-only values pass.
        if (TextUtils.isEmpty(value)) {
            throw new VolleyError("The " + key + " field is required");
        }
    }

    /** Set an optional field if not null or empty **/
    public static void optional(Map<String, String> params, String key, String value) {
        if (params == null) {
            return;
        }

        // Empty values are skipped rather than sent as blank fields.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /** Set an optional field if not null **/
    public static void optional(Map<String, String> params, String key, Number value) {
        if (params != null && value != null) {
            // Zero is still sent, e.g. 0 becomes "0".
            params.put(key, String.valueOf(value));
        }
    }
	
}
