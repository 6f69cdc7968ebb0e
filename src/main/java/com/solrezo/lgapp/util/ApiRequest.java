package com.solrezo.lgapp.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A POST of form parameters (from getParams) whose reply is a JSON object. The listener is raw, so
 * callers may type it as they like; it receives the JSONObject.
 */
public class ApiRequest extends Request<JSONObject> {
    private final Response.Listener listener;
    // A body of its own, logged by the swipe screen; these requests send form parameters instead,
    // so it stays null.
    public String requestBody;

    /**
     * Always a POST. The body comes from getParams, which callers override.
     */
    public ApiRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, and is UTF-8 when the header
            // names none.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A body that is not one JSON object (an array, HTML, an empty body) reaches the error
            // listener as a ParseError, never the listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(JSONObject response) {
        // The listener is raw, hence the unchecked call.
        listener.onResponse(response);
    }
}
