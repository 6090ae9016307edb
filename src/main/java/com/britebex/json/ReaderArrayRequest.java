/*
 * Volley request that turns a response carrying a transactions array into a list of model objects.
 * parseNetworkResponse first checks a status header. For any code other than 100, it delivers the
 * raw body as a BritebexError with no list. Otherwise it reads each array element into a fresh
 * instance of the requested class. The list reaches the listener through deliverResponse, while
 * parse failures go to the error listener as a ParseError.
 */
package com.britebex.json;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.britebex.models.BritebexError;
import com.britebex.network.BritebexResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReaderArrayRequest<T extends JacksonReader>  extends Request<BritebexResponse<List<T>>> {
    private static final ObjectMapper sMapper = new ObjectMapper();

    public static ObjectMapper getMapper() {
        // Delegates to the mapper shared with JacksonReaderRequest.
        return JacksonReaderRequest.getMapper();
    }

    private final Response.Listener<BritebexResponse<List<T>>> listener;

    private final Class<T> clazz;

    private final Map<String, String> headers;


    public ReaderArrayRequest(final int method, final String url, final Class<T> clazz,
                              final Map<String, String> headers, final Response.Listener<BritebexResponse<List<T>>> response,
                              final Response.ErrorListener error) {

        super(method, url, error);

        this.clazz = clazz;
        this.headers = headers;
        this.listener = response;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A supplied map replaces Volley's default headers entirely rather than being merged with
        // them.
        if(headers != null)
            return headers;
        else
            return super.getHeaders();
    }

    @Override
    protected void deliverResponse(final BritebexResponse<List<T>> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BritebexResponse<List<T>>> parseNetworkResponse(final NetworkResponse response) {
        try {
            String headerCode = response.headers.get("QS-response-code");
            int code = 100;
            try {
                // Only the first space-separated token is the code, so "404 Not Found" gives 404;
                // a missing header or a non-numeric token leaves the default 100, which is treated
                // as success.
                code = Integer.parseInt(headerCode.split(" ")[0]);
            }
            catch (Exception e) {
            }
            // check for errors
            if(code != 100) {
                // The error is still wrapped in a successful Volley response, so the listener sees
                // it, not the error listener.
                BritebexError error = new BritebexError(code, new String(response.data));
                return Response.success(new BritebexResponse<List<T>>(null, error),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            JsonNode node = getMapper().readTree(response.data);

            // path yields an empty node when transactions is absent, so the list is then empty
            // instead of the parse failing.
            List<T> results = new ArrayList<T>(node.path("transactions").size());
            for(JsonNode child : node.path("transactions")) {
                try {
                    T result = clazz.newInstance();
                    result.read(child);
                    results.add(result);
                }
                catch (Exception e) {
                    // Unlike JacksonReaderRequest, one element that cannot be created or read
                    // fails the whole request.
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                }
            }

            return Response.success(new BritebexResponse<List<T>>(results, null),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
