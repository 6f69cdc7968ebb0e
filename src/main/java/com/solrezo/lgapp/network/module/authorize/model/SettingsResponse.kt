/*
 * Maps a settings reply made of an error flag, a private read-only error code, and a messagesCount
 * that code can overwrite after parsing.
 */
package com.solrezo.lgapp.network.module.authorize.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

class SettingsResponse: BaseResponse() {
    @Expose
    @SerializedName("error")
    var error=false
    @Expose
    @SerializedName("error_code")
    private val error_code=0
    @Expose
    @SerializedName("messagesCount")
    var messagesCount:Int=0
}
