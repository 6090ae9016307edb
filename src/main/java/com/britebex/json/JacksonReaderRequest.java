/*
 * Volley request that parses a JSON response body into one model object and hands it to a
 * listener. parseNetworkResponse reads the body into a tree with the shared mapper. It builds a
 * BritebexError when the body flags one, and it fills a fresh instance of the requested class
 * through its read method. Both go into a BritebexResponse, which Volley later passes to
 * deliverResponse and so to the listener. Only a body that cannot be parsed as JSON goes to the
 * error listener.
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
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class JacksonReaderRequest<T extends JacksonReader>  extends Request<BritebexResponse<T>> {
    /**
     * One mapper for the whole process; ReaderArrayRequest and BritebexTransaction reach it
     * through getMapper instead of building their own.
     */
    private static final ObjectMapper sMapper = new ObjectMapper();

    public static ObjectMapper getMapper() {
        return sMapper;
    }

    public static JsonFactory getJsonFactory() {
        return sMapper.getFactory();
    }

    private final Response.Listener<BritebexResponse<T>> listener;

    private final Class<T> clazz;

    private final Map<String, String> headers;


    public JacksonReaderRequest(final int method, final String url, final Class<T> clazz,
                              final Map<String, String> headers, final Response.Listener<BritebexResponse<T>> response,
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
    protected void deliverResponse(final BritebexResponse<T> response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<BritebexResponse<T>> parseNetworkResponse(final NetworkResponse response) {
        try {
            JsonNode node = getMapper().readTree(response.data);
            BritebexError error = null;
            // The error is built only when an error field is present, non-null and true: {"error":
            // true} creates one, while {"error": false} leaves it null.
            if(node.hasNonNull("error")) {
                if(node.get("error").asBoolean())
                    error = BritebexError.fromJson(node);
            }
            T result = null;
            // The class needs an accessible no-argument constructor; if creating or reading the
            // instance throws, result stays null and the response still counts as a success,
            // possibly with a null error too.
            try {
                T instance = clazz.newInstance();
                instance.read(node);
                result = instance;
            } catch(Exception e) {

            }

            return Response.success(new BritebexResponse<T>(result, error),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
