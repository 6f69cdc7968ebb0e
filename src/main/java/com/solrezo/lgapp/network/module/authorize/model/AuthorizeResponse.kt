/*
 * Carries an authorization reply: the session credentials, an error flag and code, and the
 * accounts parsed as AccountResponse objects. AccountResponse reads the copy kept by App.
 */
package com.solrezo.lgapp.network.module.authorize.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solrezo.lgapp.network.BaseResponse

class AuthorizeResponse: BaseResponse() {
    /**
     * Because this is lateinit, reading it before deserialization or code assigns it throws
     * UninitializedPropertyAccessException.
     */
    @Expose
    @SerializedName("accessToken")
    lateinit var accessToken:String
    @Expose
    @SerializedName("accountId")
    @JvmField var accountId=0L
    @Expose
    @SerializedName("error")
    var error=false
    @Expose
    @SerializedName("error_code")
    var error_code=0
    @Expose
    @SerializedName("account")
    @JvmField var account:ArrayList<AccountResponse> = ArrayList()
}
