/*
 * Builds POST requests to the qsapi endpoint. setupPost fills a parameter map from a tender or a
 * reference token, the amount and extras. The constructor then sends that map as form parameters,
 * asks for JSON and applies the shared retry policy. The reply is parsed into the caller's class
 * and delivered to the same handler on success and on failure.
 */
package com.britebex.network;

import android.util.Log;

import com.android.volley.VolleyError;
import com.britebex.json.JacksonReader;
import com.britebex.json.JacksonReaderRequest;
import com.britebex.models.Tender;

import java.util.HashMap;
import java.util.Map;

/** A request to endpoint "qsapi" */
public class QSApiRequest<T extends JacksonReader> extends JacksonReaderRequest<T> implements BritebexRequest {

	public static final String ROOT = "qsapi/";

    public static final String ID = "transaction_id";
    public static final String AUTH_CODE = "authorization_code";
    public static final String TOKEN = "token_id";
    public static final String REISSUE = "reissue";
    public static final String AMOUNT = "transaction_amount";
    public static final String TYPE = "transaction_type";

	public static final String TYPE_AUTHORIZATION = "AUTHORIZATION";
	public static final String TYPE_SALE = "SALE";
	public static final String TYPE_CREDIT = "CREDIT";
	public static final String TYPE_REFUND = "REFUND";
    public static final String TYPE_FORCE = "FORCE";
	public static final String TYPE_CAPTURE = "CAPTURE";
	public static final String TYPE_STORE = "STORE";
    public static final String TYPE_SETTLE = "SETTLE-BATCH";
	
	/** Helpers to build the root URL for the qsapi endpoint **/
	public static String getUrl(Server server) {
            String url = DEFAULT_SCHEME+"://"+server.toString()+PREFIX+ROOT+VERSION;
            Log.d("QSApiRequest", url);
			return url;
	}
	
	/** Initialize a new QSApiRequest with required info to make the request */
	public QSApiRequest(Server server, Class<T> clazz, BritebexResponseHandler<T> handler, Map<String, String> body) {
		// The handler serves as both the success listener and the error listener.
		super(Method.POST, getUrl(server), clazz, null, handler, handler);
        // The caller's map is kept and changed in place, so body must not be null and will gain
        // response_format.
        mBody = body;
        mBody.put("response_format", "json");
        setRetryPolicy(RETRY_POLICY);
	}

    public static void setupPost(Map<String, String> params, Tender tender, Double amount, String reference, HashMap<String, String> extras) throws VolleyError {
        // The reference goes under transaction_id, except with no tender, where it becomes
        // token_id and the request asks for a reissue.
        String id = ID;
        if(tender != null) {
            tender.apply(params);
        } else if (reference == null){
            throw new VolleyError("A Token is required if not submitting a payment method");
        } else {
            id =  TOKEN;
            params.put(REISSUE, "true");
        }

        // A null amount is sent as "0.0"; 12.5 becomes "12.5".
        params.put(AMOUNT, String.valueOf(amount == null ? Double.valueOf(0.0) : amount));

        if (reference != null) {
            params.put(id, reference);
        }

        if (extras!=null) {
            // Extras are added last, so they overwrite any key set above.
            params.putAll(extras);
        }

    }

    private Map<String, String> mBody;

	@Override
	public Map<String, String> getParams() {
		return mBody == null ? null : mBody; 
	}
}
