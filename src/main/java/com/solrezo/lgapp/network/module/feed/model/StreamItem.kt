/*
 * Gson model for one stream entry, holding the item id, its author's details, counters, location,
 * text and media URLs. Each field has a non-null Kotlin default, so a key missing from the JSON
 * keeps that default.
 */
package com.solrezo.lgapp.network.module.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

class StreamItem : BaseResponse() {

  @Expose
  @SerializedName("id")
  var id: Long = 0

  @Expose
  @SerializedName("tinder")
  var tinder: Int = 0

  @Expose
  @SerializedName("accessMode")
  var accessMode: Int = 0

  @Expose
  @SerializedName("itemType")
  var itemType: Int = 0

  @Expose
  @SerializedName("fromUserId")
  var fromUserId: Long = 0

  @Expose
  @SerializedName("fromUserAllowPhotosComments")
  var fromUserAllowPhotosComments: Int = 0

  @Expose
  @SerializedName("fromUserVerify")
  var fromUserVerify: Int = 0

  @Expose
  @SerializedName("likesCount")
  var likesCount: Int = 0

  @Expose
  @SerializedName("commentsCount")
  var commentsCount: Int = 0

  @Expose
  @SerializedName("createAt")
  var createAt: Int = 0

  @Expose
  @SerializedName("lat")
  var lat: Double = 0.0

  @Expose
  @SerializedName("lng")
  var lng: Double = 0.0

  @Expose
  @SerializedName("fromUserUsername")
  var fromUserUsername: String = ""

  @Expose
  @SerializedName("fromUserFullname")
  var fromUserFullname: String = ""

  @Expose
  @SerializedName("fromUserPhoto")
  var fromUserPhoto: String = ""

  @Expose
  @SerializedName("comment")
  var comment: String = ""

  @Expose
  @SerializedName("videoUrl")
  var videoUrl: String = ""

  @Expose
  @SerializedName("previewVideoImgUrl")
  var previewVideoImgUrl: String = ""

  @Expose
  @SerializedName("imgUrl")
  var imgUrl: String = ""

  @Expose
  @SerializedName("previewImgUrl")
  var previewImgUrl: String = ""

  @Expose
  @SerializedName("originImgUrl")
  var originImgUrl: String = ""

  @Expose
  @SerializedName("area")
  var area: String = ""

  @Expose
  @SerializedName("country")
  var country: String = ""

  @Expose
  @SerializedName("city")
  var city: String = ""

  @Expose
  @SerializedName("date")
  var date: String = ""

  @Expose
  @SerializedName("timeAgo")
  var timeAgo: String = ""

  @Expose
  @SerializedName("myLike")
  var myLike: String = ""
}
