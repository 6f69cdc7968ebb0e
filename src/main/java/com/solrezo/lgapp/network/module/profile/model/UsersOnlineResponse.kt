package com.solrezo.lgapp.network.module.profile.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

/**
 * Gson model of online counts; usersOnline is private with no accessor here, so callers can read
 * only friendsOnline.
 */
class UsersOnlineResponse : BaseResponse() {

    /**
     * returns users online
     *
     * @return users online
     */
    @SerializedName("usersOnline")
    @Expose
    private var usersOnline: Int = 0

    /**
     * returns friends online
     *
     * @return friends online
     */
    @SerializedName("friendsOnline")
    @Expose
    var friendsOnline: Int = 0

}
