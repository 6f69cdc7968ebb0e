/*
 * Gson model for the featured users reply. The users list stays null when the key is absent, and
 * the reply also carries an error flag and an error code.
 */
package com.solrezo.lgapp.network.module.featuredusers.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

class FeaturedUsersListResponse : BaseResponse() {

  @Expose
  @SerializedName("users")
  var users: ArrayList<FeaturedUser>? = null

  @Expose
  @SerializedName("error")
  var error: Boolean = false

  @Expose
  @SerializedName("error_code")
  var error_code: Int = 0
}
