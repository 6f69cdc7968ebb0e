/*
 * Adds to BaseResponse a Gson-mapped "error" flag that stays false when the JSON omits it.
 */
package com.solrezo.lgapp.network.module.signup.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

class SignupResponse: BaseResponse() {
    @SerializedName("error")
    @Expose
    var error: Boolean = false
}
