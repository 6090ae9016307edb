/*
 * Posts to the rsapi endpoint and returns the response body as plain text rather than parsed
 * objects. The QS-response-code header decides the outcome: code 100, or an unreadable header,
 * yields the body as the result. Any other code yields the body as the error message. Both go
 * through Volley's success path, so the handler tells them apart by which side is null.
 */
package com.britebex.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.britebex.models.BritebexError;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class RSApiRawRequest extends Request<BritebexResponse<String>> implements BritebexRequest {

	public static final String ROOT = "rsapi/";
    private static final ObjectMapper sMapper = new ObjectMapper();

    private final Response.Listener<BritebexResponse<String>> listener;
    private final Map<String, String> mBody;
	
    /** Helpers to build the root URL for the rsapi endpoint **/
	public static String getUrl(Server server) {
		return DEFAULT_SCHEME+"://"+server.toString()+PREFIX+ROOT+VERSION;
	}
	
	/** Initialize a new RSApiRawRequest with required info to make the request */
	public RSApiRawRequest(Server server, BritebexResponseHandler<String> handler, Map<String, String> body) {
		super(Method.POST, getUrl(server), handler);
        mBody = body;
        listener = handler;
        setRetryPolicy(RETRY_POLICY);
	}

	@Override
	public Map<String, String> getParams() {
		return mBody == null ? null : mBody; 
	}

    @Override
    protected void deliverResponse(BritebexResponse<String> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BritebexResponse<String>> parseNetworkResponse(NetworkResponse response) {
        String headerCode = response.headers.get("QS-response-code");
        int code = 100;

        // A missing or malformed header counts as success
        try {
            // Uses the header's leading number: "100 text" gives 100.
            code = Integer.parseInt(headerCode.split(" ")[0]);
        } catch(Exception e) {}

        if (code != 100) {
            // new String(byte[]) decodes with the platform default charset, as on the success
            // line.
            BritebexError error = new BritebexError(code, new String(response.data));
            return Response.success(new BritebexResponse<String>(null, error), HttpHeaderParser.parseCacheHeaders(response));
        }

        return Response.success(new BritebexResponse<String>(new String(response.data), null), HttpHeaderParser.parseCacheHeaders(response));
    }
}
