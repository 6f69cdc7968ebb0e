/*
 * Gson model for one featured user, holding its id and a low-resolution photo URL.
 */
package com.solrezo.lgapp.network.module.featuredusers.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

class FeaturedUser : BaseResponse() {

  @Expose
  @SerializedName("id")
  var id: Long? = 0

  @Expose
  @SerializedName("lowPhotoUrl")
  var lowPhotoUrl: String? = null
}
