/*
 * Declares how to fetch featured users, with the parsed list or the failure reported through a
 * ResponseListener.
 */
package com.solrezo.lgapp.network.module.featuredusers

import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse

interface FeaturedUsersApi {
  fun getFeaturedUsers(gsonResponse: ResponseListener<FeaturedUsersListResponse>)
}
