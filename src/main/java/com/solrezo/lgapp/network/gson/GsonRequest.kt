/*
 * Volley request that always POSTs to the given url and turns the response body into responseClass
 * with Gson. Volley runs parseNetworkResponse on a worker thread, then deliverResponse on the main
 * thread, which hands the object to the success listener. A charset or JSON failure becomes a
 * ParseError for the error listener. Subclasses add form fields by overriding getParams, while the
 * final overrides fix header, parsing and delivery behaviour.
 */
package com.solrezo.lgapp.network.gson

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * A request for retrieving a T type object
 * deserialized from a json by Gson
 */
open class GsonRequest<T> (
    url: String,
    //get response class
    private val responseClass: Class<T>,
    //Success
    private val listener: Response.Listener<T>,
    //Error
    errorListener: Response.ErrorListener)
    : Request<T>(Request.Method.POST, url, errorListener) {

    /**
     * Built once per request and reused for every parse.
     */
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    /**
     * Declared null, so getHeaders falls back to the base request's headers.
     */
    private val headers: MutableMap<String, String>? = null

    @Throws(AuthFailureError::class)
    final override fun getHeaders(): MutableMap<String, String> = headers ?: super.getHeaders()

    final override fun deliverResponse(response: T) = listener.onResponse(response)

    final override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        try {
            val json = String(
                response?.data ?: ByteArray(0), Charset.forName(
                    HttpHeaderParser.parseCharset(response?.headers)
                )
            )
            return Response.success(
                gson.fromJson(json, responseClass),
                HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            return Response.error(ParseError(e))
        }
    }

}
