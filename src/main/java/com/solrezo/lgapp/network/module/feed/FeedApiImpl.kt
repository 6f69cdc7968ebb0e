/*
 * Requests a page of the photo stream by sending a Gson-backed Volley request to the app-wide
 * queue in App. StreamItemsRequest holds the item id given to getStreamItems and adds it to the
 * account credentials it reads from App when Volley asks for parameters. The reply is parsed into
 * StreamItemListResponse. The success and error listeners pass the result or the VolleyError
 * straight to the caller's ResponseListener.
 */
package com.solrezo.lgapp.network.module.feed

import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.gson.GsonRequest
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.feed.model.StreamItemListResponse

class FeedApiImpl : FeedApi {

  override fun getStreamItems(itemId: Int, gsonResponse: ResponseListener<StreamItemListResponse>) {

    val endpoint = "https://app.socialapp.example/api/v2019/method/photos.stream.inc.php"

    // The item id is captured in the request object here, so later calls with other ids build
    // separate requests and don't share state.
    val request = StreamItemsRequest(itemId, endpoint,
        gsonResponse,
        endpoint,
        StreamItemListResponse::class.java,
        StreamItemsSuccessListener(gsonResponse),
        StreamItemsErrorListener(gsonResponse))

    // Queues the request under the tag performGetStreamItems, and the result arrives through the
    // listeners.
    App.get().addRequestWithTag(request, "performGetStreamItems")

  }

  private class StreamItemsRequest(private val itemId: Int,
                                   private val endpoint: String,
                                   private val gsonResponse: ResponseListener<StreamItemListResponse>,
                                   url: String, clazz: Class<StreamItemListResponse>,
                                   listener: Response.Listener<StreamItemListResponse>,
                                   errorListener: Response.ErrorListener) : GsonRequest<StreamItemListResponse>(url, clazz, listener, errorListener) {

    /**
     * Reads the authorization from App on each call, so a token that changed after queuing is
     * still the one sent.
     */
    public override fun getParams(): Map<String, String> {
      val params: MutableMap<String, String> = HashMap()

      val response = App.get().authorizeResponse

      params["clientId"] = "2019"
      params["accountId"] = response.accountId.toString()
      params["accessToken"] = response.accessToken
      // The item id goes out as decimal text, so 15 becomes "15".
      params["itemId"] = itemId.toString()
      // The language parameter is fixed and does not depend on any device setting.
      params["language"] = "en"

      return params
    }
  }

  private class StreamItemsSuccessListener(private val gsonResponse: ResponseListener<StreamItemListResponse>) : Response.Listener<StreamItemListResponse> {
    override fun onResponse(response: StreamItemListResponse) {
      gsonResponse.onSuccess(response)
    }
  }

  private class StreamItemsErrorListener(private val gsonResponse: ResponseListener<StreamItemListResponse>) : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
      gsonResponse.onError(e)
    }
  }
}
