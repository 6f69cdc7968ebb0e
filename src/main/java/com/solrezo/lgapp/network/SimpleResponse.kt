/*
 * Holds the error flag and error_code of replies that carry no other data; @Expose lets
 * BaseResponse's Gson fill them.
 */
package com.solrezo.lgapp.network

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SimpleResponse: BaseResponse() {
    @Expose
    @SerializedName("error")
    private var error = false

    @Expose
    @SerializedName("error_code")
    private var errorCode: Int = 0
}
