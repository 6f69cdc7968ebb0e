/*
 * Declares how to request the photo stream for an item id, with the result reported through a
 * ResponseListener.
 */
package com.solrezo.lgapp.network.module.feed

import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.feed.model.StreamItemListResponse

interface FeedApi {
  fun getStreamItems(itemId: Int, gsonResponse: ResponseListener<StreamItemListResponse>)
}
