/*
 * Queues a single POST that marks a chat as the account's current one. The caller's listener is
 * wrapped in a success adapter, which casts the parsed SimpleResponse and calls onSuccess, and an
 * error adapter, which forwards the VolleyError unchanged. The request supplies its form fields
 * through getParams, which Volley reads when it builds the body. The request is queued through App
 * under a fixed tag.
 */
package com.solrezo.lgapp.network.module.chatroom

import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.SimpleResponse
import com.solrezo.lgapp.network.gson.GsonRequest
import com.solrezo.lgapp.network.gson.ResponseListener

/**
 * Sends chat room requests to the api end-points
 */
class ChatRoomApiImpl : ChatRoomApi {

    /**
     * The listener is wrapped rather than passed directly because GsonRequest delivers results
     * through Volley's Listener and ErrorListener interfaces. The success adapter is cast to the
     * typed Listener the request expects.
     */
    override fun setCurrentChatRoom(accountId: Long, accessToken: String, chatId: Int, gsonResponse: ResponseListener<SimpleResponse>) {
        val url = "https://backend.example/api/v2019/method/chatroom_msg.setCurrent.inc.php"
        //Fetching
        val request = SetCurrentChatRoomRequest(
            accountId,
            accessToken,
            chatId,
            url,
            gsonResponse,
            url,
            SimpleResponse::class.java,
            SetCurrentChatRoomSuccessAdapter(gsonResponse) as Response.Listener<SimpleResponse>,
            SetCurrentChatRoomErrorAdapter(gsonResponse))
        //Tag for the request
        val tag = "performSetCurrentChatRoomId"
        //Adding a request in the queue
        App.get().addRequestWithTag(request, tag)
    }

    /** Response objects extracted from server to appropriate format. */
    private class SetCurrentChatRoomSuccessAdapter(
            private val gsonResponse: ResponseListener<SimpleResponse>
    ): Response.Listener<Any> {
        /**
         * The object is received as Any and cast back to SimpleResponse; a value of any other type
         * makes the cast throw before onSuccess is reached.
         */
        override fun onResponse(response: Any?) {
            val simpleResponse = response as SimpleResponse // Trick to cast generic type from arbitrary entity
            gsonResponse.onSuccess(simpleResponse)
        }
    }

    /** Error handlers for json-entities from server to appropriate format. */
    private class SetCurrentChatRoomErrorAdapter(private val gsonResponse: ResponseListener<SimpleResponse>)
        : Response.ErrorListener {
        /**
         * Forwards the raw VolleyError; turning it into a message is left to the listener.
         */
        override fun onErrorResponse(error: VolleyError) {
            gsonResponse.onError(error)
        }
    }

    /** Request that sets the current chat room */
    class SetCurrentChatRoomRequest (
        val accountId: Long,
        val accessToken: String,
        val chatId: Int,
        private val endpoint: String,
        private val gsonResponse: ResponseListener<SimpleResponse>,
        url: String,
        responseClass: Class<SimpleResponse>,
        listener: Response.Listener<SimpleResponse>,
        errorListener: Response.ErrorListener) : GsonRequest<SimpleResponse>(url, responseClass, listener, errorListener) {
        /**
         * Each value is sent as a text form field, so the Long account id and the Int chatId are
         * converted with toString.
         */
        override fun getParams(): MutableMap<String, String> {
            val params = HashMap<String, String>()
            params["accountId"] = accountId.toString()
            params["accessToken"] = accessToken
            params["chatId"] = chatId.toString()
            return params
        }

    }

}
