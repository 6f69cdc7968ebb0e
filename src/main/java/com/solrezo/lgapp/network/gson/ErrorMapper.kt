/*
 * Turns a Volley failure into a user-facing message paired with a code. When there is no HTTP
 * response, the message is chosen from the exact error class. When there is a response, its body
 * is parsed as JSON, status and message are taken from the first entry of an errors array or else
 * from the top level, and the text is built from the HTTP status code. Every path returns a Pair
 * whose first value is 0.
 */
package com.solrezo.lgapp.network.gson

import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts Volley error with data in Gson format to string
 */
class ErrorMapper {

    companion object {
        //Error message for exceptions from server'side
        fun errorMessage(error: VolleyError): Pair<Int, String> {

            val networkResponse = error.networkResponse
            var errorMessage = "Unknown error"
            // Timeouts and failed connections carry no response; any other class keeps the default
            // text, including subclasses of these two, because the match is on the exact class.
            if (networkResponse == null) {
                when {
                    error.javaClass == TimeoutError::class.java -> {
                        errorMessage = "Request timeout"
                    }
                    error.javaClass == NoConnectionError::class.java -> {
                        errorMessage = "Failed to connect server"
                    }
                }
            } else {
                val result = String(networkResponse.data)
                try {
                    val response = JSONObject(result)
                    val status: String
                    val message: String

                    // An empty errors array, or an entry without status or message, throws
                    // JSONException and leaves "Unknown error".
                    if (response.has("errors")) {
                        val errors = response.getJSONArray("errors")
                        val error = JSONObject(errors.get(0).toString())
                        status = error.getString("status")
                        message = error.getString("message")

                    } else {
                        status = response.getString("status")
                        message = response.getString("message")
                    }

                    // Only four codes replace the default. For example, a 401 whose message is
                    // "Token expired." gives "Token expired. Please login again". A 404 ignores
                    // the parsed message, and any other code keeps "Unknown error" even when the
                    // body parsed.
                    errorMessage = when {
                        networkResponse.statusCode == 404 -> "Resource not found"
                        networkResponse.statusCode == 401 -> "$message Please login again"
                        networkResponse.statusCode == 400 -> "$message Check your inputs"
                        networkResponse.statusCode == 500 -> "$message Something is getting wrong"
                        else -> errorMessage
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // This is the outer VolleyError; the parsed error object declared in the try shadows
            // it only inside that block.
            error.printStackTrace()
            return Pair(0, errorMessage)
        }
    }
}
