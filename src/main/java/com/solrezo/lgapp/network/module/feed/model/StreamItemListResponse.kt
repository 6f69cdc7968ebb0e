/*
 * Gson model for a stream page. It holds the requested item id, the items list (null when absent),
 * an error flag and an error code.
 */
package com.solrezo.lgapp.network.module.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

class StreamItemListResponse : BaseResponse() {

  @Expose
  @SerializedName("itemId")
  var itemId: Int = 0

  @Expose
  @SerializedName("items")
  var items: ArrayList<StreamItem>? = null

  @Expose
  @SerializedName("error")
  var error: Boolean = false

  @Expose
  @SerializedName("error_code")
  var error_code: Int = 0
}
