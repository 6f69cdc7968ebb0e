/*
 * Fetches the featured users list by building a Gson-backed Volley request and handing it to the
 * app-wide queue held by App. The request reads the current account credentials from App only when
 * Volley asks for its parameters, so authorization must exist before the request runs. Replies are
 * parsed into FeaturedUsersListResponse. The private success and error listeners pass the parsed
 * object or the VolleyError to the caller's ResponseListener unchanged.
 */
package com.solrezo.lgapp.network.module.featuredusers

import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.gson.GsonRequest
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse

class FeaturedUsersApiImpl : FeaturedUsersApi {

  override fun getFeaturedUsers(gsonResponse: ResponseListener<FeaturedUsersListResponse>) {

    val endpoint = "https://app.socialapp.example/api/v2019/method/app.getFeaturedUsers.inc.php"

    // The same endpoint string is passed twice: once as the stored endpoint field and once as the
    // URL that GsonRequest targets.
    val request = FeaturedUsersRequest(endpoint,
        gsonResponse,
        endpoint,
        FeaturedUsersListResponse::class.java,
        FeaturedUsersSuccessListener(gsonResponse),
        FeaturedUsersErrorListener(gsonResponse))

    // Queues the request under the tag performGetFeaturedUsers, and the outcome comes back through
    // the two listeners.
    App.get().addRequestWithTag(request, "performGetFeaturedUsers")

  }

  private class FeaturedUsersRequest(private val endpoint: String,
                                     private val gsonResponse: ResponseListener<FeaturedUsersListResponse>,
                                     url: String, clazz: Class<FeaturedUsersListResponse>,
                                     listener: Response.Listener<FeaturedUsersListResponse>,
                                     errorListener: Response.ErrorListener) : GsonRequest<FeaturedUsersListResponse>(url, clazz, listener, errorListener) {

    /**
     * Builds a new map on each call, so it always carries the credentials held at that moment.
     */
    public override fun getParams(): Map<String, String> {
      val params: MutableMap<String, String> = HashMap()

      val response = App.get().authorizeResponse

      params["clientId"] = "2019"
      // The numeric account id is sent as text, so 42 goes out as "42".
      params["accountId"] = response.accountId.toString()
      params["accessToken"] = response.accessToken

      return params
    }
  }

  private class FeaturedUsersSuccessListener(private val gsonResponse: ResponseListener<FeaturedUsersListResponse>) : Response.Listener<FeaturedUsersListResponse> {
    override fun onResponse(response: FeaturedUsersListResponse) {
      gsonResponse.onSuccess(response)
    }
  }

  private class FeaturedUsersErrorListener(private val gsonResponse: ResponseListener<FeaturedUsersListResponse>) : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
      gsonResponse.onError(e)
    }
  }
}
