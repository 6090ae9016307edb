package com.britebex.network;

import com.britebex.json.JacksonReader;
import com.britebex.json.JacksonReaderRequest;

import java.util.Map;

/** A request to endpoint "tsapi" */
public class TSApiRequest<T extends JacksonReader> extends JacksonReaderRequest<T> implements BritebexRequest {
	
	public static final String ROOT = "tsapi/";

    /**
     * Takes one of the two codes below: reserve a transaction id, or fetch a transaction's status.
     */
    public static final String ACTION = "action";
    public static final String ID = "transaction_id";
    public static final String ACTION_RESERVE = "GET_TRANSACTION_ID";
    public static final String ACTION_STATUS = "GET_TRANSACTION_STATUS";

    /** Helpers to build the root URL for the tsapi endpoint **/
	public static String getUrl(Server server) {
		return DEFAULT_SCHEME+"://"+server.toString()+PREFIX+ROOT+VERSION;
	}
	
	/** Initialize a new TSApiRequest with required info to make the request */
	public TSApiRequest(Server server, Class<T> clazz, BritebexResponseHandler<T> handler, Map<String, String> body) {
		super(Method.POST, getUrl(server), clazz, null, handler, handler);
        mBody = body;
        // This is added to the caller's map, which is sent as it is; a null body throws here.
        mBody.put("response_format", "json");
        setRetryPolicy(RETRY_POLICY);
	}

    private Map<String,String> mBody;

	@Override
	public Map<String, String> getParams() {
		return mBody == null ? null : mBody; 
	}
}
