/*
 * Serves two profile calls, each of which builds its own Gson-backed Volley request and queues it
 * in App under a separate tag. Both request classes read the account id and token from App when
 * Volley asks for parameters. ProfileRequest also sends the profile id captured when getProfile is
 * called. Each call has its own private listener pair, which passes the parsed response or the
 * VolleyError unchanged to the caller's ResponseListener. The two calls share no state, so they
 * can run side by side.
 */
package com.solrezo.lgapp.network.module.profile

import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.gson.GsonRequest
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse

class ProfileApiImpl : ProfileApi {

  /**
   * The profile id is fixed into the request when it is built, so the value sent is the one given
   * here.
   */
  override fun getProfile(profileId: Long, gsonResponse: ResponseListener<ProfileResponse>) {

    val endpoint = "https://app.socialapp.example/api/v2019/method/profile.get.inc.php"

    val request = ProfileRequest(profileId, endpoint,
        gsonResponse,
        endpoint,
        ProfileResponse::class.java,
        ProfileSuccessListener(gsonResponse),
        ProfileErrorListener(gsonResponse))

    // Queues the request under the tag performGetProfile, and the result comes back through
    // ProfileSuccessListener or ProfileErrorListener.
    App.get().addRequestWithTag(request, "performGetProfile")

  }

  /**
   * Takes no arguments beyond the listener, so the server works out the result from the
   * credentials alone.
   */
  override fun getUsersOnline(gsonResponse: ResponseListener<UsersOnlineResponse>) {

    val endpoint = "https://app.socialapp.example/api/v2019/method/app.getUsersOnline.inc.php"

    val usersOnlineRequest = UsersOnlineRequest(endpoint,
            gsonResponse,
            endpoint,
            UsersOnlineResponse::class.java,
            UsersOnlineSuccessListener(gsonResponse),
            UsersOnlineErrorListener(gsonResponse))

    // Uses its own tag, performGetUsersOnline, which keeps these requests apart from profile
    // fetches in the queue.
    App.get().addRequestWithTag(usersOnlineRequest, "performGetUsersOnline")

  }

  private class ProfileRequest(private val profileId: Long,
                               private val endpoint: String,
                               private val gsonResponse: ResponseListener<ProfileResponse>,
                               url: String, clazz: Class<ProfileResponse>,
                               listener: Response.Listener<ProfileResponse>,
                               errorListener: Response.ErrorListener) : GsonRequest<ProfileResponse>(url, clazz, listener, errorListener) {

    /**
     * Builds a fresh map on each call, with credentials from App plus this request's profile id.
     */
    public override fun getParams(): Map<String, String> {
      val params: MutableMap<String, String> = HashMap()

      val response = App.get().authorizeResponse

      params["clientId"] = "2019"
      params["accountId"] = response.accountId.toString()
      params["accessToken"] = response.accessToken
      // The Long id is sent as decimal text, so 1234567890123 becomes "1234567890123".
      params["profileId"] = profileId.toString()

      return params
    }
  }

  /**
   * Forwards the parsed ProfileResponse to the caller without checking it, so any error fields
   * inside it are for the caller to inspect.
   */
  private class ProfileSuccessListener(private val gsonResponse: ResponseListener<ProfileResponse>) : Response.Listener<ProfileResponse> {
    override fun onResponse(response: ProfileResponse) {
      gsonResponse.onSuccess(response)
    }
  }

  /**
   * Receives network, HTTP and parse failures as a VolleyError and passes each one on to the
   * caller.
   */
  private class ProfileErrorListener(private val gsonResponse: ResponseListener<ProfileResponse>) : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
      gsonResponse.onError(e)
    }
  }

  private class UsersOnlineRequest(private val endpoint: String,
                                   private val gsonResponse: ResponseListener<UsersOnlineResponse>,
                                   url: String, clazz: Class<UsersOnlineResponse>,
                                   listener: Response.Listener<UsersOnlineResponse>,
                                   errorListener: Response.ErrorListener) : GsonRequest<UsersOnlineResponse>(url, clazz, listener, errorListener) {

    /**
     * Sends the same credential set as getProfile, without a profile id.
     */
    public override fun getParams(): Map<String, String> {
      val params: MutableMap<String, String> = HashMap()

      val response = App.get().authorizeResponse

      params["clientId"] = "2019"
      params["accountId"] = response.accountId.toString()
      params["accessToken"] = response.accessToken

      return params
    }
  }

  private class UsersOnlineSuccessListener(private val gsonResponse: ResponseListener<UsersOnlineResponse>) : Response.Listener<UsersOnlineResponse> {
    /**
     * Forwards the parsed UsersOnlineResponse to the caller without checking it.
     */
    override fun onResponse(response: UsersOnlineResponse) {
      gsonResponse.onSuccess(response)
    }
  }

  private class UsersOnlineErrorListener(private val gsonResponse: ResponseListener<UsersOnlineResponse>) : Response.ErrorListener {
    /**
     * Passes each VolleyError on to the caller unchanged.
     */
    override fun onErrorResponse(e: VolleyError) {
      gsonResponse.onError(e)
    }
  }
}
