package com.britebex.network;

import android.util.Log;

import com.britebex.json.JacksonReaderRequest;
import com.britebex.models.RecurringTransaction;

import java.util.Map;

/** A request to endpoint "slapi" */
public class SLApiRequest extends JacksonReaderRequest<RecurringTransaction> implements BritebexRequest {

    public static final String ROOT = "slapi/";

    /**
     * Key for the operation. The codes below select setup, edit, cancel or a details lookup.
     */
    public static final String ACTION = "action";
    public static final String ACTION_SETUP = "SETUP";
    public static final String ACTION_EDIT = "EDIT";
    public static final String ACTION_CANCEL = "CANCEL";
    public static final String ACTION_DETAILS = "GET_DETAILS";

	/** Helpers to build the root URL for endpoint**/
	public static String getUrl(Server server) {
        return DEFAULT_SCHEME+"://"+server.toString()+PREFIX+ROOT+VERSION;
    }
	
	/** Initialize a new SLApiRequest with required info to make the request */
	public SLApiRequest(Server server, BritebexResponseHandler<RecurringTransaction> handler, Map<String, String> body) {
		// Parses the response as a single RecurringTransaction, and one handler takes both
		// outcomes.
		super(Method.POST, getUrl(server), RecurringTransaction.class, null, handler, handler);
        mBody = body;
        // This mutates the caller's map, so it must be non-null and writable. The keys logged
        // below therefore include response_format.
        mBody.put("response_format", "json");
        // Only the field names are logged; the values hold credentials
        Log.d("Britebex", mBody.keySet().toString());
        setRetryPolicy(RETRY_POLICY);
	}

    private Map<String,String> mBody;

    @Override
    public Map<String, String> getParams() {
        return (mBody == null) ? null : mBody;
    }
}
