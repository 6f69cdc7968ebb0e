/*
 * Each method builds a form-encoded POST for one endpoint, wraps the caller's ResponseListener in
 * a success adapter and an error adapter, and queues the request through App under its own tag.
 * When the response arrives, GsonRequest parses it into the model class and passes it to the
 * success adapter, which casts it and calls onSuccess. Any failure reaches onError unchanged
 * through the error adapter. The requests differ only in url, model class and the fields their
 * getParams returns.
 */
package com.solrezo.lgapp.network.module.authorize

import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.SimpleResponse
import com.solrezo.lgapp.network.gson.GsonRequest
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.authorize.model.SettingsResponse
import java.util.HashMap

/**
 * Defines reference to the api end-points and receives data with authorization
 */
class AuthorizeApiImpl : AuthorizeApi {

    /**
     * The success adapter is declared as Listener<Any>, so it is cast to the typed Listener that
     * GsonRequest expects. The account id and token are not taken from arguments here;
     * AuthorizeRequest reads them from App when the body is built.
     */
    override fun authorize(gcmRegId: String?, gsonResponse: ResponseListener<AuthorizeResponse>) {
        val url = "https://backend.example/api/v2019/method/account.authorize.inc.php"
        //Fetching
        val request = AuthorizeRequest(
            gcmRegId,
            url,
            gsonResponse,
            url,
            AuthorizeResponse::class.java,
            AuthorizeSuccessAdapter(gsonResponse) as Response.Listener<AuthorizeResponse>,
            AuthorizeErrorAdapter(gsonResponse))
        //Tag for the request
        val tag = "performAuthorize"
        //Adding a request in the queue
        App.get().addRequestWithTag(request, tag)
    }

    /**
     * Needs no stored session: only the credentials and clientId are posted. The reply has the
     * same AuthorizeResponse shape as authorize.
     */
    override fun signIn(username: String, password: String, gsonResponse: ResponseListener<AuthorizeResponse>) {
        val url = "https://backend.example/api/v2019/method/account.signIn.inc.php"
        //Fetching
        val request = SignInRequest(
            username,
            password,
            url,
            gsonResponse,
            url,
            AuthorizeResponse::class.java,
            SignInSuccessAdapter(gsonResponse) as Response.Listener<AuthorizeResponse>,
            SignInErrorAdapter(gsonResponse))
        //Tag for the request
        val tag = "performSignin"
        //Adding a request in the queue
        App.get().addRequestWithTag(request, tag)
    }

    /**
     * Unlike authorize, logOut and getSettings take the account id and token as arguments rather
     * than reading App's stored session.
     */
    override fun logOut(accountId: Long, accessToken: String, gsonResponse: ResponseListener<SimpleResponse>) {
        val url = "https://backend.example/api/v2019/method/account.logOut.inc.php"
        //Fetching
        val request = LogOutRequest(
            accountId,
            accessToken,
            url,
            gsonResponse,
            url,
            SimpleResponse::class.java,
            LogOutSuccessAdapter(gsonResponse) as Response.Listener<SimpleResponse>,
            LogOutErrorAdapter(gsonResponse))
        //Tag for the request
        val tag = "performLogout"
        //Adding a request in the queue
        App.get().addRequestWithTag(request, tag)
    }

    /**
     * Same flow as logOut, but the body is parsed into a SettingsResponse and the request is
     * queued under its own tag.
     */
    override fun getSettings(accountId: Long, accessToken: String, gsonResponse: ResponseListener<SettingsResponse>) {
        val url = "https://backend.example/api/v2019/method/account.getSettings.inc.php"
        //Fetching
        val request = GetSettingsRequest(
            accountId,
            accessToken,
            url,
            gsonResponse,
            url,
            SettingsResponse::class.java,
            SettingsSuccessAdapter(gsonResponse) as Response.Listener<SettingsResponse>,
            SettingsErrorAdapter(gsonResponse))
        //Tag for the request
        val tag = "performGetSettings"
        //Adding a request in the queue
        App.get().addRequestWithTag(request, tag)
    }

    //Response objects extracted from server to appropriate format.

    private class AuthorizeSuccessAdapter(
            private val gsonResponse: ResponseListener<AuthorizeResponse>
    ): Response.Listener<Any> {
        /**
         * The parsed object arrives typed as Any and is cast back to the model type before
         * onSuccess. A value of any other type makes the cast throw here.
         */
        override fun onResponse(response: Any?) {
            val authorizeResponse = response as AuthorizeResponse // Trick to cast generic type from arbitrary entity
            gsonResponse.onSuccess(authorizeResponse)
        }
    }

    private class SignInSuccessAdapter(
        private val gsonResponse: ResponseListener<AuthorizeResponse>
    ): Response.Listener<Any> {
        /**
         * Same unwrapping for sign-in replies, which share the AuthorizeResponse model.
         */
        override fun onResponse(response: Any?) {
            val authorizeResponse = response as AuthorizeResponse // Trick to cast generic type from arbitrary entity
            gsonResponse.onSuccess(authorizeResponse)
        }
    }

    private class LogOutSuccessAdapter(
        private val gsonResponse: ResponseListener<SimpleResponse>
    ): Response.Listener<Any> {
        /**
         * Logout replies are parsed into the generic SimpleResponse model.
         */
        override fun onResponse(response: Any?) {
            val simpleResponse = response as SimpleResponse // Trick to cast generic type from arbitrary entity
            gsonResponse.onSuccess(simpleResponse)
        }
    }

    private class SettingsSuccessAdapter(
        private val gsonResponse: ResponseListener<SettingsResponse>
    ): Response.Listener<Any> {
        /**
         * Settings replies are cast to SettingsResponse before reaching the listener.
         */
        override fun onResponse(response: Any?) {
            val settingsResponse = response as SettingsResponse // Trick to cast generic type from arbitrary entity
            gsonResponse.onSuccess(settingsResponse)
        }
    }

    //Error handlers for json-entities from server to appropriate format.

    private class AuthorizeErrorAdapter(private val gsonResponse: ResponseListener<AuthorizeResponse>)
        : Response.ErrorListener {
        /**
         * The VolleyError is forwarded as is, not mapped to text here; ErrorMapper.errorMessage
         * can turn it into a message.
         */
        override fun onErrorResponse(error: VolleyError) {
            gsonResponse.onError(error)
        }
    }

    private class SettingsErrorAdapter(private val gsonResponse: ResponseListener<SettingsResponse>)
        : Response.ErrorListener {
        /**
         * Forwards settings failures unchanged, like the other error adapters.
         */
        override fun onErrorResponse(error: VolleyError) {
            gsonResponse.onError(error)
        }
    }

    private class SignInErrorAdapter(private val gsonResponse: ResponseListener<AuthorizeResponse>)
        : Response.ErrorListener {
        /**
         * Sign-in failures reach onError unchanged.
         */
        override fun onErrorResponse(error: VolleyError) {
            gsonResponse.onError(error)
        }
    }

    private class LogOutErrorAdapter(private val gsonResponse: ResponseListener<SimpleResponse>)
        : Response.ErrorListener {
        /**
         * Logout failures reach onError unchanged.
         */
        override fun onErrorResponse(error: VolleyError) {
            gsonResponse.onError(error)
        }
    }

    //Sending authorization requests

    class AuthorizeRequest (
        private val gcmRegId: String?,
        private val endpoint: String,
        private val gsonResponse: ResponseListener<AuthorizeResponse>,
        url: String,
        responseClass: Class<AuthorizeResponse>,
        listener: Response.Listener<AuthorizeResponse>,
        errorListener: Response.ErrorListener) : GsonRequest<AuthorizeResponse>(url, responseClass, listener, errorListener) {
        /**
         * Volley calls this when it builds the POST body, so accountId and accessToken are
         * whatever App's authorizeResponse holds at send time. A null gcmRegId is sent as an empty
         * value, so the key is always present.
         */
        override fun getParams(): MutableMap<String, String> {
            val params = HashMap<String, String>()
            params["clientId"] = "2019"
            params["accountId"] = App.get().authorizeResponse.accountId.toString()
            params["accessToken"] = App.get().authorizeResponse.accessToken
            params["gcm_regId"] = if (gcmRegId != null) gcmRegId else ""
            return params
        }

    }

    class SignInRequest (
        private val username: String,
        private val password: String,
        private val endpoint: String,
        private val gsonResponse: ResponseListener<AuthorizeResponse>,
        url: String,
        responseClass: Class<AuthorizeResponse>,
        listener: Response.Listener<AuthorizeResponse>,
        errorListener: Response.ErrorListener) : GsonRequest<AuthorizeResponse>(url, responseClass, listener, errorListener) {
        /**
         * Username and password go as plain form fields in the POST body, next to the same
         * clientId constant the other account calls send.
         */
        override fun getParams(): MutableMap<String, String> {
            val params = HashMap<String, String>()
            params["username"] = username
            params["password"] = password
            params["clientId"] = "2019"
            return params
        }

    }

    class LogOutRequest (
        private val accountId: Long,
        private val accessToken: String,
        private val endpoint: String,
        private val gsonResponse: ResponseListener<SimpleResponse>,
        url: String,
        responseClass: Class<SimpleResponse>,
        listener: Response.Listener<SimpleResponse>,
        errorListener: Response.ErrorListener) : GsonRequest<SimpleResponse>(url, responseClass, listener, errorListener) {
        /**
         * Uses the id and token passed to logOut, converting the Long id to text.
         */
        override fun getParams(): MutableMap<String, String> {
            val params = HashMap<String, String>()
            params["clientId"] = "2019"
            params["accountId"] = accountId.toString()
            params["accessToken"] = accessToken
            return params
        }

    }

    class GetSettingsRequest (
        private val accountId: Long,
        private val accessToken: String,
        private val endpoint: String,
        private val gsonResponse: ResponseListener<SettingsResponse>,
        url: String,
        responseClass: Class<SettingsResponse>,
        listener: Response.Listener<SettingsResponse>,
        errorListener: Response.ErrorListener) : GsonRequest<SettingsResponse>(url, responseClass, listener, errorListener) {
        /**
         * Same fields as LogOutRequest; only the endpoint and model class differ.
         */
        override fun getParams(): MutableMap<String, String> {
            val params = HashMap<String, String>()
            params["clientId"] = "2019"
            params["accountId"] = accountId.toString()
            params["accessToken"] = accessToken
            return params
        }

    }

}
