package com.britebex.network;

import com.britebex.json.ReaderArrayRequest;
import com.britebex.models.BritebexTransaction;

import java.util.List;
import java.util.Map;

/** A request to endpoint "rsapi" */
public class RSApiRequest extends ReaderArrayRequest<BritebexTransaction> implements BritebexRequest {

	public static final String ROOT = "rsapi/";
	
    /** Helpers to build the root URL for the rsapi endpoint **/
	public static String getUrl(Server server) {
		return DEFAULT_SCHEME+"://"+server.toString()+PREFIX+ROOT+VERSION;
	}
	
	/** Initialize a new RSApiRequest with required info to make the request */
	public RSApiRequest(Server server, BritebexResponseHandler<List<BritebexTransaction>> handler, Map<String, String> body) {
		// Parses the response as a list of BritebexTransaction, and one handler takes both
		// outcomes.
		super(Method.POST, getUrl(server), BritebexTransaction.class, null, handler, handler);
        mBody = body;
        // This is added to the caller's map, which must be non-null and mutable.
        mBody.put("response_format", "json");
        setRetryPolicy(RETRY_POLICY);
	}

    private Map<String,String> mBody;

	@Override
	public Map<String, String> getParams() {
		return mBody == null ? null : mBody; 
	}
}
